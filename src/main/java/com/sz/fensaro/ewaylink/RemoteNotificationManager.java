/*
 * Shows a notification with playback buttons for a RemoteActivity and turns taps on those buttons
 * back into device frames. The constructor registers a receiver for five app-specific broadcast
 * actions and prepares a notification builder for the running API level. setMode then rebuilds and
 * posts the notification when the mode changes, wiring each button to a PendingIntent that
 * broadcasts one of those actions to this package, and the receiver passes the matching
 * ProtocolCommands frame to the activity's sendData. release cancels the notification and
 * unregisters the receiver, and must be called only once.
 */
package com.sz.fensaro.ewaylink;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.fensaro.rotate.rotate5301.R;
import com.sz.fensaro.blutoothlibrary.util.LogUtils;

public class RemoteNotificationManager {
    private RemoteActivity activity;
    private NotificationManager notificationManager;
    private Notification.Builder notificationBuilder;
    private NotificationCompat.Builder compatBuilder;
    private RemoteViews remoteViews;
    /**
     * -1 until setMode is first called and again after release; used as a position in MODE_NAMES.
     */
    private int currentMode;
    /**
     * Positions follow the values from ProtocolCommands.parseCommand; position 0 is empty.
     */
    private static final String[] MODE_NAMES = {"", "AUX", "BT", "IDLE", "RADIO", "SD", "USB", "DISC", "DAB", "TV", "IPOD", "PHONE", "ACCOFF"};
    // Value of Context.RECEIVER_NOT_EXPORTED (API 33)
    private static final int RECEIVER_NOT_EXPORTED = 0x4;
    private BroadcastReceiver modeReceiver;
    /**
     * Fixed at construction from the platform's manufacturer string; it decides whether the custom
     * button layout is used.
     */
    private boolean isOppoDevice = Build.MANUFACTURER.equals("OPPO");

