/*
 * Tests the settings screen, driving it through Robolectric with Host.stub() called before each
 * test. The version entry's title shows the installed version. The notice and version titles gain
 * an image-span mark once a background check finishes, so tests poll for that mark before
 * clicking. Clicking an entry yields the intent it starts. Two further tests build the version and
 * help screens straight from such intents.
 */
package com.privinor.LteTracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.view.View;
import android.webkit.WebView;
import com.privinor.LteTracker.setting.PrefActivityFromResource;
import com.privinor.LteTracker.setting.SettingHtml5Activity;
import com.privinor.LteTracker.setting.VersionUpdateActivity;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
  /**
   * Assigned by each test before click is used, because click reads it.
   */
  private PrefActivityFromResource settings;

  @Before
  public void setUp() throws Exception {
    Host.stub();
  }

  /**
   * Calls the preference's click listener directly rather than clicking a view, then takes the
   * next intent the activity started. The take removes that intent from the shadow's queue, so
   * each click must be read once.
   */
  private Intent click(String key) {
    Preference preference = settings.findPreference(key);
    preference.getOnPreferenceClickListener().onPreferenceClick(preference);
    return shadowOf(settings).getNextStartedActivity();
  }

  /**
   * Edits the package info held by Robolectric's package manager, so the app reads name as its own
   * version; call it before building the activity.
   */
  private void versionIs(String name) {
    shadowOf(Host.app().getPackageManager()).getInternalMutablePackageInfo(Host.app().getPackageName()).versionName = name;
  }

  @Test
  public void newNoticeAndUpdateAreMarkedAndEachEntryOpensItsScreen() throws Exception {
    settings = Robolectric.buildActivity(PrefActivityFromResource.class).setup().get();
    assertTrue(settings.findPreference("version").getTitle().toString().startsWith("Version : 1.0.10"));
    // a mark is an image span, shown as the object replacement character
    Host.waitUntil(() -> settings.findPreference("noti").getTitle().toString().endsWith("\uFFFC")
        && settings.findPreference("version").getTitle().toString().endsWith("\uFFFC"));

    Intent noti = click("noti");
    assertEquals(Arrays.asList(SettingHtml5Activity.class.getName(), "Notice", "http://app-server.example/html5/noti/index.php"),
        Arrays.asList(noti.getComponent().getClassName(), noti.getStringExtra("title"), noti.getStringExtra("webaddr")));
    assertEquals("http://app-server.example/html5/help/index.html", click("help").getStringExtra("webaddr"));
    // With 1.0.10 installed and 1.0.11 as the latest, the intent carries 1.0.11 and isUpdate is
    // true.
    Intent version = click("version");
    assertEquals(Arrays.asList(VersionUpdateActivity.class.getName(), "1.0.11", "true"), Arrays.asList(
        version.getComponent().getClassName(), version.getStringExtra("version"),
        String.valueOf(version.getBooleanExtra("isUpdate", false))));
  }

  @Test
  public void noUpdateWhenTheServerAnswersFail() throws Exception {
    // Installed and latest versions are now both 1.0.11, so the title gets no mark and isUpdate
    // must come out false.
    versionIs("1.0.11");
    settings = Robolectric.buildActivity(PrefActivityFromResource.class).setup().get();
    // Clicks until the version extra is filled, which shows the check has answered; each poll
    // takes its own intent, so the next line clicks again for a fresh one.
    Host.waitUntil(() -> click("version").getStringExtra("version") != null);
    Intent version = click("version");
    assertEquals("1.0.11", version.getStringExtra("version"));
    assertFalse(version.getBooleanExtra("isUpdate", true));
    assertEquals("Version : 1.0.11", settings.findPreference("version").getTitle().toString());
  }

  @Test
  public void anUpdateIsPassedOnWholeWhateverItsLength() throws Exception {
    // The stub's latest version is shared with later tests, so the finally block puts 1.0.11 back
    // even if an assertion fails.
    Host.stub().latestVersion = "1.1";
    try {
      settings = Robolectric.buildActivity(PrefActivityFromResource.class).setup().get();
      Host.waitUntil(() -> settings.findPreference("version").getTitle().toString().endsWith("\uFFFC"));
      // "1.1" is shorter than the installed "1.0.11", yet it must arrive unchanged and still count
      // as an update.
      assertEquals("1.1", click("version").getStringExtra("version"));
    } finally {
      Host.stub().latestVersion = "1.0.11";
    }
  }

  /**
   * Builds the version screen from the intent the settings would send; the trailing space in the
   * version extra does not appear in the text expected below.
   */
  private static Activity versionScreen(boolean isUpdate) {
    Intent intent = new Intent(Host.app(), VersionUpdateActivity.class).putExtra("isUpdate", isUpdate)
        .putExtra("version", "1.0.11 ");
    return Robolectric.buildActivity(VersionUpdateActivity.class, intent).setup().get();
  }

  @Test
  public void versionScreenOffersTheUpdateOnlyWhenNewer() {
    Activity screen = versionScreen(true);
    assertEquals("Current version : 1.0.10 / Latest version : 1.0.11",
        Host.text(screen, R.id.current_version) + " / " + Host.text(screen, R.id.update_version));
    // The update button opens an alert. Its positive button starts the store page only after the
    // main looper has been idled.
    screen.findViewById(R.id.btn_update).performClick();
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("market://details?id=com.privinor.LteTracker", shadowOf(screen).getNextStartedActivity().getDataString());

    // When isUpdate is false the button is hidden but still takes its space in the layout.
    assertEquals(View.INVISIBLE, versionScreen(false).findViewById(R.id.btn_update).getVisibility());
  }

  @Test
  public void helpPageShowsItsTitleAndLoadsItsPage() {
    Intent intent = new Intent(Host.app(), SettingHtml5Activity.class).putExtra("title", "Help")
        .putExtra("webaddr", "http://app-server.example/html5/help/index.html");
    Activity page = Robolectric.buildActivity(SettingHtml5Activity.class, intent).setup().get();
    assertEquals("Help", Host.text(page, R.id.title));
    assertEquals("http://app-server.example/html5/help/index.html",
        shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
  }
}
