/*
 * Tests the launch screen. It runs a model and telecom check against the server and, 2 s after
 * appearing, starts TabMainActivity once and finishes. The check's answer decides the Korean flag,
 * which picks the tab language, and it sets the model, telecom, banner and event values in
 * LteSpeedTestApplication. Tests redirect http.proxyPort to simulate a down server or serve their
 * own reply, and restoreProxy puts the stub's port back after each one.
 */
package com.privinor.LteTracker;

import static com.privinor.LteTracker.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.telephony.TelephonyManager;
import com.sun.net.httpserver.HttpServer;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
  /**
   * Read when the test instance is made, before any test changes the property.
   */
  private final String stubPort = System.getProperty("http.proxyPort");

  @Before
  public void setUp() throws Exception {
    Host.stub();
    LteSpeedTestApplication.setKorea(false);
    LteSpeedTestApplication.setTelecom("");
  }

  @After
  public void restoreProxy() {
    System.setProperty("http.proxyPort", stubPort);
  }

  /** Launches the splash as the launcher does, lets the check answer, then its 2 s pass. */
  private TabMainActivity start(String operator, String answeredTelecom) throws Exception {
    shadowOf(Host.app().getSystemService(TelephonyManager.class)).setNetworkOperatorName(operator);
    SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
    // The check runs in the background, so wait for the telecom it answers; with no answer
    // expected, a real second gives the failing request time to end.
    if (answeredTelecom != null) {
      Host.waitUntil(() -> answeredTelecom.equals(LteSpeedTestApplication.getTelecom()));
    } else {
      Thread.sleep(1000);
    }
    // At 1.9 s nothing has started; after another 0.1 s, exactly 2 s, TabMainActivity has started
    // exactly once.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
    assertNull(shadowOf(splash).getNextStartedActivity());
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    Intent next = shadowOf(splash).getNextStartedActivity();
    assertEquals(TabMainActivity.class.getName(), next.getComponent().getClassName());
    assertNull(shadowOf(splash).getNextStartedActivity());
    assertTrue(splash.isFinishing());
    return Robolectric.buildActivity(TabMainActivity.class, next).setup().get();
  }

  @Test
  public void koreanCarrierOpensKoreanTabsWithTheServersModelAndTelecom() throws Exception {
    // "SKTelecom" is answered as SKT, which turns Korea on and gives the Korean first tab.
    TabMainActivity tabs = start("SKTelecom", "SKT");
    assertTrue(LteSpeedTestApplication.getKorea());
    assertEquals("속도측정", tabs.getTabHost().getCurrentTabTag());
    assertEquals(Build.MODEL, text(tabs.getCurrentActivity(), R.id.dev));
    assertEquals("SKT", text(tabs.getCurrentActivity(), R.id.txt_telecom));
    assertEquals("http://mobile-net.example/event/index.php", LteSpeedTestApplication.getEvent());
  }

  @Test
  public void otherOperatorOpensEnglishTabs() throws Exception {
    // Korea starts true so the test shows that another operator's answer turns it off.
    LteSpeedTestApplication.setKorea(true);
    assertEquals("SpeedTest", start("T-Mobile", "T-Mobile").getTabHost().getCurrentTabTag());
    assertFalse(LteSpeedTestApplication.getKorea());
  }

  @Test
  public void serverDownStillOpensTheTabsInEnglish() throws Exception {
    // With no answer the Korean flag stays false, so tabs are English even for a Korean operator.
    System.setProperty("http.proxyPort", "1");
    assertEquals("SpeedTest", start("SKTelecom", null).getTabHost().getCurrentTabTag());
  }

  @Test
  public void leavingWithinTwoSecondsStartsNothingAndComingBackStartsAgain() throws Exception {
    ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
    // Stopping before 2 s means nothing starts, even after 2.1 s.
    controller.pause().stop();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
    assertNull(shadowOf(controller.get()).getNextStartedActivity());
    // Coming back restarts the full 2 s wait, after which the tabs start.
    controller.restart().start().resume();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
    assertEquals(TabMainActivity.class.getName(),
        shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
  }

  /** Runs ModelCheck against a server that answers reply. */
  private void check(String reply) throws Exception {
    // Port 0 takes a free port on loopback; every path gets the same reply, and the proxy property
    // sends the app's requests there.
    HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.createContext("/", ex -> {
      byte[] body = reply.getBytes(StandardCharsets.UTF_8);
      ex.sendResponseHeaders(200, body.length);
      ex.getResponseBody().write(body);
      ex.close();
    });
    server.start();
    System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    try {
      // ModelCheck is private, so it is reached by reflection and run on a bare SplashActivity;
      // "Sent" is the telecom it falls back to for a telecom not in the list.
      Method modelCheck = SplashActivity.class.getDeclaredMethod("ModelCheck", ArrayList.class, String.class);
      modelCheck.setAccessible(true);
      modelCheck.invoke(new SplashActivity(), new ArrayList<>(Arrays.asList("SKT", "KT", "LGU")), "Sent");
    } finally {
      // Stopped in finally so the port is freed even when the check throws.
      server.stop(0);
    }
  }

  @Test
  public void modelCheckReadsItsReplyLines() throws Exception {
    // A Model line before the Telecom line reads the flag as it was: the device's own model stays.
    check("<result>Model_SRV</result>\n<tel>Telecom_KT</tel>\n");
    assertEquals(Build.MODEL, LteSpeedTestApplication.getModel());
    assertTrue(LteSpeedTestApplication.getKorea());
    assertEquals("KT", LteSpeedTestApplication.getTelecom());

    // Telecom first sets the flag, so the following Model line is taken: the model becomes "SRV".
    check("<tel>Telecom_SKT</tel>\n<result>Model_SRV</result>\n");
    assertEquals("SRV", LteSpeedTestApplication.getModel());

    // Telecom_X is not in the list, so Korea goes false, the model line is ignored and the telecom
    // becomes "Sent"; the short banner and event replies both end up as the same address.
    check("<tel>Telecom_X</tel>\n<result>Model_SRV</result>\n<banner>BANNER_</banner>\n<event>EVENT_e</event>\n");
    assertFalse(LteSpeedTestApplication.getKorea());
    assertEquals(Build.MODEL, LteSpeedTestApplication.getModel());
    assertEquals("Sent", LteSpeedTestApplication.getTelecom());
    assertEquals("http://www.vendor.example", LteSpeedTestApplication.getBanner());
    assertEquals("http://www.vendor.example", LteSpeedTestApplication.getEvent());
  }
}
