/*
 * Fetches billing details for a list of product ids and offers each found product as a purchase
 * button. A background task queries the inventory while a progress dialog is shown. On success it
 * builds this fragment, fills it through the setters, and shows it; on failure it shows an error
 * dialog instead. onCreateDialog reads the product details, title and payload fields, so they must
 * be set before the fragment is shown. Tapping a product dismisses the dialog and starts the
 * purchase flow with that product's id.
 */
package com.priverix.facereview.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.android.vending.billing.util.IabException;
import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.SkuDetails;
import com.priverix.facereview.MainActivity;
import com.priverix.facereview.PurchaseActivity;
import com.priverix.facereview.R;

import java.util.Arrays;

/**
 * Dialog for displaying IAP packages.
 */
public class InAppItemsDialogFragment extends SherlockDialogFragment {

    /**
     * Details in the same order as the requested ids. Null entries are skipped when buttons are
     * built. Must be non-null by the time onCreateDialog runs, because the loop there iterates it
     * directly.
     */
    private SkuDetails[] itemSkus;
    /**
     * Handed unchanged to each purchase call; it stays null when the dialog is opened through the
     * three-argument initiateDialogShow.
     */
    private String payload;
    private String title;

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public SkuDetails[] getItemSkus() {
        // Returns a shallow copy, so callers can reorder or replace entries without touching the
        // array the dialog builds from.
        return itemSkus == null ? null : itemSkus.clone();
    }

    /**
     * Keeps the caller's array reference itself; later changes to that array show up if the dialog
     * is created afterwards.
     */
    public void setItemSkus(SkuDetails[] itemSkus) {
        this.itemSkus = itemSkus;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(title);
        // With a null listener the cancel button only dismisses the dialog.
        builder.setNegativeButton(R.string.cancel, null);

        LinearLayout layout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(
                R.layout.simple_vertical_layout, null, false);
        builder.setView(layout);
        // The dialog is created before the buttons exist so each click listener can capture it and
        // dismiss it. Buttons added to the layout later still appear, because the layout was
        // already passed to setView.
        final AlertDialog dialog = builder.create();

        // Builds one button per non-null entry. For example, three requested ids where the second
        // was not found give two buttons.
        for (final SkuDetails sku : itemSkus) {
            if (sku != null) {
                Button button = new Button(getActivity());
                button.setBackgroundResource(R.drawable.button_normal);
                button.setGravity(Gravity.CENTER);
                button.setTextAppearance(getActivity(),
                        android.R.attr.textAppearanceSmall);
                button.setTextColor(getResources()
                        .getColor(android.R.color.primary_text_dark));

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                        android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
                // Converts 5 dp to pixels for the current screen density; at density 2.0 this
                // gives a 10 px margin on every side.
                int dp5InPx = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 5,
                        getResources().getDisplayMetrics());
                layoutParams.setMargins(dp5InPx, dp5InPx, dp5InPx, dp5InPx);
                button.setLayoutParams(layoutParams);

                button.setText(sku.getTitle() + " - " + sku.getPrice());
                button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Closes the picker first, then starts the purchase with request value 0,
                        // the chosen product id and the stored payload.
                        dialog.dismiss();
                        PurchaseActivity.initiateInappPurchase(
                                InAppItemsDialogFragment.this.getActivity(),
                                0, sku.getSku(), payload);
                    }
                });

                layout.addView(button);
            }
        }

        return dialog;
    }

    public static void initiateDialogShow(final MainActivity activity,
            final String title, final String[] itemSkus) {
        // Delegates with a null payload.
        initiateDialogShow(activity, title, itemSkus, null);
    }

    public static void initiateDialogShow(final MainActivity activity,
            final String title, final String[] itemSkus, final String payload) {

        // onPreExecute and onPostExecute run on the UI thread; only the inventory query runs in
        // the background. The product ids given to execute arrive as the params of doInBackground.
        new AsyncTask<String, Integer, Inventory>() {

            // Created with the activity when the task object is constructed, so it exists before
            // onPreExecute shows it.
            ProgressDialog progress = new ProgressDialog(activity);

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progress.setMessage(activity.getString(R.string.inappbilling_querying));
                progress.setIndeterminate(true);
                progress.show();
            }

            @Override
            protected Inventory doInBackground(String... params) {
                // Stays null when the query throws, which makes onPostExecute show the error
                // dialog instead of the picker.
                Inventory inventory = null;
                try {
                    inventory = activity.queryInventory(true, Arrays.asList(params));
                } catch (IabException e) {
                    Log.e("INAPP", "Error querying items!", e);
                }
                return inventory;
            }

            @Override
            protected void onPostExecute(Inventory result) {
                // The progress dialog is dismissed before either outcome dialog is shown.
                progress.dismiss();
                if (result != null) {
                    // Keeps the requested order: details[i] holds whatever the inventory returns
                    // for itemSkus[i]. Ids it does not know end up as entries the dialog skips if
                    // they are null.
                    SkuDetails[] details = new SkuDetails[itemSkus.length];
                    for (int i = 0; i < itemSkus.length; i++) {
                        details[i] = result.getSkuDetails(itemSkus[i]);
                    }
                    InAppItemsDialogFragment inappDialog = new InAppItemsDialogFragment();
                    inappDialog.setItemSkus(details);
                    inappDialog.setPayload(payload);
                    inappDialog.setTitle(title);
                    inappDialog.show(activity.getSupportFragmentManager(), "INAPPITEMS");

                } else {
                    ErrorDialog errorDialog = new ErrorDialog();
                    errorDialog.setMessage(activity.getString(R.string.inappbilling_errorQuerying));
                    errorDialog.show(activity.getSupportFragmentManager(), "ERROR");
                }
            }
        }.execute(itemSkus);
    }
}
