/*
 * Resolves the launcher activity from the manifest instead of naming it, so both the launch test
 * here and AppActivityTest build whatever activity the launch intent names. launcher only builds
 * the controller and leaves each caller to drive the lifecycle.
 */
package com.tordedex.gbtg.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Starts the app: Robolectric launches the manifest's launcher activity, its log on stdout. */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	@Test
	public void launch() throws Exception {
		ShadowLog.stream = System.out;
		launcher().create().start().resume();
	}

	/** The manifest's MAIN/LAUNCHER activity, built with its launch intent. */
	static ActivityController<? extends Activity> launcher() throws ClassNotFoundException {
		Context context = RuntimeEnvironment.getApplication();
		// getLaunchIntentForPackage gives null when no activity is MAIN/LAUNCHER, which would end
		// in a NullPointerException on getComponent.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		return Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
	}
}
