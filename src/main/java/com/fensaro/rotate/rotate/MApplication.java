/*
 * Process-wide Application that initialises the SDK, launcher, connection manager and crash
 * handler at start, and keeps a map of registered activities. registerActivity calls the
 * connection's registerBroadcast, and removing the last activity from the map calls
 * unregisterBroadcast.
 */
package com.fensaro.rotate.rotate;

import android.app.Activity;
import android.app.Application;

import com.fensaro.rotate.rotate.connection.ConnectionManager;
import com.sz.fensaro.blutoothlibrary.util.LogUtils;
import com.sz.fensaro.ewaylink.AppSettings;

import java.util.HashMap;

/**
 * 全局使用的application
 */
public class MApplication extends Application {
    public static boolean usbSerial = true;
    private HashMap<Activity, Integer> activityCounts = new HashMap<>();


    /**
     * 记录activity,存在已记录的activity时激活连接
     */
    public void registerActivity(Activity activity) {
        //操作计数
        if (!activityCounts.containsKey(activity)) {
            // The stored value is the map size at insertion; only keys and the size are ever read.
            activityCounts.put(activity, activityCounts.size());
        }

        if (activityCounts.size() > 0) {
            ConnectionManager.getConnection().registerBroadcast();
        }
    }

    /**
     * 移除activity,没有activity时停用连接
     */
    public void unregisterActivity(Activity activity) {
        if (activityCounts.containsKey(activity)) {
            activityCounts.remove(activity);
            LogUtils.debug("activity removed.." + activity.getLocalClassName() + " current size:" + activityCounts.size());
            if (activityCounts.size() == 0) {
                ConnectionManager.getConnection().unregisterBroadcast();
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.info("onCreate..");
        // 初始化SDK.
        AppSettings.init(this);
        /**
         * 注册一下相关的东西
         */
        AppLauncher.getInstance(this).register();
        // Copied from Defaults before ConnectionManager.init, which receives it.
        usbSerial = Defaults.usbSerial;

        ConnectionManager.init(usbSerial, getApplicationContext());
        CrashHandler.getInstance().init(getApplicationContext());
    }

}
