/*
 * One logging method; callers here pass Android Log levels, tags and messages.
 */
package unnamed;

public interface Logger2 {
	
	void log(int level, String tag, String msg);
}
