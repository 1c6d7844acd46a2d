/*
 * The first show builds the window: a 56 dp square overlay placed from the top-start corner. It
 * cannot take focus, so key input stays with what is beneath it. The ChatView gets the window
 * manager and its params. Later shows reuse that view. hide leaves the window added and only calls
 * the view's hide.
 */
package com.fensaro.rotate.rotate.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.fensaro.rotate.rotate.MusicPlayback;

/**
 * The floating button over other apps: a ChatView in its own overlay window, added on the first
 * show and kept as MusicPlayback.chatView.
 */
public class FloatingSourceWindow {
    private final Context context;
    private ChatView view;

    public FloatingSourceWindow(Context context) {
        this.context = context;
    }

    public void show() {
        if (view == null) {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            // Converts dp to pixels. At density 2.75 this gives round(154.0) = 154 px.
            int size = Math.round(56 * context.getResources().getDisplayMetrics().density);
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(size, size,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                            : WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
            params.gravity = Gravity.TOP | Gravity.START;
            view = new ChatView(context, windowManager, params);
            windowManager.addView(view, params);
            // Published to the shared static only after addView has put it on screen.
            MusicPlayback.chatView = view;
        }
        // Runs on every show, including after hide, together with making the view visible again.
        view.setBackground1(1);
        view.setVisibility(View.VISIBLE);
    }

    public void hide() {
        if (view != null) {
            // Before the first show there is no view, and nothing happens.
            view.hide();
        }
    }
}
