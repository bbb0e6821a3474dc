/*
 * Shows ages 1 to 100 as a list for picking the user's age, scrolled to the default age. The list
 * is rebuilt in onStart each time the fragment starts, using the title and listView inherited from
 * ListDialog.
 */
package com.priverix.facereview.fragments.dialogs;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import com.priverix.facereview.R;

public class AgeSelectDialog extends ListDialog {
	
	private int selectedAge;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		title = getActivity().getApplicationContext().getResources().getString(R.string.your_age);
		super.onCreate(savedInstanceState);	
	}

	@Override 
	public void onStart() {
		super.onStart();
		final String[] ages = new String[100];
		int positionToSelect = 0;
		for(int i=0; i<100;i++) {
			ages[i] = Integer.toString(i+1);
			// Row i shows age i+1, so age i sits in row i-1. A default of 30 selects row 29, and 0
			// or any age above 99 leaves row 0.
			if(selectedAge == i && i>0)
				positionToSelect = i-1;
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                this.getActivity().getApplicationContext(), 
                android.R.layout.simple_list_item_1,
                android.R.id.text1,
                ages);
		listView.setAdapter(adapter);
		listView.setSelection(positionToSelect);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setBackgroundColor(Color.WHITE);
		listView.setDivider(new ColorDrawable(getActivity().getResources().getColor(R.color.abs__primary_text_holo_light)));
		listView.setDividerHeight(1);
	}
	
	public void setDefaultAge(int age) {
		selectedAge = age;
	}	
}
