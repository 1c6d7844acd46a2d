/*
 * Second settings page: three volume bars (main, low, high), version labels, and two
 * floating-button toggles. Moving a bar writes the value into the processor and queues a frame.
 * ConnectionManager callbacks (type 5 for main volume, type 6 subtypes 2, 3 and 6) reload the bars
 * and the line-out button from the processor. The floating button follows the chain
 * checkOverlayPermission → bindFloatService → onServiceConnected → updateFloatService, which shows
 * or hides it. The page registers as a connection listener in onCreate, removes itself in
 * onDestroy, and closes when the connection drops.
 */
package com.fensaro.rotate.rotate;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.fensaro.rotate.rotate.connection.ConnectionManager;
import com.fensaro.rotate.rotate.data.DspDataManager;
import com.fensaro.rotate.rotate.service.FloatBtnService;
import com.fensaro.rotate.rotate.view.VerticalSeekBar;
import com.fensaro.rotate.rotate5301.R;
import com.sz.fensaro.blutoothlibrary.util.LogUtils;
import com.sz.fensaro.ewaylink.AppSettings;

public class Viewpager_second_5301_activity extends AppCompatActivity
		implements View.OnClickListener, VerticalSeekBar.SeekBarChangeListener,
		ConnectionManager.DataListener {

	private Button setButton;
	private Button modeMemoryButton;
	private LinearLayout floatLayout;
	private TextView mcu0VersionText;
	private TextView mcu1VersionText;
	private TextView appVersionText;
	private VerticalSeekBar highVolumeBar;

	private VerticalSeekBar lowVolumeBar;
	private TextView highVolumeText;
	private TextView lowVolumeText;
	private Button backVolumeButton;

	private VerticalSeekBar volumeBar = null;
	private TextView volumeText = null;
	private Button bindServiceButton;

	private FloatBtnService floatService;

	/**
	 * Last value handled for each bar, used to skip repeats: index 0 main, 1 low, 2 high.
	 */
	private int[] volumeValues = new int[] { 0, 0, 0 };
	/**
	 * 0 is main, 2 is low, 3 is high; for low and high the same number is sent as modeFrame byte
	 * 2.
	 */
	private int currentVolumeIndex = 0;

	// Tracks the bound state of the service.
	protected boolean isBound = false;

	// Defines callbacks for service binding, passed to bindService()

	private final ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {

			// The cast only works when the binder is the service's LocalBinder, that is, an
			// in-process binding.
			floatService = ((FloatBtnService.LocalBinder) service).getService();

			LogUtils.debug("bind connect service");
			updateBindButton();
			updateFloatService();
		}

		// Called when the connection with the service disconnects unexpectedly
		@Override
		public void onServiceDisconnected(ComponentName className) {
			LogUtils.debug("service disconnect unbind");
			// isBound is reset so a later bindFloatService call can bind again.
			floatService = null;
			isBound = false;
			updateBindButton();
		}
	};

	private String getAppVersion() {
		String appVersion = "";
		try {
			PackageInfo packageInfo = this.getPackageManager().getPackageInfo(
					this.getPackageName(), 0);
			// If the package lookup fails, the result is an empty string and the label is cleared.
			appVersion = getString(R.string.app_version) + packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return appVersion;
	}

	private void bindViews() {
		TextView versionList = findViewById(R.id.tv_app_ver);
		mcu0VersionText = findViewById(R.id.tv_mcu0_ver);
		mcu1VersionText = findViewById(R.id.tv_mcu1_ver);
		appVersionText = findViewById(R.id.tv_app_ver);

		floatLayout = findViewById(R.id.lay_float);
		// Hidden without USB serial; checkOverlayPermission also returns early in that case, so
		// the service is never bound.
		if (!MApplication.usbSerial) {
			floatLayout.setVisibility(View.INVISIBLE);
		}

		LinearLayout lowVolLayout = findViewById(R.id.lay_vol_l);
		LinearLayout highVolLayout = findViewById(R.id.lay_vol_h);

		highVolumeBar = findViewById(R.id.volume_progressbar_h);
		lowVolumeBar = findViewById(R.id.volume_progressbar_l);
		volumeBar = (VerticalSeekBar) this
				.findViewById(R.id.volume_progressbar);
		volumeText = this.findViewById(R.id.volume_show);
		highVolumeText = this.findViewById(R.id.volume_show_h);
		lowVolumeText = this.findViewById(R.id.volume_show_l);

		backVolumeButton = findViewById(R.id.back_vol);

		TextView tvSet = this.findViewById(R.id.btn_5301_set);

		bindServiceButton = findViewById(R.id.bt_bind_ser);
		bindServiceButton.setOnClickListener(this);

		modeMemoryButton = findViewById(R.id.bt_mode_memory);
		modeMemoryButton.setOnClickListener(this);

		backVolumeButton.setOnClickListener(this);
		this.initSeekBars();

		highVolumeBar.setOnSeekBarChangeListener(this);
		lowVolumeBar.setOnSeekBarChangeListener(this);
		volumeBar.setOnSeekBarChangeListener(this);
		// The settings button exists only in non-USB-serial mode; onClick opens BTClientActivity
		// from it.
		if (!MApplication.usbSerial) {
			setButton = this.findViewById(R.id.btn_set);
			setButton.setOnClickListener(this);
			setButton.setVisibility(View.VISIBLE);
		}
		updateFloatButton(DspDataManager.getInstance().isLineOut());
		updateVersionText();
	}

	private boolean isSourceCar() {
		return DspDataManager.getProcessor().getSourceMode() == 13;
	}

	/**
	 * Flips the stored line-out flag and updates the button image. replyFrame byte 3 carries the
	 * new state (1 on, 0 off) before the frame is sent.
	 */
	private void toggleFloatMode() {
		if(DspDataManager.getInstance().isLineOut()){
			MusicPlayback.replyFrame[3] = 0;
			modeMemoryButton.setBackgroundResource(R.drawable.close_floating_button2);
			DspDataManager.getInstance().setLineOut(false);
		}else{
			MusicPlayback.replyFrame[3] = 1;
			modeMemoryButton.setBackgroundResource(R.drawable.open_floating_button2);
			DspDataManager.getInstance().setLineOut(true);

		}
		MusicPlayback.enqueueWrite(MusicPlayback.replyFrame);
	}

	/**
	 * Main volume uses volumeFrame, with the volume in byte 2 and the volume flag in byte 3. Low
	 * and high use modeFrame, with the index in byte 2 and the value in byte 3; for example, high
	 * at 17 gives bytes 3 and 17. The delayed form (enqueueOnce) is used while dragging, and the
	 * immediate form (enqueueWrite) when a drag starts. Values above 127 keep their low 8 bits
	 * when cast, so 200 goes out as 0xC8.
	 */
	private void sendVolumeCommand(boolean delayed) {
		if (currentVolumeIndex == 0) {
			// The frame arrays are shared statics, changed in place, and keep these bytes after
			// sending.
			byte[] data = MusicPlayback.volumeFrame;
			data[2] = (byte) DspDataManager.getInstance().getProcessor()
					.getMainVolume();
			data[3] = (byte) DspDataManager.getInstance().getProcessor()
					.getVolumeFlag();
			if (delayed) {
				MusicPlayback.enqueueOnce(data);
			} else {
				MusicPlayback.enqueueWrite(data);
			}
		} else {
			byte[] data = MusicPlayback.modeFrame;
			data[2] = (byte) currentVolumeIndex;
			if (currentVolumeIndex == 2) {
				data[3] = (byte) DspDataManager.getInstance().getProcessor()
						.getLowVolume();
			} else {
				data[3] = (byte) DspDataManager.getInstance().getProcessor()
						.getHighVolume();
			}
			if (delayed) {
				MusicPlayback.enqueueOnce(data);
			} else {
				MusicPlayback.enqueueWrite(data);
			}
		}

	}

	private void updateVersionText() {
		// An empty MCU version hides both labels; otherwise both labels show the same version
		// string after different captions.
		if (DspDataManager.getProcessor().getMcuVersion().length() == 0) {
			mcu0VersionText.setVisibility(View.INVISIBLE);
			mcu1VersionText.setVisibility(View.INVISIBLE);
		} else {
			mcu0VersionText.setText(getString(R.string.dsp0_version)
					+ DspDataManager.getProcessor().getMcuVersion());
			mcu1VersionText.setText(getString(R.string.dsp1_version)
					+ DspDataManager.getProcessor().getMcuVersion());
			mcu0VersionText.setVisibility(View.VISIBLE);
			mcu1VersionText.setVisibility(View.VISIBLE);
		}
		appVersionText.setText(getAppVersion());
	}

	private void checkOverlayPermission() {
		if (!MApplication.usbSerial)
			return;
		// The overlay permission is checked only on API 23 and later. If it is missing, the
		// permission settings open with request code 100, and onActivityResult binds once
		// permission is granted.
		if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
				&& !Settings.canDrawOverlays(this)) {
			Toast.makeText(this, R.string.dialog_info_float, Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(
					Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
					Uri.parse("package:" + this.getPackageName()));
			startActivityForResult(intent, 100);
		} else {
			bindFloatService();
		}
	}

	private void initSeekBars() {
		initVolume();
		initHighVolume();
		initLowVolume();
	}

	private void updateFloatButton(boolean state) {
		if (state) {
			modeMemoryButton.setBackgroundResource(R.drawable.open_floating_button2);
		} else {
			modeMemoryButton.setBackgroundResource(R.drawable.close_floating_button2);
		}
	}

	private void initHighVolume() {

		highVolumeBar.setMax(DspDataManager.getInstance().getProcessor()
				.getHighVolumeMax());
		highVolumeBar.setProgress(DspDataManager.getInstance()
				.getProcessor().getHighVolume());
		highVolumeText.setText("" + DspDataManager.getInstance()
				.getProcessor().getHighVolume());
	}

	private void initLowVolume() {
		lowVolumeBar.setMax(DspDataManager.getInstance().getProcessor()
				.getLowVolumeMax());
		lowVolumeBar.setProgress(DspDataManager.getInstance().getProcessor()
				.getLowVolume());
		lowVolumeText.setText("" + DspDataManager.getInstance().getProcessor()
				.getLowVolume());
	}

	private void initVolume() {
		volumeBar.setMax(DspDataManager.getInstance().getProcessor()
				.getMainVolumeMax());
		volumeBar.setProgress(DspDataManager.getInstance().getProcessor()
				.getMainVolume());
		volumeText.setText("" + DspDataManager.getInstance().getProcessor()
				.getMainVolume());
	}

	/**
	 * Subtype 3 reloads the high bar, 2 the low bar, and 6 the line-out button image; other
	 * subtypes are ignored.
	 */
	private void handleSubType(int subtype) {
		switch (subtype) {
			case 3:
				initHighVolume();
				break;
			case 2:
				initLowVolume();
				break;
			case 6:
				updateFloatButton(DspDataManager.getInstance().isLineOut());
				break;
		}
	}

	/**
	 * Only user moves are handled; a value equal to the cached one returns before anything is
	 * sent.
	 */
	@Override
	public void onProgressChanged(VerticalSeekBar seekBar, int progress,
								  boolean fromUser) {
		int id = seekBar.getId();
		if (fromUser) {
			if (id == R.id.volume_progressbar_l) {
				currentVolumeIndex = 2;
				if (volumeValues[1] == progress)
					return;

				volumeValues[1] = progress;
				lowVolumeText.setText("" + progress);
				DspDataManager.getInstance().getProcessor()
						.setLowVolume(progress);
			} else if (id == R.id.volume_progressbar) {
				currentVolumeIndex = 0;
				if (volumeValues[0] == progress)
					return;

				volumeValues[0] = progress;
				volumeText.setText("" + progress);
				DspDataManager.getInstance().getProcessor()
						.setMainVolume(progress);
			} else {
				// Any bar other than low or main is treated as the high bar.
				currentVolumeIndex = 3;
				if (volumeValues[2] == progress)
					return;

				volumeValues[2] = progress;
				highVolumeText.setText("" + progress);
				DspDataManager.getInstance().getProcessor()
						.setHighVolume(progress);
			}
			sendVolumeCommand(true);

		}
	}

	/**
	 * isBound is set before binding completes, so repeated calls return early. The service is
	 * started, then started again as a foreground service on O and later (or with a plain start
	 * before O), and finally bound.
	 */
	void bindFloatService() {

		LogUtils.debug("start service bind:" + isBound);
		if (isBound)
			return;
		isBound = true;

		Intent intent = new Intent(this, FloatBtnService.class);
		startService(intent);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			LogUtils.info("start frogroundService:");
			startForegroundService(intent);
		} else {
			LogUtils.info("start Service:");
			startService(new Intent(intent));
		}
		bindService(intent, serviceConnection, Context.BIND_IMPORTANT);
	}

	void unbindFloatService() {
		LogUtils.debug("start service unbind:" + isBound);
		if (isBound) {

			isBound = false;
			// Unbinds only when a bind was requested, so an unbound page does not call
			// unbindService.
			unbindService(serviceConnection);
		}
	}

	/**
	 * When a drag starts, the cache and text are reloaded from the processor and the value is sent
	 * at once, so later delayed sends start from the device's current value.
	 */
	@Override
	public void onStartDrag(VerticalSeekBar seekBar) {
		int id = seekBar.getId();
		if (id == R.id.volume_progressbar_l) {
			currentVolumeIndex = 2;
			volumeValues[1] = DspDataManager.getInstance().getProcessor()
					.getLowVolume();
			lowVolumeText.setText("" + volumeValues[1]);
			DspDataManager.getInstance().getProcessor()
					.setLowVolume(volumeValues[1]);
		} else if (id == R.id.volume_progressbar) {
			currentVolumeIndex = 0;
			volumeValues[0] = DspDataManager.getInstance().getProcessor()
					.getMainVolume();
			volumeText.setText("" + volumeValues[0]);
			DspDataManager.getInstance().getProcessor()
					.setMainVolume(volumeValues[0]);
		} else {
			currentVolumeIndex = 3;
			volumeValues[2] = DspDataManager.getInstance().getProcessor()
					.getHighVolume();
			highVolumeText.setText("" + volumeValues[2]);
			DspDataManager.getInstance().getProcessor()
					.setHighVolume(volumeValues[2]);
		}
		sendVolumeCommand(false);
	}

	@Override
	public void onStopDrag(VerticalSeekBar seekBar) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_bind_ser:
			// Toggles the stored floating-button setting, then re-checks permission and the
			// binding and updates the view.
			AppSettings.getInstance().toggleFloat();
			refreshConnection();
			break;
		case R.id.bt_mode_memory:
			toggleFloatMode();
			break;
		case R.id.back_vol:
			this.finish();
			break;
		case R.id.btn_set:
			startActivity(new Intent(this, BTClientActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Finds the views again, sets their listeners, and reloads the bars and labels from the
		// processor.
		bindViews();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewpager_second_layout);
		bindViews();
		// Must stay paired with removeListener in onDestroy, or callbacks reach a finished page.
		ConnectionManager.getInstance().addListener(this);
		refreshConnection();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ConnectionManager.getInstance().removeListener(this);
		unbindFloatService();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Binds only on return from the request-100 permission screen and only if the permission
		// was actually granted.
		if (requestCode == 100 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
				&& Settings.canDrawOverlays(this)) {
			bindFloatService();
			updateBindButton();
		}
	}

	@Override
	public void onStatus(int status) {
	}

	@Override
	public void onConnectChanged(boolean connected) {
		// The page depends on a live connection, so it closes when the connection drops.
		if (!connected)
			finish();
	}

	protected void refreshConnection() {
		checkOverlayPermission();
		updateBindButton();
		updateFloatService();
	}

	/**
	 * Shows the open image only when the float setting is on and a bind is flagged; an unbound
	 * state always shows the closed image.
	 */
	protected void updateBindButton() {

		if (AppSettings.getInstance().isShowFloat()) {
			this.bindServiceButton
					.setBackgroundResource(R.drawable.open_floating_button2);
		} else {
			this.bindServiceButton
					.setBackgroundResource(R.drawable.close_floating_button2);
		}
		if (isBound == false) {
			this.bindServiceButton
					.setBackgroundResource(R.drawable.close_floating_button2);
		}
	}

	/**
	 * Does nothing until the service has connected. rapidSwitch forces the button to show;
	 * otherwise the button shows only when connected, the float setting is on, and the source mode
	 * is not 13.
	 */
	protected void updateFloatService() {
		LogUtils.debug("mFloatBtnSerive:" + floatService + " showFloat:"
				+ AppSettings.getInstance().isShowFloat() + " mAct_isVisible: "
				+ "" + "isSourceCar:" + isSourceCar());
		if (floatService != null) {
			if (AppSettings.rapidSwitch
					|| (ConnectionManager.getConnection().isConnected()
					&& AppSettings.getInstance().isShowFloat() && !isSourceCar())) {
				floatService.showFloatView();
			}
			else
				floatService.hideFloatView();
		}
	}

	@Override
	public void onValueChanged(int type, int subtype) {
		LogUtils.info("onDataReady:" + type + " subType:" + subtype);
		switch (type) {
			case 6:
				handleSubType(subtype);
				break;
			case 5:
				LogUtils.info("ze for vol");
				volumeBar.setProgress(DspDataManager.getInstance()
						.getProcessor().getMainVolume());
				volumeText.setText("" + DspDataManager.getInstance()
						.getProcessor().getMainVolume());
				break;
		}
	}
}
