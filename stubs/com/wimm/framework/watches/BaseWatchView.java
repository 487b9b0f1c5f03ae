package com.wimm.framework.watches;

import android.content.Context;
import android.os.PowerManager;
import android.text.format.Time;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the WIMM One framework's watch face view; no registry serves that framework. Only
 * the members the faces call: the time, whether the display is lit (answered from
 * PowerManager.isInteractive()) and the URL data callback.
 */
public class BaseWatchView extends View {
	public BaseWatchView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Time getTime() {
		Time time = new Time();
		time.setToNow();
		return time;
	}

	public boolean isDisplayActive() {
		PowerManager powerManager = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
		return powerManager.isInteractive();
	}

	public void onUrlDataReceived(String url, String data) {
	}
}
