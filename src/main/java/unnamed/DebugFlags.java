/*
 * Holds a global switch for web service debugging; HTTP debugging follows Logger3's setting
 * instead.
 */
package unnamed;

public final class DebugFlags {

	private static boolean debugApp=false;
	
	public static void setIsDebugApp(boolean isDebug)
	{
		debugApp = isDebug;
	}
	
	public static boolean isWSDebugEnabled()
	{
		return debugApp;
	}
	
	public static boolean isHTTPDebugEnabled()
	{
		return Logger3.isDebugEnabled();
	}
	

}
