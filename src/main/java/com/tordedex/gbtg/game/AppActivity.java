/*
 * Hosts the Cocos2d-x GL view, starts the TV SDK client once when this activity is the task root,
 * and offers static entry points for user info, login, payment, the local IP and quitting. The
 * static _context holds the single running instance, so every static method that reads it needs
 * onCreate to have run first. Login runs on the GL thread and then posts message 1; handling that
 * loads unfinished orders into payOrders and posts message 2, which passes them to
 * gbtg.bridge.restoreOrder. Pay calls the SDK on a new thread and reports PaySuccess or PayFail
 * back on the GL thread. Controller keys are remapped to Android key codes and forwarded to the GL
 * surface view.
 */
package com.tordedex.gbtg.game;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.tordedex.tv.sdk.TVSDKClient;
import com.tordedex.tv.sdk.TVSDKGlobe;
import com.nibiru.lib.controller.ControllerKeyEvent;

import java.util.HashMap;
import java.util.Random;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppActivity extends ControllerActivity {
	public static final String CPID = "YOUR_CP_ID";
	public static final String GAMEID = "YOUR_GAME_ID";
	public static final String KEY = "YOUR_TVSDK_KEY";

	private static AppActivity _context;
	static String hostIpAddress = "0.0.0.0";

	public static TVSDKClient tvsdk = null;
	public static String productCode = null;

	/**
	 * Message 1 runs the unfinished-order check and message 2 sends payOrders to the script; other
	 * what values are ignored. Message 2 is posted only after payOrders has been given at least
	 * one slot, so join never sees a null array from that path.
	 */
	static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				AppActivity.checkUnfinishedOrders();
				break;
			case 2:
				AppActivity._context.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						// Orders are joined with "|", so {"a","b"} becomes
						// gbtg.bridge.restoreOrder("a|b").
						String orderPara = "gbtg.bridge.restoreOrder(\""
								+ join(payOrders, "|") + "\")";
						Cocos2dxJavascriptJavaBridge.evalString(orderPara);
					}
				});
				break;
			default:
				break;
			}
		}
	};

	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
		// Arguments are red, green, blue, alpha, depth and stencil sizes: RGB565 with no alpha, a
		// 16-bit depth buffer and an 8-bit stencil buffer.
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
		return glSurfaceView;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// An instance that is not the task root closes at once, so SDK setup and _context come
		// only from the root instance.
		if (!isTaskRoot()) {
			finish();
		} else {
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			hostIpAddress = getHostIpAddress();
			_context = this;
			initSdk();
		}
	}

	static String payOrders[] = null;
	public String platformId = "";
	public String account = "";
	public String maxPrice = "";
	public String initStatus = "";

	private void initSdk() {
		tvsdk = new TVSDKClient();

		HashMap<String, String> info = new HashMap<String, String>();

		info.put("key", KEY);
		info.put("cpId", CPID);

		info.put("gameId", GAMEID);

		info.put("isNetGame", "false");

		info.put("deviceId", "");
		info.put("userId", "");
		// init returns JSON text. initStatus becomes "suc" only if bossId, userId and maxPrice all
		// parse; on a parse failure, fields read before it keep their values and initStatus stays
		// "".
		String userInfo = tvsdk.init(info, this);

		try {
			JSONObject jo = new JSONObject(userInfo);
			platformId = jo.getString("bossId");
			account = jo.getString("userId");
			maxPrice = jo.getString("maxPrice");

			initStatus = "suc";
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Fields are joined with "|", for example "suc|u1|p9|600"; before a successful init the string
	 * starts with an empty status.
	 */
	public static String getUserBaseInfo() {
		return _context.initStatus + "|" + _context.account + "|"
				+ _context.platformId + "|" + _context.maxPrice;
	}

	/**
	 * Sending message 1 after login makes the unfinished-order check always follow a login
	 * attempt.
	 */
	private void _loginSdk() {
		_context.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				tvsdk.login();
				handler.sendEmptyMessage(1);
			}
		});
	}

	public static void loginSdk() {
		_context._loginSdk();
	}

	public String getHostIpAddress() {
		WifiManager wifiMgr = (WifiManager) getSystemService(WIFI_SERVICE);
		WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
		int ip = wifiInfo.getIpAddress();
		int i0 = ip & 0xFF;
		ip = ip >>> 8;
		int i1 = ip & 0xFF;
		ip = ip >>> 8;
		int i2 = ip & 0xFF;
		ip = ip >>> 8;
		int i3 = ip & 0xFF;

		return i0 + "." + i1 + "." + i2 + "." + i3;
	}

	public static String getLocalIpAddress() {
		return hostIpAddress;
	}

	/**
	 * Returns null when external storage is not mounted.
	 */
	public static String getSDCardPath() {
		String sdcardPath = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			sdcardPath = Environment.getExternalStorageDirectory().getPath();
		}

		return sdcardPath;
	}

	@Override
	protected void onResume() {
		super.onResume();
		TVSDKClient.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		TVSDKClient.onPause(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		TVSDKGlobe.onNewIntent(intent);
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	public String _productid = "";

	/**
	 * The worker thread reads the product id back from _context._productid, not from the argument.
	 */
	public static void Pay(String productid) {
		_context._productid = productid;
		new Thread() {
			@Override
			public void run() {
				HashMap<String, String> pay = new HashMap<String, String>();
				pay.put("productId", _context._productid);
				pay.put("notifyUrl", "");
				pay.put("gameExtend", "");
				pay.put("orderCode",
						getOnlyID(_context._productid));
				pay.put("userId", _context.account);

				// A null result or a payResult other than "true" triggers PayFail; JSON that fails
				// to parse triggers no callback at all.
				String result = tvsdk.pay(pay);
				if (result != null) {
					try {
						JSONObject jo = new JSONObject(result);
						if (jo.getString("payResult").equals("true")) {
							_context.runOnGLThread(new Runnable() {
								@Override
								public void run() {
									Cocos2dxJavascriptJavaBridge
											.evalString("gbtg.bridge.PaySuccess()");
								}
							});
						} else {
							_context.runOnGLThread(new Runnable() {
								@Override
								public void run() {
									Cocos2dxJavascriptJavaBridge
											.evalString("gbtg.bridge.PayFail()");
								}
							});
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else {
					_context.runOnGLThread(new Runnable() {
						@Override
						public void run() {
							Cocos2dxJavascriptJavaBridge.evalString("gbtg.bridge.PayFail()");
						}
					});
				}
			};
		}.start();
	}

	/**
	 * Order code is account, current millis, a random 0..999 and "-" plus the product id, e.g.
	 * "u1", 12345, 42 and "p3" give "u11234542-p3".
	 */
	public static String getOnlyID(String productId) {
		long time = System.currentTimeMillis();
		return _context.account + time + getRandom(1000) + "-" + productId;
	}

	public static int getRandom(int max) {
		Random random = new Random();
		// Shifts a possibly negative remainder into 0..max-1: nextInt -7 with max 1000 gives -7,
		// then 993, then 993. A max of zero throws ArithmeticException.
		return (random.nextInt() % max + max) % max;
	}

	public static void quitGame() {
		tvsdk.close();
		tvsdk = null;
		System.exit(0);
	}

	/**
	 * String.valueOf turns null elements into "null"; an empty array gives "".
	 */
	public static String join(Object[] o, String flag) {
		StringBuffer str_buff = new StringBuffer();
		int len = o.length;
		for (int i = 0; i < len; i++) {
			str_buff.append(String.valueOf(o[i]));
			if (i < (len - 1)) {
				str_buff.append(flag);
			}
		}

		return str_buff.toString();
	}

	/**
	 * A null or empty response returns early and leaves payOrders unchanged. An empty JSON array
	 * sets payOrders to null and posts nothing. An element that fails to read stays null in its
	 * slot.
	 */
	private static void checkUnfinishedOrders() {
		String orders = tvsdk.getUnfinshOrders();

		if (orders == null || orders.equals("")) {
			return;
		}

		JSONArray ja;
		try {
			ja = new JSONArray(orders);
			int len = ja.length();

			if (len > 0) {
				payOrders = new String[len];
			} else {
				payOrders = null;
			}

			for (int i = 0; i < len; i++) {
				try {
					payOrders[i] = ja.getString(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			if (len > 0) {
				handler.sendEmptyMessage(2);
			}

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}
	
	/**
	 * X and C act as DPAD_CENTER; SELECT, B and A act as BACK. Every key outside the menu set is
	 * also forwarded with its own code, so BUTTON_A sends BACK and then BUTTON_A. D-pad codes
	 * produced from the left stick reach the view unchanged.
	 */
	@Override
	public void onControllerKeyDown(int playerOrder, int keyCode,
			ControllerKeyEvent event) {
		super.onControllerKeyDown(playerOrder, keyCode, event);

		if (keyCode == KeyEvent.KEYCODE_BUTTON_X
				|| keyCode == KeyEvent.KEYCODE_BUTTON_C) {
			getGLSurfaceView().onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, null);
		}
		if (keyCode == KeyEvent.KEYCODE_BUTTON_SELECT
				|| keyCode == KeyEvent.KEYCODE_BUTTON_B
				|| keyCode == KeyEvent.KEYCODE_BUTTON_A) {
			getGLSurfaceView().onKeyDown(KeyEvent.KEYCODE_BACK, null);
		}

		// shoulder buttons act as the menu key
		if (keyCode == KeyEvent.KEYCODE_BUTTON_R1
				|| keyCode == KeyEvent.KEYCODE_BUTTON_L2
				|| keyCode == KeyEvent.KEYCODE_BUTTON_R2
				|| keyCode == KeyEvent.KEYCODE_BUTTON_THUMBL) {
			getGLSurfaceView().onKeyDown(KeyEvent.KEYCODE_MENU, null);
		} else {
			getGLSurfaceView().onKeyDown(keyCode, null);
		}
	}
	
	/**
	 * Applies the same mapping as key-down, so each translated press gets a matching release.
	 */
	@Override
	public void onControllerKeyUp(int playerOrder, int keyCode,
			ControllerKeyEvent event) {
		super.onControllerKeyUp(playerOrder, keyCode, event);
		if (keyCode == KeyEvent.KEYCODE_BUTTON_X
				|| keyCode == KeyEvent.KEYCODE_BUTTON_C) {
			getGLSurfaceView().onKeyUp(KeyEvent.KEYCODE_DPAD_CENTER, null);
		}
		if (keyCode == KeyEvent.KEYCODE_BUTTON_SELECT
				|| keyCode == KeyEvent.KEYCODE_BUTTON_B
				|| keyCode == KeyEvent.KEYCODE_BUTTON_A) {
			getGLSurfaceView().onKeyUp(KeyEvent.KEYCODE_BACK, null);
		}
		if (keyCode == KeyEvent.KEYCODE_BUTTON_R1
				|| keyCode == KeyEvent.KEYCODE_BUTTON_L2
				|| keyCode == KeyEvent.KEYCODE_BUTTON_R2
				|| keyCode == KeyEvent.KEYCODE_BUTTON_THUMBL) {
			getGLSurfaceView().onKeyUp(KeyEvent.KEYCODE_MENU, null);
		} else {
			getGLSurfaceView().onKeyUp(keyCode, null);
		}
	}
}
