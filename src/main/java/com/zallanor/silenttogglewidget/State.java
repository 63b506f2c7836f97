package com.zallanor.silenttogglewidget;

import android.media.AudioManager;

/**
 * Widget colour state stored in preferences as a plain int.
 */
public class State {
	public static final int STATE_RED = 0;					//красный
	public static final int STATE_YELLOW_FALL = 1;			//жёлтый, опускается
	public static final int STATE_YELLOW_RISE = 2;			//жёлтый, поднимается
	public static final int STATE_GREEN = 3;				//зелёный
	public static final int STATE_BLUE = 4;					//синий, не используется
	public static final int STATE_GRAY = 5;					//серый, не используется
	public static final int STATE_GREEN_STRANGE_0 = 6;		//смесь красного и зелёного, не используется
	public static final int STATE_GREEN_STRANGE_1 = 7;		//смесь красного и зелёного, не используется
	public static final int STATE_GREEN_STRANGE_2 = 8;		//смесь красного и зелёного, не используется
	public static final int STATE_YELLOW_ANIMATION = 9;		//жёлтый, анимация
	
	private int state = STATE_RED;
	
	public State(int initState) {
		setState(initState);
	}
	
	/**
	 * Maps silent to RED, vibrate to YELLOW_RISE and normal to GREEN; any other value leaves the
	 * state unchanged.
	 */
	public void setStateFromRingerMode(int ringerMode) {
		switch(ringerMode) {
		case AudioManager.RINGER_MODE_SILENT:
			setState(State.STATE_RED);
			break;
		case AudioManager.RINGER_MODE_VIBRATE:
			setState(State.STATE_YELLOW_RISE);
			break;
		case AudioManager.RINGER_MODE_NORMAL:
			setState(State.STATE_GREEN);
			break;
		}
	}
	
	/**
	 * No range check; any int is stored as given.
	 */
	protected void setState(int initState) {
		state = initState;
	}
	
	public int getState() {
		return state;
	}
}
