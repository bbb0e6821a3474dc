/*
 * Starts password recovery with two buttons. The first opens a dialog that requests a recovery
 * code for an email, and the second opens a dialog where that code and a new password are entered.
 * The email accepted in the first step is kept and passed to the second, and success in the second
 * step closes this dialog and runs its own success callback.
 */
package com.priverix.facereview.fragments.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.priverix.facereview.R;

public class PasswordRecoveryDialog extends FacereviewSherlockDialogFragment implements View.OnClickListener {
	private static final String LOG_TAG = PasswordRecoveryDialog.class.getName();
	
	private PasswordRecoveryEmailEntryDialog emailEntryDialog;
	private PasswordRecoveryCodeEntryDialog codeEntryDialog;
	
	private String emailValue = null;
	
	/**
	 * Private, so instances come only from newInstance.
	 */
	private PasswordRecoveryDialog() {
		super(R.layout.password_recovery_view, R.string.password_recovery_title);
	}
	
	public static PasswordRecoveryDialog newInstance() {
		return  new PasswordRecoveryDialog();
	}
	
	/**
	 * There are no form rows to refresh.
	 */
	@Override
	protected void updateValues() {
		// do nothing
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		super.onCreateDialog(savedInstanceState);
		
		view.findViewById(R.id.password_recovery_step_1_button).setOnClickListener(this);
		view.findViewById(R.id.password_recovery_step_2_button).setOnClickListener(this);
		
		return build();
	}

	private void recoveryRequestButtonPushed() {
		Log.d(LOG_TAG, "pushed button to receive recovery code.");

		// Each child dialog is created once and reused, so its success callback is attached only
		// once.
		if (emailEntryDialog == null) {
			emailEntryDialog = PasswordRecoveryEmailEntryDialog.newInstance();
			// On success, copies the email entered there so that step two can prefill it.
			emailEntryDialog.setOnSuccess(new Runnable() {
				@Override
				public void run() {
					// copy username
					emailValue = emailEntryDialog.getEmailEntered();
				}
			});
		}

		presentDialog(emailEntryDialog);
	}

	private void enterActivationCode() {
		Log.d(LOG_TAG, "pushed button to enter recovery code.");

		if (codeEntryDialog == null) {
			codeEntryDialog = PasswordRecoveryCodeEntryDialog.newInstance();
			codeEntryDialog.setOnSuccess(new Runnable() {
				@Override
				public void run() {
					// The code-entry dialog reaches its success callback from its background
					// request thread, so closing this dialog and forwarding success are posted to
					// the UI thread.
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dismiss();
							doOnSuccess();		
						}
					});
				}
			});
		}

		// Set on every press so the latest email from step one is used; it is null if step one has
		// not succeeded yet.
		codeEntryDialog.setEmailValue(emailValue);
		presentDialog(codeEntryDialog);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.password_recovery_step_1_button:
			recoveryRequestButtonPushed();
			break;
		case R.id.password_recovery_step_2_button:
			enterActivationCode();
			break;

		default:
			Log.d(LOG_TAG, "No handler for event source " + v.toString());
			break;
		}
		
	}

	@Override
	public void onPause() {
		super.onPause();
		dismiss();
	}

}
