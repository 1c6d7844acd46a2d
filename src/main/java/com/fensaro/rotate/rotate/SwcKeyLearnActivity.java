/*
 * Drives steering-wheel key learning with three parts: a grid of keys taken from the processor's
 * steer key list, a status line for the current step, and reset and store buttons. Tapping a key
 * selects it, shows step 2 and, after a 2-second delay, sends that key's mode packet; tapping the
 * same key again deselects it and returns to step 1. Device replies arrive through onDataReceived,
 * registered with ModeActivity in onResume. A type-13 reply cancels any pending delayed send and
 * may advance the step, call onSwcAvailable on the processor, or close the screen. The step field
 * indexes STEP_TEXT_IDS, and selectedIndex (-1 for none) indexes keyList.
 */
package com.fensaro.rotate.rotate;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.fensaro.rotate.rotate.data.DspDataManager;
import com.fensaro.rotate.rotate.data.audio.HlpModeSelector;
import com.fensaro.rotate.rotate5301.R;
import com.sz.fensaro.blutoothlibrary.util.LogUtils;

import java.util.ArrayList;

public class SwcKeyLearnActivity extends AppCompatActivity implements
        View.OnClickListener,DataListener {

    /**
     * Status text per step, indexed by the step field: for example step 2 is shown after a key is
     * picked and step 3 after the device confirms it.
     */
    private static final int[] STEP_TEXT_IDS = {
            R.string.steer_key_study_after_reset,
            R.string.steer_key_select_button_cn,
            R.string.steer_key_long_press_3s_cn,
            R.string.steer_key_success_next,
            R.string.steer_key_faile_cn,
            R.string.steer_key_success_join,
    };

    private Button resetButton;
    private Button storeButton;
    private TextView statusText;
    private LinearLayout backgroundLayout;
    GridView gridView;
    KeyStudyAdapter adapter;
    private ArrayList<HlpModeSelector> keyList;
    /**
     * -1 means no key is selected; otherwise it holds the key's getMode() value, which is used
     * directly as an index into keyList.
     */
    private int selectedIndex = -1;
    private int step = 0;
    private int pendingKeyIndex;
    /**
     * Built during activity construction, so its messages run on that thread; message 0 is the
     * only one handled, a delayed send of the selected key's mode packet.
     */
    private Handler timeoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                // delayed request for the selected key
                if (selectedIndex >= 0 && selectedIndex < keyList.size()) {
                    MusicPlayback.enqueueWrite(keyList.get(selectedIndex).buildModePacket());
                }
            }
        }
    };


    private void initViews() {
        gridView = findViewById(R.id.gridview);
        statusText = findViewById(R.id.tv_swc_info);
        // Fetched again on each call, so a configuration change rebinds the grid to the
        // processor's current list.
        keyList = DspDataManager.getInstance().getProcessor().getSteerKeys();
        adapter = new KeyStudyAdapter(this, keyList);
        int portrait = getResources().getConfiguration().orientation;
        // Four columns in landscape and two in any other orientation.
        if (portrait == Configuration.ORIENTATION_LANDSCAPE)
            gridView.setNumColumns(4);
        else
            gridView.setNumColumns(2);
        adapter.setClickListener(new KeyStudyAdapter.OnKeyItemClickListener() {
            @Override
            public void onKeyItemClick(Integer value, View view, int keyIndex) {
                LogUtils.debug("clicke:"+value+" keyIndex:"+keyIndex);
                // stop last request
                timeoutHandler.removeMessages(0);
                // The previously selected key gets applyStep before the selection changes, whether
                // a new key or the same key was tapped.
                if (selectedIndex != -1)
                    keyList.get(selectedIndex).applyStep();

                // Example: with key 2 selected, tapping key 5 calls setIndex(1) on key 5, shows
                // step 2 and sends its packet after 2 s; tapping key 5 again sets the selection to
                // -1, shows step 1 and sends nothing.
                if (selectedIndex != keyIndex) {
                    selectedIndex = keyIndex;
                    keyList.get(selectedIndex).setIndex(1);
                    pendingKeyIndex = 0;
                    setStep(2);
                    timeoutHandler.removeMessages(0);
                    timeoutHandler.sendEmptyMessageDelayed(0, 2000);
                } else {
                    selectedIndex = -1;
                    setStep(1);
                }
                // Redraws the grid so the cells reflect the applyStep and setIndex changes.
                adapter.notifyDataSetChanged();
            }
        });
        gridView.setAdapter(adapter);
        resetButton = findViewById(R.id.button_reset);
        storeButton = findViewById(R.id.button_store);
        resetButton.setOnClickListener(this);
        storeButton.setOnClickListener(this);
        backgroundLayout = findViewById(R.id.background_swc);
        MusicPlayback.applyBackground(backgroundLayout,getResources().getConfiguration().orientation);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // setContentView is not called again here, so initViews finds the views of the current
        // layout and only rebuilds the adapter and the column count.
        initViews();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_swc_key_learn);
        MusicPlayback.finishActivities(this,false);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending delayed send so no packet goes out after the screen closes.
        timeoutHandler.removeMessages(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers for device replies each time the screen comes to the front.
        ModeActivity.setDataCallback(this);
    }

    private void setStep(int step) {
        this.step = step;
        updateStatusText();
    }

    private void updateStatusText() {
        // Steps outside the table leave the text unchanged.
        if (step >= 0 && step < STEP_TEXT_IDS.length) {
            statusText.setText(STEP_TEXT_IDS[step]);
        }
    }

    @Override
    public void onDataReceived(byte[] data, int type) {
        LogUtils.debug("on data type:"+type);
        if (type == 13) {
            // Any type-13 reply cancels the pending delayed send, whatever its content.
            timeoutHandler.removeMessages(0);
            // Only frames of six bytes or more are inspected; shorter ones just trigger the redraw
            // below.
            if (data.length > 5) {
                if (data[3] == 0) {
                    // data[4] is masked to 0..255 before the comparison, so a selectedIndex of 200
                    // matches the byte 0xC8.
                    if ((data[4] & 0xff) == selectedIndex) {
                        setStep(3);
                    }
                } else if (data[3] == 1) {
                    // With sub-type 1, data[4] of 1 calls onSwcAvailable on the processor, and
                    // data[4] of 0 shows a toast and closes the screen.
                    if (data[4] == 1) {
                        LogUtils.debug("clear all");
                        DspDataManager.getInstance().getProcessor().onSwcAvailable();
                    } else if (data[4] == 0) {
                        Toast.makeText(this, R.string.steer_key_success_join, Toast.LENGTH_LONG).show();
                        finish();
                    }
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_reset:
                // Both buttons build their packets from the first key, so keyList must not be
                // empty here.
                MusicPlayback.enqueueWrite(keyList.get(0).buildOnPacket());
                // Reset also moves the status back to step 1.
                setStep(1);
                break;
            case R.id.button_store:
                MusicPlayback.enqueueWrite(keyList.get(0).buildOffPacket());
                break;
        }
    }

    /**
     * Binds each HlpModeSelector to a button cell and forwards every tap to a single
     * OnKeyItemClickListener.
     */
    public static class KeyStudyAdapter extends BaseAdapter {

        OnKeyItemClickListener clickListener;
        Context context;
        LayoutInflater inflater;

        private ArrayList<HlpModeSelector> items;

        public KeyStudyAdapter(Context context, ArrayList<HlpModeSelector> items) {
            this.context = context;
            this.inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.items = items;
        }

        public void setClickListener(OnKeyItemClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            // Positions past the end return null, which getView treats as nothing to bind.
            if (position < items.size())
                return items.get(position);
            else
                return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = null;
            // A recycled cell is reused only if its tag holds a View; getView marks its own cells
            // this way by tagging each view with itself.
            if (convertView != null && convertView.getTag() instanceof View) {
                v = (View) convertView.getTag();
            }
            // Without an inflater or context, the method returns null or the recycled view
            // unbound.
            if (inflater != null && context != null) {

                final HlpModeSelector item = (HlpModeSelector)getItem(position);

                if (v == null) {
                    v = inflater.inflate(R.layout.steer_study_item, null);
                }
                if (v != null && item != null) {

                    Button btn = v.findViewById(R.id.button);
                    try {
                        // getCount() is used as a string resource id; a missing id is logged and
                        // the button keeps whatever text it had.
                        btn.setText(context.getResources().getString(item.getCount()));
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    }
                    btn.setTag(item.getMode());
                    btn.setBackgroundResource(item.getIcon());

                    // A new listener is set on every bind and captures this position and item, so
                    // a recycled cell always reports the item it currently shows.
                    btn.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            if (clickListener != null)
                                clickListener.onKeyItemClick(position, arg0, item.getMode());
                        }
                    });// set click listener
                    v.setTag(v);
                }
            }

            return v;
        }

        public interface OnKeyItemClickListener {
            /**
             * The adapter passes the grid position as value and the item's getMode() as position.
             */
            public void onKeyItemClick(Integer value, View v, int position);
        }
    }

}
