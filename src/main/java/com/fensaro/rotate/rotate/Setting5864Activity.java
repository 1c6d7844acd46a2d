/*
 * Tabbed screen that fills its EQ page and settings page with generated views, starts on the
 * settings tab and follows connection data. Tapping the home or EQ icon highlights it, opens
 * ModeActivity or Dsp5864Activity and finishes this screen. The help icon only changes the
 * highlight, and taps on the settings icon or on the four page containers match no case and do
 * nothing. Every value-change event passes its type to the EQ page.
 */
package com.fensaro.rotate.rotate;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.fensaro.rotate.rotate.connection.ConnectionManager;
import com.fensaro.rotate.rotate.view.BluetoothSettingsView;
import com.fensaro.rotate.rotate.view.EqPage;
import com.fensaro.rotate.rotate5301.R;

public class Setting5864Activity extends AppCompatActivity implements View.OnClickListener, ConnectionManager.DataListener {
    private ImageView homeIcon, eqIcon, helpIcon, settingIcon;
    private View homePage, eqPage, hlpPage, setPage;
    /**
     * Kept so onValueChanged can forward events; it is assigned before the connection listener is
     * added, so callbacks never see it as null.
     */
    private EqPage eqPageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting5864);
        homeIcon = findViewById(R.id.iv_main_page_5864);
        eqIcon = findViewById(R.id.iv_dsp_page_5864);
        helpIcon = findViewById(R.id.iv_hlp_page_5864);
        settingIcon = findViewById(R.id.iv_setting_page_5864);
        homeIcon.setOnClickListener(this);
        eqIcon.setOnClickListener(this);
        helpIcon.setOnClickListener(this);
        settingIcon.setOnClickListener(this);
        homePage = findViewById(R.id.activity_5864_home_page);
        eqPage = findViewById(R.id.activity_5864_eq_page);
        hlpPage = findViewById(R.id.activity_5864_hlp_page);
        setPage = findViewById(R.id.activity_5864_set_page);
        eqPageView = new EqPage(this);
        ((ViewGroup) eqPage).addView(eqPageView.getView());
        ((ViewGroup) setPage).addView(new BluetoothSettingsView(this, this).getView());
        ConnectionManager.getInstance().addListener(this);
        homePage.setOnClickListener(this);
        eqPage.setOnClickListener(this);
        hlpPage.setOnClickListener(this);
        setPage.setOnClickListener(this);
        // The settings tab starts highlighted because this screen is the settings page.
        highlightTab(settingIcon, R.drawable.setting_wu_d);

    }

    /**
     * All four icons are reset to their normal drawables first, so only one tab appears selected;
     * a null icon leaves all four normal.
     */
    private void highlightTab(ImageView selectedIcon, int selectedDrawable) {
        homeIcon.setImageResource(R.drawable.home_wu_n);
        eqIcon.setImageResource(R.drawable.eq_wu_n);
        helpIcon.setImageResource(R.drawable.hlp_wu_n);
        settingIcon.setImageResource(R.drawable.setting_wu_n);
        if (selectedIcon != null) {
            selectedIcon.setImageResource(selectedDrawable);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The highlight is set just before this screen finishes, so it is visible only
            // briefly.
            case R.id.iv_main_page_5864:
                highlightTab(homeIcon, R.drawable.home_wu_d);
                startActivity(new Intent(this, ModeActivity.class));
                finish();
                break;
            case R.id.iv_dsp_page_5864:
                highlightTab(eqIcon, R.drawable.eq_wu_d);
                startActivity(new Intent(this, Dsp5864Activity.class));
                finish();
                break;
            case R.id.iv_hlp_page_5864:
                highlightTab(helpIcon, R.drawable.hlp_wu_d);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the listener added in onCreate.
        ConnectionManager.getInstance().removeListener(this);
    }

    /** The device's data changes go to the EQ page as its state messages. */
    @Override
    public void onValueChanged(int type, int value) {
        // Only the type is forwarded; the value is dropped.
        eqPageView.onVisibilityChanged(type);
    }

    @Override
    public void onConnectChanged(boolean connected) {
    }

    @Override
    public void onStatus(int type) {
    }
}
