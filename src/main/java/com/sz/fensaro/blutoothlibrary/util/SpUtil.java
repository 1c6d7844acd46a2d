package com.sz.fensaro.blutoothlibrary.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the address of the last connected Bluetooth device.
 */
public class SpUtil {
    private final SharedPreferences preferences;

    public SpUtil(Context context) {
        // The app reads and writes this address through the same private "bluetooth" file and
        // "lastConnectMac" key.
        preferences = context.getSharedPreferences("bluetooth", Context.MODE_PRIVATE);
    }

    /** The stored address, or "" when none was stored. */
    public String getLastConnectMac() {
        return preferences.getString("lastConnectMac", "");
    }

    public void setLastConnectMac(String mac) {
        // apply writes to disk in the background.
        preferences.edit().putString("lastConnectMac", mac).apply();
    }
}
