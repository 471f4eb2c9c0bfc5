/*
 * Builds the settings screen with three entries, notification, help and version, and checks a
 * remote server in the background for a new notice and a newer app version. Two worker threads
 * started in onCreate each POST a form body, read the reply line by line, and post a message to
 * mHandler when a marker appears. The handler runs on the UI thread and appends an icon to the
 * matching entry's title, using ImageGetter to resolve the img tag. The version check also leaves
 * isUpdate and mUpVersion behind, and a click on the version entry forwards them to
 * VersionUpdateActivity.
 */
package com.privinor.LteTracker.setting;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.text.Html;
import android.util.Log;

import com.privinor.LteTracker.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Setting class
 * It contain three menu.
 * 	1. Notification
 * 	2. How to use it
 * 	3. Current Version
 * 
 */
public class PrefActivityFromResource extends PreferenceActivity implements Preference.OnPreferenceClickListener {

    private final static String TAG = "[LTE_TRACKS_APP]";
    
    /**
     * Both endpoints take a POST with a form-encoded body and answer with plain text lines scanned
     * for marker words.
     */
    private static final String URL_NOTI_CHECK = "http://app-server.example/noticheck.php";
    private static final String URL_VERSION_CHECK = "http://app-server.example/version.php";
    
    /**
     * Values of Message.what that tell mHandler which entry to decorate.
     */
    private static final int MSG_VERSION_CHECK = 0;
    private static final int MSG_NOTI_CHECK = 1;
    
    // set on the check's thread, read on the UI thread
    private volatile boolean isUpdate = false;
    private volatile String mUpVersion;
    
    /**
     * These references are assigned in onCreate before the thread whose handler message writes to
     * them is started.
     */
    private Preference pAppVersion;						// Section about Version
    private Preference pAppHelp;						// Section about Help
    private Preference pAppNoti;						// Section about Notification
    
    /* (non-Javadoc)
     * @see android.preference.PreferenceActivity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any findPreference call, which would otherwise return null.
        addPreferencesFromResource(R.xml.settings);
                    
        pAppNoti = findPreference("noti");
        pAppNoti.setOnPreferenceClickListener(this);
        
        // The network request runs off the UI thread, and its result comes back only through
        // mHandler. An IOException just prints a stack trace, and the title then stays as it is.
        Thread NotiCheckThread = new Thread() {  
        	public void run() {  
                try {
					NotiCheck();
				} catch (IOException e) {
					e.printStackTrace();
				}        
            }  
        };  
        NotiCheckThread.start();   
        
        
        
        pAppHelp = findPreference("help");
        pAppHelp.setOnPreferenceClickListener(this);
        
        pAppVersion = findPreference("version");
        // The title first shows only the installed version, and MSG_VERSION_CHECK later rebuilds
        // it with the icon.
        pAppVersion.setTitle(getString(R.string.version_info) + " : " + getVersionNumber());
        
        
        // Started only after pAppVersion is set, because the handler's version message writes to
        // that preference.
        Thread VersionCheckThread = new Thread() {  
        	public void run() {  
                try {
					VersionCheck();
				} catch (IOException e) {
					e.printStackTrace();
				}	        
	        }  
        };  
        VersionCheckThread.start();
        pAppVersion.setOnPreferenceClickListener(this);
        
        
    }
    
    private void NotiCheck() throws IOException{
    	URL url = new URL(URL_NOTI_CHECK);
        HttpURLConnection httpURLCon = (HttpURLConnection)url.openConnection();
        httpURLCon.setDefaultUseCaches(false);
        httpURLCon.setDoInput(true);
        httpURLCon.setDoOutput(true);
        httpURLCon.setRequestMethod("POST");
        httpURLCon.setRequestProperty("Content-type", "application/x-www-form-urlencoded");

        StringBuffer sb = new StringBuffer();
        // The body is the single pair noticheck=noticheck.
        sb.append("noticheck").append("=").append("noticheck");

        // The body is encoded as EUC-KR, and the reply is decoded with the same charset.
        OutputStreamWriter pw = new OutputStreamWriter(httpURLCon.getOutputStream(), "EUC-KR");

        pw.write(sb.toString());
        pw.flush();

        BufferedReader bf = new BufferedReader(new InputStreamReader(httpURLCon.getInputStream(), "EUC-KR"));
        String line;
        StringBuilder buff = new StringBuilder(); // string append을 위해 버퍼를 생성한다.
        while ((line = bf.readLine()) != null) {
        	Log.e(TAG, line);
        	// Any line containing NEW posts one MSG_NOTI_CHECK, so several such lines post several
        	// messages. A line containing FAIL ends the read early. NEW is tested first, so a line
        	// holding both words counts as new.
        	if(line.matches(".*NEW.*")){
        		Message msg = Message.obtain(mHandler, MSG_NOTI_CHECK);
    			mHandler.sendMessage(msg);
        	}else if(line.matches(".*FAIL.*")){
        		break;
        	}
        	
        	buff.append(line); // readLine()으로 읽은 라인을 StringBuilder에 추가한다.
        }
        
        httpURLCon.disconnect();
        
     }
    
    // 업데이트가 있는지 확인하는 루틴 . 
    private void VersionCheck() throws IOException{
    	URL url = new URL(URL_VERSION_CHECK);
        HttpURLConnection httpURLCon = (HttpURLConnection)url.openConnection();
        httpURLCon.setDefaultUseCaches(false);
        httpURLCon.setDoInput(true);
        httpURLCon.setDoOutput(true);
        httpURLCon.setRequestMethod("POST");
        httpURLCon.setRequestProperty("Content-type", "application/x-www-form-urlencoded");

        // Request parameters are sent as name=value pairs.
        StringBuffer sb = new StringBuffer();
        String strVersion = getVersionNumber();
        // Sends the installed versionName, for example lte_version=1.0.3, so the server can
        // compare it with its latest release.
        sb.append("lte_version").append("=").append(strVersion);

        // The request body is written in EUC-KR.
        OutputStreamWriter pw = new OutputStreamWriter(httpURLCon.getOutputStream(), "EUC-KR");

        pw.write(sb.toString());
        pw.flush();

        BufferedReader bf = new BufferedReader(new InputStreamReader(httpURLCon.getInputStream(), "EUC-KR"));
        String line;
        StringBuilder buff = new StringBuilder(); // string append을 위해 버퍼를 생성한다.
        while ((line = bf.readLine()) != null) {
        	// An UPDATE line stores the newer version, marks isUpdate and asks the handler to
        	// decorate the version title. A FAIL line resets mUpVersion to the installed version
        	// and clears isUpdate. Reading does not stop there, so a later UPDATE line still wins.
        	if(line.matches(".*UPDATE.*")){
        		// the version is what follows UPDATE_, up to the closing tag
        		mUpVersion = line.replaceAll(".*UPDATE_|<.*", "");
        		Message msg = Message.obtain(mHandler, MSG_VERSION_CHECK);
    			mHandler.sendMessage(msg);
    			isUpdate = true;
    		}else if(line.matches(".*FAIL.*")){
    			mUpVersion = getVersionNumber();
    			isUpdate = false;
    		}
        	
        	buff.append(line); // readLine()으로 읽은 라인을 StringBuilder에 추가한다.
        }

        httpURLCon.disconnect();
    }
    
    /**
     * Created while the activity is being constructed on the main thread, so it is bound to the
     * main looper. handleMessage therefore changes preference titles on the UI thread, even though
     * the messages come from the worker threads.
     */
    private final Handler mHandler = new Handler()
    {
    	public void handleMessage (Message msg)
    	{
    		switch(msg.what)
            {
            	case MSG_VERSION_CHECK:
            		// Html.fromHtml turns the two non-breaking spaces into a gap and asks
            		// ImageGetter for the drawable named icon. The result is a Spanned title with
            		// the new-version badge after the text.
            		pAppVersion.setTitle(Html.fromHtml(getString(R.string.version_info) + " : " + getVersionNumber() 
            		+ "&nbsp;&nbsp;" + "<img src=\"icon\">", new ImageGetter(), null)); 
            	break;
            	case MSG_NOTI_CHECK:
            		pAppNoti.setTitle(Html.fromHtml(getString(R.string.notification) + "&nbsp;&nbsp;" + "<img src=\"icon\">", 
            				new ImageGetter(), null)); 
            	break;
                default:
                    super.handleMessage(msg);
            }

    	}
    };
    
