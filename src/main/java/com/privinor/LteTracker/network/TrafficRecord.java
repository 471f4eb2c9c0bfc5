/*
 * Holds one uid's sent and received byte totals, read from TrafficStats once, when the record is
 * made.
 */
package com.privinor.LteTracker.network;

import android.net.TrafficStats;

/**
 * One uid's traffic counters at the moment the record is made. TrafficSnapshot stamps its time.
 * The counters are TrafficStats.UNSUPPORTED where the platform does not count per uid.
 */
public class TrafficRecord
{
    long tx = 0;
    long rx = 0;
    long time = 0;

    TrafficRecord(int uid, String tag)
    {
        tx = TrafficStats.getUidTxBytes(uid);
        rx = TrafficStats.getUidRxBytes(uid);
    }
}
