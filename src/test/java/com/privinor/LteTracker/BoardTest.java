/*
 * Robolectric tests of the board against the backend stub. Posts are written through
 * FileUploadToServer as the write form sends them, then LteBoardActivity's list is checked for
 * paging, row contents and the intent an item click starts. Further cases check that an empty
 * element does not shift the fields after it, that one back press leaves the list alone, and that
 * the post view's comment box updates the stub and the list's reply count.
 */
package com.privinor.LteTracker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import backend.BackendStub;
import com.privinor.LteTracker.network.FileUploadToServer;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class BoardTest {
  private BackendStub stub;
  /**
   * Unique per test instance, so the titles asserted can be told apart from any other posts the
   * stub holds.
   */
  private final String tag = "post" + System.nanoTime() + "-";

  @Before
  public void setUp() throws Exception {
    stub = Host.stub();
    // Selects the non-Korean texts the assertions expect.
    LteSpeedTestApplication.setKorea(false);
  }

  /** Writes posts 0..count-1 to the board one after another, as the write form sends them. */
  private void write(int count) throws Exception {
    File capture = new File(Host.app().getFilesDir(), "capture.png");
    // An empty capture file exists because each post sends the file at this path.
    new FileOutputStream(capture).close();
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    for (int i = 0; i < count; i++) {
      int before = stub.posts.size();
      // Post 0 is 4G and the rest are WIFI; the download value is the index, so post 0 shows "0".
      new FileUploadToServer(activity, i == 0 ? "4G" : "WIFI", "SKT", "37.5", "127.0", String.valueOf(i), "1.0", "20",
          "Seoul", capture.getPath(), "SM-X1").sendToServer(
              "http://mobile-net.example/ltetracker/app_write_update.php", "nick" + i, tag + i, "Busan");
      // Waiting for each post to arrive keeps the stub's order equal to the index order, so the
      // highest index is the newest.
      Host.waitUntil(() -> stub.posts.size() > before);
    }
  }

  private static List<String> titles(ListView list) {
    List<String> titles = new ArrayList<>();
    for (int i = 0; i < list.getCount(); i++) {
      titles.add(((LteBoardActivity.BoardItem) list.getItemAtPosition(i)).getTitle());
    }
    return titles;
  }

  private static ListView open() throws Exception {
    ListView list = Robolectric.buildActivity(LteBoardActivity.class).setup().get().findViewById(R.id.list);
    // The list fills from a background fetch, so the test waits until the adapter has rows.
    Host.waitUntil(() -> list.getAdapter() != null && list.getCount() > 0);
    return list;
  }

  @Test
  public void listsPageOneNewestFirstThenTheNextPageAtTheListsEnd() throws Exception {
    write(16);
    ListView list = open();
    // With 16 posts the first page holds 15: the newest, 15, at the top down to post 1.
    assertEquals(15, list.getCount());
    assertEquals(tag + 15, titles(list).get(0));
    assertEquals(tag + 1, titles(list).get(14));

    // Building the last row's view loads the next page, which brings in post 0 as row 15.
    list.getAdapter().getView(14, null, list);
    Host.waitUntil(() -> list.getCount() > 15);
    assertEquals(tag + 0, titles(list).get(15));

    // the rows' views show the elements in the order the page gives them
    View row = list.getAdapter().getView(15, null, list);
    String[] shown = new String[7];
    int[] ids = {R.id.nickname, R.id.txttitle, R.id.txt_address, R.id.txt_telecom, R.id.txt_down, R.id.cntreply};
    for (int i = 0; i < ids.length; i++) {
      shown[i] = ((TextView) row.findViewById(ids[i])).getText().toString();
    }
    // Slot 6 holds the resource id of the network icon; post 0 was sent as 4G.
    shown[6] = String.valueOf(shadowOf(row.findViewById(R.id.network_icon).getBackground()).getCreatedFromResId());
    assertEquals(Arrays.asList("nick0", tag + 0, "Busan", "SKT", "0", "0", String.valueOf(R.drawable.logo_lte_mini)),
        Arrays.asList(shown));

    // Clicking opens the post view with the title and the board table as extras.
    list.performItemClick(row, 15, 0);
    Intent post = shadowOf((Activity) list.getContext()).getNextStartedActivity();
    assertEquals(Arrays.asList(LteBoardViewActivity.class.getName(), tag + 0, "4g_speed"), Arrays.asList(
        post.getComponent().getClassName(), post.getStringExtra("title"), post.getStringExtra("botable")));
  }

  @Test
  public void anEmptyElementKeepsTheFieldsAfterItInPlace() throws Exception {
    write(1);
    // Emptying the newest post's content, which the list shows as the title, checks that the
    // fields after it still land in their own slots.
    stub.posts.get(stub.posts.size() - 1).put("wr_content", "");
    LteBoardActivity.BoardItem item = (LteBoardActivity.BoardItem) open().getItemAtPosition(0);
    assertEquals(Arrays.asList("nick0", "", "0", "Busan", "SKT", "0", "4G"), Arrays.asList(item.getNickName(),
        item.getTitle(), item.getReplyCnt(), item.getAddr(), item.getTel(), item.getDown(), item.getNetwork()));
  }

  @Test
  public void backOnceLeavesTheListAsItIs() throws Exception {
    write(1);
    ListView list = open();
    int rows = list.getCount();
    ((Activity) list.getContext()).onBackPressed();
    // Idles past the 2-second window, so the single press only shows the toast and the list keeps
    // its rows.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
    assertEquals(rows, list.getCount());
  }

  @Test
  public void postViewSendsACommentThatRaisesTheCountAndNotAnEmptyOne() throws Exception {
    write(1);
    // The stored nickname becomes mb_id in the view's URL and the author of the comment.
    Host.app().getSharedPreferences("privinorNickName", 0).edit().putString("NickName", "lee").commit();
    // The post count is taken as the id of the post just written.
    String code = String.valueOf(stub.posts.size());
    Intent intent = new Intent(Host.app(), LteBoardViewActivity.class)
        .putExtra("code", code).putExtra("title", tag + 0).putExtra("botable", "4g_speed");
    Activity view = Robolectric.buildActivity(LteBoardViewActivity.class, intent).setup().get();
    ShadowWebView web = shadowOf((WebView) view.findViewById(R.id.itemwebview));
    assertEquals("http://mobile-net.example/ltetracker/board_view.php?wr_id=" + code + "&bo_table=4g_speed&mb_id=lee",
        web.getLastLoadedUrl());
    assertEquals(tag + 0, ((TextView) view.findViewById(R.id.title)).getText().toString());

    // An empty reply sends nothing, so the stub has no comment yet.
    view.findViewById(R.id.input).performClick();
    assertEquals(0, stub.comments.get(code).size());
    ((EditText) view.findViewById(R.id.reply)).setText("좋아요");
    view.findViewById(R.id.input).performClick();
    // A sent comment reloads the web view once, and the board list then counts one reply.
    Host.waitUntil(() -> web.getReloadInvocations() == 1);
    assertEquals("[lee: 좋아요]", stub.comments.get(code).toString());
    assertEquals("1", ((LteBoardActivity.BoardItem) open().getItemAtPosition(0)).getReplyCnt());
  }
}
