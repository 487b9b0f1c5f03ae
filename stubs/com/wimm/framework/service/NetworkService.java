package com.wimm.framework.service;

import android.content.Context;

/**
 * Stand-in for the WIMM One framework's network service; no registry serves that framework. The
 * watch's radio is not rebuilt here: the host's network is always up, so a postponed takedown
 * has nothing to hold.
 */
public class NetworkService {
	public NetworkService(Context context) {
	}

	public void postponeNetworkTakedown() {
	}
}
