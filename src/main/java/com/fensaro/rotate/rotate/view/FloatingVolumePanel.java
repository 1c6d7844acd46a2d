/*
 * Drives a draggable floating button and a pop-up volume panel for a connected audio processor.
 * The constructor registers for connection events, and initFloatButton must run once the
 * activity's layout is in place, because it looks up every view and fills in the controls the mode
 * needs: three rotary knobs in user mode, two extra bars for the chip 88 family, otherwise only
 * the main bar. Control changes are written to the processor held by DspDataManager and then
 * queued as frames through sendVolume. Device reports refresh the same views, and reports arriving
 * within 500 ms of a local send are dropped. A Handler carries the delayed work: showing the
 * button, the long-press action, auto-hiding the panel and sizing the knobs.
 */
package com.fensaro.rotate.rotate.view;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fensaro.rotate.rotate.DataListener2;
import com.fensaro.rotate.rotate.ModeActivity;
import com.fensaro.rotate.rotate.MusicPlayback;
import com.fensaro.rotate.rotate.connection.ConnectionManager;
import com.fensaro.rotate.rotate.data.DspDataManager;
import com.fensaro.rotate.rotate5301.R;
import com.sz.fensaro.blutoothlibrary.util.LogUtils;
import com.sz.fensaro.ewaylink.view.Croller;

import java.util.List;

/**
 * Acts as the touch, click and long-click listener of the button and as the receiver of both
 * processor data and connection callbacks.
 */
public class FloatingVolumePanel implements View.OnTouchListener, View.OnClickListener, View.OnLongClickListener, DataListener2, ConnectionManager.DataListener {
    /**
     * Static, so the button's last edges outlive this instance and survive the activity being
     * recreated; initFloatButton reads them to restore or rescale the position.
     */
    private static int layoutTop;
    private static int layoutRight;
    private static int layoutLeft;
    private static int layoutBottom;
    /**
     * Net movement since the press began, computed as the absolute value of dx plus dy; the touch
     * handler compares it with 10 to tell a drag from a tap.
     */
    private static int moveDistance;
    /**
     * Raw screen position from the latest touch event; each MOVE shifts the button by the change
     * from this point.
     */
    int lastRawX;
    int lastRawY;
    /**
     * Raw screen position where the current press began, used to measure the total movement.
     */
    int downRawX;
    int downRawY;
    int screenWidth;
    int screenHeight;

    private ImageView floatButton;
    /**
     * Cleared by disableFloatButton; it is read only when message 0 decides whether to make the
     * button visible.
     */
    private boolean floatVisible = true;
    /**
     * Time of the last local send; onValueChanged ignores device changes that arrive less than 500
     * ms after it.
     */
    private long lastSendTime;
    /**
     * Orientation seen at the previous initFloatButton call (1 or 2); -1 until the first call, so
     * it never matches on the first run.
     */
    private static int lastOrientation = -1;
    private Activity activity;

    public TextView volumeText = null;
    public VerticalSeekBar volumeBar = null;
    private LinearLayout volLayout;
    private LinearLayout highVolLayout, lowVolLayout, mainVolLayout, vol7900Layout;
    private VerticalSeekBar.SeekBarChangeListener barListener;
    private TextView mainSpaceText;
    public VerticalSeekBar highVolBar, lowVolBar;
    public TextView highVolText, lowVolText, highVolText2, lowVolText2, volText2;
    private Croller lowCroller, midCroller, highCroller;
    private Croller.OnProgressChangedListener crollerListener;
    /**
     * Set once the three knobs have been added to their frames, so a later resize in message 4
     * does not add them a second time.
     */
    private boolean framesAdded = false;
    private int lastFrameWidth = 0;
    private FrameLayout lowVolFrame, highVolFrame, volFrame;
    /**
     * Last values sent or loaded: index 0 main, 1 low, 2 high. Listeners return early when a new
     * progress equals the cached value, and release handlers resend the cached value.
     */
    private int[] volValues = new int[]{0, 0, 0};
    // 0: 主音量，3/4: 高/低音量条，决定 sendVolume 发送哪一帧
    private int volSource = 0;

