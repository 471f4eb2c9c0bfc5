/*
 * Tests the status page, the LTE map with its location handling, and the history tab's back-press
 * rule. Pages are never loaded for real, so tests check the last URL the WebView shadow recorded
 * and call page callbacks by hand. Location providers are switched and fixes are sent through the
 * LocationManager shadow, then the main looper is idled so posted work runs before the assertions.
 */
package com.privinor.LteTracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class StatusAndMapTest {
  private static ShadowWebView web(Activity activity) {
    return shadowOf((WebView) activity.findViewById(R.id.webview));
  }

  @Test
  public void statusLoadsItsPageAndMoreOpensTheBrowser() {
    Activity status = Robolectric.buildActivity(LteSpeedStatusActivity.class).setup().get();
    assertEquals("http://speedtest.mobile-net.example/4glte_speed.php", web(status).getLastLoadedUrl());
    // The "more" link opens the browser on the mobile-network page.
    status.findViewById(R.id.morekrnet).performClick();
    assertEquals("http://www.mobile-net.example/lte/lte_main.php",
        shadowOf(status).getNextStartedActivity().getDataString());
  }

  @Test
  public void aFixLoadsTheMapCentredThereAndTheMenuSwitchesMaps() {
    LocationManager lm = Host.app().getSystemService(LocationManager.class);
    // GPS is enabled before the map is built, so it finds a provider and does not ask.
    shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    Activity map = Robolectric.buildActivity(LteTrackerActivity.class).setup().get();
    Location fix = new Location(LocationManager.GPS_PROVIDER);
    fix.setLatitude(37.5);
    fix.setLongitude(127.03);
    shadowOf(lm).simulateLocation(fix);
    shadowOf(Looper.getMainLooper()).idle();

    WebView view = map.findViewById(R.id.webview);
    assertEquals("http://maps.example/ltemap3.php", web(map).getLastLoadedUrl());
    // The shadow WebView never finishes loading by itself, so the callback is called by hand; the
    // map then centres with a javascript: URL built from the fix, 37.5 and 127.03.
    web(map).getWebViewClient().onPageFinished(view, "http://maps.example/ltemap3.php");
    assertEquals("javascript:centerAt(37.5,127.03)", web(map).getLastLoadedUrl());

    // Menu item 1 switches to the 3G map, and item 0 switches back to the LTE map.
    shadowOf(map).clickMenuItem(1);
    assertEquals("http://maps.example/3gmap.php", web(map).getLastLoadedUrl());
    shadowOf(map).clickMenuItem(0);
    assertEquals("http://maps.example/ltemap3.php", web(map).getLastLoadedUrl());
  }

  @Test
  public void withNoProviderOnTheMapAsksToTurnGpsOnAndAsksAgainOnReturn() throws Exception {
    LocationManager lm = Host.app().getSystemService(LocationManager.class);
    // With both providers off, the map opens an alert whose positive button leads to the location
    // settings.
    shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
    shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
    ActivityController<LteTrackerActivity> controller = Robolectric.buildActivity(LteTrackerActivity.class).setup();
    Activity map = controller.get();
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals(map.getString(R.string.gps_off), shadowOf(dialog).getTitle().toString());
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(map).getNextStartedActivity().getAction());

    // back from the settings with GPS on, the map asks again and loads at the next fix
    controller.pause();
    // Time passes both in real time and on the looper while the activity is paused, as during a
    // visit to the settings.
    Thread.sleep(1500);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    // On resume with GPS on, the map asks for updates again and loads the page at the next fix.
    controller.resume();
    shadowOf(lm).simulateLocation(new Location(LocationManager.GPS_PROVIDER));
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("http://maps.example/ltemap3.php", web(map).getLastLoadedUrl());
  }

  @Test
  public void backTwiceWithinTwoSecondsLeaves() {
    Activity history = Robolectric.buildActivity(LteResultListActivity.class).setup().get();
    // The first back only shows a warning toast.
    history.onBackPressed();
    assertEquals(history.getString(R.string.back_wornig), ShadowToast.getTextOfLatestToast());
    assertFalse(history.isFinishing());
    // After 2.1 s the window has passed, so the next back only warns again; a third back within 2
    // s finishes the activity.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
    history.onBackPressed();
    assertFalse(history.isFinishing());
    history.onBackPressed();
    assertTrue(history.isFinishing());
  }
}
