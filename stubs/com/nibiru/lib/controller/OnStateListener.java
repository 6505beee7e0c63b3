// Stand-in for the Nibiru controller driver (a device, not rebuilt): the state listener.
package com.nibiru.lib.controller;

public interface OnStateListener {
	void onControllerStateChanged(int playerOrder, int state, ControllerDevice device);

	void onBluetoothStateChanged(int state);
}
