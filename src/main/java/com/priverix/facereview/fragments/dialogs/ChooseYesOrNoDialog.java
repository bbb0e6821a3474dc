/*
 * Shows a two-row list with the localized yes and no answers and highlights the row whose text
 * equals selectedValueString. The adapter is rebuilt in onStart each time the fragment starts,
 * using the listView and title inherited from ListDialog. setSelectedValueString must be called
 * with a non-null value before the rows are drawn, since getView calls equals on it.
 */
package com.priverix.facereview.fragments.dialogs;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.priverix.facereview.R;

public class ChooseYesOrNoDialog  extends ListDialog {

	private String selectedValueString;
	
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
    
	private ArrayAdapter<String> createListAdapter() {
		final String[] answers = { getResources().getString(R.string.yes), getResources().getString(R.string.no) };

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, android.R.id.text1) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
							
				// Put the String into the text view
				String answerValue = getItem(position);
				
			    TextView textView = (TextView) view.findViewById(android.R.id.text1);
				textView.setText(answerValue);
				
				// Highlight the row of the selected value
				if (selectedValueString.equals(answerValue))
					view.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_background));
				else
					view.setBackgroundDrawable(null);

				return view;
			}
		};
				
		// The adapter starts empty and gets the answers in order, so yes is row 0 and no is row 1.
		int listSize = answers.length;
		for(int i=0; i < listSize; i++) {			
			adapter.add(answers[i]);			
		}
		return adapter;		
	}
	
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getSelectedValueString() {
		return selectedValueString;
	}

	public void setSelectedValueString(String selectedValueString) {
		this.selectedValueString = selectedValueString;
	}
}
