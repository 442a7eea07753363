/*
 * Static string helpers: building text from code points, case-insensitive comparison that
 * tolerates null, extracting the host from a URL, and joining varargs.
 */
package unnamed;

import android.text.TextUtils;

import java.net.URI;
import java.nio.charset.Charset;

/**
 * String helper methods
 */
public class StringDecoder {
    private static final String TAG = StringDecoder.class.getSimpleName();
    public static final Charset CHARSET = Charset.forName("UTF-8");

    // Builds a string from the given code points
    public static String fromCodePoints(Integer[] codePoints) {
        StringBuilder chars = new StringBuilder();
        for (Integer codePoint : codePoints) {
            chars.append(Character.toChars(codePoint));
        }
        return chars.toString();
    }

    public static boolean equalsIgnoreCase(String str1,String str2){
        // Null is treated as empty, so null equals "" and two nulls are equal.
        if(str1 == null){
            str1 = "";
        }

        if(str2 == null){
            str2 = "";
        }

        return str1.equalsIgnoreCase(str2);
    }
    
    public static String getHost(String urlString) {
        String host = null;
        if (!TextUtils.isEmpty(urlString)) {
            try {
                // URI.getHost returns null for input with no host, such as a relative path. The
                // resulting NullPointerException lands in the catch, so such input also yields
                // null after logging.
                host = new URI(urlString.trim()).getHost().toLowerCase();
            } catch (Exception e) {
            	Logger3.error(TAG, "Exception in determing host name for url: ", urlString);
            }
        }
        return host;
    }
    
    /**
     * combines all the strings together
     * @param strs
     * @return
     */
    public static String concat(String... strs){
    	String str = null;
    	if(strs != null){
    		StringBuilder builder = new StringBuilder();
    		for(String currentStr : strs){
    			// A null element is appended as the text null.
    			builder.append(currentStr);
    		}
    		str = builder.toString();
    	}

    	return str;
    }
}
