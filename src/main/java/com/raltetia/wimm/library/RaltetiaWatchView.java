/*
 * Draws a watch face on top of BaseWatchView: a background made of two drawables merged through a
 * seconds-shaped mask, a date header, a footer message or battery bar, and the time in one of
 * eight text styles. Each onDraw takes the current time, which may be shifted, applies the fade-in
 * and tap-fade alpha, and hands off to drawWatchface, which branches on whether the display is
 * active. Redraws are scheduled with postInvalidateDelayed. SwipeDetector turns touches into
 * callbacks that cycle the style or background, save it to SharedPreferences and show its name in
 * the footer. Paints and offscreen bitmaps are built lazily from the first canvas and cached in
 * fields, and the battery receiver writes the fields that drawBattery reads.
 */
package com.raltetia.wimm.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.text.format.Time;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.wimm.framework.watches.BaseWatchView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * The Watch Face Implementation Model
 * <p>
 * Derived from BaseWatchView, RaltetiaWatchView provides a framework for building a new Raltetia Watch watchface.
 * Subclasses override the public callback methods (backgrounds, icons, colors, footer text) to customise it.
 * <p>
 * Notes about the default Raltetia watch-face:
 * <p>
 * (1) RaltetiaWatchView uses mRunsAsApp to determine if the watchface is being run as an app (as opposed to a watchface).
 * If running as an app, RaltetiaWatchView keeps redrawing every second while the display is inactive. While the display
 * is active it is redrawn every 50 ms.
 * <p>
 * (2) RaltetiaWatchView combines 2 background drawables through a seconds mask; in the alternating-arc background
 * they swap every minute.
 * <p>
 * (3) RaltetiaWatchView stores the watchface style and background in mPrefs so end-users can set their preferred style
 * and background once.
 * <p>
 * (4) RaltetiaWatchView uses a simple paint cache and makes paints available to derived classes, which can modify the paints.
 * <p>
 * (5) RaltetiaWatchView fades-in using alpha and arc sweep, to acknowledge user interaction.
 * <p>
 */
public class RaltetiaWatchView extends BaseWatchView {
	// @formatter:off
	static final double		SCREEN_PADDING_HORIZONTAL	= 0.025;
	/**
	 * Both padding values are fractions of the canvas size, not pixels. On a 160-pixel canvas
	 * 0.025 gives 4 pixels per side, so header, footer and clock text get 95% of the width, 152
	 * pixels.
	 */
	static final double		SCREEN_PADDING_VERTICAL 	= 0.025;
	// @formatter:on

	static final double		HEADER_MARGIN				= 0.0125;
	/**
	 * Header band height as a fraction of canvas height, 16 pixels on a 160-pixel canvas.
	 * makeHeaderPaint shrinks the text until ascent plus descent fits inside it, and HEADER_MARGIN
	 * is added below it when the clock text is placed.
	 */
	static final double		HEADER_HEIGHT				= 0.1;

	static final double		FOOTER_MARGIN				= 0.0125;
	/**
	 * The clock area is what remains after header, footer and both vertical paddings: 1 - 0.1 -
	 * 0.1 - 2 * 0.025 = 0.75 of the height, which is 120 pixels on a 160-pixel canvas.
	 */
	static final double		FOOTER_HEIGHT				= 0.1;

	/**
	 * Saved to preferences as 0..4 through the explicit switches in getWatchBackgroundInt and
	 * setWatchBackgroundInt, not through ordinal(). A new value must be added to those switches
	 * and to the next/prev cycles, or it can be neither saved nor reached.
	 */
	protected enum WatchBackground {
		SWEEP, INVERSE_SWEEP, TICK, INVERSE_TICK, ALTERNATING_ARC
	};

	/**
	 * Saved as 0..7 through getWatchStyleInt and setWatchStyleInt. nextWatchStyle and
	 * prevWatchStyle cycle in this declaration order, and drawWatchface and the make*Paint methods
	 * each need a matching case.
	 */
	public enum WatchStyle {
		AM_PM, TWELVE_HOUR, TWENTY_FOUR_HOUR, MILITARY, LETTER, MILITARY_LETTER, LEFT_HANDED_LETTER, LETTER_ISH
	};

	/**
	 * Raltetia Battery Level Receiver
	 * <p>
	 * Receives battery updates and stores the battery percentage (-1 if unknown) and the plugged-in state in the watch view.
	 */
	public class BatteryLevelReceiver extends BroadcastReceiver {
		/**
		 * The view whose battery fields this receiver overwrites on every broadcast.
		 */
		RaltetiaWatchView	mWatchView;

		public BatteryLevelReceiver(RaltetiaWatchView wv) {
			mWatchView = wv;
		}

		/**
		 * Converts the raw level to a percentage with integer division, so level 45 of scale 50
		 * gives 90, and 2 of 3 gives 66. A missing or non-positive scale, or a missing level,
		 * leaves the result at -1. Any plugged extra above 0 counts as plugged in; a missing extra
		 * reads as -1 and so as not plugged.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			int rawlevel = intent.getIntExtra("level", -1);
			int scale = intent.getIntExtra("scale", -1);
			boolean plugged = intent.getIntExtra("plugged", -1) > 0;
			int level = -1;
			// The scale check keeps the division from running with a zero or negative divisor.
			if (rawlevel >= 0 && scale > 0) {
				level = (rawlevel * 100) / scale;
			}
			// The values are only stored here. drawBattery picks them up on the next redraw, so
			// the bar changes no faster than the redraw rate.
			mWatchView.mBatteryPercent = level;
			mWatchView.mPluggedIn = plugged;
		}
	}

	/**
	 * Swipe-Detector Implementation.
	 * <p>
	 * Runs as touch listener on the main view and maps gestures on ACTION_UP to:
	 * <p>
	 * onRightToLeftSwipe <br>
	 * onLeftToRightSwipe <br>
	 * onTopToBottomSwipe <br>
	 * onBottomToTopSwipe<br>
	 * onLongPress <br>
	 * onQuickPress <br>
	 * <p>
	 * A swipe moves more than MIN_DISTANCE along one axis and less than MAX_DRIFT along the other.
	 * A press stays within MAX_STAY on both axes; it is a long press when held longer than MIN_PRESS_HOLD
	 * and a quick press when held shorter than MAX_QUICK_PRESS. Two quick presses within MAX_DOUBLE_TAP make a double tap.
	 */
	public class SwipeDetector implements View.OnTouchListener {
		RaltetiaWatchView	mWatchView;
		/**
		 * MIN_DISTANCE is in absolute view pixels. Besides the swipe threshold, it is the y
		 * coordinate that splits the top band from the rest in the horizontal swipe handlers.
		 */
		static final int	MIN_DISTANCE		= 80;														// min pixels which count as a swipe (also the top-half boundary)
		static final int	MAX_QUICK_PRESS		= 250;														// max ms from Down to Up for quick press
		static final int	MIN_PRESS_HOLD 		= 1000;														// min pressed time to trigger a long press
		static final int	MAX_DOUBLE_TAP		= 1000;														// millisec to detect doubleTap
		static final int	MAX_DRIFT			= 30;														// max variation in non-swipe axis
		static final int	MAX_STAY			= 10;														// max movement for a press (i.e., you do NOT leave touch area)
		/**
		 * Touch coordinates from the last ACTION_DOWN and ACTION_UP. The swipe handlers read downY
		 * and upY after onTouch has set them, so they only hold meaningful values when called from
		 * onTouch.
		 */
		private float		downX, downY, upX, upY;
		private long		holdTime;
		private int			mViewWidth, mViewHeight;
		/**
		 * mActive is whether the display was active when the finger went down, captured before the
		 * touch itself can change the display state.
		 */
		private boolean		mActive		= false;
		/**
		 * Elapsed-realtime stamp of the previous quick press. It is updated on every quick press,
		 * so a run of quick taps less than a second apart reports a double tap on each tap after
		 * the first.
		 */
		private long		mLastTapMS	= 0;

		public SwipeDetector(RaltetiaWatchView v) {
			mWatchView = v;
		}

		/**
		 * A swipe counts as topHalf only when both ends lie above y = 80, and as bottomHalf only
		 * when both lie at or below it. For example, down at y 50 and up at y 60 is topHalf. A
		 * swipe that crosses the line, such as 50 to 100, sets neither, and the default view
		 * callback then does nothing.
		 */
		public void onRightToLeftSwipe() {
			boolean topHalf = false;
			if (downY < MIN_DISTANCE && upY < MIN_DISTANCE) {
				topHalf = true;
			}
			boolean bottomHalf = false;
			if (downY >= MIN_DISTANCE && upY >= MIN_DISTANCE) {
				bottomHalf = true;
			}
			mWatchView.onRightToLeftSwipe(topHalf, bottomHalf);
		}

		public void onLeftToRightSwipe() {
			boolean topHalf = false;
			if (downY < MIN_DISTANCE && upY < MIN_DISTANCE) {
				topHalf = true;
			}
			boolean bottomHalf = false;
			if (downY >= MIN_DISTANCE && upY >= MIN_DISTANCE) {
				bottomHalf = true;
			}
			mWatchView.onLeftToRightSwipe(topHalf, bottomHalf);
		}

		/**
		 * Vertical swipes are recognised and consumed by onTouch, but these hooks do nothing in
		 * this class.
		 */
		public void onTopToBottomSwipe() {
		}

		public void onBottomToTopSwipe() {
		}

		public void onLongPress() {
		}

		/**
		 * Every quick press is reported as a quick press first. If it came less than 1000 ms after
		 * the previous one, it is then also reported as a double tap. For example, taps at 0 ms
		 * and 600 ms give two quick presses, and the second one is followed by onDoubleTap, which
		 * runs after onQuickPress has already adjusted mTapFade.
		 */
		public void onQuickPress() {
			long nowMS = SystemClock.elapsedRealtime();
			long sinceLastTimeMS = nowMS - mLastTapMS;
			mLastTapMS = nowMS;
			mWatchView.onQuickPress(mActive);
			if (sinceLastTimeMS < MAX_DOUBLE_TAP) {
				mWatchView.onDoubleTap(mActive);
			}
		}

		/**
		 * Returning true on ACTION_DOWN is what makes Android deliver the later ACTION_UP for the
		 * same gesture. On ACTION_UP the gesture is tested in a fixed order: horizontal swipe,
		 * vertical swipe, long press, quick press. A still press held between 250 and 1000 ms, or
		 * a move between 10 and 80 pixels, matches none of them and returns false.
		 */
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean result = false;

			mViewWidth = v.getWidth();
			mViewHeight = v.getHeight();

			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					mActive = mWatchView.isDisplayActive();
					downX = event.getX();
					downY = event.getY();
					holdTime = 0;
					result = true;
					break;
				}

