/*
 * Lists every Sex value as a gender filter choice, sorted by its localized display text, and
 * highlights the currently selected one. onStart builds the adapter; onCreateDialog only styles
 * the no-filter button, whose label and icon show whether a gender is selected.
 */
package com.priverix.facereview.fragments.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.priverix.facereview.R;

import hu.obteren.facereview.common.util.Sex;

import java.util.Arrays;
import java.util.Comparator;

public class GenderListDialog extends ListDialog {

	private Sex selectedGender;

	/**
	 * The inherited title is set here as a plain string.
	 */
	public GenderListDialog(String title) {
		this.title = title;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();

		ListAdapter listAdapter = this.createListAdapter();
		listView.setAdapter(listAdapter);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		
		buttonNoFilter.setTextSize(12.0f);
		// selectedGender is read at this point, so it must be set before the dialog is created for
		// the button to show the clear-filter state.
		if (selectedGender != null) {
			buttonNoFilter.setText(R.string.clear_filter_gender);
			buttonNoFilter.setCompoundDrawablesWithIntrinsicBounds(R.drawable.filter_indicator_enabled, 0, 0, 0);
			
		} else {
			buttonNoFilter.setText(R.string.gender_no_filter);
			buttonNoFilter.setCompoundDrawablesWithIntrinsicBounds(R.drawable.filter_indicator_disabled, 0, 0, 0);
		}

		return dialog;
	}

	private ArrayAdapter<Sex> createListAdapter() {

		Sex[] genderList = Sex.values();
		// The sort compares display strings taken from the activity's resources, so the order
		// follows the current language rather than the enum's declaration order.
		Arrays.sort(genderList, new Comparator<Sex>() {

			@Override
			public int compare(Sex lhs, Sex rhs) {
				return lhs.getDisplayValue(getActivity()).compareTo(rhs.getDisplayValue(getActivity()));
			}
		});

		ArrayAdapter<Sex> arrayAdapter = new ArrayAdapter<Sex>(getActivity(), android.R.layout.simple_list_item_1,
				android.R.id.text1) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				View newView = super.getView(position, convertView, parent);

				Sex gender = getItem(position);
				((TextView) newView.findViewById(android.R.id.text1)).setText(gender.getDisplayValue(getActivity()));

				// An enum's equals with a null selectedGender is false, so when nothing is
				// selected no row is highlighted.
				if (gender.equals(selectedGender)) {
					newView.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_background));
				} else {
					newView.setBackgroundDrawable(null);
				}

				return newView;
			}

		};
		for (Sex s : genderList) {
			arrayAdapter.add(s);
		}
		return arrayAdapter;
	}

	public Sex getSelectedGender() {
		return selectedGender;
	}

	public void setSelectedGender(Sex selectedGender) {
		this.selectedGender = selectedGender;
	}

}
