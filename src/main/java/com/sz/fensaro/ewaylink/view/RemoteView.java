/*
 * Builds a remote-control screen on top of the inherited RemoterView. initViews binds the
 * activity_remote layout and attaches a few shared listeners to its widgets. Taps become protocol
 * frames through writeCommand, while seek-bar drags and held volume buttons post handler messages
 * 11 to 14 for the inherited handler to act on. In the other direction, the overridden callbacks
 * take device reports such as mode, mute, radio, USB, tone limits, volume and raw time frames, and
 * redraw the title, text lines, seek bars and spectrum view. The widget fields stay null until
 * bindViews has run through initViews, so those callbacks depend on it having been called first.
 */
package com.sz.fensaro.ewaylink.view;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fensaro.rotate.rotate.view.VerticalSeekBar;
import com.fensaro.rotate.rotate5301.R;
import com.sz.fensaro.blutoothlibrary.util.LogUtils;
import com.sz.fensaro.ewaylink.ProtocolCommands;

public class RemoteView extends RemoterView {
	private ImageView bandButton = null;
	private ImageView eqButton = null;
	private ImageView quitButton = null;
	private ImageView modeButton = null;
	private ImageView muteButton = null;
	private ImageView powerButton = null;
	private Button powerTextButton = null;
	private ImageView selButton = null;
	private ImageView settingButton = null;
	private ImageView setting2Button = null;
	private ImageView addButton = null;
	private ImageView nextButton = null;
	private ImageView playButton = null;
	private ImageView preButton = null;
	private ImageView subtractButton = null;
	private ImageView selExitButton = null;
	private Button selOkButton = null;
	private Button selResetButton = null;
	private ImageView basNextButton = null;
	private ImageView basPreButton = null;
	private ImageView treNextButton = null;
	private ImageView trePreButton = null;
	private ImageView balNextButton = null;
	private ImageView balPreButton = null;
	private ImageView fadNextButton = null;
	private ImageView fadPreButton = null;
	private VerticalSeekBar basSeekBar = null;
	private VerticalSeekBar treSeekBar = null;
	private VerticalSeekBar balSeekBar = null;
	private VerticalSeekBar fadSeekBar = null;
	private SeekBar mainTimeSeekBar = null;
	private ImageView loudImage = null;
	private TextView titleText1 = null;
	private TextView titleText2 = null;
	private ImageView fadGraduation = null;
	private ImageView balGraduation = null;
	private ImageView basGraduation = null;
	private ImageView treGraduation = null;
	private ImageView basGraduationImage = null;
	private ImageView treGraduationImage = null;
	private ImageView fadGraduationImage = null;
	/**
	 * Spectrum display: it receives the volume and its maximum, and it is switched off by modes 3
	 * and 12 and toggled by the shuffle state.
	 */
	private MusicDanceView spectrumView = null;
	/**
	 * Builds the scale bitmaps shown beside the balance, fader, bass and treble bars. It is
	 * created once, in initViews, and reused after that.
	 */
	private GraduationView graduationFactory;
	ImageView titleImage;
	private Button naviButton;

	/**
	 * Static, so it holds the view bound by whichever RemoteView ran bindViews last, and every
	 * instance's touch listener repaints that one view.
	 */
	private static ImageView backgroundImage;

	public RemoteView(Activity activity) {
		super(activity);
		// The layout id must be set here, before initViews runs, because bindViews looks up every
		// id in that layout.
		this.setLayoutId(R.layout.activity_remote);
	}

	@Override
	protected void initViews() {
		// The inherited setup runs first so that findView can resolve ids in the inflated layout
		// before bindViews uses them.
		super.initViews();
		bindViews();
		// The null check keeps a repeated initViews call from replacing an existing factory.
		if (graduationFactory == null)
			graduationFactory = new GraduationView(activity);
	}

