/*
 * Abstract base for list-picking dialogs. It inflates a layout holding a list and a clear-filter
 * button, and attaches the item click listener if one was stored beforehand. It shows the clear
 * button only when an empty-value listener is present in the superclass field. Subclasses set the
 * title before creation and fill the list's adapter afterwards.
 */
package com.priverix.facereview.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.priverix.facereview.R;

public abstract class ListDialog extends CustomDialogFragment {

    /**
     * Read only in onCreateDialog; setting it after the dialog exists does not reach the current
     * list.
     */
    protected AdapterView.OnItemClickListener itemClickListener;

    protected ListView listView;
    protected String title;
    /**
     * Root of the inflated layout; replaced each time onCreateDialog runs.
     */
    protected View view;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        view = inflater.inflate(R.layout.dialog_list, null);
        listView = (ListView) view.findViewById(R.id.listViewDialog);
        if (itemClickListener != null) {
            listView.setOnItemClickListener(itemClickListener);
        }

        // buttonNoFilter and emptyValueListener are superclass fields. The button reference is
        // refreshed from each new layout.
        buttonNoFilter = (Button) view.findViewById(R.id.buttonNoFilter);
        buttonNoFilter.setTextSize(12);
        buttonNoFilter.setText(R.string.clear_filter);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title)
                .setView(view)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        // The clear button appears only when there is a listener to handle it; otherwise it is
        // removed from the layout with GONE.
        if (emptyValueListener != null) {
            buttonNoFilter.setVisibility(View.VISIBLE);
            buttonNoFilter.setOnClickListener(emptyValueListener);
        } else {
            buttonNoFilter.setVisibility(View.GONE);
        }

        return builder.create();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.itemClickListener = listener;
    }
}