    public RemoteNotificationManager(RemoteActivity remoteActivity) {
        currentMode = -1;
        modeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                LogUtils.debug("receiv intent:" + intent.getAction());
                String action = intent.getAction();
                // A null action would make this string switch throw NullPointerException; any
                // action not listed falls through and does nothing.
                switch (action) {
                    case "com.fensaro.ewaylink.mode":
                        activity.sendData(ProtocolCommands.FRAME_CODE_3);
                        return;
                    case "com.fensaro.ewaylink.prev":
                        activity.sendData(ProtocolCommands.FRAME_CODE_6);
                        return;
                    case "com.fensaro.ewaylink.playpause":
                        activity.sendData(ProtocolCommands.FRAME_CODE_8);
                        return;
                    case "com.fensaro.ewaylink.next":
                        activity.sendData(ProtocolCommands.FRAME_CODE_7);
                        return;
                    case "com.fensaro.ewaylink.power":
                        activity.sendData(ProtocolCommands.FRAME_CODE_0);
                        return;
                }
                return;
            }
        };

        this.activity = remoteActivity;
        // Lists the same actions the PendingIntents in refreshNotification broadcast, so each
        // button tap reaches onReceive.
        IntentFilter filter = new IntentFilter("com.fensaro.ewaylink.mode");
        filter.addAction("com.fensaro.ewaylink.mode");
        filter.addAction("com.fensaro.ewaylink.prev");
        filter.addAction("com.fensaro.ewaylink.playpause");
        filter.addAction("com.fensaro.ewaylink.next");
        filter.addAction("com.fensaro.ewaylink.power");
        // On API 33 and above the flag keeps the receiver unexported; the button broadcasts still
        // arrive because setPackage aims them at this package.
        if (Build.VERSION.SDK_INT >= 33) {
            this.activity.registerReceiver(this.modeReceiver, filter, RECEIVER_NOT_EXPORTED);
        } else {
            this.activity.registerReceiver(this.modeReceiver, filter);
        }
        // Creates the builder that refreshNotification reuses; nothing is posted until setMode is
        // called.
        initNotification();
    }

    @TargetApi(26)
    private void createChannel(String channelId) {
        // Importance 4 is NotificationManager.IMPORTANCE_HIGH; sound, vibration and lights are
        // switched off so updates do not alert the user.
        NotificationChannel channel = new NotificationChannel(channelId, "channel_name_1" + channelId, 4);
        channel.setSound(null, null);
        channel.enableVibration(false);
        channel.enableLights(false);
        getNotificationManager().createNotificationChannel(channel);
    }

    @TargetApi(26)
    private Notification.Builder buildNotification(String title, String content, String channelId) {
        // Builders that take a channel id exist only from API 26, which initNotification checks
        // before calling this.
        return new Notification.Builder(this.activity, channelId).setContentTitle(title).setSmallIcon(R.drawable.ic_launcher).setSound(null).setAutoCancel(true);
    }


    private NotificationManager getNotificationManager() {
        if (this.notificationManager == null) {
            // Looked up once and cached; "notification" is the value of
            // Context.NOTIFICATION_SERVICE.
            this.notificationManager = ((NotificationManager) this.activity.getSystemService("notification"));
        }
        return this.notificationManager;
    }


    private String getAppString(int resId) {
        return this.activity.getString(resId);
    }

    private int pendingIntentFlags() {
        // FLAG_IMMUTABLE exists from API 23, and apps targeting API 31 or later must state
        // mutability for every PendingIntent.
        return Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0;
    }

    /**
     * Exactly one of notificationBuilder and compatBuilder is set, chosen by API level, and
     * refreshNotification uses the same check to pick it.
     */
    private void initNotification() {
        remoteViews = new RemoteViews(activity.getPackageName(), R.layout.notification);
        if (Build.VERSION.SDK_INT >= 26) {
            createChannel("channel_1");
            notificationBuilder = buildNotification(getAppString(R.string.app_name), "", "channel_1");
        } else {
            compatBuilder = createCompatBuilder(getAppString(R.string.app_name), "");
        }
    }

    private void updateModeText() {
        // Only modes 1 to 11 change the title, for example mode 4 shows RADIO; -1, 0, 12 and
        // higher leave the earlier text in place.
        if ((this.currentMode <= 0) || (this.currentMode >= 12)) {
            return;
        }
        this.remoteViews.setTextViewText(R.id.tv_title, MODE_NAMES[this.currentMode]);
    }

    private void refreshNotification() {
        updateModeText();
        // OPPO devices get a plain notification without the custom control layout
        if (!isOppoDevice) {
            Intent modeIntent = new Intent("com.fensaro.ewaylink.mode");
            modeIntent.setPackage(this.activity.getPackageName());
            // Each button PendingIntent uses request code 0 but a different action, so the system
            // keeps them as separate intents rather than one replacing another.
            PendingIntent modePendingIntent = PendingIntent.getBroadcast(this.activity, 0, modeIntent, pendingIntentFlags());
            this.remoteViews.setOnClickPendingIntent(R.id.bt_mode, modePendingIntent);

            Intent prevIntent = new Intent("com.fensaro.ewaylink.prev");
            prevIntent.setPackage(this.activity.getPackageName());
            PendingIntent prevPendingIntent = PendingIntent.getBroadcast(this.activity, 0, prevIntent, pendingIntentFlags());
            this.remoteViews.setOnClickPendingIntent(R.id.bt_prv, prevPendingIntent);

            Intent playPauseIntent = new Intent("com.fensaro.ewaylink.playpause");
            playPauseIntent.setPackage(this.activity.getPackageName());
            PendingIntent playPausePendingIntent = PendingIntent.getBroadcast(this.activity, 0, playPauseIntent, pendingIntentFlags());
            this.remoteViews.setOnClickPendingIntent(R.id.bt_play, playPausePendingIntent);

            Intent nextIntent = new Intent("com.fensaro.ewaylink.next");
            nextIntent.setPackage(this.activity.getPackageName());
            PendingIntent nextPendingIntent = PendingIntent.getBroadcast(this.activity, 0, nextIntent, pendingIntentFlags());
            this.remoteViews.setOnClickPendingIntent(R.id.bt_next, nextPendingIntent);

            Intent powerIntent = new Intent("com.fensaro.ewaylink.power");
            powerIntent.setPackage(this.activity.getPackageName());
            PendingIntent powerPendingIntent = PendingIntent.getBroadcast(this.activity, 0, powerIntent, pendingIntentFlags());
            this.remoteViews.setOnClickPendingIntent(R.id.bt_power, powerPendingIntent);

            // Tapping the title reopens RemoteActivity through an explicit intent that needs no
            // package set.
            Intent activityIntent = new Intent(this.activity, RemoteActivity.class);
            PendingIntent activityPendingIntent = PendingIntent.getActivity(this.activity, 0, activityIntent, pendingIntentFlags());
            this.remoteViews.setOnClickPendingIntent(R.id.tv_title, activityPendingIntent);
        }
        if (Build.VERSION.SDK_INT >= 26) {
            if (!this.isOppoDevice) {
                this.notificationBuilder.setCustomContentView(remoteViews);
            } else {
                this.notificationBuilder.setContentTitle(getAppString(R.string.app_name));
            }
            Notification notification = this.notificationBuilder.build();
            // Posted with id 1 here and 0 below API 26; posting again with the same id replaces
            // the shown notification rather than adding another.
            getNotificationManager().notify(1, notification);
        } else {
            if (!this.isOppoDevice) {
                this.compatBuilder.setContent(this.remoteViews);
            } else {
                this.compatBuilder.setContentTitle(getAppString(R.string.app_name));
            }
            Notification notification = this.compatBuilder.build();
            getNotificationManager().notify(0, notification);
        }
    }

    public NotificationCompat.Builder createCompatBuilder(String title, String content) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this.activity);
        builder.setContentTitle(title);
        builder.setSound(null);
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setAutoCancel(true);
        return builder;
    }

    /**
     * Resetting currentMode makes the next setMode rebuild even for the previous mode. A second
     * call makes unregisterReceiver throw IllegalArgumentException because the receiver is no
     * longer registered.
     */
    public void release() {
        cancelNotification();
        currentMode = -1;
        activity.unregisterReceiver(modeReceiver);
    }

    public void cancelNotification() {
        // Cancels every notification this app has posted, not only the one built here.
        getNotificationManager().cancelAll();
    }

    public void setMode(int mode) {
        LogUtils.debug("update Mode:" + mode + " cur:" + this.currentMode);
        // Repeating the current mode skips the rebuild and the repost.
        if (mode == this.currentMode) {
            return;
        }
        this.currentMode = mode;
        refreshNotification();
    }
}
