/*
 * Shows every Relationship value as a checkbox row in the list of a ListDialog and tracks which
 * display names are ticked. The adapter is built and attached in onStart, after the superclass has
 * set up listView. Three flags passed through setSelected force the state of the friends, dating
 * and serious rows each time those rows are bound. getView adds selected names to the shared
 * selectedRelationships list, and checkbox clicks add names to or remove them from the same list.
 * Callers read the result through getSelectedRelationships.
 */
package com.priverix.facereview.fragments.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.priverix.facereview.R;
import com.priverix.facereview.data.RelationshipItem;

import hu.obteren.facereview.common.util.Relationship;

import java.util.ArrayList;

public class RelationshipListDialog extends ListDialog {

	/**
	 * Display names of ticked rows, in the order they were first bound as selected or ticked. Both
	 * getView and the checkbox listener write to it.
	 */
	private ArrayList<String>	selectedRelationships	= new ArrayList<String>();
	/**
	 * Wanted states for the three matching rows. They are read on every bind of those rows, and
	 * checkbox clicks never change them.
	 */
	private boolean				selectedFriends, selectedDating, selectedSerious;

	public RelationshipListDialog() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
		// A new adapter is created on each start, so every item begins unselected and only the
		// flags restore the three known rows.
		ListAdapter listAdapter = createListAdapter();
		listView.setAdapter(listAdapter);
		listView.setCacheColorHint(0);
	}

	/**
	 * This list is filled while rows are bound and follows each tap on a checkbox.
	 */
	public ArrayList<String> getSelectedRelationships() {
		return selectedRelationships;
	}

	/**
	 * Takes effect at the next bind of the friends, dating and serious rows, overriding whatever
	 * state their items hold.
	 */
	public void setSelected(boolean friends, boolean dating, boolean serious) {
		selectedFriends = friends;
		selectedDating = dating;
		selectedSerious = serious;
	}

	private MyCustomAdapter createListAdapter() {
		ArrayList<RelationshipItem> arrayList = new ArrayList<RelationshipItem>();
		// One item per enum value, in declaration order, all unselected. The item name is the
		// display value, which is later used to match rows and is what selectedRelationships
		// stores.
		for (Relationship relationship : Relationship.values()) {
			arrayList.add(new RelationshipItem(relationship.getDisplayValue(), false));
		}
		MyCustomAdapter myCustomAdapter = new MyCustomAdapter(getActivity().getApplicationContext(), R.layout.list_item_with_checkbox, arrayList);
		return myCustomAdapter;
	}

	private class MyCustomAdapter extends ArrayAdapter<RelationshipItem> {
		/**
		 * A second list holding the same item objects, so a position maps straight to the
		 * RelationshipItem whose state getView and the listener change.
		 */
		private ArrayList<RelationshipItem>	relationshipList	= new ArrayList<RelationshipItem>();

		public MyCustomAdapter(Context context, int textViewResourceId, ArrayList<RelationshipItem> countryList) {
			super(context, textViewResourceId, countryList);
			this.relationshipList.addAll(countryList);
		}

		private class ViewHolder {
			TextView	name;
			CheckBox	checkBox;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			Log.v("ConvertView", String.valueOf(position));

			ViewHolder holder;

			if (convertView == null) {
				LayoutInflater vi = (LayoutInflater) getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = vi.inflate(R.layout.list_item_with_checkbox, null);

				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.item_textview);
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.item_checkBox);
				convertView.setTag(holder);

				// The listener is attached once per inflated row. It finds its item through the
				// checkbox tag, which is reset on every bind, so a recycled row acts on the item
				// it currently shows.
				holder.checkBox.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						CheckBox cb = (CheckBox) v;
						RelationshipItem relationship = (RelationshipItem) cb.getTag();
						Toast.makeText(getActivity().getApplicationContext(), "Clicked on Checkbox: " + cb.getText() + " is " + cb.isChecked(), Toast.LENGTH_LONG).show();
						relationship.setSelected(cb.isChecked());
						if (cb.isChecked()) {
							selectedRelationships.add(relationship.getName());
						} else {
							// remove(Object) drops the first equal name and does nothing if the
							// name is absent.
							selectedRelationships.remove(relationship.getName());
						}
					}
				});
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			RelationshipItem relationship = relationshipList.get(position);
			holder.name.setText(relationship.getName());

			// For these three relationships the flags set the item's state, and the checkbox shows
			// the item. Rows are matched by display value.
			if (relationship.getName().equals(Relationship.FRIENDS.getDisplayValue())) {
				if (selectedFriends) {
					relationship.setSelected(true);
				} else {
					relationship.setSelected(false);
				}
			} else if (relationship.getName().equals(Relationship.DATING.getDisplayValue())) {
				if (selectedDating) {
					relationship.setSelected(true);
				} else {
					relationship.setSelected(false);
				}
			} else if (relationship.getName().equals(Relationship.SERIOUS.getDisplayValue())) {
				if (selectedSerious) {
					relationship.setSelected(true);
				} else {
					relationship.setSelected(false);
				}
			}
			// Setting the checked state in code does not fire the OnClickListener, so binding
			// alone changes the list only through the check below.
			holder.checkBox.setChecked(relationship.getSelected());
			
			// The tag must be updated after recycling, or a click would change the item the row
			// showed before.
			holder.checkBox.setTag(relationship);
			
			// This runs on every bind of a selected row, including rebinds of a recycled view, so a
			// name already listed is not added again.
			if (relationship.getSelected() && !selectedRelationships.contains(relationship.getName())) {
				selectedRelationships.add(relationship.getName());
			}
			
			return convertView;
		}

	}

}
