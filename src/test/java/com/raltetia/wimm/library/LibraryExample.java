package com.raltetia.wimm.library;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.text.format.Time;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * README's example command: a small face built on the library, with a footer fetched from a URL
 * and sprites over the face. The host's part (the screen, the activity, the network coming up
 * and a local server) is done here; the face writes target/library-example.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w160dp-h160dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LibraryExample {
	/** The face, as a developer of the library writes one. */
	static class NewsFace extends RaltetiaWatchView {
		URLFetcher mFetcher;
		Sprites mSprites;
		/**
		 * This stays null until data arrives, unless the fetcher already holds data from an
		 * earlier fetch.
		 */
		String mNews = null;

		NewsFace(Context context, String url) {
			super(context, null);
			mFetcher = new URLFetcher(url, 30, this);
			mNews = mFetcher.getPreviousData();
			mSprites = new Sprites(getResources(), 4);
			mSprites.addSpriteResourceID(android.R.drawable.star_big_on);
			mSprites.addSpriteResourceID(android.R.drawable.ic_dialog_info);
			// This is called after both IDs are added.
			mSprites.loadSprites();
		}

		@Override
		public void onUrlDataReceived(String url, String data) {
			// The server's body ends with a newline, which would otherwise be drawn in the footer.
			mNews = data.trim();
		}

		@Override
		public String getFooterText(boolean screenshot) {
			// Until news arrives, the library's own footer shows.
			return (mNews != null) ? mNews : super.getFooterText(screenshot);
		}

		@Override
		public void beforeDrawWatchface(Canvas canvas, Time t, int alpha) {
			// Sprites move before the face is drawn and are drawn after it, so they lie over the
			// face.
			mSprites.moveSprites(this);
		}

		@Override
		public void afterDrawWatchface(Canvas canvas, Time t, int alpha) {
			mSprites.drawSprites(canvas, alpha);
		}
	}

	@Test
	public void run() throws Exception {
		// Port 0 lets the system pick a free port; the actual port is read back for the URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/weather", exchange -> {
			byte[] body = "Cloudy, 12 C\n".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		Activity activity = Robolectric.setupActivity(Activity.class);
		NewsFace face = new NewsFace(activity, "http://127.0.0.1:" + server.getAddress().getPort() + "/weather");
		activity.setContentView(face);
		// The fetcher only starts once the host reports the network as up.
		WatchHost.networkUp(activity);
		File file = WatchHost.save(WatchHost.run(face, 2000), "target/library-example.png");
		// The argument 0 stops the server without waiting for open exchanges.
		server.stop(0);
		System.out.println(file.getAbsolutePath());
		System.out.println("fetched: " + face.mFetcher.getPreviousData());
	}
}
