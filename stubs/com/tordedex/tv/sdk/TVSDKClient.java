// Stand-in for the TV platform's sign-in and billing SDK (not rebuilt): it answers unpaid, and
// only a test's own call sets it paid; what reaches the platform is written to the Android log
// under its class name.
package com.tordedex.tv.sdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TVSDKClient {
	private static final String TAG = "TVSDKClient";

	/** Off unless a test sets it: the stand-in lets nothing be paid. */
	public static boolean paid = false;

	private final List<String> unfinishedOrders = new ArrayList<String>();

	public String init(HashMap<String, String> info, Context context) {
		Log.d(TAG, "init " + info);
		String userId = info.get("userId");
		try {
			return new JSONObject().put("bossId", info.get("cpId"))
					.put("userId", userId == null || userId.isEmpty() ? "guest" : userId)
					.put("maxPrice", "0").toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public void login() {
		Log.d(TAG, "login");
	}

	public String pay(HashMap<String, String> order) {
		Log.d(TAG, "pay " + order + (paid ? " paid" : " unpaid"));
		if (paid) {
			unfinishedOrders.add(order.get("orderCode"));
		}
		return "{\"payResult\":\"" + paid + "\"}";
	}

	public String getUnfinshOrders() {
		return new JSONArray(unfinishedOrders).toString();
	}

	public void close() {
		Log.d(TAG, "close");
	}

	public static void onResume(Activity activity) {
		Log.d(TAG, "onResume");
	}

	public static void onPause(Activity activity) {
		Log.d(TAG, "onPause");
	}
}
