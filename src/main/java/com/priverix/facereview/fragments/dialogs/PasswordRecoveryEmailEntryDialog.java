/*
 * Asks the server to send a password recovery code for an email. The user taps the email row to
 * type an address in a TextInputDialog, and the send button checks it and sends the request on a
 * background thread, logging in first if needed. A successful reply closes the dialog on the UI
 * thread and runs the success callback, which can read the address through getEmailEntered. Server
 * error codes and failures are shown in error dialogs.
 */
package com.priverix.facereview.fragments.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.priverix.facereview.R;
import com.priverix.facereview.data.DataAccessObject;
import com.priverix.facereview.data.NotLoggedInException;
import com.priverix.facereview.data.ServerErrorResponseException;
import com.priverix.facereview.data.ServerFailureException;
import com.priverix.facereview.data.Validator;
import com.priverix.facereview.view.FormItem;
import com.mashape.client.exception.InvalidJsonResponseException;
import com.mashape.client.http.MashapeResponse;

import hu.obteren.facereview.data.SimpleSuccessfulResponse;

import java.util.IllegalFormatException;

/**
 * Unlike the code-entry dialog, this one clears its email each time its dialog is created, so it
 * always opens empty.
 */
public class PasswordRecoveryEmailEntryDialog extends FacereviewSherlockDialogFragment {
	private static final String LOG_TAG = PasswordRecoveryEmailEntryDialog.class.getName();

	// forms
	private FormItem emailForm;
	private TextView description;

	// values
	private String emailValue;

	// dialogs
	private TextInputDialog emailDialog;

	public static PasswordRecoveryEmailEntryDialog newInstance() {
		return new PasswordRecoveryEmailEntryDialog();
	}

	protected PasswordRecoveryEmailEntryDialog() {
		super(R.layout.password_recovery_email_entry_view, R.string.password_recovery_title);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		super.onCreateDialog(savedInstanceState);

		emailForm = (FormItem) view.findViewById(R.id.password_recovery_email_field);
		emailForm.setOnClickListener(this);
		view.findViewById(R.id.password_recovery_email_entry_button).setOnClickListener(this);
		
		description = (TextView) view.findViewById(R.id.password_recovery_email_description);
		try {
			// Formatting with no arguments turns escapes such as %% into single characters. If the
			// text holds a specifier that needs an argument, the IllegalFormatException branch
			// shows the raw resource instead.
			description.setText(String.format(getResources().getString(R.string.password_recovery_email_entry_description)));
		} catch (IllegalFormatException e) {
			description.setText(getResources().getString(R.string.password_recovery_email_entry_description));
		}
		
		// Clearing before updateValues makes the row show not_set each time the dialog opens.
		init();

		updateValues();

		return build();
	}

	public String getEmailEntered() {
		// Returns the last value typed in the email row, which is null until the user enters
		// something.
		return emailValue;
	}

	@Override
	protected void updateValues() {
		// Only null counts as unset here; an empty string is shown as it is.
		emailForm.setValue(emailValue != null ? emailValue : getResources().getString(R.string.not_set));

	}

