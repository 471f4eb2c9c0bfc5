package com.privinor.LteTracker.location;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.privinor.LteTracker.R;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * getLocation must run before either getAddress, because it is what sets context.
 */
public class MyLocation {

    private static final String TAG = "[LTE_TRACKS_APP]";
    //Gps Service On/Off
    private static boolean isprovider = false;


    Context context;
    boolean gps_enabled = false;
    boolean network_enabled = false;

    LocationResult locationResult;
    Timer timer1;
    LocationManager lm;

    public MyLocation() {
    }

    // GPS 및 단말 위치정보 수신
    public boolean getLocation(Context context, LocationResult result) {
        this.context = context;
        locationResult = result;

        // The manager is looked up once, from the first context passed in.
        if (lm == null)
            lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        // A failed check leaves the flag at its previous value, false on the first call.
        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }
        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }

        // With no provider enabled the method returns false; polling still starts, and its first run
        // gives the callback null and stops.
        if (gps_enabled == false && network_enabled == false) {
            isprovider = CheckingGpsService();
            // 다시 체크후 즉시 실행
            if (isprovider)
                return getLocation(context, result);
            timer1 = new Timer();
            // 1초, 3초 주기 업무구현
            timer1.schedule(new GetLastLocation(), 1000, 3000);
            return false;
        } else {
            if (gps_enabled) {
                // A minTime of 1000 ms and a minDistance of 0 report every fix. The calling thread
                // needs a Looper.
                lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, locationListenerGps);
            }
            if (network_enabled) {
                lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, locationListenerNetwork);
            }

            timer1 = new Timer();
            // 1초, 3초 주기 업무구현
            timer1.schedule(new GetLastLocation(), 1000, 3000);
        }
        return true;
    }

    // 좌표로 주소 검색
    public String getAddress(String strLattitude, String strLongitude) {

        String mAddressStr = "";
        // Throws if either string is null or not a number. Only the first of up to 5 results is
        // used.
        Geocoder geoCoder = new Geocoder(context, Locale.KOREA);    //역지오 코딩
        double lat = Double.valueOf(strLattitude);
        double lng = Double.valueOf(strLongitude);
        List<Address> mResultLst = null;
        try {
            mResultLst = geoCoder.getFromLocation(lat, lng, 5);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // List Address -> String Address 처리
        if (mResultLst != null && 0 < mResultLst.size()) {
            Address mAddress = mResultLst.get(0);
            // Drops the country and its space from a line that starts with them.
            mAddressStr = mAddress.getAddressLine(0);
            if (mAddressStr.startsWith("대한민국 "))
                mAddressStr = mAddressStr.substring(5);
        }
        return mAddressStr;
    }

    // 좌표로 주소 검색
    public String getAddress(double lat, double lng) {

        String mAddressStr = "";
        Geocoder geoCoder = new Geocoder(context, Locale.getDefault());    //역지오 코딩
        try {
            List<Address> addresses = geoCoder.getFromLocation(lat, lng, 5);
            // List Address -> String Address 처리
            if (addresses.size() > 0) {
                Address mAddress = addresses.get(0);
                StringBuilder sb = new StringBuilder();

                // The literal is four characters; with one following space, cutting 5 removes
                // exactly that prefix.
                if (mAddress.getAddressLine(0).startsWith("대한민국 ")) {
                    mAddressStr = mAddress.getAddressLine(0).substring(5, mAddress.getAddressLine(0).length());
                } else {
                    // Otherwise up to three lines are joined, each followed by a space, so the
                    // result ends in a space.
                    if (null != mAddress.getAddressLine(0))
                        sb.append(mAddress.getAddressLine(0)).append(" ");
                    if (null != mAddress.getAddressLine(1))
                        sb.append(mAddress.getAddressLine(1)).append(" ");
                    if (null != mAddress.getAddressLine(2))
                        sb.append(mAddress.getAddressLine(2)).append(" ");
                    mAddressStr = sb.toString();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return mAddressStr;
    }
    
    /**
     * Method For Checking GPS Service
     * <p>
     * GPS Service가 On 상태일 경우 true, Off 상태일 경우 설정 화면 안내 후 false
     *
     * @return boolean GPS Service 상태
     */
    private boolean CheckingGpsService() {
        // The dialog does not block: false is returned at once, whatever the user then picks.
        // Showing the dialog needs an Activity context.
        String provider = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
        if (provider == null || provider.indexOf("gps", 0) < 0) {
            AlertDialog.Builder gsDialog = new AlertDialog.Builder(context);
            gsDialog.setTitle(context.getString(R.string.gps_off));
            gsDialog.setMessage(context.getString(R.string.status_change));
            gsDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    context.startActivity(intent);
                }
            });
            gsDialog.create().show();
            return false;
        }
        return true;
    }


    LocationListener locationListenerGps = new LocationListener() {
        public void onLocationChanged(Location location) {
            // The timer is cancelled before delivering, so no further polling run starts, though
            // one already running may still report.
            timer1.cancel();
            locationResult.gotLocation(location);
            lm.removeUpdates(this);
            lm.removeUpdates(locationListenerNetwork);
        }

        public void onProviderDisabled(String provider) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
            // Status values other than the three below produce an empty toast.
            String str = "";
            switch (status) {
                case LocationProvider.OUT_OF_SERVICE:
                    str = "[GPS 신호] 범위 벗어남";
                    break;
                case LocationProvider.TEMPORARILY_UNAVAILABLE:
                    str = "[GPS 신호] 일시적 불능";
                    break;
                case LocationProvider.AVAILABLE:
                    str = "[GPS 신호] 사용 가능";
                    break;
            }

            Log.d(TAG, str);
            Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
        }
    };

    LocationListener locationListenerNetwork = new LocationListener() {
        public void onLocationChanged(Location location) {
            timer1.cancel();
            locationResult.gotLocation(location);
            lm.removeUpdates(this);
            lm.removeUpdates(locationListenerGps);
        }

        public void onProviderDisabled(String provider) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };

    /**
     * Runs on the Timer thread, so gotLocation is called off the main thread here. Polling and the
     * listeners stop once a last-known fix is delivered, or at once when no provider is enabled;
     * until then a live fix still reaches the listeners.
     */
    class GetLastLocation extends TimerTask {
        @Override
        public void run() {
            Location net_loc = null, gps_loc = null;
            if (gps_enabled)
                gps_loc = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (network_enabled)
                net_loc = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

            if (gps_loc != null || net_loc != null || !(gps_enabled || network_enabled)) {
                timer1.cancel();
                lm.removeUpdates(locationListenerGps);
                lm.removeUpdates(locationListenerNetwork);
            }

            //if there are both values use the latest one
            if (gps_loc != null && net_loc != null) {
                // On equal times the network fix wins.
                if (gps_loc.getTime() > net_loc.getTime())
                    locationResult.gotLocation(gps_loc);
                else
                    locationResult.gotLocation(net_loc);
                return;
            }

            if (gps_loc != null) {
                locationResult.gotLocation(gps_loc);
                return;
            }
            if (net_loc != null) {
                locationResult.gotLocation(net_loc);
                return;
            }
            locationResult.gotLocation(null);
        }
    }

    /**
     * The callback may get null, may run on either the main or the timer thread, and may be called
     * more than once.
     */
    public static abstract class LocationResult {
        public abstract void gotLocation(Location location);
    }
}
