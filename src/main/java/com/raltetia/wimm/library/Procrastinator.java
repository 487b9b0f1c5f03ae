package com.raltetia.wimm.library;

import android.text.format.Time;

import java.util.Calendar;
import java.util.Random;
import java.util.TimeZone;

/**
 * Holds one random offset in [0, 15) per UTC hour of a single month, plus one entry for the first
 * hour of the next month, so any time in the month falls between two entries.
 */
public class Procrastinator {
	double[] mOffsets;
	long[] mTimestamps;
	int mYear = 0;
	int mMonth = 0;
	
	public Procrastinator() {
    	// start in the current month
    	Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
    	int year = calendar.get(Calendar.YEAR);
    	int month = calendar.get(Calendar.MONTH);
    	
    	loadArrays(year, month);
	}
	
	private void loadArrays(int year, int month) {
    	mYear = year;
    	mMonth = month;
    	
    	// initialize arrays using UTC times
    	Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
    	calendar.set(year, month, 1, 0, 0, 0);
    	calendar.set(Calendar.MILLISECOND, 0);
        Random generator = new Random();
        // Seeding from the month start makes offsets repeat for the same month on every rebuild;
        // Date.getYear counts from 1900 and getMonth from 0.
        generator.setSeed(calendar.getTime().getYear() * 17 + calendar.getTime().getMonth() * 31);
        int actualMaxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    	// A 31-day month gives 31 * 24 + 1 = 745 entries; the extra slot receives the next month's
    	// first hour.
    	mTimestamps = new long[actualMaxDay * 24 + 1];
    	mOffsets = new double[actualMaxDay * 24 + 1];
    	int i = 0;
    	// Stepping hour by hour in GMT until the month changes fills exactly actualMaxDay * 24
    	// slots.
    	while (calendar.get(Calendar.MONTH) == month) {
    		mTimestamps[i] = calendar.getTimeInMillis();
    		mOffsets[i] = generator.nextDouble() * 15.0;

            // add one hour
    		calendar.add(Calendar.HOUR, 1);
    		i++;
    	}
    	
    	// seed the RNG with current time
        generator.setSeed(calendar.getTime().getYear() * 17 + calendar.getTime().getMonth() * 31);

        // handle final array element (which will be the first hour in the next month)
		mTimestamps[i] = calendar.getTimeInMillis();
		// After re-seeding with the next month's seed, this first draw is the same value that
		// month's own first entry gets, so offsets join smoothly across the boundary.
		mOffsets[i] = generator.nextDouble() * 15.0;
	}
	
	/**
	 * Returns 0.0 for null time or a time outside the loaded range; with procrastination the
	 * offset steps hourly, otherwise it is linearly interpolated between hours.
	 */
	public double getOffset(Time time, boolean procrastinationEnabled) {
		double offset = 0.0;

    	// avoid trying if given null
		if (time == null) {
			return offset;
		}

		// prepare parameters using UTC
        Time uTime = new Time(time);
        uTime.switchTimezone("UTC");
		long ts = uTime.toMillis(true);
		
		// load arrays if not ready
		if (uTime.month != mMonth || uTime.year != mYear || 
			mTimestamps == null || mOffsets == null) {
			// Rebuilding on a month change replaces both arrays, so alternating months rebuilds
			// every call.
			loadArrays(uTime.year, uTime.month);
		}

		// avoid trying if arrays are null
		if (mTimestamps == null || mOffsets == null) {
			return offset;
		}
		
		// use binary search for desired timestamp
		int l = 0;
		int u = mTimestamps.length - 1;
		// Narrows until l and u bracket ts within one hour; exact matches leave ts at l.
		while (l + 1 < u) {
			int m = (u + l) / 2;
			if (ts < mTimestamps[l]) {
				u = l;
			} else if (ts == mTimestamps[l]) {
				u = l + 1;
			} else if (ts > mTimestamps[l] && ts < mTimestamps[m]) {
				u = m;
			} else if (ts == mTimestamps[m]) {
				l = m;
				u = m + 1;
			} else if (ts > mTimestamps[m] && ts < mTimestamps[u]) {
				l = m;
			} else if (ts == mTimestamps[u]) {
				l = u - 1;
			} else if (ts > mTimestamps[u]) {
				l = u;
			}
		}
		
		// check bounds
		if (ts < mTimestamps[l] || ts > mTimestamps[u]) {
			return offset;
		}

		// return desired value either at mOffsets[u] or in between,
		// based on how procrastinationEnabled is set
		if (procrastinationEnabled) {
			offset = mOffsets[u];
		} else {
			// Example: ts 30 minutes past l with offsets 4 and 10 gives 4 + 0.5 * 6 = 7.
			offset = mOffsets[l] + 
				(ts - mTimestamps[l]) * (mOffsets[u] - mOffsets[l]) / 
				(mTimestamps[u] - mTimestamps[l]);
		}
		
		return offset;
	}	
}
