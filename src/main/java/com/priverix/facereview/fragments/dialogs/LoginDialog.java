/*
 * Login form dialog for the personal settings screen. The positive button starts a worker thread
 * that reads both fields, transforms the password, validates the input and calls the application's
 * login. On success it asks the parent fragment, on the UI thread, to switch tabs. Each failure
 * kind is turned into an error message shown through the parent, which then reopens the login
 * dialog, except for unexpected exceptions. Text watchers copy the typed values into fields that
 * refill the inputs whenever the dialog is rebuilt. The dialog must be a child of
 * PersonalSettingsFragment, because the parent fragment is cast to that type.
 */
package com.priverix.facereview.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.priverix.facereview.FaceReviewApplication;
import com.priverix.facereview.R;
import com.priverix.facereview.data.ErrorCodes;
import com.priverix.facereview.data.ServerErrorResponseException;
import com.priverix.facereview.data.ServerFailureException;
import com.priverix.facereview.data.Utils;
import com.priverix.facereview.data.Validator;
import com.priverix.facereview.fragments.tabs.PersonalSettingsFragment;
import com.priverix.facereview.view.FormItem;

public class LoginDialog extends SherlockDialogFragment {

    /**
     * Form item wrappers that get their titles and button mode in initializeGUI.
     */
    private FormItem nameLabel;
    private FormItem passwLabel;

    private EditText nameInputField;
    private EditText passwInputField;

    /**
     * Application object taken in onCreate; the login thread calls login on it.
     */
    FaceReviewApplication app;
    /**
     * Taken in onCreate so the worker thread builds its messages from this reference rather than
     * through the fragment.
     */
    private Resources resources;

    /**
     * Latest typed text, kept by the text watchers. onCreateDialog writes it back into the fields,
     * so a rebuilt dialog keeps the user's input.
     */
    private String nameValue;
    private String passwValue;

    /**
     * Read once when the negative button is built; it must be set before the dialog is created.
     * When null, cancel only dismisses.
     */
    private DialogInterface.OnClickListener cancelListener;
    @SuppressWarnings("unused")
    private DialogInterface.OnClickListener loginListener;

