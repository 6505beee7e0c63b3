// Stand-in for the Nibiru controller driver (a device, not rebuilt): its cursor, whose resource ids are written to the Android log.
package com.nibiru.lib.controller;

import android.util.Log;

public class CursorService {
	public void createCursor(int resId) {
		Log.d("CursorService", "createCursor " + resId);
	}

	public void setCursorResource(int resId) {
		Log.d("CursorService", "setCursorResource " + resId);
	}
}
