// Stand-in for the TV platform SDK's global hooks (not rebuilt): the intent it is handed is written
// to the Android log under its class name.
package com.tordedex.tv.sdk;

import android.content.Intent;
import android.util.Log;

public class TVSDKGlobe {
	public static void onNewIntent(Intent intent) {
		Log.d("TVSDKGlobe", "onNewIntent " + intent);
	}
}
