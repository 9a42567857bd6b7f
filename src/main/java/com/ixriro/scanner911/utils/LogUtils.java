package com.ixriro.scanner911.utils;

import android.util.Log;

/* Helper class used to simplify debug logging in the rest of the app.
 * The tag is the class of the given object.
 */
public class LogUtils {

	public static void d(Object o, String message) {
		// Class.toString puts a "class " prefix before the name in the tag; o must not be null.
		Log.d(o.getClass().toString(), message);
	}

}
