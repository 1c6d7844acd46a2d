/*
 * Shows an input dialog for a frequency value and passes the value to an InputListener when it
 * lies between 20 and 20000. The view is built on the first show() and reused, and the number
 * label is refreshed each time. Any confirm click closes the dialog, whether or not the value was
 * accepted.
 */
package com.fensaro.rotate.rotate.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fensaro.rotate.rotate5301.R;
import com.sz.fensaro.blutoothlibrary.util.LogUtils;

public class FrequencyDialog implements View.OnClickListener {
    private AlertDialog dialog;
    private AlertDialog.Builder builder;
    private View dialogView;

    private Button confirmButton; // 确认按钮的引用

    private EditText inputEdit;

    private TextView numberView;

    /**
     * A value of -1 hides the number label; the value is fixed at construction.
     */
    private int number;


    private Context context;
    FrequencyDialog(Context context, int number) {
        this.context = context;
        this.number = number;
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
    private InputListener listener;

    public void setListener(InputListener listener) {
        this.listener = listener;
    }
    public void show() {

        if (builder == null) {
            builder = new AlertDialog.Builder(context);
            dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_edit_pre5864, null);
            confirmButton=dialogView.findViewById(R.id.dsp_queding);
            confirmButton.setOnClickListener(this);

            inputEdit=dialogView.findViewById(R.id.edit_text_dsp_5864);
            numberView=dialogView.findViewById(R.id.dsp_pinlv_bianhao);
            TextView titleview=dialogView.findViewById(R.id.dsp_pinlv_biaoti);
            // The -1 check runs only when the view is first built.
            if (number==-1){
                numberView.setVisibility(View.GONE);
            }
            builder.setView(dialogView);
            dialog = builder.show();
        }
        numberView.setText("编号:"+number);
        if (!dialog.isShowing())
        {
            LogUtils.log("显示弹窗");
            dialog.show();
        }
    }
    // 重写onClick方法，处理确认按钮的点击事件
    @Override
    public void onClick(View view) {
        // 判断是哪个按钮被点击
        switch (view.getId()) {
            case R.id.dsp_queding:
                // 获取输入的内容
                String value = inputEdit.getText() + "";
                // 判断输入是否为空
                if (value.isEmpty()) {
                } else {
                    // 只接受20到20000范围内的频率
                    if(Integer.parseInt(value) >=20 && Integer.parseInt(value) <=20000) {
                        // setListener must have been called before an accepted value arrives here.
                        listener.onInput(inputEdit.getText() + "");
                    }
                }
                dismiss();
                break;
            default:
                break;
        }
    }

    public interface InputListener {
        void onInput(String inputData);
    }
}
