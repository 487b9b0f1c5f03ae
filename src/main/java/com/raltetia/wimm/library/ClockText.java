package com.raltetia.wimm.library;

import android.text.format.Time;

import java.util.Locale;

/**
 * Gives the clock's digits and words. In the words a space is a place where a line may break,
 * "-" is one more such place for the styles that break at hyphens, "_" shows as a space within a
 * line and "+" as a hyphen.
 */
public class ClockText {
	public enum LetterCase {
		LOWER_CASE, UPPER_CASE
	};

	public enum ClockStyle {
		TWELVE_HOUR, AM_PM, MILITARY, LEFT_HANDED, ISH
	};

	static final String[]	kOnes				= { "zero", "one", "two", "three", "four", "five", "six", "seven", "eight", "nine", "ten",
			"eleven", "twelve", "thirteen", "fourteen", "fifteen", "sixteen", "seventeen", "eighteen", "nineteen" };
	static final String[]	kTens				= { "", "", "twenty", "thirty", "forty", "fifty" };

	public static final String		kMinutesBefore		= "to";
	public static final String		kMinutesAfter		= "past";
	public static final String[]	kTwelveHours		= new String[12];
	public static final String[]	kTwelveMinutes		= new String[60];
	public static final String[]	kMilitaryHours		= new String[24];
	public static final String[]	kMilitaryMinutes	= new String[60];
	public static final String[]	kLeftHandedMinutes	= new String[31];

	static {
		for (int i = 0; i < 60; i++) {
			// 10:05 reads "ten oh five", 10:00 "ten o'clock"; 06:05 reads "zero six zero five",
			// 23:00 "twenty-three hundred".
			kTwelveMinutes[i] = (i == 0) ? "o'clock" : (i < 10) ? "oh_" + kOnes[i] : number(i, "-");
			kMilitaryMinutes[i] = (i == 0) ? "hundred" : (i < 10) ? "zero_" + kOnes[i] : number(i, "-");
			if (i < 24) {
				kMilitaryHours[i] = (i == 0) ? "zero" : (i < 10) ? "zero_" + kOnes[i] : number(i, "+");
			}
			if (i < 12) {
				kTwelveHours[i] = (i == 0) ? "twelve" : kOnes[i];
			}
			// Left-handed minutes run only to 30, because later minutes are read as the minutes
			// left before the next hour.
			if (i <= 30) {
				kLeftHandedMinutes[i] = (i == 15) ? "quarter" : (i == 30) ? "half" : number(i, "-");
			}
		}
	}

	LetterCase	mLetterCase;
	ClockStyle	mClockStyle;
	boolean		mColon;

	public ClockText(LetterCase letterCase, ClockStyle clockStyle, boolean colon) {
		mLetterCase = letterCase;
		mClockStyle = clockStyle;
		mColon = colon;
	}

	/**
	 * The value must be 0 to 59, since kTens has six entries; for example number(45, "-") gives
	 * "forty-five" and number(40, "-") gives "forty".
	 */
	static String number(int value, String joiner) {
		if (value < 20) {
			return kOnes[value];
		}
		if (value % 10 == 0) {
			return kTens[value / 10];
		}
		return kTens[value / 10] + joiner + kOnes[value % 10];
	}

	/**
	 * Military time gives two-digit hours 00 to 23; the other styles give hours 1 to 12 without a
	 * leading zero. The minutes always have two digits.
	 */
	public String getClockDigits(Time t) {
		String colon = mColon ? ":" : "";
		if (mClockStyle == ClockStyle.MILITARY) {
			// Locale.US keeps the digits ASCII whatever the device locale is.
			return String.format(Locale.US, "%02d%s%02d", t.hour, colon, t.minute);
		}
		// Both hour 0 and hour 12 become 12, so midnight reads "12:00", not "0:00".
		int hour = t.hour % 12;
		if (hour == 0) {
			hour = 12;
		}
		return String.format(Locale.US, "%d%s%02d", hour, colon, t.minute);
	}

	public String getClockAMPM(Time t) {
		return applyCase(t.hour < 12 ? "AM" : "PM");
	}

	public String getClockText(Time t) {
		String hour = kTwelveHours[t.hour % 12];
		// At hours 11 and 23, (hour + 1) % 12 is 0, which gives "twelve".
		String nextHour = kTwelveHours[(t.hour + 1) % 12];
		int minute = t.minute;
		String text;
		switch (mClockStyle) {
			case MILITARY:
				text = kMilitaryHours[t.hour] + " " + kMilitaryMinutes[minute];
				break;
			case LEFT_HANDED:
				// Minutes first: past the hour up to the half hour, then to the next hour.
				if (minute == 0) {
					text = hour + "_o'clock";
				} else if (minute <= 30) {
					text = kLeftHandedMinutes[minute] + " " + kMinutesAfter + " " + hour;
				} else {
					// Minute 31 uses kLeftHandedMinutes[29], so it reads "twenty-nine to" the next
					// hour.
					text = kLeftHandedMinutes[60 - minute] + " " + kMinutesBefore + " " + nextHour;
				}
				break;
			case ISH:
				// About the time, on at most two lines: each band is centred on its quarter.
				if (minute < 8) {
					text = hour + "-ish";
				} else if (minute < 23) {
					text = "quarter-past " + hour;
				} else if (minute < 38) {
					text = "half-past " + hour;
				} else if (minute < 53) {
					text = "quarter-to " + nextHour;
				} else {
					text = nextHour + "-ish";
				}
				break;
			default:
				text = hour + " " + kTwelveMinutes[minute];
				break;
		}
		return applyCase(text);
	}

	String applyCase(String text) {
		if (mLetterCase == LetterCase.UPPER_CASE) {
			// A fixed locale keeps case mapping the same on every device; for example, "i" always
			// becomes "I".
			return text.toUpperCase(Locale.US);
		}
		return text.toLowerCase(Locale.US);
	}
}
