/*
 * Keeps the app's user settings in the private SharedPreferences file "ew" behind one shared
 * instance, which init must create before getInstance returns anything but null. The constructor
 * loads each cached value once, and each setter updates its field and writes the same key back, so
 * setter keys must match the keys the constructor reads. A saved location is stored as text and
 * parsed again on load, and a row of a built-in coordinate table can replace it in memory.
 * Location display combines three flags in shouldShowLocation, and toggleFloat counts fast toggles
 * to switch logging into debug mode.
 */
package com.sz.fensaro.ewaylink;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import com.sz.fensaro.blutoothlibrary.util.LogUtils;

public class AppSettings {
    /**
     * Fixed latitude/longitude pairs; only the row chosen by defaultIndex is read, and only while
     * useDefaultLocation is set.
     */
    private static final double[][] DEFAULT_LOCATIONS = new double[][]{
            {22.602817D, 113.832543D},
            {22.6030153020252130D, 113.8325317803441000D},
            {22.6031014740334440D, 113.83249506664768D},
            {22.6031638142624480D, 113.8325744522331900D},
            {22.6026592254123460D, 113.8328456287654500D},
            {22.6031339128226850D, 113.83248430859246D},
            {22.6027920855170100D, 113.8326571819798800D},
            {22.6028361157655770D, 113.83248690221215D},
            {22.6030210612363500D, 113.8325239325467400D},
            {22.6029286246369700D, 113.83256744332283D},
            {22.6030531192106250D, 113.83262538655008D},
            {22.6031525064326320D, 113.83261039455459D}
    };
    /**
     * When true, the table row replaces the loaded coordinates, saveLocation stops copying new
     * coordinates into memory, and location support is reported regardless of the stored flag.
     */
    private static boolean useDefaultLocation = false;
    private static AppSettings instance;
    private SharedPreferences preferences;
    private boolean showFloat;
    /**
     * Public and static; only toggleFloat sets it in this class and nothing here clears it, so
     * once set it stays set for the process.
     */
    public static boolean rapidSwitch;
    private int asSetting;
    /**
     * Row of DEFAULT_LOCATIONS used for the override; it must stay below the table's 12 rows.
     */
    private int defaultIndex;
    /**
     * Like layoutY, -1 until a position has been stored.
     */
    private int layoutX;
    private int layoutY;
    private double latitude;
    private double longitude;
    private long lastSwitchTime;
    private boolean showLocation;
    private boolean showLocationSupport;
    /**
     * Follows the latitude key only; the longitude string is not checked when deciding whether a
     * location exists.
     */
    private boolean hasLocation;

    private int switchCount;
    private boolean btType;
    private int zsSetting;

    private AppSettings(Context context) {
        asSetting = -1;
        zsSetting = -1;
        defaultIndex = 7;
        latitude = 0;
        longitude = 0;
        btType = true;
        showLocation = true;
        hasLocation = false;
        showLocationSupport = false;
        lastSwitchTime = 0L;
        switchCount = 0;
        preferences = context.getSharedPreferences("ew", Context.MODE_PRIVATE);

        // A missing key and the empty string written by saveLocation(null) both mean no stored
        // coordinate.
        String latStr = preferences.getString("latitude", "");
        if (!latStr.equals("")) {
            latitude = parseDouble(latStr);
            hasLocation = true;
        }
        String lonStr = preferences.getString("longitude", "");
        if (!lonStr.equals("")) {
            longitude = parseDouble(lonStr);
        }
        // Applied after loading so the table wins over stored coordinates; hasLocation keeps the
        // value just loaded.
        if (useDefaultLocation) {
            latitude = DEFAULT_LOCATIONS[defaultIndex][0];
            longitude = DEFAULT_LOCATIONS[defaultIndex][1];
        }
        LogUtils.info("get mem lat:" + latitude + "_" + longitude);
        // Missing keys fall back to true here, to the field defaults set above, or to -1 and
        // false.
        showLocation = preferences.getBoolean("showloc", true);
        showLocationSupport = preferences.getBoolean("showloc_surpport", showLocationSupport);
        btType = preferences.getBoolean("BT_TYPE", btType);
        zsSetting = preferences.getInt("ZS", -1);
        asSetting = preferences.getInt("AS", -1);
        showFloat = preferences.getBoolean("show_float", false);
        layoutX = preferences.getInt("lay_x", -1);
        layoutY = preferences.getInt("lay_y", -1);
    }

    /**
     * Any unparseable text gives 0, so a corrupt stored value reads as coordinate 0 instead of
     * failing the constructor.
     */
    private double parseDouble(String text) {
        try {
            return Double.valueOf(text);
        } catch (Exception e) {
            return 0;
        }
    }

