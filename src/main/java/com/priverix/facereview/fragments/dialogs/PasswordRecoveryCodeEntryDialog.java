/*
 * Collects an email, a recovery code and a new password typed twice, asks the server to reset the
 * password and, once the server accepts, logs the user in with the new password. Each form row
 * opens a TextInputDialog whose OK listener stores the typed text in a field and passes the input
 * dialog to dialogChanged, and updateValues draws those fields back into the rows. The send button
 * checks the input on the UI thread, then runs the reset request, and the login that follows a
 * successful reply, on a new background thread. Server error codes and failures end in an error
 * dialog.
 */
package com.priverix.facereview.fragments.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.priverix.facereview.R;
import com.priverix.facereview.data.DataAccessObject;
import com.priverix.facereview.data.NotLoggedInException;
import com.priverix.facereview.data.ServerErrorResponseException;
import com.priverix.facereview.data.ServerFailureException;
import com.priverix.facereview.data.Utils;
import com.priverix.facereview.data.Validator;
import com.priverix.facereview.view.FormItem;
import com.mashape.client.exception.InvalidJsonResponseException;
import com.mashape.client.http.MashapeResponse;

import hu.obteren.facereview.data.SimpleSuccessfulResponse;

/**
 * The entered values live only in this fragment's fields. init clears all four, and setEmailValue
 * can fill in the email before the dialog is shown, because onCreateDialog does not clear
 * anything.
 */
public class PasswordRecoveryCodeEntryDialog extends FacereviewSherlockDialogFragment {
	/**
	 * Tag for every log line from this dialog, taken from the class's full name.
	 */
	private static final String LOG_TAG = PasswordRecoveryCodeEntryDialog.class.getName();
	
	/**
	 * Form rows are bound in onCreateDialog and must exist before updateValues runs.
	 */
	private FormItem emailForm;
	private FormItem codeForm;
	private FormItem passwordForm;
	private FormItem passwordRepeatForm;

	// values
	private String emailValue;
	/**
	 * A null or empty value means not entered yet, and updateValues shows it as the not_set text.
	 */
	private String codeValue;
	private String passwordValue;
	private String passwordRepeatValue;

	// callback dialogs
	private TextInputDialog emailDialog;
	/**
	 * Each field holds the input dialog currently open for its row so that its OK listener can
	 * read the value; the field is set back to null once OK is handled.
	 */
	private TextInputDialog codeDialog;
	private TextInputDialog passwordDialog;
	private TextInputDialog passwordRepeatDialog;

	public static PasswordRecoveryCodeEntryDialog newInstance() {
		return new PasswordRecoveryCodeEntryDialog();
	}

