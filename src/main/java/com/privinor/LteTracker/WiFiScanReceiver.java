/*
 * Handles a Wi-Fi scan broadcast for the activity it was built with. It logs each access point,
 * keeps the one with the strongest signal, and shows a toast with the network count and that
 * network's name.
 */
package com.privinor.LteTracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.util.Log;
import android.widget.Toast;

import java.util.List;

public class WiFiScanReceiver extends BroadcastReceiver {
  private static final String TAG = "WiFiScanReceiver";
  WifiManagerActivity activity;

  public WiFiScanReceiver(WifiManagerActivity activity) {
    super();
    this.activity = activity;
  }

  @Override
  public void onReceive(Context c, Intent intent) {
    List<ScanResult> results = activity.wifi.getScanResults();
    ScanResult bestSignal = null;
    for (ScanResult result : results) {
      Log.d(TAG, "신호세기 : " + result.SSID + " 신호세기 : " + result.level + " dBm");

      // compareSignalLevel is negative when the kept level is weaker, so the strongest result is
      // kept. The first result starts the comparison.
      if (bestSignal == null
          || WifiManager.compareSignalLevel(bestSignal.level, result.level) < 0)
        bestSignal = result;
    }

    // With no results the count is 0 and the name is empty.
    String message = String.format(
        "%s 네트워크 찾음. %s 이 가장 신호가 셉니다..",
        results.size(), bestSignal == null ? "" : bestSignal.SSID);
    Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    Log.d(TAG, "onReceive() message: " + message);
  }
}