    /**
     * Runs the delayed work on the main thread. Message 0 shows the button, 1 is the long-press
     * action, 2 refreshes the icon, 3 hides the panel and 4 sizes the knobs.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Case 0 has no break, so it falls through into case 10 and also lays out the
                // button after showing it.
                case 0:
                    updateButtonIcon();
                    if (floatVisible) {
                        floatButton.setVisibility(View.VISIBLE);
                    }
                case 10:
                    layoutFloatButton();
                    break;
                // Posted 800 ms after ACTION_DOWN and removed on release or on a drag of more than
                // 10, so it runs only for a still press held that long. After sending source
                // select 2 it refreshes the icon one second later.
                case 1:
                    LogUtils.debug("longclick");
                    MusicPlayback.sendSourceSelect(2);
                    sendEmptyMessageDelayed(2, 1000);
                    break;
                case 2:
                    updateButtonIcon();
                    break;
                case 3://自动隐藏音量面板
                    setVolumeVisible(false);
                    break;
                case 4://容器宽度变化后，按容器尺寸设置旋钮大小，首次时加入旋钮
                    if(lowVolFrame == null) break;
                    // The low frame's width is the only change test. All three knobs are resized
                    // together, each to its own frame's current size, so a call with an unchanged
                    // width does nothing.
                    if (lowVolFrame.getWidth() != lastFrameWidth) {
                        lastFrameWidth = lowVolFrame.getWidth();
                        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(lowVolFrame.getWidth(), lowVolFrame.getHeight());
                        lowCroller.setLayoutParams(params);
                        ViewGroup.LayoutParams params2 = new ViewGroup.LayoutParams(volFrame.getWidth(), volFrame.getHeight());
                        midCroller.setLayoutParams(params2);
                        ViewGroup.LayoutParams params3 = new ViewGroup.LayoutParams(highVolFrame.getWidth(), highVolFrame.getHeight());
                        highCroller.setLayoutParams(params3);
                        // The knobs are added only after their layout params are set, so each one
                        // enters its frame already matching that frame's size.
                        if(!framesAdded) {
                        	framesAdded = true;
                        	lowVolFrame.addView(lowCroller);
                   	        volFrame.addView(midCroller);
                   	        highVolFrame.addView(highCroller);
                        }
                    }
                    break;
            }
        }
    };

    /**
     * The listener stays registered until unregisterListener is called.
     */
    public FloatingVolumePanel(Activity activity) {
        this.activity = activity;
        ConnectionManager.getInstance().addListener(this);
    }

    /**
     * Snaps the button to the left edge and keeps its bottom within the screen. Example: with
     * screenHeight 1920, layoutBottom 2000 and a button height of 150, the bottom becomes 1920 and
     * the top 1770.
     */
    public void layoutFloatButton() {
        layoutLeft = 0;
        layoutRight = layoutLeft + floatButton.getWidth();
        LogUtils.debug("b:" + layoutBottom + " screenHeight:" + screenHeight + "_" + screenWidth);
        // Only the bottom is clamped here; the top is derived from it on the next line, so it
        // follows the same limit.
        if (layoutBottom > screenHeight == true) {
            layoutBottom = screenHeight;
        }
        layoutTop = layoutBottom - floatButton.getHeight();
        floatButton.layout(layoutLeft, layoutTop, layoutRight, layoutBottom);
        LogUtils.debug("init:" + layoutLeft + " _" + layoutTop + "_" + layoutRight + "_" + layoutBottom);

    }

