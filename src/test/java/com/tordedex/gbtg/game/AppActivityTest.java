/*
 * Drives AppActivity under Robolectric, where the stub engine view, script bridge, controller
 * driver and TV SDK write whatever reaches them to the Android log under their class names, and
 * each test asserts on those lines by tag. Every test launches a fresh activity through
 * Launch.launcher and setup, then calls the activity's static bridge methods or dispatches key and
 * motion events into it. Results are always read through log, which first idles the main looper so
 * that work posted there has run. TVSDKClient.paid and the JVM's security manager outlive a test,
 * so tearDown resets both.
 */
package com.tordedex.gbtg.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.nibiru.lib.controller.ControllerService;
import com.nibiru.lib.controller.ControllerServiceException;
import com.tordedex.tv.sdk.TVSDKClient;

import java.net.InetAddress;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
	private static final String VIEW = "Cocos2dxGLSurfaceView", SCRIPT = "Cocos2dxJavascriptJavaBridge";
	private ActivityController<AppActivity> controller;
	private AppActivity activity;

	@After
	public void tearDown() {
		// paid is static, so a test that sets it would make every later pay succeed; the security
		// manager from the quitGame test would turn any later System.exit into an exception.
		TVSDKClient.paid = false;
		System.setSecurityManager(null);
	}

	@SuppressWarnings("unchecked")
	private void launch() throws Exception {
		// The cast is unchecked: if the manifest's launcher were another activity, the
		// ClassCastException would only come at get() on the next line.
		controller = (ActivityController<AppActivity>) Launch.launcher();
		activity = controller.setup().get();
	}

	/** The messages logged under a tag, after the main looper has run what was posted. */
	private static List<String> log(String tag) {
		shadowOf(Looper.getMainLooper()).idle();
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}

	/** Waits, within a bound, for the script line that Pay's own thread sends. */
	private static String payReply(String productId) throws InterruptedException {
		int before = log(SCRIPT).size();
		AppActivity.Pay(productId);
		// At most 500 checks 10 ms apart, about five seconds; each check idles the main looper
		// again, so a reply posted there also gets run. If no line comes, get(before) throws
		// IndexOutOfBoundsException and the test fails.
		for (int i = 0; i < 500 && log(SCRIPT).size() == before; i++) {
			Thread.sleep(10);
		}
		return log(SCRIPT).get(before);
	}

	private boolean keepsScreenOn() {
		return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
	}

	private void key(int action, int keyCode, int source) {
		activity.dispatchKeyEvent(new KeyEvent(0, 0, action, keyCode, 0, 0, 1, 0, 0, source));
	}

	private void stick(float x, float y) {
		MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
		MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
		coords.setAxisValue(MotionEvent.AXIS_X, x);
		coords.setAxisValue(MotionEvent.AXIS_Y, y);
		// One pointer on device 1 from a joystick source; Z and RZ stay 0, so the stub service
		// always reports the right stick as centred.
		activity.dispatchGenericMotionEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1,
				new MotionEvent.PointerProperties[] { properties }, new MotionEvent.PointerCoords[] { coords },
				0, 0, 1, 1, 1, 0, InputDevice.SOURCE_JOYSTICK, 0));
	}

	@Test
	public void launchShowsTheEngineViewWithTheControllerService() throws Exception {
		launch();
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
		assertSame(content.getChildAt(0), activity.getGLSurfaceView());
		assertTrue(keepsScreenOn());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
		assertTrue(activity.isControllerServiceEnable());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void launchThatIsNotTheTaskRootFinishes() throws Exception {
		controller = (ActivityController<AppActivity>) Launch.launcher();
		shadowOf(controller.get()).setIsTaskRoot(false);
		assertTrue(controller.setup().get().isFinishing());
	}

	@Test
	public void userBaseInfoComesFromTheSdkInit() throws Exception {
		launch();
		// The stub's init answers bossId from cpId, userId "guest" when the given one is null or
		// empty, and maxPrice "0"; the expected text joins these as suc|guest|YOUR_CP_ID|0.
		assertEquals("suc|guest|YOUR_CP_ID|0", AppActivity.getUserBaseInfo());
	}

	@Test
	public void loginRestoresTheUnfinishedOrders() throws Exception {
		launch();
		AppActivity.loginSdk();
		// The SDK log starts with init and onResume from launch, so login is the third entry.
		assertEquals(List.of("login"), log("TVSDKClient").subList(2, 3));
		assertTrue(log(SCRIPT).isEmpty());

		TVSDKClient.paid = true;
		payReply("p1");
		payReply("p2");
		// Strips brackets and quotes from the JSON array, so a list like
		// ["guest12-p1","guest13-p2"] splits into guest12-p1 and guest13-p2.
		String[] orders = AppActivity.tvsdk.getUnfinshOrders().replaceAll("[\\[\\]\"]", "").split(",");
		AppActivity.loginSdk();
		assertEquals("gbtg.bridge.restoreOrder(\"" + orders[0] + "|" + orders[1] + "\")", log(SCRIPT).get(2));
	}

	@Test
	public void payReportsFailureUnpaidAndSuccessWhenPaid() throws Exception {
		launch();
		assertEquals("gbtg.bridge.PayFail()", payReply("p1"));
		TVSDKClient.paid = true;
		assertEquals("gbtg.bridge.PaySuccess()", payReply("p1"));
		// Only the paid call records an order, as the stub adds orderCode only when paid; the code
		// is guest, digits, a dash and the product id.
		assertTrue(AppActivity.tvsdk.getUnfinshOrders().matches("\\[\"guest\\d+-p1\"\\]"));
	}

	@Test
	public void localIpAddressIsTheWifiAddressReadAtLaunch() throws Exception {
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.5"));
		shadowOf(wifi).setConnectionInfo(info);
		launch();
		assertEquals("127.0.0.5", AppActivity.getLocalIpAddress());
	}

	@Test
	public void sdCardPathOnlyWhenMounted() throws Exception {
		launch();
		assertNull(AppActivity.getSDCardPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertEquals(Environment.getExternalStorageDirectory().getPath(), AppActivity.getSDCardPath());
	}

	@Test
	public void quitGameClosesTheSdkAndExits() throws Exception {
		launch();
		// This manager turns System.exit into a SecurityException carrying the status, so the JVM
		// keeps running; checkPermission allows everything else, which tearDown needs to remove it
		// again.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		assertEquals("exit 0", assertThrows(SecurityException.class, AppActivity::quitGame).getMessage());
		assertTrue(log("TVSDKClient").contains("close"));
		assertNull(AppActivity.tvsdk);
	}

	@Test
	public void controllerButtonsReachTheEngineAsMapped() throws Exception {
		launch();
		key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A, InputDevice.SOURCE_KEYBOARD);
		key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_X, InputDevice.SOURCE_GAMEPAD);
		key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_X, InputDevice.SOURCE_GAMEPAD);
		key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_L2, InputDevice.SOURCE_GAMEPAD);
		key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_L2, InputDevice.SOURCE_GAMEPAD);
		// KEYCODE_A (29) from the keyboard reaches the view unchanged; gamepad X (99) arrives as
		// DPAD_CENTER (23) and then as 99, and L2 as MENU (82), each up mirroring its down.
		assertEquals(List.of("onKeyDown 29", "onKeyDown 23", "onKeyDown 99", "onKeyUp 23", "onKeyUp 99",
				"onKeyDown 82", "onKeyUp 82"), log(VIEW));
	}

	@Test
	public void leftStickGivesDpadKeys() throws Exception {
		launch();
		// Y grows downward: (-1,0) presses LEFT 21, centring releases it, and (1,1) presses DOWN
		// 20 and RIGHT 22.
		stick(-1, 0);
		stick(0, 0);
		stick(1, 1);
		assertEquals(List.of("onKeyDown 21", "onKeyUp 21", "onKeyDown 20", "onKeyDown 22"), log(VIEW));
		ShadowLog.clear();
		stick(0, 0);
		stick(-1, -1);
		// Going straight from (-1,-1) to (1,1) presses DOWN and RIGHT without releasing UP and
		// LEFT; only the final centring releases all four, in key-code order.
		stick(1, 1);
		stick(0, 0);
		assertEquals(List.of("onKeyUp 20", "onKeyUp 22", "onKeyDown 19", "onKeyDown 21", "onKeyDown 20",
				"onKeyDown 22", "onKeyUp 19", "onKeyUp 20", "onKeyUp 21", "onKeyUp 22"), log(VIEW));
	}

	@Test
	public void keepScreenOnFollowsTheControllerOverPauseAndResume() throws Exception {
		launch();
		controller.pause();
		assertFalse(keepsScreenOn());
		controller.resume();
		assertFalse(keepsScreenOn());
		// A gamepad key makes the stub service mark a device connected, after which a pause and
		// resume keeps the screen on again.
		key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, InputDevice.SOURCE_GAMEPAD);
		controller.pause().resume();
		assertTrue(keepsScreenOn());
	}

	@Test
	public void lifecycleReachesTheServiceAndSdkAndDestroyEndsTheService() throws Exception {
		launch();
		ControllerService service = activity.getControllerService();
		controller.newIntent(new Intent()).pause().stop().destroy();
		// Start and resume come from setup, pause and stop from the calls above; destroy adds no
		// line, as the stub's unregister logs nothing.
		assertEquals(List.of("onStart", "onResume", "handleFullScreenMode", "onPause", "onStop"),
				log("ControllerService"));
		assertEquals(List.of("onResume", "onPause"), log("TVSDKClient").subList(1, 3));
		assertEquals(1, log("TVSDKGlobe").size());
		assertFalse(service.isServiceEnable());
		assertFalse(activity.isControllerServiceEnable());
		// The stub's hasDeviceConnected never throws, so this exception comes from the activity
		// itself after destroy.
		assertThrows(ControllerServiceException.class, activity::hasDeviceConnected);
	}

	@Test
	public void cursorAndGuideReachTheDriver() throws Exception {
		launch();
		activity.startCursorMode(7);
		activity.setArrowResId(8);
		activity.showGameGuide(true);
		assertEquals(List.of("createCursor 7", "setCursorResource 8"), log("CursorService"));
		assertTrue(log("ControllerService").contains("showGameGuide true"));
	}
}
