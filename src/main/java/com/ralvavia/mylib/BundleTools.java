/*
 * Logs every key of a Bundle with its value at debug level; a null Bundle logs nothing.
 */
package com.ralvavia.mylib;

import android.os.Bundle;
import android.util.Log;

public final class BundleTools {

	private BundleTools() {};
	
	public static void dump(String tag, Bundle data) {
		if (data != null) {
			for (String key : data.keySet()) {
				Log.d(tag, key + " = " + data.get(key));
			}
		}
	}

}
