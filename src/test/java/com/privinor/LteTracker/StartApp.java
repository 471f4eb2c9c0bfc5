/*
 * Opens the app the way the phone would, follows the splash into the tab screen, visits every tab
 * so each one's activity starts, and prints the tab tags, the activity classes and the first tab's
 * texts.
 */
package com.privinor.LteTracker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app with Robolectric as the phone (README): launches the launcher activity, lets its
 * 2 s pass, follows it into TabMainActivity and prints what that shows. The backend stub must be
 * running; this does not start it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
  @Test
  public void start() throws Exception {
    Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
    // A real sleep lets the splash's background check answer, since idleFor only advances the
    // looper clock for the 2 s delay.
    Thread.sleep(2000);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    Intent next = shadowOf(splash).getNextStartedActivity();
    TabMainActivity main = Robolectric.buildActivity(TabMainActivity.class, next).setup().get();
    TabHost tabs = main.getTabHost();
    System.out.println("opened " + next.getComponent().getShortClassName() + ", splash finishing: " + splash.isFinishing());
    // Selecting each tab makes its activity start before the current activity's name is printed.
    for (int i = 0; i < tabs.getTabWidget().getTabCount(); i++) {
      tabs.setCurrentTab(i);
      System.out.println("tab " + i + " " + tabs.getCurrentTabTag() + ": " + main.getCurrentActivity().getLocalClassName());
    }
    // Returns to the first tab so its texts are the ones printed.
    tabs.setCurrentTab(0);
    System.out.println("shown:" + texts(main.getCurrentActivity().getWindow().getDecorView()));
  }

  /**
   * Walks the views depth first and returns each TextView's text in brackets, such as " [A] [B]";
   * any other view that is not a ViewGroup adds nothing.
   */
  private static String texts(View view) {
    if (view instanceof TextView) {
      return " [" + ((TextView) view).getText() + "]";
    }
    StringBuilder all = new StringBuilder();
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      all.append(texts(((ViewGroup) view).getChildAt(i)));
    }
    return all.toString();
  }
}
