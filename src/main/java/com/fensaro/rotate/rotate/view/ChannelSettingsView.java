/*
 * Binds a six-channel speaker panel in which each channel tile shows its delay, gain and phase,
 * read from the processor held by DspDataManager. Tapping a channel loads that channel's settings
 * into currentSettings and toggles an edit panel. The plus and minus buttons in that panel change
 * currentSettings and send the channel's delay command through MusicPlayback. Holding one of those
 * buttons repeats the step through handler message 3, which speeds up over time. The car-size
 * buttons set the car type, redraw the panel and send the all-delay command. The edit panel hides
 * itself after 10 s through message 0, and refreshAll re-reads every value, so it needs initViews
 * to have run first.
 */
package com.fensaro.rotate.rotate.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fensaro.rotate.rotate.MusicPlayback;
import com.fensaro.rotate.rotate.data.DspDataManager;
import com.fensaro.rotate.rotate.data.audio.SpeakDelayManager;
import com.fensaro.rotate.rotate5301.R;
import com.sz.fensaro.blutoothlibrary.util.LogUtils;

public class ChannelSettingsView implements View.OnClickListener, View.OnTouchListener {
	/**
	 * The layout, speaker-icon and label id arrays run in parallel, so index j is the same channel
	 * in each, and onChannelClicked maps any of the three ids back to j.
	 */
	private static final int[] channelLayoutIds = new int[] { R.id.lay_fl, R.id.lay_fr, R.id.lay_rl, R.id.lay_rr,
			R.id.lay_lsub, R.id.lay_rsub };
	private static final int[] speakerViewIds = new int[] { R.id.spk_fl, R.id.spk_fr, R.id.spk_rl, R.id.spk_rr,
			R.id.spk_lsub, R.id.spk_rsub };
	/**
	 * refreshChannelNames picks a row by the balance data's channel mode; each row holds one name
	 * for each of the six channel indexes.
	 */
	private static final String[][] channelNames = new String[][] { { "FL", "FR", "RL", "RR", "SUB-L", "SUB-R" }, { "FL Tweeter", "FR Tweeter", "FL Low", "FR Low", "SUB-L", "SUB-R" }, { "FL Tweeter", "FR Tweeter", "FL Mid", "FR Mid", "FL Low", "FR Low" } };
	private static final int[] channelLabelIds = new int[] { R.id.tv_fl, R.id.tv_fr, R.id.tv_rl, R.id.tv_rr, R.id.tv_lsub, R.id.tv_rsub };
	/**
	 * Indexed by car type, in the same order as carSizeButtonIds, so a car type must be 0 to 2.
	 */
	private static final int[] carImageIds = new int[] { R.mipmap.carback, R.mipmap.carback_mid,
			R.mipmap.carback_big
	};
	private static final int[] carSizeButtonIds = new int[] { R.id.car_small,
			R.id.car_mid, R.id.car_big
	};

	private String positiveText;

	private String reverseText;
	private View rootView;
	private Context context;
	/**
	 * Id of the last touched plus or minus button; message 3 reads it to know which value to step.
	 */
	private int touchedViewId;
	// 0: hide the set item, 1: send step commands, 2: send HLP commands, 3: repeat while a button is held
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					hideSetItem();
					break;
				case 1:

					// Sends the pair-delay command for the current sendStep and re-posts itself
					// every 150 ms while sendStep is below 3; starting from 0, that gives three
					// commands, for steps 0, 1 and 2.
					MusicPlayback.enqueueWrite(configManager.getProcessor().getSpeakDelayData().buildPairDelayCommand(sendStep));
					sendStep++;
					if (sendStep < 3)
						sendEmptyMessageDelayed(1, 150L);
					break;
				case 2:

					byte[] command = configManager.getProcessor().buildHlpCommand(helpSendIndex);
					LogUtils.debug("MSG SEND HLP:" + command);

					// A null command ends the chain without re-posting; otherwise the index
					// advances and the next command goes out 150 ms later.
					if (command == null) {
						return;
					}

