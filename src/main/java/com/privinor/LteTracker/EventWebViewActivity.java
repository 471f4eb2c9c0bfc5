/*
 * Shows a web page whose address arrives in the "url" intent extra, with a blocking progress
 * dialog until a page finishes loading. JavaScript is enabled; page alerts are logged and
 * confirmed at once instead of being shown. The page can call android.callAndroid() to make the
 * view reload itself. The view also reloads on every resume, and the back key leaves only when
 * pressed twice within two seconds.
 */
package com.privinor.LteTracker;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

public class EventWebViewActivity extends Activity
{
	private static final String TAG = "[EventWebViewActivity]";
	private WebView webView;
	private String eventUrl = "";
	private ProgressDialog loadingDialog;
	/**
	 * True while the two-second window after a first back press is open; the handler's message 0
	 * clears it.
	 */
	private boolean mFlag = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.eventwebview);

		RelativeLayout layout_title = (RelativeLayout) findViewById(R.id.layout_title);
		
		loadingDialog = ProgressDialog.show(EventWebViewActivity.this, getString(R.string.lte_status), getString(R.string.loading), true, false);

		webView = (WebView) findViewById(R.id.webview);

		webView.getSettings().setJavaScriptEnabled(true);

		eventUrl = getIntent().getStringExtra("url");

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url)
			{
				// Runs after every finished load, reloads included, so dismiss is called on the
				// same dialog again each time.
				loadingDialog.dismiss();
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {

			// Javascript 메세지 처리
			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result)
			{
				Log.d(TAG, message);
				// Confirming releases the page script waiting on alert(), and returning true stops
				// the default alert dialog.
				result.confirm();
				return true;
			}
		});

		// WebView 에 해당 URL 를 로딩
		webView.loadUrl(eventUrl);
		webView.addJavascriptInterface(new JavaScriptInterface(), "android");
	}
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (msg.what == 0)
			{
				mFlag = false;
				Log.d("", "handleMessage mFlag : " + mFlag);
			}
		}
	};

	@Override
	public void onBackPressed()
	{
		if (!mFlag)
		{
			Toast.makeText(EventWebViewActivity.this, "\'뒤로\'버튼을 한번 더 누르시면 종료됩니다.",Toast.LENGTH_SHORT).show();
			mFlag = true;
			// After 2000 ms message 0 closes the window, so a later single press shows the hint
			// again instead of leaving.
			handler.sendEmptyMessageDelayed(0, 2000);
		}
		else
		{
			super.onBackPressed();
		}
	}
	
	
	@Override
	public void onResume()
	{
		super.onResume();
		// onResume also follows onCreate when the screen starts, so a reload comes right after the
		// first loadUrl.
		webView.reload();
	}

	// Webview 내부에서 Java script의 function을 연동하기 위한 class
	public class JavaScriptInterface
	{
		@JavascriptInterface
		public void callAndroid()
		{
			// called on the bridge's own thread; the WebView is touched only on the UI thread
			runOnUiThread(new Runnable()
			{
				public void run()
				{
					webView.reload();
				}
			});
			Log.d(TAG, "JavaScriptInterface");
		}
	}
}
