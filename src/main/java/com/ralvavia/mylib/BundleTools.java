package com.ralvavia.mylib;

import android.os.Bundle;

public final class BundleTools {

	private BundleTools() {};
	
	public static void dump(String tag, Bundle data) {
	}

}
