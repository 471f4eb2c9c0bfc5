/*
 * Writes the current connection info as text once, in onCreate, and the scan button only asks
 * WifiManager to start a scan. Results come back as a broadcast, which onResume and onPause
 * subscribe and unsubscribe as a pair.
 */
package com.privinor.LteTracker;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * Shows the Wi-Fi connection and scans on request; while the screen is shown a WiFiScanReceiver
 * reports the networks found.
 */
public class WifiManagerActivity extends Activity
{
	WifiManager wifi;
	private WiFiScanReceiver receiver;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wifi);

		wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		TextView textStatus = (TextView) findViewById(R.id.textStatus);
		textStatus.setText(wifi.getConnectionInfo().toString());

		// Made once, so the same instance is registered in onResume and unregistered in onPause;
		// unregistering an instance that is not registered throws.
		receiver = new WiFiScanReceiver(this);
		findViewById(R.id.buttonScan).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				wifi.startScan();
			}
		});
	}

	@Override
	public void onResume()
	{
		super.onResume();
		registerReceiver(receiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
	}

	@Override
	public void onPause()
	{
		super.onPause();
		unregisterReceiver(receiver);
	}
}
