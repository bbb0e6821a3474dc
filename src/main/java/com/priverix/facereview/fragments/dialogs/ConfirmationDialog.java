/*
 * An OK/Cancel alert whose message and optional title are set through setters before it is shown.
 * Both strings are written to the saved state so a recreated dialog can rebuild its text, and the
 * two click listeners go straight to the alert's buttons.
 */
package com.priverix.facereview.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.priverix.facereview.R;

public class ConfirmationDialog extends SherlockDialogFragment {

	DialogInterface.OnClickListener okListener;
	DialogInterface.OnClickListener cancelListener;
	private String message;
	private String title;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// Values set through the setters take precedence; the bundle is read only when message is
		// still null.
		if (message == null && savedInstanceState != null) {
			message = savedInstanceState.getString("message");
			title = savedInstanceState.getString("title");
		}

		// A message is required, either set before show or restored here; without one the dialog
		// fails at creation instead of showing an empty alert.
		if (message == null)
			throw new IllegalStateException(getClass().getSimpleName() + " must have a message set.");
		// A null or empty title leaves the alert without a title.
		if (title != null && !title.equals("")) {
			builder.setTitle(title);
		}
		builder.setMessage(message)
		       .setPositiveButton(android.R.string.ok, okListener)
		       .setNegativeButton(R.string.cancel, cancelListener);

		return builder.create();
	}

	public void setMessage(String message) {
		this.message = message;
	}
	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("message", message);
		outState.putString("title", title);
	}

	public void setCancelListener(DialogInterface.OnClickListener cancelListener) {
		this.cancelListener = cancelListener;
	}

	public void setOkListener(DialogInterface.OnClickListener okListener) {
		this.okListener = okListener;
	}

}
