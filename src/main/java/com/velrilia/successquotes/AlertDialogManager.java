package com.velrilia.successquotes;

import android.app.AlertDialog;
import android.content.Context;

public class AlertDialogManager {

	/**
	 * Shows title and message with an OK button that closes the alert; status (success or
	 * failure) leaves the alert the same.
	 */
	public void showAlertDialog(Context context, String title, String message, Boolean status) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		// A null listener still closes the dialog when OK is tapped; nothing else runs.
		builder.setPositiveButton("OK", null);
		builder.show();
	}
}
