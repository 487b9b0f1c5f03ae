package com.raltetia.watch.monogram;

import android.app.Activity;
import android.os.Bundle;

/** The start: shows the Monogram face as the watch's launcher would. */
public class MonogramActivity extends Activity 
{
	/**
	 * The face is built in code with no attributes and is the whole content of the window.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(new MonogramWatchView(this, null));
	}
}
