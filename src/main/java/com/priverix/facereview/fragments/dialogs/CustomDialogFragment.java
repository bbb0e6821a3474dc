/*
 * Base dialog fragment holding state read by dialogs built on it: the no-filter button, a listener
 * for choosing no value, a flag for showing that button with an icon, and the input mode. It
 * dismisses itself whenever it is paused.
 */
package com.priverix.facereview.fragments.dialogs;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Button;

import com.priverix.facereview.data.InputMode;

public class CustomDialogFragment extends DialogFragment {

    protected Button buttonNoFilter;
    protected boolean hasNoFilterButtonWithIcon;
    protected View.OnClickListener emptyValueListener;
    protected InputMode inputMode;

    @Override
	public void onPause() {
        super.onPause();
		// Dismissing on pause means the dialog does not come back after the activity pauses, for
		// example when the screen turns off.
		dismiss();
	}

	public void setInputMode(InputMode inputMode) {
		this.inputMode = inputMode;
	}

	public void show(FragmentManager manager, String tag) {
	    super.show(manager, tag);
	}

	public void setEmptyClickListener(View.OnClickListener listener) {
        emptyValueListener = listener;
    }

    public boolean isHasNoFilterButtonWithIcon() {
        return hasNoFilterButtonWithIcon;
    }

    public void setHasNoFilterButtonWithIcon(boolean hasNoFilterButtonWithIcon) {
        this.hasNoFilterButtonWithIcon = hasNoFilterButtonWithIcon;
    }
}
