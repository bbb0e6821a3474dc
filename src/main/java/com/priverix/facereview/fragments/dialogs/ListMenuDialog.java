/*
 * Conversation menu shown as a list dialog with three fixed entries: photo gallery, person details
 * and delete conversation, at positions 0, 1 and 2. The title is set before the base class creates
 * the dialog. The adapter is attached in onStart, once onCreateDialog has produced the list view.
 * The click listener set through ListDialog receives those positions.
 */
package com.priverix.facereview.fragments.dialogs;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.priverix.facereview.R;

public class ListMenuDialog extends ListDialog {
    /**
     * Stored for callers through the getter and setter; nothing in this class reads it.
     */
    private String receiverName;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Assigned before super.onCreate so the title is already in place when the base class
        // builds the dialog.
        this.title = getActivity().getApplicationContext().getResources()
                .getString(R.string.list_menu_title_conversation);

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Done in onStart because listView only exists after onCreateDialog; each start builds a
        // fresh adapter.
        ListAdapter listAdapter = createListAdapter();
        listView.setAdapter(listAdapter);
    }

    private ArrayAdapter<String> createListAdapter() {

        // The entry order fixes the positions reported to the item click listener.
        String[] menuItems = {getString(R.string.photo_gallery), getString(R.string.view_person_details), getString(R.string.delete_conversation)};

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_1, android.R.id.text1) {


            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses the default row, then writes the item string into its text view.
                View newView = super.getView(position, convertView, parent);

                ((TextView) newView.findViewById(android.R.id.text1))
                        .setText(getItem(position));

                return newView;
            }

        };
        for (String s : menuItems) {
            arrayAdapter.add(s);
        }

        return arrayAdapter;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }
}
