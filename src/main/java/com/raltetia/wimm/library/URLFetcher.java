/*
 * Fetches a URL's body in the background when the platform reports that the network is available,
 * and caches it in the watch view's shared preferences. The constructor registers the object for
 * network-available and network-takedown broadcasts on the view's context, so unregister must be
 * called to detach it. On an available broadcast, a fetch runs on a new thread only when the
 * stored fetch time is more than the given number of minutes old. That fetch stores the body with
 * its time and posts the body to the view. While a fetch runs, takedown broadcasts are answered by
 * postponing the takedown.
 */
package com.raltetia.wimm.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.text.format.Time;

import com.wimm.framework.service.NetworkService;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class URLFetcher extends BroadcastReceiver {
	private final static String TAG = URLFetcher.class.getSimpleName();

	/**
	 * Each prefix is followed by the SHA-1 of the URL, so every URL keeps its own timestamp and
	 * value.
	 */
	private final static String LAST_GET = "LAST_GET_";
    private final static String LAST_VALUE = "LAST_VALUE_";
	
	NetworkService mNetworkService;
	/**
	 * Written by the fetch thread and read by onReceive on another thread, so it is volatile. It
	 * also stops a second refresh from starting while one is running.
	 */
	volatile boolean mIsUsingNetwork = false;
	String mURL;
	String mLastGetKey;
	String mLastValueKey;
	int mFrequencyMins;
	RaltetiaWatchView mWatchView;
	
	public URLFetcher(String URL, int frequencyMins, RaltetiaWatchView watchView) {
		mURL = URL;
		mFrequencyMins = frequencyMins;
		mWatchView = watchView;
		
		// register for network broadcasts
		if (mWatchView != null) {
			IntentFilter filter = new IntentFilter("com.wimm.action.NETWORK_AVAILABLE");
			filter.addAction("com.wimm.action.NETWORK_TAKEDOWN");
			mWatchView.getContext().registerReceiver(this, filter);
		
			// create network service
			mNetworkService = new NetworkService(mWatchView.getContext());
		}
		
		// precalculate keys
		try {
			// If hashing throws, the keys stay null, and urlDataNeedsRefresh and refreshUrlData
			// then return without doing anything.
			mLastGetKey = LAST_GET + SimpleSHA1.SHA1(mURL);
			mLastValueKey = LAST_VALUE + SimpleSHA1.SHA1(mURL);
		} catch (NoSuchAlgorithmException e) {
		} catch (UnsupportedEncodingException e) {
		}
	}
	
	public void unregister() {
		if (mWatchView != null) {
			mWatchView.getContext().unregisterReceiver(this);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// handle expected actions
		String action = intent.getAction();
		if ("com.wimm.action.NETWORK_TAKEDOWN".equals(action)) {
			// postpone network takedown
			if (mIsUsingNetwork && mNetworkService != null) {
				mNetworkService.postponeNetworkTakedown();
			}
		} else if ("com.wimm.action.NETWORK_AVAILABLE".equals(action)) {
			if (urlDataNeedsRefresh()) {
				// fetch off the main thread, which the request would block
				new Thread(new Runnable() {
					public void run() {
						refreshUrlData();
					}
				}, TAG).start();
			}
		}
	}

	public boolean urlDataNeedsRefresh() {
		// if keys are invalid, we can't do anything
		if (mLastGetKey == null || mLastGetKey.equals("") ||
			mLastValueKey == null || mLastValueKey.equals("")) {
			return false;
		}
		
		SharedPreferences prefs = null;
		Time time = null;
		if (mWatchView != null) {
			time = mWatchView.getTime();
			prefs = mWatchView.getPrefs();
			
		}
		if (prefs != null) {
			if (prefs.contains(mLastGetKey)) {
				long lastGetMillis = prefs.getLong(mLastGetKey, 0);
				// Counts whole minutes since the last stored fetch, truncated. The comparison is
				// strict, so with a frequency of 60, 60 elapsed minutes is not due and 61 is.
				long timeElapsedMins = (time.toMillis(false) - lastGetMillis) / 60000;
				
				if (timeElapsedMins > mFrequencyMins) {
					return true;
				} else {
					return false;
				}
			} else {
				// No stored timestamp means this URL was never fetched, so a fetch is due.
				return true;
			}
		}
		
		return false;
	}
	
	public void refreshUrlData() {
		// if we are already using the network or keys are invalid, we can't do anything
		if (mIsUsingNetwork || 
			mLastGetKey == null || mLastGetKey.equals("") ||
			mLastValueKey == null || mLastValueKey.equals("")) {
			return;
		}
		
		// indicate that we are using the network
		mIsUsingNetwork = true;

		// grab data
		final String data = getURLData();
		
		// store data
		SharedPreferences prefs = null;
		Time time = null;
		if (mWatchView != null) {
			prefs = mWatchView.getPrefs();
			time = mWatchView.getTime();
		}
		// A failed fetch stores nothing and leaves the old timestamp in place, so the next
		// network-available broadcast tries again.
		if (prefs != null && data != null) {
			SharedPreferences.Editor editor = prefs.edit(); 
			if (editor != null) {
				editor.putLong(mLastGetKey, time.toMillis(false));
				editor.putString(mLastValueKey, data);
				editor.commit();
			}
			
			// notify gui on its own thread
			if (mWatchView != null) {
				// The fetch runs on a background thread, so the view callback is posted to run on
				// the view's own thread.
				mWatchView.post(new Runnable() {
					public void run() {
						mWatchView.onUrlDataReceived(mURL, data);
					}
				});
			}
		}
		
		// indicate that we are done using the network
		mIsUsingNetwork = false;
	}
	
	/**
	 * Performs a blocking GET with 60-second limits on connecting, on waiting for data and on
	 * getting a connection. It returns the body as a string, or null if the request throws or the
	 * response has no entity.
	 */
	String getURLData() {
        DefaultHttpClient client = new DefaultHttpClient();
    	HttpParams httpParams = client.getParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, 60 * 1000);
        HttpConnectionParams.setSoTimeout(httpParams, 60 * 1000);
        ConnManagerParams.setTimeout(httpParams, 60 * 1000);

        String response = null;
        try {
	        HttpGet get = new HttpGet(mURL);
	        HttpResponse responseGet = client.execute(get);
	        HttpEntity resEntityGet = null;
	        if (responseGet != null) { 
	            resEntityGet =  responseGet.getEntity();
	        }
	        InputStream in = null;
	        if (resEntityGet != null) {  
	        	in = resEntityGet.getContent();
	        }
	        if (in != null) {
		        int bytesRead = -1;
		        byte[] buffer = new byte[2048];
		        ByteArrayOutputStream body = new ByteArrayOutputStream();
		        while (true) {
		        	bytesRead = in.read(buffer);
		        	if (bytesRead == -1) {
		        		break;
		        	} else {
		        		body.write(buffer, 0, bytesRead);
		        	}
		        }
		        // The whole body is decoded at once with the default charset. An empty body yields
		        // "" rather than null, which still counts as a successful fetch.
		        response = body.toString();
	        }
        } catch (Exception ex) {
        	// a body cut off part way is no fetch
        	response = null;
        } finally {
        	// Runs on every path, so the client's connections are released whether the read
        	// succeeds or throws.
        	client.getConnectionManager().shutdown();
        }
        
        return response;
	}
	
	/**
	 * Returns the last stored body for this URL, or null when none has been stored or there is no
	 * view to supply preferences.
	 */
	public String getPreviousData() {
		String data = null;
		
		// grab latest data from prefs
		SharedPreferences prefs = null;
		if (mWatchView != null) {
			prefs = mWatchView.getPrefs();
		}
		if (prefs != null) {
			data = prefs.getString(mLastValueKey, null);
		}
		
		return data;
	}
}
