/*
 * Tests how a speed result leaves the app: uploading it with its screen capture, posting it to the
 * board and commenting on that post, the event banner taken from the config, and the upload form's
 * fields. Every test uses the backend stub and reads what it recorded in its results, posts and
 * comments lists to see what the app sent. setUp fixes a non-Korean, SKT, Wi-Fi device, so the
 * sent network type is "WIFI". Background sends are awaited with Host.waitUntil.
 */
package com.privinor.LteTracker;

import static com.privinor.LteTracker.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import backend.BackendStub;
import com.privinor.LteTracker.network.FileUploadToServer;
import com.privinor.LteTracker.network.LTESpeedTestActivity;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class ShareResultTest {
  /**
   * The stub returned by Host.stub(); later assertions read what it recorded.
   */
  private BackendStub stub;

  @Before
  public void setUp() throws Exception {
    stub = Host.stub();
    LteSpeedTestApplication.setKorea(false);
    LteSpeedTestApplication.setTelecom("SKT");
    Host.connect(ConnectivityManager.TYPE_WIFI, TelephonyManager.NETWORK_TYPE_UNKNOWN);
  }

  @Test
  public void uploadSendsTheResultAndItsCaptureThenOpensTheAnsweredPage() throws Exception {
    Activity speed = Robolectric.buildActivity(LTESpeedTestActivity.class).setup().get();
    Host.measure(speed);
    // After a measurement, the result dialog's positive button uploads the result.
    ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();

    // Checks the newest recorded result, since earlier tests may have left others.
    Map<String, String> sent = stub.results.get(stub.results.size() - 1);
    assertEquals("WIFI", sent.get("networktype"));
    assertEquals(text(speed, R.id.download), sent.get("down") + " Mbps");
    assertTrue(sent.get("captureimg").startsWith("\u0089PNG"));
    // The answered page uses the result's position in the stub's list, counting from 1: the first
    // upload opens write_no=1.
    assertEquals("http://speedtest.mobile-net.example/result_view.php?write_no=" + stub.results.size(),
        shadowOf(speed).getNextStartedActivity().getDataString());
  }

  @Test
  public void boardPostShowsInTheBoardAndCommentsCarryItsNickname() throws Exception {
    TabMainActivity tabs = Robolectric.buildActivity(TabMainActivity.class).setup().get();
    Activity speed = tabs.getCurrentActivity();
    Host.measure(speed);
    // The negative button opens the board-post form instead of uploading.
    ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
    Dialog form = ShadowDialog.getLatestDialog();
    assertEquals("capture.png", ((TextView) form.findViewById(R.id.filename)).getText().toString());
    ((EditText) form.findViewById(R.id.nickname)).setText("kim");
    String content = "빠르네요 LTE 100Mbps";
    ((EditText) form.findViewById(R.id.contents)).setText(content);
    ((Spinner) form.findViewById(R.id.location)).setSelection(1);
    // Sending happens in the background, so the test waits for the post count to grow from its
    // value before the click.
    int before = stub.posts.size();
    form.findViewById(R.id.send).performClick();
    Host.waitUntil(() -> stub.posts.size() > before);

    // Tab 4 hosts the board list, and its newest post is at position 0.
    tabs.getTabHost().setCurrentTab(4);
    ListView list = tabs.getCurrentActivity().findViewById(R.id.list);
    Host.waitUntil(() -> list.getAdapter() != null && list.getChildCount() > 0);
    LteBoardActivity.BoardItem post = (LteBoardActivity.BoardItem) list.getItemAtPosition(0);
    assertEquals(content, post.getTitle());
    assertEquals("kim Busan WIFI " + text(speed, R.id.download),
        post.getNickName() + " " + post.getAddr() + " " + post.getNetwork() + " " + post.getDown() + " Mbps");

    list.performItemClick(list.getChildAt(0), 0, 0);
    Intent open = shadowOf(tabs.getCurrentActivity()).getNextStartedActivity();
    // Robolectric only records the started intent, so the test builds the post view from it.
    Activity view = Robolectric.buildActivity(LteBoardViewActivity.class, open).setup().get();
    ((EditText) view.findViewById(R.id.reply)).setText("nice");
    view.findViewById(R.id.input).performClick();
    // Comments are keyed by post code; "[kim: nice]" shows that the comment took the nickname
    // given when posting.
    Host.waitUntil(() -> "[kim: nice]".equals(stub.comments.get(post.getCode()).toString()));
  }

  @Test
  public void bannerShowsTheConfigChecksImageAndOpensTheEventPage() throws Exception {
    // Clears the banner address so the wait below sees the one the splash's config fetch sets.
    LteSpeedTestApplication.setBanner("");
    Robolectric.buildActivity(SplashActivity.class).setup();
    Host.waitUntil(() -> !LteSpeedTestApplication.getBanner().isEmpty());
    Activity speed = Robolectric.buildActivity(LTESpeedTestActivity.class).setup().get();
    ImageView banner = speed.findViewById(R.id.imgview_banner);
    Host.waitUntil(() -> banner.getDrawable() != null);
    Bitmap shown = ((BitmapDrawable) banner.getDrawable()).getBitmap();
    // The shown bitmap has the stub's own size, so the image was decoded without scaling.
    assertEquals(BackendStub.BANNER_WIDTH + "x" + BackendStub.BANNER_HEIGHT, shown.getWidth() + "x" + shown.getHeight());

    banner.performClick();
    Intent event = shadowOf(speed).getNextStartedActivity();
    assertEquals(EventWebViewActivity.class.getName(), event.getComponent().getClassName());
    Activity page = Robolectric.buildActivity(EventWebViewActivity.class, event).setup().get();
    ShadowWebView web = shadowOf((WebView) page.findViewById(R.id.webview));
    assertEquals("http://mobile-net.example/event/index.php", web.getLastLoadedUrl());

    // an address the stub does not serve: the placeholder stays and Start still measures
    LteSpeedTestApplication.setBanner("http://mobile-net.example/event/gone.png");
    Activity unserved = Robolectric.buildActivity(LTESpeedTestActivity.class).setup().get();
    Host.measure(unserved);
    assertNull(((ImageView) unserved.findViewById(R.id.imgview_banner)).getDrawable());
  }

  /** Sends a result as the dialog's upload does, with a capture at path, and returns what came. */
  private Map<String, String> upload(Activity activity, String path, String address) throws Exception {
    int before = stub.results.size();
    // Takes the result page's address from the activity's next started intent, so tests that
    // expect no page clear that queue first.
    new FileUploadToServer(activity, "4G", "SKT", "37.5", "127.0", "10.00", "5.00", "30", address, path, "SM-X1")
        .sendToServer("http://speedtest.mobile-net.example/result_upload.php");
    return stub.results.size() > before ? stub.results.get(before) : null;
  }

  @Test
  public void uploadFormSplitsTheKoreanAddressAndSkipsShortPaths() throws Exception {
    // A bare Activity is enough as the uploader's context and as the place to record started
    // intents.
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    File capture = new File(activity.getFilesDir(), "capture.png");
    // An empty file is enough for a capture that gets sent.
    new FileOutputStream(capture).close();

    LteSpeedTestApplication.setKorea(true);
    // With Korea on, "서울특별시 강남구 역삼동 123" splits into si, gu and dong fields; the fourth word is
    // not sent.
    Map<String, String> sent = upload(activity, capture.getPath(), "서울특별시 강남구 역삼동 123");
    assertEquals("Korea 서울특별시 강남구 역삼동", sent.get("country") + " " + sent.get("addr_si") + " "
        + sent.get("addr_gu") + " " + sent.get("addr_dong"));
    // With only three words, no address fields are sent.
    assertFalse(upload(activity, capture.getPath(), "서울특별시 강남구 역삼동").containsKey("addr_si"));
    LteSpeedTestApplication.setKorea(false);
    // With Korea off, not even the country field is sent.
    assertFalse(upload(activity, capture.getPath(), "서울특별시 강남구 역삼동 123").containsKey("country"));

    shadowOf(activity).clearNextStartedActivities();
    File shortPath = new File("/tmp/c.png");
    new FileOutputStream(shortPath).close();
    // "/tmp/c.png" is a path short enough to be skipped, so nothing is sent; a missing file below
    // is skipped too, and neither opens a page.
    assertNull(upload(activity, shortPath.getPath(), ""));
    assertNull(upload(activity, capture.getPath() + ".gone", ""));
    assertNull(shadowOf(activity).getNextStartedActivity());
  }
}