    /**
     * Must be called after the activity's content view is set, because every findViewById here
     * would otherwise return null. The button stays invisible until message 0 runs a second later.
     */
    public void initFloatButton() {
        floatButton = activity.findViewById(R.id.fb_vol);
        floatButton.setVisibility(View.INVISIBLE);
        floatButton.setOnTouchListener(this);
        floatButton.setOnClickListener(this);
        floatButton.setOnLongClickListener(this);

        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        // The display size at call time, so after a rotation the width and height swap places.
        screenWidth = wm.getDefaultDisplay().getWidth();
        screenHeight = wm.getDefaultDisplay().getHeight();
        LogUtils.debug("finish init floatingActionButton:" + floatButton + "_" + screenWidth + "_" + screenHeight
                + "t:" + layoutTop + "_" + layoutBottom + "_" + layoutLeft + "_" + layoutRight);

        // 1: 宽大于高，2: 其它
        int newOrientation = (screenWidth > screenHeight) ? 1 : 2;
        // Both stored edges are still zero only before any layout has been saved, so the button
        // starts with its bottom edge halfway down the screen.
        if (layoutTop == 0 && layoutBottom == 0) {
            layoutBottom = screenHeight / 2;  //---第一运行时，按钮底边定位在屏幕中间
            LogUtils.debug("init height:" + layoutTop + " " + screenHeight / 2);
        } else if (lastOrientation != newOrientation) {

            // After a rotation the new width equals the old height, so this is the bottom's
            // fraction of the old height, carried over to the new height. Example: portrait
            // 1080x1920 with bottom 960 becomes 1920x1080; position = 960/1920 = 0.5, so the
            // bottom is 540.
            float position = (layoutBottom) / (float) screenWidth;
            LogUtils.debug("position:" + position);
            layoutBottom = (int) (position * screenHeight);
            float position2 = layoutBottom / (float) screenHeight;
            LogUtils.debug("position2:" + position2);

            layoutTop = layoutBottom - floatButton.getHeight();
            LogUtils.debug("top change to :" + layoutTop + "_" + layoutBottom);
        }
        // Recorded after the comparison so the next call can detect a rotation relative to this
        // one.
        lastOrientation = newOrientation;

        // The one-second delay gives the button time to be measured, since layoutFloatButton reads
        // its width and height.
        handler.sendEmptyMessageDelayed(0, 1000);


        volumeText = activity.findViewById(R.id.volume_show);
        volumeBar = activity.findViewById(R.id.volume_progressbar);
        volLayout = activity.findViewById(R.id.lay_vol);
        mainVolLayout = activity.findViewById(R.id.lay_main_vol);
        vol7900Layout = activity.findViewById(R.id.lay_vol_7900);  //----7900版专用布局----
        vol7900Layout.setVisibility(View.GONE);

        // The panel starts hidden; this also clears ModeActivity.powerSent, which the click toggle
        // reads.
        setVolumeVisible(false);
        // Main volume bar. Values sent while dragging go through enqueueOnce, and the final value
        // is resent through enqueueWrite on release.
        volumeBar.setOnSeekBarChangeListener(new VerticalSeekBar.SeekBarChangeListener() {
            @Override
            public void onStartDrag(VerticalSeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser) {
                resetHideTimer();
                // Resetting the source makes sendVolume in the chip 88 family send the main volume
                // frame instead of a low or high frame.
                volSource = 0;
                if (fromUser) {
                    // Skips repeated reports of the same progress so an unchanged value is not
                    // queued again.
                    if (volValues[0] == progress) return;
                    volValues[0] = progress;
                    volumeText.setText("" + progress);
                    DspDataManager.getInstance().getProcessor().setMainVolume(progress);
                    sendVolume(true);
                }
            }

            @Override
            public void onStopDrag(VerticalSeekBar seekBar) {
                // Uses the cached value rather than the bar, so the release sends the last value
                // accepted during the drag.
                volumeText.setText("" + volValues[0]);
                DspDataManager.getInstance().getProcessor().setMainVolume(volValues[0]);
                sendVolume(false);
            }
        });

        // Seeds the text and bar from the processor's stored values before any device report
        // arrives.
        volumeText.setText("" + DspDataManager.getInstance().getProcessor().getMainVolume());
        volumeBar.setMax(DspDataManager.getInstance().getProcessor().getMainVolumeMax());
        volumeBar.setProgress(DspDataManager.getInstance().getProcessor().getMainVolume());
        initVolumeViews();
    }

    /**
     * Undoes the registration made in the constructor; without it the manager keeps calling back
     * into this panel.
     */
    public void unregisterListener() {
        ConnectionManager.getInstance().removeListener(this);
    }

