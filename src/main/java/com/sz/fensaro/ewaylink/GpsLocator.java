/*
 * Tracks the device position through the GPS provider and hands it to the app's stored settings
 * and a navigation launcher. startLocating checks location permission and may open the system
 * location settings once. It then reads the last known GPS fix and registers a listener that keeps
 * overwriting lastLocation with each new fix. pushLastLocation copies that fix into AppSettings.
 * showLocationOnMap reads the coordinates back from AppSettings rather than from lastLocation, so
 * the map shows whatever AppSettings holds, and pushLastLocation is how this object's fix gets
 * there. stopLocating unregisters the listener.
 */
package com.sz.fensaro.ewaylink;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import com.fensaro.rotate.rotate.location.LatLng;
import com.fensaro.rotate.rotate.location.NavigationAppLauncher;
import com.sz.fensaro.blutoothlibrary.util.LogUtils;

import java.util.List;

public class GpsLocator {

    private boolean gpsRequested = false;
    private boolean updatesRequested = false;
    private Location lastLocation;
    private LocationManager locationManager;
    private LocationListener locationListener;
    private Context context;

    private NavigationAppLauncher mapView;

    public GpsLocator(Context context) {
        this.context = context;
        mapView = new NavigationAppLauncher(context);
    }

    public void startLocating() {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // The method returns silently only when both fine and coarse location are denied; if
        // either one is granted it goes on.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission
                .ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED && ContextCompat.checkSelfPermission
                (context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_DENIED) {
            return;
        }

        // gpsRequested lets the settings prompt happen only once per instance, and
        // updatesRequested lets the update request happen only once per instance. After the
        // settings screen is opened, a later call goes on to request updates.
        if (updatesRequested) return;
        // 判断GPS模块是否开启，如果没有则开启
        List<String> providers = locationManager.getProviders(true);
        // getProviders(true) lists only enabled providers, so this branch means GPS is already
        // switched on and updates can be requested at once.
        if (providers.contains(LocationManager.GPS_PROVIDER)) {
            // 如果是GPS
            LogUtils.debug("=====GPS_PROVIDER=====");

        } else {
            LogUtils.debug("=====NO_PROVIDER=====");
            // On the first call with GPS off, the settings screen opens and the method returns
            // without requesting updates. On a later call the flag is set, so it falls through and
            // requests GPS updates even if GPS is still off.
            if (!gpsRequested) {
                gpsRequested = true;
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);

                context.startActivity(intent);
                return;
            }
        }
        // Setting gpsRequested here as well means that once updates are requested, the settings
        // screen is never offered later.
        gpsRequested = true;
        updatesRequested = true;
        //得到最新数据
        LogUtils.debug((lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)) != null ? "==显示当前设备的位置信息==" : "==Google服务被墙的解决办法==");
        // Updates arrive at most every 5 s and only after moving 10 m or more, until
        // stopLocating.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5 * 1000, 10, locationListener = new LocationListener() {
            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {

            }

            @Override
            public void onProviderEnabled(String provider) {

            }

            @Override
            public void onProviderDisabled(String provider) {

            }

            @Override
            public void onLocationChanged(Location location) {
                // Each fix only replaces lastLocation; nothing is saved to AppSettings until
                // pushLastLocation is called.
                lastLocation=location;
                LogUtils.info("locationChanged:"+lastLocation.getLatitude()+"_long:"+lastLocation.getLongitude());
            }
        });

    }

    /**
     * The listener is removed, but updatesRequested stays true, so calling startLocating again on
     * this instance does not register updates again.
     */
    public void stopLocating() {
        if (locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }
    }

    /**
     * Saves lastLocation as it stands, which is null if neither the last known fix nor any update
     * has arrived yet.
     */
    public void pushLastLocation() {
        AppSettings.getInstance().saveLocation(lastLocation);
    }

    public boolean isTracking() {
        return AppSettings.getInstance().shouldShowLocation();
    }

    public void showLocationOnMap() {
        // Coordinates come from AppSettings, not from lastLocation.
        LatLng mapLatlng = new LatLng(AppSettings.getInstance().getLatitude(),
                AppSettings.getInstance().getLongitude());
        mapView.navigate(mapLatlng);
    }
}