				case MotionEvent.ACTION_UP: {
					upX = event.getX();
					upY = event.getY();
					// getDownTime is the time of the gesture's original ACTION_DOWN, so holdTime
					// is the whole press duration in milliseconds.
					holdTime = (event.getEventTime() - event.getDownTime());

					// The deltas are down minus up, so a positive deltaX means the finger moved
					// left. For example, down at x 150 and up at x 40 gives deltaX 110. That is
					// above 80, and with |deltaY| under 30 it becomes a right-to-left swipe.
					float deltaX = downX - upX;
					float deltaY = downY - upY;

					// swipe horizontal?
					if ((Math.abs(deltaX) > MIN_DISTANCE) && (Math.abs(deltaY) < MAX_DRIFT)) {
						if (deltaX < 0) {
							onLeftToRightSwipe();
							result = true;
						}
						if (deltaX > 0) {
							onRightToLeftSwipe();
							result = true;
						}
					}
					// swipe vertical?
					else if ((Math.abs(deltaY) > MIN_DISTANCE) && (Math.abs(deltaX) < MAX_DRIFT)) {
						if (deltaY < 0) {
							onTopToBottomSwipe();
							result = true;
						}
						if (deltaY > 0) {
							onBottomToTopSwipe();
							result = true;
						}
					}
					// if touchscreen was held for more than 1 second
					else if ((Math.abs(deltaX) < MAX_STAY && Math.abs(deltaY) < MAX_STAY && holdTime > MIN_PRESS_HOLD)) {
						onLongPress();
						result = true;
					}
					// MAX_QUICK_PRESS millisec (or less) and didn't go more than MAX_STAY pixels
					else if ((Math.abs(deltaX) < MAX_STAY && Math.abs(deltaY) < MAX_STAY && holdTime < MAX_QUICK_PRESS)) {
						onQuickPress();
						result = true;
					}

					break;
				}
			}
			return result;
		}
	}

	/**
	 * The battery percentage is 0..100, or -1 when the broadcast gives no usable level. The
	 * default of 0 holds until the first broadcast arrives.
	 */
	int					mBatteryPercent						= 0;										// updated by receiver
	boolean				mPluggedIn							= false;									// updated by receiver

	/**
	 * The default only applies when the preferences hold no saved value. The constructor uses the
	 * default's int code as the fallback when reading "mWatchStyle".
	 */
	WatchStyle			mWatchStyle							= WatchStyle.TWELVE_HOUR;					// state (set in constructor, saved in prefs)
	protected WatchBackground	mWatchBackground			= WatchBackground.SWEEP;					// state (set in constructor, saved in prefs)
	/**
	 * While the wall-clock time in milliseconds is at or before mClearMessageMillis, drawFooter
	 * shows mMessage instead of the footer text. setMessage sets both fields together.
	 */
	private String		mMessage							= "";										// message for footer area
	private long		mClearMessageMillis					= 0;										// time to clear mMessage
	/**
	 * When true, getMyNowTime shifts the displayed time by the Procrastinator offset, and
	 * drawHeader adds a double-triangle marker.
	 */
	boolean				mProcrastinatorTime					= false;									// show procrastinator time

	/**
	 * Each paint stays null until its first draw, then it is sized from that canvas. Nothing in
	 * this class sets these fields back to null, so the sizes stay fixed to the first canvas.
	 * drawHeader and the clock draw* methods reapply color and alpha on every frame.
	 */
	Paint				header_paint						= null;										// paint cache
	Paint				footer_paint						= null;										// paint cache
	Paint				battery_paint						= null;										// paint cache
	Paint				am_pm_paint							= null;										// paint cache
	Paint				twelve_hour_paint					= null;										// paint cache
	Paint				twenty_four_hour_paint				= null;										// paint cache
	Paint				military_paint						= null;										// paint cache
	Paint				letter_paint						= null;										// paint cache
	Paint				military_letter_paint				= null;										// paint cache
	Paint				left_handed_letter_paint			= null;										// paint cache
	Paint				letter_ish_paint					= null;										// paint cache

	/**
	 * Filled by reloadBackgroundsAndIcons from getBackgroundOne and getBackgroundTwo.
	 * drawBackground only composes them while both are non-null.
	 */
	Drawable			mBackgroundOne						= null;
	Drawable			mBackgroundTwo						= null;
	/**
	 * In screenshot mode drawBackground uses a fixed background and second, the header shows a
	 * fixed sample date, and the footer and clock text are skipped.
	 */
	boolean				screenshot							= false;									// true when providing a screenshot

	ClockText			mClockText							= null;										// clock text
	Procrastinator		mProcrastinator						= null;										// procrastinator
	/**
	 * The preferences file "Raltetia Watch" holds the keys "mWatchStyle", "mWatchBackground" and
	 * "mProcrastinatorTime".
	 */
	SharedPreferences	mPrefs								= null;										// preferences
	/**
	 * Elapsed-realtime stamp taken in the constructor. drawBackground shows getDefaultIcon for the
	 * first 10 seconds after it.
	 */
	protected long		mStartMillis						= 0;										// time Watchface was started
	/**
	 * Flips the ALTERNATING_ARC layer order and shifts the icon bounce by 60 s, so the minute in
	 * which the view was created starts with the first background as the face.
	 */
	protected boolean	mOddMinutesStart					= false;									// true iff current minute is odd at app startup
	protected boolean	mRunsAsApp							= true;										// true iff the view runs as an app
	protected boolean	mFastIcons							= false;									// true iff icons rotate fast (mostly for quick-checking)
	protected boolean	mSweepOverIcons						= false;									// true iff icons drawn under arc

	/**
	 * mFadeIn runs from 0 to 1 in steps of 0.05 per 50 ms active frame, about 20 frames or 1 s.
	 * mTapFade is 1 when no fade is running. Gestures set it to 0, or to -3, which keeps alpha
	 * clamped at 0 for 60 frames before a 20-frame fade back in.
	 */
	double				mFadeIn								= 0;
	double				mTapFade							= 1;
	/**
	 * Offscreen layers for the face, the seconds drawable and the mask. They are allocated once at
	 * the canvas size of the first active draw and reused on every frame after.
	 */
	Bitmap				mPrivBottom							= null;
	Bitmap				mPrivSrc							= null;
	Bitmap				mPrivMask							= null;
	/**
	 * Reused pixel buffer for rewriting the mask, with one int per mask pixel.
	 */
	int[]				mPrivMaskPix						= null;

	BatteryLevelReceiver	mBatteryLevelReceiver;													// persistent battery-level receiver

	/**
	 * The icon list is static, so every instance shares it. Each call to reloadBackgroundsAndIcons
	 * replaces it for all of them.
	 */
	static ArrayList<Drawable> mIcons		= null;	// (static) icon drawables

	/**
	 * The time is read before the preferences are loaded. mProcrastinatorTime is still false at
	 * that point, so getMyNowTime does not touch mProcrastinator, which is only created further
	 * down.
	 */
	public RaltetiaWatchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Time t = getMyNowTime();
		mStartMillis = SystemClock.elapsedRealtime();
		// Records whether the view was created in an odd minute. drawBackground and drawIcon use
		// this to set their phase.
		mOddMinutesStart = (t.minute % 2 == 1);

		// instantiate a swipe detector
		SwipeDetector swipeDetector = new SwipeDetector(this);

		// attach this as a listener on this view
		this.setOnTouchListener(swipeDetector);

		mPrefs = context.getSharedPreferences("Raltetia Watch", Context.MODE_PRIVATE);

		if (mPrefs != null) {
			// The current default's code is passed as the fallback, so a missing key keeps
			// TWELVE_HOUR. A stored number outside 0..7 becomes AM_PM through setWatchStyleInt.
			int watchStyle = getWatchStyleInt();
			watchStyle = mPrefs.getInt("mWatchStyle", watchStyle);
			this.setWatchStyleInt(watchStyle);

			// Same pattern for the background: a missing key keeps SWEEP, and an unknown code also
			// maps to SWEEP.
			int watchBackground = getWatchBackgroundInt();
			watchBackground = mPrefs.getInt("mWatchBackground", watchBackground);
			this.setWatchBackgroundInt(watchBackground);

			mProcrastinatorTime = mPrefs.getBoolean("mProcrastinatorTime", mProcrastinatorTime);

		}
		mClockText = new ClockText(ClockText.LetterCase.LOWER_CASE, ClockText.ClockStyle.TWELVE_HOUR, false);
		mProcrastinator = new Procrastinator();

		// getBackgroundOne, getBackgroundTwo and addIcons are called here, from the constructor. A
		// subclass override therefore runs before that subclass's own field initializers.
		reloadBackgroundsAndIcons();

		// register to receive battery changes
		this.mBatteryLevelReceiver = new BatteryLevelReceiver(this);
		// ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current battery
		// state soon after registering instead of waiting for the next change.
		IntentFilter batteryLevelFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		// This receiver is unregistered in onDetachedFromWindow and registered again in
		// onAttachedToWindow. A view constructed but never attached keeps it registered.
		context.registerReceiver(this.mBatteryLevelReceiver, batteryLevelFilter);

	}

	/**
	 * Explicit inverse of setWatchStyleInt. For example, LETTER gives 4 and LETTER_ISH gives 7.
	 * These numbers are what is stored under "mWatchStyle", so changing them changes the meaning
	 * of saved preferences.
	 */
	int getWatchStyleInt() {
		int result = 0;
		switch (this.mWatchStyle) {
			case AM_PM:
				result = 0;
				break;
			case TWELVE_HOUR:
				result = 1;
				break;
			case TWENTY_FOUR_HOUR:
				result = 2;
				break;
			case MILITARY:
				result = 3;
				break;
			case LETTER:
				result = 4;
				break;
			case MILITARY_LETTER:
				result = 5;
				break;
			case LEFT_HANDED_LETTER:
				result = 6;
				break;
			case LETTER_ISH:
				result = 7;
				break;
		}
		return result;
	};

	/**
	 * Values outside 0..7 keep the initial AM_PM, so a bad stored number cannot leave mWatchStyle
	 * unset.
	 */
	void setWatchStyleInt(int value) {
		WatchStyle watchStyle = WatchStyle.AM_PM;
		switch (value) {
			case 0:
				watchStyle = WatchStyle.AM_PM;
				break;
			case 1:
				watchStyle = WatchStyle.TWELVE_HOUR;
				break;
			case 2:
				watchStyle = WatchStyle.TWENTY_FOUR_HOUR;
				break;
			case 3:
				watchStyle = WatchStyle.MILITARY;
				break;
			case 4:
				watchStyle = WatchStyle.LETTER;
				break;
			case 5:
				watchStyle = WatchStyle.MILITARY_LETTER;
				break;
			case 6:
				watchStyle = WatchStyle.LEFT_HANDED_LETTER;
				break;
			case 7:
				watchStyle = WatchStyle.LETTER_ISH;
				break;
		}
		this.mWatchStyle = watchStyle;
	}

	/**
	 * Display names that the next/prev methods pass to setMessage, shown in the footer for 2
	 * seconds.
	 */
	String getWatchStyleName() {
		String result = "";
		switch (this.mWatchStyle) {
			case AM_PM:
				result = "AM/PM";
				break;
			case TWELVE_HOUR:
				result = "12 Hour";
				break;
			case TWENTY_FOUR_HOUR:
				result = "24 Hour";
				break;
			case MILITARY:
				result = "Military";
				break;
			case LETTER:
				result = "Letter";
				break;
			case MILITARY_LETTER:
				result = "Military Letter";
				break;
			case LEFT_HANDED_LETTER:
				result = "Left-Handed Letter";
				break;
			case LETTER_ISH:
				result = "Letter-ish";
				break;
		}
		return result;
	};

	/**
	 * Every style currently returns true, so drawBackground always draws the masked seconds layer.
	 * A style returning false would show only the face layer and the icon.
	 */
	boolean getWatchStyleHasSeconds() {
		boolean result = false;
		switch (this.mWatchStyle) {
			case AM_PM:
				result = true;
				break;
			case TWELVE_HOUR:
				result = true;
				break;
			case TWENTY_FOUR_HOUR:
				result = true;
				break;
			case MILITARY:
				result = true;
				break;
			case LETTER:
				result = true;
				break;
			case MILITARY_LETTER:
				result = true;
				break;
			case LEFT_HANDED_LETTER:
				result = true;
				break;
			case LETTER_ISH:
				result = true;
				break;
		}
		return result;
	};

	/**
	 * Cycles forward in declaration order, wrapping from LETTER_ISH to AM_PM. commit() writes the
	 * preference synchronously on the calling thread before the style name is put in the footer
	 * for 2000 ms.
	 */
	void nextWatchStyle() {
		switch (this.mWatchStyle) {
			case AM_PM:
				this.mWatchStyle = WatchStyle.TWELVE_HOUR;
				break;
			case TWELVE_HOUR:
				this.mWatchStyle = WatchStyle.TWENTY_FOUR_HOUR;
				break;
			case TWENTY_FOUR_HOUR:
				this.mWatchStyle = WatchStyle.MILITARY;
				break;
			case MILITARY:
				this.mWatchStyle = WatchStyle.LETTER;
				break;
			case LETTER:
				this.mWatchStyle = WatchStyle.MILITARY_LETTER;
				break;
			case MILITARY_LETTER:
				this.mWatchStyle = WatchStyle.LEFT_HANDED_LETTER;
				break;
			case LEFT_HANDED_LETTER:
				this.mWatchStyle = WatchStyle.LETTER_ISH;
				break;
			case LETTER_ISH:
				this.mWatchStyle = WatchStyle.AM_PM;
				break;
		}
		if (this.mPrefs != null) {
			SharedPreferences.Editor editor = this.mPrefs.edit();
			if (editor != null) {
				editor.putInt("mWatchStyle", this.getWatchStyleInt());
				editor.commit();
			}
		}
		this.setMessage(getWatchStyleName(), 2000);
	};

	/**
	 * Reverse of nextWatchStyle, wrapping from AM_PM to LETTER_ISH, with the same save and
	 * 2-second footer message.
	 */
	void prevWatchStyle() {
		switch (this.mWatchStyle) {
			case AM_PM:
				this.mWatchStyle = WatchStyle.LETTER_ISH;
				break;
			case TWELVE_HOUR:
				this.mWatchStyle = WatchStyle.AM_PM;
				break;
			case TWENTY_FOUR_HOUR:
				this.mWatchStyle = WatchStyle.TWELVE_HOUR;
				break;
			case MILITARY:
				this.mWatchStyle = WatchStyle.TWENTY_FOUR_HOUR;
				break;
			case LETTER:
				this.mWatchStyle = WatchStyle.MILITARY;
				break;
			case MILITARY_LETTER:
				this.mWatchStyle = WatchStyle.LETTER;
				break;
			case LEFT_HANDED_LETTER:
				this.mWatchStyle = WatchStyle.MILITARY_LETTER;
				break;
			case LETTER_ISH:
				this.mWatchStyle = WatchStyle.LEFT_HANDED_LETTER;
				break;
		}
		if (this.mPrefs != null) {
			SharedPreferences.Editor editor = this.mPrefs.edit();
			if (editor != null) {
				editor.putInt("mWatchStyle", this.getWatchStyleInt());
				editor.commit();
			}
		}
		this.setMessage(this.getWatchStyleName(), 2000);
	};

	/**
	 * Explicit mapping from SWEEP = 0 to ALTERNATING_ARC = 4, stored under "mWatchBackground". It
	 * must stay in step with setWatchBackgroundInt.
	 */
	int getWatchBackgroundInt() {
		int result = 0;
		switch (this.mWatchBackground) {
			case SWEEP:
				result = 0;
				break;
			case INVERSE_SWEEP:
				result = 1;
				break;
			case TICK:
				result = 2;
				break;
			case INVERSE_TICK:
				result = 3;
				break;
			case ALTERNATING_ARC:
				result = 4;
				break;
		}
		return result;
	};

	/**
	 * Codes outside 0..4 fall back to SWEEP.
	 */
	void setWatchBackgroundInt(int value) {
		WatchBackground watchBackground = WatchBackground.SWEEP;
		switch (value) {
			case 0:
				watchBackground = WatchBackground.SWEEP;
				break;
			case 1:
				watchBackground = WatchBackground.INVERSE_SWEEP;
				break;
			case 2:
				watchBackground = WatchBackground.TICK;
				break;
			case 3:
				watchBackground = WatchBackground.INVERSE_TICK;
				break;
			case 4:
				watchBackground = WatchBackground.ALTERNATING_ARC;
				break;
		}
		this.mWatchBackground = watchBackground;
	}

	String getWatchBackgroundName() {
		String result = "";
		switch (this.mWatchBackground) {
			case SWEEP:
				result = "Sweep";
				break;
			case INVERSE_SWEEP:
				result = "Inverse Sweep";
				break;
			case TICK:
				result = "Tick";
				break;
			case INVERSE_TICK:
				result = "Inverse Tick";
				break;
			case ALTERNATING_ARC:
				result = "Alternating Arc";
				break;
		}
		return result;
	}

	/**
	 * Cycles forward, wrapping ALTERNATING_ARC to SWEEP, saves the choice with commit(), and shows
	 * the background name for 2000 ms.
	 */
	void nextWatchBackground() {
		switch (this.mWatchBackground) {
			case SWEEP:
				this.mWatchBackground = WatchBackground.INVERSE_SWEEP;
				break;
			case INVERSE_SWEEP:
				this.mWatchBackground = WatchBackground.TICK;
				break;
			case TICK:
				this.mWatchBackground = WatchBackground.INVERSE_TICK;
				break;
			case INVERSE_TICK:
				this.mWatchBackground = WatchBackground.ALTERNATING_ARC;
				break;
			case ALTERNATING_ARC:
				this.mWatchBackground = WatchBackground.SWEEP;
				break;
		}
		if (this.mPrefs != null) {
			SharedPreferences.Editor editor = this.mPrefs.edit();
			if (editor != null) {
				editor.putInt("mWatchBackground", this.getWatchBackgroundInt());
				editor.commit();
			}
		}
		this.setMessage(getWatchBackgroundName(), 2000);
	}

	/**
	 * Reverse cycle, wrapping SWEEP to ALTERNATING_ARC, with the same save and message.
	 */
	void prevWatchBackground() {
		switch (this.mWatchBackground) {
			case SWEEP:
				this.mWatchBackground = WatchBackground.ALTERNATING_ARC;
				break;
			case INVERSE_SWEEP:
				this.mWatchBackground = WatchBackground.SWEEP;
				break;
			case TICK:
				this.mWatchBackground = WatchBackground.INVERSE_SWEEP;
				break;
			case INVERSE_TICK:
				this.mWatchBackground = WatchBackground.TICK;
				break;
			case ALTERNATING_ARC:
				this.mWatchBackground = WatchBackground.INVERSE_TICK;
				break;
		}
		if (this.mPrefs != null) {
			SharedPreferences.Editor editor = this.mPrefs.edit();
			if (editor != null) {
				editor.putInt("mWatchBackground", this.getWatchBackgroundInt());
				editor.commit();
			}
		}
		this.setMessage(getWatchBackgroundName(), 2000);
	}

	/**
	 * Expiry uses the base class's wall-clock time, not elapsed time, so a clock change moves it.
	 * For example, setMessage("Tick", 2000) at wall time T shows the text until T + 2000. A
	 * duration of zero or less clears the message at once and sets the expiry 1 s in the past.
	 */
	protected void setMessage(String message, long clearMessageMillis) {
		long delta = Math.max(0, clearMessageMillis);
		if (delta > 0) {
			this.mMessage = message;
			this.mClearMessageMillis = this.getTime().toMillis(false) + delta;
		} else {
			this.mMessage = "";
			this.mClearMessageMillis = this.getTime().toMillis(false) - 1000;
		}
	}

	/**
	 * Flips the shift, announces the new mode for 2 seconds, and saves it. The next getMyNowTime
	 * call uses the new setting.
	 */
	void toggleProcrastinatorTime() {
		this.mProcrastinatorTime = !this.mProcrastinatorTime;
		if (this.mProcrastinatorTime) {
			this.setMessage("Procrastinator Time", 2000);
		} else {
			this.setMessage("Regular Time", 2000);
		}
		if (this.mPrefs != null) {
			SharedPreferences.Editor editor = this.mPrefs.edit();
			if (editor != null) {
				editor.putBoolean("mProcrastinatorTime", this.mProcrastinatorTime);
				editor.commit();
			}
		}
	}

	/**
	 * Starts the text size at the full header height and shrinks it in 0.1 steps, first until
	 * ascent plus descent fits the band, then until a fixed sample date string fits the width. On
	 * a 160-pixel canvas that means at most 16 pixels of line height and 152 pixels of width.
	 */
	void makeHeaderPaint(Canvas canvas) {
		int this_width = canvas.getWidth();
		int this_height = canvas.getHeight();

		int header_width = (int) (this_width * (1 - 2 * SCREEN_PADDING_HORIZONTAL));
		int header_height = (int) (this_height * HEADER_HEIGHT);

		Typeface tf = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
		int textColor = this.getTextColor();
		Paint p = new Paint();
		p.setTypeface(tf);
		p.setTextSize(header_height);
		p.setColor(textColor);
		p.setTextAlign(Paint.Align.LEFT);
		p.setAntiAlias(true);

		// force adjust text-size to fit the height of the header area
		while ((-p.ascent() + p.descent()) > header_height) {
			p.setTextSize(p.getTextSize() - (float) 0.1);
		}

		// force adjust text-size to fit the width of the header area
		String s = "Wed, Aug 31, 2011";
		while (p.measureText(s) > header_width) {
			p.setTextSize(p.getTextSize() - (float) 0.1);
		}

		this.header_paint = p;

	}

	/**
	 * Same shrink-to-fit steps as the header, measured against getMaxBottomString. The width loop
	 * stops at text size 4, so a very long string ends at that size even if it still does not fit.
	 */
	void makeFooterPaint(Canvas canvas) {
		// 95% of the width, 10% of the height
		int this_width = canvas.getWidth();
		int this_height = canvas.getHeight();

		int footer_width = (int) (this_width * (1 - 2 * SCREEN_PADDING_HORIZONTAL));
		int footer_height = (int) (this_height * FOOTER_HEIGHT);

		Typeface tf = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
		int textColor = this.getTextColor();
		Paint p = new Paint();
		p.setTypeface(tf);
		p.setTextSize(footer_height);
		p.setColor(textColor);
		p.setTextAlign(Paint.Align.LEFT);
		p.setAntiAlias(true);

		// force adjust text-size to fit the height of the footer area
		while ((-p.ascent() + p.descent()) > footer_height) {
			p.setTextSize(p.getTextSize() - (float) 0.1);
		}

		// force adjust text-size to fit the width of the footer area
		String s = this.getMaxBottomString();
		while ((p.measureText(s) > footer_width) && (p.getTextSize() > 4)) {
			p.setTextSize(p.getTextSize() - (float) 0.1);
		}

		this.footer_paint = p;

	}

	/**
	 * Only the color and anti-aliasing are set here. drawBattery switches the style between stroke
	 * and fill, and sets alpha, on every call.
	 */
	void makeBatteryPaint(Canvas canvas) {
		Paint p = new Paint();
		int inactiveTextColor = this.getInactiveTextColor();
		p.setColor(inactiveTextColor);
		p.setAntiAlias(true);

		this.battery_paint = p;
	}

	/**
	 * The digits start at the full clock-area height, with a second paint at one third of that
	 * size for the suffix. Both shrink together in 1-unit steps until the digits plus the wider of
	 * " AM" and " PM" fit the width, and then until the digit line fits the height. Only the large
	 * paint is kept; drawAMPM derives the third-size paint again on each draw.
	 */
	void makeAMPMPaint(Canvas canvas) {
		// 95% of the width, 72.5% of the height
		int this_width = canvas.getWidth();
		int this_height = canvas.getHeight();

		int clock_area_width = (int) (this_width * (1 - 2 * SCREEN_PADDING_HORIZONTAL));
		int clock_area_height = (int) (this_height * (1 - HEADER_HEIGHT - FOOTER_HEIGHT - 2 * SCREEN_PADDING_VERTICAL));

		Typeface tf = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
		int textColor = this.getTextColor();
		Paint p = new Paint();
		p.setTypeface(tf);
		p.setTextSize(clock_area_height);
		p.setColor(textColor);
		p.setTextAlign(Paint.Align.LEFT);
		p.setAntiAlias(true);
		Paint p2 = new Paint(p);
		p2.setTextSize(p.getTextSize() / 3);

		// force adjust text-size to fit the height and width of the clock area
		String s1 = "12:00";
		String s2 = " AM";
		String s3 = " PM";
		while ((p.measureText(s1) + p2.measureText(s2)) > clock_area_width
				|| (p.measureText(s1) + p2.measureText(s3)) > clock_area_width) {
			p.setTextSize(p.getTextSize() - 1);
			p2.setTextSize(p.getTextSize() / 3);
		}
		while ((-p.ascent() + p.descent()) > clock_area_height) {
			p.setTextSize(p.getTextSize() - 1);
			p2.setTextSize(p.getTextSize() / 3);
		}

		this.am_pm_paint = p;

	}

	@SuppressWarnings("unused")
	void makeAMPMPaint_save(Canvas canvas) {
		// 95% of the width, 72.5% of the height
		int this_width = canvas.getWidth();
		int this_height = canvas.getHeight();

		int clock_area_width = (int) (this_width * (1 - 2 * SCREEN_PADDING_HORIZONTAL));
		int clock_area_height = (int) (this_height * (1 - HEADER_HEIGHT - FOOTER_HEIGHT - 2 * SCREEN_PADDING_VERTICAL));

		Typeface tf = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
		int textColor = this.getTextColor();
		Paint p = new Paint();
		p.setTypeface(tf);
		p.setTextSize(clock_area_height);
		p.setColor(textColor);
		p.setTextAlign(Paint.Align.LEFT);
		p.setAntiAlias(true);

		// force adjust text-size to fit the height and width of the clock area
		String s1 = "12:00 AM";
		String s2 = "12:00 PM";
		while (p.measureText(s1) > clock_area_width || p.measureText(s2) > clock_area_width) {
			p.setTextSize(p.getTextSize() - 1);
		}
		while ((-p.ascent() + p.descent()) > clock_area_height) {
			p.setTextSize(p.getTextSize() - 1);
		}

		this.am_pm_paint = p;

	}
	
	/**
	 * "12:00" is measured as the widest twelve-hour reading. The width is fitted first, then the
	 * height, in 1-unit steps from the clock-area height, which is 120 on a 160-pixel canvas.
	 */
	void makeTwelveHourPaint(Canvas canvas) {
		// 95% of the width, 72.5% of the height
		int this_width = canvas.getWidth();
		int this_height = canvas.getHeight();

		int clock_area_width = (int) (this_width * (1 - 2 * SCREEN_PADDING_HORIZONTAL));
		int clock_area_height = (int) (this_height * (1 - HEADER_HEIGHT - FOOTER_HEIGHT - 2 * SCREEN_PADDING_VERTICAL));

		Typeface tf = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
		int textColor = this.getTextColor();
		Paint p = new Paint();
		p.setTypeface(tf);
		p.setTextSize(clock_area_height);
		p.setColor(textColor);
		p.setTextAlign(Paint.Align.LEFT);
		p.setAntiAlias(true);

		// force adjust text-size to fit the height and width of the clock area
		String s1 = "12:00";
		while (p.measureText(s1) > clock_area_width) {
			p.setTextSize(p.getTextSize() - 1);
		}
		while ((-p.ascent() + p.descent()) > clock_area_height) {
			p.setTextSize(p.getTextSize() - 1);
		}

		this.twelve_hour_paint = p;
	}

	/**
	 * "23:00" is the sample for the 24-hour layout. The fit is otherwise the same as
	 * makeTwelveHourPaint.
	 */
	void makeTwentyFourHourPaint(Canvas canvas) {
		// 95% of the width, 72.5% of the height
		int this_width = canvas.getWidth();
		int this_height = canvas.getHeight();

		int clock_area_width = (int) (this_width * (1 - 2 * SCREEN_PADDING_HORIZONTAL));
		int clock_area_height = (int) (this_height * (1 - HEADER_HEIGHT - FOOTER_HEIGHT - 2 * SCREEN_PADDING_VERTICAL));

		Typeface tf = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
		int textColor = this.getTextColor();
		Paint p = new Paint();
		p.setTypeface(tf);
		p.setTextSize(clock_area_height);
		p.setColor(textColor);
		p.setTextAlign(Paint.Align.LEFT);
		p.setAntiAlias(true);

		// force adjust text-size to fit the height and width of the clock area
		String s1 = "23:00";
		while (p.measureText(s1) > clock_area_width) {
			p.setTextSize(p.getTextSize() - 1);
		}
		while ((-p.ascent() + p.descent()) > clock_area_height) {
			p.setTextSize(p.getTextSize() - 1);
		}

		this.twenty_four_hour_paint = p;
	}

	/**
	 * The military sample has four digits and no colon, so it may end up larger than the colon
	 * layouts.
	 */
	void makeMilitaryPaint(Canvas canvas) {
		// 95% of the width, 72.5% of the height
		int this_width = canvas.getWidth();
		int this_height = canvas.getHeight();

		int clock_area_width = (int) (this_width * (1 - 2 * SCREEN_PADDING_HORIZONTAL));
		int clock_area_height = (int) (this_height * (1 - HEADER_HEIGHT - FOOTER_HEIGHT - 2 * SCREEN_PADDING_VERTICAL));

		Typeface tf = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
		int textColor = this.getTextColor();
		Paint p = new Paint();
		p.setTypeface(tf);
		p.setTextSize(clock_area_height);
		p.setColor(textColor);
		p.setTextAlign(Paint.Align.LEFT);
		p.setAntiAlias(true);

		// force adjust text-size to fit the height and width of the clock area
		String s1 = "2300";
		while (p.measureText(s1) > clock_area_width) {
			p.setTextSize(p.getTextSize() - 1);
		}
		while ((-p.ascent() + p.descent()) > clock_area_height) {
			p.setTextSize(p.getTextSize() - 1);
		}

		this.military_paint = p;

	}

	/**
	 * Text size only ever shrinks, so the final size passes every check below together. First
	 * three lines must fit the height, which on 120 pixels allows about 40 pixels of line height.
	 * Then every hour word must fit the width, and so must every minute piece after splitting on
	 * '-' and ' ', with '_' turned back into a space inside a piece, as drawLetter does.
	 */
	void makeLetterPaint(Canvas canvas) {
		// 95% of the width, 72.5% of the height
		int this_width = canvas.getWidth();
		int this_height = canvas.getHeight();

		int clock_area_width = (int) (this_width * (1 - 2 * SCREEN_PADDING_HORIZONTAL));
		int clock_area_height = (int) (this_height * (1 - HEADER_HEIGHT - FOOTER_HEIGHT - 2 * SCREEN_PADDING_VERTICAL));

		Typeface tf = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
		int textColor = this.getTextColor();
		Paint p = new Paint();
		p.setTypeface(tf);
		p.setTextSize(clock_area_height);
		p.setColor(textColor);
		p.setTextAlign(Paint.Align.LEFT);
		p.setAntiAlias(true);

		// make sure it's ok for a 3-line display
		int line_count = 3;
		while (line_count * (-p.ascent() + p.descent()) > clock_area_height) {
			p.setTextSize(p.getTextSize() - 1);
		}

		// make sure all possible full lines will fit, since there are only hours and minutes, this is every possible line
		for (int i = 0; i < ClockText.kTwelveHours.length; i++) {
			String s = ClockText.kTwelveHours[i];
			while (p.measureText(s) > clock_area_width) {
				p.setTextSize(p.getTextSize() - 1);
			}
		}
		for (int i = 0; i < ClockText.kTwelveMinutes.length; i++) {
			String minutes = ClockText.kTwelveMinutes[i];
			minutes = minutes.replaceAll("-", " ");
			String[] parts = minutes.split(" ");
			for (int j = 0; j < parts.length; j++) {
				String s = parts[j].replaceAll("_", " ");
				while (p.measureText(s) > clock_area_width) {
					p.setTextSize(p.getTextSize() - 1);
				}
			}
		}

		this.letter_paint = p;

	}

	/**
	 * Same three-line fit as makeLetterPaint over the military tables. '_' becomes a space and '+'
	 * a hyphen before measuring, which matches how drawMilitaryLetter renders each line.
	 */
	void makeMilitaryLetterPaint(Canvas canvas) {
		// 95% of the width, 72.5% of the height
		int this_width = canvas.getWidth();
		int this_height = canvas.getHeight();

		int clock_area_width = (int) (this_width * (1 - 2 * SCREEN_PADDING_HORIZONTAL));
		int clock_area_height = (int) (this_height * (1 - HEADER_HEIGHT - FOOTER_HEIGHT - 2 * SCREEN_PADDING_VERTICAL));

		Typeface tf = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
		int textColor = this.getTextColor();
		Paint p = new Paint();
		p.setTypeface(tf);
		p.setTextSize(clock_area_height);
		p.setColor(textColor);
		p.setTextAlign(Paint.Align.LEFT);
		p.setAntiAlias(true);

		// make sure it's ok for a 3-line display
		int line_count = 3;
		while (line_count * (-p.ascent() + p.descent()) > clock_area_height) {
			p.setTextSize(p.getTextSize() - 1);
		}

		// make sure all possible full lines will fit, since there are only hours and minutes, this is every possible line
		for (int i = 0; i < ClockText.kMilitaryHours.length; i++) {
			String s = ClockText.kMilitaryHours[i];
			s = s.replaceAll("_", " ");
			s = s.replaceAll("\\+", "-");
			while (p.measureText(s) > clock_area_width) {
				p.setTextSize(p.getTextSize() - 1);
			}
		}
		for (int i = 0; i < ClockText.kMilitaryMinutes.length; i++) {
			String minutes = ClockText.kMilitaryMinutes[i];
			minutes = minutes.replaceAll("-", " ");
			String[] parts = minutes.split(" ");
			for (int j = 0; j < parts.length; j++) {
				String s = parts[j].replaceAll("_", " ");
				s = s.replaceAll("\\+", "-");
				while (p.measureText(s) > clock_area_width) {
					p.setTextSize(p.getTextSize() - 1);
				}
			}
		}

		this.military_letter_paint = p;
	}

	/**
	 * Checks every left-handed minute entry whole, both before/after words, and each hour followed
	 * by " o'clock". The size that results fits all of them.
	 */
	void makeLeftHandedLetterPaint(Canvas canvas) {
		// 95% of the width, 72.5% of the height
		int this_width = canvas.getWidth();
		int this_height = canvas.getHeight();

		int clock_area_width = (int) (this_width * (1 - 2 * SCREEN_PADDING_HORIZONTAL));
		int clock_area_height = (int) (this_height * (1 - HEADER_HEIGHT - FOOTER_HEIGHT - 2 * SCREEN_PADDING_VERTICAL));

		Typeface tf = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
		int textColor = this.getTextColor();
		Paint p = new Paint();
		p.setTypeface(tf);
		p.setTextSize(clock_area_height);
		p.setColor(textColor);
		p.setTextAlign(Paint.Align.LEFT);
		p.setAntiAlias(true);

		// make sure it's ok for a 3-line display
		int line_count = 3;
		while (line_count * (-p.ascent() + p.descent()) > clock_area_height) {
			p.setTextSize(p.getTextSize() - 1);
		}

		// make sure all possible lines will fit
		for (int i = 0; i < ClockText.kLeftHandedMinutes.length; i++) {
			String s = ClockText.kLeftHandedMinutes[i];
			while (p.measureText(s) > clock_area_width) {
				p.setTextSize(p.getTextSize() - 1);
			}
		}
		String s1 = ClockText.kMinutesBefore;
		String s2 = ClockText.kMinutesAfter;
		while (p.measureText(s1) > clock_area_width || p.measureText(s2) > clock_area_width) {
			p.setTextSize(p.getTextSize() - 1);
		}
		for (int i = 0; i < ClockText.kTwelveHours.length; i++) {
			String s = ClockText.kTwelveHours[i] + " o'clock";
			while (p.measureText(s) > clock_area_width) {
				p.setTextSize(p.getTextSize() - 1);
			}
		}

		this.left_handed_letter_paint = p;
	}

	/**
	 * Uses a two-line height fit, then renders an ISH ClockText for every 10-minute step of one
	 * GMT day, 144 samples, and shrinks until every space-separated word fits. The loop ends when
	 * adding 10 minutes moves the calendar to day 2.
	 */
	void makeLetterIshPaint(Canvas canvas) {
		// 95% of the width, 72.5% of the height
		int this_width = canvas.getWidth();
		int this_height = canvas.getHeight();

		int clock_area_width = (int) (this_width * (1 - 2 * SCREEN_PADDING_HORIZONTAL));
		int clock_area_height = (int) (this_height * (1 - HEADER_HEIGHT - FOOTER_HEIGHT - 2 * SCREEN_PADDING_VERTICAL));

		Typeface tf = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
		int textColor = this.getTextColor();
		Paint p = new Paint();
		p.setTypeface(tf);
		p.setTextSize(clock_area_height);
		p.setColor(textColor);
		p.setTextAlign(Paint.Align.LEFT);
		p.setAntiAlias(true);

		// make sure it's ok for a 2-line display
		int line_count = 2;
		while (line_count * (-p.ascent() + p.descent()) > clock_area_height) {
			p.setTextSize(p.getTextSize() - 1);
		}

		ClockText clockText = new ClockText(ClockText.LetterCase.LOWER_CASE, ClockText.ClockStyle.ISH, false);

		// walk through one day in 10 minute steps and make sure every word fits
		Calendar cal = Calendar.getInstance(
				TimeZone.getTimeZone("GMT")
				);
		cal.set(Calendar.MONTH, 0);
		cal.set(Calendar.DAY_OF_MONTH, 1);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		while (cal.get(Calendar.DAY_OF_MONTH) == 1) {
			long millis = cal.getTimeInMillis();
			Time t = new Time();
			t.set(millis);
			// Time.set uses its own default zone. Switching to GMT makes the hour and minute
			// fields match the GMT calendar, so the samples cover 00:00 to 23:50.
			t.switchTimezone("GMT");
			String s = clockText.getClockText(t);
			String[] parts = s.split(" ");
			for (int i = 0; i < parts.length; i++) {
				while (p.measureText(parts[i]) > clock_area_width) {
					p.setTextSize(p.getTextSize() - 1);
				}
			}
			cal.add(Calendar.MINUTE, 10);
		}

		letter_ish_paint = p;
	}

	// Algorithm for making adaptive sized text:
	// make the paint for the maximum size possible, then shrink it until the text just fits.

	protected void reloadBackgroundsAndIcons() {
		mBackgroundOne = this.getBackgroundOne();
		mBackgroundTwo = this.getBackgroundTwo();

		mIcons = new ArrayList<Drawable>();
		this.addIcons(mIcons);
	}

	protected boolean getScreenshot() {
		return screenshot;
	}

	protected void setScreenshot(boolean value) {
		this.screenshot = value;
	}

	protected SharedPreferences getPrefs() {
		return mPrefs;
	}

	/**
	 * When true, an inactive display still gets a redraw every 1000 ms from onDraw. When false,
	 * onDraw schedules no redraw while inactive.
	 */
	protected void setRunsAsApp(boolean value) {
		this.mRunsAsApp = value;
	}

	/**
	 * When true, the icon changes every 10 seconds of the day instead of every 12 minutes.
	 */
	protected void setFastIcons(boolean value) {
		this.mFastIcons = value;
	}

	/**
	 * When true, except in ALTERNATING_ARC, the icon is drawn before the seconds layer so the
	 * wedge passes over it.
	 */
	protected void setSweepOverIcons(boolean value) {
		this.mSweepOverIcons = value;
	}

	/**
	 * Copies the base class's time. In procrastinator mode it adds the offset from
	 * Procrastinator.getOffset, treated as minutes. For example, an offset of 5.0 adds 60 * 5.0 *
	 * 1000 = 300000 ms. The caller may change the copy freely, as onDraw does with its second
	 * field.
	 */
	protected Time getMyNowTime() {
		Time result = new Time(getTime());
		if (this.mProcrastinatorTime) {
			double offset = this.mProcrastinator.getOffset(result, false);
			long millis = result.toMillis(true);
			millis += (long) (60.0 * offset * 1000.0);
			result.set(millis);
		}

		return result;
	}

	/**
	 * Registers again only when a detach has set the receiver to null. The first attach after the
	 * constructor finds the receiver already registered and leaves it alone.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// register the battery level receiver again when window is attached after a detach
		if (this.mBatteryLevelReceiver == null) {
			this.mBatteryLevelReceiver = new BatteryLevelReceiver(this);
			this.getContext().registerReceiver(this.mBatteryLevelReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		}
	}

	/**
	 * Unregistering and setting the field to null is the signal onAttachedToWindow uses to
	 * register a fresh receiver on the next attach.
	 */
	@Override
	protected void onDetachedFromWindow() {
		// unregister the battery level receiver when window is detached
		Context context = this.getContext();
		context.unregisterReceiver(this.mBatteryLevelReceiver);
		this.mBatteryLevelReceiver = null;
		super.onDetachedFromWindow();
	}

	/**
	 * Setting mFadeIn back to 0 replays the fade-in on the next active frames: the alpha ramp, the
	 * seconds remap in onDraw, and the growing arc in drawBackground.
	 */
	public void animateFromPreview() {
		this.mFadeIn = 0.0;
	}

	/**
	 * Read once per frame in onDraw, so the draw helpers and isDisplayActiveCached see one value
	 * for the whole frame.
	 */
	private boolean mIsDisplayActive = false;
	
	public boolean isDisplayActiveCached() {
		return this.mIsDisplayActive;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {

		Time t = this.getMyNowTime();

		this.mIsDisplayActive = this.isDisplayActive();
		
		// During fade-in, alpha follows mFadeIn and the shown second is remapped between 8 and the
		// real second. For example, real second 30 at mFadeIn 0.5 gives 8 + 22 * 0.5 = 19. Seconds
		// below 8 are first moved up by 60, so second 5 counts as 65 and wraps back after scaling.
		int alpha = (int)(this.mFadeIn * 255); 
		if (this.mFadeIn < 1) {
			int s = t.second;         // range is 0..60 leap seconds!
			if (s < 8) {
				s += 60;
			}
			s = (int)(8.0 + (s - 8) * this.mFadeIn);
			s %= 60;
			t.second = s;
		}
		else if (this.mTapFade < 1) {
			alpha = (int)(Math.max(this.mTapFade, 0) * 255);
		}
		this.beforeDrawWatchface(canvas, t, alpha);
		this.drawWatchface(canvas, t, alpha);
		this.afterDrawWatchface(canvas, t, alpha);
		// The fade counters advance only after drawing, and only while the display is active. The
		// first frame therefore draws with the value set by a gesture, and the next frame comes 50
		// ms later.
		if (this.mIsDisplayActive) {
			if (this.mFadeIn < 1) {
				this.mFadeIn += 0.05;
			} else if (this.mTapFade < 1) {
				this.mTapFade += 0.05;
			}
			postInvalidateDelayed(50);
		} else {
			// An inactive display ends any tap fade at once, so the text comes back at full alpha.
			this.mTapFade = 1.0;
			if (this.mRunsAsApp) {
				postInvalidateDelayed(1000);
			}
		}
	}

	/**
	 * An active display gets the composed background, plus header and footer unless in screenshot
	 * mode. An inactive display gets a black fill, the header and the battery bar. The time text
	 * is drawn last in both cases, except in screenshot mode.
	 */
	void drawWatchface(Canvas canvas, Time t, int alpha) {
		
		if (this.mIsDisplayActive) {
			this.drawBackground(canvas, t);
			if (!this.screenshot) {
				this.drawHeader(canvas, alpha);
				this.drawFooter(canvas, alpha);
			}
		} else {

			int this_width = canvas.getWidth();
			int this_height = canvas.getHeight();
			Paint p = new Paint();
			p.setColor(Color.BLACK);
			canvas.drawRect(0, 0, this_width, this_height, p);

			this.drawHeader(canvas, alpha);
			this.drawBattery(canvas, alpha);
		}
		if (!this.screenshot) {
			switch (this.mWatchStyle) {
				case AM_PM:
					this.drawAMPM(canvas, t, alpha);
					break;
				case TWELVE_HOUR:
					this.drawTwelveHour(canvas, t, alpha);
					break;
				case TWENTY_FOUR_HOUR:
					this.drawTwentyFourHour(canvas, t, alpha);
					break;
				case MILITARY:
					this.drawMilitary(canvas, t, alpha);
					break;
				case LETTER:
					this.drawLetter(canvas, t, alpha);
					break;
				case MILITARY_LETTER:
					this.drawMilitaryLetter(canvas, t, alpha);
					break;
				case LEFT_HANDED_LETTER:
					this.drawLeftHandedLetter(canvas, t, alpha);
					break;
				case LETTER_ISH:
					this.drawLetterIsh(canvas, t, alpha);
					break;
			}
		}
	}

	/**
	 * Picks the icon, picks which background is the face and which the seconds layer plus the mask
	 * shape, then composes them offscreen. Icon index is minutes of the day / 12, modulo the icon
	 * count. For example, 10:30 is 630 / 12 = 52, and with 5 icons that gives index 2.
	 */
	void drawBackground(Canvas canvas, Time t) {
		Drawable face_drawable = this.mBackgroundOne;
		Drawable seconds_drawable = this.mBackgroundTwo;
		Drawable icon = null;

		int this_width = canvas.getWidth();
		int this_height = canvas.getHeight();

		int dayMins = t.hour * 60 + t.minute;
		int daySecs = dayMins * 60 + t.second;
		int secs = t.second;

		if (mIcons != null && mIcons.size() > 0) {
			int x = (dayMins / 12) % mIcons.size();
			if (mFastIcons) {
				x = (daySecs / 10) % mIcons.size();
			}
			icon = mIcons.get(x);
			if (icon != null) {
				icon.setAlpha(255);
			}
		}

		long currentMillis = SystemClock.elapsedRealtime();
		// For the first 10 s after construction, the icon is whatever getDefaultIcon returns, even
		// null, which hides the rotating icon.
		if (currentMillis - this.mStartMillis < 10000) {
			icon = this.getDefaultIcon();
			if (icon != null) {
				icon.setAlpha(255);
			}
		}

		boolean sweep_seconds = true;
		boolean tick_seconds = false;
		switch (this.mWatchBackground) {
			case SWEEP:
				face_drawable = this.mBackgroundOne;
				seconds_drawable = this.mBackgroundTwo;
				sweep_seconds = true;
				tick_seconds = false;
				break;
			case INVERSE_SWEEP:
				face_drawable = this.mBackgroundTwo;
				seconds_drawable = this.mBackgroundOne;
				sweep_seconds = true;
				tick_seconds = false;
				break;
			case TICK:
				face_drawable = this.mBackgroundOne;
				seconds_drawable = this.mBackgroundTwo;
				sweep_seconds = false;
				tick_seconds = true;
				break;
			case INVERSE_TICK:
				face_drawable = this.mBackgroundTwo;
				seconds_drawable = this.mBackgroundOne;
				sweep_seconds = false;
				tick_seconds = true;
				break;
			// The two backgrounds swap each minute. The mOddMinutesStart swap makes the starting
			// minute use the first background as the face. Both flags are false, so the mask uses
			// the fade-in arc or the growing arc below.
			case ALTERNATING_ARC:
				if ((t.minute % 2) == 0) {
					face_drawable = this.mBackgroundOne;
					seconds_drawable = this.mBackgroundTwo;
				} else {
					face_drawable = this.mBackgroundTwo;
					seconds_drawable = this.mBackgroundOne;
				}
				if (this.mOddMinutesStart) {
					Drawable swap = face_drawable;
					face_drawable = seconds_drawable;
					seconds_drawable = swap;
				}
				sweep_seconds = false;
				tick_seconds = false;
				break;
		}
		// Screenshot mode pins the default pair, the sweep wedge and second 8, so every screenshot
		// looks the same.
		if (this.screenshot) {
			face_drawable = this.mBackgroundOne;
			seconds_drawable = this.mBackgroundTwo;
			sweep_seconds = true;
			tick_seconds = false;
			icon = this.getScreenshotIcon();
			if (icon != null) {
				icon.setAlpha(255);
			}
			secs = 8;
			daySecs = 8;
		} else if (this.mFadeIn < 1) {
			face_drawable = this.mBackgroundOne;
			seconds_drawable = this.mBackgroundTwo;
		}

		// The composed background needs an active display and both drawables. Otherwise the canvas
		// is just filled black.
		if (this.mIsDisplayActive && (face_drawable != null) && (seconds_drawable != null)) {
			// BG 1: the face layer

			if (this.mPrivBottom == null) {
				this.mPrivBottom = Bitmap.createBitmap(this_width, this_height, Bitmap.Config.ARGB_8888);
			}
			Canvas bottom_canvas = new Canvas(this.mPrivBottom);
			face_drawable.setBounds(0, 0, this_width, this_height);
			face_drawable.draw(bottom_canvas);

			// BG 2: the seconds layer, drawn to an intermediate bitmap

			if (this.mPrivSrc == null) {
				this.mPrivSrc = Bitmap.createBitmap(this_width, this_height, Bitmap.Config.ARGB_8888);
			}
			Canvas src_canvas = new Canvas(this.mPrivSrc);
			seconds_drawable.setBounds(0, 0, this_width, this_height);
			seconds_drawable.draw(src_canvas);

			// MASK 3
			// (a shape used with PorterDuff to erase part of the PrivSrc bitmap and thus show part of the bottom bitmap)

			if (this.mPrivMask == null) {
				this.mPrivMask = Bitmap.createBitmap(this_width, this_height, Bitmap.Config.ARGB_8888);
			}
			Canvas mask_canvas = new Canvas(this.mPrivMask);
			Paint mask_p = new Paint();

			mask_p.setColor(Color.BLACK);
			mask_p.setAntiAlias(false);
			// The mask starts fully black, which becomes transparent after the channel shift
			// below. Only the white shape drawn next lets the seconds layer through.
			mask_canvas.drawRect(0, 0, this.mPrivMask.getWidth(), this.mPrivMask.getHeight(), mask_p);

			// The oval is three times the canvas in each direction, centered on it. A pie slice of
			// it therefore reaches past every corner of the canvas.
			RectF r = new RectF(-this.mPrivMask.getWidth(), -this.mPrivMask.getHeight(), 2 * this.mPrivMask.getWidth(), 2 * this.mPrivMask.getHeight());

			mask_p.setColor(Color.WHITE);
			mask_p.setAntiAlias(true);
			if (sweep_seconds) {
				// Canvas angles start at 3 o'clock and run clockwise, so 270 is 12 o'clock. The
				// 8-degree wedge is centered on the second hand. For example, second 15 starts at
				// 270 + 90 - 4 = 356 and spans to 364, centered on 3 o'clock.
				mask_canvas.drawArc(r, 270 + secs * 6 - 4, 8, true, mask_p);
			} else if (tick_seconds) {
				// Same wedge, then black over the square from (10,10) to (150,150). Only the part
				// of the wedge outside that square survives, as a tick at the edge.
				mask_canvas.drawArc(r, 270 + secs * 6 - 4, 8, true, mask_p);
				mask_p.setColor(Color.BLACK);
				mask_p.setAntiAlias(true);
				mask_canvas.drawRect(10, 10, 150, 150, mask_p);
			} else if (!sweep_seconds && !tick_seconds && this.mFadeIn < 1) {
				float startSecs = (float)(8*(1-this.mFadeIn));
				float startDegrees = 360 * startSecs / 60;
				float sweepDegrees = 8;
				if (secs > startSecs) {
					sweepDegrees = 360 * (secs - startSecs) / 60;
						}
    			mask_canvas.drawArc(r, 270 + startDegrees, sweepDegrees, true, mask_p);
			} else {
				// The growing arc runs from 12 o'clock through secs * 6 degrees. Second 0 draws
				// nothing, so only the face shows, and second 59 covers 354 degrees.
				mask_canvas.drawArc(r, 270, secs * 360 / 60, true, mask_p);
			}

			// shift the colour bits into the alpha channel so the mask can be used with DST_IN
			if (this.mPrivMaskPix == null) {
				this.mPrivMaskPix = new int[this.mPrivMask.getWidth() * this.mPrivMask.getHeight()];
			}
			this.mPrivMask.getPixels(this.mPrivMaskPix, 0, this.mPrivMask.getWidth(), 0, 0, this.mPrivMask.getWidth(), this.mPrivMask
					.getHeight());
			int count = this.mPrivMask.getWidth() * this.mPrivMask.getHeight();
			for (int i = 0; i < count; i++) {
				mPrivMaskPix[i] = mPrivMaskPix[i] << 8;
			}
			this.mPrivMask.setPixels(this.mPrivMaskPix, 0, this.mPrivMask.getWidth(), 0, 0, this.mPrivMask.getWidth(), this.mPrivMask
					.getHeight());

			// DST IN: the mask 3 masks PrivSrc
			Paint p = new Paint();
			p.setAntiAlias(true);
			// DST_IN keeps the seconds layer already in mPrivSrc, scaled by the mask's alpha. It
			// survives only inside the white shape.
			p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
			src_canvas.drawBitmap(this.mPrivMask, 0, 0, p);

			// BLIT

			canvas.drawBitmap(this.mPrivBottom, 0, 0, null);

			// With sweep-over enabled, outside ALTERNATING_ARC, the icon is drawn under the
			// seconds layer. In every other case it is drawn on top, and a null icon is skipped.
			if (this.getWatchStyleHasSeconds()) {
				if (this.mSweepOverIcons && this.mWatchBackground != WatchBackground.ALTERNATING_ARC && icon != null) {
					this.drawIcon(canvas, icon, daySecs);
				}
				canvas.drawBitmap(this.mPrivSrc, 0, 0, null);
				if ((this.mSweepOverIcons && this.mWatchBackground != WatchBackground.ALTERNATING_ARC) || icon == null) {
					return;
				}
				this.drawIcon(canvas, icon, daySecs);
			} else {
				if ((this.mSweepOverIcons && this.mWatchBackground != WatchBackground.ALTERNATING_ARC) || icon == null) {
					return;
				}
				this.drawIcon(canvas, icon, daySecs);
			}

		} else {
			Paint p = new Paint();
			p.setColor(Color.BLACK);
			canvas.drawRect(0, 0, this_width, this_height, p);
		}
	}
	
	/**
	 * Horizontally centered. When there are at least 10 pixels of free space above the centered
	 * icon, its top moves linearly from the top of the canvas to the bottom over 60 s and back
	 * over the next 60 s. For example, with 120 free pixels, x = 30 and x = 90 both give a top of
	 * 60. Otherwise it stays centered.
	 */
	void drawIcon(Canvas canvas, Drawable icon, int daySecs) {
		int this_width = canvas.getWidth();
		int this_height = canvas.getHeight();

		if (icon != null) {
			int iconLeft = (this_width - icon.getIntrinsicWidth()) / 2;
			int iconTop = (this_height - icon.getIntrinsicHeight()) / 2;
			if (iconTop >= 10 ) {
				int x = daySecs;
				if (this.mOddMinutesStart) {
					x += 60;
				}
				x = x % 120;
				if (x >= 60) {
					iconTop = (120-x)*(this_height - icon.getIntrinsicHeight())/60;
				} else {
					iconTop = (this_height - icon.getIntrinsicHeight())*x/60;
				}
			}
			icon.setBounds(iconLeft, iconTop, iconLeft + icon.getIntrinsicWidth(), iconTop + icon.getIntrinsicHeight());
			
			icon.draw(canvas);
		}
	}

	/**
	 * The setAlpha call resets the paint color for the active or inactive state, and its zero
	 * alpha is overwritten before drawing. The date comes from getTime(), so procrastinator mode
	 * does not shift it. The baseline centers one line in the header band: padding + (band - line
	 * height) / 2 - ascent, with ascent negative.
	 */
	void drawHeader(Canvas canvas, int alpha) {
		if (this.header_paint == null) {
			this.makeHeaderPaint(canvas);
		}
		if (this.header_paint != null) {
			this.setAlpha(this.header_paint, null, 0);

			int this_width = canvas.getWidth();
			int this_height = canvas.getHeight();

			String s = new Time(getTime()).format("%a, %b %e, %Y");
			if (this.screenshot) {
				s = "Thu, Dec 15, 2011";
			}

			float line_height = -this.header_paint.ascent() + this.header_paint.descent();
			float x = (float) (this_width - SCREEN_PADDING_HORIZONTAL * this_width);
			float y = (float) (SCREEN_PADDING_VERTICAL * this_height + (HEADER_HEIGHT * this_height - line_height) / 2 - this.header_paint
					.ascent());

			// The four 1-pixel outline copies are drawn only at full alpha. With the default
			// transparent outline color they leave no visible mark.
			if (alpha == 255) {
				Paint p = new Paint(this.header_paint);
				p.setColor(this.getTextOutlineColor());
				canvas.drawText(s, x - 1, y, p);
				canvas.drawText(s, x + 1, y, p);
				canvas.drawText(s, x, y - 1, p);
				canvas.drawText(s, x, y + 1, p);
			}

			this.header_paint.setTextAlign(Paint.Align.RIGHT);
			this.header_paint.setAlpha(alpha);
			canvas.drawText(s, x, y, this.header_paint);

			// Draws two triangles at the top left, each half the header height wide, the second
			// one shifted right by half that height minus 2. With a 16-pixel header the first runs
			// from (0,0) through (8,8) to (0,16), offset by the padding, and the second is 6
			// pixels further right.
			if (this.mProcrastinatorTime) {
				float header_height = (float) (HEADER_HEIGHT * this_height);

				Path path = new Path();
				path.setFillType(Path.FillType.EVEN_ODD);
				path.moveTo(0, 0);
				path.lineTo(header_height / 2, header_height / 2);
				path.lineTo(0, header_height);
				path.lineTo(0, 0);
				x = (float) (SCREEN_PADDING_HORIZONTAL * this_width);
				y = (float) (SCREEN_PADDING_VERTICAL * this_height);
				path.offset(x, y);
				canvas.drawPath(path, this.header_paint);

				path.offset(header_height / 2 - 2, 0);
				canvas.drawPath(path, this.header_paint);
			}
		}

	}

	/**
	 * A live message overrides the footer text and forces alpha to 255, so it stays readable
	 * during a tap fade. The text is centered in the footer band, using the same baseline formula
	 * as the header.
	 */
	void drawFooter(Canvas canvas, int alpha) {
		if (this.footer_paint == null) {
			this.makeFooterPaint(canvas);
		}
		if (this.footer_paint != null) {
			// clear the message once it has expired
			if (this.mMessage != "") {
				if (this.getTime().toMillis(false) > this.mClearMessageMillis) {
					this.mMessage = "";
					this.mClearMessageMillis = 0;
				}
			}

			int this_width = canvas.getWidth();
			int this_height = canvas.getHeight();

			String s;
			if (this.mMessage != null && !this.mMessage.equals("")) {
				s = this.mMessage;
				alpha = 255;
			} else {
				s = this.getFooterText(this.screenshot);
			}

			float line_height = -this.footer_paint.ascent() + this.footer_paint.descent();
			float x = (float) (this_width / 2.0);
			float y = (float) (this_height - SCREEN_PADDING_VERTICAL * this_height - FOOTER_HEIGHT * this_height
					+ (FOOTER_HEIGHT * this_height - line_height) / 2 - this.footer_paint.ascent());

			if (alpha == 255) {
				Paint p = new Paint(this.footer_paint);
				p.setColor(this.getTextOutlineColor());
				canvas.drawText(s, x - 1, y, p);
				canvas.drawText(s, x + 1, y, p);
				canvas.drawText(s, x, y - 1, p);
				canvas.drawText(s, x, y + 1, p);
			}

			this.footer_paint.setTextAlign(Paint.Align.CENTER);
			this.footer_paint.setAlpha(alpha);
			canvas.drawText(s, x, y, this.footer_paint);
		}

	}

	/**
	 * The bar runs from 30% to 70% of the width, in the lower half of the footer band. On a
	 * 160-pixel canvas: x 48, width 64, top 148, height 8. A 50% battery fills 32 pixels. When
	 * plugged in at exactly 100, the text "100%" is also drawn right-aligned in the footer band.
	 */
	void drawBattery(Canvas canvas, int alpha) {
		if (this.battery_paint == null) {
			this.makeBatteryPaint(canvas);
		}
		if (this.battery_paint != null) {
			int this_width = canvas.getWidth();
			int this_height = canvas.getHeight();

			float x = (float) (this_width * (0.30));
			float width = (float) (this_width * (0.4));
			float y = (float) (this_height - SCREEN_PADDING_VERTICAL * this_height - FOOTER_HEIGHT * this_height / 2.0);
			float height = (float) (this_height * FOOTER_HEIGHT / 2.0);

			this.battery_paint.setAlpha(alpha);
			this.battery_paint.setStyle(Paint.Style.STROKE);
			canvas.drawRect(x, y, x + width, y + height, this.battery_paint);
			this.battery_paint.setStyle(Paint.Style.FILL);
			canvas.drawRect(x, y, x + mBatteryPercent * width / 100, y + height, this.battery_paint);

			if (this.mPluggedIn && this.mBatteryPercent == 100) {
				if (this.footer_paint == null) {
					this.makeFooterPaint(canvas);
				}
				if (this.footer_paint != null) {
					float line_height = -this.footer_paint.ascent() + this.footer_paint.descent();
					x = (float) (this_width - SCREEN_PADDING_HORIZONTAL * this_width);
					y = (float) (this_height - SCREEN_PADDING_VERTICAL * this_height - FOOTER_HEIGHT * this_height
							+ (FOOTER_HEIGHT * this_height - line_height) / 2 - this.footer_paint.ascent());

					String s = "100%";
					this.footer_paint.setTextAlign(Paint.Align.RIGHT);
					this.footer_paint.setAlpha(alpha);

					canvas.drawText(s, x, y, this.footer_paint);
				}
			}

		}

	}

	/**
	 * Alpha is clamped to 0..255. When active, the configured color's own alpha is scaled by it: a
	 * color alpha of 128 gives 128 at alpha 255 and 63 at alpha 127. When inactive, the inactive
	 * color gets the alpha directly and the outline is hidden. setColor resets alpha, which is why
	 * alpha is applied after it.
	 */
	void setAlpha(Paint fillPaint, Paint outlinePaint, int alpha) {
		alpha = Math.min(255, Math.max(0, alpha));
		if (fillPaint != null) {
			if (this.mIsDisplayActive) {
				int textColor = this.getTextColor();
				fillPaint.setColor(textColor);
				int textAlpha = (int)(((textColor >> 24) & 0xFF) * alpha / 255.0f);
				fillPaint.setAlpha(textAlpha);
			} else {
				int inactiveTextColor = this.getInactiveTextColor();
				fillPaint.setColor(inactiveTextColor);
				fillPaint.setAlpha(alpha);
			}
		}
		if (outlinePaint != null) {
			if (this.mIsDisplayActive) {
				int textOutlineColor = this.getTextOutlineColor();
				outlinePaint.setColor(textOutlineColor);
				int textOutlineAlpha = (int)(((textOutlineColor >> 24) & 0xFF) * alpha / 255.0f);
				outlinePaint.setAlpha(textOutlineAlpha);
			} else {
				outlinePaint.setAlpha(0);
			}
		}
	}
	
	/**
	 * The digits and the suffix are measured together and the pair is centered. The clock area
	 * starts below the padding, header and header margin: 4 + 16 + 2 = 22 pixels on a 160-pixel
	 * canvas.
	 */
	void drawAMPM(Canvas canvas, Time t, int alpha) {
		if (this.am_pm_paint == null) {
			this.makeAMPMPaint(canvas);
		}
		if (this.am_pm_paint != null) {

			// the smaller AM/PM text
			Paint p = new Paint(this.am_pm_paint);
			p.setTextSize(p.getTextSize() / 3);
			p.setTextAlign(Paint.Align.LEFT);

			int this_width = canvas.getWidth();
			int this_height = canvas.getHeight();

			int clock_area_height = (int) (this_height * (1 - HEADER_HEIGHT - FOOTER_HEIGHT - 2 * SCREEN_PADDING_VERTICAL));
			ClockText clockText = new ClockText(ClockText.LetterCase.UPPER_CASE, ClockText.ClockStyle.AM_PM, true);

			String s1 = clockText.getClockDigits(t);
			String s2 = " " + clockText.getClockAMPM(t);

			float line_height = -this.am_pm_paint.ascent() + this.am_pm_paint.descent();
			float w = this.am_pm_paint.measureText(s1) + p.measureText(s2);
			float x = (float) ((this_width - w) / 2.0);
			float y = (float) (SCREEN_PADDING_VERTICAL * this_height + HEADER_HEIGHT * this_height + HEADER_MARGIN * this_height
					+ (clock_area_height - line_height) / 2 - this.am_pm_paint.ascent());

			this.am_pm_paint.setTextAlign(Paint.Align.LEFT);
			this.am_pm_paint.setAlpha(alpha);
			// The outline paint is copied before setAlpha, so it shares size and alignment and is
			// then recolored to the outline color. The 3x3 grid of 1-pixel offsets is drawn only
			// at full alpha while active.
			Paint outlinePaint = new Paint(this.am_pm_paint);
			this.setAlpha(this.am_pm_paint, outlinePaint, alpha);

			if (this.mIsDisplayActive && alpha == 255) {
				canvas.drawText(s1, x - 1, y - 1, outlinePaint);
				canvas.drawText(s1, x, y - 1, outlinePaint);
				canvas.drawText(s1, x + 1, y - 1, outlinePaint);
				canvas.drawText(s1, x - 1, y, outlinePaint);
				canvas.drawText(s1, x, y, outlinePaint);
				canvas.drawText(s1, x + 1, y, outlinePaint);
				canvas.drawText(s1, x - 1, y + 1, outlinePaint);
				canvas.drawText(s1, x, y + 1, outlinePaint);
				canvas.drawText(s1, x + 1, y + 1, outlinePaint);
			}
			canvas.drawText(s1, x, y, this.am_pm_paint);
			float dx1 = this.am_pm_paint.measureText(s1);
			x += dx1;
			// Ascents are negative, so this raises the suffix baseline until its top lines up with
			// the digits' top. For example, -90 and -30 give y += -60.
			y += this.am_pm_paint.ascent() - p.ascent();

			Paint pieceOutlinePaint = new Paint(p);
			this.setAlpha(p, pieceOutlinePaint, alpha);
			if (this.mIsDisplayActive && alpha == 255) {
				canvas.drawText(s2, x - 1, y - 1, pieceOutlinePaint);
				canvas.drawText(s2, x, y - 1, pieceOutlinePaint);
				canvas.drawText(s2, x + 1, y - 1, pieceOutlinePaint);
				canvas.drawText(s2, x - 1, y, pieceOutlinePaint);
				canvas.drawText(s2, x, y, pieceOutlinePaint);
				canvas.drawText(s2, x + 1, y, pieceOutlinePaint);
				canvas.drawText(s2, x - 1, y + 1, pieceOutlinePaint);
				canvas.drawText(s2, x, y + 1, pieceOutlinePaint);
				canvas.drawText(s2, x + 1, y + 1, pieceOutlinePaint);
			}
			canvas.drawText(s2, x, y, p);
		}
	}

	/**
	 * Same layout as drawAMPM without the suffix: text centered on x, with one line vertically
	 * centered in the clock area.
	 */
	void drawTwelveHour(Canvas canvas, Time t, int alpha) {
		if (this.twelve_hour_paint == null) {
			this.makeTwelveHourPaint(canvas);
		}
		if (this.twelve_hour_paint != null) {

			int this_width = canvas.getWidth();
			int this_height = canvas.getHeight();

			int clock_area_height = (int) (this_height * (1 - HEADER_HEIGHT - FOOTER_HEIGHT - 2 * SCREEN_PADDING_VERTICAL));
			ClockText clockText = new ClockText(ClockText.LetterCase.UPPER_CASE, ClockText.ClockStyle.TWELVE_HOUR, true);
			String s = clockText.getClockDigits(t);
			
			float line_height = -this.twelve_hour_paint.ascent() + this.twelve_hour_paint.descent();
			float x = (float) (this_width / 2.0);
			float y = (float) (SCREEN_PADDING_VERTICAL * this_height + HEADER_HEIGHT * this_height + HEADER_MARGIN * this_height
					+ (clock_area_height - line_height) / 2 - this.twelve_hour_paint.ascent());

			this.twelve_hour_paint.setTextAlign(Paint.Align.CENTER);
			this.twelve_hour_paint.setAlpha(alpha);
			Paint outlinePaint = new Paint(this.twelve_hour_paint);
			this.setAlpha(this.twelve_hour_paint, outlinePaint, alpha);
			if (this.mIsDisplayActive && alpha == 255) {
				canvas.drawText(s, x - 1, y - 1, outlinePaint);
				canvas.drawText(s, x, y - 1, outlinePaint);
				canvas.drawText(s, x + 1, y - 1, outlinePaint);
				canvas.drawText(s, x - 1, y, outlinePaint);
				canvas.drawText(s, x, y, outlinePaint);
				canvas.drawText(s, x + 1, y, outlinePaint);
				canvas.drawText(s, x - 1, y + 1, outlinePaint);
				canvas.drawText(s, x, y + 1, outlinePaint);
				canvas.drawText(s, x + 1, y + 1, outlinePaint);
			}
			canvas.drawText(s, x, y, this.twelve_hour_paint);
		}
	}

	/**
	 * Uses the MILITARY ClockText style with the third argument true, where drawMilitary passes
	 * false. The layout is otherwise the same as drawTwelveHour.
	 */
	void drawTwentyFourHour(Canvas canvas, Time t, int alpha) {
		if (this.twenty_four_hour_paint == null) {
			this.makeTwentyFourHourPaint(canvas);
		}
		if (this.twenty_four_hour_paint != null) {

			int this_width = canvas.getWidth();
			int this_height = canvas.getHeight();

			int clock_area_height = (int) (this_height * (1 - HEADER_HEIGHT - FOOTER_HEIGHT - 2 * SCREEN_PADDING_VERTICAL));
			ClockText clockText = new ClockText(ClockText.LetterCase.UPPER_CASE, ClockText.ClockStyle.MILITARY, true);
			String s = clockText.getClockDigits(t);

			float line_height = -this.twenty_four_hour_paint.ascent() + this.twenty_four_hour_paint.descent();
			float x = (float) (this_width / 2.0);
			float y = (float) (SCREEN_PADDING_VERTICAL * this_height + HEADER_HEIGHT * this_height + HEADER_MARGIN * this_height
					+ (clock_area_height - line_height) / 2 - this.twenty_four_hour_paint.ascent());

			this.twenty_four_hour_paint.setTextAlign(Paint.Align.CENTER);
			this.twenty_four_hour_paint.setAlpha(alpha);
			Paint outlinePaint = new Paint(this.twenty_four_hour_paint);
			this.setAlpha(this.twenty_four_hour_paint, outlinePaint, alpha);
			if (this.mIsDisplayActive && alpha == 255) {
				canvas.drawText(s, x - 1, y - 1, outlinePaint);
				canvas.drawText(s, x, y - 1, outlinePaint);
				canvas.drawText(s, x + 1, y - 1, outlinePaint);
				canvas.drawText(s, x - 1, y, outlinePaint);
				canvas.drawText(s, x, y, outlinePaint);
				canvas.drawText(s, x + 1, y, outlinePaint);
				canvas.drawText(s, x - 1, y + 1, outlinePaint);
				canvas.drawText(s, x, y + 1, outlinePaint);
				canvas.drawText(s, x + 1, y + 1, outlinePaint);
			}
			canvas.drawText(s, x, y, this.twenty_four_hour_paint);
		}
	}

	void drawMilitary(Canvas canvas, Time t, int alpha) {
		if (this.military_paint == null) {
			this.makeMilitaryPaint(canvas);
		}
		if (this.military_paint != null) {

			int this_width = canvas.getWidth();
			int this_height = canvas.getHeight();

			int clock_area_height = (int) (this_height * (1 - HEADER_HEIGHT - FOOTER_HEIGHT - 2 * SCREEN_PADDING_VERTICAL));
			ClockText clockText = new ClockText(ClockText.LetterCase.UPPER_CASE, ClockText.ClockStyle.MILITARY, false);
			String s = clockText.getClockDigits(t);

			float line_height = -this.military_paint.ascent() + this.military_paint.descent();
			float x = (float) (this_width / 2.0);
			float y = (float) (SCREEN_PADDING_VERTICAL * this_height + HEADER_HEIGHT * this_height + HEADER_MARGIN * this_height
					+ (clock_area_height - line_height) / 2 - this.military_paint.ascent());

			this.military_paint.setTextAlign(Paint.Align.CENTER);
			this.military_paint.setAlpha(alpha);
			Paint outlinePaint = new Paint(this.military_paint);
			this.setAlpha(this.military_paint, outlinePaint, alpha);
			if (this.mIsDisplayActive && alpha == 255) {
				canvas.drawText(s, x - 1, y - 1, outlinePaint);
				canvas.drawText(s, x, y - 1, outlinePaint);
				canvas.drawText(s, x + 1, y - 1, outlinePaint);
				canvas.drawText(s, x - 1, y, outlinePaint);
				canvas.drawText(s, x, y, outlinePaint);
				canvas.drawText(s, x + 1, y, outlinePaint);
				canvas.drawText(s, x - 1, y + 1, outlinePaint);
				canvas.drawText(s, x, y + 1, outlinePaint);
				canvas.drawText(s, x + 1, y + 1, outlinePaint);
			}
			canvas.drawText(s, x, y, this.military_paint);
		}
	}

	/**
	 * The text is split into lines on '-' and ' '. Inside a line, '_' becomes a space and '+' a
	 * hyphen. The block of lines is vertically centered: three 36-pixel lines in 120 pixels start
	 * 6 pixels down, with each following baseline one line height lower.
	 */
	void drawLetter(Canvas canvas, Time t, int alpha) {
		if (this.letter_paint == null) {
			this.makeLetterPaint(canvas);
		}
		if (this.letter_paint != null) {
			int this_width = canvas.getWidth();
			int this_height = canvas.getHeight();

			int clock_area_height = (int) (this_height * (1 - HEADER_HEIGHT - FOOTER_HEIGHT - 2 * SCREEN_PADDING_VERTICAL));
			ClockText clockText = new ClockText(ClockText.LetterCase.LOWER_CASE, ClockText.ClockStyle.TWELVE_HOUR, false);
			String text = clockText.getClockText(t);
			
			text = text.replaceAll("-", " ");
			String[] lines = text.split(" ");
			int line_count = lines.length;

			float line_height = -this.letter_paint.ascent() + this.letter_paint.descent();
			float x = (float) (this_width / 2.0);
			float y = (float) (SCREEN_PADDING_VERTICAL * this_height + HEADER_HEIGHT * this_height + HEADER_MARGIN * this_height
					+ (clock_area_height - (line_count * line_height)) / 2 - this.letter_paint.ascent());

			this.letter_paint.setTextAlign(Paint.Align.CENTER);
			this.letter_paint.setAlpha(alpha);
			Paint outlinePaint = new Paint(this.letter_paint);
			this.setAlpha(this.letter_paint, outlinePaint, alpha);
			for (int i = 0; i < line_count; i++) {
				String s = lines[i];
				s = s.replaceAll("_", " ");
				s = s.replaceAll("\\+", "-");
				if (this.mIsDisplayActive && alpha == 255) {
					canvas.drawText(s, x - 1, y - 1, outlinePaint);
					canvas.drawText(s, x, y - 1, outlinePaint);
					canvas.drawText(s, x + 1, y - 1, outlinePaint);
					canvas.drawText(s, x - 1, y, outlinePaint);
					canvas.drawText(s, x, y, outlinePaint);
					canvas.drawText(s, x + 1, y, outlinePaint);
					canvas.drawText(s, x - 1, y + 1, outlinePaint);
					canvas.drawText(s, x, y + 1, outlinePaint);
					canvas.drawText(s, x + 1, y + 1, outlinePaint);
				}
				canvas.drawText(s, x, y, this.letter_paint);
				y += line_height;
			}
		}
	}

	/**
	 * Same line splitting, mapping and vertical centering as drawLetter, using the military
	 * ClockText and its paint.
	 */
	void drawMilitaryLetter(Canvas canvas, Time t, int alpha) {
		if (this.military_letter_paint == null) {
			this.makeMilitaryLetterPaint(canvas);
		}
		if (this.military_letter_paint != null) {
			int this_width = canvas.getWidth();
			int this_height = canvas.getHeight();

			int clock_area_height = (int) (this_height * (1 - HEADER_HEIGHT - FOOTER_HEIGHT - 2 * SCREEN_PADDING_VERTICAL));
			ClockText clockText = new ClockText(ClockText.LetterCase.LOWER_CASE, ClockText.ClockStyle.MILITARY, false);
			String text = clockText.getClockText(t);

			text = text.replaceAll("-", " ");
			String[] lines = text.split(" ");
			int line_count = lines.length;
			float line_height = -this.military_letter_paint.ascent() + this.military_letter_paint.descent();
			float x = (float) (this_width / 2.0);
			float y = (float) (SCREEN_PADDING_VERTICAL * this_height + HEADER_HEIGHT * this_height + HEADER_MARGIN * this_height
					+ (clock_area_height - (line_count * line_height)) / 2 - this.military_letter_paint.ascent());

			this.military_letter_paint.setTextAlign(Paint.Align.CENTER);
			this.military_letter_paint.setAlpha(alpha);
			Paint outlinePaint = new Paint(this.military_letter_paint);
			this.setAlpha(this.military_letter_paint, outlinePaint, alpha);
			for (int i = 0; i < line_count; i++) {
				String s = lines[i];
				s = s.replaceAll("_", " ");
				s = s.replaceAll("\\+", "-");
				if (this.mIsDisplayActive && alpha == 255) {
					canvas.drawText(s, x - 1, y - 1, outlinePaint);
					canvas.drawText(s, x, y - 1, outlinePaint);
					canvas.drawText(s, x + 1, y - 1, outlinePaint);
					canvas.drawText(s, x - 1, y, outlinePaint);
					canvas.drawText(s, x, y, outlinePaint);
					canvas.drawText(s, x + 1, y, outlinePaint);
					canvas.drawText(s, x - 1, y + 1, outlinePaint);
					canvas.drawText(s, x, y + 1, outlinePaint);
					canvas.drawText(s, x + 1, y + 1, outlinePaint);
				}
				canvas.drawText(s, x, y, this.military_letter_paint);
				y += line_height;
			}
		}

	}

	/**
	 * The text is split only on spaces, so hyphens stay inside a line. '_' and '+' are then mapped
	 * as in drawLetter.
	 */
	void drawLeftHandedLetter(Canvas canvas, Time t, int alpha) {
		if (this.left_handed_letter_paint == null) {
			this.makeLeftHandedLetterPaint(canvas);
		}
		if (this.left_handed_letter_paint != null) {
			int this_width = canvas.getWidth();
			int this_height = canvas.getHeight();

			int clock_area_height = (int) (this_height * (1 - HEADER_HEIGHT - FOOTER_HEIGHT - 2 * SCREEN_PADDING_VERTICAL));
			ClockText clockText = new ClockText(ClockText.LetterCase.LOWER_CASE, ClockText.ClockStyle.LEFT_HANDED, false);
			String text = clockText.getClockText(t);

			String[] lines = text.split(" ");
			int line_count = lines.length;

			float line_height = -this.left_handed_letter_paint.ascent() + this.left_handed_letter_paint.descent();
			float x = (float) (this_width / 2.0);
			float y = (float) (SCREEN_PADDING_VERTICAL * this_height + HEADER_HEIGHT * this_height + HEADER_MARGIN * this_height
					+ (clock_area_height - (line_count * line_height)) / 2 - this.left_handed_letter_paint.ascent());

			this.left_handed_letter_paint.setTextAlign(Paint.Align.CENTER);
			this.left_handed_letter_paint.setAlpha(alpha);
			Paint outlinePaint = new Paint(this.left_handed_letter_paint);
			this.setAlpha(this.left_handed_letter_paint, outlinePaint, alpha);
			for (int i = 0; i < line_count; i++) {
				String s = lines[i];
				s = s.replaceAll("_", " ");
				s = s.replaceAll("\\+", "-");
				if (this.mIsDisplayActive && alpha == 255) {
					canvas.drawText(s, x - 1, y - 1, outlinePaint);
					canvas.drawText(s, x, y - 1, outlinePaint);
					canvas.drawText(s, x + 1, y - 1, outlinePaint);
					canvas.drawText(s, x - 1, y, outlinePaint);
					canvas.drawText(s, x, y, outlinePaint);
					canvas.drawText(s, x + 1, y, outlinePaint);
					canvas.drawText(s, x - 1, y + 1, outlinePaint);
					canvas.drawText(s, x, y + 1, outlinePaint);
					canvas.drawText(s, x + 1, y + 1, outlinePaint);
				}
				canvas.drawText(s, x, y, this.left_handed_letter_paint);
				y += line_height;
			}
		}

	}

	/**
	 * The text is split on spaces with no further mapping, which matches the word-by-word check in
	 * makeLetterIshPaint.
	 */
	void drawLetterIsh(Canvas canvas, Time t, int alpha) {
		if (this.letter_ish_paint == null) {
			this.makeLetterIshPaint(canvas);
		}
		if (this.letter_ish_paint != null) {
			int this_width = canvas.getWidth();
			int this_height = canvas.getHeight();

			int clock_area_height = (int) (this_height * (1 - HEADER_HEIGHT - FOOTER_HEIGHT - 2 * SCREEN_PADDING_VERTICAL));
			ClockText clockText = new ClockText(ClockText.LetterCase.LOWER_CASE, ClockText.ClockStyle.ISH, false);
			String text = clockText.getClockText(t);

			String[] lines = text.split(" ");
			int line_count = lines.length;

			float line_height = -this.letter_ish_paint.ascent() + this.letter_ish_paint.descent();
			float x = (float) (this_width / 2.0);
			float y = (float) (SCREEN_PADDING_VERTICAL * this_height + HEADER_HEIGHT * this_height + HEADER_MARGIN * this_height
					+ (clock_area_height - (line_count * line_height)) / 2 - this.letter_ish_paint.ascent());

			this.letter_ish_paint.setTextAlign(Paint.Align.CENTER);
			this.letter_ish_paint.setAlpha(alpha);
			Paint outlinePaint = new Paint(this.letter_ish_paint);
			this.setAlpha(this.letter_ish_paint, outlinePaint, alpha);
			for (int i = 0; i < line_count; i++) {
				String s = lines[i];
				if (this.mIsDisplayActive && alpha == 255) {
					canvas.drawText(s, x - 1, y - 1, outlinePaint);
					canvas.drawText(s, x, y - 1, outlinePaint);
					canvas.drawText(s, x + 1, y - 1, outlinePaint);
					canvas.drawText(s, x - 1, y, outlinePaint);
					canvas.drawText(s, x, y, outlinePaint);
					canvas.drawText(s, x + 1, y, outlinePaint);
					canvas.drawText(s, x - 1, y + 1, outlinePaint);
					canvas.drawText(s, x, y + 1, outlinePaint);
					canvas.drawText(s, x + 1, y + 1, outlinePaint);
				}
				canvas.drawText(s, x, y, this.letter_ish_paint);
				y += line_height;
			}
		}

	}

	/**
	 * A new dark gradient drawable is returned on each call. The 160-pixel bounds are replaced
	 * with the canvas size in drawBackground before drawing.
	 */
	public Drawable getBackgroundOne() {
		final Drawable backgroundDark = new GradientDrawable(
		    GradientDrawable.Orientation.BL_TR, new int[]
		    { 0xff202020, 0xff000000, 0xff101010, 0xff202020 });
		backgroundDark.setBounds(0,0,160,160);

		return backgroundDark;
	}

	/**
	 * The light counterpart to getBackgroundOne, with the same diagonal gradient direction and the
	 * same bounds handling.
	 */
	public Drawable getBackgroundTwo() {
		final Drawable backgroundLight = new GradientDrawable(
		    GradientDrawable.Orientation.BL_TR, new int[]
		    { 0xffe0e0e0, 0xffffffff, 0xfff0f0f0, 0xffe0e0e0 });
		backgroundLight.setBounds(0,0,160,160);

		return backgroundLight;
	}

	//
	// Callback routines for developers to override
	//

	public int getTextColor() {
		return Color.WHITE;
	}

	/**
	 * The transparent default makes every outline pass invisible. Returning an opaque color turns
	 * on the 1-pixel outline around header, footer and clock text at full alpha.
	 */
	public int getTextOutlineColor() {
		return Color.TRANSPARENT;
	}

	public int getInactiveTextColor() {
		return Color.WHITE;
	}

	/**
	 * Adds nothing by default, so mIcons stays empty and drawBackground shows no rotating icon.
	 */
	public void addIcons(ArrayList<Drawable> icons) {
	}

	public Drawable getDefaultIcon() {
		return null;
	}

	public Drawable getScreenshotIcon() {
		return null;
	}

	/**
	 * Only used once, to size the footer paint. Footer text or messages wider than this string are
	 * not refitted.
	 */
	public String getMaxBottomString() {
		return "Raltetia Watch";
	}

	public String getFooterText(boolean screenshot) {
		return "Raltetia Watch";
	}

	/**
	 * Runs before drawWatchface with the same possibly remapped time and alpha, so anything it
	 * draws ends up under the watch face.
	 */
	public void beforeDrawWatchface(Canvas canvas, Time t, int alpha) {
	}

	public void afterDrawWatchface(Canvas canvas, Time t, int alpha) {
	}

	//
	// Input-related callback routines for developers to override
	//

	public boolean prevBackground() {
		this.prevWatchBackground();
		return true;
	}

	public boolean nextBackground() {
		this.nextWatchBackground();
		return true;
	}

	/**
	 * A top-band swipe selects the previous background and sets mTapFade to -3. The text stays
	 * hidden for about 3 s, then fades back in over about 1 s. A lower-band swipe selects the
	 * previous style and starts an immediate 1-second fade-in.
	 */
	public void onLeftToRightSwipe(boolean topHalf, boolean bottomHalf) {
		if (topHalf) {
			if (this.prevBackground()) {
				this.mTapFade = -3;
			}
		} else if (bottomHalf) {
			this.prevWatchStyle();
			this.mTapFade = 0.0;
		}
	}

	/**
	 * Mirror of onLeftToRightSwipe, moving to the next background or style.
	 */
	public void onRightToLeftSwipe(boolean topHalf, boolean bottomHalf) {
		if (topHalf) {
			if (this.nextBackground()) {
				this.mTapFade = -3;
			}
		} else if (bottomHalf) {
			this.nextWatchStyle();
			this.mTapFade = 0.0;
		}
	}

	/**
	 * Acts only if the display was active when the finger went down. Visible text (mTapFade above
	 * 0, including the resting value 1) is hidden for about 3 s. Otherwise the fade restarts from
	 * 0.
	 */
	public void onQuickPress(boolean activeAtStart) {
		if (activeAtStart) {
			if (this.mTapFade > 0) {
				this.mTapFade = -3;
			} else {
				this.mTapFade = 0.0;
			}
		}
	}

	/**
	 * Runs right after the second tap's onQuickPress. It toggles procrastinator mode and overrides
	 * whatever fade that press set with an immediate fade-in from 0.
	 */
	public void onDoubleTap(boolean activeAtStart) {
		if (activeAtStart) {
			this.toggleProcrastinatorTime();
			this.mTapFade = 0.0;
		}
	}

	/**
	 * Overrides the base class callback with an empty body, so received URL data is ignored here.
	 */
	@Override
	public void onUrlDataReceived(String url, String data) {
	}

}
