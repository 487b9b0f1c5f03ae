/*
 * Draws a watch face on a 160-pixel square canvas: a scrolling hour column on the left, a
 * scrolling minute column on the right, a centre line, and a two-letter monogram between them.
 * Each onDraw reads the time, the active state and the transition timestamps, then paints each
 * layer in turn and schedules the next redraw. The redraw comes fast while a transition runs and
 * once a second otherwise. Swipes and taps go from SwipeDetector to the view's gesture methods.
 * Those methods change the colour set, the typeface, the letters or the time mode, and they stamp
 * the change time so that later frames animate it. Battery and screen broadcasts reach the view
 * through MonogramReceiver, which writes the battery fields and clears edit mode. The user's
 * choices are saved to SharedPreferences and read back in the constructor.
 */
package com.raltetia.watch.monogram;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.text.format.Time;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.raltetia.wimm.library.Procrastinator;
import com.wimm.framework.app.FontManager;
import com.wimm.framework.watches.BaseWatchView;

import java.text.DecimalFormat;

/**
 * The view keeps all drawing, gesture and persistence state in fields and reads the clock
 * directly, so the result of each draw depends on elapsedRealtime compared with the stored change
 * timestamps.
 */
public class MonogramWatchView extends BaseWatchView 
{
	// Constant values
	static final int PADDING = 4;
	/**
	 * Width in pixels of each side column, and also the starting text size for the digit and edit
	 * paints before they are shrunk to fit.
	 */
	static final int SIDE_COLUMN = 36;
	static final double HEADER_HEIGHT = 0.1;
	static final double SCREEN_PADDING_HORIZONTAL = 0.025;
	static final double SCREEN_PADDING_VERTICAL = 0.025;
	/**
	 * Size of the charging icon drawn in the left column while the display is inactive.
	 */
	static final int BATTERY_WIDTH = 12;
	static final int BATTERY_HEIGHT = 40;
	static final int EDIT_INDICATOR = 16;
	/**
	 * Source of the minute offset that getMyNowTime adds when the alternate time mode is on or
	 * forced.
	 */
	Procrastinator mProcrastinator = null;
	/**
	 * Selects the shifted time mode. It is saved under "mProcrastinatorTime" and flipped by a
	 * double tap on one line.
	 */
	private boolean mProcrastinatorTime = false;
	/**
	 * Cached once per frame in onDraw, so every draw helper in that frame sees the same active or
	 * inactive state.
	 */
	private boolean mIsDisplayActive = false;
	private boolean mScreenshot = false;

	// Local constants
	private final long ANIMATION_MS = 1000;
	/**
	 * Length of the monogram cross fade. The start, colour and time-mode transitions use
	 * ANIMATION_MS.
	 */
	private final long FAST_ANIMATION_MS = 500;
	/**
	 * Edit mode ends on the first frame drawn more than 10 s after mEditMonogramMillis was last
	 * stamped.
	 */
	private final long EDIT_LETTER_MODE_TIMEOUT_MS = 10000;
	/**
	 * Set true in the constructor; onDraw only schedules the once-a-second idle redraw while it is
	 * true.
	 */
	private boolean mRunsAsApp = false;
	private long mFrameCount = 0;
	/**
	 * While true, swipes change letters instead of colours and typefaces. It is cleared by
	 * timeout, by screen off or by a time-mode double tap.
	 */
	private boolean mEditMonogram = false;

	// State data (user set)
	private long mStartMillis;
	/**
	 * Each of these timestamps is an elapsedRealtime value. onDraw subtracts it from now to get
	 * the progress of its transition. A value of 0 makes the difference so large that the
	 * transition counts as finished.
	 */
	private long mTimeModeMillis;
	private long mMonogramChangeMillis;
	private long mEditMonogramMillis;
	private long mColorSwitchMillis;

	// State data (set by graphics subsystem)
	Paint mDigitPaint = null;
	Paint mBatteryPaint = null;
	Paint mEditMonogramPaint = null;
	Paint mMonogramPaint = null;
	/**
	 * The paint in use before the latest monogram change. drawMonogram fades it out while the new
	 * paint fades in. When it is the same object as mMonogramPaint, the typeface has not changed.
	 */
	Paint mPreviousMonogramPaint = null;

	// Color data
	// There are 4 sets of 7 colors. 7 colors are SideColumnBG, CenterBG, ActiveText, InactiveText, ActiveLine, InactiveLine, EditModeIndicator
	private final int[][] kColors = new int[][]
	{
		{
			0xffffffe8, 0xffd0d0b8, 0xff202020, 0xffffffff,
			0xc0ff0000, 0xffffffff, 0xc0ff0000
		},
		{
			0xff808098, 0xffb0b0c8, 0xff202020, 0xffffffff,
			0xff202020, 0xffffffff, 0xff202020
		},
		{
			0xff808068, 0xff505038, 0xffe0e0e0, 0xffffffff,
			0xffe0e0e0, 0xffffffff, 0xffe0e0e0
		},
		{
			0xff000018, 0xff303048, 0xffe0e0e0, 0xffffffff,
			0xc0ffff00, 0xffffffff, 0xc0ffff00
		}
	};

	/**
	 * Scratch buffer that getColors overwrites with a blended palette during a colour transition.
	 * Callers must read it before the next getColors call.
	 */
	private int[] kTempColors = new int[]
	{
		0xffffffe9, 0xffccccba, 0xff202020, 0xffffffff,
		0x80ff0000, 0xffffffff, 0x80ff0000
	};

	/**
	 * Palette index before the last change. getColors blends from this set toward mColorIndex.
	 */
	private int mLastColorIndex = 0;
	private int mColorIndex = 0;

	// Alphabet for monogram
	static final String ALPHABET = " ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

	/**
	 * Typeface choices for the monogram. Their saved int values 0 to 3 follow this declaration
	 * order in getMonogramTypefaceInt and setMonogram.
	 */
	private enum MonogramTypeface
	{
		SANS_SERIF,
		SERIF,
		CURSIVE,
		DIGITAL
	};

	/**
	 * Current and prior typeface. The prior one chooses the descent factor used to place the
	 * fading-out letters.
	 */
	private MonogramTypeface mMonogramTypeface = MonogramTypeface.SERIF;
	private MonogramTypeface mPreviousMonogramTypeface = MonogramTypeface.SERIF;
	/**
	 * Typeface int read from preferences. It is only applied by setMonogram once the start-up
	 * animation has ended.
	 */
	private int mSavedMonogramTypeface = 1;

	private String mTopLetter = "A";
	private String mBottomLetter = "M";
	/**
	 * Letters that are fading out. onDraw copies the current letters into them once the fade
	 * completes, so they match when nothing is changing.
	 */
	private String mPreviousTopLetter = "A";
	private String mPreviousBottomLetter = "M";
	/**
	 * Letters read from preferences. Like the typeface, they replace the initial "AM" only after
	 * the start-up delay in onDraw.
	 */
	private String mSavedTopLetter = "A";
	private String mSavedBottomLetter = "M";
	/**
	 * One-shot flag, so the saved monogram is applied on a single frame only.
	 */
	private boolean mMonogramSet = false;

	/**
	 * Holds colour index, time mode, letters and typeface under the key names used in the
	 * constructor.
	 */
	private SharedPreferences mPrefs = null;

	// Edit monogram single character indicator
	static final String mEditMonogramIndicator = "A";

	// Creation method
	public MonogramWatchView(Context context, AttributeSet attrs) 
	{
		// The view treats construction as the start time, so the start-up animation in onDraw runs
		// for the first second after creation.
		super(context, attrs);
		mRunsAsApp = true;
		mEditMonogram = false;

		// elapsedRealtime is used for every timestamp because it is monotonic and unaffected by
		// wall-clock changes, so the subtractions in onDraw stay non-negative.
		long nowMillis = SystemClock.elapsedRealtime();

		// Set up procrastinator
		mProcrastinator = new Procrastinator();

		// for screenshots
		mScreenshot = false;

		// set/initialize data fields
		mStartMillis = nowMillis;
		mTimeModeMillis = 0;
		mMonogramChangeMillis = 0;
		mEditMonogramMillis = 0;
		mLastColorIndex = 0;
		mColorIndex = 0;
		// mLastColorIndex is 0 while mColorIndex may be replaced by the saved value just below.
		// Because the switch time is now, the first second blends from set 0 to the saved set.
		mColorSwitchMillis = mStartMillis;

		// compose swipe detector
		SwipeDetector swipeDetector = new SwipeDetector(this);

		// connect swipe detector
		setOnTouchListener(swipeDetector);

		// Get settings
		mPrefs = context.getSharedPreferences("Raltetia Watch", Context.MODE_PRIVATE);
		if (mPrefs != null)
		{
			// The saved index is clamped from below by 0 and from above by kColors.length.
			// getColors also checks the range before indexing and otherwise falls back to set 0.
			mColorIndex = mPrefs.getInt("mColorIndex", mColorIndex);
			mColorIndex = Math.max(mColorIndex, 0);
			mColorIndex = Math.min(mColorIndex, kColors.length);
			mProcrastinatorTime = mPrefs.getBoolean("mProcrastinatorTime", mProcrastinatorTime);
			// Defaults are the current letters, so the saved letters end up as "A" and "M" when
			// nothing was stored.
			mSavedTopLetter = mPrefs.getString("mTopLetter", mTopLetter);
			mSavedBottomLetter = mPrefs.getString("mBottomLetter", mBottomLetter);
			mSavedMonogramTypeface = mPrefs.getInt("mMonogramTypeface", mSavedMonogramTypeface);

			// Start the cross fade if the shown letters differ from the previous ones
			if ((!mTopLetter.equals(mPreviousTopLetter)) || (!mBottomLetter.equals(mPreviousBottomLetter)))
			{
				mMonogramChangeMillis = nowMillis;
			}
		}
		// The single receiver is registered once per action, removed in one unregisterReceiver
		// call in onDetachedFromWindow() and registered again in onAttachedToWindow().
		mReceiver = new MonogramReceiver(this);  
		// ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current battery
		// state right after registering, without waiting for a change.
		IntentFilter battery_filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		context.registerReceiver(mReceiver, battery_filter);
		IntentFilter screenon_filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		context.registerReceiver(mReceiver, screenon_filter); 
		IntentFilter screenoff_filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		context.registerReceiver(mReceiver, screenoff_filter);

		// If screenshots, ensure we're starting off with these nominal values
		if (mScreenshot)
		{
			mTopLetter = "A";
			mBottomLetter = "M";
		}
	}

