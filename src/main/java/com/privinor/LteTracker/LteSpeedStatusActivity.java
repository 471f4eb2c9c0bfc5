/*
 * Shows a remote speed-status page in a WebView, with a button that opens a related site in the
 * external browser. A blocking loading dialog appears before the first load and is closed when a
 * page finishes. Page alerts are logged and confirmed at once, and the page can call
 * android.callAndroid() to make the WebView reload. The page is also reloaded on every resume, and
 * Back must be pressed twice within two seconds to leave.
 */
package com.privinor.LteTracker;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Browser;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

public class LteSpeedStatusActivity extends Activity
{
	private static final String TAG = "[LteSpeedStatusActivity]";
	private static final String STATUS_URL = "http://speedtest.mobile-net.example/4glte_speed.php";
	private WebView webView;
	private ProgressDialog loadingDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ltespeedstatus);
		
		RelativeLayout layout_title= (RelativeLayout)findViewById(R.id.layout_title);
	
		if(!LteSpeedTestApplication.getKorea())
			layout_title.setBackgroundResource(R.drawable.title_ltespeedstatus_en);
		
		Button btn = (Button)findViewById(R.id.morekrnet);
		btn.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View view)
			{
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.mobile-net.example/lte/lte_main.php"));
				// EXTRA_APPLICATION_ID lets the browser reuse one window for all links sent with
				// this id.
				intent.putExtra(Browser.EXTRA_APPLICATION_ID, TAG);
				startActivity(intent);
			}
		});
		
		// Indeterminate and not cancelable, so only onPageFinished closes it.
		loadingDialog = ProgressDialog.show(LteSpeedStatusActivity.this, getString(R.string.lte_status), getString(R.string.loading), true, false);
		webView = (WebView)findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient()
		{
			@Override
			public void onPageFinished(WebView view, String url)
			{
				loadingDialog.dismiss();
			}
		});
		webView.setWebChromeClient(new WebChromeClient()
		{
			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result)
			{
				Log.d(TAG, message);
				// Confirming at once lets the page's script go on without any dialog appearing.
				result.confirm();
				return true;
			}
		});
		
		webView.loadUrl(STATUS_URL);
		// Exposed to page scripts as the global object "android".
		webView.addJavascriptInterface(new JavaScriptInterface(), "android");
		
		
	}
	
	private boolean mFlag = false;
	
	@Override
	public void onBackPressed()
	{
		if(!mFlag)
		{
			Toast.makeText(this, "'뒤로'버튼을 한번 더 누르시면 종료됩니다.", Toast.LENGTH_SHORT).show();
			mFlag = true;
			// Message 0 reaches the handler after 2000 ms and clears mFlag, ending the window for
			// a second press.
			handler.sendEmptyMessageDelayed(0,2000);
		}
		else
		{
			super.onBackPressed();
		}
	}
	
	private Handler handler = new Handler() 
	{
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) 
			{
				case 0:
					mFlag = false;
					Log.d("", "handleMessage mFlag : " + mFlag);
				break;
			}
		}
	};
	
	@Override
	public void onResume()
    {
    	super.onResume();    	
    	
    	// onResume also runs right after onCreate, so the first display loads the page and then
    	// reloads it.
    	webView.reload();
    }
	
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
