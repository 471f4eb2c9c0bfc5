/*
 * Process-wide store of static values shared by the app's screens. onCreate records the app's uid,
 * package name and the device's ANDROID_ID, while the other fields start empty or false and hold
 * whatever other code sets through the static setters. Activities read getKorea to choose between
 * Korean and English resources. Nothing is saved, so every value lasts only as long as the process
 * and starts again from its default after a restart.
 */
package com.privinor.LteTracker;

import android.app.Application;
import android.provider.Settings;

public class LteSpeedTestApplication extends Application
{
	public static final String URL_MODEL_CHECK ="http://speedtest.mobile-net.example/serverconf_check_test.php";
	public static final String baseURL = "http://speedtest.mobile-net.example/";
	
	public static final String TAG = "[LTE_TRACKS_APP]";
	
	private static String language = "";
	
	private static int appid = 0;
	private static String packagename="";
	private static String Model = "";
	private static String Telecom = "";
	private static String Event = "";
 	private static String Banner = "";
 	
 	private static String DeviceID = "";

	/**
	 * Defaults to false, so until setKorea(true) is called the screens use the English background
	 * drawables and the "total :" count label.
	 */
	private static boolean iskorea = false;
	private static boolean islteable = false;
	private static boolean isSeverCheck = false;
	
	
    @Override
    public void onCreate() {
        super.onCreate();
        // Application.onCreate runs before any activity is created in the process, so these three
        // values are set before a screen can read them.
        setAppID(getApplicationInfo().uid);
        setAppPackageName(getPackageName());
        // Settings.Secure.ANDROID_ID gives a per-device identifier string, kept as returned.
        setDeviceID(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
      }
        
    public static String getK9Language()
    {
        return language;
    }

    public static void setK9Language(String nlanguage)
    {
    	language = nlanguage;
    }
    
    /**
     * Read by the activities during onCreate and when building labels, so a later change shows
     * only on screens created or refreshed afterwards.
     */
    public static boolean getKorea()
    {
    	return iskorea;
    }
    
    public static void setKorea(boolean isKoreaTelecom)
    {
    	iskorea = isKoreaTelecom;
    }
    
    public static boolean getLteSupportable()
    {
    	return islteable;
    }
    
    public static void setLteSupportable(boolean isLTE)
    {
    	islteable = isLTE;
    }
    
    public static boolean getSeverCheck()
    {
    	return isSeverCheck;
    }
    
    public static void setSeverCheck(boolean bSeverCheck)
    {
    	isSeverCheck = bSeverCheck;
    }
    
    public static void setAppID(int uid)
    {
    	appid = uid;
    }
    
    public static int getAppID()
    {
    	return appid;
    }
    
    public static void setAppPackageName(String packageName)
    {
    	packagename = packageName;
    }
    
    public static String getAppPackageName()
    {
    	return packagename;
    }
    
    public static void setModel(String nModel)
	{
    	Model = nModel;
	}
    
    public static String getModel()
    {
    	return Model;
    }
    
    public static void setTelecom(String nTelecom)
   	{
    	Telecom = nTelecom;
   	}
       
    public static String getTelecom()
    {
    	return Telecom;
    }
	       
  public static void setEvent(String nEvent)
  {
	  Event = nEvent;
  }
  
  public static String getEvent()
  {
	  return Event;
  }
  
  public static void setBanner(String nBanner)
  {
	  Banner = nBanner;
  }
  
  public static String getBanner()
  {
	  return Banner;
  }
  
  public static void setDeviceID(String nDeviceID)
  {
	  DeviceID = nDeviceID;
  }
    
  public static String getDeviceID()
  {
	  return DeviceID;
  }

  
}
