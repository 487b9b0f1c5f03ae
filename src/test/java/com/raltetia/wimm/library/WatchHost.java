package com.raltetia.wimm.library;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.robolectric.shadows.ShadowLooper;

/** Does the watch's part for the tests and the runs: touches, the network coming up, the looper with a frame every 50 ms, and screenshots. */
public class WatchHost {
	public static void swipe(View view, float fromX, float fromY, float toX, float toY) {
		press(view, fromX, fromY, toX, toY, 100);
	}

	public static void press(View view, float fromX, float fromY, float toX, float toY, long holdMillis) {
		// The same down time goes in both events so they read as one gesture.
		long down = SystemClock.uptimeMillis();
		touch(view, down, down, MotionEvent.ACTION_DOWN, fromX, fromY);
		// Idling for the hold also moves uptime on, so the up event comes holdMillis later.
		ShadowLooper.idleMainLooper(holdMillis, TimeUnit.MILLISECONDS);
		touch(view, down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, toX, toY);
	}

	public static void tap(View view, float x, float y) {
		// A tap is a 100 ms press that does not move.
		swipe(view, x, y, x, y);
	}

	static void touch(View view, long down, long time, int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(down, time, action, x, y, 0);
		view.dispatchTouchEvent(event);
		// Returns the event to the pool after dispatch; it must not be used again.
		event.recycle();
	}

	/** The watch's network comes up; the fetches that it starts are waited for. */
	public static void networkUp(Context context) throws InterruptedException {
		context.sendBroadcast(new Intent("com.wimm.action.NETWORK_AVAILABLE"));
		ShadowLooper.idleMainLooper();
		fetched();
	}

	/** Waits for the fetches under way, then hands on what they got. */
	public static void fetched() throws InterruptedException {
		// Only threads alive now and named URLFetcher are waited for; one started later is not.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().equals("URLFetcher")) {
				thread.join();
			}
		}
		// Runs only after the joins, so what the finished fetches posted is handed on.
		ShadowLooper.idleMainLooper();
	}

	/** Runs the main looper for the given time, drawing the view every 50 ms as the watch's display does. */
	public static Bitmap run(View view, long millis) {
		ShadowLooper.idleMainLooper();
		Bitmap bitmap = draw(view);
		// Steps of 50 ms round up: 120 ms gives three steps, 150 ms in all, plus the first frame.
		for (long t = 0; t < millis; t += 50) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			bitmap = draw(view);
		}
		return bitmap;
	}

	public static Bitmap draw(View view) {
		// The view needs a laid-out size, since createBitmap throws on a width or height of 0.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	public static File save(Bitmap bitmap, String path) throws Exception {
		File file = new File(path);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
