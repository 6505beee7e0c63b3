// Stand-in for the Nibiru controller driver (a device, not rebuilt): the key listener.
package com.nibiru.lib.controller;

public interface OnKeyListener {
	void onControllerKeyDown(int playerOrder, int keyCode, ControllerKeyEvent event);

	void onControllerKeyUp(int playerOrder, int keyCode, ControllerKeyEvent event);
}
