/*
 * Shows a channel-picker dialog in two modes chosen by the title: a copy mode, where one source
 * channel is marked on the left and target channels are ticked on the right, and a plain selection
 * mode with only the right-hand boxes. show() builds the view once and reuses it, then resets or
 * restores the checkbox state on every call. onCheckedChanged keeps selectedChannels in step with
 * the right-hand boxes as 1-based channel numbers. On confirm, onClick turns that list into a
 * bitmask frame and queues it through MusicPlayback.enqueueWrite, but only when the flag passed to
 * show() is set.
 */
package com.fensaro.rotate.rotate.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fensaro.rotate.rotate.MusicPlayback;
import com.fensaro.rotate.rotate.data.DspDataManager;
import com.fensaro.rotate.rotate5301.R;
import com.sz.fensaro.blutoothlibrary.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class ChannelDialog implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private AlertDialog dialog;
    private AlertDialog.Builder builder;
    private View dialogView;
    private ImageView closeButton;
    private TextView cancelButton; // 添加取消按钮的引用
    private TextView sureButton;
    private Context context;
    private SelectionListener selectionListener;
    private TextView titleView, copyView,lineView;

    private LinearLayout leftLayoutone,leftLayouttwo,leftLayouthsan,
            leftLayoutfour,leftLayoutfive,leftLayoutsix,
            leftLayoutseven,leftLayouteight;
    private LinearLayout leftCheckboxLayout,rightCheckboxLayout;
    /**
     * Holds 1-based channel numbers (box index + 1) of the ticked right-hand boxes. show() clears
     * it and then swaps in a new list, so a reference obtained earlier ends up empty and detached.
     */
    public List<Integer> selectedChannels; // 存储选中的复选框通道信息

    // 标志变量，表示点击确认按钮后是否发送通道指令
    private boolean confirmPending = false;

    /**
     * Right-hand boxes: index i is channel i+1, filled in show() from CHECKBOX_IDS in the same
     * order.
     */
    private CheckBox[] checkBoxes; // 复选框控件数组
    /**
     * Left-hand boxes, one per channel index 0..7, used only to mark the copy source.
     */
    private CheckBox[] leftCheckBoxes;
    /**
     * The same eight left rows in channel order, so showLeftLayout can look one up by index.
     */
    private List<LinearLayout> leftLayouts;

    public ChannelDialog(Context context) {
        this.context = context;
        leftCheckBoxes = new CheckBox[8];
        checkBoxes = new CheckBox[8];
        selectedChannels = new ArrayList<>();
        leftLayouts = new ArrayList<>();
    }
    /**
     * An index at or past the list size leaves every row as it was, and a negative index makes
     * get() throw. Before show() has built the view the list is empty, so every index is ignored.
     */
    private void showLeftLayout(int indexToShow) {
        if (indexToShow < leftLayouts.size()) {
            LinearLayout layoutToShow = leftLayouts.get(indexToShow);
            showOnlyLayout(layoutToShow);
        }
    }
    /**
     * Hides all eight left rows and then shows the given one, so at most one row is visible; null
     * hides them all. The row fields must already have been set by show().
     */
    private void showOnlyLayout(LinearLayout layoutToShow) {
        leftLayoutone.setVisibility(View.GONE);
        leftLayouttwo.setVisibility(View.GONE);
        leftLayouthsan.setVisibility(View.GONE);
        leftLayoutfour.setVisibility(View.GONE);
        leftLayoutfive.setVisibility(View.GONE);
        leftLayoutsix.setVisibility(View.GONE);
        leftLayoutseven.setVisibility(View.GONE);
        leftLayouteight.setVisibility(View.GONE);
        if (layoutToShow != null) {
            layoutToShow.setVisibility(View.VISIBLE);
        }
    }
    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
    public void setSelectionListener(SelectionListener listener) {
        this.selectionListener = listener;
    }

    /**
     * title selects the mode by comparing with the copy_5864 string. a is the 0-based source
     * channel in copy mode. In the other mode, checkBoxstate lists the 1-based channels to
     * pre-tick.
     */
    public void show(String title,int a, boolean isConfirmPending, List<Integer> checkBoxstate) {
        this.confirmPending = isConfirmPending;
        // The view, listeners and mode-dependent visibility are built only on the first call.
        // Later calls reuse them, so the title text, the left row and the panel visibility stay as
        // that first call set them, while the checkbox reset below runs every time.
        if (builder == null) {
            builder = new AlertDialog.Builder(context,R.style.CustomDialog);
            dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_5864_ly, null);


            leftLayoutone = dialogView.findViewById(R.id.ll_left_one);
            leftLayouttwo = dialogView.findViewById(R.id.ll_left_two);
            leftLayouthsan = dialogView.findViewById(R.id.ll_left_three);
            leftLayoutfour = dialogView.findViewById(R.id.ll_left_four);
            leftLayoutfive = dialogView.findViewById(R.id.ll_left_five);
            leftLayoutsix = dialogView.findViewById(R.id.ll_left_six);
            leftLayoutseven = dialogView.findViewById(R.id.ll_left_seven);
            leftLayouteight = dialogView.findViewById(R.id.ll_left_eight);
            leftLayouts.add(leftLayoutone);
            leftLayouts.add(leftLayouttwo);
            leftLayouts.add(leftLayouthsan);
            leftLayouts.add(leftLayoutfour);
            leftLayouts.add(leftLayoutfive);
            leftLayouts.add(leftLayoutsix);
            leftLayouts.add(leftLayoutseven);
            leftLayouts.add(leftLayouteight);
            rightCheckboxLayout = dialogView.findViewById(R.id.ll_right_cb);
            titleView = dialogView.findViewById(R.id.tv_dialog_5864_title);
            titleView.setText(title);
            copyView = dialogView.findViewById(R.id.tv_5864_dialog_copy);
            lineView = dialogView.findViewById(R.id.tv_5864_line);
            leftCheckboxLayout= dialogView.findViewById(R.id.cons_5864_left_checkbox);
            // Copy mode shows the copy label, the divider and the left column with only row a
            // visible. The right column keeps its space but stays INVISIBLE unless the processor
            // reports 8 channels.
            if (title.equals(context.getResources().getString(R.string.copy_5864))){
                copyView.setVisibility(View.VISIBLE);
                lineView.setVisibility(View.VISIBLE);
                leftCheckboxLayout.setVisibility(View.VISIBLE);
                showLeftLayout(a);
                if(DspDataManager.getProcessor().getChannelCount() !=8){
                    rightCheckboxLayout.setVisibility(View.INVISIBLE);
                }else {
                    rightCheckboxLayout.setVisibility(View.VISIBLE);
                }
            }else {
                copyView.setVisibility(View.GONE);
                lineView.setVisibility(View.GONE);
                leftCheckboxLayout.setVisibility(View.GONE);
                // Outside copy mode the condition reduces to a count other than 4: 8 or 6 shows
                // the right column, and 4 removes it with GONE.
                if(DspDataManager.getProcessor().getChannelCount() ==8 || DspDataManager.getProcessor().getChannelCount() !=4){
                    rightCheckboxLayout.setVisibility(View.VISIBLE);
                }else {
                    rightCheckboxLayout.setVisibility(View.GONE);
                }

            }
            closeButton = dialogView.findViewById(R.id.iv_dialog_5864_close);
            closeButton.setOnClickListener(this);


            // 初始化左侧复选框控件
            for (int i = 0; i < LEFT_CHECKBOX_IDS.length; i++) {
                leftCheckBoxes[i] = dialogView.findViewById(LEFT_CHECKBOX_IDS[i]);

                // 添加监听器
                leftCheckBoxes[i].setOnCheckedChangeListener(this);
            }

            // 初始化复选框控件
            for (int i = 0; i < CHECKBOX_IDS.length; i++) {
                checkBoxes[i] = dialogView.findViewById(CHECKBOX_IDS[i]);

                // 添加监听器
                checkBoxes[i].setOnCheckedChangeListener(this);
            }
            // Hides the rows for channels that do not exist: 5 to 8 on a 4-channel processor, and
            // 7 and 8 on a 6-channel one. Any other count leaves all eight rows.
            switch (DspDataManager.getProcessor().getChannelCount()){
                case 4:
                    ((View) dialogView.findViewById(R.id.lay_5864_ch5)).setVisibility(View.INVISIBLE);
                    ((View) dialogView.findViewById(R.id.lay_5864_ch6)).setVisibility(View.INVISIBLE);
                    ((View) dialogView.findViewById(R.id.lay_5864_ch7)).setVisibility(View.INVISIBLE);
                    ((View) dialogView.findViewById(R.id.lay_5864_ch8)).setVisibility(View.INVISIBLE);
                    break;
                case 6:
                    ((View) dialogView.findViewById(R.id.lay_5864_ch7)).setVisibility(View.INVISIBLE);
                    ((View) dialogView.findViewById(R.id.lay_5864_ch8)).setVisibility(View.INVISIBLE);
                    break;
            }
            sureButton=(TextView) dialogView.findViewById(R.id.tv_5864_dialog_sure);
            // 获取取消按钮引用
            cancelButton =(TextView) dialogView.findViewById(R.id.tv_5864_dialog_cancel);
            sureButton.setOnClickListener(this);
            cancelButton.setOnClickListener(this);

            builder.setView(dialogView);
            // builder.show() creates and displays the dialog, so the isShowing check at the end
            // skips a second show on this first call.
            dialog=builder.show();
        }

        // Runs on every call, so the checkbox state follows the arguments of the latest show()
        // even though the view was built earlier.
        if (!title.equals(context.getResources().getString(R.string.copy_5864))) {
            if (checkBoxstate!=null){

                for (int j = 0; j < checkBoxes.length; j++) {
                    // Each setChecked(false) fires onCheckedChanged, which removes that channel
                    // from the list still held in selectedChannels before the list is cleared.
                    checkBoxes[j].setChecked(false);
                    checkBoxes[j].setButtonDrawable(R.drawable.checkbox_5864_n);
                }
                if (selectedChannels != null) {
                    selectedChannels.clear(); // 清空当前列表
                    // Clearing first also empties the object earlier passed to onSelected; the
                    // fresh list then starts this session.
                    selectedChannels = new ArrayList<>();
                }
                // Each entry is a 1-based channel, so 0 or a value above 8 indexes past the array
                // and throws. Example: [2, 5] ticks boxes 1 and 4 and leaves selectedChannels as
                // [2, 5]. The add runs before setChecked, so the listener's contains check blocks
                // a second copy, but a value repeated in checkBoxstate is still added twice here.
                for (int i=0;i<checkBoxstate.size();i++) {
                    checkBoxes[checkBoxstate.get(i)-1].setButtonDrawable(R.drawable.checkbox_5864_d);
                    selectedChannels.add(checkBoxstate.get(i));
                    checkBoxes[checkBoxstate.get(i)-1].setChecked(true);
                }
            }else {
                for (int ii = 0; ii < checkBoxes.length; ii++) {
                    checkBoxes[ii].setButtonDrawable(R.drawable.checkbox_5864_n);
                }
            }
        }else {
            if (selectedChannels != null) {
                selectedChannels.clear(); // 清空当前列表
                selectedChannels = new ArrayList<>();
            }
            //勾选左侧对应的通道，右侧全部取消勾选
            leftCheckBoxes[a].setButtonDrawable(R.drawable.checkbox_5864_d);
            // Unticking the right boxes also removes them from the new empty list via
            // onCheckedChanged, so copy mode always starts with no targets.
            for (int ii = 0; ii < checkBoxes.length; ii++) {
                checkBoxes[ii].setChecked(false);
                checkBoxes[ii].setButtonDrawable(R.drawable.checkbox_5864_n);
            }
        }
        if (!dialog.isShowing())
        {
            LogUtils.log("显示弹窗");
            dialog.show();
        }



    }

    // 重写onCheckedChanged方法，处理复选框状态改变的事件
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // 判断是哪个复选框触发了事件

        for (int i = 0; i < LEFT_CHECKBOX_IDS.length; i++) {
            // Left boxes only switch their icon and never touch selectedChannels.
            if (buttonView.getId() == LEFT_CHECKBOX_IDS[i]) {
                if (isChecked) {
                    leftCheckBoxes[i].setButtonDrawable(R.drawable.checkbox_5864_d);
                } else {
                    leftCheckBoxes[i].setButtonDrawable(R.drawable.checkbox_5864_n);
                }
            }
        }

        for (int i = 0; i < CHECKBOX_IDS.length; i++) {
            if (buttonView.getId() == CHECKBOX_IDS[i]) {


                if (isChecked) {
                    checkBoxes[i].setButtonDrawable(R.drawable.checkbox_5864_d);
                    // Ticking adds i+1 at most once. The list keeps the order in which boxes were
                    // ticked, and the bitmask built on confirm does not depend on that order.
                    if (!selectedChannels.contains(i+1)) {
                        selectedChannels.add(i + 1);
                    }
                } else {
                    if (selectedChannels != null && selectedChannels.size() > 0) {
                        // new Integer makes remove() match by value. remove(int) would instead
                        // drop the entry at that position, so unticking channel 1 would remove
                        // whatever sits at index 1.
                        selectedChannels.remove(new Integer(i + 1));
                    }
                    checkBoxes[i].setButtonDrawable(R.drawable.checkbox_5864_n);
                }

            }
        }
    }

    // 重写onClick方法，处理确认按钮和取消按钮的点击事件
    @Override
    public void onClick(View view) {
        // 判断是哪个按钮被点击
        switch (view.getId()) {
            case R.id.tv_5864_dialog_sure:
                if (confirmPending) { // 需要确认时发送通道指令
                    // The divider is visible only in copy mode, so its visibility tells the two
                    // modes apart at confirm time.
                    if(lineView.getVisibility() == View.VISIBLE) {
                        DspDataManager.getProcessor().getChannelCount();
                        // 获取已经选中的复选框通道信息
                        byte data1 = 0;
                        // With no target ticked, nothing is synced or sent, but the switch still
                        // falls through and closes the dialog.
                        if (selectedChannels != null && selectedChannels.size() > 0) {
                            DspDataManager.getProcessor().getChannel(DspDataManager.getProcessor().getSelectedChannel()).getBandInfo().syncToChannels(selectedChannels);
                            for (int i = 0; i < selectedChannels.size(); i++) { // 取出已选中的复选框相应的通道信息
                                // Channel n sets bit n-1: targets [1, 3] give 0b101 = 5, and
                                // channel 8 gives bit 7, which as a byte is -128. Subtraction
                                // binds tighter than the shift, so this is 1 << (n - 1).
                                data1 |= (byte) (1 << selectedChannels.get(i) - 1);
                            }

                            // The frame carries the selected source channel index followed by the
                            // target mask.
                            byte[] data5f = {-91, 8, -15, 4, (byte) DspDataManager.getProcessor().getSelectedChannel(), data1, (byte) 1, (byte) 0};
                            MusicPlayback.enqueueWrite(data5f);
                        }
                    }else {
                        // 获取已经选中的复选框通道信息
                        byte data1 = 0;
                        // In this mode an empty list still sends a frame with mask 0 and still
                        // calls onSelected, so a listener must be set before confirming.
                        for (int i = 0; i < selectedChannels.size(); i++) { // 取出已选中的复选框相应的通道信息
                            data1 |= (byte) (1 << selectedChannels.get(i) - 1);
                        }

                        byte[] data5f = {-91, 6, -15, 5, data1, (byte) 0};

                        // 触发回调传递选中的通道
                        selectionListener.onSelected(selectedChannels);
                        MusicPlayback.enqueueWrite(data5f);
                    }
                }
            // Confirm has no break, so after sending it falls into this branch. Every closing path
            // clears the flag and dismisses.
            case R.id.iv_dialog_5864_close:
            case R.id.tv_5864_dialog_cancel:
                confirmPending = false; // 无论哪个按钮被点击，都将确认标志设置为false
                dismiss(); // 关闭对话框
                break;
            default:
                break;
        }
    }
    /**
     * Order gives the channel number: index i is channel i+1 in both selectedChannels and the
     * bitmask.
     */
    private static final int[] CHECKBOX_IDS = {
            R.id.cb_5864_ch1,
            R.id.cb_5864_ch2,
            R.id.cb_5864_ch3,
            R.id.cb_5864_ch4,
            R.id.cb_5864_ch5,
            R.id.cb_5864_ch6,
            R.id.cb_5864_ch7,
            R.id.cb_5864_ch8,
    };
    private static final int[] LEFT_CHECKBOX_IDS = {
            R.id.cb_5864_left_ch1,
            R.id.cb_5864_left_ch2,
            R.id.cb_5864_left_ch3,
            R.id.cb_5864_left_ch4,
            R.id.cb_5864_left_ch5,
            R.id.cb_5864_left_ch6,
            R.id.cb_5864_left_ch7,
            R.id.cb_5864_left_ch8,
    };
    /**
     * Called on confirm outside copy mode with the current list of 1-based channels.
     */
    public interface SelectionListener {
        void onSelected(List<Integer> numSelectedChannels);
    }

}
