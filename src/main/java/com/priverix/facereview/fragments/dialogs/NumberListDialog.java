/*
 * Age picker listing every integer from fromValue to toValue, inclusive, in a list dialog. Callers
 * call setInterval and setSelectedAge before showing it. onStart builds the adapter, which also
 * records the position of the selected age, then scrolls the list to that position and styles it.
 * The row matching the selected age gets a highlighted background.
 */
package com.priverix.facereview.fragments.dialogs;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.priverix.facereview.R;

/**
 * List dialog for picking a number from an interval, highlighting the selected
 * age.
 */
public class NumberListDialog extends ListDialog {

    /**
     * Defaults to 0. Because the setter ignores 0, a zero never replaces an earlier age.
     */
    private int selectedAge;
    /**
     * Filled while the adapter is built. It stays 0 when the selected age lies outside the
     * interval, so the list opens at its top.
     */
    private int positionToSelect = 0;
    private int fromValue;
    private int toValue;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        this.title = getActivity().getApplicationContext().getResources()
                .getString(R.string.your_age);

        super.onCreate(savedInstanceState);

    }

    @Override
    public void onStart() {
        super.onStart();

        // The adapter must be built before setSelection, because createListAdapter is what
        // computes positionToSelect.
        listView.setAdapter(createListAdapter());
        listView.setSelection(positionToSelect);
        listView.setCacheColorHint(Color.TRANSPARENT);
        listView.setSelector(R.drawable.listitem_selector);
        listView.setDividerHeight(1);
    }

    private ArrayAdapter<Integer> createListAdapter() {

        ArrayAdapter<Integer> arrayAdapter = new ArrayAdapter<Integer>(
                getActivity(), android.R.layout.simple_list_item_1,
                android.R.id.text1) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View newView = super.getView(position, convertView, parent);

                Integer item = getItem(position);
                ((TextView) newView.findViewById(android.R.id.text1)).setText(item.toString());
                ((TextView) newView).setGravity(Gravity.CENTER);

                // The Integer item is unboxed and compared with the int selectedAge by value.
                if (item == selectedAge) {
                    newView.setBackgroundDrawable(getResources().getDrawable(
                            R.drawable.tab_background));
                } else {
                    newView.setBackgroundDrawable(null);
                }
                return newView;
            }
        };
        int i;
        // For example, with an interval of 18 to 99 and a selected age of 25, the count before
        // adding 25 is 7, so positionToSelect becomes 7. When fromValue is greater than toValue,
        // the list is empty.
        for (i = fromValue; i <= toValue; i++) {
            if(i == selectedAge) {
                positionToSelect = arrayAdapter.getCount();
            }
            arrayAdapter.add(i);
        }
        return arrayAdapter;
    }

    public void setInterval(int fromValue, int toValue) {
        this.fromValue = fromValue;
        this.toValue = toValue;
    }

    public void setSelectedAge(int selectedAge) {
        // A zero argument is treated as "no age" and leaves the previous value in place.
        if (selectedAge != 0) {
            this.selectedAge = selectedAge;
        }
    }
}
