/*
 * A single-button alert showing the message given through setMessage, falling back to a generic
 * unknown-error string when none is set; pressing OK runs the optional listener.
 */
package com.priverix.facereview.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.priverix.facereview.R;

public class ErrorDialog extends SherlockDialogFragment {

	DialogInterface.OnClickListener okListener;
	private String message;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		// The OK action sits in the negative button slot, where a cancel button would normally
		// appear; with a null okListener the button just closes the dialog.
		builder.setMessage(message != null ? message : getResources().getString(R.string.unknown_error))
		       .setNegativeButton(android.R.string.ok, okListener);

		return builder.create();
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setOkListener(DialogInterface.OnClickListener okListener) {
		this.okListener = okListener;
	}

}