	public PasswordRecoveryCodeEntryDialog() {
		super(R.layout.password_recovery_code_entry_dialog, R.string.password_recovery_code_entry_title);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The base call must run first because it supplies the inflated view that the lookups
		// below search.
		super.onCreateDialog(savedInstanceState);

		emailForm = (FormItem) view.findViewById(R.id.password_recovery_code_entry_email_field);
		codeForm = (FormItem) view.findViewById(R.id.password_recovery_code_entry_code_field);
		passwordForm = (FormItem) view.findViewById(R.id.password_recovery_code_entry_password_field);
		passwordRepeatForm = (FormItem) view.findViewById(R.id.password_recovery_code_entry_password_repeat_field);
		
		// The fragment handles clicks for all four rows and the send button itself, and onClick
		// tells them apart by view id.
		emailForm.setOnClickListener(this);
		codeForm.setOnClickListener(this);
		passwordForm.setOnClickListener(this);
		passwordRepeatForm.setOnClickListener(this);
		
		view.findViewById(R.id.password_recovery_code_entry_button).setOnClickListener(this);

		// Fills the rows from the current values, so an email passed in through setEmailValue
		// shows at once.
		updateValues();

		return build();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.password_recovery_code_entry_email_field:
			showEmailDialog();
			break;
		case R.id.password_recovery_code_entry_code_field:
			showCodeDialog();
			break;
		case R.id.password_recovery_code_entry_password_field:
			showPasswordDialog();
			break;
		case R.id.password_recovery_code_entry_password_repeat_field:
			showPasswordRepeatDialog();
			break;
		case R.id.password_recovery_code_entry_button:
			sendPasswordChangeRequest();
			break;
		default:
			// Any other view id is only logged.
			Log.w(LOG_TAG, "Unhandled event source " + v.toString());
			break;
		}
	}

	
	/*
	 * Email/username
	 */

	private void showEmailDialog() {
		emailDialog = new com.priverix.facereview.fragments.dialogs.TextInputDialog();
		emailDialog.setInputMode(TextInputDialog.TextInputType.INPUT_EMAIL);
		// Prefills the input with the current email, which may be null.
		emailDialog.setDefaultValue(emailValue);
		emailDialog.setTitle(getResources().getString(R.string.enter_your_email));
		emailDialog.show(getActivity().getSupportFragmentManager(), "EmailDialog");

		emailDialog.setOkListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Takes the entered text as it is; nothing is checked until the send button is
				// pressed.
				emailValue = emailDialog.getValue();
				dialogChanged(emailDialog);
				emailDialog = null;
			}
		});
	}
	
	
	/*
	 * Activation Code
	 */

	private void showCodeDialog() {
		codeDialog = new com.priverix.facereview.fragments.dialogs.TextInputDialog();
		codeDialog.setDefaultValue(codeValue);
		codeDialog.setTitle(getResources().getString(R.string.please_type_your_activation_code));
		codeDialog.show(getActivity().getSupportFragmentManager(), "ActivationCodeDialog");

		codeDialog.setOkListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				codeValue = codeDialog.getValue();
				dialogChanged(codeDialog);
				codeDialog = null;
			}
		});
	}
	
	
	/*
	 * Password
	 */

	private void showPasswordDialog() {
		passwordDialog = new com.priverix.facereview.fragments.dialogs.TextInputDialog();
		passwordDialog.setDefaultValue(passwordValue);
		passwordDialog.setTitle(getResources().getString(R.string.enter_your_passw));
		passwordDialog.show(getActivity().getSupportFragmentManager(), "PasswordDialog");

		passwordDialog.setOkListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				passwordValue = passwordDialog.getValue();
				dialogChanged(passwordDialog);
				passwordDialog = null;
			}
		});
	}
	
	
	/*
	 * Password repeat
	 */

	private void showPasswordRepeatDialog() {
		passwordRepeatDialog = new com.priverix.facereview.fragments.dialogs.TextInputDialog();
		passwordRepeatDialog.setDefaultValue(passwordRepeatValue);
		passwordRepeatDialog.setTitle(getResources().getString(R.string.enter_your_passw_again));
		passwordRepeatDialog.show(getActivity().getSupportFragmentManager(), "PasswordRepeatDialog");

		passwordRepeatDialog.setOkListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				passwordRepeatValue = passwordRepeatDialog.getValue();
				dialogChanged(passwordRepeatDialog);
				passwordRepeatDialog = null;
			}
		});
	}
	
	
	/*
	 * The send button
	 */
	
	private void sendPasswordChangeRequest() {
		// Checks run in the order email, code, passwords. The first failing check throws
		// IllegalArgumentException, so no request thread starts and its message is shown instead.
		Validator validator = new Validator();
		try {
			validator.validateEmail(getActivity(), emailValue);
			validator.validatePasswordRecoveryCode(getActivity(), codeValue);
			validator.validatePasswords(getActivity(), passwordValue, passwordRepeatValue);
			

			// The request and the login that follows both block, so they run on a new thread, off
			// the UI thread.
			new Thread() {
				@Override
				public void run() {
					try {
						DataAccessObject dao = app.getDao();

						MashapeResponse<SimpleSuccessfulResponse> response = null;
						try {
							if (dao.getApplication().isLoggedIn()) {
								// The password goes out as the value returned by
								// Utils.computeSumNoException, not as the typed text;
								// responseReceived uses the same derivation for the login.
								response = dao.resetPassword(emailValue, codeValue, Utils.computeSumNoException(passwordValue));
							} else {
								// not logged in yet: log in first, then send the request
								if (dao.getApplication().loginSafe()) {
									response = dao.resetPassword(emailValue, codeValue, Utils.computeSumNoException(passwordValue));
								} else {
									throw new NotLoggedInException();
								}
							}
						} catch (InvalidJsonResponseException e) {
							// A reply that cannot be parsed becomes a ServerFailureException,
							// whose message is shown to the user.
							throw new ServerFailureException("Error processing server response!", e);
						} catch (RuntimeException e) {
							// Parse errors can also arrive wrapped in a RuntimeException. Only
							// those are converted; any other runtime error is rethrown and leaves
							// the thread.
							if (e.getCause() instanceof InvalidJsonResponseException) {
								throw new ServerFailureException("Error processing server response!", e.getCause());
							} else {
								throw e;
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
							// An interrupted login is handled the same way as a failed one.
							throw new NotLoggedInException();
						}

						// Reached only after a request was made, so response is not null here.
						responseReceived(response);

					} catch (ServerErrorResponseException e) {
						// The server answered with an error code, which the overload taking the
						// exception handles.
						responseReceived(e);
					} catch (NotLoggedInException e) {
						Log.e(LOG_TAG, "Failed to login before the password reset request." + e.getMessage());
						presentErrorDialogWithMessageAndListener(getResources().getString(R.string.err_unsuccessful_login), null);
					} catch (ServerFailureException e) {
						Log.e(LOG_TAG, "Failed to process the password reset response." + e.getMessage());
						presentErrorDialogWithMessageAndListener(e.getMessage(), null);
					}

				}
			}.start();

		} catch (IllegalArgumentException e) {
			// Shows the validator's message followed by the check_and_try_again text.
			presentErrorDialogWithMessageAndListener(e.getMessage() + " " + getResources().getString(R.string.check_and_try_again), null);
		}
	}
	
	
	/*
	 * Utilities
	 */

	@Override
	protected void updateValues() {
		// email/username
		emailForm.setValue(emailValue == null || emailValue.length() == 0  ? getResources().getString(R.string.not_set) : emailValue);
		// activation code
		codeForm.setValue(codeValue == null || codeValue.length() == 0  ? getResources().getString(R.string.not_set) : codeValue);
		// password
		passwordForm.setValue(passwordValue == null || passwordValue.length() == 0  ? getResources().getString(R.string.not_set) : maskPassword(passwordValue));
		// password again
		passwordRepeatForm.setValue(passwordRepeatValue == null || passwordRepeatValue.length() == 0  ? getResources().getString(R.string.not_set) : maskPassword(passwordRepeatValue));
	}

	/**
	 * Clears all four values; the form rows keep their text until updateValues runs again.
	 */
	@Override
	public void init() {
		this.emailValue = null;
		this.codeValue = null;
		this.passwordValue = null;
		this.passwordRepeatValue = null;
	}
	
	/**
	 * Returns one asterisk per character, so "abc1" becomes "****", and the rows reveal only a
	 * password's length.
	 */
	private String maskPassword(String word) {
		StringBuilder sb = new StringBuilder();
		
		for (int i = 0; i < word.length(); i++) {
			sb.append("*");
		}
		
		return sb.toString();
	}
	
	/**
	 * Called on the request thread after the server accepts the reset. It logs in with the email
	 * and the newly derived password, and only when that login succeeds does it dismiss this
	 * dialog and run the success callback.
	 */
	private void responseReceived(MashapeResponse<SimpleSuccessfulResponse> response) {
		Log.d(LOG_TAG, "Response code for password reset request: " + response.getCode());
		
		try {
			app.login(emailValue, Utils.computeSumNoException(passwordValue));
			dismiss();
			doOnSuccess();
		} catch (NotLoggedInException e) {
			Log.e(LOG_TAG, "Failed to login with the newly created password." + e.getMessage());
			presentErrorDialogWithMessageAndListener(getResources().getString(R.string.err_unsuccessful_login), null);
		} catch (ServerFailureException e) {
			Log.e(LOG_TAG, "Failed to login with the newly created password." + e.getMessage());
			presentErrorDialogWithMessageAndListener(getResources().getString(R.string.err_unsuccessful_login), null);
		} catch (InterruptedException e) {
			Log.e(LOG_TAG, "Failed to login with the newly created password." + e.getMessage());
			presentErrorDialogWithMessageAndListener(getResources().getString(R.string.err_unsuccessful_login), null);
		}
		
	}
	
	/**
	 * Every error code, whether 632, 633 or any other, shows the server's own message.
	 */
	private void responseReceived(ServerErrorResponseException response) {
		Log.w(LOG_TAG, "Received error code for activation code request: " + response.getErrorCode());
		
		switch (response.getErrorCode()) {
		case 632:
			presentErrorDialogWithMessageAndListener(response.getMessage(), null);
			break;
		case 633:
			presentErrorDialogWithMessageAndListener(response.getMessage(), null);
			break;
		default:
			presentErrorDialogWithMessageAndListener(response.getMessage(), null);
			break;
		}
	}

	/**
	 * Must be called before the dialog is shown for the email row to be prefilled, since
	 * onCreateDialog draws whatever value is set.
	 */
	public void setEmailValue(String emailValue) {
		this.emailValue = emailValue;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// The dialog closes on pause, but the values stay in the fields for the next showing,
		// because nothing here clears them.
		dismiss();
	}
}
