/*
 * Shows two password fields with a short note, for entering a new password and repeating it.
 * Callers set the title, OK listener, single-line mode and input mode before the dialog is built,
 * and in the listener they read the two values with the getters. The OK button exists only if a
 * listener was set; the cancel button always closes without a callback. Typed text is masked only
 * when the input mode is INPUT_PASSWORD.
 */
package com.priverix.facereview.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.priverix.facereview.R;
import com.priverix.facereview.view.FormItem;

public class ChangePasswordDialog extends CustomDialogFragment {
	
	public enum TextInputType { INPUT_NAME, INPUT_EMAIL, INPUT_PASSWORD }
		
	private DialogInterface.OnClickListener okListener;
	private String title;
	private String defaultValue;
	private TextInputType textInputType;
	
	private EditText password;
	private EditText passwordAgain;
	private FormItem passwordFormItem;
	private FormItem passwordAgainFormItem;
	private TextView aboutChangePassword;
	
	private boolean singleLine;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {		
		LayoutInflater inflater = (LayoutInflater) getActivity().getApplicationContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE);
        View changePasswordLayout = inflater.inflate(R.layout.dialog_change_password, null);
		
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	
        builder.setTitle(title).setView(changePasswordLayout);

		// Without a listener, only the cancel button is added.
		if(okListener != null)
        	builder.setPositiveButton(R.string.ok, okListener);
		
        builder.setNegativeButton(R.string.cancel, null);

       	passwordFormItem = (FormItem) changePasswordLayout.findViewById(R.id.passwordFormItem);
       	passwordFormItem.changeToButtonMode();       	
        password = (EditText) changePasswordLayout.findViewById(R.id.passwordInputField);

        passwordAgainFormItem = (FormItem) changePasswordLayout.findViewById(R.id.passwordAgainFormItem);
        passwordAgainFormItem.changeToButtonMode();
        passwordAgain = (EditText) changePasswordLayout.findViewById(R.id.passwordAgainInputField);

        aboutChangePassword = (TextView) changePasswordLayout.findViewById(R.id.aboutChangePassword);

        // Default values
        passwordFormItem.setTitle(this.getResources().getString(R.string.setting_passw));
    	// Both fields start empty each time the dialog is built.
    	password.setText("");

        passwordAgainFormItem.setTitle(this.getResources().getString(R.string.setting_passw_again));
    	passwordAgain.setText("");
        
    	aboutChangePassword.setText(R.string.about_change_password);
    	
        // singleLine is false unless setSingleLine was called first.
        password.setSingleLine(singleLine);
        passwordAgain.setSingleLine(singleLine);
    		            
        // The masking is set after setSingleLine, because that call replaces the transformation
        // method. If the order were swapped, the masking would be lost.
        if(textInputType == TextInputType.INPUT_PASSWORD) {
        	password.setInputType(InputType.TYPE_CLASS_TEXT  | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        	password.setTransformationMethod(PasswordTransformationMethod.getInstance());

        	passwordAgain.setInputType(InputType.TYPE_CLASS_TEXT  | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        	passwordAgain.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
         
        Dialog dialog = builder.create();
	
        return dialog;
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    	// DialogFragment builds the dialog before it calls onCreateView, so password and
    	// getDialog() are already set here.
    	password.requestFocus();
        // Asks for the soft keyboard to show when the dialog window gets focus.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        // The Fragment default returns null, so the dialog keeps the builder's layout as its
        // content.
        return super.onCreateView(inflater, container, savedInstanceState);
    }
    
    public void setSingleLine(boolean singleLine) {
    	this.singleLine = singleLine;
    }
    
	public void setOkListener(DialogInterface.OnClickListener okListener) {
		this.okListener = okListener;
	}
	
    public void setDefaultValue(String value) {
		this.defaultValue = value;
	}
	
	public void setInputMode(TextInputType mode) {
		textInputType = mode;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	/**
	 * Both getters need the fields created in onCreateDialog.
	 */
	public String getPasswordValue() {
		return password.getText().toString();
	}
	
	public String getPasswordAgainValue() {
		return passwordAgain.getText().toString();
	}
	
}
