/*
 * Keeps a stored State value in default shared preferences in step with the phone's ringer mode,
 * and changes that mode when the widget is tapped. On creation it records the current mode and
 * registers a SilentReceiver for ringer-mode-change broadcasts. Each start may advance the ringer
 * mode, then re-derives and saves the state and starts UpdateService, which redraws the widget
 * from the saved value.
 */
package com.zallanor.silenttogglewidget;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.IBinder;
import android.preference.PreferenceManager;

public class SilentToggleService extends Service {

	public SilentReceiver receiverSilent = null;
	
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can only be started, never bound.
		return null;
	}
	
	@Override
	public void onCreate() {
		// Stored from the current ringer mode, so a tap that creates the service toggles from it.
		State state = new State(State.STATE_RED);
		AudioManager am = (AudioManager)getSystemService(android.content.Context.AUDIO_SERVICE);
		state.setStateFromRingerMode(am.getRingerMode());
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		settings.edit().putInt(SilentToggleWidget.UpdateService.STATE, state.getState()).commit();
		
		receiverSilent = new SilentReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);
		registerReceiver(receiverSilent, filter);
	}
	
	@Override
	public void onDestroy() {
		// Unregistering pairs with the registration in onCreate, so the receiver does not outlive
		// the service.
		if (receiverSilent != null)
			unregisterReceiver(receiverSilent);
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		// Only the presence of TOGGLE_STATE is checked, never its value. The stored state picks
		// the next mode in the cycle silent, ring, vibrate, silent: for example, a stored
		// STATE_GREEN (3) sets vibrate.
		if (intent != null && intent.hasExtra(SilentToggleWidget.TOGGLE_STATE)) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
			State state = new State(settings.getInt(SilentToggleWidget.UpdateService.STATE, State.STATE_RED));
			
			AudioManager am = (AudioManager)getSystemService(android.content.Context.AUDIO_SERVICE);
			
			switch(state.getState()) {
			case State.STATE_RED:
				am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
				break;
			case State.STATE_YELLOW_FALL:
			case State.STATE_YELLOW_RISE:
				am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
				break;
			case State.STATE_GREEN:
				am.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
				break;
			}
		}
		
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		State state = new State(settings.getInt(SilentToggleWidget.UpdateService.STATE, State.STATE_RED));
		// A "mode" extra, when present, is used instead of the live ringer mode. A value other
		// than the three AudioManager modes leaves the stored state unchanged, because State
		// ignores it.
		int mode = intent != null ? intent.getIntExtra("mode", -1) : -1;
		if (mode != -1) {
			state.setStateFromRingerMode(mode);
		}
		else {
			AudioManager am = (AudioManager)getSystemService(android.content.Context.AUDIO_SERVICE);
			state.setStateFromRingerMode(am.getRingerMode());
		}
		settings.edit().putInt(SilentToggleWidget.UpdateService.STATE, state.getState()).commit();
		
		// The redraw reads the value committed just above, so the commit must come first.
		Intent intentService = new Intent(this, SilentToggleWidget.UpdateService.class);
		startService(intentService);
	}
}
