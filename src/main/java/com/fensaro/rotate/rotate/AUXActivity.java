/*
 * Shows one input mode's name and icon, taken from the MODE and imgId intent extras, with a
 * floating volume panel and an orientation-dependent background. The activity registers with
 * ConnectionManager in onCreate, removes itself in onDestroy, and closes as soon as the connection
 * reports closed; its data callbacks do nothing. A configuration change re-inflates the layout and
 * runs initViews again. Stopping while the app is in the background stops the chat through
 * MusicPlayback.
 */
package com.fensaro.rotate.rotate;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fensaro.rotate.rotate.connection.ConnectionManager;
import com.fensaro.rotate.rotate.view.FloatingVolumePanel;
import com.fensaro.rotate.rotate5301.R;
import com.sz.fensaro.blutoothlibrary.util.LogUtils;

/**
 * Only onConnectChanged acts; the other listener callbacks are empty.
 */
public class AUXActivity extends Activity implements DataListener, View.OnClickListener, ConnectionManager.DataListener {

    private ImageView iconView;
    private TextView modeNameView;
    public RelativeLayout backgroundLayout;
    /**
     * Created in onCreate before initViews, which calls initFloatButton on it.
     */
    private FloatingVolumePanel controller; // 音量悬浮窗控制器

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onDataReceived(byte[] data, int length) {

    }

    @Override
    public void onValueChanged(int key, int value) {

    }
    @Override
    public void onStatus(int status) {

    }
    @Override
    public void onConnectChanged(boolean isOpen) {
        if(!isOpen)
            finish();
    }
    /**
     * 初始化界面控件
     */
    public void initViews() {
        backgroundLayout = findViewById(R.id.background_by);
        this.modeNameView = findViewById(R.id.tv_aux_mode_name);
        this.modeNameView.setText(getIntent().getStringExtra("MODE"));
        // 0 is the default when imgId is missing, and in that case the layout's own image stays.
        int resId = getIntent().getIntExtra("imgId", 0);
        this.iconView = findViewById(R.id.img_icon);
        LogUtils.debug("getId:" + resId);
        if (resId != 0) {
            this.iconView.setImageResource(resId);
        }
        MusicPlayback.applyBackground(backgroundLayout, getResources().getConfiguration().orientation);
        controller.initFloatButton();
    }

    // 横竖屏切换时，重新加载布局
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogUtils.debug("onConfigurationChanged:");
        // Setting the layout again replaces every view, so initViews must rebind the fields and
        // reapply the extras and background.
        setContentView(R.layout.activity_aux);
        initViews();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_aux);
        MusicPlayback.finishActivities(this, false);
        // This must run before initViews on the next line, or initFloatButton would be called on a
        // null controller.
        controller = new   FloatingVolumePanel(this);
        initViews();
        // Paired with removeListener in onDestroy so a destroyed activity gets no connect changes.
        ConnectionManager.getInstance().addListener(this);
    }
    @Override protected    void    onDestroy()     {
        super.onDestroy();
        // 重新启用通道 3 和 13
        MusicPlayback.channelEnabled[3] = true;
        // These are the channels that jumpToSource in AdjustVolActivity can leave disabled.
        MusicPlayback.channelEnabled[13] = true;
        controller.  unregisterListener  (  )   ;
        ConnectionManager.getInstance().removeListener(this);
    }


    @Override
    protected void onResume() {
        super.onResume();

        LogUtils.debug("noResume:");
        // 重新应用背景，保证横竖屏状态下都正确
        MusicPlayback.applyBackground(backgroundLayout, getResources().getConfiguration().orientation);
        // 注册数据回调
      ModeActivity.setDataCallback(this);
        // 更新悬浮按钮
        controller.layoutFloatButton();

        String mode = getIntent().getStringExtra("MODE");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Moving to another screen of the same app keeps the chat; only leaving the app stops it.
        if(!ModeActivity.isAppInForeground(this))
            MusicPlayback.stopChat();
    }
}
