/*
 * Background service that keeps a receiver registered for connectivity broadcasts from onCreate to
 * onDestroy. The receiver shows a long toast whenever the active network is missing or not
 * connected. onBind returns null, so the service can only be started, not bound.
 */
package com.vellezo.DragonCall2.util;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.widget.Toast;

import com.vellezo.DragonCall2.R;

/**
 * While running, watches the connectivity and tells the player when the network is lost.
 */
public class WifiAndNetUtil extends Service {

	private final BroadcastReceiver netReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			// getActiveNetworkInfo returns null when no network is active, so null counts as
			// disconnected.
			if (info == null || !info.isConnected()) {
				Toast.makeText(WifiAndNetUtil.this, R.string.swi_net_disconnect, Toast.LENGTH_LONG).show();
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		registerReceiver(netReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Override
	public void onDestroy() {
		// Once the receiver is unregistered here, later broadcasts no longer toast.
		unregisterReceiver(netReceiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
