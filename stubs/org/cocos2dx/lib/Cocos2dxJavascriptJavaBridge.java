// Stand-in for the Cocos2d-x engine's script bridge (the engine is not rebuilt): the script text
// it would evaluate is written to the Android log under its class name.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
	public static void evalString(String value) {
		Log.d("Cocos2dxJavascriptJavaBridge", value);
	}
}
