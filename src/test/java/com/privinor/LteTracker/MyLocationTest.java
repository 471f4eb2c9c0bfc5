/*
 * Robolectric tests of MyLocation. One checks getAddress against the Host geocoder: for the
 * numeric and the string arguments, a single Korean line loses its leading country word, while a
 * three-line address gives either all lines joined or only the first. The other checks how often
 * getLocation calls back with providers off, with GPS only, and with last known fixes present.
 */
package com.privinor.LteTracker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import com.privinor.LteTracker.location.MyLocation;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyLocationTest {
  private static void answer(String... lines) {
    Address address = new Address(Locale.KOREA);
    for (int i = 0; i < lines.length; i++) {
      address.setAddressLine(i, lines[i]);
    }
    // Every geocoder lookup now answers with this one address.
    Host.Geocoding.addresses = Arrays.asList(address);
  }

  @Test
  public void getAddressTrimsTheCountryOrJoinsTheLines() {
    shadowOf(Host.app().getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    MyLocation location = new MyLocation();
    // getLocation runs first, as on the speed-test screen, before getAddress is called.
    location.getLocation(Robolectric.buildActivity(Activity.class).setup().get(), new MyLocation.LocationResult() {
      @Override
      public void gotLocation(Location fix) {}
    });

    answer("대한민국 서울특별시 중구 태평로1가 31");
    // The same lookup through the numeric and the string overloads.
    assertEquals("서울특별시 중구 태평로1가 31", location.getAddress(37.56, 126.97));
    assertEquals("서울특별시 중구 태평로1가 31", location.getAddress("37.56", "126.97"));

    answer("1600 Amphitheatre Pkwy", "Mountain View, CA", "USA");
    // The numeric overload joins every line, each followed by a space; the string overload keeps
    // only the first line.
    assertEquals("1600 Amphitheatre Pkwy Mountain View, CA USA ", location.getAddress(37.42, -122.08));
    assertEquals("1600 Amphitheatre Pkwy", location.getAddress("37.42", "-122.08"));
  }

  private static List<Location> request(Activity activity) {
    List<Location> got = new CopyOnWriteArrayList<>();
    new MyLocation().getLocation(activity, new MyLocation.LocationResult() {
      @Override
      public void gotLocation(Location fix) {
        // Callbacks may come from another thread, so a copy-on-write list is used.
        got.add(fix);
      }
    });
    return got;
  }

  @Test
  public void pollingStopsAtAFixOrWhenNoneCanComeAndLiveFixesStillCount() throws Exception {
    LocationManager lm = Host.app().getSystemService(LocationManager.class);
    shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
    shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    // No provider is enabled, so the callback comes once, with null; this is checked at the end,
    // after time has passed.
    List<Location> none = request(activity);
    shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    List<Location> live = request(activity);
    // After the wait the request has already called back with null, yet the live fix below still
    // arrives.
    Thread.sleep(1500);
    Location gps = new Location(LocationManager.GPS_PROVIDER);
    shadowOf(lm).simulateLocation(gps);
    // Idling delivers the simulated fix to the listener on the main looper.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(Arrays.asList(null, gps), live);

    shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, gps);
    shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, new Location(LocationManager.NETWORK_PROVIDER));
    List<Location> both = request(activity);
    // With last known fixes available, one callback comes and polling stops, so after 4.5 seconds
    // there is still only one.
    Thread.sleep(4500);
    assertEquals(1, both.size());
    assertEquals(Arrays.asList((Location) null), none);
  }
}
