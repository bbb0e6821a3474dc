/*
 * List dialog whose layout adds two unit buttons and a "choose later" view next to the list. The
 * item click listener and empty-value listener are stored before creation and wired up in
 * onCreateDialog. The empty-value listener goes to the "choose later" view. The list adapter and
 * the unit buttons' behavior are left to the code that holds these protected fields.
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
import android.widget.TextView;

import com.priverix.facereview.R;

public class ListDialogForHeightAndWeight extends CustomDialogFragment {

    protected AdapterView.OnItemClickListener itemClickListener;
    /**
     * Declared in this class; setEmptyClickListener writes here, and onCreateDialog reads this
     * field rather than any inherited one.
     */
    protected View.OnClickListener emptyValueListener;
    /**
     * References to the unit buttons in the current layout, looked up anew on each onCreateDialog.
     */
    protected Button buttonUnitA;
    protected Button buttonUnitB;
    protected TextView chooseLater;
    protected ListView listView;
    protected String title;
    protected View view;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        view = inflater.inflate(R.layout.dialog_list_with_units, null);

        listView = (ListView) view.findViewById(R.id.listViewDialog);

        buttonUnitA = (Button) view.findViewById(R.id.buttonUnitA);
        buttonUnitB = (Button) view.findViewById(R.id.buttonUnitB);
        chooseLater = (TextView) view.findViewById(R.id.chooseLaterButton);

        // Attached only when already set, so setOnItemClickListener must be called before the
        // dialog is created.
        if (itemClickListener != null) {
            listView.setOnItemClickListener(itemClickListener);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title)
                .setView(view)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        // Without a listener the "choose later" view stays in the layout but does nothing on tap;
        // its visibility is never changed here.
        if (emptyValueListener != null) {
            chooseLater.setOnClickListener(emptyValueListener);
        }

        return builder.create();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public void setEmptyClickListener(View.OnClickListener emptyValueListener) {
        this.emptyValueListener = emptyValueListener;
    }
}
