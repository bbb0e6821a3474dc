/*
 * Base dialog fragment that inflates a layout resource given to its constructor and prepares an
 * AlertDialog.Builder with a title, the inflated view, an optional done button and a cancel
 * button. onCreateDialog reads the listeners and label ids, so their setters only take effect when
 * called before it. The builder becomes a dialog through build(), which therefore also needs
 * onCreateDialog to have run first. It also offers helpers that show child, error and confirmation
 * dialogs on the UI thread, a path for child dialogs to report changes through dialogChanged and
 * updateValues, and an optional success callback.
 */
package com.priverix.facereview.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.priverix.facereview.FaceReviewApplication;
import com.priverix.facereview.R;

public abstract class FacereviewSherlockDialogFragment extends SherlockDialogFragment implements View.OnClickListener {

	/**
	 * view, builder and app stay null until onCreateDialog fills them.
	 */
	protected View view;
	protected AlertDialog.Builder builder;
	protected FaceReviewApplication app;

	private DialogInterface.OnClickListener doneListener;
	/**
	 * The default cancel action resets the dialog through init(); after setCancelListener replaces
	 * it, init() is no longer called on cancel.
	 */
	private DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			init();
		}

	};
	private DialogInterface.OnDismissListener dismissListener = null;

	private int title;
	private int layout;
	private int doneLabelResource = R.string.done;
	private int cancelLabelResource = R.string.cancel;
	protected Runnable onSuccess = null;

	public FacereviewSherlockDialogFragment(int layout, int title) {
		super();
		this.layout = layout;
		this.title = title;
	}

	/**
	 * Returns null rather than a dialog: it only prepares the builder, and the dialog itself comes
	 * from build().
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		super.onCreateDialog(savedInstanceState);
		LayoutInflater layoutInflater = (LayoutInflater) getActivity().getApplicationContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		view = layoutInflater.inflate(layout, null);

		app = (FaceReviewApplication) getActivity().getApplicationContext();

		builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getResources().getString(title)).setView(view);
		// The positive button appears only when a done listener was set before this point; setting
		// one later leaves the dialog without it.
		if (doneListener != null) {
			builder.setPositiveButton(doneLabelResource, doneListener);
		}
		builder.setNegativeButton(cancelLabelResource, cancelListener);

		return null;
	}

	/**
	 * Refreshes the dialog's values; called after a child dialog has changed.
	 */
	protected abstract void updateValues();

	public void setDoneListener(DialogInterface.OnClickListener doneListener) {
		this.doneListener = doneListener;
	}

	public void setCancelListener(DialogInterface.OnClickListener cancelListener) {
		this.cancelListener = cancelListener;
	}

	public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
		this.dismissListener = listener;
	}

	/**
	 * Override this method to handle any necessary initialization.
	 */
	public void init() {
		;
	}

	/**
	 * Shows a child dialog on the UI thread, tagged with its class name, so callers may be on a
	 * background thread.
	 */
	protected void presentDialog(final FacereviewSherlockDialogFragment dialogFragment) {
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				dialogFragment.show(getActivity().getSupportFragmentManager(), dialogFragment.getClass()
						.getName());

			}
		});
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * A child dialog calls this once it has changed something: the child is dismissed when given,
	 * then this dialog refreshes through updateValues. A null argument skips the dismiss but still
	 * refreshes.
	 */
	public void dialogChanged(DialogFragment fragment) {
		if (fragment != null) {
			fragment.dismiss();
		}
		this.updateValues();
	}

	public void presentErrorDialogWithMessageAndListener(final String message,
			final DialogInterface.OnClickListener okListener) {
		presentErrorDialogWithMessageAndListener(this.getActivity(), message, okListener);
	}

	/**
	 * Static, so it works without an instance; the dialog is built and shown on the activity's UI
	 * thread under the tag "ErrorDialog", and a null listener is simply not passed on.
	 */
	public static void presentErrorDialogWithMessageAndListener(final FragmentActivity activity, final String message,
			final DialogInterface.OnClickListener okListener) {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				ErrorDialog dialog = new ErrorDialog();
				dialog.setMessage(message);

				if (okListener != null) {
					dialog.setOkListener(okListener);
				}
				dialog.show(activity.getSupportFragmentManager(), "ErrorDialog");

			}
		});

	}

	/**
	 * Same pattern for a two-button confirmation: each listener is passed on only when non-null,
	 * and the dialog is tagged "ConfirmDialog".
	 */
	public static void presentConfirmationDialogWithMessageAndListener(final FragmentActivity activity,
			final String message, final DialogInterface.OnClickListener confirmListener,
			final DialogInterface.OnClickListener cancelListener) {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				ConfirmationDialog dialog = new ConfirmationDialog();
				dialog.setMessage(message);

				if (confirmListener != null) {
					dialog.setOkListener(confirmListener);
				}
				if (cancelListener != null) {
					dialog.setCancelListener(cancelListener);
				}
				dialog.show(activity.getSupportFragmentManager(), "ConfirmDialog");

			}
		});

	}

	public void setOnSuccess(Runnable onSuccess) {
		this.onSuccess = onSuccess;
	}

	protected void doOnSuccess() {
		if (onSuccess != null) {
			onSuccess.run();
		}
	}

	/**
	 * Needs onCreateDialog to have created builder; each call creates a new AlertDialog from the
	 * same builder and attaches the dismiss listener from setOnDismissListener when one was set.
	 */
	public final Dialog build() {
		AlertDialog dialog = builder.create();
		if (dismissListener != null) {
			dialog.setOnDismissListener(dismissListener);
		} else if (cancelListener != null) {
			dialog.setOnDismissListener(dismissListener);
		}
		return dialog;
	}

	/**
	 * Like the listener setters, the label setters only matter when called before onCreateDialog
	 * reads the ids.
	 */
	public void setDoneLabelResource(int doneLabelResource) {
		this.doneLabelResource = doneLabelResource;
	}

	public void setCancelLabelResource(int cancelLabelResource) {
		this.cancelLabelResource = cancelLabelResource;
	}

}
