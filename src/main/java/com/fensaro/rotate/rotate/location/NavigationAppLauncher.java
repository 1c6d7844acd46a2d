package com.fensaro.rotate.rotate.location;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.sz.fensaro.blutoothlibrary.util.LogUtils;

/**
 * Opens the navigation app the phone has for a geo link, with the place to go to.
 */
public class NavigationAppLauncher {
    private final Context context;

    public NavigationAppLauncher(Context context) {
        this.context = context;
    }

    public void navigate(LatLng place) {
        // For example, 22.5 and 114.0 give "geo:22.5,114.0?q=22.5,114.0".
        String point = place.latitude + "," + place.longitude;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + point + "?q=" + point));
        // The context need not be an Activity, which requires a new task to start one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Without an app for geo links, startActivity would throw ActivityNotFoundException, so
        // that case is only logged.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        } else {
            LogUtils.info("no navigation app for " + point);
        }
    }
}
