/*
 * Runs the Monogram activity under Robolectric on a 160 by 160 mdpi screen. It lets the face run
 * for three seconds through WatchHost, saves the resulting bitmap and prints the file's absolute
 * path.
 */
package com.raltetia.watch.monogram;

import android.os.SystemClock;
import android.view.View;

import com.raltetia.wimm.library.WatchHost;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** README's start command: runs the face as the watch shows it and writes target/monogram.png. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w160dp-h160dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MonogramStart {
	@Test
	public void start() throws Exception {
		// Sets the emulated clock to the host's real time, so the saved picture shows the current
		// time.
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		MonogramActivity activity = Robolectric.setupActivity(MonogramActivity.class);
		View face = activity.getWindow().getDecorView();
		File file = WatchHost.save(WatchHost.run(face, 3000), "target/monogram.png");
		System.out.println(file.getAbsolutePath());
	}
}
