/*
 * Shared helpers that stand in for the phone in the Robolectric tests. stub starts the backend
 * stub, app gives the application context, and waitUntil pumps the main looper while worker
 * threads run. connect sets the connectivity and telephony state that NetWorkInfo and the network
 * type checks read. measure, text and imageOf drive and read screens, and Geocoding replaces every
 * Geocoder's lookup with a fixed list.
 */
package com.privinor.LteTracker;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.ImageView;
import android.widget.TextView;
import backend.BackendStub;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The tests' part as the phone: the backend stub, the network, and the main looper. */
final class Host {
  private Host() {}

  static BackendStub stub() throws IOException {
    // The port comes from the http.proxyPort system property (null when it is not set), so
    // requests sent through that proxy reach the stub.
    BackendStub.start(Integer.getInteger("http.proxyPort"));
    return BackendStub.running;
  }

  static Context app() {
    return RuntimeEnvironment.getApplication();
  }

  /** Runs the main looper's due work until done holds, while worker threads run in real time. */
  static void waitUntil(BooleanSupplier done) throws InterruptedException {
    // Polls every 20 ms for at most 20 seconds. Idling runs callbacks posted to the main looper,
    // such as runOnUiThread work from worker threads, which would otherwise never run in the test.
    for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(20)) {
      shadowOf(Looper.getMainLooper()).idle();
      if (done.getAsBoolean()) {
        return;
      }
    }
    fail("timed out");
  }

  /** Connects the phone to Wi-Fi, or to a mobile network of that subtype, or (type -1) to nothing. */
  static void connect(int type, int mobileSubtype) {
    ConnectivityManager cm = app().getSystemService(ConnectivityManager.class);
    // Both types are set each time and only the one matching type is connected; type -1 matches
    // neither, so both end up disconnected.
    for (int t : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
      boolean on = t == type;
      shadowOf(cm).setNetworkInfo(t, ShadowNetworkInfo.newInstance(
          on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, t, 0, on,
          on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }
    // The subtype becomes the TelephonyManager network type, which the speed test reads to decide
    // on 4G.
    shadowOf(app().getSystemService(TelephonyManager.class)).setNetworkType(mobileSubtype);
  }

  /** Presses Start on the speed-test screen and waits for the result. */
  static void measure(Activity speed) throws InterruptedException {
    speed.findViewById(R.id.btnStart).performClick();
    // Upload is the last of the three result texts that showResult sets, so a non-empty upload
    // means the whole result is shown.
    waitUntil(() -> !text(speed, R.id.upload).isEmpty());
  }

  static String text(Activity activity, int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  static int imageOf(ImageView view) {
    return shadowOf(view.getDrawable()).getCreatedFromResId();
  }

  /** The phone's geocoder (robolectric.properties): every Geocoder answers the addresses set here. */
  @Implements(Geocoder.class)
  public static class Geocoding {
    /**
     * Static and shared by every Geocoder; tests replace the list before a lookup.
     */
    static List<Address> addresses = new ArrayList<>();

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
      return addresses;
    }
  }
}
