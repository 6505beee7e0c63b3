// Stand-in for the Nibiru controller driver's service (a device, not rebuilt): it takes input from
// game controllers and hands it to the listeners through the given Handler; what reaches the driver
// is written to the Android log under its class name.
package com.nibiru.lib.controller;

import android.os.Handler;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

public class ControllerService {
	private static final String TAG = "ControllerService";

	public interface OnControllerSeviceListener {
		void onControllerServiceReady(boolean isSucc);
	}

	private OnKeyListener keyListener;
	private OnSimpleStickListener stickListener;
	private OnStateListener stateListener;
	private OnControllerSeviceListener serviceListener;
	private Handler handler;
	private final CursorService cursorService = new CursorService();
	private boolean enabled;
	private boolean connected;

	public void setKeyListener(OnKeyListener listener) {
		keyListener = listener;
	}

	public void setSimpleStickListener(OnSimpleStickListener listener) {
		stickListener = listener;
	}

	public void setStateListener(OnStateListener listener) {
		stateListener = listener;
	}

	public void setControllerServiceListener(OnControllerSeviceListener listener) {
		serviceListener = listener;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void register() throws ControllerServiceException {
		enabled = true;
		handler.post(() -> serviceListener.onControllerServiceReady(true));
	}

	public void unregister() {
		enabled = false;
		connected = false;
	}

	public boolean isServiceEnable() {
		return enabled;
	}

	public boolean hasDeviceConnected() {
		return connected;
	}

	private boolean fromController(int source) {
		return enabled && ((source & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD
				|| (source & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK);
	}

	private void take() {
		if (!connected) {
			connected = true;
			handler.post(() -> stateListener.onControllerStateChanged(1, 1, new ControllerDevice()));
		}
	}

	public boolean handleExternalInput(KeyEvent event) {
		if (!fromController(event.getSource())) {
			return false;
		}
		take();
		int keyCode = event.getKeyCode();
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			handler.post(() -> keyListener.onControllerKeyDown(1, keyCode, new ControllerKeyEvent()));
		} else if (event.getAction() == KeyEvent.ACTION_UP) {
			handler.post(() -> keyListener.onControllerKeyUp(1, keyCode, new ControllerKeyEvent()));
		}
		return true;
	}

	public boolean handleExternalInput(MotionEvent event) {
		if (!fromController(event.getSource()) || event.getAction() != MotionEvent.ACTION_MOVE) {
			return false;
		}
		take();
		float x = event.getAxisValue(MotionEvent.AXIS_X), y = event.getAxisValue(MotionEvent.AXIS_Y);
		float z = event.getAxisValue(MotionEvent.AXIS_Z), rz = event.getAxisValue(MotionEvent.AXIS_RZ);
		handler.post(() -> {
			stickListener.onLeftStickChanged(1, x, y);
			stickListener.onRightStickChanged(1, z, rz);
		});
		return true;
	}

	public CursorService getCursorService() {
		return cursorService;
	}

	public void showGameGuide(boolean isShow) {
		Log.d(TAG, "showGameGuide " + isShow);
	}

	public void handleFullScreenMode() {
		Log.d(TAG, "handleFullScreenMode");
	}

	public void onStart() {
		Log.d(TAG, "onStart");
	}

	public void onStop() {
		Log.d(TAG, "onStop");
	}

	public void onPause() {
		Log.d(TAG, "onPause");
	}

	public void onResume() {
		Log.d(TAG, "onResume");
	}
}
