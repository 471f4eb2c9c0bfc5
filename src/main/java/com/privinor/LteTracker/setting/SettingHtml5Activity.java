/*
 * Shows one web page in a WebView, using the title and address that PrefActivityFromResource
 * passes as the extras "title" and "webaddr". A progress dialog that cannot be cancelled stays up
 * until the WebViewClient reports the page finished.
 */
package com.privinor.LteTracker.setting;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.privinor.LteTracker.R;

public class SettingHtml5Activity extends Activity {

	private WebView mWebView;
	private ProgressDialog loadingDialog;
	private TextView mTitle;
	
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.settinghtml5);
        
        mWebView = (WebView) findViewById(R.id.webview);
        mTitle = (TextView) findViewById(R.id.title);
        Intent intent = getIntent();
        
        mTitle.setText(intent.getStringExtra("title"));

        // The last two arguments make the dialog indeterminate and not cancelable, so only
        // onPageFinished removes it.
        loadingDialog = ProgressDialog.show(this, mTitle.getText(),
                getString(R.string.loading), true, false);
        
        mWebView.getSettings().setJavaScriptEnabled(true);
    
        // html5 설정을 한다. 
        final WebSettings ws = mWebView.getSettings();
        ws.setJavaScriptEnabled(true);
        ws.setJavaScriptCanOpenWindowsAutomatically(true);
        ws.setLightTouchEnabled(true);
        ws.setPluginsEnabled(true);
        // LOAD_NO_CACHE makes each visit fetch the page again instead of showing a stored copy.
        ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setNetworkAvailable(true);
        
        mWebView.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                loadingDialog.dismiss();
            }
        });
        
        // Loading starts last, after the client is installed, so the finish callback that closes
        // the dialog is not missed.
        mWebView.loadUrl(intent.getStringExtra("webaddr"));
    }    

}
