/*
 * Robolectric tests of the history screen, LteResultListActivity, over records saved straight
 * through LteDataDbAdapter. The first test checks the date order, the count label in both language
 * settings, the network icons, and that delete-all acts only after the confirm. The second opens a
 * record in ItemClickedActivity, then returns through back and through delete, handing each result
 * to the list by hand and checking that the list reloads.
 */
package com.privinor.LteTracker;

import static com.privinor.LteTracker.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import com.privinor.LteTracker.database.LteDataDbAdapter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
  private LteDataDbAdapter db;

  @Before
  public void setUp() {
    // The non-Korean label format gives "total : 3".
    LteSpeedTestApplication.setKorea(false);
    db = new LteDataDbAdapter(Host.app()).open();
  }

  private void save(String network, String down, String date) {
    db.createLteData(network, "dev", "SM-X1", "SKT", "37.5", "127.0", down, "1.00", "20", "", "Seoul", date);
  }

  private static List<String> downs(ListView list) {
    List<String> downs = new ArrayList<>();
    for (int i = 0; i < list.getCount(); i++) {
      downs.add(((LteResultListActivity.LteData) list.getItemAtPosition(i)).getDown());
    }
    return downs;
  }

  private static int icon(ListView list, int position) {
    View row = list.getAdapter().getView(position, null, list);
    return Host.imageOf((ImageView) row.findViewById(R.id.list_view_row_profile_thumbnail));
  }

  @Test
  public void listsNewestFirstWithCountAndIconsAndDeletesAllAfterTheConfirm() {
    save("3G", "1.00", "2026-01-02 10:00:00");
    save("WIFI", "2.00", "2026-03-01 09:00:00");
    save("4G", "3.00", "2026-02-01 09:00:00");
    LteResultListActivity history = Robolectric.buildActivity(LteResultListActivity.class).setup().get();
    ListView list = history.findViewById(R.id.custom_list_view);
    // The order follows the stored dates, not insertion: the WIFI record is newest, then 4G, then
    // 3G, though they were saved as 3G, WIFI, 4G.
    assertEquals(Arrays.asList("2.00", "3.00", "1.00"), downs(list));
    assertEquals("total : 3", text(history, R.id.list_view_count));
    assertEquals(Arrays.asList(R.drawable.an_icon_wi, R.drawable.an_icon_lte, R.drawable.an_icon_3g),
        Arrays.asList(icon(list, 0), icon(list, 1), icon(list, 2)));

    history.findViewById(R.id.deleteall).performClick();
    // Before the confirm nothing is deleted.
    assertEquals(3, list.getCount());
    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // Idling runs the work the confirm posts to the main looper.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(0, list.getCount());
    assertEquals(0, db.fetchAllLteData().getCount());

    // With the Korean setting the count label uses a different format.
    LteSpeedTestApplication.setKorea(true);
    save("4G", "4.00", "2026-04-01 09:00:00");
    history = Robolectric.buildActivity(LteResultListActivity.class).setup().get();
    assertEquals("1개", text(history, R.id.list_view_count));
  }

  @Test
  public void detailsShowOneRecordBackRefreshesTheListAndDeleteRemovesIt() {
    save("4G", "3.00", "2026-02-01 09:00:00");
    LteResultListActivity history = Robolectric.buildActivity(LteResultListActivity.class).setup().get();
    ListView list = history.findViewById(R.id.custom_list_view);
    list.performItemClick(list.getChildAt(0), 0, 0);
    // The row click starts the details screen; the same intent is reused below.
    Intent open = shadowOf(history).getNextStartedActivity();

    Activity details = Robolectric.buildActivity(ItemClickedActivity.class, open).setup().get();
    assertEquals("2026-02-01 09:00:00 3.00[Mbps] 20[ms] 4G 37.5 127.0 Seoul",
        String.join(" ", text(details, R.id.item_clicked_title), text(details, R.id.textdownload),
            text(details, R.id.textping), text(details, R.id.textnetwork), text(details, R.id.textlatitude),
            text(details, R.id.textlongitude), text(details, R.id.textaddress)));
    // A record saved while the details screen is up shows in the list after back, since the
    // returned result makes the list reload.
    save("WIFI", "5.00", "2026-05-01 09:00:00");
    details.findViewById(R.id.btn_back).performClick();
    assertTrue(details.isFinishing());
    // Robolectric does not deliver a result between activities built separately, so the details
    // screen's result is handed to the list here.
    shadowOf(history).receiveResult(open, shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
    assertEquals(Arrays.asList("5.00", "3.00"), downs(list));

    details = Robolectric.buildActivity(ItemClickedActivity.class, open).setup().get();
    // Delete removes the record and finishes with a result that leaves only the later record in
    // the list.
    details.findViewById(R.id.btn_delete).performClick();
    shadowOf(history).receiveResult(open, shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
    assertEquals(Arrays.asList("5.00"), downs(list));
  }
}
