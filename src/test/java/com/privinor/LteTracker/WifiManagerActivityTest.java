/*
 * A Robolectric test that feeds fake scan results to the shadow WifiManager and opens
 * WifiManagerActivity. It checks that the status text shows the connection info, then reads the
 * toast after a scan click and after a scan-results broadcast.
 */
package com.privinor.LteTracker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import java.util.Arrays;
import java.util.Collections;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WifiManagerActivityTest {
  private static ScanResult network(String ssid, int level) {
    ScanResult result = new ScanResult();
    result.SSID = ssid;
    result.level = level;
    return result;
  }

  @Test
  public void scanReportsHowManyNetworksAndTheStrongest() {
    WifiManager wifi = Host.app().getSystemService(WifiManager.class);
    // Two networks tie at -40. The expected toast names "strong", the earlier of the two in list
    // order, so a tie keeps the first network found.
    shadowOf(wifi).setScanResults(Arrays.asList(
        network("weak", -80), network("strong", -40), network("strong too", -40), network("mid", -60)));
    WifiManagerActivity screen = Robolectric.buildActivity(WifiManagerActivity.class).setup().get();
    assertEquals(wifi.getConnectionInfo().toString(), Host.text(screen, R.id.textStatus));

    screen.findViewById(R.id.buttonScan).performClick();
    // The toast is raised from work posted to the main looper, so the looper must run before the
    // toast can be read.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("4 네트워크 찾음. strong 이 가장 신호가 셉니다..", ShadowToast.getTextOfLatestToast());

    // a scan that finds nothing still reports, as the phone broadcasts its end
    shadowOf(wifi).setScanResults(Collections.emptyList());
    screen.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
    shadowOf(Looper.getMainLooper()).idle();
    // With no networks, the count is 0 and the strongest name is empty, which leaves two spaces
    // side by side in the message.
    assertEquals("0 네트워크 찾음.  이 가장 신호가 셉니다..", ShadowToast.getTextOfLatestToast());
  }
}
