/*
 * Shows a dialog with three user-preset buttons: a tap selects preset i on the processor, and a
 * long press saves to slot i. Either action dismisses the dialog and passes the view on to the
 * caller's listener. The dialog is built on the first showDialog call and reused after that.
 */
package com.fensaro.rotate.rotate.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.fensaro.rotate.rotate.data.DspDataManager;
import com.fensaro.rotate.rotate5301.R;

public class UserModeDialog {
	private AlertDialog dialog;
	private AlertDialog.Builder dialogBuilder;
	private View dialogView;
	private View.OnClickListener listener;
	private Context context;
	private static final int[] userButtonIds = new int[]{R.id.bt_user1, R.id.bt_user2, R.id.bt_user3};
	private Button[] userButtons = new Button[3];

	private View.OnClickListener saveClickListener;
	private View.OnLongClickListener saveLongClickListener;

	public UserModeDialog(Context context, View.OnClickListener listener) {
		this.context = context;
		this.listener = listener;

		this.saveClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The dismissal and the callback run after the scan even when the id matches no
				// button.
				for (int i = 0; ; i++) {
					if (i >= userButtonIds.length) {
						dismissDialog();
						listener.onClick(view);
						return;
					}
					if (view.getId() == userButtonIds[i]) {
						DspDataManager.getProcessor().selectUserMode(i);
					}
				}
			}
		};
		this.saveLongClickListener = new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View view) {
				// Returns true so the long press is consumed and no click follows it.
				for (int i = 0; ; i++) {
					if (i >= userButtonIds.length) {
						dismissDialog();
						listener.onClick(view);
						return true;
					}
					if (view.getId() == userButtonIds[i]) {
						DspDataManager.getProcessor().saveUserMode(i);
					}
				}

			}
		};
	}

	private void updateSelection() {
		int i = DspDataManager.getProcessor().getUserMode();
		for (int j = 0; ; j++) {
			if (j >= this.userButtons.length) {
				break;
			}

			this.userButtons[j].setSelected(i == j);
		}
	}

	public void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	public void showDialog() {

		// Built once, and Builder.show() displays it at once; the isShowing check re-shows the
		// stored dialog on later calls.
		if (dialogBuilder == null) {
			dialogBuilder = new AlertDialog.Builder(context, R.style.CustomDialog);
			dialogView = LayoutInflater.from(context).inflate(R.layout.user_mode, null);
			for (int i = 0; i < userButtonIds.length; i++) {
				userButtons[i] = dialogView.findViewById(userButtonIds[i]);
				userButtons[i].setOnClickListener(this.saveClickListener);
				userButtons[i].setOnLongClickListener(this.saveLongClickListener);
			}
			dialogBuilder.setView(dialogView);
			dialog = dialogBuilder.show();

		}
		if (!dialog.isShowing()) {
			dialog.show();
		}
		// Marks as selected only the button whose index equals the processor's current user mode.
		updateSelection();
	}
}