    /**
     * Picks the controls for the current mode, wires their listeners and fills them from the
     * processor. Outside user mode and the chip 88 family, only the main bar set up in
     * initFloatButton remains.
     */
    private void initVolumeViews() {
        if (DspDataManager.getInstance().isUserMode()) {
            mainSpaceText = (TextView) findView(R.id.tv_main_space);
            mainSpaceText.setVisibility(View.GONE);
            highVolLayout = (LinearLayout) findView(R.id.lay_vol_h);
            lowVolLayout = (LinearLayout) findView(R.id.lay_vol_l);
            highVolLayout.setVisibility(View.GONE);
            lowVolLayout.setVisibility(View.GONE);
            vol7900Layout.setVisibility(View.VISIBLE);
            mainVolLayout.setVisibility(View.GONE);

            lowVolFrame = (FrameLayout) findView(R.id.lay_vol_l2);//旋钮的容器，在消息4中按其尺寸布局旋钮
            highVolFrame = (FrameLayout) findView(R.id.lay_vol_h2);
            volFrame = (FrameLayout) findView(R.id.lay_vol2);
            // Resetting these means the next message 4 resizes the new knobs and adds them, even
            // if an earlier panel had done so.
            framesAdded = false;
            lastFrameWidth = 0;

            lowCroller = new Croller(activity);
            lowCroller.setIsContinuous(true);
            lowCroller.setBackCircle_src(activity.getDrawable(R.drawable.circle));
            highCroller = new Croller(activity);
            highCroller.setIsContinuous(true);
            highCroller.setBackCircle_src(activity.getDrawable(R.drawable.circle));
            midCroller = new Croller(activity);
            midCroller.setIsContinuous(true);
            midCroller.setBackCircle_src(activity.getDrawable(R.drawable.circle));
            // The tags route the shared listener: "0" main, "2" low, and any other tag is treated
            // as high.
            lowCroller.setTag("2");
            midCroller.setTag("0");
            highCroller.setTag("1");


            highVolBar = (VerticalSeekBar) findView(R.id.volume_progressbar_h);
            lowVolBar = (VerticalSeekBar) findView(R.id.volume_progressbar_l);
            crollerListener = new Croller.OnProgressChangedListener() {
                // The low and high texts show progress minus 7, for example 7 shows "0" and 0
                // shows "-7"; the main text shows the raw value. Every accepted change is queued
                // with enqueueOnce.
                @Override
                public void onProgressChanged(View croller, int progress) {
                    resetHideTimer();
                    if ("0".equals(croller.getTag())) {//  master
                        if (volValues[0] == progress) return;
                        volValues[0] = progress;
                        volText2.setText("" + progress);
                        DspDataManager.getInstance().getProcessor().setMainVolume(progress);
                    } else if ("2".equals(croller.getTag())) {
                        if (volValues[1] == progress) return;
                        volValues[1] = progress;
                        lowVolText2.setText("" + (progress - 7));
                        DspDataManager.getInstance().getProcessor().setLowVolume(progress);
                    } else {
                        if (volValues[2] == progress) return;
                        volValues[2] = progress;
                        highVolText2.setText("" + (progress - 7));
                        DspDataManager.getInstance().getProcessor().setHighVolume(progress);
                    }
                    sendVolume(true);
                }

                // On release the knob's cached value is written back to the processor and the text
                // refreshed, then queued with enqueueWrite.
                @Override
                public void onStopTrackingTouch(View croller) {
                    resetHideTimer();
                    if ("0".equals(croller.getTag())) {//  master
                        volText2.setText("" + volValues[0]);
                        DspDataManager.getInstance().getProcessor().setMainVolume(volValues[0]);
                        sendVolume(false);
                    } else if ("2".equals(croller.getTag())) {
                        lowVolText2.setText("" + (volValues[1] - 7));
                        DspDataManager.getInstance().getProcessor().setLowVolume(volValues[1]);
                    } else {
                        highVolText2.setText("" + (volValues[2] - 7));
                        DspDataManager.getInstance().getProcessor().setHighVolume(volValues[2]);
                    }
                    sendVolume(false);
                }
            };
            highCroller.setOnProgressChangedListener(crollerListener);
            lowCroller.setOnProgressChangedListener(crollerListener);
            midCroller.setOnProgressChangedListener(crollerListener);

            highVolText = (TextView) findView(R.id.volume_show_h);
            lowVolText = (TextView) findView(R.id.volume_show_l);
            highVolText2 = (TextView) findView(R.id.tv_vol_h2);
            lowVolText2 = (TextView) findView(R.id.tv_vol_l2);
            volText2 = (TextView) findView(R.id.tv_vol2);

            // Each knob's range comes from the processor, so the knobs follow the device's limits
            // rather than fixed numbers.
            highCroller.setMax(DspDataManager.getInstance().getProcessor().getHighVolumeMax());
            lowCroller.setMax(DspDataManager.getInstance().getProcessor().getLowVolumeMax());
            midCroller.setMax(DspDataManager.getInstance().getProcessor().getMainVolumeMax());

        } else if (DspDataManager.isChip88Family()) {
            // In the chip 88 family the separate high and low bars appear next to the main bar,
            // each with a fixed range of 0 to 20.
            findView(R.id.tv_vol_main_title).setVisibility(View.VISIBLE);
            LogUtils.info("=== vol main title ===");
            highVolLayout = (LinearLayout) findView(R.id.lay_vol_h);
            lowVolLayout = (LinearLayout) findView(R.id.lay_vol_l);
            highVolLayout.setVisibility(View.VISIBLE);
            lowVolLayout.setVisibility(View.VISIBLE);

            highVolText = (TextView) findView(R.id.volume_show_h);
            lowVolText = (TextView) findView(R.id.volume_show_l);
            highVolBar = (VerticalSeekBar) findView(R.id.volume_progressbar_h);
            lowVolBar = (VerticalSeekBar) findView(R.id.volume_progressbar_l);
            highVolBar.setMax(20);
            lowVolBar.setMax(20);
            // One listener serves both bars and tells them apart by view id. It sets volSource to
            // 4 for low or 3 for high, which selects the frame sendVolume builds.
            barListener = new VerticalSeekBar.SeekBarChangeListener() {
                @Override
                public void onStartDrag(VerticalSeekBar seekBar) {

                }

                @Override
                public void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser) {
                    resetHideTimer();
                    if (fromUser) {
                        // volSource is set before the duplicate check, so the source switches to
                        // this bar even when its value is unchanged.
                        if (seekBar.getId() == R.id.volume_progressbar_l) {
                            volSource = 4;
                            if (volValues[1] == progress) return;
                            volValues[1] = progress;
                            lowVolText.setText("" + (progress));
                            DspDataManager.getInstance().getProcessor().setLowVolume(progress);
                        } else {
                            volSource = 3;
                            if (volValues[2] == progress) return;
                            volValues[2] = progress;
                            highVolText.setText("" + (progress));
                            DspDataManager.getInstance().getProcessor().setHighVolume(progress);
                        }
                        sendVolume(true);
                    }
                }

                @Override
                public void onStopDrag(VerticalSeekBar seekBar) {
                    // Releasing either bar queues the frame for whichever source the last progress
                    // change selected.
                    if (seekBar.getId() == R.id.volume_progressbar_l) {
                        lowVolText.setText("" + (volValues[1]));
                        DspDataManager.getInstance().getProcessor().setLowVolume(volValues[1]);

                    } else {
                        highVolText.setText("" + (volValues[2]));
                        DspDataManager.getInstance().getProcessor().setHighVolume(volValues[2]);

                    }
                    sendVolume(false);
                }
            };
            highVolBar.setOnSeekBarChangeListener(barListener);
            lowVolBar.setOnSeekBarChangeListener(barListener);
        }
        // Fills the controls that were just created from the processor's current values.
        updateVolumeViews();
    }

    private View findView(int id) {
        return activity.findViewById(id);
    }

    /**
     * Refreshes the mode specific controls from the processor's stored values; in user mode it
     * does nothing until initVolumeViews has created the knobs and texts.
     */
    private void updateVolumeViews() {
        // Keeps the cache in step with the device, so a release without a move resends the
        // current level.
        volValues[0] = DspDataManager.getInstance().getProcessor().getMainVolume();
        if (DspDataManager.getInstance().isUserMode()) {
            // The knob texts are created in initVolumeViews, so this guard also keeps the knobs
            // below from being used before they exist.
            if (volText2 == null) return;
            volValues[1] = DspDataManager.getInstance().getProcessor().getLowVolume();
            volValues[2] = DspDataManager.getInstance().getProcessor().getHighVolume();
            highVolText2.setText("" + (DspDataManager.getInstance().getProcessor().getHighVolume() - 7));
            highCroller.setProgress(DspDataManager.getInstance().getProcessor().getHighVolume());
            lowVolText2.setText("" + (DspDataManager.getInstance().getProcessor().getLowVolume() - 7));
            LogUtils.debug("set volume l:" + DspDataManager.getInstance().getProcessor().getLowVolume());
            lowCroller.setProgress(DspDataManager.getInstance().getProcessor().getLowVolume());
            // The max is set again before the progress, in case the processor's range changed
            // since the knobs were created.
            midCroller.setMax(DspDataManager.getInstance().getProcessor().getMainVolumeMax());
            volText2.setText("" + DspDataManager.getInstance().getProcessor().getMainVolume());
            midCroller.setProgress(DspDataManager.getInstance().getProcessor().getMainVolume());
        } else if (DspDataManager.isChip88Family()) {
            // The bars exist only after initVolumeViews has run in the chip 88 branch.
            if(highVolBar != null) {
                highVolBar.setProgress(DspDataManager.getInstance().getProcessor().getHighVolume());
                lowVolBar.setProgress(DspDataManager.getInstance().getProcessor().getLowVolume());
                volValues[1] = DspDataManager.getInstance().getProcessor().getLowVolume();
                volValues[2] = DspDataManager.getInstance().getProcessor().getHighVolume();
                lowVolText.setText("" + (volValues[1]));
                highVolText.setText("" + (volValues[2]));
            }
        }

    }

    /**
     * Removing any pending message 3 first leaves only one hide queued, so each interaction
     * restarts the full 15 seconds.
     */
    private void resetHideTimer() {
        handler.removeMessages(3);
        handler.sendEmptyMessageDelayed(3, 15 * 1000);//15 秒 后隐藏音量板
    }

    /**
     * True only when a running process has this app's package name and foreground importance; a
     * null process list counts as background.
     */
    public static boolean isAppInForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();

        if (appProcesses == null) {
            return false;
        }

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(context.getPackageName())
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /**
     * Writes the current processor values into a shared frame array from MusicPlayback and queues
     * it. A true flag, used while dragging, goes through enqueueOnce; false, used on release, goes
     * through enqueueWrite.
     */
    private void sendVolume(boolean flg) {
        lastSendTime = System.currentTimeMillis();//记录本地发送时间，随后 500ms 内收到的数据变化被忽略
        if (DspDataManager.getInstance().isUserMode()) {
            // Array assignment copies the reference, so these writes change
            // MusicPlayback.seekFrame itself.
            byte[] tmpSeekFrames = MusicPlayback.seekFrame;
            // The casts keep only the low 8 bits, so a value of 300 would be sent as 44; the bar
            // and knob ranges come from the processor.
            tmpSeekFrames[2] = (byte) DspDataManager.getInstance().getProcessor().getMainVolume();
            tmpSeekFrames[3] = (byte) DspDataManager.getInstance().getProcessor().getLowVolume();
            tmpSeekFrames[4] = (byte) DspDataManager.getInstance().getProcessor().getHighVolume();
            tmpSeekFrames[5] = (byte) DspDataManager.getInstance().getProcessor().getVolumeFlag();
            if (flg) {
                MusicPlayback.enqueueOnce(tmpSeekFrames);
            } else {
                MusicPlayback.enqueueWrite(tmpSeekFrames);
            }
        } else if(DspDataManager.isChip88Family() && volSource != 0) {
            // Byte 2 carries the source code (3 high, 4 low) and byte 3 the matching level. For
            // example, after moving the low bar to 12 the frame holds 4 and 12.
            byte[] tmpVolFrames = MusicPlayback.modeFrame;
            tmpVolFrames[2] = (byte) volSource;
            if (volSource == 3) {
                tmpVolFrames[3] = (byte) DspDataManager.getInstance().getProcessor().getHighVolume();
            } else {
                tmpVolFrames[3] = (byte) DspDataManager.getInstance().getProcessor().getLowVolume();
            }
            if (flg) {
                MusicPlayback.enqueueOnce(tmpVolFrames);
            } else {
                MusicPlayback.enqueueWrite(tmpVolFrames);
            }

        } else {
            // Covers the main volume in every mode other than user mode, including the chip 88
            // family when volSource is 0: byte 2 is the level and byte 3 the volume flag.
            byte[] tmpVolFrames = MusicPlayback.volumeFrame;
            tmpVolFrames[2] = (byte) DspDataManager.getInstance().getProcessor().getMainVolume();
            tmpVolFrames[3] = (byte) DspDataManager.getInstance().getProcessor().getVolumeFlag();
            if (flg) {
                MusicPlayback.enqueueOnce(tmpVolFrames);
            } else {
                MusicPlayback.enqueueWrite(tmpVolFrames);
            }
        }
    }

    /**
     * ModeActivity.powerSent doubles as the record of whether the panel is shown, and onClick and
     * onValueChanged both read it.
     */
    public void setVolumeVisible(boolean show) {
        ModeActivity.powerSent = show;
        LogUtils.debug("setVolShow:" + show);
        if (show) {
            volLayout.setVisibility(View.VISIBLE);
            // Message 4 runs 100 ms later, after the now visible panel has been laid out, so the
            // frame sizes it reads are current.
            handler.sendEmptyMessageDelayed(4,100);
            resetHideTimer();
        } else {
            handler.removeMessages(3);
            // INVISIBLE keeps the panel's layout space, so the knob frames keep their sizes while
            // it is hidden.
            volLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Volume flag 0 shows the N icon and 1 shows the D icon; any other flag leaves the current
     * icon in place. It is safe to call before initFloatButton.
     */
    public void updateButtonIcon() {
        if (floatButton == null) return;
        if (DspDataManager.getInstance().getProcessor().getVolumeFlag() == 0) {// N
            floatButton.setBackgroundResource(R.drawable.mode_volume_n);
        } else if (DspDataManager.getInstance().getProcessor().getVolumeFlag() == 1) {// D
            floatButton.setBackgroundResource(R.drawable.mode_volume_d);
        } else {//其它时候状态..
            return;
        }
    }

    /**
     * Only 5-byte reports are handled; all other lengths are ignored.
     */
    @Override
    public void onDataReceived(byte[] data, int len) {
        LogUtils.debug("Data1:");
        if (len != 5) return;
        if (volumeText != null && volumeBar != null) {
            volumeText.setText("" + DspDataManager.getInstance().getProcessor().getMainVolume());
            volumeBar.setMax(DspDataManager.getInstance().getProcessor().getMainVolumeMax());
            volumeBar.setProgress(DspDataManager.getInstance().getProcessor().getMainVolume());
        }
        updateVolumeViews();
        updateButtonIcon();
    }

    @Override
    public void onStatus(int action) {
    }

    @Override
    public void onConnectChanged(boolean state) {
    }

    /**
     * A connection opens the panel, which also restarts the 15-second hide timer.
     */
    @Override
    public void onConnected() {
        setVolumeVisible(true);
    }

    /**
     * Drops any queued message 10 so a pending layout does not run after the disconnect.
     */
    @Override
    public void onDisconnected() {
        setVolumeVisible(false);
        handler.removeMessages(10);
    }

    /**
     * The 500 ms echo window applies to every address, so a disconnect report (address 0 or 2)
     * that arrives right after a local send is also ignored.
     */
    @Override
    public void onValueChanged(int addr, int value) {
        LogUtils.info("onDataReady:" + addr + " subType:" + value);
        if (System.currentTimeMillis() - lastSendTime < 500) {
            LogUtils.info("ignore this change..");
            return;
        }
        // Clearing powerSent before hiding lets a later address 5 report reopen the panel.
        if (addr == 0 || addr == 2) {
            ModeActivity.powerSent = false;
            onDisconnected();
        } else if (addr == 5) {
            if (volumeText != null && volumeBar != null) {
                volumeText.setText("" + DspDataManager.getInstance().getProcessor().getMainVolume());
                volumeBar.setMax(DspDataManager.getInstance().getProcessor().getMainVolumeMax());
                volumeBar.setProgress(DspDataManager.getInstance().getProcessor().getMainVolume());
            }
            updateVolumeViews();
            updateButtonIcon();
            //0为N档，1为D档
            if (!ModeActivity.powerSent && isAppInForeground(activity) && DspDataManager.getProcessor().getVolumeFlag() != 0) {
                // The panel opens by itself only when it is not already shown, the app is in the
                // foreground and the flag is not N. Setting the flag first keeps repeated reports
                // from reopening it.
                ModeActivity.powerSent = true;
                onConnected();
            }
        }
    }

    /**
     * Takes effect only if called before message 0 runs, since the button is made visible there.
     */
    public void disableFloatButton() {
        floatVisible = false;
    }

    /**
     * Toggles the panel from powerSent: if it is shown the click hides it, otherwise the click
     * shows it.
     */
    @Override
    public void onClick(View view) {
        boolean goShow = !ModeActivity.powerSent;
        if(!ModeActivity.powerSent) {
        } else if(ModeActivity.powerSent) {
        } else {
            goShow = !ModeActivity.powerSent;
        }
        setVolumeVisible(goShow);
    }

    /**
     * Returning true consumes the system long click, so no click follows a long press; the source
     * select itself comes from message 1.
     */
    @Override
    public boolean onLongClick(View view) {
        return true;
    }

    /**
     * Moves the button with the finger, keeps it on screen and schedules the long-press action.
     * Returning false lets the view go on handling the event, except after a drag on release.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastRawX = (int) motionEvent.getRawX();
                lastRawY = (int) motionEvent.getRawY();
                downRawX = lastRawX;
                downRawY = lastRawY;
                LogUtils.debug("action down");
                // Starts the 800 ms long-press timer; UP and larger moves remove it.
                handler.sendEmptyMessageDelayed(1, 800);
                break;

            case MotionEvent.ACTION_UP:
                // dx and dy are summed before taking the absolute value, so a move of +20 in x and
                // -20 in y gives 0 and counts as a tap.
                moveDistance = Math.abs((int) (motionEvent.getRawX() - downRawX + motionEvent.getRawY() - downRawY));
                handler.removeMessages(1);
                layoutFloatButton();
                // Consuming the release after a drag of 10 or more keeps the view from turning it
                // into a click; a smaller move falls through and can still open or close the
                // panel.
                if (moveDistance >= 10) return true;
                break;
            case MotionEvent.ACTION_MOVE:

                // Movement is measured from the previous event, not from the press, so each MOVE
                // shifts the button by its own step.
                int dx = (int) (motionEvent.getRawX() - lastRawX);
                int dy = (int) (motionEvent.getRawY() - lastRawY);

                layoutLeft = view.getLeft() + dx;
                layoutBottom = view.getBottom() + dy;
                layoutRight = view.getRight() + dx;
                layoutTop = view.getTop() + dy;
                // 上下左右不能超过屏幕
                if (layoutLeft < 0) {
                    layoutLeft = 0;
                    layoutRight = layoutLeft + view.getWidth();
                }

                if (layoutTop < 0) {
                    layoutTop = 0;
                    layoutBottom = layoutTop + view.getHeight();
                }

                if (layoutRight > screenWidth) {
                    layoutRight = screenWidth;
                    layoutLeft = screenWidth - view.getWidth();
                }

                if (layoutBottom > screenHeight) {
                    layoutBottom = screenHeight;
                    layoutTop = screenHeight - view.getHeight();
                }

                // Places the button at the clamped edges; they are also kept in the static fields
                // that initFloatButton and layoutFloatButton read.
                view.layout(layoutLeft, layoutTop, layoutRight, layoutBottom);
                lastRawX = (int) motionEvent.getRawX();
                lastRawY = (int) motionEvent.getRawY();
                moveDistance = Math.abs((int) (motionEvent.getRawX() - downRawX + motionEvent.getRawY() - downRawY));
                view.postInvalidate();
                LogUtils.debug("start move distance:" + moveDistance);
                // Only a movement of more than 10 cancels the long press; a hand resting within
                // that range still triggers it at 800 ms.
                if (moveDistance > 10)
                    handler.removeMessages(1);
                break;
        }
        // False on DOWN and MOVE lets the view keep its own press and long-click handling
        // alongside the drag.
        return false;
    }
}
