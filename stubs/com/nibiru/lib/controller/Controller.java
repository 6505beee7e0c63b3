// Stand-in for the Nibiru controller driver (a device, not rebuilt): its entry point.
package com.nibiru.lib.controller;

import android.content.Context;

public class Controller {
	public static ControllerService getControllerService(Context context) {
		return new ControllerService();
	}
}
