/*
 * Lists every SexualOrientation value in a ListDialog, showing each by its localized name and
 * marking the selected one with the tab background. The adapter is built in onStart, after the
 * superclass has set up listView. The value given to setSelectedSexualOrientation before start
 * decides which row is highlighted. The constructor stores the title in the inherited title field.
 */
package com.priverix.facereview.fragments.dialogs;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.priverix.facereview.R;

import hu.obteren.facereview.common.util.SexualOrientation;

public class SexualOrientationDialog extends ListDialog {
	
	private SexualOrientation selectedSexualOrienttion;

	public SexualOrientationDialog(String title) {
		this.title = title;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
		ListAdapter listAdapter = createListAdapter();
		listView.setAdapter(listAdapter);
	}

	private ArrayAdapter<SexualOrientation> createListAdapter() {
		SexualOrientation[] sexualOrientationList = SexualOrientation
				.values();
		ArrayAdapter<SexualOrientation> arrayAdapter = new ArrayAdapter<SexualOrientation>(
				getActivity(), android.R.layout.simple_list_item_1,
				android.R.id.text1) {
			public View getView(int position, View convertView,
					ViewGroup parent) {
				// The superclass inflates or recycles the row and fills text1 from toString. The
				// text is then replaced by the localized name.
				View newView = super.getView(position, convertView, parent);
				SexualOrientation item = getItem(position);
				((TextView) newView.findViewById(android.R.id.text1))
						.setText(item.getLocalizedName(getActivity()));
				// With no selection set, equals is false for every row and nothing is highlighted.
				// The else branch clears a highlight left on a recycled view.
				if (item.equals(selectedSexualOrienttion)) {
					Drawable drawable = getResources().getDrawable(
							R.drawable.tab_background);
					newView.setBackgroundDrawable(drawable);
				} else {
					newView.setBackgroundDrawable(null);
				}
				return newView;
			}
		};
		// Values are added one by one, so rows follow enum declaration order.
		for (SexualOrientation s : sexualOrientationList) {
			arrayAdapter.add(s);
		}
		return arrayAdapter;
	}

	public SexualOrientation getSelectedSexualOrienttion() {
		return selectedSexualOrienttion;
	}

	public void setSelectedSexualOrientation(
			SexualOrientation selectedSexualOrienttion) {
		this.selectedSexualOrienttion = selectedSexualOrienttion;
	}
}
