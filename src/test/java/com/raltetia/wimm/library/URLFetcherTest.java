/*
 * Tests URLFetcher against a local HTTP server on the loopback address, with a view subclass that
 * records each body handed to it. The clock is pinned through SystemClock and moved on by whole
 * minutes, so stored fetch times and refresh decisions are exact. Fetches start from a
 * NETWORK_AVAILABLE broadcast and run off the main thread; WatchHost joins those threads and
 * drains the main looper before the tests read the received bodies, getPreviousData and the
 * preferences stored under keys built from the URL's SHA1.
 */
package com.raltetia.wimm.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class URLFetcherTest {
	/** Keeps what the fetcher hands on. */
	static class DataFace extends RaltetiaWatchView {
		ArrayList<String> mReceived = new ArrayList<String>();

		DataFace(Context context) {
			super(context, null);
		}

		@Override
		public void onUrlDataReceived(String url, String data) {
			// Only the body is kept and the url is dropped, so tests compare bodies in arrival
			// order.
			mReceived.add(data);
		}
	}

	HttpServer mServer;
	AtomicInteger mHits = new AtomicInteger();
	/**
	 * A count of zero lets the handler answer at once; a test swaps in a count of one to hold the
	 * answer back, and the handler reads this field on each request.
	 */
	CountDownLatch mAnswer = new CountDownLatch(0);
	String mURL;
	DataFace mView;

	@Before
	public void setUp() throws Exception {
		SystemClock.setCurrentTimeMillis(Instant.parse("2026-03-10T10:15:00Z").toEpochMilli());
		// Port 0 has the system pick a free port, read back into mURL below.
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/news", exchange -> {
			try {
				// The five second cap keeps a latch that is never released from holding the server
				// thread for good; an interrupt just lets the answer go out.
				mAnswer.await(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
			// Each answered request bumps the counter, so bodies read news 1, news 2 and so on,
			// and mHits counts the fetches that reached the server.
			byte[] body = ("news " + mHits.incrementAndGet()).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		mServer.start();
		mURL = "http://127.0.0.1:" + mServer.getAddress().getPort() + "/news";
		Activity activity = Robolectric.setupActivity(Activity.class);
		mView = new DataFace(activity);
		activity.setContentView(mView);
	}

	@After
	public void tearDown() {
		mServer.stop(0);
	}

	void minutesPass(int minutes) {
		// Counts from the view's present time; the long literal keeps minutes times 60000 from
		// overflowing int.
		SystemClock.setCurrentTimeMillis(mView.getTime().toMillis(false) + minutes * 60000L);
	}

	@Test
	public void fetchesWhenTheNetworkComesUpAndStoresTheBody() throws Exception {
		URLFetcher fetcher = new URLFetcher(mURL, 5, mView);
		assertNull(fetcher.getPreviousData());
		// the main thread goes on while the server has yet to answer
		mAnswer = new CountDownLatch(1);
		mView.getContext().sendBroadcast(new Intent("com.wimm.action.NETWORK_AVAILABLE"));
		ShadowLooper.idleMainLooper();
		assertTrue(mView.mReceived.isEmpty());
		mAnswer.countDown();
		// Joins the thread named URLFetcher, then drains the looper so the body reaches
		// onUrlDataReceived.
		WatchHost.fetched();
		assertEquals("[news 1]", mView.mReceived.toString());
		assertEquals("news 1", fetcher.getPreviousData());
		String key = SimpleSHA1.SHA1(mURL);
		assertEquals("news 1", mView.getPrefs().getString("LAST_VALUE_" + key, null));
		// With the clock pinned, the stored fetch time equals the view's current time.
		assertEquals(mView.getTime().toMillis(false), mView.getPrefs().getLong("LAST_GET_" + key, 0));
		// the takedown reaches it too, so that it can postpone it
		assertTrue(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("com.wimm.action.NETWORK_TAKEDOWN"))
				.contains(fetcher));
	}

	@Test
	public void refreshesOnlyAfterMoreThanFrequencyWholeMinutes() throws Exception {
		URLFetcher fetcher = new URLFetcher(mURL, 5, mView);
		WatchHost.networkUp(mView.getContext());
		// With a frequency of 5, five minutes after the first fetch is not enough and hits stays
		// 1; one more minute makes six and brings the second hit.
		minutesPass(5);
		WatchHost.networkUp(mView.getContext());
		assertEquals(1, mHits.get());
		minutesPass(1);
		WatchHost.networkUp(mView.getContext());
		assertEquals(2, mHits.get());
		assertEquals("news 2", fetcher.getPreviousData());
		// a new fetcher for the same URL finds the stored fetch
		URLFetcher again = new URLFetcher(mURL, 5, mView);
		assertEquals("news 2", again.getPreviousData());
		assertFalse(again.urlDataNeedsRefresh());
		again.unregister();
		fetcher.unregister();
		// Neither fetcher is registered now, so the broadcast ten minutes later must not reach the
		// server.
		minutesPass(10);
		WatchHost.networkUp(mView.getContext());
		assertEquals(2, mHits.get());
	}

	@Test
	public void failedFetchStoresNothingAndIsTriedAgain() throws Exception {
		int port;
		// The socket closes as the block ends, leaving a port that was free a moment ago with no
		// listener.
		try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
			port = socket.getLocalPort();
		}
		mServer.createContext("/cut", exchange -> {
			// The declared length of 100 exceeds the 4 bytes written before the close.
			exchange.sendResponseHeaders(200, 100);
			exchange.getResponseBody().write("news".getBytes(StandardCharsets.UTF_8));
			exchange.close();
		});
		// nothing listens on the first; the second's body is cut off part way
		for (String url : new String[] { "http://127.0.0.1:" + port + "/news", mURL.replace("/news", "/cut") }) {
			URLFetcher fetcher = new URLFetcher(url, 5, mView);
			WatchHost.networkUp(mView.getContext());
			assertTrue(mView.mReceived.isEmpty());
			assertNull(fetcher.getPreviousData());
			assertFalse(mView.getPrefs().contains("LAST_GET_" + SimpleSHA1.SHA1(url)));
			// A failed fetch stores no time, so the fetcher still wants a refresh.
			assertTrue(fetcher.urlDataNeedsRefresh());
			fetcher.unregister();
		}
	}
}
