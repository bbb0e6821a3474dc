/*
 * Shows one text field in an AlertDialog. The OK listener, default text, single-line mode and
 * password or email input type are all set through setters before the dialog is created.
 * onCreateDialog builds the dialog and keeps the EditText. onCreateView then focuses the field and
 * asks for the soft keyboard. getValue reads the field once onCreateDialog has run.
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

import com.priverix.facereview.R;

public class TextInputDialog extends CustomDialogFragment {
	
	public enum TextInputType {
		INPUT_NAME,
		INPUT_EMAIL,
		INPUT_PASSWORD;
	}
	
	/**
	 * When this is null no positive button is added, leaving only cancel.
	 */
	private DialogInterface.OnClickListener okListener;
	private String defaultValue;
	private String title;
	private EditText editText;
	private boolean singleLine;
	private boolean emailInput;
	private TextInputType textInputType;

	public TextInputDialog() {
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		LayoutInflater inflater = (LayoutInflater) this.getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View view = inflater.inflate(R.layout.dialog_textinput, null);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(title).setView(view);
		
		if (okListener != null) {
			builder.setPositiveButton(R.string.ok, okListener);
		}
		// A null listener still dismisses the dialog when cancel is pressed.
		builder.setNegativeButton(R.string.cancel, null);
		
		editText = (EditText)view.findViewById(R.id.textInputField);
		if (defaultValue != null) {
			editText.setText(defaultValue);
		}
		// This stays false unless setSingleLine was called.
		editText.setSingleLine(singleLine);
		// INPUT_NAME or no mode at all keeps the input type from the layout.
		if (textInputType == TextInputType.INPUT_PASSWORD) {
			// Class and variation flags are combined, and the transformation method masks each
			// typed character.
			editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
		} else if (textInputType == TextInputType.INPUT_EMAIL) {
			editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		}
		
		return builder.create();
	}
	
	/**
	 * Depends on onCreateDialog having already set editText and created the dialog, which
	 * DialogFragment does before calling onCreateView.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
	        @Nullable  Bundle savedInstanceState) {
		editText.requestFocus();
        getDialog().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	    return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	public void setSingleLine(boolean single) {
		this.singleLine = single;
	}
	
	public void setOkListener(DialogInterface.OnClickListener listener) {
		this.okListener = listener;
	}
	
	public void setDefaultValue(String value) {
		this.defaultValue = value;
	}
	
	public void setInputMode(TextInputType textInputType) {
		this.textInputType = textInputType;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
	/**
	 * editText stays null until onCreateDialog runs, so this may only be called after the dialog
	 * has been created.
	 */
	public String getValue() {
		return editText.getText().toString();
	}

}
