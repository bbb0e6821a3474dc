/*
 * Asks for a birth year in a text field and uses its own OK button from the layout rather than a
 * builder button. That way a click can keep the dialog open on bad input instead of always
 * dismissing it. The caller must set the OK listener before the button is tapped, and reads the
 * year with getBirthYearValue.
 */
package com.priverix.facereview.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.priverix.facereview.R;

public class BirthYearInputDialog extends CustomDialogFragment{
	private String title;
	private DialogInterface.OnClickListener okListener;
	private int birthYearValue;
	private EditText birthYearInput;
	private Button okBtn;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		LayoutInflater inflater = (LayoutInflater) getActivity().getApplicationContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE);
        View birthYearInputLayout = inflater.inflate(R.layout.dialog_birthyearinput, null);
		
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	
        builder.setTitle(title).setView(birthYearInputLayout);
		
        birthYearInput = (EditText) birthYearInputLayout.findViewById(R.id.birthYearInputField);
        okBtn = (Button) birthYearInputLayout.findViewById(R.id.birthYearOkBtn);
        okBtn.setText(this.getResources().getString(R.string.ok));
        okBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {				
				// Empty or non-numeric text keeps the dialog open; a year goes to the OK listener,
				// which reads it with getBirthYearValue.
				try {
					birthYearValue = Integer.valueOf(birthYearInput.getText().toString());
				} catch (NumberFormatException e) {
					return;
				}
				// The value is stored before the call, so the listener can read the new year. It
				// gets the dialog and BUTTON_POSITIVE as a standard positive button would pass
				// them.
				okListener.onClick(getDialog(), DialogInterface.BUTTON_POSITIVE);
				dismiss();
			}
		});
		
        Dialog dialog = builder.create();
	
        return dialog;
	}
	
	
	
	public void setOkListener(DialogInterface.OnClickListener okListener) {
		this.okListener = okListener;
	}
	
	/**
	 * Returns 0 until a parsable year has been entered.
	 */
	public int getBirthYearValue() {
		return birthYearValue;
	}
	
	

}
