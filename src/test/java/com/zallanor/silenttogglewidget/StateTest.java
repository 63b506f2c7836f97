/*
 * Checks how State maps each ringer mode to its colour state.
 */
package com.zallanor.silenttogglewidget;

import static org.junit.Assert.assertEquals;

import android.media.AudioManager;
import org.junit.Test;

public class StateTest {
	@Test
	public void ringerModesMapToColoursAndUnknownModesLeaveTheState() {
		State state = new State(State.STATE_YELLOW_FALL);
		// 42 is no ringer mode, so the state given to the constructor must stay unchanged.
		state.setStateFromRingerMode(42);
		assertEquals(State.STATE_YELLOW_FALL, state.getState());
		state.setStateFromRingerMode(AudioManager.RINGER_MODE_SILENT);
		assertEquals(State.STATE_RED, state.getState());
		state.setStateFromRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		assertEquals(State.STATE_YELLOW_RISE, state.getState());
		state.setStateFromRingerMode(AudioManager.RINGER_MODE_NORMAL);
		assertEquals(State.STATE_GREEN, state.getState());
	}
}
