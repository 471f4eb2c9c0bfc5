/*
 * Gets a device location through MyLocation, then loads a map page in a WebView and centers it on
 * that position by running a JavaScript call each time a page finishes loading. The page can also
 * read the stored coordinates through an object exposed under the name "android". If a null
 * location comes back, a delayed handler message clears my_location, so the next onResume makes a
 * new request. The options menu switches between two map pages, and the back key must be pressed
 * twice within two seconds to leave.
 */
package com.privinor.LteTracker;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.privinor.LteTracker.location.MyLocation;

public class LteTrackerActivity extends Activity {
	private static final String MAP_URL = "http://maps.example/ltemap3.php";
	private static final int MENU_VIEW_LTE = 0;
	private static final int MENU_VIEW_3G = 1;
	private MyLocation my_location;
	/**
	 * Decimal strings written only in gotLocation, before setupWebView registers the JavaScript
	 * interface that parses them back into doubles.
	 */
	private String strLattitude, strLongitude;
	private WebView webView;
	private String centerURL = "";
	/**
	 * True only during the two seconds after a first back press; handler message 0 sets it back to
	 * false.
	 */
	private boolean mFlag = false;
	
	public MyLocation.LocationResult locationResult = new MyLocation.LocationResult(){
	    @Override
	    public void gotLocation(Location location){
	        //Got the location!
	    	if(location != null){
	    		strLattitude = String.valueOf(location.getLatitude());
	    		strLongitude = String.valueOf(location.getLongitude());
		        // Runs again on every non-null result, finding the same WebView and loading the
		        // map page anew.
		        setupWebView();
	        }else{
	        	// Message 1 arrives after one second.
	        	handler.sendEmptyMessageDelayed(1, 1000);
	        }
	    }
	};
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        my_location = new MyLocation();
        my_location.getLocation(LteTrackerActivity.this, locationResult);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
	
	public void onResume(){
		super.onResume();
		// Normally my_location stays set, so a plain resume requests nothing; only after message 1
		// has cleared it is a fresh request made.
		if(my_location == null){
			my_location = new MyLocation();
			my_location.getLocation(LteTrackerActivity.this, locationResult);
		}
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, MENU_VIEW_LTE, 0, this.getString(R.string.ltemap)); 
        menu.add(0, MENU_VIEW_3G, 0, this.getString(R.string.map3g)); 
        
        return true;
    }
	
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) { 
		case MENU_VIEW_LTE:
			// webView stays null until the first location fix, so both menu items do nothing
			// before then.
			if(webView != null){
				webView.loadUrl(MAP_URL);
			}
            return true;
        case MENU_VIEW_3G:
        	if(webView != null){
        		webView.loadUrl("http://maps.example/3gmap.php");
        	}
            return true;
		}
		return false;
	}
	
	private void setupWebView(){
		// For latitude 37.5 and longitude 127.0 this gives "javascript:centerAt(37.5,127.0)".
		centerURL = "javascript:centerAt(" + strLattitude + "," + strLongitude + ")";
		webView = (WebView) findViewById(R.id.webview);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient(){
			
			public void onPageFinished(WebView view, String url){
				// Fires after every page load, including pages chosen from the menu, so any loaded
				// page gets the centerAt call.
				webView.loadUrl(centerURL);
			}
		});
		webView.loadUrl(MAP_URL);
		webView.addJavascriptInterface(new JavaScriptInterface(), "android");
	}
	
	private Handler handler = new Handler(){
		public void handleMessage(Message message){
			// 0: the double-back-press window has expired
			if(message.what == 0){
				mFlag = false;
			}
			// 1: no fix yet; onResume asks again, as when the user comes back from the location settings
			if(message.what == 1){
				my_location = null;
			}
		}
	};
	public void onBackPressed(){
		if(mFlag == false){
			Toast.makeText(this, this.getString(R.string.back_wornig), Toast.LENGTH_SHORT).show();
			mFlag = true;
			// Message 0 after 2000 ms ends the window, so a second press after that only shows the
			// toast again.
			handler.sendEmptyMessageDelayed(0, 2000);
		}else{
			super.onBackPressed();
		}
	}
    
    public class JavaScriptInterface {
        @JavascriptInterface
        public double getLatitude(){
            return Double.valueOf(strLattitude);  
        }
        @JavascriptInterface
        public double getLongitude(){
        	return Double.valueOf(strLongitude);  
        }
        @JavascriptInterface
        public void ToastMessage(int message){
        	
        }
        @JavascriptInterface
        public void callTest(double lat, double lon){
        	
        }
    }
}
