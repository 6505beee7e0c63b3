package com.tordedex.gbtg.game;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.nibiru.lib.controller.Controller;
import com.nibiru.lib.controller.ControllerDevice;
import com.nibiru.lib.controller.ControllerKeyEvent;
import com.nibiru.lib.controller.ControllerService;
import com.nibiru.lib.controller.ControllerServiceException;
import com.nibiru.lib.controller.OnKeyListener;
import com.nibiru.lib.controller.OnSimpleStickListener;
import com.nibiru.lib.controller.OnStateListener;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * ControllerActivity Class. Implements the ControllerService to provide the
 * controller service's support to Cocos2dxActivity.
 */
public class ControllerActivity extends Cocos2dxActivity implements
		ControllerService.OnControllerSeviceListener, OnKeyListener, OnSimpleStickListener,
		OnStateListener {

	/**
	 * The variable refers to the controller service.
	 */
	public ControllerService mControllerService;


	/**
	 * Build the controller service.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The parent onCreate runs before the service is built.
		super.onCreate(savedInstanceState);

		// The stick state starts fully released, so the first stick move sends only key downs.
		for (int i = 0; i < currentPressed.length; i++) {
			currentPressed[i] = 0;
		}
		for (int i = 0; i < currentPressedOld.length; i++) {
			currentPressedOld[i] = 0;
		}
		buildTordedexService();
	}
	
	void buildTordedexService() {

		// All listeners and the handler are attached before register() is called.
		mControllerService = Controller.getControllerService(this);

		// set the key press listener & the simple stick listener
		mControllerService.setKeyListener(this);
		mControllerService.setSimpleStickListener(this);
		mControllerService.setStateListener(this);
		// set the service connection listener.
		mControllerService.setControllerServiceListener(this);

		// This Handler binds to the main thread, because onCreate runs there.
		mControllerService.setHandler(new Handler());

		if (mControllerService != null && !mControllerService.isServiceEnable()) {
			try {

				mControllerService.register();

			} catch (ControllerServiceException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Destroy the controller service.
	 */
	@Override
	protected void onDestroy() {

		super.onDestroy();

		if (mControllerService != null) {
			mControllerService.unregister();
			mControllerService = null;
		}
	}

	/**
	 * Calls this function to pause the controller service.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// Pausing clears keep-screen-on, including the flag AppActivity sets at creation. onResume
		// sets it again only when a controller is connected.
		if (mControllerService != null) {
			mControllerService.onPause();
			setScreenOnMode(false);
		}
	}

	/**
	 * Start the cursor and set the cursor's resid.
	 * 
	 * @param resId
	 *            The cursor's resource id.
	 */
	public void startCursorMode(int resId) {
		if (mControllerService != null) {
			if (mControllerService.getCursorService() != null) {
				mControllerService.getCursorService().createCursor(resId);
			}
		}
	}

	/**
	 * Resume the controller service.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (mControllerService != null) {
			mControllerService.onResume();

			mControllerService.handleFullScreenMode();

			if (mControllerService.hasDeviceConnected()) {
				setScreenOnMode(true);
			}

		}

	}

	/**
	 * Show the game guide.
	 * 
	 * @param isShow
	 *            True : show the game guide ; else false to hide the game
	 *            guide.
	 */
	public void showGameGuide(boolean isShow) {
		if (mControllerService != null) {
			mControllerService.showGameGuide(isShow);
		}
	}

	/**
	 * Get the controller device states.
	 * 
	 * @return True if the controller devices are connected in android service.
	 * @throws ControllerServiceException
	 *             If the controller service is not ready yet.
	 */
	public boolean hasDeviceConnected() throws ControllerServiceException {
		// This throws instead of returning false when the service is absent, for example after
		// onDestroy has cleared it.
		if (mControllerService == null) {
			throw new ControllerServiceException(
					"Controller Service is not connected to driver, "
							+ "please install your driver first and wait for connection build");
		}
		return mControllerService.hasDeviceConnected();

	}

	/**
	 * Set the cursor's res id.
	 * 
	 * @param resId
	 *            The cursor's resource id.
	 */
	public void setArrowResId(int resId) {
		if (mControllerService != null) {
			if (mControllerService.getCursorService() != null) {
				mControllerService.getCursorService().setCursorResource(resId);
			}
		}
	}

	protected void setScreenOnMode(boolean isHold) {
		if (isHold) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	@Override
	public void onControllerStateChanged(int playerOrder, int state,
			ControllerDevice device) {

	}

	@Override
	public void onBluetoothStateChanged(int state) {

	}

	@Override
	public void onControllerKeyDown(int playerOrder, int keyCode,
			ControllerKeyEvent event) {

	}

	@Override
	public void onControllerKeyUp(int playerOrder, int keyCode,
			ControllerKeyEvent event) {

	}

	/**
	 * Get the controller service's state.
	 */
	public boolean isControllerServiceEnable() {
		return mControllerService != null && mControllerService.isServiceEnable();
	}
	
	/**
	 * Returns the controller service object.
	 * 
	 * @return The controller service object.
	 */
	public ControllerService getControllerService(){
		return mControllerService;
	}

	@Override
	public void onControllerServiceReady(boolean isSucc) {
		
	}

	/**
	 * Translates the left stick into D-pad key events.
	 * Indexes: 0 = up, 1 = down, 2 = left, 3 = right.
	 */
	@Override
	public void onLeftStickChanged(int playerOrder, float x, float y) {
		// Only exact values of -1, 1 and 0 are acted on, and other values leave the state
		// unchanged. A direction stays set until both axes read 0, and that clears all four.
		if (x == -1) {
			currentPressed[2] = 1;
		}
		if (x == 1) {
			currentPressed[3] = 1;
		}
		if (y == -1) {
			currentPressed[0] = 1;
		}
		if (y == 1) {
			currentPressed[1] = 1;
		}

		if (x == 0 && y == 0) {
			for (int i = 0; i < currentPressed.length; i++) {
				currentPressed[i] = 0;
			}
		}
		// The vertical and horizontal axes are checked separately, so a diagonal gives two key
		// downs. Up wins over down, and left wins over right.
		if (currentPressed[0] == 1
				&& currentPressedOld[0] != 1) {
			// Synthesized keys go through onControllerKeyDown, which is empty here, so subclasses
			// must override it to receive them.
			onControllerKeyDown(playerOrder, KeyEvent.KEYCODE_DPAD_UP, null);
		} else if (currentPressed[1] == 1
				&& currentPressedOld[1] != 1) {
			onControllerKeyDown(playerOrder, KeyEvent.KEYCODE_DPAD_DOWN, null);
		}
		if (currentPressed[2] == 1
				&& currentPressedOld[2] != 1) {
			onControllerKeyDown(playerOrder, KeyEvent.KEYCODE_DPAD_LEFT, null);

		} else if (currentPressed[3] == 1
				&& currentPressedOld[3] != 1) {
			onControllerKeyDown(playerOrder, KeyEvent.KEYCODE_DPAD_RIGHT, null);
		}
		// A key up fires only on a change from 1 to 0, so each direction gives one down and one up
		// per press.
		if (currentPressed[0] == 0
				&& currentPressedOld[0] == 1) {
			onControllerKeyUp(playerOrder, KeyEvent.KEYCODE_DPAD_UP, null);
		}
		if (currentPressed[1] == 0
				&& currentPressedOld[1] == 1) {
			onControllerKeyUp(playerOrder, KeyEvent.KEYCODE_DPAD_DOWN, null);
		}
		if (currentPressed[2] == 0
				&& currentPressedOld[2] == 1) {
			onControllerKeyUp(playerOrder, KeyEvent.KEYCODE_DPAD_LEFT, null);

		}
		if (currentPressed[3] == 0
				&& currentPressedOld[3] == 1) {
			onControllerKeyUp(playerOrder, KeyEvent.KEYCODE_DPAD_RIGHT, null);
		}

		// The current state is copied so the next call detects only changes.
		for (int i = 0; i < currentPressed.length; i++) {
			currentPressedOld[i] = currentPressed[i];
		}
		
	}
	int[] currentPressedOld = new int[4];
	int[] currentPressed = new int[4];

	@Override
	public void onRightStickChanged(int playerOrder, float x, float y) {

	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// An event the service consumes never reaches Cocos2dx.
		if(mControllerService != null && mControllerService.handleExternalInput(event)){
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	@Override
	public boolean dispatchGenericMotionEvent(MotionEvent ev) {
		if(mControllerService != null && mControllerService.handleExternalInput(ev)){
			return true;
		}
		return super.dispatchGenericMotionEvent(ev);
	}

	@Override
	protected void onStart() {
		super.onStart();
		if(mControllerService != null){
			mControllerService.onStart();
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if(mControllerService != null){
			mControllerService.onStop();
		}
	}
}
