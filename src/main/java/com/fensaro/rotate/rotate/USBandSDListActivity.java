/*
 * Screen that lists the files on the currently selected medium. It reads the MODE extra, and the
 * list is shown only when that mode matches the device's source type. Opening the screen or
 * pulling to refresh sends pingFrame with byte 3 set to 1. Incoming entry frames redraw the list,
 * and the final entry, or leaving the screen, sends the same frame with 0. Tapping an item writes
 * its id into stateFrame and sends it.
 */
package com.fensaro.rotate.rotate;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.fensaro.rotate.rotate.data.DspDataManager;
import com.fensaro.rotate.rotate.data.audio.DabData;
import com.fensaro.rotate.rotate.model.MusicListAdapter;
import com.fensaro.rotate.rotate.view.XListView;
import com.fensaro.rotate.rotate5301.R;

import java.util.List;

public class USBandSDListActivity extends Activity implements
		AdapterView.OnItemClickListener, XListView.XListViewListener, DataListener {
	public XListView listView;
	/**
	 * Static, so it is shared with any other instance; initViews sets it and onItemClick uses it
	 * to find the tapped entry again.
	 */
	public static String modeName = "";
	private MusicListAdapter adapter;
	private DabData settings;

	public ConstraintLayout backgroundLayout;

	private void releaseList() {
		listView.stopRefresh();// 取消刷新效果
		listView.stopLoadMore();
	}

	@Override
	public void onRefresh() {
		MusicPlayback.pingFrame[3] = 1;
		MusicPlayback.enqueueWrite(MusicPlayback.pingFrame);
	}

	/**
	 * Both the source type and the mode string must match. For example, type 2 with the SD mode
	 * string falls through to defaultItems.
	 */
	public List<ItemInfo> getItemsForMode(String mode) {
		if (settings.getType() == 1
				&& mode.equals(getString(R.string.mode_sd))) {
			return DeviceStore.getInstance().sdItems;
		} else if (settings.getType() == 2
				&& mode.equals(getString(R.string.mode_usb))) {
			return DeviceStore.getInstance().usbItems;
		} else if (settings.getType() == 3
				&& mode.equals(getString(R.string.mode_disc))) {
			return DeviceStore.getInstance().discItems;
		} else if (settings.getType() == 5
				&& mode.equals(getString(R.string.mode_cloud))) {
			return DeviceStore.getInstance().cloudItems;
		} else if (settings.getType() == 4
				&& mode.equals(getString(R.string.mode_local))) {
			return DeviceStore.getInstance().localItems;
		}
		return DeviceStore.getInstance().defaultItems;
	}

	public void initViews() {
		backgroundLayout = findViewById(R.id.background_by);
		MusicPlayback.applyBackground(backgroundLayout, getResources()
				.getConfiguration().orientation);
		listView = findViewById(R.id.usb_and_sd_list);

		modeName = this.getIntent().getStringExtra("MODE");
		adapter = new MusicListAdapter(this, getItemsForMode(modeName));
		listView.setAdapter(adapter);
		listView.setPullLoadEnable(true);

		listView.setOnItemClickListener(this);
		listView.setXListViewListener(this);
	}

	@Override
	public void onDataReceived(byte[] dataBuffer, int length) {
		if (length == 1) {
			if (MusicPlayback.toUnsigned(dataBuffer[3]) == 6
					&& adapter != null) {
				adapter.notifyDataSetChanged();
				if (MusicPlayback.toUnsigned(dataBuffer[4]) == 0) {
					releaseList();
					MusicPlayback.pingFrame[3] = 0;
					MusicPlayback.enqueueWrite(MusicPlayback.pingFrame);
				}
				return;
			}
			if (MusicPlayback.toUnsigned(dataBuffer[3]) < 6) {
				// The ready flag is consumed here, so each time it is set leads to at most one
				// selection update.
				if (MusicPlayback.ready != true) {
					return;
				}
				MusicPlayback.ready = false;
				adapter.setSelectedId(settings.getTimestamp());
			} else if (MusicPlayback.toUnsigned(dataBuffer[3]) == 10) {
			} else {
				return;
			}
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Rotation inflates the layout again and rebuilds the views and adapter through initViews.
		setContentView(R.layout.activity_usband_sdlist);
		initViews();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_usband_sdlist);
		MusicPlayback.finishActivities(this, false);
		// Read once; getItemsForMode checks its type on every call.
		settings = DspDataManager.getProcessor().getDabData();
		initViews();
		MusicPlayback.pingFrame[3] = 1;
		MusicPlayback.enqueueWrite(MusicPlayback.pingFrame);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		releaseList();
		MusicPlayback.pingFrame[3] = 0;
		MusicPlayback.enqueueWrite(MusicPlayback.pingFrame);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The id that parseItem stored with setLength is split with extractByte positions 4 down
		// to 1 into frame bytes 3 to 6, and then the frame is queued.
		MusicPlayback.stateFrame[3] = MusicPlayback.extractByte(
				getItemsForMode(modeName).get(position).getLength(), 4);
		MusicPlayback.stateFrame[4] = MusicPlayback.extractByte(
				getItemsForMode(modeName).get(position).getLength(), 3);
		MusicPlayback.stateFrame[5] = MusicPlayback.extractByte(
				getItemsForMode(modeName).get(position).getLength(), 2);
		MusicPlayback.stateFrame[6] = MusicPlayback.extractByte(
				getItemsForMode(modeName).get(position).getLength(), 1);
		MusicPlayback.enqueueWrite(MusicPlayback.stateFrame);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MusicPlayback.applyBackground(backgroundLayout, getResources()
				.getConfiguration().orientation);
		// Registered on every resume so incoming frames reach this screen while it is in front.
		ModeActivity.setDataCallback(this);
		adapter.setSelectedId(settings.getTimestamp());
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The chat is stopped only when the whole app has left the foreground, not when only this
		// screen stops.
		if (!ModeActivity.isAppInForeground(this))
			MusicPlayback.stopChat();
	}
}
