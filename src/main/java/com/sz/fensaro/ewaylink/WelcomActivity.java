/*
 * Shows a splash screen with the app version and, after one second, opens RemoteActivity or
 * ModeActivity depending on AppSettings.isBtType(), then finishes. The only message ever posted to
 * the splash handler is the delayed one sent from onCreate.
 */
package com.sz.fensaro.ewaylink;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.fensaro.rotate.rotate.ModeActivity;
import com.fensaro.rotate.rotate5301.R;

public class WelcomActivity extends Activity {
    private int delayMillis = 1000;
    private Handler splashHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            openNextActivity();
            super.handleMessage(msg);
        }
    };

    /**
     * Returns "V" followed by the version name, or an empty string if the package info can't be
     * found.
     */
    private String getVersionName() {
        // 获取packagemanager的实例
        String version = "";
        try {
            PackageManager packageManager = getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
             version = "V"+packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;

    }


    private void openNextActivity() {
        Intent it;
        if (AppSettings.getInstance().isBtType()) {
            it = new Intent(this, RemoteActivity.class);
        } else {
            it = new Intent(this, ModeActivity.class);
        }
        startActivity(it);
        finish();
    }

    @Override
    public void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.radio_main);
        // The what value is ignored; any message opens the next screen.
        splashHandler.sendEmptyMessageDelayed(0, delayMillis);
        TextView tv=findViewById(R.id.tv_version);
        tv.setText(getVersionName());
    }
}
