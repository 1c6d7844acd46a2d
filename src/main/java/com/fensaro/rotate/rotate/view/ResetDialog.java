/*
 * Offers two resets for the processor settings held in DspDataManager and tells a ResetListener
 * which one ran. Resetting the selected channel restores only its EQ bands and reports false.
 * Resetting all restores the processor defaults, then walks each channel, and reports true. The
 * view is built once on the first show() and reused; both reset buttons dismiss the dialog after
 * notifying, and the close button dismisses it without a callback.
 */
package com.fensaro.rotate.rotate.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fensaro.rotate.rotate.data.DspDataManager;
import com.fensaro.rotate.rotate5301.R;

public class ResetDialog implements View.OnClickListener {
    private AlertDialog dialog;
    private AlertDialog.Builder builder;
    private View dialogView;
    private TextView closeButton;

    private TextView resetButton,resetAllButton;
    private Context context;

    private ResetListener listener;
    public ResetDialog(Context context) {
        this.context = context;
    }
    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
    public void setCallback(final ResetCallback callback) {

    }

    public void setListener(ResetListener listener) {
        this.listener = listener;
    }

    /**
     * Builds the view on the first call only; later calls just display it again.
     */
    public void show(boolean isPrompt, String msg) {
        if (builder == null) {
            builder = new AlertDialog.Builder(context, R.style.CustomDialog);
            dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_5864_reset, null);
            resetButton=dialogView.findViewById(R.id.tv_reset_5864);
            resetButton.setOnClickListener(this);
            resetAllButton=dialogView.findViewById(R.id.tv_resetAll_5864);
            resetAllButton.setOnClickListener(this);

            closeButton =dialogView.findViewById(R.id.iv_dialog_5864_close);
            closeButton.setOnClickListener(this);

            builder.setView(dialogView);
            dialog = builder.show();
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }
    // 重写onClick方法，处理重置按钮和关闭按钮的点击事件
    @Override
    public void onClick(View view) {
        // 判断是哪个按钮被点击
        switch (view.getId()) {
            case R.id.tv_reset_5864:
                // Only the selected channel's bands change; other channels and all filters stay as
                // they are.
                DspDataManager.getProcessor().getChannel(DspDataManager.getProcessor().getSelectedChannel()).getBandInfo().resetBands();
                byte id = (byte) DspDataManager.getProcessor().getSelectedChannel();

                //通知监听者刷新数据
                listener.onReset(false);
                dismiss();
                break;
            case R.id.tv_resetAll_5864:
                DspDataManager.getProcessor().restoreDefaults();
                // Covers channel indices 0 to count - 1. It resets EQ, both pass filters, delay and
                // gain, and sets type 0 on each channel after the global reset.
                for (int i=0;i<DspDataManager.getProcessor().getChannelCount();i++) {
                    DspDataManager.getProcessor().getChannel(i).getBandInfo().resetBands();
                    DspDataManager.getProcessor().getChannel(i).getHighFilter().applyAll();
                    DspDataManager.getProcessor().getChannel(i).getLowFilter().applyAll();
                    DspDataManager.getProcessor().getChannel(i).getSettings().reset();
                    DspDataManager.getProcessor().getChannel(i).onDeviceTypeChanged(0);
                }
                //通知监听者刷新数据
                listener.onReset(true);
                dismiss();
                break;

            // Closing does not notify the listener.
            case R.id.iv_dialog_5864_close:
                dismiss();
                break;
            default:
                break;
        }
    }
    public interface ResetCallback {

    }
    public interface ResetListener {
        void onReset(boolean isReset);
    }
}
