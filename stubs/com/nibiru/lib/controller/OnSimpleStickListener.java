// Stand-in for the Nibiru controller driver (a device, not rebuilt): the stick listener.
package com.nibiru.lib.controller;

public interface OnSimpleStickListener {
	void onLeftStickChanged(int playerOrder, float x, float y);

	void onRightStickChanged(int playerOrder, float x, float y);
}
