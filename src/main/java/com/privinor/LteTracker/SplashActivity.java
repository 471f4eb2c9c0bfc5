/*
 * Shows the splash screen for two seconds. Meanwhile a background thread posts the operator name
 * and device model to a config server and stores the model, carrier, Korea flag, banner and event
 * links it gets back in LteSpeedTestApplication. TabMainActivity is then opened. Neither the
 * delayed start nor the thread waits for the other, so the tab screen reads whatever the thread
 * has stored by then.
 */
package com.privinor.LteTracker;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

public class SplashActivity extends Activity {
  private static final String URL_MODEL_CHECK = "http://config.example/serverconf_check_test.php";

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.splash);
    // This is read on the main thread and captured as a final local for the worker thread. It is
    // sent to the server, and it is the fallback carrier when the server's value is too short.
    final String telecom = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getNetworkOperatorName();
    new Thread() {
      public void run() {
        try {
          // The codes of the Korean carriers, as the speed-test screen maps them to their logos.
          ModelCheck(new ArrayList<String>(Arrays.asList("SKT", "KT", "LGU")), telecom);
        } catch (IOException e) {
          Log.e("SplashActivity", "config check failed", e);
        }
      }
    }.start();
    // This is scheduled right after the thread starts, not after it ends, so the 2 s delay does
    // not depend on the server reply.
    initialize();
  }

  /**
   * Posts telecom=<operator>&model=<Build.MODEL> as EUC-KR and reads the reply line by line, with
   * one tagged value per line. The first matching branch wins, so a line containing both Model and
   * Telecom is taken as a model line.
   */
  private void ModelCheck(ArrayList<String> telList, String telecom)
      throws IOException {

    URL url = new URL(URL_MODEL_CHECK);
    HttpURLConnection httpURLCon = (HttpURLConnection) url.openConnection();
    httpURLCon.setDefaultUseCaches(false);
    httpURLCon.setDoInput(true);
    httpURLCon.setDoOutput(true);
    httpURLCon.setRequestMethod("POST");
    httpURLCon.setRequestProperty("Content-type",
        "application/x-www-form-urlencoded");
    StringBuffer sb = new StringBuffer();
    sb.append("telecom").append("=").append(telecom).append("&");
    sb.append("model").append("=").append(Build.MODEL);

    OutputStreamWriter ow = new OutputStreamWriter(httpURLCon.getOutputStream(),
        "EUC-KR");
    ow.write(sb.toString());
    ow.flush();
    BufferedReader br = new BufferedReader(new InputStreamReader(
        httpURLCon.getInputStream(), "EUC-KR"));
    String line = "";

    while (true) {

      line = br.readLine();
      if (line == null)
        break;

      if (line.matches(".*Model.*")) {
        String startResult = "<result>Model_";
        String endResult = "</result>";

        // The cut counts the tag lengths from both ends, so the line must be exactly the tags
        // around the value. For <result>Model_ABC</result> (26 chars) the start is 14 and the end
        // 9, which keeps characters 14 to 17: ABC.
        String nModel = line.subSequence(startResult.length(),
            line.length() - endResult.length()).toString();

        // The Korea flag is set by the Telecom line, so the server's model is used only if that
        // line came earlier in the reply. A value under two characters falls back to the device
        // model.
        if (nModel.length() >= 2 && LteSpeedTestApplication.getKorea()) {
          LteSpeedTestApplication.setModel(nModel);
        } else {
          LteSpeedTestApplication.setModel(Build.MODEL);

        }

      } else if (line.matches(".*Telecom.*")) {
        String startResult = "<tel>Telecom_";
        String endResult = "</tel>";

        String nTelecom = line.subSequence(startResult.length(),
            line.length() - endResult.length()).toString();

        // 이통사 코드로 한국 내외 판별. 길이가 2미만이면 전달받은 통신사 설정
        if (telList.contains(nTelecom)) {
          LteSpeedTestApplication.setKorea(true);
        } else {
          LteSpeedTestApplication.setKorea(false);
        }

        if (nTelecom.length() < 2) {

          LteSpeedTestApplication.setTelecom(telecom);
        } else {

          LteSpeedTestApplication.setTelecom(nTelecom);
        }

      } else if (line.matches(".*BANNER.*")) {
        // 배너 parsing
        String startResult = "<banner>BANNER_";
        String endResult = "</banner>";

        String nBanner = line.subSequence(startResult.length(),
            line.length() - endResult.length()).toString();

        // A banner or event value under two characters, such as an empty tag, is replaced by the
        // fixed site address.
        if (nBanner.length() < 2) {
          LteSpeedTestApplication.setBanner("http://www.vendor.example");
        } else {
          LteSpeedTestApplication.setBanner(nBanner);
        }

      } else if (line.matches(".*EVENT.*")) {
        // 이벤트 parsing
        String startResult = "<event>EVENT_";
        String endResult = "</event>";

        String nEvent = line.subSequence(startResult.length(),
            line.length() - endResult.length()).toString();

        if (nEvent.length() < 2) {
          LteSpeedTestApplication.setEvent("http://www.vendor.example");
        } else {
          LteSpeedTestApplication.setEvent(nEvent);
        }
      }
    }

    httpURLCon.disconnect();

  }

  private Handler handler;

  private void initialize() {
    // The no-argument Handler is created on the main thread, so the delayed message opens the tabs
    // on the UI thread.
    handler = new Handler() {
      public void handleMessage(Message msg) {
        startActivity(new Intent(SplashActivity.this, TabMainActivity.class));
        SplashActivity.this.finish();
      }
    };
    // onStop removes message code 0; onRestart builds a new handler and schedules it again.
    handler.sendEmptyMessageDelayed(0, 2000);
  }

  /** Leaving the splash (Back or Home) cancels the start; coming back gives it its 2 s again. */
  @Override
  protected void onStop() {
    super.onStop();
    handler.removeMessages(0);
  }

  @Override
  protected void onRestart() {
    super.onRestart();
    initialize();
  }
}