    public static LoginDialog newInstance() {
        return new LoginDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Requires the application context to be a FaceReviewApplication; any other type throws
        // ClassCastException here.
        app = (FaceReviewApplication) getActivity()
                .getApplicationContext();

        resources = getActivity().getResources();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.login_view, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.setting_login))
                .setView(view);
        builder.setPositiveButton(R.string.setting_login,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Captured while attached, since the thread may finish after dismissal.
                        final PersonalSettingsFragment parent = (PersonalSettingsFragment) getParentFragment();
                        // The login runs off the UI thread. Any result that needs the UI goes back
                        // through the parent fragment captured above.
                        Thread loginThread = new Thread(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    final String userName = getName();
                                    // Validate input parameters
                                    String encryptedPassw = Utils
                                            .computeSumNoException(getPassword());
                                    // Validation comes after the transformation but before login,
                                    // so invalid input never reaches app.login.
                                    new Validator()
                                            .validateLogin(parent.getActivity(), userName,
                                                    getPassword());
                                    app.login(userName, encryptedPassw);

                                    // The tab switch touches views, so it is posted to the UI
                                    // thread of the parent's activity.
                                    parent.getActivity().runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            parent.jumptToFlirtTab();
                                        }
                                    });

                                } catch (IllegalArgumentException e) {
                                    // Any IllegalArgumentException raised in the try block, such
                                    // as from validation, is shown as its message followed by the
                                    // "check and try again" text. Confirming the error dialog
                                    // reopens the login dialog.
                                    String message = e
                                            .getMessage()
                                            + " "
                                            + resources
                                            .getString(R.string.check_and_try_again);
                                    parent.presentErrorDialogWithMessageAndListener(
                                                    message,
                                                    new DialogInterface.OnClickListener() {

                                                        @Override
                                                        public void onClick(
                                                                DialogInterface dialog,
                                                                int which) {
                                                            parent.presentLoginDialog();
                                                        }
                                                    });
                                } catch (ServerErrorResponseException e) {
                                    // An error id with no ErrorCodes entry gives null, which leads
                                    // to key 0 below and the generic message.
                                    ErrorCodes errorCode = ErrorCodes.getErrorCodeKeyById(
                                            e.getErrorCode());
                                    // Maps the server error code to a string resource by name; 0
                                    // means no such resource, or a code the app does not know.
                                    int key = errorCode == null ? 0 : resources.getIdentifier(errorCode.getKeyName(), "string",
                                            "com.priverix.facereview");

                                    final String errorMessage;
                                    if (key == 0) {
                                        // Falls back to the generic unknown-error message.
                                        errorMessage = resources.getString(R.string.unknown_error);
                                    } else {
                                    	errorMessage = resources.getString(key);
                                    }

										// As with the other known failures, dismissing the error
										// reopens the login dialog so the user can retry.
										parent.presentErrorDialogWithMessageAndListener(
												errorMessage,
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														parent.presentLoginDialog();
													}
												});

                                } catch (ServerFailureException e) {
                                    // Shows the exception's own message, again with a listener
                                    // that reopens the login dialog.
                                    parent.presentErrorDialogWithMessageAndListener(
                                                    e.getMessage(),
                                                    new DialogInterface.OnClickListener() {

                                                        @Override
                                                        public void onClick(
                                                                DialogInterface dialog,
                                                                int which) {
                                                            parent.presentLoginDialog();
                                                        }
                                                    });
                                } catch (Exception e) {
                                    // Any other exception shows an error with a null message and a
                                    // null listener, so the login dialog is not reopened.
                                    parent.presentErrorDialogWithMessageAndListener(null,
                                            null);
                                }
                            }
                        });

                        loginThread.start();
                    }
                });
        builder.setNegativeButton(R.string.cancel, cancelListener);


        nameLabel = (FormItem) view.findViewById(R.id.loginNameFormItem);
        passwLabel = (FormItem) view.findViewById(R.id.loginPasswFormItem);

        nameInputField = (EditText) view.findViewById(R.id.loginNameField);
        passwInputField = (EditText) view.findViewById(R.id.loginPasswField);

        // Restores text captured by the watchers, so values typed before the dialog was rebuilt
        // are not lost.
        if (nameValue != null) {
            nameInputField.setText(nameValue);
        }
        if (passwValue != null) {
            passwInputField.setText(passwValue);
        }

        nameInputField.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, keeping nameValue equal to the field text.
                nameValue = nameInputField.getText().toString();
            }
        });

        passwInputField.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps passwValue in step with the password field on every edit.
                passwValue = passwInputField.getText().toString();
            }
        });

        initializeGUI();
        return builder.create();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // By this point onCreateDialog has set the input fields and the dialog exists. Focus goes
        // to the name field and the soft keyboard is asked to show when the window appears.
        nameInputField.requestFocus();
        this.getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private void initializeGUI() {
        nameLabel.changeToButtonMode();
        passwLabel.changeToButtonMode();

        nameLabel.setTitle(getResources().getString(R.string.setting_username));
        passwLabel.setTitle(getResources().getString(R.string.setting_passw));

        nameInputField.setSingleLine(true);
        passwInputField.setSingleLine(true);

        // The class and variation flags together mark the field as password text. The
        // transformation method masks the characters as they are shown.
        passwInputField.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
                | InputType.TYPE_CLASS_TEXT);
        passwInputField.setTransformationMethod(PasswordTransformationMethod
                .getInstance());
    }

    /**
     * Reads the field's current text at call time; the login thread calls it after the button is
     * pressed.
     */
    public String getName() {
        return nameInputField.getText().toString();
    }

    public String getPassword() {
        return passwInputField.getText().toString();
    }

    public void setCancelListener(
            DialogInterface.OnClickListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public void setLoginListener(DialogInterface.OnClickListener loginListener) {
        this.loginListener = loginListener;
    }
}
