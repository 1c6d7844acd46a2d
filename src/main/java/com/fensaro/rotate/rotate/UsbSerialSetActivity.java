/*
 * Small screen with one button that connects or disconnects the shared connection. The button is
 * disabled on each click and re-enabled when the status-change callback calls updateConnectButton.
 * A successful connection closes the screen. The listener is installed in onCreate and removed in
 * onDestroy.
 */
package com.fensaro.rotate.rotate;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.fensaro.rotate.rotate.connection.ConnectionManager;
import com.fensaro.rotate.rotate5301.R;
import com.hoho.android.usbserial.util.SerialInputOutputManager;

public class UsbSerialSetActivity extends AppCompatActivity {
	private Button connectButton;

	private void updateConnectButton() {
		// Re-enables the button that onClick disabled, so the next tap is accepted only after a
		// status change or a resume.
		connectButton.setEnabled(true);
		if (ConnectionManager.getConnection().isConnected()) {
			connectButton.setText(R.string.bt_disp_disconnect);
		} else
			connectButton.setText(R.string.bt_disp_state_connect);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_usb_serial_set);
		connectButton = findViewById(R.id.bt_connect);
		connectButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabled until onConnectStatusChange reports a result, which blocks repeated
				// connect or disconnect requests.
				connectButton.setEnabled(false);
				if (ConnectionManager.getConnection().isConnected())
					ConnectionManager.getConnection().disconnect();
				else
					ConnectionManager.getConnection().connect();
			}
		});

		ConnectionManager.getConnection()
				.setSecondaryListener(new SerialInputOutputManager.Listener() {
					@Override
					public void onStatus(int status) {

					}

					@Override
					public void onConnectStatusChange(boolean connected) {
						updateConnectButton();
						if (connected) {
							finish();
						}
					}

					@Override
					public void onNewData(byte[] data) {

					}

					@Override
					public void onRunError(Exception e) {

					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared so status changes no longer reach this destroyed screen.
		ConnectionManager.getConnection().setSecondaryListener(null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateConnectButton();
	}
}
