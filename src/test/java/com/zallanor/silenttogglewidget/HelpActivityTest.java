/*
 * Checks that the app's launcher entry opens HelpActivity, which shows the yellow icon and
 * finishes both when its main layout is tapped and when it is paused.
 */
package com.zallanor.silenttogglewidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.ImageView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

	private ActivityController<? extends Activity> launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Resolves the activity from the launcher intent instead of naming HelpActivity, so the
		// test also fails if the launcher entry points elsewhere.
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> activity =
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// setup runs the full start sequence through resume, so the layout exists before the test
		// reads it.
		return Robolectric.buildActivity(activity, intent).setup();
	}

	@Test
	public void launcherOpensHelpThatClosesOnTapAndOnPause() throws Exception {
		Activity help = launch().get();
		assertTrue(help instanceof HelpActivity);
		ImageView image = help.findViewById(R.id.help_image);
		assertEquals(R.drawable.silent_yellow, shadowOf(image.getDrawable()).getCreatedFromResId());
		help.findViewById(R.id.main_layout).performClick();
		assertTrue(help.isFinishing());

		// A second, fresh launch is needed because the first is already finishing; pausing alone
		// must finish it.
		assertTrue(launch().pause().get().isFinishing());
	}
}
