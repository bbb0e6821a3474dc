/*
 * Base callback for API requests that turns failures into an error dialog or a retry broadcast.
 * Server error 99 carries an input-level code that resolves through InputErrorCodes to a string
 * resource. Other positive codes resolve through ErrorCodes. Unknown codes, non-positive codes and
 * any other exception schedule cleanup on the main thread and broadcast a retry-connection intent.
 * Subclasses override cleanup, which also runs when the default error dialog is confirmed.
 */
package com.priverix.facereview.data;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;

import com.priverix.facereview.fragments.dialogs.ErrorDialog;
import com.mashape.client.http.MashapeCallback;

public abstract class FaceReviewCallback<T> implements MashapeCallback<T> {

	private final Context context;
	/**
	 * Optional; when null, showErrorDialog installs a listener that calls cleanup.
	 */
	private DialogInterface.OnClickListener errorDialogOkClickListener;
	
	public FaceReviewCallback(Context context){
		this(context, null);
	}
	
	public FaceReviewCallback(Context context, DialogInterface.OnClickListener errorDialogOkClickListener) {
		this.context = context;
		this.errorDialogOkClickListener = errorDialogOkClickListener;
	}
	
	@Override
	public void errorOccurred(Exception exception) {
		if (exception instanceof ServerErrorResponseException) {
			// Code 99 means the real cause is in the input code; for example input code 403
			// resolves to the key invalidEmail, which is then looked up as a string resource by
			// that name.
			if (((ServerErrorResponseException) exception).getErrorCode() == 99) {
				int errorCode = ((ServerErrorResponseException) exception).getInputCode();

				String key = InputErrorCodes.getErrorCodeKeyById(errorCode).getKeyName();
				
				int stringResourceId = context.getResources().getIdentifier(key,
						"string", "com.priverix.facereview");
				// getIdentifier returns 0 when no string of that name exists, so a key without a
				// matching resource throws instead of showing an empty dialog.
				if (stringResourceId != 0) {
					showErrorDialog(context.getString(stringResourceId));
				} else {
					throw new IllegalArgumentException(
							"Error code not found: " + key);
				}
			} else if (((ServerErrorResponseException) exception).getErrorCode() > 0) {
				
				int errorCode = ((ServerErrorResponseException) exception).getErrorCode();

				if (ErrorCodes.getErrorCodeKeyById(errorCode) == null) {
					// A code the app does not know is handled like a connection failure.
					doCleanupOnMain();
					LocalBroadcastManager.getInstance(context)
							.sendBroadcast(new Intent("com.priverix.ACTION_START_RETRY_CONNECTION"));
					return;
				}

				String key = ErrorCodes.getErrorCodeKeyById(errorCode).getKeyName();
				
				int stringResourceId = context.getResources().getIdentifier(key,
						"string", "com.priverix.facereview");
				if (stringResourceId != 0) {
					showErrorDialog(context.getString(stringResourceId));
				} else {
					throw new IllegalArgumentException(
							"Error code not found: " + key);
				}
				
			} else {
				
				// A server code of zero or below gets the same retry path as a connection failure.
				doCleanupOnMain();
				LocalBroadcastManager.getInstance(context)
						.sendBroadcast(new Intent("com.priverix.ACTION_START_RETRY_CONNECTION"));
				
			}
				
		}else {
			// Any exception other than a server error response, such as an I/O failure, ends here.
			doCleanupOnMain();
			LocalBroadcastManager.getInstance(context)
					.sendBroadcast(new Intent("com.priverix.ACTION_START_RETRY_CONNECTION"));

			exception.printStackTrace();
		}
	}
	
	/**
	 * Hook for subclasses; the default does nothing. It is reached through doCleanupOnMain or the
	 * default OK listener.
	 */
	public void cleanup(){
		
	}
	
	/**
	 * Requires the context to be a support FragmentActivity (MainActivity or SingleImageRateActivity),
	 * since the dialog is shown through its support fragment manager. Without a caller-supplied OK
	 * listener, pressing OK runs cleanup.
	 */
	public void showErrorDialog(String errorMessage){
		final ErrorDialog dialog = new ErrorDialog();
		
		dialog.setMessage(errorMessage);
		
		// A caller-supplied listener replaces the default entirely, so cleanup does not run on OK
		// unless that listener calls it.
		if(errorDialogOkClickListener != null){
			dialog.setOkListener(errorDialogOkClickListener);
		}else{
			dialog.setOkListener(new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					cleanup();
				}
			});
		}
		
		dialog.show(((FragmentActivity) context).getSupportFragmentManager(), "ErrorDialog");
	}
	
	/**
	 * Posting to the main looper runs cleanup on the UI thread whatever thread errorOccurred was
	 * called on.
	 */
	private void doCleanupOnMain(){
		new Handler(context.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				cleanup();
			}
		});
	}
}
