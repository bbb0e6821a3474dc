/*
 * Offers three image sources, camera, gallery and FF_GALLERY, and forwards the choice to a
 * ConversationView. onCreateDialog wires the three buttons of the inherited view to this fragment.
 * onClick dismisses the dialog and calls doAction with the matching ImageAction. The
 * ConversationView must be set through setConversationViewView before any button is tapped.
 */
package com.priverix.facereview.fragments.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.priverix.facereview.R;
import com.priverix.facereview.view.ConversationView;

public class SendImageMessageDialog extends FacereviewSherlockDialogFragment {
	
	private final static String LOG_TAG = SendImageMessageDialog.class.getName();
	
	private ConversationView conversationView;

	public static SendImageMessageDialog newInstance() {
		return new SendImageMessageDialog();
	}
	
	public SendImageMessageDialog() {
		super(R.layout.dialog_send_image_message, R.string.dialog_sendImageMessage_title);
	}

    @Override     
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	super.onCreateDialog(savedInstanceState);
    	
    	// The fragment itself is the listener; onClick is an override, so the superclass already
    	// declares it.
    	view.findViewById(R.id.dialog_sendImageMessage_camera_button).setOnClickListener(this);
    	view.findViewById(R.id.dialog_sendImageMessage_gallery_button).setOnClickListener(this);
    	view.findViewById(R.id.dialog_sendImageMessage_ffGallery_button).setOnClickListener(this);
        
    	return build();
    }

	@Override
	protected void updateValues() {		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_sendImageMessage_camera_button:
			// Dismissing with state loss allowed avoids the exception a normal dismiss throws
			// after state is saved. The dialog closes before the action starts.
			dismissAllowingStateLoss();
			conversationView.doAction(ConversationView.ImageAction.CAMERA);
			break;
		case R.id.dialog_sendImageMessage_gallery_button:
			dismissAllowingStateLoss();
			conversationView.doAction(ConversationView.ImageAction.GALLERY);
			break;
		case R.id.dialog_sendImageMessage_ffGallery_button:
			dismissAllowingStateLoss();
			conversationView.doAction(ConversationView.ImageAction.FF_GALLERY);
			break;
		// Any other view id only logs and leaves the dialog open.
		default:
			Log.d(LOG_TAG, "No handler for event source " + v.toString());
			break;
		}
		
	}

	public ConversationView getConversationViewView() {
		return conversationView;
	}

	public void setConversationViewView(ConversationView conversationView) {
		this.conversationView = conversationView;
	}

}
