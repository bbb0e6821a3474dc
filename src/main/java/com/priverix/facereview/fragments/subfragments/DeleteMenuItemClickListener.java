/*
 * Handles the delete action-bar item by showing a yes/no confirmation dialog; only "yes" goes on,
 * through DeleteConfirmListener, while "no" just closes the dialog.
 */
package com.priverix.facereview.fragments.subfragments;

import android.app.AlertDialog;

import com.actionbarsherlock.view.MenuItem;
import com.priverix.facereview.R;

class DeleteMenuItemClickListener implements MenuItem.OnMenuItemClickListener {
	final OwnImageListFragment fragment;
	
	DeleteMenuItemClickListener(OwnImageListFragment ownImageListFragment) {
		fragment = ownImageListFragment;
	}
	@Override
	public boolean onMenuItemClick(MenuItem arg0) {
		new AlertDialog.Builder(fragment.getActivity())
			.setTitle(R.string.confirmation)
			.setMessage(R.string.deleteQuestion)
			.setPositiveButton(R.string.yes, new DeleteConfirmListener(this))
			.setNegativeButton(R.string.no, null)
			.create()
			.show();
		// Returning true marks the menu click as handled.
		return true;
	}
}