	/**
	 * Registers the receiver again after a detach.
	 */
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		// The null check skips registration when the constructor's receiver is still registered,
		// so the first attach does not add a second copy.
		if (mReceiver == null)
		{
			mReceiver = new MonogramReceiver(this);
			getContext().registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
			getContext().registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
			getContext().registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
		}
	}

	/**
	 * Removes the receiver registered in the constructor or in onAttachedToWindow().
	 */
	protected void onDetachedFromWindow()
	{
		// Setting the field to null afterwards is what lets onAttachedToWindow know that it must
		// register again.
		getContext().unregisterReceiver(mReceiver);
		mReceiver = null;
		super.onDetachedFromWindow();
	}

	MonogramReceiver mReceiver;

	/**
	 * Copies broadcast data into package-visible fields of the view it was built with. onDraw
	 * reads those fields on the next frame.
	 */
	public class MonogramReceiver extends BroadcastReceiver 
	{
		MonogramWatchView mWatchView;

		public MonogramReceiver(MonogramWatchView wv) 
		{
			mWatchView = wv;
		}

		@Override
		public void onReceive(Context context, Intent intent) 
		{        
			// This grabs the battery info from the sticky intent broadcast. (# from 0 to 100)
			if(intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED))
			{
				// A missing extra reads as -1, which leaves level at -1 and marks the battery
				// unplugged.
				int rawlevel = intent.getIntExtra("level", -1);
				int scale = intent.getIntExtra("scale", -1);
				int plugged = intent.getIntExtra("plugged", -1);
				boolean plugged_in = (plugged > 0);
				int level = -1;
				// The level is scaled to a percentage with integer division. For example, a
				// rawlevel of 3 with a scale of 4 gives 300/4 = 75, and a zero scale is skipped to
				// avoid dividing by zero.
				if(rawlevel >= 0 && scale > 0)
				{
					level = (rawlevel*100)/scale;
				}
				// The fields are written here and only read on the next draw, so this method does
				// not ask for a redraw.
				mWatchView.mBatteryPercent = level;
				mWatchView.mPluggedIn = plugged_in;
			}
			else if(intent.getAction().equals(Intent.ACTION_SCREEN_ON))
			{
				// Nothing to do when the screen turns on
			}
			else if(intent.getAction().equals(Intent.ACTION_SCREEN_OFF))
			{
				// Leave edit mode when the watch sleeps
				mWatchView.mEditMonogram = false;
				// postInvalidate is used so the request works from any thread and the edit
				// indicator disappears on the next frame.
				mWatchView.postInvalidate();
			}
		}
	}

	/**
	 * Percentage written by MonogramReceiver; it is -1 when the broadcast lacked level data.
	 */
	int mBatteryPercent = 0;
	boolean mPluggedIn = false;

	/** This is called whenever the screen is dirty and needs to be redrawn. */
	@Override
	protected void onDraw(Canvas canvas) 
	{
		// Get the current time
		Time now = getMyNowTime(false);
		// The view reads this once, and the value is stored in a field for every helper called
		// below.
		mIsDisplayActive = isDisplayActive();

		// calculate how long each animation/transition has been running
		long nowMillis = SystemClock.elapsedRealtime();
		// These are elapsed times since each transition started. A transition is running while its
		// value is below its duration.
		long startMillis = nowMillis - mStartMillis;
		long colorMillis = nowMillis - mColorSwitchMillis;
		long timeModeMillis = nowMillis - mTimeModeMillis;
		long monogramMillis = nowMillis - mMonogramChangeMillis;
		long editMillis = nowMillis - mEditMonogramMillis;

		// For animation
		float alpha = 1.0f;

		// Adjust time for animated effect
		Time hours = new Time(now);  
		// The hour is reduced to 0 to 11 here, so the start-up sweep below counts up from midnight
		// on a 12-hour dial.
		hours.hour = hours.hour % 12;  
		Time minutes = new Time(now); 

		if (mScreenshot)
		{
			// for screenshots, show midnight
			now.set(0, 0, 0, now.monthDay, now.month, now.year);
			hours = new Time(now);  
			minutes = new Time(now); 
		}
		else if (startMillis < ANIMATION_MS)
		{
			// The hour Time is moved linearly from today's midnight to its current value over
			// ANIMATION_MS. For example, at 14:30 the hour Time holds 2:30, and after 500 ms it
			// shows 1:15.
			Time midnight = new Time();
			midnight.set(0, 0, 0, now.monthDay, now.month, now.year);
			long animationTimeMS = (long)((hours.toMillis(true) - midnight.toMillis(true)) * (startMillis * 1.0f) / ANIMATION_MS) + midnight.toMillis(true);
			hours.set(animationTimeMS);

			// Minutes and seconds scale by the same fraction. For example, minute 40 shows as 20
			// after 500 ms, while the hour is kept.
			int newMinutes = (int)((now.minute * 1.0f) * ((startMillis * 1.0f) / ANIMATION_MS));
			int newSeconds = (int)((now.second * 1.0f) * ((startMillis * 1.0f) / ANIMATION_MS));
			minutes.set(newSeconds, newMinutes, now.hour, now.monthDay, now.month, now.year);
		}
		else if (timeModeMillis < ANIMATION_MS)
		{
			// Turning the shifted mode on: `now` is already shifted, so the time moves from plain
			// getTime() toward it as timeModeMillis goes from 0 to 1000.
			if (mProcrastinatorTime)
			{
				Time normalTime = getTime();
				long animationTimeMS = (long)((normalTime.toMillis(true) + ((now.toMillis(true) - normalTime.toMillis(true)) * ((timeModeMillis * 1.0f) / ANIMATION_MS))));
				now.set(animationTimeMS);
				hours.set(animationTimeMS);
				minutes.set(animationTimeMS);
			}
			else
			{
				// Turning the shifted mode off: the time starts at the forced shifted value
				// (factor 1 at 0 ms) and reaches the real time at 1000 ms.
				Time fastTime = getMyNowTime(true);
				long animationTimeMS = (long)((now.toMillis(true) + ((fastTime.toMillis(true) - now.toMillis(true)) * (1.0f - ((timeModeMillis * 1.0f) / ANIMATION_MS)))));
				now.set(animationTimeMS);
				hours.set(animationTimeMS);
				minutes.set(animationTimeMS);
			}
		}

		// After initial animation, switch monogram from "AM" to user's default
		if ((startMillis > 1.5 * ANIMATION_MS) && (!mMonogramSet) && (!mScreenshot))
		{
			// This runs once, 500 ms after the start-up sweep ends. Zeroing monogramMillis gives
			// alpha 0 on this frame, so the fade starts with the old letters fully shown.
			setMonogram(mSavedMonogramTypeface, mSavedTopLetter, mSavedBottomLetter);
			mMonogramSet = true;
			monogramMillis = 0;
		}

		// Cross fade monogram
		if (monogramMillis < FAST_ANIMATION_MS)
		{
			// Fade progress runs from 0 to 1. For example, 250 ms gives alpha 0.5, and
			// drawMonogram then uses alpha 127 for the old letter and 128 for the new one.
			alpha = (monogramMillis * 1.0f) / FAST_ANIMATION_MS;
		}
		else
		{
			// Once the fade is done, the previous letters equal the current ones, so drawMonogram
			// takes its single-letter branch.
			mPreviousTopLetter = mTopLetter;
			mPreviousBottomLetter = mBottomLetter;
		}

		// draw the background
		drawBackground(canvas, now);

		// draw the digits
		drawHours(canvas, hours);
		// Hours and minutes use separate Time copies because the start-up sweep drives them
		// differently.
		drawMinutes(canvas, minutes);

		// draw the line
		drawLine(canvas, now);

		// Drawing order is the layering: the indicators and the monogram paint over the background
		// and the line.
		drawProcrastinatorIndicator(canvas, now);
		drawMonogram(canvas, now, alpha);
		// The timeout is checked after the monogram is drawn but before the edit indicator, so the
		// indicator disappears on the first frame past the timeout.
		if (editMillis > EDIT_LETTER_MODE_TIMEOUT_MS)
		{
			mEditMonogram = false;
		}
		if (mEditMonogram)
		{
			drawEditMonogramIndicator(canvas, now);
		}

		// draw battery when charging
		if (!mIsDisplayActive && mPluggedIn)
			drawBattery(canvas);

		mFrameCount++;

		// schedule requests for after the transitions
		if ((startMillis >= ANIMATION_MS) && (colorMillis >= ANIMATION_MS) && (timeModeMillis >= ANIMATION_MS) && (monogramMillis >= FAST_ANIMATION_MS))
		{
			// With every transition finished, the view redraws once a second. Otherwise it redraws
			// every 50 ms, about 20 frames a second, until the animations end.
			if (mRunsAsApp)
				postInvalidateDelayed(1000);
		}
		else
		{
			postInvalidateDelayed(50);    			
		}	
	}

	/**
	 * In active mode, two side columns (0 to 36 and 124 to 160) share colour 0 and the centre uses
	 * colour 1. In inactive mode, the whole square is black.
	 */
	private void drawBackground(Canvas canvas, Time t)
	{
		if (mIsDisplayActive)
		{
			// Default colors for the background
			int leftBGColor         = 0xffffffe9;
			int centerBGColor       = 0xffccccba;

			int[] colors = getColors();
			if (colors != null)
			{
				if (colors.length >= 7)
				{
					leftBGColor = colors[0];
					centerBGColor = colors[1];
				}
			}

			// Draw the left and right parts of the background
			Paint paint = new Paint();
			paint.setColor(leftBGColor);
			// The right column mirrors the left: it starts at 160 − SIDE_COLUMN = 124.
			canvas.drawRect(0, 0, SIDE_COLUMN, 160, paint);
			canvas.drawRect(160-SIDE_COLUMN, 0, 160, 160, paint);
			
			// Draw the center part of the background
			paint.setColor(centerBGColor);
			canvas.drawRect(SIDE_COLUMN, 0, 160-SIDE_COLUMN, 160, paint);
		}
		else
		{
			Paint paint = new Paint();
			paint.setColor(0xff000000);
			canvas.drawRect(0, 0, 160, 160, paint);
		}
	}
	
	/**
	 * Draws the current hour right-aligned in the left column, centred vertically. Dimmed
	 * neighbours are repeated upward and downward until they leave the 160-pixel canvas.
	 */
	private void drawHours(Canvas canvas, Time t) 
	{
		if (mDigitPaint == null)
			makeDigitPaint();

		if (mDigitPaint == null)
			return;

		// The row pitch is the full glyph height, rounded down to whole pixels.
		int digitHeight = (int)(mDigitPaint.descent() - mDigitPaint.ascent());

		float leftHrOffset  = SIDE_COLUMN - PADDING;
		// The baseline is placed so the glyph box is centred vertically. ascent is negative, so
		// subtracting it moves the baseline below the box top.
		float leftHrStart   = (160.0f - mDigitPaint.descent() + mDigitPaint.ascent()) / 2.0f - mDigitPaint.ascent();
		// The column scrolls up as the hour passes. For example, at minute 30 the whole column is
		// half a row higher than at minute 0.
		leftHrStart -= (t.minute / 60.0f) * (mDigitPaint.descent() - mDigitPaint.ascent());
		DecimalFormat digitFormat = new DecimalFormat("#0");
		digitFormat.setDecimalSeparatorAlwaysShown(false);
		// Hours are displayed as 1 to 12, so 0 and 12 both print as 12.
		int hour = t.hour % 12;
		if (hour == 0) 		hour = 12; // Convert 0 to 12 for display
		String digits = digitFormat.format(hour);

		// The current value is drawn at full strength, and every other row is drawn dimmed.
		setDigitPaintColor(false);
		canvas.drawText(digits, leftHrOffset, leftHrStart, mDigitPaint);

		setDigitPaintColor(true);
		float top = leftHrStart;
		// Rows above show earlier hours: each step up subtracts one and wraps from 1 to 12. The
		// loop continues while any part of the row could still be on screen.
		while (top + digitHeight > 0)
		{
			top -= digitHeight;
			--hour;  
			if (hour == 0) hour = 12;  
			digits = digitFormat.format(hour);
			canvas.drawText(digits, leftHrOffset, top, mDigitPaint);
		}

		hour = t.hour % 12;
		if (hour == 0) 		hour = 12; // Convert 0 to 12 for display
		top = leftHrStart;
		// Rows below show later hours: for example, 12 is followed by 1. The loop stops once a
		// row's top passes the 160-pixel bottom edge.
		while (top + mDigitPaint.ascent() < 160.0f)
		{
			top += digitHeight;
			++hour;  
			if (hour > 12) hour-= 12;  
			digits = digitFormat.format(hour);
			canvas.drawText(digits, leftHrOffset, top, mDigitPaint);
		}
	}

	/**
	 * Like drawHours but for minutes in the right column. Here the column does not scroll with the
	 * seconds, and its direction is reversed: later minutes go up and earlier minutes go down.
	 */
	private void drawMinutes(Canvas canvas, Time t) 
	{
		if (mDigitPaint == null)
			makeDigitPaint();

		if (mDigitPaint == null)
			return;

		int digitHeight = (int)(mDigitPaint.descent() - mDigitPaint.ascent());

		// The right column is right-aligned 4 px inside the canvas edge.
		float rightMinOffset    = 160.0f - PADDING;
		float rightMinStart     = (160.0f - mDigitPaint.descent() + mDigitPaint.ascent()) / 2.0f - mDigitPaint.ascent();

		DecimalFormat digitFormat = new DecimalFormat("00");
		digitFormat.setDecimalSeparatorAlwaysShown(false);
		int minute = t.minute;
		String digits = digitFormat.format(minute);

		setDigitPaintColor(false);
		canvas.drawText(digits, rightMinOffset, rightMinStart, mDigitPaint);

		setDigitPaintColor(true);
		float top = rightMinStart;
		while (top + digitHeight > 0)
		{
			top -= digitHeight;
			// Moving upward adds one minute modulo 60. For example, 59 is followed by 00.
			minute = (minute + 1) % 60;
			digits = digitFormat.format(minute);
			canvas.drawText(digits, rightMinOffset, top, mDigitPaint);
		}

		minute = t.minute;
		top = rightMinStart;
		while (top + mDigitPaint.ascent() < 160.0f)
		{
			top += digitHeight;
			// Moving downward subtracts one minute and wraps −1 back to 59.
			--minute;  
			if (minute < 0) {minute += 60;}
			digits = digitFormat.format(minute);
			canvas.drawText(digits, rightMinOffset, top, mDigitPaint);
		}
	}

	private void drawMinutes_save(Canvas canvas, Time t) 
	{
		if (mDigitPaint == null)
			makeDigitPaint();

		if (mDigitPaint == null)
			return;

		int digitHeight = (int)(mDigitPaint.descent() - mDigitPaint.ascent());

		float rightMinOffset    = 160.0f - PADDING;
		float rightMinStart     = (160.0f - mDigitPaint.descent() + mDigitPaint.ascent()) / 2.0f - mDigitPaint.ascent();

		// Make seconds sweep down
		if (mIsDisplayActive)
			rightMinStart -= (t.second / 60.0f) * (mDigitPaint.descent() - mDigitPaint.ascent());

		DecimalFormat digitFormat = new DecimalFormat("00");
		digitFormat.setDecimalSeparatorAlwaysShown(false);
		int minute = t.minute;
		String digits = digitFormat.format(minute);

		setDigitPaintColor(false);
		canvas.drawText(digits, rightMinOffset, rightMinStart, mDigitPaint);

		setDigitPaintColor(true);
		float top = rightMinStart;
		while (top + digitHeight > 0)
		{
			top -= digitHeight;
			--minute;  
			if (minute < 0) {minute += 60;}
			digits = digitFormat.format(minute);
			canvas.drawText(digits, rightMinOffset, top, mDigitPaint);
		}

		minute = t.minute;
		top = rightMinStart;
		while (top + mDigitPaint.ascent() < 160.0f)
		{
			top += digitHeight;
			minute = (minute + 1) % 60;
			digits = digitFormat.format(minute);
			canvas.drawText(digits, rightMinOffset, top, mDigitPaint);
		}
	}

	/**
	 * Draws a 3-pixel-high bar across the centre area from x = 40 to 120, between y = 78 and 81,
	 * in palette colour 4 (active) or 5 (inactive).
	 */
	private void drawLine(Canvas canvas, Time t)
	{
		int lineInactiveColor   = 0xffffffff;
		int lineActiveColor     = 0x80ff0000;

		int[] colors = getColors();
		if (colors != null)
		{
			if (colors.length >= 7)
			{
				lineActiveColor = colors[4];
				lineInactiveColor = colors[5];
			}
		}

		if(mIsDisplayActive)
		{
			Paint paint = new Paint();
			paint.setColor(lineActiveColor);
			canvas.drawRect(SIDE_COLUMN + PADDING, 160.0f / 2 - 2, 160.0f - (SIDE_COLUMN + PADDING), 160.0f / 2 + 1, paint);
		}
		else
		{
			Paint paint = new Paint();
			paint.setColor(lineInactiveColor);
			canvas.drawRect(SIDE_COLUMN + PADDING, 160.0f / 2 - 2, 160.0f - (SIDE_COLUMN + PADDING), 160.0f / 2 + 1, paint);
		}
	}

	/**
	 * Draws the top letter centred at x = 80 in the band from y = 4 to 76, and the bottom letter
	 * in the band from y = 84 to 156. During a fade it draws the old and new letters on top of
	 * each other with complementary alphas.
	 */
	private void drawMonogram(Canvas canvas, Time t, float alpha)
	{
		if (mMonogramPaint == null)
			makeMonogramPaint();

		if (mMonogramPaint == null)
			return;

		// These fallbacks apply only if getColors returns fewer than seven entries. With the
		// palettes shown, colours 2 and 3 always replace them.
		int monogramInactiveColor   = 0xffffffff;
		int monogramActiveColor     = 0xff202020;

		int[] colors = getColors();
		if (colors != null)
		{
			if (colors.length >= 7)
			{
				monogramActiveColor = colors[2];
				monogramInactiveColor = colors[3];
			}
		}

		// Without a previous paint, cross fade from the current one
		if (mPreviousMonogramPaint == null)
			mPreviousMonogramPaint = mMonogramPaint;

		// Ensure we have enough vertical height for these fonts
		float descentFactor = getMonogramDescentFactor();
		float previousDescentFactor = getPreviousMonogramDescentFactor();

		float monogramTopLeftOffset = 80.0f;

		// The formula centres the box formed by ascent and scaled descent in a 72-pixel band. For
		// example, with ascent −60, descent 12 and factor 1: (72 − 12 − 60)/2 = 0, minus −60 gives
		// 60, plus 4 gives a baseline of 64.
		float monogramTopLeftStart  = (float)(PADDING + ((72.0f - mMonogramPaint.descent() * descentFactor + mMonogramPaint.ascent()) / 2.0) - (mMonogramPaint.ascent()));
		float prevMonogramTopLeftStart  = (float)(PADDING + ((72.0f - mPreviousMonogramPaint.descent() * previousDescentFactor + mPreviousMonogramPaint.ascent()) / 2.0) - (mPreviousMonogramPaint.ascent()));

		if(mIsDisplayActive)
		{
			// A single draw at full opacity happens when the fade is over, or when neither this
			// letter nor the paint changed. In that case a typeface or bottom-letter change does
			// not flicker the unchanged top letter.
			if ((alpha == 1.0f) || ((mTopLetter.equals(mPreviousTopLetter)) && (mMonogramPaint == mPreviousMonogramPaint)))
			{
				mMonogramPaint.setColor(monogramActiveColor);
				mMonogramPaint.setAlpha(0xff);
				canvas.drawText(mTopLetter, monogramTopLeftOffset, monogramTopLeftStart, mMonogramPaint);
			}
			else
{				
			// Make the fonts and alphas the same color but blending alphas
				mPreviousMonogramPaint.setColor(monogramActiveColor);
				mMonogramPaint.setColor(monogramActiveColor);
				// The alphas add up to 255. The old letter is drawn first with its own alpha, so
				// the step stays correct even when both names refer to the same Paint object.
				int prevAlpha = (int)(255 * (1.0f - alpha));
				int currentAlpha = 255 - prevAlpha;
				mPreviousMonogramPaint.setAlpha(prevAlpha);
				canvas.drawText(mPreviousTopLetter, monogramTopLeftOffset, prevMonogramTopLeftStart, mPreviousMonogramPaint);
				mMonogramPaint.setAlpha(currentAlpha);
				canvas.drawText(mTopLetter, monogramTopLeftOffset, monogramTopLeftStart, mMonogramPaint);
}				
		}
		else
		{
			// Inactive mode draws only the current letter; setColor also sets the alpha from the
			// colour, which removes any fade alpha left on the shared paint.
			mMonogramPaint.setColor(monogramInactiveColor);
			canvas.drawText(mTopLetter, monogramTopLeftOffset, monogramTopLeftStart, mMonogramPaint);
		}

		float monogramBottomRightOffset = 80.0f;
		// Same centring as the top letter, but the band starts at y = 84 instead of PADDING.
		float monogramBottomRightStart  = (float)(84 + ((72.0f - mMonogramPaint.descent() * descentFactor + mMonogramPaint.ascent()) / 2.0) - (mMonogramPaint.ascent()));
		float prevMonogramBottomRightStart  = (float)(84 + ((72.0f - mPreviousMonogramPaint.descent() * previousDescentFactor + mPreviousMonogramPaint.ascent()) / 2.0) - (mPreviousMonogramPaint.ascent()));

		if(mIsDisplayActive)
		{
			// The bottom letter is judged on its own, so changing only the top letter leaves this
			// one drawn once at full opacity.
			if ((alpha == 1.0f) || ((mBottomLetter.equals(mPreviousBottomLetter)) && (mMonogramPaint == mPreviousMonogramPaint)))
			{
				mMonogramPaint.setColor(monogramActiveColor);
				mMonogramPaint.setAlpha(0xff);
				canvas.drawText(mBottomLetter, monogramBottomRightOffset, monogramBottomRightStart, mMonogramPaint);
			}
			else
			{			
				// Make the fonts and alphas the same color but blending alphas
				mPreviousMonogramPaint.setColor(monogramActiveColor);
				mMonogramPaint.setColor(monogramActiveColor);
				int prevAlpha = (int)(255 * (1.0f - alpha));
				int currentAlpha = 255 - prevAlpha;
				mPreviousMonogramPaint.setAlpha(prevAlpha);
				canvas.drawText(mPreviousBottomLetter, monogramBottomRightOffset, prevMonogramBottomRightStart, mPreviousMonogramPaint);
				mMonogramPaint.setAlpha(currentAlpha);
				canvas.drawText(mBottomLetter, monogramBottomRightOffset, monogramBottomRightStart, mMonogramPaint);
			}
		}
		else
		{
			mMonogramPaint.setColor(monogramInactiveColor);
			canvas.drawText(mBottomLetter, monogramBottomRightOffset, monogramBottomRightStart, mMonogramPaint);
		}
	}

	// Original - for reference only/not used
	private void drawMonogram_old(Canvas canvas, Time t, int alpha)
	{
		if (mMonogramPaint == null)
			makeMonogramPaint();

		if (mMonogramPaint == null)
			return;

		int monogramInactiveColor   = 0xffffffff;
		int monogramActiveColor     = 0xff202020;

		int[] colors = getColors();
		if (colors != null)
		{
			if (colors.length >= 7)
			{
				monogramActiveColor = colors[2];
				monogramInactiveColor = colors[3];
			}
		}

		float monogramTopLeftOffset = 80.0f;
		float monogramTopLeftStart  = PADDING + ((72.0f - mMonogramPaint.descent() + mMonogramPaint.ascent()) / 2.0f - (mMonogramPaint.ascent()));

		if(mIsDisplayActive)
		{
			mMonogramPaint.setColor(monogramActiveColor);
			mMonogramPaint.setAlpha(alpha);
		}
		else
		{
			mMonogramPaint.setColor(monogramInactiveColor);
		}

		canvas.drawText(mTopLetter, monogramTopLeftOffset, monogramTopLeftStart, mMonogramPaint);

		float monogramBottomRightOffset = 80;
		float monogramBottomRightStart  = 84 + ((72.0f - mMonogramPaint.descent() + mMonogramPaint.ascent()) / 2.0f - (mMonogramPaint.ascent()));

		canvas.drawText(mBottomLetter, monogramBottomRightOffset, monogramBottomRightStart, mMonogramPaint);
	}

	/**
	 * Only in the shifted time mode, draws two filled right-pointing triangles near the top-left
	 * corner in the monogram text colour.
	 */
	private void drawProcrastinatorIndicator(Canvas canvas, Time t)
	{
		if (!mProcrastinatorTime)
			return;

		int monogramInactiveColor   = 0xffffffff;
		int monogramActiveColor     = 0xff202020;

		int[] colors = getColors();
		if (colors != null)
		{
			if (colors.length >= 7)
			{
				monogramActiveColor = colors[2];
				monogramInactiveColor = colors[3];
			}
		}

		float length = 16;
		float startX = 0;
		float startY = 0;

		// Triangle shape of the indicator
		Path path = new Path();
		path.setFillType(Path.FillType.EVEN_ODD);
		// The triangle is 8 px wide and 16 px tall, with points at (0,0), (8,8) and (0,16). The
		// offset below moves it to (4,4).
		path.moveTo(0, 0);
		path.lineTo(length / 2, length / 2);
		path.lineTo(0, length);
		path.lineTo(0, 0);

		// Draw the indicator as two overlapping triangles
		float xOffset   = startX+PADDING;
		float yOffset   = startY+PADDING;

		Paint dpaint = new Paint();
		dpaint.setStyle(Paint.Style.FILL);

		if(mIsDisplayActive)
		{
			dpaint.setColor(monogramActiveColor);
		}
		else
		{
			dpaint.setColor(monogramInactiveColor);
		}
		path.offset(xOffset, yOffset);
		canvas.drawPath(path, dpaint);
		// The second copy is shifted a further 8 − 2 = 6 px right, so the two triangles overlap by
		// 2 px.
		path.offset(length / 2 - 2, 0);
		canvas.drawPath(path, dpaint);
	}

	/**
	 * Shown only in active mode. It fills the bottom of the right column with the side background,
	 * then draws the indicator letter in palette colour 6.
	 */
	private void drawEditMonogramIndicator(Canvas canvas, Time t)
	{
		if (mEditMonogramPaint == null)
			makeEditMonogramPaint();

		// The paint is built before the active check, so it exists on the first active frame.
		if ((!mIsDisplayActive) || (mEditMonogramPaint == null))
			return;

		int[] colors = getColors();
		int editIndicator = 0xffff0000;
		int colorLeftBG = 0xffffffe9;
		if (colors != null)
		{
			if (colors.length >= 7)
			{
				colorLeftBG = colors[0];
				editIndicator = colors[6];
			}
		}

		// Clear out the area first
		Paint paint = new Paint();
		paint.setColor(colorLeftBG);
		paint.setStyle(Paint.Style.FILL);

		int xOffset = 160 - SIDE_COLUMN;
		// The cleared area starts one glyph height plus two paddings above the bottom edge, enough
		// to cover the letter drawn below it.
		float yOffset = 160 - PADDING - mEditMonogramPaint.descent() + mEditMonogramPaint.ascent() - PADDING;

		// draw the locally-specific indicators
		canvas.drawRect(xOffset, yOffset, 160, 160, paint);

		mEditMonogramPaint.setColor(editIndicator);
		mEditMonogramPaint.setTextAlign(Paint.Align.RIGHT);
		// Right alignment was set on the paint, so x is the right edge, 4 px inside the canvas.
		float xDigitOffset = 160.0f - PADDING;
		float yDigitStart = 160.0f - PADDING - (mEditMonogramPaint.descent());
		canvas.drawText(mEditMonogramIndicator, xDigitOffset, yDigitStart, mEditMonogramPaint);
	}

	/**
	 * Draws a vertical battery icon at x = 4, y = 116, 12 × 40 px: a black body, a white outline,
	 * and a white fill that rises from the bottom with the level.
	 */
	void drawBattery(Canvas canvas)
	{
		if (mBatteryPaint == null)
			makeBatteryPaint(canvas);

		if (mBatteryPaint == null)
			return;

		float xOffset = PADDING;
		float yOffset = 116;
		float batteryLevel = mBatteryPercent;

		// Draw the background rectangle      
		mBatteryPaint.setStyle(Paint.Style.FILL);  
		mBatteryPaint.setColor(0xFF000000);  
		canvas.drawRect(xOffset, yOffset, xOffset + BATTERY_WIDTH, yOffset + BATTERY_HEIGHT, mBatteryPaint);  

		// Draw the rectangle frame/border      
		mBatteryPaint.setStyle(Paint.Style.STROKE);  
		mBatteryPaint.setColor(0xFFFFFFFF);  
		canvas.drawRect(xOffset, yOffset, xOffset + BATTERY_WIDTH, yOffset + BATTERY_HEIGHT, mBatteryPaint);  

		// Draw the solid white fill      
		mBatteryPaint.setStyle(Paint.Style.FILL);  

		// The fill's top offset is the empty share of the height. For example, at 50% it is 20 px.
		// Below 100% the offset is at least 4 px, so at 95% (2 px computed) it becomes 4 and the
		// icon does not look full.
		float solidFillY = (100.0f - batteryLevel) * (BATTERY_HEIGHT) / 100.0f;
		if (batteryLevel < 100.0f)
			solidFillY = Math.max(4.0f, solidFillY); // Only look full at 100%
		canvas.drawRect(xOffset, yOffset + solidFillY, xOffset + BATTERY_WIDTH, yOffset + BATTERY_HEIGHT, mBatteryPaint);

		// Only show a numeric indicator at 90% and above
		if (batteryLevel < 90)
			return;

		// Draw the little battery level indicator text next to the icon
		float xDigitOffset = 20;
		// The text baseline sits 4 px plus the descent above the bottom edge, beside the icon,
		// which starts at x = 4 and is 12 px wide.
		float yDigitStart = 160.0f - PADDING - (mBatteryPaint.descent());
		DecimalFormat digitFormat = new DecimalFormat("#0");
		digitFormat.setDecimalSeparatorAlwaysShown(false);
		// With the "#0" pattern the level is printed without decimals, for example "95%".
		String percent = digitFormat.format(batteryLevel) + "%";

		canvas.drawText(percent, xDigitOffset, yDigitStart, mBatteryPaint);
	}

	void drawBattery_old(Canvas canvas)
	{  
		if (mBatteryPaint == null)  
			makeBatteryPaint(canvas);  

		if (mBatteryPaint == null)  
			return;  

		int canvasWidth     = canvas.getWidth(); // or 160  
		int canvasHeight    = canvas.getHeight(); // or 160  

		float batteryWidth  = (float)(canvasWidth * 0.4); // = 64 px for Simulator  
		float batteryHeight = (float)(canvasHeight * 0.1 / 2); // = 8 px height for Simulator  
		float centerAlign   = (float)((canvasWidth - batteryWidth) / 2.0);  

		float xOffset = centerAlign;   
		float yOffset = (float)(canvasHeight - (0.025 * canvasHeight) - (0.1 * canvasHeight / 2.0));  

		float batteryLevel = mBatteryPercent;      

		// Draw the background rectangle      
		mBatteryPaint.setStyle(Paint.Style.FILL);  
		mBatteryPaint.setColor(0xFF000000);  
		canvas.drawRect(xOffset, yOffset, xOffset + batteryWidth, yOffset + batteryHeight, mBatteryPaint);  

		// Draw the rectangle frame/border      
		mBatteryPaint.setStyle(Paint.Style.STROKE);  
		mBatteryPaint.setColor(0xFFFFFFFF);  
		canvas.drawRect(xOffset, yOffset, xOffset + batteryWidth, yOffset + batteryHeight, mBatteryPaint);  

		// Draw the solid white fill      
		mBatteryPaint.setStyle(Paint.Style.FILL);  
		canvas.drawRect(xOffset, yOffset, xOffset + (batteryLevel * batteryWidth) / 100.0f, yOffset + batteryHeight, mBatteryPaint);
	} 

	/**
	 * Starts at text size 36 and shrinks in 0.1 steps until every hour string "0" to "23" and
	 * every minute string "00" to "59" fits 28 px. A size of 6 is the floor.
	 */
	private void makeDigitPaint()
	{
		Typeface tf = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
		mDigitPaint = new Paint();
		mDigitPaint.setTypeface(tf);
		mDigitPaint.setTextSize(SIDE_COLUMN);
		mDigitPaint.setTextAlign(Paint.Align.RIGHT);
		mDigitPaint.setAntiAlias(true);
		DecimalFormat digitFormat = new DecimalFormat("#0");
		digitFormat.setDecimalSeparatorAlwaysShown(false);

		// The available width is the column minus padding on both sides: 36 − 8 = 28.
		int maxWidth = SIDE_COLUMN - 2*PADDING;

		for (int i = 0 ; i < 24; ++i)
		{
			String s = digitFormat.format(i);
			// Shrinking only ever lowers the size, so the final size fits the widest string of
			// both sets.
			while (mDigitPaint.measureText(s) > maxWidth && mDigitPaint.getTextSize() > 6.0f)
			{
				mDigitPaint.setTextSize(mDigitPaint.getTextSize() - 0.1f);
			}
		}

		digitFormat = new DecimalFormat("00");
		digitFormat.setDecimalSeparatorAlwaysShown(false);
		// A second pass covers two-digit minutes, which can be wider than any hour string.
		for (int i = 0 ; i < 60; ++i)
		{
			String s = digitFormat.format(i);
			while (mDigitPaint.measureText(s) > maxWidth && mDigitPaint.getTextSize() > 6.0f)
			{
				mDigitPaint.setTextSize(mDigitPaint.getTextSize() - 0.1f);
			}
		}
	}

	/**
	 * Builds the monogram paint at size 80 for the current typeface, then shrinks it until the
	 * scaled glyph height fits 72 px and every ALPHABET character fits 80 px wide.
	 */
	private void makeMonogramPaint()
	{
		Typeface tf = getMonogramTypeface();

		// A null typeface falls back to a plain serif.
		if (tf == null)
			tf = Typeface.create(Typeface.SERIF, Typeface.NORMAL);

		mMonogramPaint = new Paint();
		mMonogramPaint.setTypeface(tf);
		mMonogramPaint.setTextSize(80.0f);
		mMonogramPaint.setTextAlign(Paint.Align.CENTER);
		mMonogramPaint.setAntiAlias(true);

		int maxWidth = 80;
		int maxHeight = 72;

		// Validate font can fit its height
		float descentFactor = getMonogramDescentFactor();
		// The height test uses the same descent factor as drawMonogram's centring, so the fitted
		// box matches the one that gets centred.
		while (((mMonogramPaint.descent() * descentFactor) - mMonogramPaint.ascent()) > maxHeight)
		{
			mMonogramPaint.setTextSize(mMonogramPaint.getTextSize() - 0.1f);
		}

		for (int i = 0 ; i < ALPHABET.length(); ++i)
		{
			String s = ALPHABET.substring(i, i+1);
			// The width loop has no lower size limit, unlike the digit fitting.
			while (mMonogramPaint.measureText(s) > maxWidth)
			{
				mMonogramPaint.setTextSize(mMonogramPaint.getTextSize() - 0.1f);
			}
		}

		// For debugging
		Log.v("mMonogramPaint.ascent()", String.valueOf(mMonogramPaint.ascent()));
		Log.v("mMonogramPaint.descent()", String.valueOf(mMonogramPaint.descent()));
	}

	// Paint for the "A" at the bottom of the screen that indicates edit mode
	private void makeEditMonogramPaint()
	{
		Typeface tf = Typeface.create(Typeface.SERIF, Typeface.NORMAL);

		mEditMonogramPaint = new Paint();
		mEditMonogramPaint.setTypeface(tf);
		mEditMonogramPaint.setTextSize(SIDE_COLUMN);
		mEditMonogramPaint.setTextAlign(Paint.Align.RIGHT);
		mEditMonogramPaint.setAntiAlias(true);

		// The indicator letter and "00" must both fit the 28-px column width, so it matches the
		// digit columns in size.
		int maxWidth = SIDE_COLUMN - 2*PADDING;

		String s = mEditMonogramIndicator;
		while (mEditMonogramPaint.measureText(s) > maxWidth && mEditMonogramPaint.getTextSize() > 6.0f)
		{
			mEditMonogramPaint.setTextSize(mEditMonogramPaint.getTextSize() - 0.1f);
		}

		s = "00";
		while (mEditMonogramPaint.measureText(s) > maxWidth && mEditMonogramPaint.getTextSize() > 6.0f)
		{
			mEditMonogramPaint.setTextSize(mEditMonogramPaint.getTextSize() - 0.1f);
		}
	}

	// This method makes a paint for the battery
	void makeBatteryPaint(Canvas canvas)
	{
		Typeface tf = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);  
		Paint p = new Paint();  
		p.setColor(0xFFFFFFFF);  
		p.setAntiAlias(true);  
		p.setTypeface(tf);  
		p.setTextSize(14);  
		// Colour, style and alpha are rewritten by drawBattery on each call, so only the font and
		// text size persist from here.
		mBatteryPaint = p;  
	}

	/**
	 * Sets the digit colour from palette entry 2 (active) or 3 (inactive). When dim is set, alpha
	 * is then forced to 0x40, which is about a quarter opacity.
	 */
	private void setDigitPaintColor(boolean dim)
	{
		int hourInactiveBGColor = 0xffffffff;
		int hourActiveBGColor   = 0xff202020;

		int[] colors = getColors();
		if (colors != null)
		{
			if (colors.length >= 7)
			{
				hourActiveBGColor = colors[2];
				hourInactiveBGColor = colors[3];
			}
		}

		// Highly dependent on the layout when dim
		if(mIsDisplayActive)
		{
			mDigitPaint.setColor(hourActiveBGColor);
			// setAlpha must come after setColor, because setColor replaces the alpha with the
			// colour's own alpha.
			if (dim)
				mDigitPaint.setAlpha(0x40);
		}
		else
		{
			mDigitPaint.setColor(hourInactiveBGColor);
			if (dim)
				mDigitPaint.setAlpha(0x40);
		}
	}

	// function to get colors if/when color or text change in progress
	private int[] getColors()
	{
		// Set 0 is the fallback when either index is out of range.
		int[] colors = kColors[0];
		long colorMillis = SystemClock.elapsedRealtime() - mColorSwitchMillis;

		// Both indices are checked because mColorIndex can come from preferences or from a clamp
		// that allows kColors.length.
		if (mColorIndex >= 0 && mColorIndex < kColors.length && mLastColorIndex >= 0 && mLastColorIndex < kColors.length)
		{
			if (colorMillis < ANIMATION_MS)
			{
				// The blend weight runs from 0 to 255 using integer maths. For example, 500 ms
				// gives 255·500/1000 = 127.
				int factor = 255 * (int)(colorMillis) / (int)(ANIMATION_MS);
				for (int i = 0; i < 7 ; ++i)
				{
					int c0 = kColors[mLastColorIndex][i];
					int c1 = kColors[mColorIndex][i];

					int a0 = Color.alpha(c0);
					int a1 = Color.alpha(c1);
					// Each channel is a weighted average. For example, with factor 127, a channel
					// going from 0 to 255 gives (0·128 + 255·127)/255 = 127.
					int a2 = (a0 * (255 - factor) + a1 * factor) / 255;

					int r0 = Color.red(c0);
					int r1 = Color.red(c1);
					int r2 = (r0 * (255 - factor) + r1 * factor) / 255;

					int g0 = Color.green(c0);
					int g1 = Color.green(c1);
					int g2 = (g0 * (255 - factor) + g1 * factor) / 255;

					int b0 = Color.blue(c0);
					int b1 = Color.blue(c1);
					int b2 = (b0 * (255 - factor) + b1 * factor) / 255;

					// The shared scratch array is returned, so every colour read in one helper
					// comes from the same blend step.
					kTempColors[i] = Color.argb(a2, r2, g2, b2);
				}
				colors = kTempColors;
			}
			else
			{
				// After the transition, the real palette row is returned directly.
				colors  = kColors[mColorIndex];
			}            
		}

		return colors;
	}

	/**
	 * Switches the palette, saves it, and starts a one-second blend from the old set to the new
	 * one.
	 */
	private void setColorIndex(int index)
	{
		int colorIndex = index;
		colorIndex = Math.max(colorIndex, 0);
		colorIndex = Math.min(colorIndex, kColors.length);

		// The old index is stored before it is overwritten, so getColors knows where to blend
		// from.
		mLastColorIndex = mColorIndex;
		mColorIndex = colorIndex;

		if (mPrefs != null)
		{
			SharedPreferences.Editor editor = mPrefs.edit();
			if (editor != null)
			{
				editor.putInt("mColorIndex", mColorIndex);
				editor.commit();
			}
		}

		// Stamping the time restarts colorMillis, which keeps onDraw on 50-ms redraws until the
		// blend ends.
		mColorSwitchMillis = SystemClock.elapsedRealtime();
		postInvalidate();
	}

	/**
	 * Returns getTime(), shifted by the Procrastinator offset when the mode is on or force_fast is
	 * set. onDraw forces the shift to find where the turn-off transition starts.
	 */
	protected Time getMyNowTime(boolean force_fast)
	{
		Time result = new Time(getTime());

		if (mProcrastinatorTime || force_fast)
		{
			// Procrastinator assumes the input is real time!
			double offset = mProcrastinator.getOffset(result, false);

			// shift the time by the offset in minutes
			long UTCMillis = result.toMillis(true);

			// The offset is treated as minutes. For example, an offset of 5.5 adds 330,000 ms.
			UTCMillis += (long)((60.0 * offset) * 1000.0);
			result.set(UTCMillis);
		}

		return result;
	}

	/**
	 * Maps the enum to a Typeface, using FontManager for the two non-system faces.
	 */
	private Typeface getMonogramTypeface()
	{
		Typeface result = Typeface.SERIF;

		switch (mMonogramTypeface)
		{
		case SANS_SERIF:    result = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL); break;
		case SERIF:         result = Typeface.create(Typeface.SERIF, Typeface.NORMAL); break;
		case CURSIVE:       result = FontManager.createTypeface(1); break;
		case DIGITAL:       result = FontManager.createTypeface(2); break;
		default:                break;
		}
		return result;
	}

	// Per-typeface scale of the descent used when fitting the monogram
	private float getMonogramDescentFactor()
	{
		float result = 1.0f;

		switch (mMonogramTypeface)
		{
		case SANS_SERIF:    result = 1.0f; break;
		case SERIF:         result = 1.0f; break;
		case CURSIVE:       result = 0.1f; break;
		// A negative factor reverses the sign of the descent term in both the fit test and the
		// centring. For example, with factor −1 the height becomes −descent − ascent.
		case DIGITAL:       result = -1.0f; break;
		default:                break;
		}
		return result;
	}

	/**
	 * Same mapping as getMonogramDescentFactor, applied to the prior typeface for the fading-out
	 * letters.
	 */
	private float getPreviousMonogramDescentFactor()
	{
		float result = 1.0f;

		switch (mPreviousMonogramTypeface)
		{
		case SANS_SERIF:    result = 1.0f; break;
		case SERIF:         result = 1.0f; break;
		case CURSIVE:       result = 0.1f; break;
		case DIGITAL:       result = -1.0f; break;
		default:                break;
		}
		return result;
	}

	/**
	 * Converts the enum to the int stored under "mMonogramTypeface", using the same numbering that
	 * setMonogram reads.
	 */
	private int getMonogramTypefaceInt()
	{
		int result = 0;

		switch (mMonogramTypeface)
		{
		case SANS_SERIF:    result = 0; break;
		case SERIF:         result = 1; break;
		case CURSIVE:       result = 2; break;
		case DIGITAL:       result = 3; break;
		default:                break;
		}
		return result;
	}

	private void setMonogramTypefaceInt(int typefaceInt)
	{
		mPreviousMonogramTypeface = mMonogramTypeface;
		mPreviousMonogramPaint = mMonogramPaint;

		switch (typefaceInt)
		{
		case 0:   mMonogramTypeface = MonogramTypeface.SANS_SERIF; break;
		case 1:   mMonogramTypeface = MonogramTypeface.SERIF; break;
		case 2:   mMonogramTypeface = MonogramTypeface.CURSIVE; break;
		case 3:   mMonogramTypeface = MonogramTypeface.DIGITAL; break;
		default:    break;
		}
		mPreviousMonogramTypeface = mMonogramTypeface;

		makeMonogramPaint();
		mMonogramChangeMillis = SystemClock.elapsedRealtime();
		postInvalidate();
	}

	/**
	 * Cycles forward through SANS_SERIF, SERIF, CURSIVE and DIGITAL, then back to SANS_SERIF. It
	 * saves the choice, rebuilds the paint and starts a cross fade.
	 */
	private void nextMonogramTypeface()
	{
		mPreviousMonogramTypeface = mMonogramTypeface;
		// The old paint object is kept before makeMonogramPaint replaces the field, so the fade
		// can still draw old letters in the old face.
		mPreviousMonogramPaint = mMonogramPaint;

		switch (mMonogramTypeface)
		{
		case SANS_SERIF:    mMonogramTypeface = MonogramTypeface.SERIF; break;
		case SERIF:         mMonogramTypeface = MonogramTypeface.CURSIVE; break;
		case CURSIVE:       mMonogramTypeface = MonogramTypeface.DIGITAL; break;
		case DIGITAL:       mMonogramTypeface = MonogramTypeface.SANS_SERIF; break;
		default:                break;
		}

		if (mPrefs != null)
		{
			SharedPreferences.Editor editor = mPrefs.edit();
			if (editor != null)
			{
				// Store the typeface as its int value
				int typefaceInt = getMonogramTypefaceInt();
				editor.putInt("mMonogramTypeface", typefaceInt);
				editor.commit();
			}
		}

		makeMonogramPaint();
		mMonogramChangeMillis = SystemClock.elapsedRealtime();
		postInvalidate();
	}

	/**
	 * The reverse of nextMonogramTypeface: DIGITAL, CURSIVE, SERIF, SANS_SERIF, then back to
	 * DIGITAL.
	 */
	private void prevMonogramTypeface()
	{
		mPreviousMonogramTypeface = mMonogramTypeface;
		mPreviousMonogramPaint = mMonogramPaint;

		switch (mMonogramTypeface)
		{
		case SANS_SERIF:    mMonogramTypeface = MonogramTypeface.DIGITAL; break;
		case SERIF:         mMonogramTypeface = MonogramTypeface.SANS_SERIF; break;
		case CURSIVE:       mMonogramTypeface = MonogramTypeface.SERIF; break;
		case DIGITAL:       mMonogramTypeface = MonogramTypeface.CURSIVE; break;
		default:                break;
		}

		if (mPrefs != null)
		{
			SharedPreferences.Editor editor = mPrefs.edit();
			if (editor != null)
			{
				// Store the typeface as its int value
				int typefaceInt = getMonogramTypefaceInt();
				editor.putInt("mMonogramTypeface", typefaceInt);
				editor.commit();
			}
		}

		makeMonogramPaint();
		mMonogramChangeMillis = SystemClock.elapsedRealtime();
		postInvalidate();
	}

	// This first sets the new value, then over a few frames transitions from one to the other
	private void setMonogram(int typefaceInt, String newTopLetter, String newBottomLetter)
	{
		mPreviousMonogramTypeface = mMonogramTypeface;
		mPreviousMonogramPaint = mMonogramPaint;

		// An int outside 0 to 3 leaves the typeface unchanged, but the paint is still rebuilt and
		// the letters still change.
		switch (typefaceInt)
		{
		case 0:   mMonogramTypeface = MonogramTypeface.SANS_SERIF; break;
		case 1:   mMonogramTypeface = MonogramTypeface.SERIF; break;
		case 2:   mMonogramTypeface = MonogramTypeface.CURSIVE; break;
		case 3:   mMonogramTypeface = MonogramTypeface.DIGITAL; break;
		default:    break;
		}

		// This recreates the mMonogramPaint with the new typeface 
		makeMonogramPaint();
		// Each old letter is saved before it is replaced, so onDraw's fade shows it fading out.
		mPreviousTopLetter = mTopLetter;
		mTopLetter = newTopLetter;
		mPreviousBottomLetter = mBottomLetter;
		mBottomLetter = newBottomLetter;

		// This sets the start time for when we're cross-fading between old and new settings
		mMonogramChangeMillis = SystemClock.elapsedRealtime();
	}

	// The following methods all refer to local methods within this class
	public void onLeftToRightSwipe(boolean topLineSwipe, boolean bottomLineSwipe)
	{
		if (mEditMonogram)
		{
			int index;
			String letter;

			if (topLineSwipe)
			{
				// Moves one step back in ALPHABET with wrap-around. For example, "A" (index 1)
				// goes to " ", and " " goes to "9". A letter that is not found (−1 → −2) also
				// wraps to "9".
				index = ALPHABET.indexOf(mTopLetter);
				--index;
				if (index < 0)	index = ALPHABET.length() - 1;
				letter = ALPHABET.substring(index, index+1);
				setTopLetter(letter);
			}
			if (bottomLineSwipe)
			{
				index = ALPHABET.indexOf(mBottomLetter);
				--index;
				if (index < 0)	index = ALPHABET.length() - 1;
				letter = ALPHABET.substring(index, index+1);
				setBottomLetter(letter);
			}

		}
		else
		{
			if (topLineSwipe)
			{
				// Outside edit mode, a top swipe steps to the previous colour set, wrapping from 0
				// to 3, and a bottom swipe steps to the previous typeface.
				int previousColorIndex = mColorIndex - 1;
				if (previousColorIndex < 0)
				{
					previousColorIndex = kColors.length - 1;
				}
				setColorIndex(previousColorIndex);
			}

			if (bottomLineSwipe)
			{
				prevMonogramTypeface();
			}
		}
	}

	/**
	 * Mirror of onLeftToRightSwipe: steps letters, colours and typefaces forward instead of back.
	 */
	public void onRightToLeftSwipe(boolean topLineSwipe, boolean bottomLineSwipe)
	{
		if (mEditMonogram)
		{
			int index;
			String letter;

			if (topLineSwipe)
			{
				index = ALPHABET.indexOf(mTopLetter);
				++index;
				// The modulo wraps "9" back to " ". A letter that is not found gives index 0,
				// which is " ".
				index %= ALPHABET.length();
				letter = ALPHABET.substring(index, index+1);
				setTopLetter(letter);
			}
			if (bottomLineSwipe)
			{
				index = ALPHABET.indexOf(mBottomLetter);
				++index;
				index %= ALPHABET.length();
				letter = ALPHABET.substring(index, index+1);
				setBottomLetter(letter);
			}
		}
		else
		{
			if (topLineSwipe)
			{
				// The next set wraps from 3 back to 0.
				int nextColorIndex = (mColorIndex + 1) % kColors.length;
				setColorIndex(nextColorIndex);
			}

			if (bottomLineSwipe)
			{
				nextMonogramTypeface();
			}
		}
	}

	/**
	 * Single taps are reported here before any double-tap check. Only onDoubleTap acts on taps.
	 */
	public void onQuickPress(boolean originalActiveState, boolean topLineTap, boolean bottomLineTap)
	{
		// Ignore short taps
	}

	// Double tap top then bottom toggles monogram edit mode
	// Edit mode is turned off later on inactivity
	public void onDoubleTap(boolean originalActiveState, boolean originalTopTap, boolean originalBottomTap, boolean topLineTap, boolean bottomLineTap)
	{
		if (!originalActiveState)
			return; // Can't tap to wake

		// Double tapping the top then the bottom line enters/exits monogram edit mode
		if (originalTopTap && bottomLineTap)
		{
			// Tapping the top line and then the bottom line toggles edit mode. This is checked
			// before the same-line case, and it stamps the time that starts the 10-s timeout.
			mEditMonogram = !mEditMonogram;
			mEditMonogramMillis = SystemClock.elapsedRealtime();
			postInvalidate();
			return;
		}

		// Double tapping either the top or bottom line toggles the time mode
		if ((originalTopTap && topLineTap) || (originalBottomTap && bottomLineTap))
		{
			// A double tap on the same line switches the time mode and leaves edit mode. Zeroing
			// the stamp keeps editMillis far past the timeout.
			toggleProcrastinatorTime();
			mEditMonogram = false;
			mEditMonogramMillis = 0;
			return;
		}
	}

	/**
	 * Flips the time mode, saves it and stamps mTimeModeMillis, so onDraw runs its one-second time
	 * transition.
	 */
	void toggleProcrastinatorTime()
	{
		// Toggle the time mode used
		mProcrastinatorTime = !mProcrastinatorTime;

		// Set a start time so we can paint a frame at least
		mTimeModeMillis = SystemClock.elapsedRealtime();

		// Store the settings for next time
		if (mPrefs != null)
		{
			SharedPreferences.Editor editor = mPrefs.edit();
			if (editor != null)
			{
				editor.putBoolean("mProcrastinatorTime", mProcrastinatorTime);
				editor.commit();
			}
		}

		postInvalidate();
	}

	/**
	 * Changes the top letter only if it differs, keeping the current paint as the previous one, so
	 * the fade draws both letters in the same face. It also saves the letter and restarts the fade
	 * and the edit timeout.
	 */
	void setTopLetter(String letter)
	{
		// Error checking - only refresh if they truly changed
		if ((mTopLetter == null) || (!mTopLetter.equals(letter)))
		{
			mPreviousMonogramTypeface = mMonogramTypeface;
			// The paint fields are set equal here, so drawMonogram's branch test depends only on
			// whether the letters differ.
			mPreviousMonogramPaint = mMonogramPaint;
			mPreviousTopLetter = mTopLetter;
			mTopLetter = letter;
			if (mPrefs != null)
			{
				SharedPreferences.Editor editor = mPrefs.edit();
				if (editor != null)
				{
					editor.putString("mTopLetter", mTopLetter);
					editor.commit();
				}
			}

			// One timestamp drives both the fade and the edit timeout, so each letter change gives
			// another 10 s in edit mode.
			mMonogramChangeMillis = SystemClock.elapsedRealtime();
			// Editing keeps the edit mode alive
			mEditMonogramMillis = mMonogramChangeMillis;
			postInvalidate();
		}
	}

	/**
	 * Same as setTopLetter, but for the bottom letter and its preference key.
	 */
	void setBottomLetter(String letter)
	{
		// Error checking - only refresh if they truly changed
		if ((mBottomLetter == null) || (!mBottomLetter.equals(letter)))
		{
			mPreviousMonogramTypeface = mMonogramTypeface;
			mPreviousMonogramPaint = mMonogramPaint;
			mPreviousBottomLetter = mBottomLetter;
			mBottomLetter = letter;
			if (mPrefs != null)
			{
				SharedPreferences.Editor editor = mPrefs.edit();
				if (editor != null)
				{
					editor.putString("mBottomLetter", mBottomLetter);
					editor.commit();
				}
			}

			mMonogramChangeMillis = SystemClock.elapsedRealtime();
			// Editing keeps the edit mode alive
			mEditMonogramMillis = mMonogramChangeMillis;
			postInvalidate();
		}
	}

	/**
	 * Turns one down/up touch pair into a horizontal swipe, vertical swipe, long press or quick
	 * press. The quick press also feeds a double-tap detector. Only the positions at down and at
	 * up are compared; intermediate movement is ignored.
	 */
	public class SwipeDetector implements View.OnTouchListener 
	{
		/**
		 * Used both as the minimum swipe length and as the y coordinate that splits the top line
		 * from the bottom line.
		 */
		static final int MIN_DISTANCE = 80;
		static final int MIN_PRESS_HOLD = 1000;
		static final int MAX_DRIFT = 30;
		/**
		 * Taps and long presses must move less than 10 px on each axis, and swipes may drift up to
		 * 30 px on the cross axis.
		 */
		static final int MAX_STAY = 10;
		static final int MAX_QUICK_PRESS = 250;
		/**
		 * A second quick press within 1000 ms of the previous one counts as a double tap.
		 */
		static final int MAX_DOUBLE_TAP = 1000;
		/**
		 * Display state captured at touch-down. It is passed to the view so gestures can act on
		 * how the display was when the touch began.
		 */
		private boolean mActive = false;
		private float downX, downY, upX, upY;
		private int mViewWidth;
		private int mViewHeight;
		private long holdTime;
		MonogramWatchView mWatchView;
		/**
		 * Time and line of the previous quick press, used to pair it with the next one.
		 */
		private long mLastTapMS = 0;
		private boolean mLastTapTop = false;
		private boolean mLastTapBottom = false;

		public SwipeDetector(MonogramWatchView v)
		{
			mWatchView = v;
		}

		/**
		 * A swipe belongs to a line only if it starts and ends on that line. A swipe that crosses
		 * y = 80 sets neither flag, so the view ignores it.
		 */
		public void onRightToLeftSwipe()
		{
			boolean top = false;
			boolean bottom = false;
			if ((downY < MIN_DISTANCE) && (upY < MIN_DISTANCE))
				top = true;
			if ((downY >= MIN_DISTANCE) && (upY >= MIN_DISTANCE))
				bottom = true;
			mWatchView.onRightToLeftSwipe(top, bottom);
		}

		public void onLeftToRightSwipe()
		{
			boolean top = false;
			boolean bottom = false;
			if ((downY < MIN_DISTANCE) && (upY < MIN_DISTANCE))
				top = true;
			if ((downY >= MIN_DISTANCE) && (upY >= MIN_DISTANCE))
				bottom = true;
			mWatchView.onLeftToRightSwipe(top, bottom);
		}

		public void onTopToBottomSwipe()
		{
		}

		public void onBottomToTopSwipe()
		{
		}

		public void onLongPress() 
		{
		}

		/**
		 * Reports the tap, then checks whether it is the second tap of a double tap. Afterwards it
		 * stores this tap's line for the next check.
		 */
		public void onQuickPress()
		{
			long nowMS = SystemClock.elapsedRealtime();
			// mLastTapMS is updated before the check. After a double tap it is set to 0, so a
			// third quick tap cannot pair with the second one.
			long diff = nowMS - mLastTapMS;
			mLastTapMS = nowMS;

			boolean top = false;
			boolean bottom = false;
			if ((downY < MIN_DISTANCE) && (upY < MIN_DISTANCE))
				top = true;
			if ((downY >= MIN_DISTANCE) && (upY >= MIN_DISTANCE))
				bottom = true;

			// Reset the last tap time so a tap can complete only one double tap
			mWatchView.onQuickPress(mActive, top, bottom);
			// The double tap is given the earlier tap's line flags and the current ones. This
			// allows the view to tell a top-then-bottom tap from a same-line tap.
			if (diff < MAX_DOUBLE_TAP)
			{
				mWatchView.onDoubleTap(mActive, mLastTapTop, mLastTapBottom, top, bottom);
				mLastTapMS = 0;
			}

			// These are stored after the double-tap call, so that call still sees the previous
			// tap's lines.
			mLastTapTop = top;
			mLastTapBottom = bottom;
		}

		/**
		 * Returns true on touch-down so the up event is delivered. Up events are then classified
		 * in a fixed order: horizontal swipe, vertical swipe, long press, quick press.
		 */
		public boolean onTouch(View v, MotionEvent event) 
		{
			boolean result = false;

			mViewWidth = v.getWidth();             // get width of screen
			mViewHeight = v.getHeight();           // height

			switch (event.getAction()) 
			{
			case MotionEvent.ACTION_DOWN: 
			{
				// Capture the active state we started with
				mActive = mWatchView.isDisplayActive();

				// Start the swipe detection
				downX = event.getX();
				downY = event.getY();
				holdTime = 0;

				result = true;
				break;
			}
			case MotionEvent.ACTION_UP: 
			{
				// Get the position we released at
				upX = event.getX();
				upY = event.getY();
				holdTime = event.getEventTime() - event.getDownTime();

				float deltaX = downX - upX;
				float deltaY = downY - upY;

				// deltaX is down minus up, so a negative value means the finger moved right. For
				// example, a deltaX of −100 with a deltaY of 10 is a left-to-right swipe.
				if (Math.abs(deltaX) > MIN_DISTANCE && Math.abs(deltaY) < MAX_DRIFT)
				{
					// left or right
					if (deltaX < 0) 
					{ 
						this.onLeftToRightSwipe(); 
						result = true;  // Consume event
					}
					if (deltaX > 0) 
					{ 
						this.onRightToLeftSwipe(); 
						result = true;  // Consume event
					}
					break;
				} 

				// Vertical swipes are classified and consumed, but their handlers do nothing.
				if (Math.abs(deltaY) > MIN_DISTANCE && Math.abs(deltaX) < MAX_DRIFT)
				{
					// top to bottom or bottom to top
					if (deltaY < 0)
					{ 
						this.onTopToBottomSwipe(); 
						result = true;  // Consume event
					}
					if (deltaY > 0)
					{ 
						this.onBottomToTopSwipe(); 
						result = true;  // Consume event
					}
					break; 
				}

				// A press counts as long if it is held more than 1000 ms with little movement.
				if (Math.abs(deltaX) < MAX_STAY && Math.abs(deltaY) < MAX_STAY && holdTime > MIN_PRESS_HOLD) 
				{
					// long press
					this.onLongPress();
					result = true;  // Consume event
					break;
				}

				// A quick press needs under 250 ms of contact. Presses that last 250 to 1000 ms,
				// or move 10 to 80 px, match no case and are not consumed.
				if (Math.abs(deltaX) < MAX_STAY && Math.abs(deltaY) < MAX_STAY && holdTime < MAX_QUICK_PRESS) 
				{
					// short press
					this.onQuickPress();
					result = true;  // Consume event
					break;
				}

				break;
			}
			}

			return result;
		}
	}
}
