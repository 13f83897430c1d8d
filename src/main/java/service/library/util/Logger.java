/*
 * Forwards info, error and debug messages to Android Log only while the shared public DEBUG flag
 * is true.
 */
package service.library.util;

import android.util.Log;

public class Logger {

	public static boolean DEBUG = true;

	public static void I(String tag, String msg) {

		if (DEBUG == true) {
			Log.i(tag, msg);
		}
	}

	public static void E(String tag, String msg) {

		if (DEBUG == true) {
			Log.e(tag, msg);
		}
	}

	public static void D(String tag, String msg) {

		if (DEBUG == true) {
			Log.d(tag, msg);
		}
	}

}
