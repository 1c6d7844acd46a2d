/*
 * Floating button placed in a window through WindowManager. It can be dragged and snapped to the
 * left or right screen edge, and a tap or hold calls MusicPlayback.sendSourceSelect(2) or
 * ModeActivity.mediaListener.onRelease. onTouchEvent drives it all: ACTION_DOWN records the time
 * and touch offset, ACTION_MOVE either drags via updatePosition or fires a long press, and
 * ACTION_UP snaps or dispatches the tap. setBackground1 makes the background reflect the
 * processor's volume flag and the pressed state. Screen sizes are read once, and snapToEdge and
 * applyPosition choose between them using the portrait flag.
 */
package com.fensaro.rotate.rotate.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.fensaro.rotate.rotate.MusicPlayback;
import com.fensaro.rotate.rotate.ModeActivity;
import com.fensaro.rotate.rotate.data.DspDataManager;
import com.fensaro.rotate.rotate5301.R;

public class ChatView extends RelativeLayout {

    private float rawX, rawY;
    private float downX, downY;
    private boolean moved;
    private int screenWidth;
    private int screenHeight;

    public  long pressTime;
    private int edgeMargin;
    private boolean portrait;
    private boolean longPressed;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;

    public ChatView(Context context, WindowManager windowManager, WindowManager.LayoutParams layoutParams) {
        super(context);
        this.windowManager = windowManager;
        this.layoutParams = layoutParams;
        // edgeMargin takes the window's width and sets both the drag threshold and how far the
        // right-edge position sits from the screen edge.
        edgeMargin = layoutParams.width;
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // These are read once and never refreshed, so after a rotation they can be swapped; the
        // portrait checks in snapToEdge and applyPosition choose the matching one.
        screenHeight = context.getResources().getDisplayMetrics().heightPixels;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        rawX = event.getRawX();
        rawY = event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                longPressed = false;
                pressTime = System.currentTimeMillis();
                downX = event.getX();
                downY = event.getY();
                setBackground1(0);
                break;
            case MotionEvent.ACTION_MOVE:
                // Dragging starts once the finger moves more than edgeMargin / 10 on either axis,
                // e.g. 12 px for a 120 px window, and moved keeps it dragging for the rest of the
                // gesture.
                if (moved || Math.abs(downX - event.getX()) > edgeMargin / 10 || Math.abs(downY - event.getY()) > edgeMargin / 10) {
                    updatePosition();
                    moved = true;
                } else if (System.currentTimeMillis() - pressTime > 500 && !longPressed && !moved && DspDataManager.getInstance().getProcessor().getVolumeFlag() == 1) {
                    longPressed = true;
                    MusicPlayback.sendSourceSelect(2);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (moved) {
                    snapToEdge();
                } else if (longPressed || (System.currentTimeMillis() - pressTime <= 500)) {
                    if (!longPressed && DspDataManager.getInstance().getProcessor().getVolumeFlag() == 0) {//静音状态下
                        MusicPlayback.sendSourceSelect(2);
                    } else {
                        if (ModeActivity.powerSent && ModeActivity.powerSent && ModeActivity.mediaListener != null) {
                            ModeActivity.powerSent = false;
                            ModeActivity.mediaListener.onRelease();
                        }
                    }
                } else {//按住超过500毫秒但未触发长按
                    // Reached when held over 500 ms without a long press firing, for example when
                    // no move event arrived after 500 ms; the select is sent only if the flag is 1
                    // now.
                    if (DspDataManager.getInstance().getProcessor().getVolumeFlag() == 1) {//静音按钮进行调节
                        MusicPlayback.sendSourceSelect(2);
                    }

                }
                // Restores the unpressed background and clears the drag and long-press state so
                // the next gesture starts fresh.
                setBackground1(1);
                moved = false;
                longPressed = false;
                downX=0;
                downY=0;
                break;

        }
        return true;
    }

    public void setBackground(int id) {
        setBackgroundResource(id);
    }