					LogUtils.debug("===send hlp==");
					MusicPlayback.enqueueWrite(command);
					helpSendIndex = (1 + helpSendIndex);
					sendEmptyMessageDelayed(2, 150L);
					break;
				case 3:
					// Trace from ACTION_DOWN (delay 500): the delay halves on each tick to 250,
					// 125, 62, 31, 15, then 7, with step 1 each time. Once the delay is 7 (10 or
					// less), the step grows by one per tick and is capped at 10.
					if (repeatDelay > 10) {

						repeatDelay /= 2;

						repeatStep = 1;
					} else {

						repeatStep = (1 + repeatStep);
						if (repeatStep > 10) {
							repeatStep = 10;
						}
					}

					// Applies repeatStep steps but sends only one command, so faster ticks move
					// the value further without sending more commands.
					adjustChannel(touchedViewId, repeatStep);
					sendEmptyMessageDelayed(3, repeatDelay);
					break;
				default:
					break;
			}

		}
	};
	/**
	 * Settings of selectedChannel; refreshAll, refreshCurrent and onChannelClicked each reload it
	 * from the processor.
	 */
	private SpeakDelayManager.SpeakDelayData currentSettings;
	private DspDataManager configManager;
	private ImageButton volLeftButton, volRightButton, delayLeftButton, delayRightButton;
	private LinearLayout setItemLayout;
	private ImageView carBackground;
	private ImageView[] speakerViews = new ImageView[]{null, null, null, null, null, null};
	private LinearLayout[] channelLayouts = new LinearLayout[]{null, null, null, null, null, null};
	private TextView[] channelLabels = new TextView[6];
	private Button[] carSizeButtons = new

			Button[]{null, null, null};

	private int selectedChannel = 0;
	private SpkItemView[] channelItems = new SpkItemView[6];
	private int sendStep = 0;
	private int helpSendIndex = 0;
	/**
	 * Either 0 or 1, used as an index into delayUnits; 1 selects the distance (cm) form in both
	 * format methods, and 0 selects the time (ms) form.
	 */
	private int unitIndex;
	private int repeatStep;
	private int repeatDelay;
	private Button delayUnitButton, parseButton;
	private String[] delayUnits;
	private TextView delayUnitLabel, delayText, volText;

	/**
	 * currentSettings is loaded before initViews, and initViews must come before refreshAll, which
	 * writes into the views it finds. Clicks on the root view reach the default branch of onClick
	 * and hide the edit panel.
	 */
	public ChannelSettingsView(View view, Context context) {
		rootView = view;
		configManager = DspDataManager.getInstance();
		positiveText = context.getString(R.string.positive);
		reverseText = context.getString(R.string.reverse);
		currentSettings = configManager.getProcessor().getSpeakDelayData().getSpeakDelay(this.selectedChannel);
		this.context = context;
		initViews();
		view.setOnClickListener(this);
		refreshAll();
		refreshChannelNames();
	}

	/**
	 * adjustChannel passes true, so MusicPlayback.enqueueOnce is used; releasing a button and
	 * toggling the phase pass false, so enqueueWrite is used.
	 */
	private void sendChannelCommand(boolean now) {
		LogUtils.debug("send cmd currentSpeakIndex:" + this.selectedChannel);
		byte[] command = configManager.getProcessor().getSpeakDelayData().buildDelayCommand(this.selectedChannel);
		if (now)
			MusicPlayback.enqueueOnce(command);
		else
			MusicPlayback.enqueueWrite(command);
	}

	private void selectCarType(int carType) {
		configManager.getProcessor().setCarType(carType);
		refreshAll();
	}

	/**
	 * Updates only the two unit labels; callers must run refreshAll for the values to be shown in
	 * the new unit.
	 */
	private void toggleDelayUnit() {
		int i;
		if (unitIndex == 0)
			i = 1;
		else
			i = 0;
		unitIndex = i;
		delayUnitButton.setText(delayUnits[unitIndex]);
		delayUnitLabel.setText(delayUnits[unitIndex]);
	}

	private void toggleSetItem() {
		LogUtils.debug("switch setitem show");
		int i = setItemLayout.getVisibility();

		// 0 is View.VISIBLE, so a visible panel is hidden. In any other state the panel is shown,
		// refreshed and given a fresh 10 s hide timer.
		if (i == 0) {
			hideSetItem();
		} else {
			setItemLayout.setVisibility(View.VISIBLE);
			refreshCurrent();
			scheduleHide();
		}
	}

	private void refreshDelayText() {
		delayText.setText(formatDelayDisplay(currentSettings.getRawDelay()));
	}

	private void refreshCurrent() {
		// If the processor returns null for the channel, the panel keeps its old texts.
		if ((currentSettings = configManager.getProcessor().getSpeakDelayData().getSpeakDelay(selectedChannel)) != null) {
			refreshVolText();
			refreshDelayText();
			parseButton.setText(phaseLabel(currentSettings.getParseFlag()));
		}
	}

	private void refreshVolText() {
		// Shown as an offset from defaultVolume, so a volume equal to defaultVolume displays as 0.
		volText.setText("" + (currentSettings.getVolume() - SpeakDelayManager.SpeakDelayData.defaultVolume));
	}

	/**
	 * Applies steps single steps of the action for button buttonId; one command is sent at the
	 * end, and only if at least one step changed a value.
	 */
	private void adjustChannel(int buttonId, int steps) {
		// A button id outside the four cases changes nothing, so no command is sent; the texts are
		// refreshed after each changed step.
		boolean changed = false;
		for (int i = 0; ; i++) {
			if (i >= steps) {
				if (changed)
					sendChannelCommand(true);
				return;
			}
			switch (buttonId) {
				default:
					break;
				case R.id.bt_delay_left:
					if (currentSettings.adjustDelay(false)) {
						refreshDelayText();
						changed = true;
					}
					break;
				case R.id.bt_delay_right:
					if (currentSettings.adjustDelay(true)) {
						refreshDelayText();
						changed = true;
					}
					break;
				case R.id.bt_vol_left:
					if (currentSettings.adjustVolume(false)) {
						refreshVolText();
						changed = true;
					}
					break;
				case R.id.bt_vol_right:
					if (currentSettings.adjustVolume(true)) {
						refreshVolText();
						changed = true;
					}
					break;
			}
		}
	}

	private void scheduleHide() {
		// Removing before posting restarts the 10 s countdown from now instead of leaving an
		// earlier, shorter timer pending.
		handler.removeMessages(0);
		handler.sendEmptyMessageDelayed(0, 10000L);
	}

	/**
	 * Trace without chip40: raw 250 gives "2.50ms" in unit 0, or 250*34/100 = "85.0cm" in unit 1.
	 * Trace with chip40: raw 68 gives 68/34 = "2.0ms" in unit 0, or "68cm" in unit 1.
	 */
	private String formatDelayValue(int delay) {
		String str;
		if (!configManager.isChip40()) {
			if (this.unitIndex != 1) {
				str = MusicPlayback.getTwoDecimalFormat().format(delay / 100.0F) + "ms";
			} else {
				str = MusicPlayback.getOneDecimalFormat().format(delay * 34.0F / 100.0F) + "cm";
			}
		} else if (this.unitIndex != 1) {
			str = MusicPlayback.getOneDecimalFormat().format(delay / 34.0F) + "ms";
		} else {
			str = delay + "cm";
		}
		return str;
	}

	/**
	 * Uses the same conversions as formatDelayValue but with no unit suffix, because the edit
	 * panel shows the unit in its own label.
	 */
	private String formatDelayDisplay(int delay) {
		String str;
		if (!configManager.isChip40()) {
			if (this.unitIndex != 1) {
				str = MusicPlayback.getTwoDecimalFormat().format(delay / 100.0F) + "";
			} else {
				str = MusicPlayback.getOneDecimalFormat().format(delay * 34.0F / 100.0F) + "";
			}
		} else if (this.unitIndex == 1) {
			str = delay + "";
		} else {
			str = MusicPlayback.getOneDecimalFormat().format(delay / 34.0F) + "";
		}
		return str;
	}

	private String phaseLabel(int parseFlag) {
		// 0 gives the positive text, and every other flag value gives the reverse text.
		if (parseFlag == 0) {
			return positiveText;
		}
		return reverseText;
	}

	private String formatVolume(int volume) {
		return volume - SpeakDelayManager.SpeakDelayData.defaultVolume + "dB";
	}

	private void hideSetItem() {
		handler.removeMessages(0);
		setItemLayout.setVisibility(View.GONE);
		// Refreshing every tile here is what makes edits from the panel show on the channel tiles
		// once it closes.
		refreshAll();
	}

	private void initViews() {
		// These nested loops run in order: the six channel layouts, then the icons and labels,
		// then the car buttons, then the remaining views. The return at the end of the innermost
		// block ends the whole method.
		for (int j = 0; ; j++) {
			if (j >= this.channelLayouts.length) {
				for (int k = 0; ; k++) {
					if (k >= this.speakerViewIds.length) {
						for (int m = 0; ; m++) {
							if (m >= this.carSizeButtonIds.length) {
								// The car type read from the processor is used directly as a
								// button index, so it must be 0 to 2.
								carSizeButtons[this.configManager.getProcessor().getCarType()].setSelected(true);
								this.delayUnits = context.getResources().getStringArray(R.array.delay_units);
								this.setItemLayout = this.rootView.findViewById(R.id.lay_blance_set_item);
								this.parseButton = this.rootView.findViewById(R.id.bt_parse);
								this.parseButton.setOnClickListener(this);
								this.carBackground = this.rootView.findViewById(R.id.img_back_car);
								this.delayUnitButton = this.rootView.findViewById(R.id.bt_delay_unit);
								this.delayUnitButton.setText(delayUnits[unitIndex]);
								this.delayUnitButton.setOnClickListener(this);
								this.volLeftButton = this.rootView.findViewById(R.id.bt_vol_left);
								this.volRightButton = this.rootView.findViewById(R.id.bt_vol_right);
								this.delayLeftButton = this.rootView.findViewById(R.id.bt_delay_left);
								this.delayRightButton = this.rootView.findViewById(R.id.bt_delay_right);
								this.delayUnitLabel = this.rootView.findViewById(R.id.tv_balance_delay_unit);
								this.delayText = this.rootView.findViewById(R.id.et_delay);
								this.volText = this.rootView.findViewById(R.id.et_vol);
								this.volLeftButton.setOnClickListener(this);
								this.volRightButton.setOnClickListener(this);
								this.delayLeftButton.setOnClickListener(this);
								this.delayRightButton.setOnClickListener(this);
								this.delayText.setOnClickListener(this);
								this.volText.setOnClickListener(this);
								this.volLeftButton.setOnTouchListener(this);
								this.volRightButton.setOnTouchListener(this);
								this.delayLeftButton.setOnTouchListener(this);
								this.delayRightButton.setOnTouchListener(this);
								return;
							}
							this.carSizeButtons[m] = this.rootView.findViewById(this.carSizeButtonIds[m]);
							this.carSizeButtons[m].setOnClickListener(this);
						}
					}
					this.speakerViews[k] = this.rootView.findViewById(this.speakerViewIds[k]);
					this.speakerViews[k].setOnClickListener(this);
					this.channelLabels[k] = this.rootView.findViewById(this.channelLabelIds[k]);
					this.channelLabels[k].setOnClickListener(this);
				}
			}
			LogUtils.debug(j + ":" + this.rootView + " " + this.channelLayoutIds[j]);
			this.channelLayouts[j] = this.rootView.findViewById(this.channelLayoutIds[j]);
			// Each channel layout gets its own SpkItemView, which refreshAll later fills with that
			// channel's delay, gain and phase texts.
			this.channelItems[j] = new SpkItemView(this.context);
			this.channelLayouts[j].addView(this.channelItems[j].getView());
			this.channelLayouts[j].setOnClickListener(this);
		}
	}

	/**
	 * The matched button's index is the car type; it is stored and the panel redrawn before the
	 * all-delay command is built, so that command sees the new type.
	 */
	private boolean onCarSizeClicked(int viewId) {
		for (int i = 0; ; i++) {
			if (i >= this.carSizeButtonIds.length) {
				return false;
			}
			if (viewId == this.carSizeButtonIds[i]) {
				selectCarType(i);
				sendCarSettings();
				return true;
			}
		}
	}

	private boolean onChannelClicked(int viewId) {
		LogUtils.debug("onClick:" + viewId);
		int k;
		for (int j = 0; ; j++) {
			if (j >= this.speakerViewIds.length) {
				return false;
			}
			if ((this.speakerViewIds[j] == viewId) || (this.channelLayoutIds[j] == viewId) || (this.channelLabelIds[j] == viewId)) {
				k = j;
				break;
			}
		}

		// The panel toggles on visibility alone, so with FL's panel open, tapping FR sets
		// selectedChannel to 1 and then hides the panel rather than switching it to FR.
		this.selectedChannel = k;
		LogUtils.debug("set speak index:" + k);
		this.currentSettings = configManager.getProcessor().getSpeakDelayData().getSpeakDelay(k);
		toggleSetItem();
		return true;
	}

	private void sendCarSettings() {
		MusicPlayback.enqueueWrite(configManager.getProcessor().getSpeakDelayData().buildAllDelayCommand());
	}

	public void refreshChannelNames() {
		if (DspDataManager.isChip40Family()) {
			return;
		}
		// Channel mode must be 0 to 2 to index a row of channelNames; the chip40 family keeps the
		// layout's own labels.
		int i = this.configManager.getProcessor().getBalanceData().getChannelMode();
		for (int j = 0; ; j++) {
			if (j >= 6) {
				return;
			}
			this.channelLabels[j].setText(channelNames[i][j]);
		}
	}

	@Override
	public void onClick(View view) {
		// Channel views are matched first; only ids that are not a channel view reach the switch.
		if (!onChannelClicked(view.getId())) {
			switch (view.getId()) {

				case R.id.bt_delay_left:
				case R.id.bt_delay_right:
				case R.id.bt_vol_left:
				case R.id.bt_vol_right:
					adjustChannel(view.getId(), 1);
					break;
				case R.id.bt_delay_unit:
					// Hides the panel first; refreshAll then rewrites every tile in the newly
					// selected unit.
					hideSetItem();
					toggleDelayUnit();
					refreshAll();
					break;
				case R.id.bt_parse:
					currentSettings.toggleParseFlag();
					parseButton.setText(phaseLabel(currentSettings.getParseFlag()));
					sendChannelCommand(false);
					refreshAll();
					scheduleHide();
					break;
				default:
					// Any other click, including the root view and the car buttons, hides the
					// panel first; a car-size id is then applied.
					hideSetItem();
					onCarSizeClicked(view.getId());
					break;
			}
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Returning false lets the button's own touch handling run, so a release still produces
		// onClick and its single step, on top of any repeats.
		touchedViewId = view.getId();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Restarts the repeat timer at 500 ms and cancels the auto-hide so the panel stays
				// open while a button is held.
				handler.removeMessages(3);
				repeatDelay = 500;
				handler.sendEmptyMessageDelayed(3, repeatDelay);
				handler.removeMessages(0);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Stops repeating, resets the delay, restarts the hide timer and sends the final
				// value; it then falls through to the break under ACTION_MOVE.
				handler.removeMessages(3);
				this.repeatDelay = 500;
				scheduleHide();
				sendChannelCommand(false);
			case MotionEvent.ACTION_MOVE:

				break;
			default:

				break;
		}
		return false;
	}

	public void refreshAll() {
		// Reloads currentSettings, sets the car background, marks only the matching car button as
		// selected, rewrites all six tiles, and ends with refreshCurrent for the edit panel.
		int carTypeIndex = this.configManager.getProcessor().getCarType();
		this.currentSettings = this.configManager.getProcessor().getSpeakDelayData().getSpeakDelay(selectedChannel);
		this.carBackground.setBackgroundResource(carImageIds[carTypeIndex]);
		LogUtils.info("initChannelPositinStus carType:" + carTypeIndex);

		for (int i = 0; ; i++) {
			// j is reset on every outer pass but is only used after the car-button loop has
			// finished.
			int j = 0;
			if (i >= this.carSizeButtonIds.length) {
				while (true) {
					if (j >= this.speakerViewIds.length) {
						refreshCurrent();
						return;
					}
					SpeakDelayManager.SpeakDelayData speaker = this.configManager.getProcessor().getSpeakDelayData().getSpeakDelay(j);
					this.channelItems[j].setDelayText(formatDelayValue(speaker.getRawDelay()));
					this.channelItems[j].setGainText(formatVolume(speaker.getVolume()));
					this.channelItems[j].setParseText(phaseLabel(speaker.getParseFlag()));
					j++;
				}
			}

			this.carSizeButtons[i].setSelected(carTypeIndex == i);
		}
	}

	/**
	 * Sets type 0 and redraws; unlike a car-button click, it sends no command.
	 */
	public void resetCarType() {
		selectCarType(0);
	}
}
