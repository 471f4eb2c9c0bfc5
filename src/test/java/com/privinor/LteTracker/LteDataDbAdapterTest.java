/*
 * Robolectric test of LteDataDbAdapter's rows: creating, listing by date newest first, updating,
 * fetching and deleting by id, and deleting all. Column 7 of a row holds the download value, which
 * the test uses to tell rows apart.
 */
package com.privinor.LteTracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import com.privinor.LteTracker.database.LteDataDbAdapter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LteDataDbAdapterTest {
  private final LteDataDbAdapter db = new LteDataDbAdapter(Host.app()).open();

  private long create(String down, String date) {
    return db.createLteData("4G", "dev", "SM-X1", "SKT", "37.5", "127.0", down, "1.00", "20", "", "Seoul", date);
  }

  private List<String> downsNewestFirst() {
    List<String> downs = new ArrayList<>();
    Cursor c = db.fetchAllLteDataByOrder();
    while (c.moveToNext()) {
      downs.add(c.getString(7));
    }
    c.close();
    return downs;
  }

  @Test
  public void storesListsNewestFirstUpdatesAndDeletes() {
    long a = create("1", "2026-01-01 10:00:00");
    long b = create("2", "2026-01-02 09:00:00");
    long c = create("3", "2025-12-31 23:59:59");
    // Row b has the latest date, then a, then c from the year before, whatever the insertion
    // order.
    assertEquals(Arrays.asList("2", "1", "3"), downsNewestFirst());

    // A null network type is rejected with -1 and no row is added.
    assertEquals(-1, db.createLteData(null, "dev", "m", "t", "1", "2", "3", "4", "5", "", "a", "2026-01-05 00:00:00"));
    assertEquals(3, db.fetchAllLteData().getCount());

    // The update gives row a a later date and a download of 9, moving it to the top.
    assertTrue(db.updateLteData(a, "WIFI", "dev", "m", "t", "1", "2", "9", "4", "5", "", "a", "2026-01-03 00:00:00"));
    // Updating an id that does not exist returns false and changes nothing.
    assertFalse(db.updateLteData(999, "WIFI", "dev", "m", "t", "1", "2", "9", "4", "5", "", "a", "2026-01-03 00:00:00"));
    Cursor row = db.fetchLteData(a);
    assertEquals("WIFI 9", row.getString(1) + " " + row.getString(7));
    assertEquals(0, db.fetchLteData(999).getCount());
    assertEquals(Arrays.asList("9", "2", "3"), downsNewestFirst());

    assertTrue(db.deleteLteData(b));
    // A second delete of the same id finds no row and returns false.
    assertFalse(db.deleteLteData(b));
    // The String overload deletes by id as well.
    assertTrue(db.deleteLteData(String.valueOf(c)));
    assertEquals(Arrays.asList("9"), downsNewestFirst());
    db.deleteLteDataAll();
    assertEquals(0, db.fetchAllLteData().getCount());
  }
}