	private void bindViews() {
		powerButton = (ImageView) findView(R.id.btn_power);

		powerTextButton = (Button) findView(R.id.bt_power);
		powerTextButton.setOnClickListener(clickListener);
		powerButton.setOnClickListener(clickListener);
		// Because the long-click listener returns false, the long press is not consumed and the
		// normal click still fires when the button is released.
		powerButton.setOnLongClickListener(longClickListener);

		modeButton = (ImageView) findView(R.id.btn_mode);
		modeButton.setOnClickListener(clickListener);
		modeButton.setOnTouchListener(touchListener);
		modeButton.setOnLongClickListener(longClickListener);

		selButton = (ImageView) findView(R.id.btn_sel);
		selButton.setOnClickListener(clickListener);

		bandButton = (ImageView) findView(R.id.btn_band);
		bandButton.setOnClickListener(clickListener);
		bandButton.setOnTouchListener(touchListener);
		bandButton.setOnLongClickListener(longClickListener);

		eqButton = (ImageView) findView(R.id.btn_eq);
		eqButton.setOnClickListener(clickListener);
		eqButton.setOnLongClickListener(longClickListener);

		muteButton = (ImageView) findView(R.id.btn_mute);
		muteButton.setOnClickListener(clickListener);
		muteButton.setOnLongClickListener(longClickListener);

		settingButton = (ImageView) findView(R.id.btn_setting);
		settingButton.setOnClickListener(clickListener);
		
		setting2Button = (ImageView) findView(R.id.btn_setting2);
		setting2Button.setOnClickListener(clickListener);

		naviButton = (Button) findView(R.id.bt_navi);
		naviButton.setOnClickListener(clickListener);

		quitButton = (ImageView) findView(R.id.btn_quit);
		quitButton.setOnClickListener(clickListener);

		loudImage = (ImageView) findView(R.id.image_loud);
		loudImage.setOnClickListener(clickListener);

		addButton = (ImageView) findView(R.id.iv_add);
		addButton.setOnClickListener(clickListener);
		addButton.setOnTouchListener(touchListener);
		nextButton = (ImageView) findView(R.id.iv_next);
		nextButton.setOnClickListener(clickListener);
		nextButton.setOnTouchListener(touchListener);
		playButton = (ImageView) findView(R.id.iv_play);
		playButton.setOnClickListener(clickListener);
		playButton.setOnTouchListener(touchListener);
		preButton = (ImageView) findView(R.id.iv_pre);
		preButton.setOnClickListener(clickListener);
		preButton.setOnTouchListener(touchListener);
		subtractButton = (ImageView) findView(R.id.iv_subtract);
		subtractButton.setOnClickListener(clickListener);
		subtractButton.setOnTouchListener(touchListener);

		backgroundImage = (ImageView) findView(R.id.round_background);


		selExitButton = (ImageView) findView(R.id.sel_exit);
		selExitButton.setOnClickListener(clickListener);
		selOkButton = (Button) findView(R.id.sel_ok);
		selOkButton.setOnClickListener(clickListener);
		selResetButton = (Button) findView(R.id.sel_reset);
		selResetButton.setOnClickListener(clickListener);
		basNextButton = (ImageView) findView(R.id.bas_next);
		basNextButton.setOnClickListener(clickListener);
		basPreButton = (ImageView) findView(R.id.bas_pre);
		basPreButton.setOnClickListener(clickListener);
		treNextButton = (ImageView) findView(R.id.tre_next);
		treNextButton.setOnClickListener(clickListener);
		trePreButton = (ImageView) findView(R.id.tre_pre);
		trePreButton.setOnClickListener(clickListener);
		balNextButton = (ImageView) findView(R.id.bal_next);
		balNextButton.setOnClickListener(clickListener);
		balPreButton = (ImageView) findView(R.id.bal_pre);
		balPreButton.setOnClickListener(clickListener);
		fadNextButton = (ImageView) findView(R.id.fad_next);
		fadNextButton.setOnClickListener(clickListener);
		fadPreButton = (ImageView) findView(R.id.fad_pre);
		fadPreButton.setOnClickListener(clickListener);
		// These four vertical bars hold the bass, treble, balance and fader values that setEqBand3
		// to setEqBand6 write and getEqBand3 to getEqBand6 read.
		basSeekBar = (VerticalSeekBar) findView(R.id.bas_progressbar);
		treSeekBar = (VerticalSeekBar) findView(R.id.tre_progressbar);
		balSeekBar = (VerticalSeekBar) findView(R.id.bal_progressbar);
		fadSeekBar = (VerticalSeekBar) findView(R.id.fad_progressbar);

		basSeekBar.setOnSeekBarChangeListener(verticalSeekBarListener);
		treSeekBar.setOnSeekBarChangeListener(verticalSeekBarListener);
		balSeekBar.setOnSeekBarChangeListener(verticalSeekBarListener);
		fadSeekBar.setOnSeekBarChangeListener(verticalSeekBarListener);

		mainTimeSeekBar = (SeekBar) findView(R.id.main_time_seekbar);
		mainTimeSeekBar.setOnSeekBarChangeListener(seekBarListener);

		titleText1 = (TextView) findView(R.id.text_title_show_1);
		titleText2 = (TextView) findView(R.id.text_title_show_2);

		fadGraduation = (ImageView) findView(R.id.fad_graduation);
		balGraduation = (ImageView) findView(R.id.bal_graduation);
		basGraduation = (ImageView) findView(R.id.bas_graduation);
		treGraduation = (ImageView) findView(R.id.tre_graduation);

		basGraduationImage = (ImageView) findView(R.id.bas_graduation_image);
		treGraduationImage = (ImageView) findView(R.id.tre_graduation_image);
		fadGraduationImage = (ImageView) findView(R.id.fad_graduation_image);
		spectrumView = (MusicDanceView) findView(R.id.frequency_spectrum);
		
		titleImage = (ImageView) findView(R.id.btn_title);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@SuppressWarnings("deprecation")
		@Override
		public void onClick(View v) {
			LogUtils.debug("on click :" + v.getId());
			// The settings, quit and navigation buttons are handled before the connection checks,
			// so they work even while disconnected. Settings and quit then fall through to the
			// switch below, where their ids reach only the default case.
			if (v.getId() == R.id.btn_setting || v.getId()==R.id.btn_setting2) {
				startActForResult();
			} else if(v.getId() == R.id.btn_quit){
				Intent i= new Intent(Intent.ACTION_MAIN);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.addCategory(Intent.CATEGORY_HOME);
				activity.startActivity(i);
			}else if (v.getId() == R.id.bt_navi) {
				resumeController();
				return;
			}

			// From here on, every id, including the ones that only switch panels (sel, sel_exit),
			// does nothing unless the inherited graduationView exists and reports state 3.
			if (graduationView == null) {
				return;
			}
			// commands are only sent while connected
			if (graduationView.getState() != 3) {
				return;
			}
			switch (v.getId()) {
			case R.id.btn_power:
			case R.id.bt_power:
				writeCommand(ProtocolCommands.FRAME_CODE_0);
				break;
			case R.id.btn_band:
				writeCommand(ProtocolCommands.FRAME_CODE_51);
				break;
			case R.id.btn_mode:
				writeCommand(ProtocolCommands.FRAME_CODE_3);
				break;
			case R.id.btn_eq:
				writeCommand(ProtocolCommands.FRAME_CODE_5);
				break;
			case R.id.btn_mute:
				writeCommand(ProtocolCommands.FRAME_CODE_2);
				break;
			case R.id.btn_sel:
				setMainVisible(false);
				break;
			case R.id.sel_exit:
				setMainVisible(true);
				break;
			case R.id.sel_ok:
				sendSelectMessage();
				setMainVisible(true);
				break;
			case R.id.sel_reset:
				// Each bar goes to half its max using integer division: a max of 14 gives 7, and a
				// max of 15 also gives 7. The reset values are then sent as a single select
				// message.
				basSeekBar.setProgress(basSeekBar.getMax() / 2);
				treSeekBar.setProgress(treSeekBar.getMax() / 2);
				balSeekBar.setProgress(balSeekBar.getMax() / 2);
				fadSeekBar.setProgress(fadSeekBar.getMax() / 2);
				sendSelectMessage();
				break;
			case R.id.bas_next:
				// Bass steps only in tone mode 0 and stays within 0 to deviceState's tone max,
				// which can differ from the bar's own max set in setBass. The select message is
				// sent even when no step was taken.
				if (deviceState.getToneMode() == 0 && basSeekBar.getProgress() < deviceState.getToneMax()) {
					basSeekBar.setProgress(basSeekBar.getProgress() + 1);
				}
				sendSelectMessage();
				break;
			case R.id.bas_pre:
				if (deviceState.getToneMode() == 0 && basSeekBar.getProgress() > 0) {
					basSeekBar.setProgress(basSeekBar.getProgress() - 1);
				}
				sendSelectMessage();
				break;
			case R.id.tre_next:
				if (deviceState.getToneMode() == 0 && treSeekBar.getProgress() < deviceState.getToneMax()) {
					treSeekBar.setProgress(treSeekBar.getProgress() + 1);
				}
				sendSelectMessage();
				break;
			case R.id.tre_pre:
				if (deviceState.getToneMode() == 0 && treSeekBar.getProgress() > 0) {
					treSeekBar.setProgress(treSeekBar.getProgress() - 1);
				}
				sendSelectMessage();
				break;
			case R.id.bal_next:
				// Balance has no mode check and is capped by the shared balance/fader max.
				if (balSeekBar.getProgress() < deviceState.getBalanceFaderMax()) {
					balSeekBar.setProgress(balSeekBar.getProgress() + 1);
				}
				sendSelectMessage();
				break;
			case R.id.bal_pre:
				if (balSeekBar.getProgress() > 0) {
					balSeekBar.setProgress(balSeekBar.getProgress() - 1);
				}
				sendSelectMessage();
				break;
			case R.id.fad_next:
				// Fader steps and the select message happen only in fader mode 1; in any other
				// mode the tap sends nothing.
				if (deviceState.getFaderMode() == 1) {
					if (fadSeekBar.getProgress() < deviceState.getBalanceFaderMax()) {
						fadSeekBar.setProgress(fadSeekBar.getProgress() + 1);
					}
					sendSelectMessage();
				}
				break;
			case R.id.fad_pre:
				if (deviceState.getFaderMode() == 1) {
					if (fadSeekBar.getProgress() > 0) {
						fadSeekBar.setProgress(fadSeekBar.getProgress() - 1);
					}
					sendSelectMessage();
				}
				break;
			case R.id.image_loud:
				// The loudness frame is also gated on fader mode 1, the same condition as the
				// fader buttons above.
				if (deviceState.getFaderMode() == 1) {
					writeCommand(ProtocolCommands.FRAME_CODE_49);
				}
				break;
			case R.id.iv_add:
				// Volume up and down go through the inherited stepUp and stepDown, not a fixed
				// frame, unlike next, play and previous below.
				stepUp();
				break;
			case R.id.iv_next:
				writeCommand(ProtocolCommands.FRAME_CODE_7);
				break;
			case R.id.iv_play:
				writeCommand(ProtocolCommands.FRAME_CODE_8);
				break;
			case R.id.iv_pre:
				writeCommand(ProtocolCommands.FRAME_CODE_6);
				break;
			case R.id.iv_subtract:
				stepDown();
				break;
			default:
				break;
			}

		}
	};
	private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			return false;
		}
	};
	private View.OnTouchListener touchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returning false at the end leaves the event unconsumed, so the same press still
			// reaches the click and long-click listeners.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// The pre, next, mode, play and band buttons each swap in their own highlighted
				// background while pressed.
				switch (v.getId()) {
				case R.id.iv_pre:
					backgroundImage.setImageResource(R.drawable.background2);
					break;
				case R.id.iv_next:
					backgroundImage.setImageResource(R.drawable.background3);
					break;
				case R.id.btn_mode:
					backgroundImage.setImageResource(R.drawable.background4);
					break;
				case R.id.iv_play:
					backgroundImage.setImageResource(R.drawable.background5);
					break;
				case R.id.btn_band:
					backgroundImage.setImageResource(R.drawable.background1);
					break;
				case R.id.iv_add:
					// message 11 repeats volume up while the button is held
					LogUtils.debug("vol add down");
					// Removing any pending message before posting means repeated down events never
					// stack copies. The first repeat fires after 500 ms, and timeout is set to 300
					// for the inherited code that handles the message.
					handler.removeMessages(11);
					handler.sendEmptyMessageDelayed(11, 500);
					timeout = 300;
					break;
				case R.id.iv_subtract:
					// message 12 repeats volume down while the button is held
					LogUtils.debug("vol sub down");
					handler.removeMessages(12);
					handler.sendEmptyMessageDelayed(12, 500);
					timeout = 300;
				default:
					break;

				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:

				// A release or a cancel restores the neutral background, whichever button was pressed.
				backgroundImage.setImageResource(R.drawable.background0);
				switch (v.getId()) {
				// With no break, iv_add falls through to iv_subtract, so releasing either button
				// cancels both repeat messages 11 and 12.
				case R.id.iv_add:

				case R.id.iv_subtract:
					LogUtils.debug("vol sub ADD UP");
					handler.removeMessages(12);
					handler.removeMessages(11);
					break;
				default:
					break;
				}
				break;
			}

			return false;
		}
	};

	private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// eqInterval is 150 while the user drags and returns to 100 once the touch ends; the
			// inherited handler code reads it.
			eqInterval = 100;
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Programmatic changes such as onStepChanged and setVolume are ignored here, so they
			// do not echo back to the device.
			if (!fromUser || graduationView == null)
				return;
			selectId = progress;
			// Message 13 is posted only when none is pending, so a fast drag queues a single
			// message. It picks up the latest selectId when it runs, not one message per step.
			if (!handler.hasMessages(13)) {
				handler.removeMessages(13);
				handler.sendEmptyMessage(13);
			}
			eqInterval = 150;
		}
	};
	private VerticalSeekBar.SeekBarChangeListener verticalSeekBarListener = new VerticalSeekBar.SeekBarChangeListener() {

		@Override
		public void onStartDrag(VerticalSeekBar verticalSeekBar) {
		}

		@Override
		public void onStopDrag(VerticalSeekBar verticalSeekBar) {
			LogUtils.info("onstopSeekBarChange:");
		}

		@Override
		public void onProgressChanged(VerticalSeekBar verticalSeekBar, int value, boolean fromUser) {
			LogUtils.info("onSeekBarChange:" + value);
			// fromUser is not checked, so any change this listener is told about posts message 14.
			// Like message 13 above, it is posted only when none is pending, which folds a burst
			// of changes into one.
			if(!handler.hasMessages(14))
			{
				handler.removeMessages(14);
				handler.sendEmptyMessage(14);
			}

		}
	};
	
	
	@Override
	public void handleRawData(byte[] data) {
		// Only 11-byte frames are used; frames of any other length are dropped without effect.
		switch (data.length) {
		case 11:
			// Bytes 3 to 6 and 7 to 10 are each combined by the inherited bytesToInt into one
			// value. The text shows the second value first, as "last/current".
			int time = bytesToInt(data[3], data[4], data[5], data[6]);
			int lastTime = bytesToInt(data[7], data[8], data[9], data[10]);
			String sTime = formatTime(time);
			String lTime = formatTime(lastTime);
			LogUtils.info("bt time:" + lTime + "/" + sTime);
			titleText2.setText(lTime + "/" + sTime);
			titleText2.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	@Override
	public void setEqBand3(int value) {
		// setEqBand3 to setEqBand6 map in order onto the bass, treble, balance and fader bars, and
		// the matching getters read the same bars back.
		basSeekBar.setProgress(value);
	}
	
	@Override
	public void setEqBand4(int value) {
		treSeekBar.setProgress(value);
	}
	
	@Override
	public void setEqBand5(int value) {
		balSeekBar.setProgress(value);
	}
	
	@Override
	public void setEqBand6(int value) {
		fadSeekBar.setProgress(value);
	}
	
	@Override
	public int getEqBand3() {
		return basSeekBar.getProgress();
	}
	
	@Override
	public int getEqBand4() {
		return treSeekBar.getProgress();
	}
	
	@Override
	public int getEqBand5() {
		return balSeekBar.getProgress();
	}
	
	@Override
	public int getEqBand6() {
		return fadSeekBar.getProgress();
	}
	@Override
	public void onModeSelected(int mode) {
		// mode codes as reported by the device
		switch (mode) {
		case 2:
			titleImage.setImageResource(R.drawable.title_bt);
			this.changeMode(2);
			titleText1.setText("");
			titleText2.setText("");
			break;
		case 4:
			titleImage.setImageResource(R.drawable.title_radio);
			this.changeMode(4);

			titleText1.setText("");
			titleText2.setText("");
			break;
		case 13:
			// Modes 13 and 16 change only the mute button's background resource, not the image
			// that setMute sets, and they do not call changeMode.
			muteButton.setBackgroundResource(R.drawable.unmute_btm_source);
			break;
		case 8:
			titleImage.setImageResource(R.drawable.title_dab);
			this.changeMode(8);
			titleText1.setText("");
			titleText2.setText("");
			break;
		case 9:
			titleImage.setImageResource(R.drawable.title_tv);
			this.changeMode(9);
			titleText1.setText("");
			titleText2.setText("");
			break;
		case 16:
			muteButton.setBackgroundResource(R.drawable.mute_btm_source);
			break;
		case 10:
			titleImage.setImageResource(R.drawable.title_ipod);
			this.changeMode(10);
			titleText1.setText("");
			titleText2.setText("");
			break;
		case 1:
			titleImage.setImageResource(R.drawable.title_aux);
			this.changeMode(1);
			titleText1.setVisibility(View.VISIBLE);
			// Aux is the only mode that shows a fixed label, and it hides the second line.
			titleText1.setText(R.string.mode_aux); 
			titleText2.setText("");
			titleText2.setVisibility(View.GONE);
			break;
		case 11:
			titleImage.setImageResource(R.drawable.title_phone);
			this.changeMode(11);
			titleText1.setText("");
			titleText2.setText("");
			break;
		case 6:
			titleImage.setImageResource(R.drawable.title_usb);
			this.changeMode(6);
			titleText1.setText("");
			titleText2.setText("");
			break;
		case 7:
			titleImage.setImageResource(R.drawable.title_disc);
			this.changeMode(7);
			titleText1.setText("");
			titleText2.setText("");
			break;
		case 5:
			titleImage.setImageResource(R.drawable.title_sd);
			this.changeMode(5);
			titleText1.setText("");
			titleText2.setText("");
			break;
		case 3:
			titleImage.setImageResource(R.drawable.title_null);
			// Mode 3 also switches the spectrum off and hides both text lines.
			spectrumView.setSpectrumSwitch(false);
			this.changeMode(3);
			titleText1.setText("");
			titleText2.setText("");
			titleText1.setVisibility(View.GONE);
			titleText2.setVisibility(View.GONE);
			break;
		case 12:
			titleImage.setImageResource(R.drawable.title_null);
			this.changeMode(12);
			titleText1.setText("");
			titleText2.setText("");
			spectrumView.setSpectrumSwitch(false);
			// Mode 12 clears the title, stops the spectrum and returns the screen to its main
			// state through the inherited resetToMain.
			resetToMain();
			break;
		default:
			break;
		}
	}

	@Override
	public void showUsbInfo(String t, int d, int f, int c, int s) {

		titleText2.setVisibility(View.VISIBLE);
		titleText1.setVisibility(View.VISIBLE);
		titleText1.setText(t);
		String totalTime = formatTime(s);
		String currentTime = formatTime(c);
		LogUtils.debug("setText:" + d + "/" + f + "   " + currentTime + "/"
				+ totalTime);
		// For example, d=3 and f=12 give "3/12" followed by three spaces and the current and total
		// times formatted by formatTime.
		titleText2
				.setText(d + "/" + f + "   " + currentTime + "/" + totalTime);
	}

	@Override
	public String getStateText(byte[] v) {
		// The superclass text, when non-null, is shown on the first title line. The method always
		// returns null, so callers get nothing back from it.
		String s = super.getStateText(v);
		if (s != null) {
			titleText1.setVisibility(View.VISIBLE);
			titleText1.setText(s);
		}
		return null;
	}

	@Override
	public void showRadioInfo(String rdsText, String bandText, String freqText) {

		titleText1.setVisibility(View.VISIBLE);
		// The RDS and band texts are joined with two spaces: "NEWS" and "FM1" become "NEWS  FM1".
		String text=rdsText+"  "+bandText;
		titleText1.setText(text);
		titleText2.setVisibility(View.GONE);
	}

	@Override
	public void setRadioMode(boolean v) {
		// In radio mode the fader bar is swapped for its static scale image, and the loudness icon
		// changes to loud_null.
		if (v) {
			loudImage.setImageResource(R.drawable.loud_null);
			fadGraduationImage.setVisibility(View.VISIBLE);
			fadSeekBar.setVisibility(View.GONE);
		} else {
			loudImage.setImageResource(R.drawable.loud_image_source);
			fadGraduationImage.setVisibility(View.GONE);
			fadSeekBar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void setMute(boolean v) {
		if (v) {
			muteButton.setImageResource(R.drawable.mute_btm_source);
		} else {
			muteButton.setImageResource(R.drawable.unmute_btm_source);
		}
	}

	@Override
	public void setLoudness(boolean v) {
		// With loudness on, the bass and treble bars are hidden and their scale images are shown
		// instead; with loudness off, the bars come back.
		if (v) {
			basGraduationImage.setVisibility(View.VISIBLE);
			basSeekBar.setVisibility(View.GONE);
			treGraduationImage.setVisibility(View.VISIBLE);
			treSeekBar.setVisibility(View.GONE);
		} else {
			basGraduationImage.setVisibility(View.GONE);
			basSeekBar.setVisibility(View.VISIBLE);
			treGraduationImage.setVisibility(View.GONE);
			treSeekBar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void setShuffleState(boolean isShuffle) {
		spectrumView.setSpectrumSwitch(isShuffle);
	}

	@Override
	public void setAlbumName(String sVolSubtract) {
		// A null name is shown as an empty string. Setting any one of album, song or artist makes
		// the whole info panel visible.
		if (sVolSubtract == null)
			sVolSubtract = "";
		albumText.setText(sVolSubtract);
		infoLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void setSongName(String sPlay) {
		if (sPlay == null)
			sPlay = "";
		songText.setText(sPlay);
		infoLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void setArtistName(String sVolAdd) {
		if (sVolAdd == null)
			sVolAdd = "";
		artistText.setText(sVolAdd);
		infoLayout.setVisibility(View.VISIBLE);
		// Marks the song title view as selected after the artist text is set.
		songText.setSelected(true);
	}
	@Override
	public void setBalanceFader(int max) {
		// Balance and fader share one maximum. Their scale bitmaps are built from the same max,
		// one call each.
		fadSeekBar.setMax(max);
		balSeekBar.setMax(max);
		balGraduation.setImageBitmap(graduationFactory.getGraduationBitmap(max));
		fadGraduation.setImageBitmap(graduationFactory.getGraduationBitmap(max));			
	}
	@Override
	public void setBass(int max) {
		// Despite its name, setBass sets the maximum for both the bass and treble bars and their
		// scales.
		basSeekBar.setMax(max);
		treSeekBar.setMax(max);
		basGraduation.setImageBitmap(graduationFactory.getGraduationBitmap(max));
		treGraduation.setImageBitmap(graduationFactory.getGraduationBitmap(max));
	}

	@Override
	public void setCurrentStep(int curVol) {
		// Only the spectrum view is updated; mainTimeSeekBar keeps its position.
		spectrumView.setvolume(curVol);
	}
	@Override
	public int getCurrentStep() {
		// The step is read back from mainTimeSeekBar, the same bar that onStepChanged and
		// setVolume move.
		return mainTimeSeekBar.getProgress();
	}
	@Override
	public void onStepChanged(int progress) {
		// A programmatic set, so the seek-bar listener's fromUser check keeps it from posting
		// message 13.
		mainTimeSeekBar.setProgress(progress);
		
	}
	
	@Override
	public void setTone(int max) {
		// The same maximum bounds mainTimeSeekBar and the spectrum view's volume scale.
		mainTimeSeekBar.setMax(max);
		spectrumView.setMAS_VOLUME(max);
	}
	
	@Override
	public void setVolume(int progress) {
		// Unlike onStepChanged, this also moves the spectrum view's volume.
		mainTimeSeekBar.setProgress(progress);
		spectrumView.setvolume(progress);
	}

}
