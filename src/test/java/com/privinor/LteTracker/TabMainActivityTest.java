/*
 * Robolectric tests that build TabMainActivity with the Korea flag on or off and check the six tab
 * tags and which drawable each tab icon shows. The selected tab shows its "_off" drawable and
 * every other tab its "_o" drawable. Changing the current tab swaps the two.
 */
package com.privinor.LteTracker;

import static org.junit.Assert.assertEquals;

import android.widget.ImageView;
import android.widget.TabHost;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TabMainActivityTest {
  /**
   * Looks up the icon view of tab number tab and gets its drawable resource id through
   * Host.imageOf, so the result can be compared with R.drawable constants.
   */
  private static int icon(TabHost host, int tab) {
    return Host.imageOf((ImageView) host.getTabWidget().getChildAt(tab).findViewById(android.R.id.icon));
  }

  /**
   * Reads each tag by making that tab current. It then returns to tab 0, so the icon checks that
   * follow see the first tab selected again.
   */
  private static List<String> tags(TabHost host) {
    List<String> tags = new ArrayList<>();
    for (int i = 0; i < host.getTabWidget().getTabCount(); i++) {
      host.setCurrentTab(i);
      tags.add(host.getCurrentTabTag());
    }
    host.setCurrentTab(0);
    return tags;
  }

  /**
   * The flag is set before the activity is built, because the tab set is chosen during setup;
   * setting it afterwards would not change the tabs.
   */
  private static TabHost open(boolean korea) throws Exception {
    Host.stub();
    LteSpeedTestApplication.setKorea(korea);
    return Robolectric.buildActivity(TabMainActivity.class).setup().get().getTabHost();
  }

  @Test
  public void koreanTabsInOrderAndTheSelectedIconFollowsTheTab() throws Exception {
    TabHost host = open(true);
    assertEquals(R.drawable.speed_btn_off, icon(host, 0));
    assertEquals(R.drawable.result_btn_o, icon(host, 1));
    assertEquals(Arrays.asList("속도측정", "측정내역", "품질현황", "지도보기", "게시판", "셋팅"), tags(host));
    // After the switch, tab 0 drops to its unselected "_o" drawable and tab 4 takes its "_off"
    // drawable.
    host.setCurrentTab(4);
    assertEquals(R.drawable.speed_btn_o, icon(host, 0));
    assertEquals(R.drawable.privinor_btn_off, icon(host, 4));
  }

  @Test
  public void englishTabsUseTheEnglishSet() throws Exception {
    TabHost host = open(false);
    assertEquals(R.drawable.speed_btn_off_en, icon(host, 0));
    assertEquals(R.drawable.setting_btn_o_en, icon(host, 5));
    assertEquals(Arrays.asList("SpeedTest", "History", "Status", "Map", "Board", "SetUp"), tags(host));
    host.setCurrentTab(5);
    assertEquals(R.drawable.speed_btn_o_en, icon(host, 0));
    assertEquals(R.drawable.setting_btn_off_en, icon(host, 5));
  }
}
