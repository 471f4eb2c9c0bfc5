/*
 * Installs shadows that add nothing, so the framework's own TabHost, TabSpec, ActivityGroup and
 * TabActivity code runs under Robolectric, and replaces only LocalActivityManager's bookkeeping of
 * tab activities. That bookkeeping keeps one activity per tab id in a map plus the last one
 * started. startActivity fills both, and getActivity and getCurrentActivity only read them.
 */
package com.privinor.LteTracker;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;
import java.util.HashMap;
import java.util.Map;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The phone's tabs, for Robolectric (robolectric.properties names these shadows). Robolectric's own
 * tab shadows keep tabs as bare specs with no indicator views, so these empty ones let the real
 * TabHost and TabActivity run. A tab's activity is launched by Robolectric, as the phone's
 * LocalActivityManager would, and its window is handed to the TabHost.
 */
public class RealTabs {
  @Implements(TabHost.class)
  public static class RealTabHost extends ShadowViewGroup {}

  @Implements(TabHost.TabSpec.class)
  public static class RealTabSpec {}

  @Implements(ActivityGroup.class)
  public static class RealActivityGroup extends ShadowActivity {}

  @Implements(TabActivity.class)
  public static class RealTabActivity extends RealActivityGroup {}

  /**
   * State lives per LocalActivityManager instance, so each TabActivity keeps its own tabs.
   */
  @Implements(LocalActivityManager.class)
  public static class TabActivities {
    private final Map<String, Activity> activities = new HashMap<>();
    private Activity current;

    @Implementation
    protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
      // A repeated id returns the cached activity without running its lifecycle again, so
      // switching back to a tab keeps its state; current still moves to it.
      current = activities.get(id);
      if (current == null) {
        Class<? extends Activity> type =
            Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // Runs create through resume so the tab's views exist before its window is returned;
        // postCreate gets null because there is no saved state. An intent naming an unknown class
        // makes Class.forName throw ClassNotFoundException, which this method passes on.
        current = Robolectric.buildActivity(type, intent).create().start().postCreate(null).resume().get();
        activities.put(id, current);
      }
      return current.getWindow();
    }

    @Implementation
    protected Activity getActivity(String id) {
      // Null for an id that was never started.
      return activities.get(id);
    }

    @Implementation
    protected Activity getCurrentActivity() {
      // Null until the first startActivity.
      return current;
    }
  }
}
