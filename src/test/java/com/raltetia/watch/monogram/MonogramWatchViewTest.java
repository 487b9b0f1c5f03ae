/*
 * Drives the Monogram face through its activity and checks drawn pixels and the values saved in
 * the "Raltetia Watch" preferences. The gestures are swipes, taps and presses at screen
 * coordinates, plus broadcasts and activity restarts. The expectations are: swipes in the top half
 * (y below 80) step the colour set or, in edit mode, the top letter; swipes in the bottom half
 * step the typeface or the bottom letter. A top-then-bottom double tap toggles edit mode, and a
 * double tap within one half toggles procrastinator time. Each test starts from a newly set-up
 * activity with the clock fixed at 10:15.
 */
package com.raltetia.watch.monogram;

import static com.raltetia.wimm.library.WatchHost.draw;
import static com.raltetia.wimm.library.WatchHost.press;
import static com.raltetia.wimm.library.WatchHost.run;
import static com.raltetia.wimm.library.WatchHost.swipe;
import static com.raltetia.wimm.library.WatchHost.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.ViewGroup;

import com.raltetia.wimm.library.Procrastinator;

import java.time.Instant;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w160dp-h160dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MonogramWatchViewTest {
	ActivityController<MonogramActivity> mController;
	MonogramWatchView mView;
	SharedPreferences mPrefs;

	@Before
	public void setUp() {
		// A fixed clock keeps the drawn digits and the procrastinator offset the same from run to
		// run, so exact pixel checks can hold.
		SystemClock.setCurrentTimeMillis(Instant.parse("2026-03-10T10:15:00Z").toEpochMilli());
		mController = Robolectric.buildActivity(MonogramActivity.class).setup();
		mView = face();
		// The face's settings are read back from this file by key, so every preference assertion
		// sees what the face saved.
		mPrefs = mView.getContext().getSharedPreferences("Raltetia Watch", Context.MODE_PRIVATE);
	}

	MonogramWatchView face() {
		// MonogramActivity sets the face as the content frame's only child, so child 0 is the
		// view. After recreate this must be looked up again, because the old view belongs to the
		// destroyed activity.
		return (MonogramWatchView) ((ViewGroup) mController.get().findViewById(android.R.id.content)).getChildAt(0);
	}

	/** The activity is made again; its new face has run past the switch to the saved monogram. */
	void restart() {
		// The new activity reads the same preferences file, which is how saved settings reach the
		// restarted face.
		mController.recreate();
		mView = face();
		run(mView, 2600);
	}

	static int[] centre(Bitmap bitmap) {
		int[] pixels = new int[80 * 160];
		// Copies the 80 columns from x 40 to 119 at full height (stride 80). This strip holds the
		// monogram letters and leaves out the side digit columns at x 4 to 32 and 128 to 156,
		// which change with time, so two pictures can be compared pixel for pixel.
		bitmap.getPixels(pixels, 0, 80, 40, 0, 80, 160);
		return pixels;
	}

	/** The first of two taps is more than 1 s after any earlier tap. */
	void doubleTap(float firstY, float secondY) {
		// Moving the looper clock 1.5 s on keeps the first tap from pairing with any tap sent
		// earlier.
		ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
		tap(mView, 80, firstY);
		tap(mView, 80, secondY);
	}

	static boolean anyPixel(Bitmap bitmap, int left, int top, int right, int bottom, int rMin, int gMax) {
		// Right and bottom bounds are exclusive, and the scan stops at the first match. For
		// example, with rMin 200 and gMax 120, a pixel with red 230 and green 90 counts, but one
		// with green 130 does not; rMin 0 with gMax 0x40 accepts any red value.
		for (int x = left; x < right; x++) {
			for (int y = top; y < bottom; y++) {
				int c = bitmap.getPixel(x, y);
				if (Color.red(c) >= rMin && Color.green(c) <= gMax) {
					return true;
				}
			}
		}
		return false;
	}

	static boolean editMark(Bitmap bitmap) {
		// Looks for a strongly red pixel in the bottom-right corner (x 124 to 159, y 120 to 159);
		// its presence is what the tests take as edit mode.
		return anyPixel(bitmap, 124, 120, 160, 160, 200, 120);
	}

	@Test
	public void startsAndDrawsTheFace() {
		Bitmap bitmap = run(mView, 1000);
		// These exact colours belong to colour set 0; the settings test expects other values at
		// the same points with set 2.
		assertEquals(0xffffffe8, bitmap.getPixel(2, 2));
		assertEquals(0xffffffe8, bitmap.getPixel(158, 150));
		assertEquals(0xffd0d0b8, bitmap.getPixel(38, 40));
		// The middle line at y 79 divides the top and bottom gesture halves and is expected to be
		// strongly red.
		int line = bitmap.getPixel(60, 79);
		assertTrue(Color.red(line) > 200 && Color.green(line) < 100);
		// the column digits and the monogram letters are drawn in the text colour
		assertTrue(anyPixel(bitmap, 4, 60, 32, 100, 0, 0x40));
		assertTrue(anyPixel(bitmap, 128, 60, 156, 100, 0, 0x40));
		assertTrue(anyPixel(bitmap, 40, 4, 120, 76, 0, 0x40));
		assertTrue(anyPixel(bitmap, 40, 84, 120, 156, 0, 0x40));
	}

	@Test
	public void topSwipesStepTheColorSetsAndWrap() {
		run(mView, 1600);
		swipe(mView, 140, 30, 20, 30);
		// Half a second after the swipe the corner holds neither the old nor the new colour, so
		// the change is still fading; by 1.1 s it has finished.
		Bitmap halfway = run(mView, 500);
		assertNotEquals(0xffffffe8, halfway.getPixel(2, 2));
		assertNotEquals(0xff808098, halfway.getPixel(2, 2));
		assertEquals(0xff808098, run(mView, 600).getPixel(2, 2));
		assertEquals(1, mPrefs.getInt("mColorIndex", -1));
		swipe(mView, 20, 30, 140, 30);
		// Two backward swipes from set 1 go to 0 and then wrap to 3, the last of four sets.
		swipe(mView, 20, 30, 140, 30);
		assertEquals(0xff000018, run(mView, 1100).getPixel(2, 2));
		assertEquals(3, mPrefs.getInt("mColorIndex", -1));
		// A forward swipe from set 3 wraps to 0.
		swipe(mView, 140, 30, 20, 30);
		assertEquals(0, mPrefs.getInt("mColorIndex", -1));
	}

	@Test
	public void bottomSwipesStepTheMonogramTypeface() {
		Bitmap serif = run(mView, 2100);
		// With nothing saved the typeface index starts at 1: forward gives 2, then 3, then wraps
		// to 0, and a backward swipe from 0 wraps to 3.
		swipe(mView, 140, 120, 20, 120);
		assertEquals(2, mPrefs.getInt("mMonogramTypeface", -1));
		Bitmap cursive = run(mView, 600);
		swipe(mView, 140, 120, 20, 120);
		assertEquals(3, mPrefs.getInt("mMonogramTypeface", -1));
		Bitmap digital = run(mView, 600);
		assertFalse(serif.sameAs(cursive));
		assertFalse(cursive.sameAs(digital));
		swipe(mView, 140, 120, 20, 120);
		assertEquals(0, mPrefs.getInt("mMonogramTypeface", -1));
		swipe(mView, 20, 120, 140, 120);
		assertEquals(3, mPrefs.getInt("mMonogramTypeface", -1));
		// the colour set is left alone
		assertEquals(-1, mPrefs.getInt("mColorIndex", -1));
		restart();
		// The restarted face draws the same centre strip as before the restart, so the typeface
		// index was saved and read back.
		assertArrayEquals(centre(digital), centre(draw(mView)));
	}

	@Test
	public void topThenBottomDoubleTapEditsTheLettersWithWrap() {
		run(mView, 2100);
		assertFalse(editMark(draw(mView)));
		doubleTap(30, 120);
		// The edit mark shows within 100 ms of the second tap.
		assertTrue(editMark(run(mView, 100)));
		swipe(mView, 140, 30, 20, 30);
		// The letters start at "A" on top and "M" below. A forward swipe takes "A" to "B"; two
		// backward swipes go "B", "A", " ", and one more wraps to "9", so " " is first and "9"
		// last in the letter set.
		assertEquals("B", mPrefs.getString("mTopLetter", null));
		swipe(mView, 20, 30, 140, 30);
		swipe(mView, 20, 30, 140, 30);
		assertEquals(" ", mPrefs.getString("mTopLetter", null));
		swipe(mView, 20, 30, 140, 30);
		assertEquals("9", mPrefs.getString("mTopLetter", null));
		swipe(mView, 140, 30, 20, 30);
		assertEquals(" ", mPrefs.getString("mTopLetter", null));
		swipe(mView, 20, 120, 140, 120);
		// A backward bottom swipe takes "M" to "L".
		assertEquals("L", mPrefs.getString("mBottomLetter", null));
		// editing swipes leave the colour set and typeface alone
		assertFalse(mPrefs.contains("mColorIndex"));
		assertFalse(mPrefs.contains("mMonogramTypeface"));
		Bitmap edited = run(mView, 600);
		restart();
		Bitmap restarted = draw(mView);
		assertArrayEquals(centre(edited), centre(restarted));
		// The saved letters survive the restart, but edit mode does not.
		assertFalse(editMark(restarted));
	}

	@Test
	public void editModeEnds() {
		run(mView, 2100);
		doubleTap(30, 120);
		// The swipe comes 9 s into edit mode. The mark is still there 9 s later, at 18 s, and gone
		// by 19.1 s, which is 10.1 s after the change.
		run(mView, 9000);
		swipe(mView, 140, 120, 20, 120);
		// a change keeps it alive for another 10 s
		assertTrue(editMark(run(mView, 9000)));
		assertFalse(editMark(run(mView, 1100)));

		doubleTap(30, 120);
		assertTrue(editMark(run(mView, 100)));
		// A second top-then-bottom double tap leaves edit mode.
		doubleTap(30, 120);
		assertFalse(editMark(run(mView, 100)));

		doubleTap(30, 120);
		assertTrue(editMark(run(mView, 100)));
		// Screen-off also ends edit mode.
		mView.getContext().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		assertFalse(editMark(run(mView, 100)));
		// out of edit mode a top swipe steps the colours again
		swipe(mView, 140, 30, 20, 30);
		assertEquals(1, mPrefs.getInt("mColorIndex", -1));
	}

	@Test
	public void doubleTapInOneHalfTogglesProcrastinatorTime() {
		Bitmap regular = run(mView, 2100);
		// Before procrastinator time is on, this top-left pixel is reddish.
		assertTrue(Color.red(regular.getPixel(6, 12)) > 0x80);
		doubleTap(120, 120);
		assertTrue(mPrefs.getBoolean("mProcrastinatorTime", false));
		Bitmap procrastinated = run(mView, 1100);
		assertEquals(0xff202020, procrastinated.getPixel(6, 12));
		// The face's shown time should lead the real time by the offset in minutes times 60000 ms,
		// within one second. For example, an offset of 7.5 gives a 450000 ms lead.
		double offset = new Procrastinator().getOffset(mView.getTime(), false);
		assertTrue(offset > 0 && offset < 15);
		long shift = mView.getMyNowTime(false).toMillis(true) - mView.getTime().toMillis(true);
		assertEquals(offset * 60000, shift, 1000);
		assertFalse(regular.sameAs(procrastinated));

		doubleTap(30, 30);
		assertFalse(mPrefs.getBoolean("mProcrastinatorTime", true));
		// After a top-half double tap turns it off, the face draws exactly the earlier picture
		// again. A top-top double tap also never enters edit mode.
		assertTrue(run(mView, 1100).sameAs(regular));
		assertFalse(editMark(draw(mView)));
	}

	@Test
	public void gesturesCountOnlyWithinTheirLimits() {
		run(mView, 2100);
		// across the middle line, too short, too much drift: no swipe
		swipe(mView, 140, 70, 20, 95);
		swipe(mView, 100, 30, 21, 30);
		swipe(mView, 140, 30, 20, 60);
		// a slow tap is no quick press, and two taps more than 1 s apart are no double tap
		ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
		press(mView, 80, 30, 80, 30, 300);
		// After a 300 ms press, a 100 ms press and then a tap 1.1 s later are too far apart to
		// pair.
		press(mView, 80, 30, 80, 30, 100);
		ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
		tap(mView, 80, 30);
		// a tap that moves 10 pixels is no tap
		ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
		tap(mView, 80, 30);
		swipe(mView, 80, 30, 90, 30);
		assertFalse(mPrefs.contains("mColorIndex"));
		assertFalse(mPrefs.contains("mMonogramTypeface"));
		assertFalse(mPrefs.contains("mProcrastinatorTime"));
		// a double tap across the halves the other way round (bottom then top) does nothing
		doubleTap(120, 30);
		assertFalse(editMark(run(mView, 100)));
		assertFalse(mPrefs.contains("mProcrastinatorTime"));
		// a third quick tap does not pair with the second
		doubleTap(30, 30);
		tap(mView, 80, 30);
		// The first two quick taps turn procrastinator time on. The third does not pair with the
		// second, because a pairing would have turned it back off.
		assertTrue(mPrefs.getBoolean("mProcrastinatorTime", false));
	}

	@Test
	public void unlitPluggedInFaceShowsTheBattery() {
		Bitmap lit = run(mView, 2100);
		// 190 of 200 is 95 %, plugged in. While the screen is interactive, no battery bar replaces
		// the background at (10, 150).
		Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 190).putExtra("scale", 200).putExtra("plugged", 1);
		mView.getContext().sendStickyBroadcast(battery);
		ShadowLooper.idleMainLooper();
		assertEquals(0xffffffe8, draw(mView).getPixel(10, 150));
		PowerManager power = (PowerManager) mView.getContext().getSystemService(Context.POWER_SERVICE);
		// With the screen not interactive, the face turns black and white with light letters.
		Shadows.shadowOf(power).setIsInteractive(false);
		Bitmap full = run(mView, 100);
		assertEquals(Color.BLACK, full.getPixel(38, 40));
		assertEquals(Color.WHITE, full.getPixel(10, 150));
		assertTrue(anyPixel(full, 40, 4, 120, 76, 0xf0, 0xff));

		// At 170 of 200 (85 %), the bar at x 10 is black at y 119 and white at y 123, so its top
		// lies between them.
		mView.getContext().sendStickyBroadcast(battery.putExtra("level", 170));
		ShadowLooper.idleMainLooper();
		Bitmap low = run(mView, 100);
		assertEquals(Color.WHITE, low.getPixel(10, 150));
		assertEquals(Color.BLACK, low.getPixel(10, 119));
		assertEquals(Color.WHITE, low.getPixel(10, 123));
		// the percentage shows at 90 % and above only
		boolean same = true;
		for (int x = 17; x < 36; x++) {
			for (int y = 138; y < 158; y++) {
				same &= low.getPixel(x, y) == full.getPixel(x, y);
			}
		}
		assertFalse(same);

		// Once unplugged, the bar at (10, 150) goes.
		mView.getContext().sendStickyBroadcast(battery.putExtra("plugged", 0));
		ShadowLooper.idleMainLooper();
		assertEquals(Color.BLACK, run(mView, 100).getPixel(10, 150));

		// taken off the screen and put back, it still gets the battery, and comes off again
		ViewGroup parent = (ViewGroup) mView.getParent();
		parent.removeView(mView);
		parent.addView(mView);
		mView.getContext().sendStickyBroadcast(battery.putExtra("level", 190));
		ShadowLooper.idleMainLooper();
		// After the view is detached and attached again, the next broadcast still arrives: 190 of
		// 200 gives 95.
		assertEquals(95, mView.mBatteryPercent);
		parent.removeView(mView);
	}

	@Test
	public void settingsAreUsedAtTheNextStart() {
		// Sets colour set 2, typeface 0, letters "Q" and "7", and procrastinator time before the
		// restart.
		mPrefs.edit().putInt("mColorIndex", 2).putInt("mMonogramTypeface", 0).putString("mTopLetter", "Q").putString("mBottomLetter", "7")
				.putBoolean("mProcrastinatorTime", true).commit();
		mController.recreate();
		mView = face();
		// "A" and "M" until the saved letters fade in after 1.5 s
		Bitmap opening = run(mView, 1000);
		Bitmap bitmap = run(mView, 1600);
		assertFalse(Arrays.equals(centre(opening), centre(bitmap)));
		assertEquals(0xff808068, bitmap.getPixel(2, 2));
		assertEquals(0xff505038, bitmap.getPixel(38, 40));
		assertEquals(0xffe0e0e0, bitmap.getPixel(6, 12));
		// With procrastinator time on, the shown time is later than the real time.
		assertTrue(mView.getMyNowTime(false).toMillis(true) > mView.getTime().toMillis(true));
	}
}
