/*
 * Checks the digits, AM/PM and word strings ClockText builds for each clock style against written
 * expectations. It then draws a RaltetiaWatchView for each of eight saved style indices and counts
 * white pixels where the clock text goes. The expected words keep ClockText's "_", "+" and "-"
 * markers as they are.
 */
package com.raltetia.wimm.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.text.format.Time;

import com.raltetia.wimm.library.ClockText.ClockStyle;
import com.raltetia.wimm.library.ClockText.LetterCase;

import java.time.Instant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w160dp-h160dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClockTextTest {
	static Time at(int hour, int minute) {
		Time t = new Time("UTC");
		// Time.set takes second, minute, hour, day, month and year in that order. Only hour and
		// minute matter to ClockText, and UTC keeps them from shifting.
		t.set(0, minute, hour, 10, 2, 2026);
		return t;
	}

	static String words(ClockStyle style, int hour, int minute) {
		// Lower case and no colon, so only the style changes the result.
		return new ClockText(LetterCase.LOWER_CASE, style, false).getClockText(at(hour, minute));
	}

	@Test
	public void digitsShowTheHourByStyle() {
		ClockText twelve = new ClockText(LetterCase.UPPER_CASE, ClockStyle.TWELVE_HOUR, true);
		// Hours 0 and 12 both give hour % 12 == 0, which is shown as 12.
		assertEquals("12:00", twelve.getClockDigits(at(0, 0)));
		assertEquals("12:00", twelve.getClockDigits(at(12, 0)));
		assertEquals("9:05", twelve.getClockDigits(at(21, 5)));
		// 13 % 12 is 1, and without a colon 13:05 reads "105".
		assertEquals("105", new ClockText(LetterCase.UPPER_CASE, ClockStyle.AM_PM, false).getClockDigits(at(13, 5)));
		ClockText military = new ClockText(LetterCase.UPPER_CASE, ClockStyle.MILITARY, true);
		assertEquals("09:05", military.getClockDigits(at(9, 5)));
		assertEquals("00:00", military.getClockDigits(at(0, 0)));
		assertEquals("2300", new ClockText(LetterCase.UPPER_CASE, ClockStyle.MILITARY, false).getClockDigits(at(23, 0)));
	}

	@Test
	public void amPmTurnsAtNoonInTheLetterCase() {
		ClockText upper = new ClockText(LetterCase.UPPER_CASE, ClockStyle.AM_PM, true);
		assertEquals("AM", upper.getClockAMPM(at(0, 0)));
		assertEquals("AM", upper.getClockAMPM(at(11, 59)));
		assertEquals("PM", upper.getClockAMPM(at(12, 0)));
		assertEquals("pm", new ClockText(LetterCase.LOWER_CASE, ClockStyle.AM_PM, true).getClockAMPM(at(23, 59)));
	}

	@Test
	public void twelveHourAndMilitaryWords() {
		assertEquals("ten o'clock", words(ClockStyle.TWELVE_HOUR, 10, 0));
		// Hour 22 uses kTwelveHours[22 % 12 = 10], which is "ten", and minute 5 gives "oh_five".
		assertEquals("ten oh_five", words(ClockStyle.TWELVE_HOUR, 22, 5));
		assertEquals("ten ten", words(ClockStyle.TWELVE_HOUR, 10, 10));
		assertEquals("ten forty-five", words(ClockStyle.TWELVE_HOUR, 10, 45));
		assertEquals("twelve thirteen", words(ClockStyle.TWELVE_HOUR, 0, 13));
		// Military hours join with "+": number(23, "+") is "twenty" + "+" + "three", and minute 0
		// is "hundred".
		assertEquals("twenty+three hundred", words(ClockStyle.MILITARY, 23, 0));
		// 20 % 10 == 0, so kTens[2] is used with no joiner.
		assertEquals("twenty twenty", words(ClockStyle.MILITARY, 20, 20));
		assertEquals("zero_six zero_five", words(ClockStyle.MILITARY, 6, 5));
		assertEquals("fifteen forty-five", words(ClockStyle.MILITARY, 15, 45));
		// Hour 0 is plain "zero", not "zero_zero".
		assertEquals("zero thirty", words(ClockStyle.MILITARY, 0, 30));
		assertEquals("TEN O'CLOCK", new ClockText(LetterCase.UPPER_CASE, ClockStyle.TWELVE_HOUR, false).getClockText(at(10, 0)));
	}

	@Test
	public void leftHandedWordsTurnAfterTheHalfHour() {
		assertEquals("ten_o'clock", words(ClockStyle.LEFT_HANDED, 10, 0));
		assertEquals("one past ten", words(ClockStyle.LEFT_HANDED, 10, 1));
		assertEquals("quarter past ten", words(ClockStyle.LEFT_HANDED, 10, 15));
		assertEquals("seventeen past ten", words(ClockStyle.LEFT_HANDED, 10, 17));
		assertEquals("half past ten", words(ClockStyle.LEFT_HANDED, 10, 30));
		// Minute 31 uses kLeftHandedMinutes[60 - 31 = 29] and the next hour.
		assertEquals("twenty-nine to eleven", words(ClockStyle.LEFT_HANDED, 10, 31));
		assertEquals("twenty to eleven", words(ClockStyle.LEFT_HANDED, 22, 40));
		assertEquals("quarter to twelve", words(ClockStyle.LEFT_HANDED, 11, 45));
		// 60 - 59 = 1 gives "one", and (23 + 1) % 12 = 0 gives "twelve".
		assertEquals("one to twelve", words(ClockStyle.LEFT_HANDED, 23, 59));
		assertEquals("QUARTER TO TWELVE", new ClockText(LetterCase.UPPER_CASE, ClockStyle.LEFT_HANDED, false).getClockText(at(11, 45)));
	}

	@Test
	public void ishWordsKeepToTheirBands() {
		// Each pair checks the last minute of one band and the first of the next, at the edges 8,
		// 23, 38 and 53.
		assertEquals("ten-ish", words(ClockStyle.ISH, 10, 0));
		assertEquals("ten-ish", words(ClockStyle.ISH, 10, 7));
		assertEquals("quarter-past ten", words(ClockStyle.ISH, 10, 8));
		assertEquals("quarter-past ten", words(ClockStyle.ISH, 10, 22));
		assertEquals("half-past ten", words(ClockStyle.ISH, 10, 23));
		assertEquals("half-past ten", words(ClockStyle.ISH, 10, 37));
		assertEquals("quarter-to eleven", words(ClockStyle.ISH, 10, 38));
		assertEquals("quarter-to eleven", words(ClockStyle.ISH, 10, 52));
		assertEquals("eleven-ish", words(ClockStyle.ISH, 10, 53));
		assertEquals("twelve-ish", words(ClockStyle.ISH, 11, 55));
		assertEquals("twelve-ish", words(ClockStyle.ISH, 23, 55));
		// Hour 12 gives index 0, so the next hour is index 1, "one".
		assertEquals("quarter-to one", words(ClockStyle.ISH, 12, 45));
	}

	@Test
	public void everyStyleDrawsItsText() {
		Context context = Robolectric.setupActivity(Activity.class);
		// 10:15:44, so the seconds wedge points left and leaves the right half dark
		SystemClock.setCurrentTimeMillis(Instant.parse("2026-03-10T10:15:44Z").toEpochMilli());
		for (int style = 0; style < 8; style++) {
			// Each new view reads mWatchStyle at construction, so the value is saved before the
			// view is made.
			context.getSharedPreferences("Raltetia Watch", Context.MODE_PRIVATE).edit().putInt("mWatchStyle", style).commit();
			Activity activity = Robolectric.setupActivity(Activity.class);
			RaltetiaWatchView view = new RaltetiaWatchView(activity, null);
			activity.setContentView(view);
			Bitmap bitmap = WatchHost.run(view, 1100);
			int white = 0;
			// The region from x 88 to 155 and y 24 to 135 lies away from the header, footer and
			// wedge, so more than 100 white pixels there means the text was drawn.
			for (int x = 88; x < 156; x++) {
				for (int y = 24; y < 136; y++) {
					white += (bitmap.getPixel(x, y) == 0xffffffff) ? 1 : 0;
				}
			}
			assertTrue("style " + style, white > 100);
		}
	}
}
