/*
 * Asks the user to confirm sending an image to a named receiver, previewing the bitmap when one is
 * supplied. The layout and title go to FacereviewSherlockDialogFragment, and the inherited view
 * and builder fields are used after its onCreateDialog runs, ending with build(). The bitmap and
 * receiver name must be set before the dialog is created.
 */
package com.priverix.facereview.fragments.dialogs;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.priverix.facereview.R;

public class SendImageConfirmDialog extends FacereviewSherlockDialogFragment {
	
	private Bitmap bitmap;
	private String receiverName;
	
	public static SendImageConfirmDialog newInstance() {
		return new SendImageConfirmDialog();
	}
	
	public SendImageConfirmDialog() {
		super(R.layout.dialog_confirm_image_send, R.string.dialog_sendImageMessage_title);
	}

    @Override     
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	super.onCreateDialog(savedInstanceState);
    	
    	ImageView image = (ImageView) view.findViewById(R.id.dialog_sendImageConfirm_imageView);
    	// Without a bitmap the image view is set to GONE, so it takes no space and only the
    	// message shows.
    	if (bitmap != null) {
    		image.setImageBitmap(bitmap);
    	} else {
    		image.setVisibility(View.GONE);
    	}
    	
    	// The receiver name is appended as is, so a name never set appears as the text null.
    	builder.setMessage(getString(R.string.dialog_sendImageConfirm_description) + " " + receiverName + "?");
        
    	return build();
    }

	@Override
	protected void updateValues() {		
	}
	
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public String getReceiverName() {
		return receiverName;
	}

	public void setReceiverName(String receiverName) {
		this.receiverName = receiverName;
	}

}
