/*
 * Drives a two-page control screen for a DSP audio device. Page one holds the ten-band equaliser
 * curve (bezierView) and its gain labels, and page two holds the main, low and high volume bars
 * plus the floating-window and line-out toggles; source buttons, media keys and EQ preset labels
 * sit around the pager. User input is written into the processor state held by DspDataManager and
 * sent to the device as byte frames through MusicPlayback. Device updates come back through
 * onValueChanged, which refreshes the matching widgets. One handler runs the timers: it returns to
 * page one after 5 s and closes the mode panel after 8 s. setupContentView must find the source
 * buttons and inflate both pages before init and initBezierView run, because both read those
 * fields.
 */
package com.fensaro.rotate.rotate;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fensaro.rotate.rotate.view.CustomerViewPager;
import com.fensaro.rotate.rotate.view.VerticalSeekBar;
import com.fensaro.rotate.rotate.data.DspDataManager;
import com.fensaro.rotate.rotate.data.audio.BluetoothPlaybackData;
import com.fensaro.rotate.rotate.data.audio.EqData;
import com.fensaro.rotate.rotate.connection.ConnectionManager;
import com.fensaro.rotate.rotate5301.R;
import com.sz.fensaro.ewaylink.AppSettings;
import com.sz.fensaro.blutoothlibrary.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class ModeActivity_5301 extends ModeActivityBase implements ViewPager.OnPageChangeListener, VerticalSeekBar.SeekBarChangeListener {
	private TextView volumeText = null;// 音量值显示
	private VerticalSeekBar volumeSeekBar = null; // seekbar 音量控制条

	/**
	 * highText and lowText show the high and low channel values; onProgressChanged, onStopDrag and
	 * the update methods write them as plain integers.
	 */
	private TextView highText;
	private VerticalSeekBar highSeekBar; // seekbar 音量控制条
	private TextView lowText;
	private VerticalSeekBar lowSeekBar; // seekbar 音量控制条

	private LinearLayout frequencyLayout;
	/**
	 * Nine slots, one per eqIds entry. setupContentView fills them, putting an unattached Button
	 * in place of any id the layout lacks, so onSourceChanged can call setSelected on every slot.
	 */
	private TextView[] eqLabels = new TextView[] { null, null, null,
			null, null, null, null, null, null };
	/**
	 * Ten slots, one per band. Each shows the stored gain minus 12, so a stored gain of 20 is
	 * shown as "8"; onUp parses the text back and adds 12.
	 */
	private TextView[] gainTexts = new TextView[] { null, null, null, null,
			null, null, null, null, null, null };

	private TextView settingTextView;
	private ImageButton prevButton; // 上一首按钮
	private ImageButton playButton; // 播放按钮
	private ImageButton nextButton;
	private View resetView;

	private Button btnModeBt;
	private Button btnModeUsb;

	private Button btnModeAux2;

	private Button btnModeAux;
	private Button btnModeGx;
	private Button btnModeTz;

	private Button btnSettingVol;
	private Button backVolButton;
	private Button bindSerButton;
	private Button memoryButton;

	/**
	 * Position i is band i; bindSeekBarItem and the bezierView listener index gainTexts with the
	 * same band number.
	 */
	private static final int[] gainTextIds = new int[]{
			R.id.text_gains1,
			R.id.text_gains2,
			R.id.text_gains3,
			R.id.text_gains4,
			R.id.text_gains5,
			R.id.text_gains6,
			R.id.text_gains7,
			R.id.text_gains8,
			R.id.text_gains9,
			R.id.text_gains10,
	};

	/**
	 * The position of an id is the preset index: selectEqPreset passes it to switchSourceMode, and
	 * onSourceChanged compares it against sourceIndex.
	 */
	private final static int[] eqIds = new int[]{
			R.id.ap3768_dsp_eq_00,
			R.id.ap3768_dsp_eq_11,
			R.id.ap3768_dsp_eq_22,
			R.id.ap3768_dsp_eq_33,
			R.id.ap3768_dsp_eq_44,
			R.id.ap3768_dsp_eq_55,
			R.id.ap3768_dsp_eq_66,
			R.id.ap3768_dsp_eq_77,
			R.id.ap3768_dsp_eq_88,
	};

	/**
	 * Channel 0 is the main volume, and it is the starting value of volumeChannel.
	 */
	private final static int SHOWVOL = 0;

	private BezierView bezierView;

	private LinearLayout bottomLayout;
	private LinearLayout mediaControlLayout;

	private BluetoothPlaybackData mediaInfo;

	private CustomerViewPager viewPager;
	private View firstPage;
	private View secondPage;
	private List<View> pages;
	private PagerAdapter pagerAdapter;
	/**
	 * Starts at -1 so the first updateMediaControl call goes ahead unless the processor itself
	 * reports -1.
	 */
	private int lastMode = -1;

	/**
	 * Starts true, so the first updateMediaControl call for a source other than 4 or 5 runs the
	 * hide animation.
	 */
	private boolean mediaVisible = true;
	private boolean animating;
	private Animation hideAnimation;
	private Animation showAnimation;

	private TextView versionText;
	private TextView modeTextView;
	private ImageView modeToggleView;
	private LinearLayout parentLayout;

	/**
	 * Index 0 holds the main volume, 1 the low and 2 the high. These are the last values seen for
	 * each bar; onStartDrag refreshes them and onProgressChanged uses them to drop repeated
	 * progress values.
	 */
	private int[] volumes = new int[]{
			0, 0, 0
	};
	/**
	 * Holds 0 for main, 2 for low or 3 for high; sendVolume uses it to pick the frame and writes
	 * it into byte 2 of modeFrame.
	 */
	private int volumeChannel = SHOWVOL;

	/**
	 * Written by updateSourceButtons and read later inside its posted runnable to divide the row
	 * width.
	 */
	private int visibleButtonCount;

	/**
	 * Handler codes. handleMessage also reacts to 8 and 11, and scheduleAction and onModeChanged
	 * take arbitrary codes, so these values must stay distinct from those.
	 */
	private static final int MSG_RETURN_FIRST_VIEW = 15;
	private static final int MSG_DISMISS_FLOAT_WINDOW = 19;

	@Override
	protected int getLayoutResId() {
		return R.layout.new_main_5301_layout;
	}

	/**
	 * Looks up the second-page widgets, the media keys and the frequency row, then wires their
	 * listeners. It expects setupContentView to have inflated firstPage and secondPage and found
	 * the mode buttons already, because it calls setOnClickListener on them directly.
	 */
	private void init() {
		LogUtils.debug("==init 5301 view===");
		mediaControlLayout = findViewById(R.id.lay_media_control);
		highSeekBar = ((VerticalSeekBar) secondPage
				.findViewById(R.id.volume_progressbar_h));

		lowSeekBar = (VerticalSeekBar) secondPage
				.findViewById(R.id.volume_progressbar_l);

		volumeSeekBar = (VerticalSeekBar) secondPage
				.findViewById(R.id.volume_progressbar);
		volumeText = (TextView) secondPage
				.findViewById(R.id.volume_show);
		highText = (TextView) secondPage
				.findViewById(R.id.volume_show_h);
		lowText = (TextView) secondPage
				.findViewById(R.id.volume_show_l);
		backVolButton = secondPage.findViewById(R.id.back_vol);

		LinearLayout l = secondPage
				.findViewById(R.id.lay_vol_l);

		LinearLayout h = secondPage
				.findViewById(R.id.lay_vol_h);


		versionText = secondPage
				.findViewById(R.id.tv_app_ver);
		versionText
				.setText(getResources().getString(R.string.app_version) + getAppVersionName());
		backVolButton.setOnClickListener(this);

		settingTextView =
				secondPage
						.findViewById(R.id.btn_5301_set);
		bindSerButton = secondPage
				.findViewById(R.id.bt_bind_ser);
		bindSerButton.setOnClickListener(this);
		memoryButton = secondPage.findViewById(R.id.bt_mode_memory);
		// Flips the line-out flag. It writes 0 or 1 into byte 3 of the static replyFrame in place,
		// changes the background to match, queues the frame, and restarts the 5 s return timer.
		memoryButton.setOnClickListener(v -> {
			boolean memO = false;
			if (DspDataManager.getInstance().isLineOut()) {
				MusicPlayback.replyFrame[3] = 0x00;
				memoryButton.setBackgroundResource(R.drawable.close_floating_button2);
				memO = false;
			} else {
				MusicPlayback.replyFrame[3] = 0x01;
				memO = true;
				memoryButton.setBackgroundResource(R.drawable.open_floating_button2);
			}
			DspDataManager.getInstance().setLineOut(memO);
			MusicPlayback.enqueueWrite(MusicPlayback.replyFrame);
			// Removing before posting keeps a single pending return message, so each press
			// restarts the 5 s countdown instead of adding another one.
			handler.removeMessages(MSG_RETURN_FIRST_VIEW);
			handler.sendEmptyMessageDelayed(MSG_RETURN_FIRST_VIEW, MSG_RETURN_5S);
		});
		bottomLayout = findViewById(R.id.ll_bottom);
		updateMemoryButton(DspDataManager.getInstance().isLineOut());
		prevButton = findViewById(R.id.music_buttom_per);
		playButton = findViewById(R.id.music_buttom_play);
		nextButton = findViewById(R.id.music_buttom_next);

		btnModeTz.setOnClickListener(this);
		btnModeAux2.setOnClickListener(this);
		btnModeBt.setOnClickListener(this);
		settingTextView.setOnClickListener(this);
		btnModeAux.setOnClickListener(this);
		prevButton.setOnClickListener(this);
		playButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		btnModeGx.setOnClickListener(this);
		btnModeUsb.setOnClickListener(this);
		btnSettingVol.setOnClickListener(this);

		// 初始化音量大小
		updateVolume();
		// 增加seekbar移动监听
		highSeekBar.setOnSeekBarChangeListener(this);
		lowSeekBar.setOnSeekBarChangeListener(this);
		volumeSeekBar.setOnSeekBarChangeListener(this);

		frequencyLayout = firstPage
				.findViewById(R.id.frequency_data_layout2);

		// build the frequency views once the layout has been measured
		frequencyLayout.post(new Runnable() {
			@Override
			public void run() {
				LogUtils.debug("===========in runnable====" + frequencyLayout.getWidth());
				initSeekBars();
			}
		});

		updateSourceButtons();
	}

	/**
	 * Binds the ten gain labels and the curve listener. It runs last in setupContentView, so the
	 * earlier refreshSeekBars call reaches bindSeekBarItem while bezierView is still null and
	 * skips the curve part.
	 */
	private void initBezierView() {
		for (int i = 0; i < gainTextIds.length; i++) {
			gainTexts[i] = firstPage
					.findViewById(gainTextIds[i]);
		}
		bezierView = firstPage
				.findViewById(R.id.bezierViewID);
		bezierView.setPointMotionXY(new BezierView.PointMotionListener() {

			@Override
			public void onUp(MotionEvent event) {
				// send the gain of every band once the curve is released
				int selectedBand = DspDataManager.getProcessor().selectedIndex;
				MusicPlayback.clearQueue();
				for (int i = 0; i < 10; i++) {
					int gain = Integer.parseInt(gainTexts[i].getText() + "") + 12;
					sourceData.getCurrentParams().getBands()[i].setGain(gain);
					DspDataManager.getProcessor().selectedIndex = i;
					sendEqCommand(false);
				}
			}

			@Override
			public void onMove(MotionEvent event) {

			}

			@Override
			public void onDown(MotionEvent event) {

			}

			// y is the curve row of a point. The label becomes 12 - y and the stored gain 24 - y,
			// so y = 0 gives label 12 and gain 24, while y = 12 gives 0 and 12. sendEqCommand gets
			// false on the first change after the selected band switches and true on later changes
			// to the same band.
			@Override
			public void onPointChanged(int y, int index) {
				if (gainTexts[index] != null) {
					gainTexts[index].setText(12 - y + "");
					sourceData.getCurrentParams().getBands()[index].setGain(12 - y + 12);
					// While a preset is active, editing a band re-announces the current mode and
					// redraws the seek bars from the new gains.
					if (DspDataManager.getProcessor().isPresetActive()) {
						notifySourceChanged(DspDataManager.getProcessor().getCurrentMode());
						refreshSeekBars();
					}
					boolean send = false;
					if (DspDataManager.getProcessor().selectedIndex != index) {
						DspDataManager.getProcessor().selectedIndex = index;
					} else {
						send = true;
					}
					sendEqCommand(send);
				}
			}
		});
	}

	/**
	 * Flips the toggle's selected state and lets updateModePanel show or hide the panel. It needs
	 * modeToggleView, which is only looked up when the layout has setting_mode.
	 */
	private void toggleModePanel() {
		modeToggleView.setSelected(!modeToggleView.isSelected());
		updateModePanel();
	}

	private void updateModePanel() {
		if (modeToggleView.isSelected()) {
			parentLayout.setVisibility(View.VISIBLE);
			scheduleModePanelDismiss();
		} else {
			parentLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Restarts the 8000 ms auto-close countdown; the handler closes the panel only if it is still
	 * open when the countdown ends.
	 */
	private void scheduleModePanelDismiss() {
		handler.removeMessages(MSG_DISMISS_FLOAT_WINDOW);
		handler.sendEmptyMessageDelayed(MSG_DISMISS_FLOAT_WINDOW, 8000);
	}

	/**
	 * Does a linear search of eqIds. It returns false for any id not listed, so onClick can pass
	 * it ids that are not presets without effect.
	 */
	private boolean selectEqPreset(int id) {
		for (int i = 0; i < eqIds.length; i++) {
			if (id == eqIds[i]) {
				switchSourceMode(i);
				return true;
			}
		}
		return false;
	}

	/**
	 * For channel 0 it fills bytes 2 and 3 of the shared volumeFrame with the main volume and the
	 * volume flag. For other channels it fills modeFrame with the channel number and the low value
	 * (channel 2) or the high value. The (byte) casts keep only the low 8 bits. true uses
	 * enqueueOnce, as during a drag; false uses enqueueWrite, as when a drag stops.
	 */
	private void sendVolume(boolean flag) {
		if (volumeChannel == 0) {
			byte[] tempFrame = MusicPlayback.volumeFrame;
			tempFrame[2] = (byte) DspDataManager.getInstance().getProcessor().getMainVolume();
			tempFrame[3] = (byte) DspDataManager.getInstance().getProcessor().getVolumeFlag();
			if (flag) {
				MusicPlayback.enqueueOnce(tempFrame);
			} else {
				MusicPlayback.enqueueWrite(tempFrame);
			}
		} else {
			byte[] tempFrame = MusicPlayback.modeFrame;
			tempFrame[2] = (byte) volumeChannel;
			if (volumeChannel == 2) {
				tempFrame[3] = (byte) DspDataManager.getInstance().getProcessor().getLowVolume();
			} else {
				tempFrame[3] = (byte) DspDataManager.getInstance().getProcessor().getHighVolume();
			}
			if (flag) {
				MusicPlayback.enqueueOnce(tempFrame);
			} else {
				MusicPlayback.enqueueWrite(tempFrame);
			}
		}
	}

	/**
	 * Picks the reset command by device kind: extended devices and boxes each get their own raw
	 * frame, and other devices get source-select code 36. Only non-extended devices also reset the
	 * local processor to mode 0.
	 */
	private void resetEq() {
		if (DspDataManager.isExtendedDevice()) {
			final byte[] resetCommand = new byte[]{(byte) 0x5a, 0x46, 0x0a, 0, 0, 0};

			MusicPlayback.enqueueWrite(resetCommand);
		} else if (DspDataManager.isBtBox()) {
			final byte[] resetCommand = new byte[]{(byte) 0x5a, 0x46, 0x04, 0};

			MusicPlayback.enqueueWrite(resetCommand);
		} else {
			MusicPlayback.sendSourceSelect(36);
		}

		if (!DspDataManager.isExtendedDevice()) {
			DspDataManager.getProcessor().setCurrentMode(0);
			DspDataManager.getProcessor().onReset();
		}
	}

	/**
	 * Clears all six source buttons before selecting one; passing null leaves none selected.
	 */
	private void selectSourceButton(TextView v) {
		btnModeBt.setSelected(false);
		btnModeAux2.setSelected(false);
		btnModeAux.setSelected(false);
		btnModeTz.setSelected(false);
		btnModeUsb.setSelected(false);
		btnModeGx.setSelected(false);

		if (v != null) {
			v.setSelected(true);
		}
	}

	private void updateVolume() {
		updateMainVolume();
		updateHighVolume();
		updateLowVolume();
	}

	private void updateMemoryButton(boolean memO) {
		if (memO) {
			memoryButton.setBackgroundResource(R.drawable.open_floating_button2);
		} else {
			memoryButton.setBackgroundResource(R.drawable.close_floating_button2);
		}
	}

	/**
	 * Each of these three methods sets the bar range, the position and the label from the
	 * processor's current values.
	 */
	private void updateHighVolume() {
		highSeekBar.setMax(DspDataManager.getInstance().getProcessor().getHighVolumeMax());
		highSeekBar.setProgress(
				DspDataManager.getInstance().getProcessor().getHighVolume());
		highText.setText(DspDataManager.getInstance().getProcessor().getHighVolume() + "");
	}

	private void updateLowVolume() {
		lowSeekBar.setMax(DspDataManager.getInstance().getProcessor().getLowVolumeMax());
		lowSeekBar.setProgress(
				DspDataManager.getInstance().getProcessor().getLowVolume());
		lowText.setText(DspDataManager.getInstance().getProcessor().getLowVolume() + "");
	}

	private void updateMainVolume() {
		volumeSeekBar.setMax(DspDataManager.getInstance().getProcessor().getMainVolumeMax());
		volumeSeekBar.setProgress(
				DspDataManager.getInstance().getProcessor().getMainVolume());
		volumeText.setText(DspDataManager.getInstance().getProcessor().getMainVolume() + "");
	}

	/**
	 * Source 4 reads mediaInfo and source 5 reads presetStore; a status of 1 shows the pause image
	 * and any other status shows play. For other sources the button is left unchanged. mediaInfo
	 * must already be assigned, because the first log line dereferences it.
	 */
	private void updatePlayStatus() {
		LogUtils.debug("updatePlayStatus:" + mediaInfo.getPlaybackStatus());
		int mode = DspDataManager.getProcessor().getSourceMode();
		if (mode == 4) {
			LogUtils.debug("updatePlayStatus1:" + mediaInfo.getPlaybackStatus());
			playButton.setBackgroundResource(mediaInfo.getPlaybackStatus()
					== 1 ? R.drawable.new_pause
					: R.drawable.new_play);
		} else if (mode == 5) {
			LogUtils.debug("updatePlayStatus:" + presetStore.getPlayStatus() + " mediaData:" + presetStore);
			playButton.setBackgroundResource(presetStore.getPlayStatus()
					== 1 ? R.drawable.new_pause
					: R.drawable.new_play);
		}
	}

	/**
	 * Subtypes 0, 1 and 5 redraw the preset selection and the bars; 2 and 3 refresh the low and
	 * high bars; 4 resets the EQ view; 6 refreshes the line-out button. Other subtypes are
	 * ignored.
	 */
	private void onMainDataChanged(int subType) {
		switch (subType) {
			case 0:
				notifySourceChanged(DspDataManager.getProcessor().getCurrentMode());
				refreshSeekBars();
				break;
			case 1:
			case 5:
				notifySourceChanged(DspDataManager.getProcessor().getCurrentMode());
				refreshSeekBars();
				break;
			case 2:
				updateLowVolume();
				break;
			case 3:
				updateHighVolume();
				break;
			case 4:
				resetEqMode();
				break;
			case 6:
				updateMemoryButton(DspDataManager.getInstance().isLineOut());
				break;
			default:
				break;
		}
	}

	/**
	 * Only user drags count. A bar that is neither the low nor the main bar is treated as high.
	 * volumeChannel is set before the duplicate check, so a repeated value changes the channel but
	 * sends nothing: dragging low to 7 twice sends one frame.
	 */
	@Override
	public void onProgressChanged(VerticalSeekBar seekBar, int progress,
								  boolean fromUser) {
		LogUtils.debug("-------:" + progress);
		if (fromUser) {
			if (seekBar.getId() == R.id.volume_progressbar_l) {
				volumeChannel = 2;
				if (volumes[1] == progress) {
					return;
				}
				volumes[1] = progress;
				lowText.setText((progress) + "");
				DspDataManager.getInstance().getProcessor().setLowVolume(progress);
			} else if (seekBar.getId() == R.id.volume_progressbar) {
				volumeChannel = 0;
				if (volumes[0] == progress) {
					return;
				}
				volumes[0] = progress;
				volumeText.setText((progress) + "");
				DspDataManager.getInstance().getProcessor().setMainVolume(progress);
			} else {
				volumeChannel = 3;
				if (volumes[2] == progress) {
					return;
				}
				volumes[2] = progress;
				highText.setText((progress) + "");
				DspDataManager.getInstance().getProcessor().setHighVolume(progress);
			}
			sendVolume(true);
		}
	}

	@Override
	public void bindSeekBarItem(int index, ModeActivity.EqViewHolder holder) {

		EqData.FreqData freq = sourceData.getParamItems()[index];
		holder.nameText.setText(freq.getFreqLabel());
		holder.seekBar.setMax(EqData.gainCenter);
		holder.valueText.setText(freq.getGainLabel());
		holder.seekBar.setProgress(freq.getGain());

		if (bezierView != null) {
			float xWidth = 1.0f * bezierView.getWidthView()
					/ 10;
			float yHeight = 1.0f * bezierView.getHeightView()
					/ (24);
			bezierView.getListPath().get(index).y = (bezierView
					.getHeightView() - freq.getGain()
					* yHeight);
			bezierView.getListPath().get(index).x = (index * xWidth);
			gainTexts[index].setText("" + (freq.getGain() - 12));
			bezierView.refresh();
		}

	}

	@Override
	protected void onAfterInit() {
		if (AppSettings.getInstance().isShowFloat()) {
			bindSerButton.setBackgroundResource(R.drawable.open_floating_button2);
		} else {
			bindSerButton.setBackgroundResource(R.drawable.close_floating_button2);
		}
		if (!serviceBound) {
			bindSerButton.setBackgroundResource(R.drawable.close_floating_button2);
		}
	}

	@Override
	public void onSourceReady() {
		updateSourceButtons();

		//deal with source view
		int source = DspDataManager.getProcessor().getSourceMode();
		Button selSource = null;
		switch (source) {
			case 4:
				selSource = btnModeBt;
				break;
			case 13:
				selSource = btnModeAux2;
				break;
			case 3:
				selSource = btnModeAux;
				break;
			case 5:
				selSource = btnModeUsb;
				break;
			case 15:
				selSource = btnModeTz;
				break;
			case 16:
				selSource = btnModeGx;
				break;
			default:
				break;
		}
		if (selSource != null) {
			viewPager.setPagerViewNoScroll(true);
			updateMediaControl();
		}
		handler.removeMessages(MSG_RETURN_FIRST_VIEW);
		handler.sendEmptyMessageDelayed(MSG_RETURN_FIRST_VIEW, MSG_RETURN_5S);

		if (ConnectionManager.isUsbMode()) {
			if (ConnectionManager.getConnection().isConnected()) {
				selectSourceButton(selSource);
				LogUtils.debug("current mode:" + source);
			}
		} else {
			selectSourceButton(selSource);
		}
	}

	/**
	 * Marks preset 0 as selected before resetting a non-extended processor, then redraws the bars
	 * from its state.
	 */
	public void resetEqMode() {
		notifySourceChanged(0);
		if (!DspDataManager.isExtendedDevice()) {
			DspDataManager.getProcessor().setCurrentMode(0);
			DspDataManager.getProcessor().onReset();
		}
		refreshSeekBars();
	}

	@Override
	public void addFreqView(View newView) {
		// Adds a band row to frequencyLayout; onPrepareSeekBars is what empties it.
		frequencyLayout.addView(newView);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
							   int positionOffsetPixels) {

	}

	/**
	 * Bt and Aux2 are never hidden here, so the count starts at 2. outputFlags[2] adds Aux,
	 * outputFlags[4] adds USB, and the Tz/Gx flag adds two, for a maximum of 6.
	 */
	public void updateSourceButtons() {
		visibleButtonCount = 2;
		if (DspDataManager.getProcessor().outputFlags[2] == 1) {
			btnModeAux.setVisibility(View.VISIBLE);
			visibleButtonCount++;
		} else {
			btnModeAux.setVisibility(View.GONE);
		}
		if (DspDataManager.getProcessor().outputFlags[4] == 1) {
			btnModeUsb.setVisibility(View.VISIBLE);
			visibleButtonCount++;
		} else {
			btnModeUsb.setVisibility(View.GONE);
		}

		if (DspDataManager.getInstance().hasTzGxFlag()) {
			btnModeTz.setVisibility(View.VISIBLE);
			btnModeGx.setVisibility(View.VISIBLE);
			visibleButtonCount = visibleButtonCount + 2;
		} else {
			btnModeTz.setVisibility(View.GONE);
			btnModeGx.setVisibility(View.GONE);
		}
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			LogUtils.debug("==:" + findViewById(R.id.lay_source).getWidth() + "_" + btnModeAux2.getWidth());
			// stretch the source buttons to fill the row in landscape
			findViewById(R.id.lay_source).post(new Runnable() {
				@Override
				public void run() {
					int width = findViewById(R.id.lay_source).getWidth();
					int btn_width = btnModeAux2.getWidth();
					LogUtils.debug("===:" + width + "_" + btn_width);
					if (btn_width * visibleButtonCount < width) {
						btn_width = width / visibleButtonCount;
						LogUtils.debug("width_btn:" + btn_width);
						ViewGroup.LayoutParams ls = btnModeAux2.getLayoutParams();
						ls.width = btn_width;
						btnModeAux2.setLayoutParams(ls);
						btnModeAux.setLayoutParams(ls);
						btnModeBt.setLayoutParams(ls);
						btnModeTz.setLayoutParams(ls);
						btnModeGx.setLayoutParams(ls);
						btnModeUsb.setLayoutParams(ls);
					}
				}
			});
		}
	}

	@Override
	public void onPageSelected(int arg0) {

	}


	/**
	 * Both sizes are 0 until frequencyLayout has been laid out, which is why init posts
	 * initSeekBars.
	 */
	@Override
	public int getSeekBarHeight() {
		return frequencyLayout.getHeight();
	}

	@Override
	public int getSeekBarWidth() {
		LogUtils.debug("getWidth:" + frequencyLayout.getWidth());
		return frequencyLayout.getWidth();
	}

	@Override
	public void onValueChanged(int type, int subType) {
		super.onValueChanged(type, subType);
		LogUtils.debug("onDataReady:" + type + " subType:" + subType);
		switch (type) {
			case 0:
				updateSourceButtons();
				break;
			case 1:
				updatePlayStatus();
				break;
			case 2:
				onSourceReady();
				updateSourceButtons();
				break;
			case 5:
				LogUtils.debug("ze for vol");
				volumeSeekBar.setProgress(DspDataManager.getInstance().getProcessor().getMainVolume());
				volumeText.setText(DspDataManager.getInstance().getProcessor().getMainVolume() + "");

				break;
			case 6:
				onMainDataChanged(subType);
				break;
			case 10:
				updatePlayStatus();
				break;
		}
	}

	@Override
	public void onStartDrag(VerticalSeekBar seekBar) {
		volumes[0] = DspDataManager.getInstance().getProcessor().getMainVolume();
		volumes[1] = DspDataManager.getInstance().getProcessor().getLowVolume();
		volumes[2] = DspDataManager.getInstance().getProcessor().getHighVolume();
		handler.removeMessages(MSG_RETURN_FIRST_VIEW);
	}

	@Override
	public void onStopDrag(VerticalSeekBar seekBar) {
		if (seekBar.getId() == R.id.volume_progressbar_l) {
			volumeChannel = 2;
			lowText.setText((volumes[1]) + "");
			DspDataManager.getInstance().getProcessor().setLowVolume(volumes[1]);
		} else if (seekBar.getId() == R.id.volume_progressbar) {
			volumeChannel = 0;
			volumeText.setText((volumes[0]) + "");
			DspDataManager.getInstance().getProcessor().setMainVolume(volumes[0]);
		} else {
			volumeChannel = 3;
			highText.setText((volumes[2]) + "");
			DspDataManager.getInstance().getProcessor().setHighVolume(volumes[2]);
		}
		sendVolume(false);

		handler.removeMessages(MSG_RETURN_FIRST_VIEW);
		handler.sendEmptyMessageDelayed(MSG_RETURN_FIRST_VIEW, MSG_RETURN_5S);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.setting_mode:
			case R.id.btn_setmod:
				toggleModePanel();
				return;
		}

		if (v.getId() == R.id.btn_mode_bt) { // bt
			if (DspDataManager.getInstance().getSelectedIndex() == 1) {
				if (DspDataManager.getProcessor().getSourceMode() != 4 && !launched) {
					launchSourceActivity(4, true);
				} else {
					launchSourceActivity(4, false);
				}
				viewPager.setPagerViewNoScroll(true);
				if (!DspDataManager.getInstance().isStopping()) {
					Toast.makeText(ModeActivity_5301.this,
							getResources().getString(R.string.device_not_connected),
							Toast.LENGTH_SHORT).show();
				}
				return;
			} else {
				Toast.makeText(ModeActivity_5301.this,
						getResources().getString(R.string.connect_blt),
						Toast.LENGTH_SHORT).show();
				return;
			}

		}

		if (v.getId() == R.id.btn_mode_usb) { // USB
			if (DspDataManager.getInstance().getVolumeLevel() == 1) {
				if (DspDataManager.getProcessor().getSourceMode() != 5 && !launched) {
					launchSourceActivity(5, true);
				} else {
					launchSourceActivity(5, false);
				}
				viewPager.setPagerViewNoScroll(true);
				if (!DspDataManager.getInstance().isStopping()) {
					Toast.makeText(ModeActivity_5301.this,
							getResources().getString(R.string.device_not_connected),
							Toast.LENGTH_SHORT).show();
				}
				return;
			} else {
				Toast.makeText(ModeActivity_5301.this,
						getResources().getString(R.string.connect_usb),
						Toast.LENGTH_SHORT).show();
				return;
			}

		}
		if (v.getId() == R.id.btn_mode_aux) { // Aux
			if (DspDataManager.getProcessor().getSourceMode() != 3 && !launched) {
				launchSourceActivity(3, true);
			} else {
				launchSourceActivity(3, false);
			}
			DspDataManager.getInstance().isStopping();
			if (!DspDataManager.getInstance().isStopping()) {
				Toast.makeText(ModeActivity_5301.this,
						getResources().getString(R.string.device_not_connected),
						Toast.LENGTH_SHORT).show();
				viewPager.setPagerViewNoScroll(true);
				return;
			}
			viewPager.setPagerViewNoScroll(true);
			return;

		}

		if (v.getId() == R.id.btn_mode_aux2) { // Aux

			if (DspDataManager.getProcessor().getSourceMode() != 13 && !launched) {
				launchSourceActivity(13, true);
			} else {
				launchSourceActivity(13, false);
			}
			if (!DspDataManager.getInstance().isStopping()) {
				Toast.makeText(ModeActivity_5301.this,
						getResources().getString(R.string.device_not_connected),
						Toast.LENGTH_SHORT).show();
			}
			if (!DspDataManager.getInstance().isStopping()) {
				viewPager.setPagerViewNoScroll(true);
				return;
			}
			viewPager.setPagerViewNoScroll(true);
			return;

		}
		if (v.getId() == R.id.btn_mode_tz) {

			if (DspDataManager.getProcessor().getSourceMode() != 15 && !launched) {
				launchSourceActivity(15, true);
			} else {
				launchSourceActivity(15, false);
			}
			if (!DspDataManager.getInstance().isStopping()) {
				Toast.makeText(ModeActivity_5301.this,
						getResources().getString(R.string.device_not_connected),
						Toast.LENGTH_SHORT).show();
			}
			if (!DspDataManager.getInstance().isStopping()) {
				viewPager.setPagerViewNoScroll(true);
				return;
			}
			viewPager.setPagerViewNoScroll(true);
			return;

		}
		if (v.getId() == R.id.btn_mode_gx) {

			if (DspDataManager.getProcessor().getSourceMode() != 16 && !launched) {
				launchSourceActivity(16, true);
			} else {
				launchSourceActivity(16, false);
			}
			if (!DspDataManager.getInstance().isStopping()) {
				Toast.makeText(ModeActivity_5301.this,
						getResources().getString(R.string.device_not_connected),
						Toast.LENGTH_SHORT).show();
			}
			if (!DspDataManager.getInstance().isStopping()) {
				viewPager.setPagerViewNoScroll(true);
				return;
			}
			viewPager.setPagerViewNoScroll(true);
			return;

		}

		// The memory button has its own lambda listener from init, so this handler ignores its id.
		if (v.getId() == R.id.btn_mode_memory) {

			return;

		}

		switch (v.getId()) {
			case R.id.btn_5301_set:
				handler.removeMessages(MSG_RETURN_FIRST_VIEW);
				handler.sendEmptyMessageDelayed(MSG_RETURN_FIRST_VIEW, MSG_RETURN_5S);
				return;
			case R.id.bt_bind_ser:
				handler.removeMessages(MSG_RETURN_FIRST_VIEW);
				handler.sendEmptyMessageDelayed(MSG_RETURN_FIRST_VIEW, MSG_RETURN_5S);
				AppSettings.getInstance().toggleFloat();
				initFloatAndServices();
				return;
			case R.id.back_vol:
				viewPager.setPagerViewNoScroll(true);
				viewPager.setCurrentItem(0);
				handler.removeMessages(MSG_RETURN_FIRST_VIEW);
				return;
		}
		if (v.getId() == R.id.setting_vol) { // 音量调整
			startActivity(new Intent(ModeActivity_5301.this,
					Viewpager_second_5301_activity.class));
			return;
		}

		// The dialog opens only when isStopping() is true; otherwise the not-connected toast is
		// shown.
		if (v.getId() == R.id.eq_buttom_reset2) {
			if (DspDataManager.getInstance().isStopping()) {
				showResetDialog(v.getId());
				return;
			}
			Toast.makeText(this, getResources().getString(R.string.device_not_connected),
					Toast.LENGTH_SHORT).show();
			return;
		}

		// Media keys send source-select codes 10, 8 and 9 and restart the 5 s return timer. Any id
		// not matched above is tried as an EQ preset.
		if (v.getId() == R.id.music_buttom_next) {
			MusicPlayback.sendSourceSelect(10);
			handler.removeMessages(MSG_RETURN_FIRST_VIEW);
			handler.sendEmptyMessageDelayed(MSG_RETURN_FIRST_VIEW, MSG_RETURN_5S);
		} else if (v.getId() == R.id.music_buttom_per) {
			MusicPlayback.sendSourceSelect(8);
			handler.removeMessages(MSG_RETURN_FIRST_VIEW);
			handler.sendEmptyMessageDelayed(MSG_RETURN_FIRST_VIEW, MSG_RETURN_5S);
		} else if (v.getId() == R.id.music_buttom_play) {
			MusicPlayback.sendSourceSelect(9);
			handler.removeMessages(MSG_RETURN_FIRST_VIEW);
			handler.sendEmptyMessageDelayed(MSG_RETURN_FIRST_VIEW, MSG_RETURN_5S);
		} else {
			selectEqPreset(v.getId());
		}

	}

	/**
	 * Ignores any id other than the reset button. OK runs resetEq, and both buttons dismiss the
	 * dialog.
	 */
	public void showResetDialog(int id) {
		if (id == R.id.eq_buttom_reset2) {
			new AlertDialog.Builder(ModeActivity_5301.this)
					.setMessage(getString(R.string.dialog_normal_content))
					.setPositiveButton(getString(android.R.string.ok),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
													int which) {
									resetEq();
									dialog.dismiss();
								}
							})
					.setNegativeButton(getString(android.R.string.cancel),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
													int which) {
									dialog.dismiss();
								}
							}).create().show();
		}
	}

	@Override
	protected void setupContentView() {
		super.setupContentView();
		hideAnimation = AnimationUtils.loadAnimation(this, R.anim.bottom_out);
		showAnimation = AnimationUtils.loadAnimation(this, R.anim.bottom_in);
		// When hiding ends, the bottom bar starts the show animation and is made invisible, and
		// the media keys are kept only for sources 4 and 5.
		hideAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				bottomLayout.startAnimation(showAnimation);
				bottomLayout.setVisibility(View.INVISIBLE);
				LogUtils.debug("onAnimationEnd:" + DspDataManager.getProcessor().getSourceMode());
				if (DspDataManager.getProcessor().getSourceMode() == 4
						|| DspDataManager.getProcessor().getSourceMode() == 5) {
					mediaControlLayout.setVisibility(View.VISIBLE);
				} else {
					mediaControlLayout.setVisibility(View.GONE);
				}
				animating = false;
			}
		});

		showAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				LogUtils.debug("onAnimationEnd:");
				// When showing ends, the bar stays visible for sources 4 and 5 or in landscape and
				// is removed otherwise; in portrait the frequency views are rebuilt afterwards.
				if (!(DspDataManager.getProcessor().getSourceMode() == 4
						|| DspDataManager.getProcessor().getSourceMode() == 5 || getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)) {
					bottomLayout.setVisibility(View.GONE);
				} else {
					bottomLayout.setVisibility(View.VISIBLE);
				}
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
					initSeekBars();
			}
		});

		// These buttons must be found before init, which attaches listeners to them.
		btnModeBt = findViewById(R.id.btn_mode_bt);
		btnModeUsb = findViewById(R.id.btn_mode_usb);
		btnModeAux2 = findViewById(R.id.btn_mode_aux2);
		btnModeAux = findViewById(R.id.btn_mode_aux);
		btnModeTz = findViewById(R.id.btn_mode_tz);
		btnModeGx = findViewById(R.id.btn_mode_gx);
		btnSettingVol = findViewById(R.id.setting_vol);

		LinearLayout lay = findViewById(R.id.lay_btn_eq);

		firstPage = getLayoutInflater().inflate(R.layout.viewpager_first_layout, null);
		secondPage = getLayoutInflater().inflate(R.layout.viewpager_second_layout, null);
		viewPager = findViewById(R.id.viewpager);
		viewPager.setOnPageChangeListener(this);
		pages = new ArrayList<>();
		pages.add(firstPage);
		pages.add(secondPage);
		LinearLayout mMainLayout = findViewById(R.id.view_5301);

		// Serves the two fixed pages. Each page view is also its own key, so isViewFromObject is
		// an identity check.
		pagerAdapter = new PagerAdapter() {

			@Override
			public void destroyItem(ViewGroup container, int position,
						  Object object) {
				container.removeView(pages.get(position));
			}

			@Override
			public int getCount() { // 获得size
				return pages.size();
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(pages.get(position));
				return pages.get(position);
			}

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

		};
		viewPager.setAdapter(pagerAdapter);
		viewPager.setPagerViewNoScroll(true);
		// Assigned before init and updatePlayStatus, which read both.
		mediaInfo = DspDataManager.getProcessor().getBluetoothPlaybackData();
		presetStore = DspDataManager.getProcessor().getDabData();
		init();

		for (int i = 0; i < eqIds.length; i++) {

			eqLabels[i] = findViewById(eqIds[i]);

			LogUtils.debug("init eqmode:" + i);
			// A missing preset view gets a detached Button without a listener, so later
			// setSelected and getText calls still work.
			if (eqLabels[i] == null) {
				eqLabels[i] = new Button(this);
			} else {
				eqLabels[i].setOnClickListener(this);
			}
		}
		refreshSeekBars();
		onSourceReady();
		updatePlayStatus();
		resetView = findViewById(R.id.eq_buttom_reset2);
		resetView.setOnClickListener(this);
		modeTextView = findViewById(R.id.setting_mode);
		// The mode panel is optional; when setting_mode exists, btn_setmod and ll_parent are
		// expected too.
		if (modeTextView != null) {
			modeToggleView = findViewById(R.id.btn_setmod);
			modeTextView.setSelected(true);
			modeTextView.setOnClickListener(this);
			modeToggleView.setOnClickListener(this);
			parentLayout = findViewById(R.id.ll_parent);
			updateModePanel();
		}
		notifySourceChanged(DspDataManager.getProcessor().getCurrentMode());
		initBezierView();
	}

	@Override
	protected void onSourceChanged(int sourceIndex) {
		LogUtils.debug("setEqSel:" + sourceIndex);
		if (modeTextView != null) {
			scheduleModePanelDismiss();
		}
		for (int i = 0; i < eqIds.length; i++) {
			eqLabels[i].setSelected(sourceIndex == i);
			if (sourceIndex == i && modeTextView != null) {
				modeTextView.setText(eqLabels[i].getText());
			}
		}
	}

	@Override
	protected void onModeChanged(int mode) {
		handler.removeMessages(mode);
	}

	@Override
	public void scheduleAction(int what, int delay) {
		handler.removeMessages(what);
		handler.sendEmptyMessageDelayed(what, delay);
	}

	/**
	 * The 5000 ms delay before the pager falls back to page one.
	 */
	private static final int MSG_RETURN_5S = 5000;

	/**
	 * Created with no looper argument, so it runs on the thread that builds the activity. Code 19
	 * closes an open mode panel, 15 returns to page one, and 8 or 11 restore the source mode.
	 */
	private final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
				case MSG_DISMISS_FLOAT_WINDOW:
					if (modeToggleView.isSelected()) {
						toggleModePanel();
					}
					break;
				case MSG_RETURN_FIRST_VIEW:
					viewPager.setPagerViewNoScroll(true);
					viewPager.setCurrentItem(0);
					break;
				case 8:
				case 11:
					restoreSourceMode();
					break;
			}
		}
	};

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	/**
	 * Returns early if the source has not changed. Media keys belong to sources 4 and 5, and the
	 * hide animation runs only when that visibility flips; its end listener chains the show
	 * animation and sets the final state. Going from source 3 to 4 animates, while a first call
	 * with source 4 does nothing.
	 */
	public void updateMediaControl() {
		if (lastMode == DspDataManager.getProcessor().getSourceMode())
			return;
		lastMode = DspDataManager.getProcessor().getSourceMode();
		boolean show;
		if (lastMode == 4 || lastMode == 5) {
			show = true;
		} else {
			show = false;
		}
		LogUtils.debug("show_media_control_t:" + show + " " + mediaVisible);
		if (mediaVisible != show) {
			mediaVisible = show;
			bottomLayout.startAnimation(hideAnimation);
		}
	}

	@Override
	public void onPrepareSeekBars() {
		frequencyLayout.removeAllViews();
	}
}