    /**
     * get versionnumber for Application
     * 
     * @return version string, or "?" if there is no version info
     */
    private String getVersionNumber() {
        // Stays "?" when the package manager cannot find this app's own package.
        String version = "?";
        try {
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return version;
    }

    /* (non-Javadoc)
     * @see android.preference.PreferenceActivity#onPreferenceTreeClick(android.preference.PreferenceScreen, android.preference.Preference)
     */
    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }
 
    /**
     * Requested OnPreferenceClick function by OnPreferenceClickListener.
     * 
     * @see android.preference.Preference.OnPreferenceClickListener#onPreferenceClick(android.preference.Preference)
     * @param preference is Selected object to change Activity
     */
	@Override
	public boolean onPreferenceClick(Preference preference) {
		// The notification and help entries both open SettingHtml5Activity with a title and a page
		// address. The version entry opens VersionUpdateActivity instead.
		if(preference.getKey().equals("noti")) {
			Intent intent = new Intent(this, SettingHtml5Activity.class);
			intent.putExtra("title",  getString(R.string.notification));
			intent.putExtra("webaddr", "http://app-server.example/html5/noti/index.php");
			startActivity(intent);
		}else if(preference.getKey().equals("help")) {
			Intent intent = new Intent(this, SettingHtml5Activity.class);
			intent.putExtra("title", getString(R.string.help));
			intent.putExtra("webaddr", "http://app-server.example/html5/help/index.html");
			startActivity(intent);
		}else if(preference.getKey().equals("version")) {
			Intent intent = new Intent(this, VersionUpdateActivity.class);
			intent.putExtra("title", getString(R.string.version_info)); 
			// These values are read at click time. If the version check has not finished, isUpdate
			// is still false and mUpVersion is null, and VersionUpdateActivity then shows its own
			// not-found text.
			intent.putExtra("isUpdate", isUpdate);
			intent.putExtra("version", mUpVersion);
			startActivity(intent);
		}
		
		// Returns false for every key, so the click is reported as not consumed.
		return false;
	}
	
	/**
	 * HTML special character for use image
	 * 
	 *
	 */
	public class ImageGetter implements Html.ImageGetter {

		/* (non-Javadoc)
		 * @see android.text.Html.ImageGetter#getDrawable(java.lang.String)
		 */
		@Override
		public Drawable getDrawable(String source) {
			Drawable d = null;
			int id = 0;
			
			// Only the source "icon" maps to a drawable, and it is the only source the handler's
			// markup uses.
			if (source.equals("icon"))
				id = R.drawable.new_icon;
			
			d =  getResources().getDrawable(id);
			// The bounds are 5 units wider and 2 units taller than the drawable's intrinsic size,
			// so the icon is drawn stretched into that box next to the title text.
			d.setBounds(0, 0, d.getIntrinsicWidth() + 5, d.getIntrinsicHeight() + 2);
			
			return d;
		}
	}
}
