/*
 * Service that owns a FloatingSourceWindow and shows or hides it in response to ConnectionManager
 * events and to calls from bound clients. onCreate builds the window, goes foreground on Android O
 * and later, and subscribes to ConnectionManager. onDestroy hides the window and unsubscribes.
 * Clients get the service instance through LocalBinder and can call showFloatView or hideFloatView
 * directly.
 */
package com.fensaro.rotate.rotate.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.fensaro.rotate.rotate.connection.ConnectionManager;
import com.fensaro.rotate.rotate.data.DspDataManager;
import com.fensaro.rotate.rotate.data.MainDataController;
import com.fensaro.rotate.rotate.view.FloatingSourceWindow;
import com.fensaro.rotate.rotate5301.R;
import com.sz.fensaro.blutoothlibrary.util.LogUtils;
import com.sz.fensaro.ewaylink.AppSettings;

public class FloatBtnService extends Service implements ConnectionManager.DataListener {
    private FloatingSourceWindow floatView;
    private LocalBinder binder=new LocalBinder();

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.info("onCreate..");
        floatView=new FloatingSourceWindow(this);
        // 创建通知
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel chan = new NotificationChannel("my_channel_01", "CAR DSP", NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(chan);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "my_channel_01");
            builder.setSmallIcon(R.drawable.ic_notification);
            builder.setContentTitle("CAR DSP");
            builder.setContentText("");
            // 创建通知
            Notification notification = builder.build();
            // 设置为前台服务
            startForeground(1, notification);
        }

        // This is paired with removeListener in onDestroy, so ConnectionManager stops calling the
        // service once it is destroyed.
        ConnectionManager.getInstance().addListener(this);

    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        floatView.hide();
        ConnectionManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    public void hideFloatView() {//隐藏浮窗
        floatView.hide();
    }

    public void showFloatView() {//显示浮窗
        LogUtils.info("3333333333333333333333333333333333333");
        floatView.show();
    }

    @Override
    public void onStatus(int status) {

    }

    @Override
    public void onValueChanged(int id, int value) {
        // Only id 2 matters. With a MainDataController, value 5 hides the window and any other
        // value shows it when AppSettings allows floating. With any other processor the window is
        // only ever hidden here, and only when the source mode is 13.
        if(DspDataManager.getProcessor() instanceof MainDataController) {
            if ((id == 2 && value == 5)) {
                hideFloatView();
            } else if(id == 2 && AppSettings.getInstance().isShowFloat()){
                showFloatView();
            }
        }else if(id == 2 && DspDataManager.getProcessor().getSourceMode() == 13){
            hideFloatView();
        }
    }

    @Override
    public void onConnectChanged(boolean b) {
        // A lost connection always hides the window; reconnecting does not show it again from
        // here.
        if (!b) {
            hideFloatView();
        }
    }

    public class LocalBinder extends Binder {
        public FloatBtnService getService() {

            // Returns the outer instance, so this binder suits clients running in the same
            // process.
            return FloatBtnService.this;
        }
    }

}
