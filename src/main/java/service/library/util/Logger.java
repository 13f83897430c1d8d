package service.library.util;

import android.util.Log;

public class Logger {

	/**
	 * Public and mutable; setting it false silences all three methods at once.
	 */
	public static boolean DEBUG = true;

	public static void I(String tag, String url) {

		if (DEBUG == true) {
			Log.i(tag, url);
		}
	}

	public static void E(String tag, String url) {

		if (DEBUG == true) {
			Log.e(tag, url);
		}
	}

	public static void D(String tag, String url) {

		if (DEBUG == true) {
			Log.d(tag, url);
		}
	}

}
