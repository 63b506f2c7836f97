/*
 * Runs a home-screen widget that shows and toggles the ringer mode. Taps come back to this
 * provider as ACTION_SILENT_STATE_CHANGE broadcasts, which it forwards to SilentToggleService.
 * That service changes the mode, stores a State value in default shared preferences and starts
 * UpdateService. UpdateService reads the value and pushes one RemoteViews, with icon, title and
 * tap intent, to every instance. The toggle service runs from when the first widget is enabled
 * until the last one is removed.
 */
package com.zallanor.silenttogglewidget;

import android.app.IntentService;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

public class SilentToggleWidget extends AppWidgetProvider {
	
	public static String ACTION_SILENT_STATE_CHANGE = "ActionSilentStateChange";
	public static String TOGGLE_STATE = "ToggleState";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// An intent with no action only asks for a redraw.
		if (action == null) {
			context.startService(new
					Intent(context, UpdateService.class));
		} else if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {
			// Deletion is handled here instead of by super.onReceive, passing just the one widget
			// id; an invalid id skips onDeleted.
			final int appWidgetId = intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
			if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
				this.onDeleted(context, new int[] { appWidgetId });
			}
		}
		else {
			if (ACTION_SILENT_STATE_CHANGE.equals(action)) {
				Intent intentService = new Intent(context, SilentToggleService.class);
				intentService.putExtra(TOGGLE_STATE, 1);
				context.startService(intentService);
			}
			// Still passed on, so the base class dispatches update, enable and disable broadcasts
			// to the methods below.
			super.onReceive(context, intent);
		}
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager mgr,
			int[] appWidgetIds) {

		// The ids are not needed, because UpdateService updates every instance of this provider at
		// once.
		Intent intent = new Intent(context, UpdateService.class);
		context.startService(intent);
	}
	
	@Override
	public void onEnabled(Context context) {
		// Called when the first instance is added; onDisabled stops the service when the last is
		// removed.
		Intent intentService = new Intent(context, SilentToggleService.class);
		context.startService(intentService);
	}
	
	@Override
	public void onDisabled(Context context) {
		Intent intentService = new Intent(context, SilentToggleService.class);
		context.stopService(intentService);
	}

	public static class UpdateService extends IntentService {
		public static final String STATE = "state";
		public final static String TITLE = "Silent";
		
		public UpdateService() {
			super("SilentToggleWidget$UpdateService");
		}

		@Override
		public void onHandleIntent(Intent intent) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
			State state = new State(settings.getInt(STATE, State.STATE_RED));
			
			AppWidgetManager mgr = AppWidgetManager.getInstance(this);
			ComponentName me = new ComponentName(this, SilentToggleWidget.class);

			mgr.updateAppWidget(me, buildUpdate(this, state));
		}

		private RemoteViews buildUpdate(Context context, State state) {
			RemoteViews updateViews =
					new RemoteViews(context.getPackageName(), R.layout.widget);
			
			String title = TITLE;
			
			switch(state.getState()) {
			case State.STATE_RED:
				updateViews.setImageViewResource(R.id.widget_icon, R.drawable.silent_red);
				break;
			case State.STATE_YELLOW_FALL:
			case State.STATE_YELLOW_RISE:
				title = "Vibrate";
				updateViews.setImageViewResource(R.id.widget_icon, R.drawable.silent_yellow);
				break;
			// Every value other than red and the two yellows, including the unused states, draws
			// as ring.
			default:
				title = "Ring";
				updateViews.setImageViewResource(R.id.widget_icon, R.drawable.silent_green);
				break;
			}
			
			updateViews.setTextViewText(R.id.title, title);
			
	        Intent launchIntent = new Intent(this, SilentToggleWidget.class);
	        launchIntent.setAction(ACTION_SILENT_STATE_CHANGE);
	        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, launchIntent, 0);
			// Putting the same broadcast on the icon and on the whole layout lets a tap anywhere
			// on the widget toggle the mode.
			updateViews.setOnClickPendingIntent(R.id.widget_icon, pendingIntent);
			updateViews.setOnClickPendingIntent(R.id.widget_layout, pendingIntent);
			
			return updateViews;
		}
	}
}
