/*
 * Captures a TrafficRecord for one app ID and name, stamped with the current wall-clock time in
 * milliseconds.
 */
package com.privinor.LteTracker.network;

import android.content.Context;

public class TrafficSnapshot
{
    TrafficRecord device = null;


    TrafficSnapshot(Context context, int appID, String appName)
    {
        device = new TrafficRecord(appID, appName);
        device.time = System.currentTimeMillis();
    }
    
  
}
