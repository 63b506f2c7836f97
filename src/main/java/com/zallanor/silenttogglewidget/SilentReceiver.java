package com.zallanor.silenttogglewidget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

/**
 * Registered by SilentToggleService for ringer mode changes; hands the new mode back to it as
 * the "mode" extra that its onStart reads.
 */
public class SilentReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Intent intentService = new Intent(context, SilentToggleService.class);
		intentService.putExtra("mode", intent.getIntExtra(AudioManager.EXTRA_RINGER_MODE, -1));
		context.startService(intentService);
	}
}
