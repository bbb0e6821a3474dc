/*
 * Builds a dialog that shows the photo upload help text in a WebView. The text is wrapped in a
 * small generated HTML page whose inline CSS gives white, justified text on a transparent
 * background. The dialog is assembled with an AlertDialog builder from an inflated layout and a
 * single close button. Link taps inside the page do not navigate; they reload the same generated
 * page, which the WebView client captures.
 */
package com.priverix.facereview.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.priverix.facereview.R;

public class PhotoUploadInfoDialog extends SherlockDialogFragment {

	private WebView infoView;

	public PhotoUploadInfoDialog() {
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		super.onCreateDialog(savedInstanceState);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		LinearLayout view = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.photo_upload_info_view, null, false);
		builder.setView(view);
		
		final WebView webView = ((WebView) view.findViewById(R.id.photoUploadInfoWebView));
		// The WebView draws on a software layer and loads with caching disabled and high render
		// priority, so each dialog renders the page generated below.
		webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

		builder.setTitle(R.string.photo_guidelines_of_findflirt);
		
		final String uploadInfo = getResources().getString(R.string.helpPhotoUpload);

		StringBuilder webViewContent = new StringBuilder();
		// The help string is inserted raw between the opening markup and the closing tags, so any
		// HTML in the resource, such as links styled by the a rule, is rendered rather than
		// escaped.
		webViewContent
				.append("<html><head><style type='text/css'>* { margin:5px; padding:0; color:white; font-family:Helvetica; font-size:14px;} p { padding-left:0em; margin-top:0.3em; margin-bottom:1em; color:white; font-family:Helvetica; font-size:14px; text-align:justify} a { color:#5bdded; text-decoration:none; }</style></head><body style=\"background:transparent;\">");
		webViewContent.append(uploadInfo);
		webViewContent.append("</body></html>");
		webView.loadDataWithBaseURL(null, webViewContent.toString(), "text/html", "UTF-8", null);
		
		webView.loadDataWithBaseURL(null, webViewContent.toString(), "text/html", "UTF-8", null);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setBuiltInZoomControls(false);

		// Colour 0 is fully transparent. Together with the transparent body background, it lets
		// the dialog's own background show behind the white text.
		webView.setBackgroundColor(0);

		// Link taps are consumed here. Returning true stops the WebView from navigating, and the
		// styled help page is reloaded.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				webView.loadDataWithBaseURL(null, webViewContent.toString(), "text/html", "UTF-8", null);

				return true;
			}
		});

		return builder.create();
	}

}
