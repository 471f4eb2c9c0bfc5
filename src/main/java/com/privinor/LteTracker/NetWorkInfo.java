/*
 * Reports whether the WiFi, mobile or WiMAX network is both available and connected, each check
 * asking ConnectivityManager for its network type. isConnected combines the three checks. Every
 * check returns false when the manager is missing or any exception is thrown, for example when
 * getNetworkInfo returns null for a type the device lacks and the method call on it fails.
 */
package com.privinor.LteTracker;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkInfo {
	public static boolean IsWifiAvailable(Context context)
	{
		boolean bConnect = false;
		ConnectivityManager m_NetConnectMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if(m_NetConnectMgr != null){
			try{
				NetworkInfo wifiNetwork = m_NetConnectMgr.getNetworkInfo( ConnectivityManager.TYPE_WIFI );
				
				// Both conditions are required: a network that is available but not connected
				// counts as false.
				if(wifiNetwork.isAvailable() && wifiNetwork.isConnected()){
					bConnect = true;
				}else{
					bConnect = false;
				}
			}catch(Exception e){
				bConnect = false;
			}
		}
		
		return bConnect;
	}
	
	public static boolean Is3GAvailable(Context context)
	{
		boolean bConnect = false;
		ConnectivityManager m_NetConnectMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if(m_NetConnectMgr != null){
			try{
				NetworkInfo mobileNetwork = m_NetConnectMgr.getNetworkInfo( ConnectivityManager.TYPE_MOBILE );
				
				if(mobileNetwork.isAvailable() && mobileNetwork.isConnected()){
					bConnect = true;
				}else{
					bConnect = false;
				}
			}catch(Exception e){
				bConnect = false;
			}
		}
		return bConnect;
	}
	
	public static boolean IsWimaxAvailable(Context context)
	{
		boolean bConnect = false;
		ConnectivityManager m_NetConnectMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if(m_NetConnectMgr != null){
			try{
				NetworkInfo wimaxNetwork = m_NetConnectMgr.getNetworkInfo( ConnectivityManager.TYPE_WIMAX );
				if(wimaxNetwork.isAvailable() && wimaxNetwork.isConnected()){
					bConnect = true;
				}else{
					bConnect = false;
				}
			}catch(Exception e){
				bConnect = false;
			}
		}
		return bConnect;
	}
	
	/**
	 * All three checks always run, with no short-circuit between the calls. For example, with WiFi
	 * off and mobile connected, this returns true.
	 */
	public static boolean isConnected(Context context){
		boolean isWimax = IsWimaxAvailable(context);
		boolean is3g = Is3GAvailable(context);
		boolean isWifi = IsWifiAvailable(context);
		
		return (isWimax||is3g||isWifi);
	}
}