    public static AppSettings getInstance() {
        return instance;
    }

    /**
     * Only the first call builds the instance; later calls ignore their context.
     */
    public static void init(Context context) {
        if (instance == null)
            instance = new AppSettings(context);
    }

    private void saveShowLocation() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("showloc", showLocation);
        editor.apply();
    }

    /**
     * switchCount is only ever incremented, so fast toggles add up over the process's life even
     * with slow ones in between. The first toggle compares against lastSwitchTime 0 and is never
     * counted; toggles at 0, 200 and 350 ms add two. The seventh counted toggle sets rapidSwitch
     * and enables debug logging, and every later toggle enables it again.
     */
    public void toggleFloat() {
        setShowFloat(!showFloat);
        // toggles less than 300 ms apart are counted; more than 6 of them trigger debug mode
        if (System.currentTimeMillis() - lastSwitchTime < 300) {
            switchCount++;
        }
        lastSwitchTime = System.currentTimeMillis();
        LogUtils.debug("switch time:" + switchCount);
        if (switchCount > 6) {
            rapidSwitch = true;
            LogUtils.enableDebugMode();
        }
    }

    public int getAsSetting() {
        return asSetting;
    }

    /**
     * Read from preferences on each call rather than cached; 2 when never set.
     */
    public int getCurrentChannel() {
        return preferences.getInt("setCurrenChanc", 2);
    }

    public int getLayoutX() {
        return layoutX;
    }

    public int getLayoutY() {
        return layoutY;
    }

    /**
     * Read on each call; empty when the key is absent.
     */
    public String getMcuVersion() {
        return preferences.getString("mcu_version", "");
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getZsSetting() {
        return zsSetting;
    }

    public boolean isBtType() {
        return btType;
    }

    public boolean isShowFloat() {
        return showFloat;
    }

    public boolean isLocationSupported() {
        // Reports support only; shouldShowLocation also needs the user switch and a stored
        // location.
        return showLocationSupport || useDefaultLocation;
    }

    /**
     * commit writes synchronously on the calling thread, unlike the apply calls elsewhere, which
     * write in the background; its success flag is ignored.
     */
    public void setAsSetting(int setting) {
        asSetting = setting;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("AS", asSetting);
        editor.commit();
    }

    /**
     * A null location clears both stored strings so the next load finds none, but the in-memory
     * coordinates keep their values. A real location is always persisted, yet copied into the
     * fields only while the table override is off, so storage and memory can differ while it is
     * on.
     */
    public void saveLocation(Location location) {
        SharedPreferences.Editor editor = preferences.edit();
        if (location == null) {
            hasLocation = false;
            editor.putString("longitude", "");
            editor.putString("latitude", "");
        } else {
            if (!useDefaultLocation) {
                this.latitude = location.getLatitude();
                this.longitude = location.getLongitude();
            }
            hasLocation = true;
            // Stored as decimal text by string concatenation and parsed back by parseDouble in the
            // constructor.
            editor.putString("longitude", "" + location.getLongitude());
            editor.putString("latitude", "" + location.getLatitude());
            LogUtils.info("saveLocation:" + location.getLatitude() + " _ " + location.getLongitude());
        }
        editor.apply();
    }

    /**
     * Persisted with commit, like setAsSetting.
     */
    public void setZsSetting(int setting) {
        zsSetting = setting;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("ZS", zsSetting);
        editor.commit();
    }

    public void setCurrentChannel(int channel) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("setCurrenChanc", channel);
        editor.apply();
    }

    public void setBtType(boolean type) {
        btType = type;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("BT_TYPE", type);
        editor.apply();
    }

    public void setLayoutX(int x) {
        layoutX = x;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("lay_x", layoutX);
        editor.apply();
    }

    public void setShowLocationSupport(boolean supported) {
        LogUtils.info("setShowLocationSurpport:" + supported);
        showLocationSupport = supported;
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putBoolean("showloc_surpport", showLocationSupport);
        editor.apply();
    }

    public void setShowFloat(boolean show) {
        showFloat = show;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("show_float", show);
        editor.apply();
    }

    public boolean isShowLocation() {
        return showLocation;
    }

    /**
     * Returns the new value after it has been handed to the preferences editor.
     */
    public boolean toggleShowLocation() {
        showLocation = !showLocation;
        saveShowLocation();
        return showLocation;
    }

    public boolean shouldShowLocation() {
        LogUtils.info("showLocation:" + showLocation + "_" + hasLocation + "_" + showLocationSupport);
        // Example: showLocation true, hasLocation true, support false and override off give false;
        // turning support on gives true.
        return showLocation && hasLocation && (showLocationSupport || useDefaultLocation);
    }
}
