package com.priverix.facereview.fragments.dialogs;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.MailTo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.priverix.facereview.FaceReviewApplication;
import com.priverix.facereview.R;
import com.priverix.facereview.data.Utils;

public class AppDescriptionDialog extends SherlockDialogFragment {
	
	FaceReviewApplication app;
	
	private TextView appVersion;
	
	private TextView likeUsOnFBText;
	
	private ImageButton facebookButton;
	
	private WebView appContactInfoWebView;
	    
    public static AppDescriptionDialog newInstance() {
        return new AppDescriptionDialog();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (FaceReviewApplication) (getActivity().getApplicationContext());
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	super.onCreateDialog(savedInstanceState);
    	    	
    	LayoutInflater inflater = (LayoutInflater) getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View appDescriptionLayout = inflater.inflate(R.layout.app_description, null);
        
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        
        // A null listener leaves the button to simply close the dialog.
        builder.setPositiveButton(R.string.ok, null);
        builder.setView(appDescriptionLayout);
                
        appVersion = (TextView) appDescriptionLayout.findViewById(R.id.appVersion); 
        
        likeUsOnFBText = (TextView) appDescriptionLayout.findViewById(R.id.appLikeUsOnFB); 
        
        facebookButton = (ImageButton) appDescriptionLayout.findViewById(R.id.appFacebookButton);
        
        appContactInfoWebView  = (WebView) appDescriptionLayout.findViewById(R.id.appContactInfoWebView);
                        
        // Runs after the four views are found, since initializeGUI fills them.
        initializeGUI();

        return builder.create();
    }
    
    private void initializeGUI() {
    	// Get app version
    	try {
			PackageInfo pInfo = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
			String version = pInfo.versionName;
			appVersion.setText(version);

    	} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
        	
    	likeUsOnFBText.setText(getResources().getString(R.string.help_like_us));
    	
        // Facebook button
    	facebookButton.setOnClickListener(new View.OnClickListener() {					
			@Override
			public void onClick(View v) {
				Intent i = Utils.getOpenFacebookIntent(getActivity().getApplicationContext());
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
			}
		});
    	
    	StringBuilder webViewContent = new StringBuilder();
    	    	    	    	
    	webViewContent.append("<html><head><style type='text/css'>* { margin:5px; padding:0; color:white; font-family:Helvetica; font-size:14px;} p { padding-left:5em; margin-top:0.3em; margin-bottom:1em; color:white; font-family:Helvetica; font-size:14px; } a { color:#5bdded; text-decoration:none; }</style></head><body style=\"background:transparent;\">");    	
    	webViewContent.append("Developer:<p>Example Developer Ltd.</p>Contact:<p><a href=\"mailto:dev@developer.example\">dev@developer.example</a></p>Website:<p><a href=\"http://www.developer.example\">http://www.developer.example</a></p>");
    	webViewContent.append("</body></html>"); 
    	    	
    	// With a null base URL, any relative link in the string has nothing to resolve against.
    	// The links here are absolute.
    	appContactInfoWebView.loadDataWithBaseURL(null, webViewContent.toString(), "text/html", "UTF-8", null);
    	// Color 0 is fully transparent, so the dialog background shows through the page's
    	// transparent body.
    	appContactInfoWebView.setBackgroundColor(0);
    	// setLayerType exists only from Honeycomb on, so older devices skip the call.
    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { 
    		setWebViewLayerType(); 
    	}	    	
    	
    	appContactInfoWebView.setWebViewClient(new WebViewClient() {
    	    @Override
    	    public boolean shouldOverrideUrlLoading(WebView view, String url) {
    	    	// Returning true stops the web view from loading the URL itself. Any other URL,
    	    	// such as https, returns false and loads inside the web view.
    	    	boolean bOverride = false;
    	    	
    	        if (url!=null && url.startsWith("http://")) {
    	            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    	            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	            // NEW_TASK lets the start succeed even when the view's context is not an
    	            // activity.
    	            view.getContext().startActivity(i);
    	            bOverride = true;
    	        }
    	        else if(url!=null && url.startsWith("mailto:")) {
    	        	try {
    	        		MailTo mt = MailTo.parse(url);
    	        		// The parsed recipient, subject, body and cc are passed on as Utils
    	        		// expects.
    	        		Intent i = Utils.newEmailIntent(getActivity().getApplicationContext(), mt.getTo(), mt.getSubject(), mt.getBody(), mt.getCc());
    	    			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	    			startActivity(i);
    	    			// Reloads the page after the email intent starts.
    	    			view.reload();
    	        	} catch(Exception e) {
    	        		ErrorDialog eDiag = new ErrorDialog();
    	    			eDiag.setMessage(getResources().getString(R.string.no_email_client));
    	    			eDiag.show(getActivity().getSupportFragmentManager(), "ErrorDialog");    	    			
    	        	}
    	        	
    	        	// Stays true on failure too, so the web view never tries to load the mailto
    	        	// URL.
    	        	bOverride = true;
    	        }
    	        
    	        return bOverride;
    	    }
    	});	    	
    }
    
    /**
     * The annotation marks this method as Honeycomb-only, and the SDK check above enforces that.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void setWebViewLayerType() {
    	appContactInfoWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
    }
}