    public void setBackground1(int status) {
        // Status 1 picks the _n resources and any other status the _d ones, each chosen by volume
        // flag 0 or 1; any other flag value leaves the background unchanged.
        if (status ==1) {
            if (DspDataManager.getInstance().getProcessor().getVolumeFlag() == 0) {//静音状态下
                setBackgroundResource(R.mipmap.jingyin_n);
            } else if (DspDataManager.getInstance().getProcessor().getVolumeFlag() == 1) {
                setBackgroundResource(R.mipmap.yinliang_n);
            }
        } else {
            if (DspDataManager.getInstance().getProcessor().getVolumeFlag() == 0) {//静音状态下
                setBackgroundResource(R.mipmap.jingyin_d);
            } else if (DspDataManager.getInstance().getProcessor().getVolumeFlag() == 1) {
                setBackgroundResource(R.mipmap.yinliang_d);
            }
        }
    }

    public void setPortrait(boolean portrait) {
        this.portrait = portrait;
        // Re-snaps immediately so the button sits on an edge measured for the new orientation.
        snapToEdge();
    }

    private void updatePosition() {
        // Subtracting the touch offset inside the view keeps the grabbed point under the finger; y
        // is also raised by screenHeight / 25, e.g. 80 px on a 2000 px tall screen.
        layoutParams.x = (int) (rawX - downX);
        layoutParams.y = (int) (rawY - downY-screenHeight/25);
        // The window moves only while MusicPlayback.isEnabled() is true; otherwise only
        // layoutParams changes.
        if (MusicPlayback.isEnabled()) {
            windowManager.updateViewLayout(this, layoutParams);
        }
    }

    private void snapToEdge() {
        int[] position = new int[2];
        getLocationOnScreen(position);
        boolean leftSide;
        // Portrait treats the smaller captured dimension as the width and landscape the larger.
        // Example: with 1080 x 2340 captured, landscape and a 120 px view, the button snaps left
        // when x < 2340 / 2 - 60 = 1110.
        if (portrait) {//竖屏
            if (screenWidth < screenHeight) {
                leftSide = position[0] < screenWidth / 2 - getWidth() / 2;
            } else {
                leftSide = position[0] < screenHeight / 2 - getWidth() / 2;
            }
        } else {
            if (screenWidth > screenHeight) {
                leftSide = position[0] < screenWidth / 2 - getWidth() / 2;
            } else{
                leftSide = position[0] < screenHeight / 2 - getWidth() / 2;
            }
        }
        if (leftSide) {
            applyPosition(0);
        } else {
            applyPosition(1);
        }
    }

    private void applyPosition(int edge) {
        // Edge 0 pins left, 1 pins right at the orientation's width minus edgeMargin, 3 pins top
        // and 4 pins bottom; any other value changes nothing but still updates the window.
        switch (edge) {
            case 0:
                layoutParams.x = 0;
                break;
            case 1:
                if (portrait) {
                    if (screenWidth < screenHeight) {
                        layoutParams.x = screenWidth - edgeMargin;
                    } else {
                        layoutParams.x = screenHeight - edgeMargin;
                    }
                } else {
                    if (screenWidth > screenHeight) {
                        layoutParams.x = screenWidth - edgeMargin;
                    } else {
                        layoutParams.x = screenHeight - edgeMargin;
                    }
                }
                break;
            case 3:
                layoutParams.y = 0;
                break;
            case 4:
                layoutParams.y = screenHeight - edgeMargin;
                break;
        }
        if (MusicPlayback.isEnabled()) {
            windowManager.updateViewLayout(this, layoutParams);
        }
    }

    public void removeView() {
        // The view is hidden even when MusicPlayback.isEnabled() is false and it stays attached to
        // WindowManager.
        hide();
        if (MusicPlayback.isEnabled()){
            windowManager.removeViewImmediate(this);
        }
    }

    public void hide() {
        setVisibility(GONE);
    }
}
