/*
 * Two-entry list dialog, "enabled" then "disabled", that highlights the entry equal to the current
 * setting. Callers set the title and the selected value before showing it and get the choice
 * through the item click listener, at position 0 or 1. The adapter is built in onStart, after the
 * base class has created the list.
 */
package com.priverix.facereview.fragments.dialogs;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.priverix.facereview.R;

/**
 * Special switch dialog for Enable/Disable settings
 */
public class NotificationSwitchDialog extends ListDialog {
    /**
     * Compared by string equality with the localized labels. Only a value equal to one of them is
     * highlighted, and null highlights nothing.
     */
    private String currentSetting;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public void onStart() {
        super.onStart();

        ListAdapter listAdapter = createListAdapter();
        // A fresh adapter is attached on each start, so it reflects the current setting value at
        // that time.
        listView.setAdapter(listAdapter);

    }

    private ArrayAdapter<String> createListAdapter() {

        String[] menuItems = {getResources().getString(R.string.enabled), getResources().getString(R.string.disabled)};

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_1, android.R.id.text1) {


            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View newView = super.getView(position, convertView, parent);

                String item = getItem(position);
                ((TextView) newView.findViewById(android.R.id.text1))
                        .setText(item);

                // The else branch clears the background so a recycled row does not keep an earlier
                // highlight.
                if (item.equals(currentSetting)) {
                    newView.setBackgroundDrawable(getResources().getDrawable(
                            R.drawable.tab_background));
                } else {
                    newView.setBackgroundDrawable(null);
                }
                return newView;
            }

        };
        for (String s : menuItems) {
            arrayAdapter.add(s);
        }

        return arrayAdapter;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Must be called before the dialog is created, because ListDialog reads title in
     * onCreateDialog.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public void setSelectedValue(String selectedSetting) {
        this.currentSetting = selectedSetting;
    }
}
