/*
 * Drives RaltetiaWatchView through the IconFace subclass in a plain activity, with the clock fixed
 * at 10:15:44, and checks drawn pixels, fields and saved preferences. Bottom-half swipes step the
 * watch style, top-half swipes step the background, a tap fades the face and double taps toggle
 * procrastinator time. A battery broadcast with the screen not interactive brings up the battery
 * bar. Counting white pixels in fixed rectangles stands in for reading text: the header at the
 * top, the clock text on the right and the footer at the bottom.
 */
package com.raltetia.wimm.library;

import static com.raltetia.wimm.library.WatchHost.run;
import static com.raltetia.wimm.library.WatchHost.swipe;
import static com.raltetia.wimm.library.WatchHost.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.ViewGroup;

import com.raltetia.wimm.library.RaltetiaWatchView.WatchBackground;
import com.raltetia.wimm.library.RaltetiaWatchView.WatchStyle;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w160dp-h160dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RaltetiaWatchViewTest {
	/** A face with two icons and a default icon, as a developer of the library writes one. */
	static class IconFace extends RaltetiaWatchView {
		IconFace(Context context) {
			super(context, null);
		}

		static Drawable square(int color) {
			// A solid 20 by 20 square, so each icon can be found by counting its exact colour.
			GradientDrawable drawable = new GradientDrawable();
			drawable.setColor(color);
			drawable.setSize(20, 20);
			return drawable;
		}

		@Override
		public void addIcons(ArrayList<Drawable> icons) {
			// Icon 0 is red and icon 1 is green; the default icon is blue.
			icons.add(square(0xffff0000));
			icons.add(square(0xff00ff00));
		}

		@Override
		public Drawable getDefaultIcon() {
			return square(0xff0000ff);
		}
	}

	RaltetiaWatchView mView;
	SharedPreferences mPrefs;

	@Before
	public void setUp() {
		// 10:15:44, so the seconds wedge points left for the next few seconds
		SystemClock.setCurrentTimeMillis(Instant.parse("2026-03-10T10:15:44Z").toEpochMilli());
		mView = start();
		mPrefs = mView.getPrefs();
	}

	RaltetiaWatchView start() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		RaltetiaWatchView view = new IconFace(activity);
		activity.setContentView(view);
		return view;
	}

	static int count(Bitmap bitmap, int left, int top, int right, int bottom, int color) {
		int count = 0;
		for (int x = left; x < right; x++) {
			for (int y = top; y < bottom; y++) {
				count += (bitmap.getPixel(x, y) == color) ? 1 : 0;
			}
		}
		return count;
	}

	static int clockText(Bitmap bitmap) {
		// The clock text area, x 88 to 155 and y 24 to 135; bounds are exclusive.
		return count(bitmap, 88, 24, 156, 136, Color.WHITE);
	}

	/** The seconds wedge, 60 pixels out from the centre. */
	int wedge(Bitmap bitmap) {
		// Each second adds 6 degrees, starting at 270, which points up. At second 44 the angle is
		// 534 degrees, the same as 174, which gives the pixel (20, 86).
		double angle = Math.toRadians(270 + mView.getTime().second * 6);
		return bitmap.getPixel((int) (80 + 60 * Math.cos(angle)), (int) (80 + 60 * Math.sin(angle)));
	}

	static int[] footer(Bitmap bitmap) {
		int[] pixels = new int[160 * 18];
		// The 18 rows starting at y 140.
		bitmap.getPixels(pixels, 0, 160, 0, 140, 160, 18);
		return pixels;
	}

	static int iconTop(Bitmap bitmap, int color) {
		// Returns the first row holding the colour, or -1 if no row does.
		for (int y = 0; y < 160; y++) {
			if (count(bitmap, 0, y, 160, y + 1, color) > 0) {
				return y;
			}
		}
		return -1;
	}

	@Test
	public void drawsTheFadingInFaceWithBackgroundsAndIcons() {
		// At 0 ms the face has not faded in, so no white shows yet.
		Bitmap first = run(mView, 0);
		assertEquals(0, count(first, 0, 0, 160, 20, Color.WHITE));
		assertEquals(0, clockText(first));
		Bitmap bitmap = run(mView, 1100);
		assertTrue(count(bitmap, 0, 0, 160, 20, Color.WHITE) > 20);
		assertTrue(count(bitmap, 0, 140, 160, 158, Color.WHITE) > 20);
		assertTrue(clockText(bitmap) > 100);
		// the dark face and the light seconds wedge
		assertTrue(Color.red(bitmap.getPixel(150, 100)) < 0x30);
		assertTrue(Color.red(wedge(bitmap)) > 0xc0);
		assertTrue(count(bitmap, 0, 0, 160, 160, 0xff0000ff) > 100);

		// after 10 s the icon of 10:15 (615 / 12 = 51, odd) bounces
		Bitmap later = run(mView, 9000);
		assertEquals(0, count(later, 0, 0, 160, 160, 0xff0000ff));
		assertTrue(count(later, 0, 0, 160, 160, 0xff00ff00) > 100);
		assertNotEquals(iconTop(bitmap, 0xff0000ff), iconTop(later, 0xff00ff00));
		SystemClock.setCurrentTimeMillis(Instant.parse("2026-03-10T10:27:56Z").toEpochMilli());
		// At 10:27, 627 / 12 = 52 is even, and the red icon 0 shows.
		assertTrue(count(run(mView, 50), 0, 0, 160, 160, 0xffff0000) > 100);

		// The fade-in starts again and the text is hidden.
		mView.animateFromPreview();
		assertEquals(0, clockText(run(mView, 0)));
	}

	@Test
	public void bottomSwipesStepTheStylesWithTheirNameForTwoSeconds() {
		int[] plain = footer(run(mView, 1100));
		// With nothing saved the style starts at 1: backward goes to 0 and then wraps to 7.
		swipe(mView, 20, 120, 140, 120);
		assertEquals(0, mPrefs.getInt("mWatchStyle", -1));
		Bitmap named = run(mView, 1000);
		assertFalse(Arrays.equals(plain, footer(named)));
		swipe(mView, 20, 120, 140, 120);
		assertEquals(WatchStyle.LETTER_ISH, mView.mWatchStyle);
		assertEquals(7, mPrefs.getInt("mWatchStyle", -1));
		swipe(mView, 140, 120, 20, 120);
		swipe(mView, 140, 120, 20, 120);
		assertEquals(1, mPrefs.getInt("mWatchStyle", -1));
		// The style name shows in the footer at 1.9 s and is gone 1.2 s later.
		int[] message = footer(run(mView, 1900));
		assertFalse(Arrays.equals(plain, message));
		assertArrayEquals(plain, footer(run(mView, 1200)));
		// across the middle or sideways nothing changes
		swipe(mView, 140, 70, 20, 95);
		swipe(mView, 120, 100, 100, 20);
		assertEquals(1, mPrefs.getInt("mWatchStyle", -1));
		assertEquals(WatchBackground.SWEEP, mView.mWatchBackground);
	}

	@Test
	public void topSwipesStepTheBackgrounds() {
		Bitmap dark = run(mView, 1100);
		// Backward from the starting background 0 wraps to 4, so there are five backgrounds; two
		// forward swipes then give 0 and 1.
		swipe(mView, 20, 30, 140, 30);
		assertEquals(4, mPrefs.getInt("mWatchBackground", -1));
		swipe(mView, 140, 30, 20, 30);
		swipe(mView, 140, 30, 20, 30);
		assertEquals(1, mPrefs.getInt("mWatchBackground", -1));
		Bitmap light = run(mView, 500);
		// the face hides its text for a while to show the new background
		assertEquals(0, clockText(light));
		assertTrue(Color.red(light.getPixel(150, 100)) > 0xc0);
		assertTrue(Color.red(wedge(light)) < 0x30);
		assertFalse(Arrays.equals(footer(dark), footer(light)));
		assertTrue(clockText(run(mView, 4000)) > 0);
		assertEquals(WatchStyle.TWELVE_HOUR, mView.mWatchStyle);
	}

	@Test
	public void tapsFadeTheFaceAndDoubleTapsToggleProcrastinatorTime() {
		int[] plain = footer(run(mView, 1100));
		tap(mView, 80, 120);
		// A single tap hides the clock text at 2 s, brings it back by 4.1 s and toggles nothing.
		assertEquals(0, clockText(run(mView, 2000)));
		assertTrue(clockText(run(mView, 2100)) > 100);
		assertFalse(mPrefs.contains("mProcrastinatorTime"));

		ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
		tap(mView, 80, 30);
		// Top then bottom turns procrastinator time on, which changes the footer and lights a mark
		// in the top-left corner.
		tap(mView, 80, 120);
		assertTrue(mPrefs.getBoolean("mProcrastinatorTime", false));
		Bitmap bitmap = run(mView, 1100);
		assertFalse(Arrays.equals(plain, footer(bitmap)));
		assertTrue(count(bitmap, 4, 4, 16, 20, Color.WHITE) > 20);
		double offset = new Procrastinator().getOffset(mView.getTime(), false);
		long shift = mView.getMyNowTime().toMillis(true) - mView.getTime().toMillis(true);
		assertEquals(offset * 60000, shift, 1000);

		ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
		tap(mView, 80, 30);
		// Two top taps turn it off, and the shown time equals the real time again.
		tap(mView, 80, 30);
		assertFalse(mPrefs.getBoolean("mProcrastinatorTime", true));
		assertEquals(0, count(run(mView, 1100), 4, 4, 16, 20, Color.WHITE));
		assertEquals(mView.getTime().toMillis(true), mView.getMyNowTime().toMillis(true));
	}

	@Test
	public void unlitFaceShowsTheBatteryBar() {
		run(mView, 1100);
		// 25 of 50 is 50 %, unplugged.
		Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 25).putExtra("scale", 50).putExtra("plugged", 0);
		mView.getContext().sendStickyBroadcast(battery);
		Shadows.shadowOf((PowerManager) mView.getContext().getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
		Bitmap half = run(mView, 100);
		// The header and clock text stay. The bar at y 152 is white at x 60 and black at x 100,
		// and nothing white shows from x 120 on.
		assertEquals(Color.BLACK, half.getPixel(10, 82));
		assertTrue(count(half, 0, 0, 160, 20, Color.WHITE) > 20);
		assertTrue(clockText(half) > 100);
		assertEquals(Color.WHITE, half.getPixel(60, 152));
		assertEquals(Color.BLACK, half.getPixel(100, 152));
		assertEquals(0, count(half, 120, 140, 158, 158, Color.WHITE));

		// At 100 % unplugged the right end of the footer stays dark. Once plugged in, the bar
		// reaches x 100 and the right end shows white.
		mView.getContext().sendStickyBroadcast(battery.putExtra("level", 50));
		ShadowLooper.idleMainLooper();
		assertEquals(0, count(run(mView, 100), 120, 140, 158, 158, Color.WHITE));
		mView.getContext().sendStickyBroadcast(battery.putExtra("plugged", 2));
		ShadowLooper.idleMainLooper();
		Bitmap full = run(mView, 100);
		assertEquals(Color.WHITE, full.getPixel(100, 152));
		assertTrue(count(full, 120, 140, 158, 158, Color.WHITE) > 10);

		// taken off the screen and put back, it still gets the battery, and comes off again
		ViewGroup parent = (ViewGroup) mView.getParent();
		parent.removeView(mView);
		parent.addView(mView);
		mView.getContext().sendStickyBroadcast(battery.putExtra("level", 25));
		ShadowLooper.idleMainLooper();
		// After the view is detached and attached again, 25 of 50 still arrives as 50.
		assertEquals(50, mView.mBatteryPercent);
		parent.removeView(mView);
	}

	@Test
	public void savedSettingsAreUsedByTheNextView() {
		// Index 6 is read as LEFT_HANDED_LETTER and background 1 as INVERSE_SWEEP, which draws a
		// light face.
		mPrefs.edit().putInt("mWatchStyle", 6).putInt("mWatchBackground", 1).putBoolean("mProcrastinatorTime", true).commit();
		RaltetiaWatchView view = start();
		assertEquals(WatchStyle.LEFT_HANDED_LETTER, view.mWatchStyle);
		assertEquals(WatchBackground.INVERSE_SWEEP, view.mWatchBackground);
		Bitmap bitmap = run(view, 1100);
		assertTrue(Color.red(bitmap.getPixel(150, 100)) > 0xc0);
		assertTrue(count(bitmap, 4, 4, 16, 20, Color.WHITE) > 20);
	}
}
