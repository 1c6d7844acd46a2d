/*
 * Lets the user pick a storage slot and, on confirm, queues a save frame naming that slot and the
 * selected channel through MusicPlayback. Slot buttons record selectedSlot, highlight the chosen
 * button and report the slot to the listener at once. Confirm writes only when show() was called
 * with isPrompt true and a slot has been picked. dismiss() resets the slot to -1, so every opening
 * needs a fresh pick.
 */
package com.fensaro.rotate.rotate.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fensaro.rotate.rotate.MusicPlayback;
import com.fensaro.rotate.rotate.data.DspDataManager;
import com.fensaro.rotate.rotate5301.R;

public class SaveDialog implements View.OnClickListener {
    private AlertDialog dialog;
    private AlertDialog.Builder builder;
    private View dialogView;
    private TextView closeButton;

    private TextView saveButtonOne, saveButtonTwo, saveButtonThree;
    private TextView confirmButton, cancelButton; // 添加取消按钮的引用



    private Context context;

    // 标志变量，表示点击确认按钮后是否发送保存指令
    private boolean confirmPending = false;

    /**
     * -1 means no slot is chosen; 0 to 2 map to the three slot buttons.
     */
    private int selectedSlot = -1; // 用于存储用户选定的保存位置
    /**
     * The parameter is the button to highlight and shadows the int field of the same name; it
     * changes only backgrounds, not the slot value. null leaves all three unhighlighted.
     */
    private void selectSlot(TextView selectedSlot) {
        // 重置所有TextView的背景色
        saveButtonOne.setBackgroundResource(R.drawable.edit_wu);
        saveButtonTwo.setBackgroundResource(R.drawable.edit_wu);
        saveButtonThree.setBackgroundResource(R.drawable.edit_wu);

        // 设置选中TextView的背景
        if (selectedSlot != null) {
            selectedSlot.setBackgroundResource(R.drawable.tv_5864_selected);
        }
    }

    public SaveDialog(Context context) {
        this.context = context;
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Cleared even when the dialog was not showing, so a confirm after reopening cannot reuse
        // an old slot.
        selectedSlot = -1;
    }

    private SaveListener listener;

    public void setListener(SaveListener listener) {
        this.listener = listener;
    }
    public void show(boolean isPrompt) {
        this.confirmPending = isPrompt;
        if (builder == null) {
            builder = new AlertDialog.Builder(context, R.style.CustomDialog);
            dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_5864_save, null);


            saveButtonOne=dialogView.findViewById(R.id.bt_custom_one);
            saveButtonOne.setOnClickListener(this);
            saveButtonTwo=dialogView.findViewById(R.id.bt_custom_two);
            // Slots two and three are hidden when the view is built, so only slot 0 can be clicked
            // from this code.
            saveButtonTwo.setVisibility(View.GONE);
            saveButtonTwo.setOnClickListener(this);
            saveButtonThree=dialogView.findViewById(R.id.bt_custom_three);
            saveButtonThree.setVisibility(View.GONE);
            saveButtonThree.setOnClickListener(this);

            closeButton =dialogView.findViewById(R.id.iv_dialog_5864_close);
            closeButton.setOnClickListener(this);
            confirmButton=(TextView) dialogView.findViewById(R.id.tv_5864_dialog_sure);
            cancelButton=(TextView) dialogView.findViewById(R.id.tv_5864_dialog_cancel); // 获取取消按钮引用
            confirmButton.setOnClickListener(this);
            cancelButton.setOnClickListener(this);

            builder.setView(dialogView);
            dialog = builder.show();
        }
        if (!dialog.isShowing())
        {
            dialog.show();
        }
    }

    // 重写onClick方法，处理确认按钮和取消按钮的点击事件
    @Override
    public void onClick(View view) {
        // 判断是哪个按钮被点击
        switch (view.getId()) {
            case R.id.tv_5864_dialog_sure:
                if (confirmPending) { // 需要确认时发送保存指令
                    if(selectedSlot != -1) {
                        // datasave refers to the same array object as MusicPlayback.SAVE_COMMAND,
                        // so the two writes below also change that shared array for later users.
                        byte[] datasave = MusicPlayback.SAVE_COMMAND;
                        // Byte 4 is the slot, 0 to 2, and byte 5 the selected channel; bytes 0 to 2
                        // are the frame header the link fills in.
                        datasave[5] = (byte) DspDataManager.getProcessor().getSelectedChannel();
                        datasave[4] = (byte) (selectedSlot);
                        MusicPlayback.enqueueWrite(datasave); // 触发保存动作
                    }
                }
            // Confirm falls through here, so it closes the dialog whether or not a frame was sent.
            case R.id.iv_dialog_5864_close:
            case R.id.tv_5864_dialog_cancel:
                confirmPending = false; // 无论哪个按钮被点击，都将确认标志设置为false
                dismiss(); // 关闭对话框
                break;
            case R.id.bt_custom_one:
                selectedSlot = 0;
                selectSlot(saveButtonOne);
                // Picking a slot notifies the listener right away, before any confirm; setListener
                // must have been called first.
                listener.onSlotSelected(0);
                break;
            case R.id.bt_custom_two:
                selectedSlot = 1;
                selectSlot(saveButtonTwo);
                listener.onSlotSelected(1);
                break;
            case R.id.bt_custom_three:
                selectedSlot = 2;
                selectSlot(saveButtonThree);
                listener.onSlotSelected(2);
                break;
            default:
                break;
        }
    }
    public interface SaveListener {
        void onSlotSelected(int slot);
    }

}
