/*
 * Shows price information for in-app purchase items inside a WebView in an alert dialog.
 * initiateDialogShow is the entry point: it queries the billing inventory for the SKUs in
 * Utils.VALID_IAB_SKUS on a background thread behind a progress dialog, then shows either an error
 * dialog or this dialog built with the returned inventory. onCreateDialog takes a help text from
 * string resources, replaces its placeholder tokens with HTML list items of item titles and
 * prices, and loads the page into the WebView. The content key decides between the messaging help
 * and the credits help and which SKU groups are listed.
 */
package com.priverix.facereview.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.android.vending.billing.util.IabException;
import com.android.vending.billing.util.Inventory;
import com.priverix.facereview.MainActivity;
import com.priverix.facereview.R;
import com.priverix.facereview.data.Utils;

import java.util.Arrays;

public class CreditInfoDialog extends SherlockDialogFragment {

    /**
     * Result of the billing query; each SKU in the chosen groups is looked up in it while the HTML
     * is built.
     */
    private final Inventory inventory;
    /**
     * Selects which help text and SKU groups are rendered; a value matching neither key gives an
     * untitled dialog with an empty page.
     */
    private String content;

    public CreditInfoDialog(Inventory inventory, String content){
        this.inventory = inventory;
        this.content = content;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        LinearLayout v = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.dialog_subscription_info, null, false);
        builder.setView(v);
        final WebView mWebView = (WebView) v.findViewById(R.id.msgCreditInfoWebView);
        mWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);

        // Content is loaded without the cache, so each showing renders the freshly built HTML.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

        // The page starts with inline CSS for white, justified 14px text and a transparent body so
        // the dialog's own background shows through; the body is closed after the branches below.
        String infoTemp = "<html><head><style type='text/css'>* { margin:5px; padding:0; color:white; " +
                  "font-family:Helvetica; font-size:14px;} p { padding-left:0em; margin-top:0.3em; margin-bottom:1em; color:white; font-family:Helvetica; font-size:14px; text-align:justify} a { color:#5bdded; " +
                  "text-decoration:none; }</style></head><body style=\"background:transparent;\">";

        if ("message_cedit_info_dialog".equals(content)) {



          infoTemp += getResources().getString(R.string.helpMessaging);

          String msgCreditPricesHtml = "";
          // Builds one "<li>title / price</li>" line per messaging SKU, so two SKUs give two list
          // items, which then replace the #dynamicContentMessagingInfo token inside the help text.
          for (String sku : Utils.VALID_IAB_MESSAGE_SKUS) {
              msgCreditPricesHtml += "<li>" + inventory.getSkuDetails(sku).getTitle() + " / " + inventory.getSkuDetails(sku).getPrice() + "</li>\n";
          }

          // If the resource text lacks the token, replace changes nothing and the prices do not
          // appear.
          infoTemp = infoTemp.replace("#dynamicContentMessagingInfo", msgCreditPricesHtml);


          builder.setTitle(getResources().getString(R.string.personal_information_msg_subscription));

        } else if ("other_cedit_info_dialog".equals(content)) {

            infoTemp += getResources().getString(R.string.helpCredits);

            String photoCreditPricesHtml = "";
            for (String sku : Utils.VALID_IAB_PHOTO_SKUS) {
                photoCreditPricesHtml += "<li>" + inventory.getSkuDetails(sku).getTitle() + " / " + inventory.getSkuDetails(sku).getPrice() + "</li>\n";
            }

            String vipCreditPricesHtml = "";
            for (String sku : Utils.VALID_IAB_VIP_SKUS) {
                vipCreditPricesHtml += "<li>" + inventory.getSkuDetails(sku).getTitle() + " / " + inventory.getSkuDetails(sku).getPrice() + "</li>\n";
            }

            String giftCreditPricesHtml = "";
            for (String sku : Utils.VALID_IAB_GIFT_SKUS) {
                giftCreditPricesHtml += "<li>" + inventory.getSkuDetails(sku).getTitle() + " / " + inventory.getSkuDetails(sku).getPrice() + "</li>\n";
            }

            String messageGiftCreditPricesHtml = "";
            for (String sku : Utils.VALID_IAB_MESSAGE_GIFT_SKUS) {
                messageGiftCreditPricesHtml += "<li>" + inventory.getSkuDetails(sku).getTitle() + " / " + inventory.getSkuDetails(sku).getPrice() + "</li>\n";
            }

            // Each group's list goes into its own token in the credits help text: photo SKUs, VIP
            // SKUs, gift SKUs into the sticker token and message gift SKUs into the gift-write
            // token.
            infoTemp = infoTemp.replace("#dynamicContentPhotoInfo", photoCreditPricesHtml);
            infoTemp = infoTemp.replace("#dynamicContentVIPInfo", vipCreditPricesHtml);
            infoTemp = infoTemp.replace("#dynamicContentStickerInfo", giftCreditPricesHtml);
            infoTemp = infoTemp.replace("#dynamicContentGiftWriteInfo", messageGiftCreditPricesHtml);

            builder.setTitle(getResources().getString(R.string.personal_information_credits));
        }

        infoTemp += "</body></html>";

        final String msgCreditInfo = infoTemp;
        // With a null base URL, relative links in the text have no base to resolve against.
        mWebView.loadDataWithBaseURL(null, msgCreditInfo, "text/html", "UTF-8", null);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setBuiltInZoomControls(false);
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        // Any link tap reloads the same page and returns true, so the WebView never navigates away
        // from the generated content.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                mWebView.loadDataWithBaseURL(null, msgCreditInfo, null, "utf-8", null);

                return true;
            }
        });






        return builder.create();
    }

    /**
     * Must be called from the main thread, since AsyncTask runs onPreExecute and onPostExecute
     * there, and both show dialogs on the activity.
     */
    public static void initiateDialogShow(final MainActivity activity, final String content) {

        //Query the in-app inventory in the background, then show the dialog
        AsyncTask<String, Integer, Inventory> task = new AsyncTask<String, Integer, Inventory>() {
            // Created together with the task object, on the caller's thread, and shown in
            // onPreExecute.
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
                Inventory result;
                try{
                    // Passes the SKU array given to execute as a list; the true flag is handed
                    // through to MainActivity.queryInventory unchanged.
                    result = activity.queryInventory(true, Arrays.asList(params));
                } catch(IabException exception){
                    Log.e("INAPP", "Error querying items!", exception);
                    // A failed query becomes null, which onPostExecute turns into an error dialog.
                    result = null;
                }
                return result;
            }

            @Override
            protected void onPostExecute(Inventory result) {
                //Close Querying Dialog
                progress.dismiss();
                // The progress dialog is closed before either outcome so it never stays on screen
                // behind the next dialog.
                if (result == null){
                    ErrorDialog errorDialog = new ErrorDialog();
                    errorDialog.setMessage(activity.getString(R.string.inappbilling_errorQuerying));
                    errorDialog.show(activity.getSupportFragmentManager(), "ERROR");
                } else {
                    CreditInfoDialog messageInfoDialog = new CreditInfoDialog(result, content);
                    messageInfoDialog.show(activity.getSupportFragmentManager(), "INAPPITEMS");
                }


            }
        };
        // All SKUs in VALID_IAB_SKUS are queried in one request, before the content key is looked
        // at.
        task.execute(Utils.VALID_IAB_SKUS.toArray(new String[]{}));
    }
}
