package com.fensaro.rotate.rotate;

import android.content.Context;

import app.bluetooth.BluetoothManager;

/**
 * Hands the application context to the parts that keep one: the command helper's preferences,
 * the context local playback asks for audio focus with, and the Bluetooth manager, which the
 * remote uses in both the Bluetooth and the USB build.
 */
public class AppLauncher {
    private static AppLauncher instance;
    private final Context context;

    private AppLauncher(Context context) {
        // Keeps the application context, so the singleton never holds on to an activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Only the first call's context counts; later arguments are ignored.
     */
    public static AppLauncher getInstance(Context context) {
        if (instance == null) {
            instance = new AppLauncher(context);
        }
        return instance;
    }

    public void register() {
        MusicPlayback.setContext(context);
        MusicPlayback.initPrefs(context);
        BluetoothManager.init(context);
    }
}
