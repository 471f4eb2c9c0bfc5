/*
 * Tests the speed-test tab: what it shows on opening, how it names the network, and what a Start
 * press measures and saves. setUp fixes the model, telecom and non-Korean setting. Each test
 * chooses its own connection through Host.connect before building the activity, because the
 * network icon is picked when the screen is built. Location and geocoding are fed through
 * Robolectric's LocationManager shadow and Host.Geocoding.
 */
package com.privinor.LteTracker;

import static com.privinor.LteTracker.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.widget.ImageView;
import android.widget.ListView;
import com.privinor.LteTracker.database.LteDataDbAdapter;
import com.privinor.LteTracker.network.LTESpeedTestActivity;
import java.util.Arrays;
import java.util.Locale;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SpeedTestActivityTest {
  @Before
  public void setUp() throws Exception {
    Host.stub();
    LteSpeedTestApplication.setKorea(false);
    LteSpeedTestApplication.setModel("SM-X1");
    LteSpeedTestApplication.setTelecom("KT");
  }

  /**
   * Resource id of the drawable the ImageView shows, as Host.imageOf reports it.
   */
  private static int image(Activity activity, int id) {
    return Host.imageOf((ImageView) activity.findViewById(id));
  }

  @Test
  public void openingShowsDeviceTelecomNetworkAndAddress() throws Exception {
    Host.connect(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
    LocationManager lm = Host.app().getSystemService(LocationManager.class);
    shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    Address address = new Address(Locale.KOREA);
    address.setAddressLine(0, "대한민국 서울특별시 강남구 역삼동 1");
    // The geocoder answers with a single address whose first word is the country.
    Host.Geocoding.addresses = Arrays.asList(address);

    Activity speed = Robolectric.buildActivity(LTESpeedTestActivity.class).setup().get();
    Location fix = new Location(LocationManager.GPS_PROVIDER);
    fix.setLatitude(37.5);
    fix.setLongitude(127.03);
    // The fix starts the address lookup, and the text fills in later, so the test waits for it.
    shadowOf(lm).simulateLocation(fix);
    Host.waitUntil(() -> !text(speed, R.id.txt_address).isEmpty());

    assertEquals("SM-X1", text(speed, R.id.dev));
    assertEquals("KT", text(speed, R.id.txt_telecom));
    assertEquals(R.drawable.telecom_kt, image(speed, R.id.image_telecom));
    assertEquals(R.drawable.logo_lte, image(speed, R.id.image_network));
    // The leading country word "대한민국" is dropped from the shown address.
    assertEquals("서울특별시 강남구 역삼동 1", text(speed, R.id.txt_address));
  }

  @Test
  public void networkTypeIsWifiFourGOrThreeG() {
    Host.connect(ConnectivityManager.TYPE_WIFI, TelephonyManager.NETWORK_TYPE_UNKNOWN);
    assertTrue(NetWorkInfo.IsWifiAvailable(Host.app()));
    assertFalse(NetWorkInfo.Is3GAvailable(Host.app()));
    assertFalse(NetWorkInfo.IsWimaxAvailable(Host.app()));
    Activity speed = Robolectric.buildActivity(LTESpeedTestActivity.class).setup().get();
    assertEquals(R.drawable.logo_wifi, image(speed, R.id.image_network));

    // UMTS on a mobile connection counts as 3G and gets the 3G icon.
    Host.connect(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UMTS);
    assertTrue(NetWorkInfo.Is3GAvailable(Host.app()));
    speed = Robolectric.buildActivity(LTESpeedTestActivity.class).setup().get();
    assertEquals(R.drawable.logo_3g, image(speed, R.id.image_network));

    // Type -1 matches no connection, so the device reads as not connected.
    Host.connect(-1, TelephonyManager.NETWORK_TYPE_UNKNOWN);
    assertFalse(NetWorkInfo.isConnected(Host.app()));
  }

  @Test
  public void startMeasuresShowsAndSavesWhatHistoryLists() throws Exception {
    Host.connect(ConnectivityManager.TYPE_WIFI, TelephonyManager.NETWORK_TYPE_UNKNOWN);
    // Built through the tabs so the history tab, opened later, lists what this measurement saved;
    // the first tab is the speed test.
    TabMainActivity tabs = Robolectric.buildActivity(TabMainActivity.class).setup().get();
    Activity speed = tabs.getCurrentActivity();
    Host.measure(speed);

    // Units are stripped so the shown numbers can be compared with the saved strings.
    String latency = text(speed, R.id.latency).replace(" ms", "");
    String down = text(speed, R.id.download).replace(" Mbps", "");
    String up = text(speed, R.id.upload).replace(" Mbps", "");
    assertTrue(Double.parseDouble(down) > 0 && Double.parseDouble(up) > 0);

    tabs.getTabHost().setCurrentTab(1);
    LteResultListActivity.LteData saved =
        (LteResultListActivity.LteData) ((LteResultListActivity) tabs.getCurrentActivity())
            .<ListView>findViewById(R.id.custom_list_view).getItemAtPosition(0);
    // The test gives no location, so loss and address are saved empty.
    assertEquals(Arrays.asList("WIFI", "SM-X1", "KT", down, up, latency, "", ""),
        Arrays.asList(saved.getNetworkType(), saved.getDevModel(), saved.getDevTelecom(), saved.getDown(),
            saved.getUp(), saved.getLatency(), saved.getLoss(), saved.getAddress()));
    // The date is saved as yyyy-MM-dd HH:mm:ss.
    assertTrue(saved.getDate().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
  }

  @Test
  public void startSavesNothingWithoutConnectionOrAfterAnIoError() throws Exception {
    Host.connect(-1, TelephonyManager.NETWORK_TYPE_UNKNOWN);
    Activity speed = Robolectric.buildActivity(LTESpeedTestActivity.class).setup().get();
    speed.findViewById(R.id.btnStart).performClick();
    // Without a connection Start only shows a toast, and the button stays enabled.
    assertEquals(speed.getString(R.string.no_connected), ShadowToast.getTextOfLatestToast());
    assertTrue(speed.findViewById(R.id.btnStart).isEnabled());

    Host.connect(ConnectivityManager.TYPE_WIFI, TelephonyManager.NETWORK_TYPE_UNKNOWN);
    String port = System.getProperty("http.proxyPort");
    // Points the HTTP proxy at port 1, so the measurement's requests cannot connect; the finally
    // block restores the stub's port for later tests.
    System.setProperty("http.proxyPort", "1");
    try {
      speed.findViewById(R.id.btnStart).performClick();
      // Start disables the button while measuring, and the failure enables it again.
      assertFalse(speed.findViewById(R.id.btnStart).isEnabled());
      Host.waitUntil(() -> speed.findViewById(R.id.btnStart).isEnabled());
    } finally {
      System.setProperty("http.proxyPort", port);
    }
    // After the error no speed is shown and the database holds no row.
    assertEquals("", text(speed, R.id.download));
    assertEquals(0, new LteDataDbAdapter(speed).open().fetchAllLteData().getCount());
  }
}