	@Override
	public void init() {
		emailValue = null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.password_recovery_email_field:
			handleEmailFieldClicked();
			break;

		case R.id.password_recovery_email_entry_button:
			sendActivationCodeClicked();
			break;

		default:
			Log.w(LOG_TAG, "Unhandled event source " + v.toString());
			break;
		}

	}

	private void handleEmailFieldClicked() {
		emailDialog = new TextInputDialog();
		emailDialog.setInputMode(TextInputDialog.TextInputType.INPUT_EMAIL);
		// Prefills the input with the last entered address.
		emailDialog.setDefaultValue(emailValue);
		emailDialog.setTitle(getResources().getString(R.string.enter_your_email));
		emailDialog.show(getActivity().getSupportFragmentManager(), "SettingDialog");

		emailDialog.setOkListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				emailValue = emailDialog.getValue();
				// Stores the text without checking it; checking waits for the send button.
				dialogChanged(emailDialog);
			}
		});
	}

	private void sendActivationCodeClicked() {
		Validator validator = new Validator();
		try {
			// A failed check throws IllegalArgumentException, so no thread starts.
			validator.validateEmail(getActivity(), emailValue);

			// The request runs off the UI thread; its failures are shown in an error dialog.
			new Thread() {
				@Override
				public void run() {
					try {
						DataAccessObject dao = app.getDao();

						MashapeResponse<SimpleSuccessfulResponse> response = null;
						try {
							if (dao.getApplication().isLoggedIn()) {
								// Only the email is sent, and the reply is used only for its
								// status code in responseReceived.
								response = dao.requestActivationCode(emailValue);
							} else {
								// not logged in yet: log in first, then send the request
								if (dao.getApplication().loginSafe()) {
									response = dao.requestActivationCode(emailValue);
								} else {
									throw new NotLoggedInException();
								}
							}
						} catch (InvalidJsonResponseException e) {
							throw new ServerFailureException("Error processing server response!", e);
						} catch (RuntimeException e) {
							if (e.getCause() instanceof InvalidJsonResponseException) {
								// Parse errors wrapped in a RuntimeException are unwrapped into a
								// ServerFailureException; other runtime errors are rethrown.
								throw new ServerFailureException("Error processing server response!", e.getCause());
							} else {
								throw e;
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
							// An interruption during login counts as a failed login.
							throw new NotLoggedInException();
						}

						responseReceived(response);

					} catch (ServerErrorResponseException e) {
						responseReceived(e);
					} catch (NotLoggedInException e) {
						Log.e(LOG_TAG, "Failed to login before the activation code request." + e.getMessage());
						presentErrorDialogWithMessageAndListener(getResources().getString(R.string.err_unsuccessful_login), null);
					} catch (ServerFailureException e) {
						Log.e(LOG_TAG, "Failed to process the activation code response." + e.getMessage());
						presentErrorDialogWithMessageAndListener(e.getMessage(), null);
					}

				}
			}.start();

		} catch (IllegalArgumentException e) {
			presentErrorDialogWithMessageAndListener(e.getMessage() + " " + getResources().getString(R.string.check_and_try_again), null);
		}
	}
	
	private void responseReceived(MashapeResponse<SimpleSuccessfulResponse> response) {
		// Runs on the request thread.
		Log.d(LOG_TAG, "Response code for activation code request: " + response.getCode());
		
		final Activity activity = getActivity();
		// A detached fragment has no activity, so the result is dropped rather than posted to
		// null.
		if (activity == null) {
			return;
		}
		// Dismissing and the success callback run on the UI thread, so the parent's callback runs
		// there after this dialog is closed.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// the code was sent
				dismiss();							
				doOnSuccess();
			}
		});
	}
	
	private void responseReceived(ServerErrorResponseException response) {
		Log.w(LOG_TAG, "Received error code for activation code request: " + response.getErrorCode());
		// Without an activity the message resources cannot be read, so the error is only logged.
		if (getActivity() == null) {
			return;
		}
		
		// Codes 629, 630 and 631 add the illegal_email text after the server's message; any other
		// code shows the message alone.
		switch (response.getErrorCode()) {
		case 629:
			presentErrorDialogWithMessageAndListener(response.getMessage() + " " + getResources().getString(R.string.illegal_email), null);
			break;
		case 630:
			presentErrorDialogWithMessageAndListener(response.getMessage() + " " + getResources().getString(R.string.illegal_email), null);
			break;		
		case 631:
			presentErrorDialogWithMessageAndListener(response.getMessage() + " " + getResources().getString(R.string.illegal_email), null);
			break;
				
		default:
			presentErrorDialogWithMessageAndListener(response.getMessage(), null);
			break;
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Leaving the screen closes the dialog, and because onCreateDialog calls init, the email
		// is cleared the next time it opens.
		dismiss();
	}

}
