/*
 * Edit text that checks its number once typing pauses for 500 ms, against an Integer or Float
 * range set through setMyChangeTextLitener. It then either reports an in-range value or clamps the
 * text to the nearest bound. afterTextChanged only reschedules one handler message; the handler
 * does the parsing and the listener call, then clears focus. Focus changes are forwarded to the
 * same listener. A clamp rewrites the text, which schedules another check that then finds the
 * value in range.
 */
package com.fensaro.rotate.rotate.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

public class MyEditText<T> extends AppCompatEditText implements TextWatcher {

    private RangeListener listener;
    /**
     * Both bounds must be non-null and of the same type, Integer or Float, for any check to run;
     * any other combination is skipped.
     */
    private T minValue, maxValue;

    public void setMyChangeTextLitener(RangeListener listener,T minValue,T maxValue) {
        this.listener = listener;
        this.minValue=minValue;
        this.maxValue=maxValue;
    }


    public interface RangeListener{
        void onValueInRange(MyEditText editText);
        void onFocusChanged(boolean hasFocus);
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the view, so checks
     * run on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
                if(msg.what==0) {
                    // Skips empty text and a lone sign still being typed, and does nothing without
                    // a listener; focus is still cleared below.
                    if(!getText().toString().equals("") && !getText().toString().equals("+") && !getText().toString().equals("-")&&listener!=null) {
                        // Text such as 1.5 under Integer bounds throws while parsing and lands in
                        // the catch, leaving the text as it is.
                        try {
                        if(minValue!=null&&maxValue!=null){
                            if(minValue instanceof Integer && maxValue instanceof Integer){
                                // With bounds 0 and 100, text 150 fails here and is reset to 100
                                // below. The check scheduled by that setText then calls
                                // onValueInRange.
                                if((Integer) minValue <= Integer.parseInt(getText().toString()) && (Integer) maxValue >= Integer.parseInt(getText().toString())) {
                                    listener.onValueInRange(MyEditText.this);
                                }else{
                                    if(Integer.parseInt(getText().toString())<(Integer) minValue ) {
                                        setText((Integer) minValue + "");
                                    }
                                    else if (Integer.parseInt(getText().toString())>(Integer) maxValue) {
                                        setText((Integer) maxValue + "");
                                    }
                                }
                            }else if(minValue instanceof Float && maxValue instanceof Float){
                                if((Float) minValue <= Float.parseFloat(getText().toString()) && (Float) maxValue >= Float.parseFloat(getText().toString())) {
                                    listener.onValueInRange(MyEditText.this);
                                }else{
                                    if(Float.parseFloat(getText().toString())<(Float) minValue ) {
                                        setText((Float) minValue + "");
                                    }
                                    else if (Float.parseFloat(getText().toString())>(Float) maxValue) {
                                        setText((Float) maxValue + "");
                                    }
                                }
                            }
                        }
                        } catch (NumberFormatException e) {
                            // Text that does not parse as the bound type is left unchecked.
                        }
                    }
                    // Runs after every handled message, whether or not the text was checked.
                    clearFocus();
                }

        }
    };

    public MyEditText(Context context) {
        this(context, null);
    }

    public MyEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public MyEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The view is its own TextWatcher; of the three callbacks only afterTextChanged does work.
        this.addTextChangedListener(this);
        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(listener!=null)
                listener.onFocusChanged(hasFocus);
                //根据焦点获取是否输入完成
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }
    /**
     * 输入停止500毫秒后检查数值范围
     */
    @Override
    public void afterTextChanged(Editable s) {
        // Removing the pending message first means only the last edit in a burst is checked, 500
        // ms after it.
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0,500);
    }
}
