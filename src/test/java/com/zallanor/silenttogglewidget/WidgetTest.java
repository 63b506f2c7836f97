/*
 * Drives the widget end to end under Robolectric: broadcasts go to SilentToggleWidget, deliver
 * runs the queued broadcasts and then the stopped and started services by hand, HomeScreen
 * captures the last views pushed to the home screen, and widget inflates them so tests can read
 * the title and icon and click them. The running map keeps one instance per service class across
 * deliveries, and clear resets the captured views before each test.
 */
package com.zallanor.silenttogglewidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;
import java.util.HashMap;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetTest.HomeScreen.class)
public class WidgetTest {

	/** The home screen's part: keeps what the app draws for its provider. */
	@Implements(AppWidgetManager.class)
	public static class HomeScreen extends ShadowAppWidgetManager {
		/**
		 * Static because Robolectric creates the shadow itself; it holds the latest views sent for
		 * any provider and is null until something draws.
		 */
		static RemoteViews drawn;

		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			drawn = views;
		}
	}

	private final Application app = RuntimeEnvironment.getApplication();
	private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
	/**
	 * Service instances keyed by class name and kept across deliver calls, so a repeated start
	 * reaches the same object.
	 */
	private final Map<String, Service> running = new HashMap<>();

	@Before
	public void clear() {
		// drawn is static and would otherwise carry the previous test's views into this one.
		HomeScreen.drawn = null;
	}

	/** Delivers the broadcasts sent and runs the services stopped or started, as Android does. */
	private void deliver() throws Exception {
		ShadowApplication shadowApp = shadowOf(app);
		// Idling the main looper hands pending broadcasts to their receivers, which may queue
		// service starts and stops.
		shadowOf(Looper.getMainLooper()).idle();
		// Stops are handled before starts, so a service stopped and started in the same batch is
		// created afresh.
		for (Intent stop; (stop = shadowApp.getNextStoppedService()) != null; )
			running.remove(stop.getComponent().getClassName()).onDestroy();
		for (Intent start; (start = shadowApp.getNextStartedService()) != null; ) {
			String name = start.getComponent().getClassName();
			if (!running.containsKey(name)) {
				Class<? extends Service> type = Class.forName(name).asSubclass(Service.class);
				running.put(name, Robolectric.buildService(type, start).create().get());
			}
			Service service = running.get(name);
			// UpdateService is driven through onHandleIntent directly, so its work finishes on the
			// test thread before deliver returns; other services get onStart.
			if (service instanceof SilentToggleWidget.UpdateService)
				((SilentToggleWidget.UpdateService) service).onHandleIntent(start);
			else
				service.onStart(start, 0);
		}
	}

	private void broadcast(Intent intent) throws Exception {
		// The explicit component sends the intent only to the widget provider.
		app.sendBroadcast(intent.setComponent(new ComponentName(app, SilentToggleWidget.class)));
		deliver();
	}

	private View widget() {
		// Applying the views inflates real widgets, so tests can read their text and fire their
		// click handlers.
		return HomeScreen.drawn.apply(app, new FrameLayout(app));
	}

	private void assertShows(String title, int image) {
		View widget = widget();
		assertEquals(title, ((TextView) widget.findViewById(R.id.title)).getText().toString());
		ImageView icon = widget.findViewById(R.id.widget_icon);
		assertEquals(image, shadowOf(icon.getDrawable()).getCreatedFromResId());
	}

	private void place() throws Exception {
		// ENABLED then UPDATE, the pair a first placed widget receives.
		broadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
		broadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE));
	}

	private boolean listening() {
		// True once some registered receiver is a SilentReceiver, meaning ringer changes are being
		// followed.
		for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers())
			if (wrapper.broadcastReceiver instanceof SilentReceiver)
				return true;
		return false;
	}

	@Test
	public void placedWidgetShowsTheRingerMode() throws Exception {
		audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		place();
		assertTrue(listening());
		assertShows("Silent", R.drawable.silent_red);

		audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		// Placing again forces a redraw with the new mode without any ringer broadcast.
		place();
		assertShows("Vibrate", R.drawable.silent_yellow);

		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		place();
		assertShows("Ring", R.drawable.silent_green);
	}

	@Test
	public void tapsToggleSilentToRingToVibrateToSilent() throws Exception {
		audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		place();

		// Three tap targets (icon, layout, root) each advance the cycle silent, ring, vibrate,
		// silent.
		widget().findViewById(R.id.widget_icon).performClick();
		// The click only queues work, so deliver must run before the ringer mode changes.
		deliver();
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
		assertShows("Ring", R.drawable.silent_green);

		widget().findViewById(R.id.widget_layout).performClick();
		deliver();
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
		assertShows("Vibrate", R.drawable.silent_yellow);

		widget().performClick();
		deliver();
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
		assertShows("Silent", R.drawable.silent_red);
	}

	@Test
	public void ringerChangedElsewhereRedrawsTheWidget() throws Exception {
		audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		place();
		// Sent without a component, as the system sends it, so it reaches the registered
		// SilentReceiver, which forwards the mode to the service.
		app.sendBroadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION)
				.putExtra(AudioManager.EXTRA_RINGER_MODE, AudioManager.RINGER_MODE_VIBRATE));
		deliver();
		assertShows("Vibrate", R.drawable.silent_yellow);

		// After a process kill the system restarts the sticky service with no intent.
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		Robolectric.buildService(SilentToggleService.class).create().get().onStartCommand(null, 0, 1);
		// With no extra to carry the mode, the redraw to Ring has to come from the current ringer
		// setting.
		deliver();
		assertShows("Ring", R.drawable.silent_green);
	}

	@Test
	public void upkeepRedrawsIgnoresBadDeletionsAndStopsWithTheLastWidget() throws Exception {
		place();
		// Reset so the next assertion proves this broadcast caused a fresh draw.
		HomeScreen.drawn = null;
		// An intent with no action still makes the widget redraw.
		broadcast(new Intent());
		assertShows("Ring", R.drawable.silent_green);

		HomeScreen.drawn = null;
		// A deletion with an invalid id must neither redraw nor stop the service.
		broadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID));
		assertNull(HomeScreen.drawn);
		assertTrue(running.containsKey(SilentToggleService.class.getName()));

		// DISABLED, sent when the last widget goes, must stop the service and unregister
		// SilentReceiver.
		broadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
		assertFalse(running.containsKey(SilentToggleService.class.getName()));
		assertFalse(listening());
	}
}
