/*
 * Lets the user pick a minimum and maximum age on two seek bars and shows each value on a label.
 * Progress p stands for age p + minAge - 1, so progress 0 (age 17) means not set, 1 means 18 and
 * 103 means 120. Callers set the starting ages and the save listener before the dialog is built,
 * then read getFromAge and getToAge after it is built. The listeners on the two bars keep from at
 * or below to. The no-filter button shows only when its listener exists.
 */
package com.priverix.facereview.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;

import com.priverix.facereview.R;
import com.priverix.facereview.view.FormItem;

public class AgeIntervalDialog extends CustomDialogFragment {

	public static final int minAge = 18;
	public static final int maxAge = 120;
	private int fromAge;
	private int toAge;

	protected DialogInterface.OnClickListener saveListener;

	private SeekBar fromAgeSeekBar;
	private SeekBar toAgeSeekBar;
	private FormItem fromAgeLabel;
	private FormItem toAgeLabel;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		LayoutInflater inflater = (LayoutInflater) getActivity().getApplicationContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE);
        View dialogAgeFilterLayout = inflater.inflate(R.layout.dialog_age_filter, null);
        
        fromAgeSeekBar = (SeekBar) dialogAgeFilterLayout.findViewById(R.id.fromAgeSeekBar);
        toAgeSeekBar = (SeekBar) dialogAgeFilterLayout.findViewById(R.id.toAgeSeekBar);
        fromAgeLabel = (FormItem) dialogAgeFilterLayout.findViewById(R.id.fromAgeLabel);
        toAgeLabel = (FormItem) dialogAgeFilterLayout.findViewById(R.id.toAgeLabel);
        
        fromAgeLabel.setTitle(this.getResources().getString(R.string.setting_min_age));
        toAgeLabel.setTitle(this.getResources().getString(R.string.setting_max_age));
		
        // The max must be set before setProgress, or a progress above the default max of 100 would
        // be clamped, e.g. age 120 needs progress 103.
        setSeekBarMaxValue();
        // Starting values are applied before the listeners below are attached, so these calls
        // don't trigger the cross-bar correction.
        setProgress(fromAgeSeekBar, fromAgeLabel, fromAge);
        setProgress(toAgeSeekBar, toAgeLabel, toAge);
                
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());		    
	    builder.setTitle(this.getResources().getString(R.string.select_age))
	           .setView(dialogAgeFilterLayout)
	           .setPositiveButton(R.string.save, saveListener)
	           .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) {
	               }
	           });
	    
	    buttonNoFilter = (Button) dialogAgeFilterLayout.findViewById(R.id.buttonNoFilter);
	    
	    buttonNoFilter.setTextSize(12f);
		
	    if(emptyValueListener != null) {
	    	// Both fields hold progress values, so 0 and 0 means neither bound was set.
	    	if(fromAge == 0 && toAge == 0) {
	    		buttonNoFilter.setText(R.string.no_filter_set);
	    		buttonNoFilter.setCompoundDrawablesWithIntrinsicBounds(R.drawable.filter_indicator_disabled, 0, 0, 0);
	    	}
	    	else {
	    		buttonNoFilter.setText(R.string.clear_filter);
	    		buttonNoFilter.setCompoundDrawablesWithIntrinsicBounds(R.drawable.filter_indicator_enabled, 0, 0, 0);
    		} 
	    	buttonNoFilter.setVisibility(View.VISIBLE);
	    	buttonNoFilter.setOnClickListener(emptyValueListener);
		}
	    else {
	    	buttonNoFilter.setVisibility(View.GONE);
	    }
	    	     		
	    fromAgeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Moving from above a set to value raises to as well, e.g. from 40 past to 35
				// moves to to 40. A to of 0 (not set) is left alone, so an open upper bound stays
				// open.
				if(fromAgeSeekBar.getProgress() > toAgeSeekBar.getProgress() &&  toAgeSeekBar.getProgress()!=0) {
					setProgress(toAgeSeekBar, toAgeLabel, fromAgeSeekBar.getProgress());
				}
				setLabel(fromAgeLabel,progress + minAge - 1);	
			}
		});
	    
	    toAgeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Moving to below from pulls from down with it; with to at 0 this also resets from
				// to 0, so both become not set.
				if(fromAgeSeekBar.getProgress() > toAgeSeekBar.getProgress()) {
					setProgress(fromAgeSeekBar, fromAgeLabel, toAgeSeekBar.getProgress());
				}
				setLabel(toAgeLabel,progress + minAge - 1);	
			}
		});
	    		    
	    Dialog dialog = builder.create();
	    return dialog;
	}
	
	private void setSeekBarMaxValue() {
		// Steps 1 to 103 cover ages 18 to 120, and step 0 is the not-set value.
		fromAgeSeekBar.setMax(maxAge-minAge+1); 
		toAgeSeekBar.setMax(maxAge-minAge+1);
	}

	public void setSaveClickListener(DialogInterface.OnClickListener listener) {
		saveListener = listener;
	}

	public void setMinValue(int value) {
		// Turns an age into progress, e.g. 25 gives 8. It only takes effect if called before
		// onCreateDialog.
		fromAge = value - minAge + 1;
	}

	public void setMaxValue(int value) {
		toAge = value - minAge + 1;
	}

	private void setProgress(SeekBar bar, FormItem view, int age) {
		bar.setProgress(age);
		setLabel(view,age+minAge-1);
	}

	private void setLabel(FormItem label, int val) {
		// Anything below 18, which is progress 0, shows the not-set string.
		if(val >= minAge) {
			label.setValue(Integer.toString(val));
    	}
		else {
			label.setValue(getResources().getString(R.string.not_set));
		}				
	}

	public int getFromAge() {
		// Progress 0 maps to 17, below minAge, so 0 is returned; progress 8 returns 25. This needs
		// the seek bars from onCreateDialog.
		return (fromAgeSeekBar.getProgress()+minAge - 1) >= minAge ? (fromAgeSeekBar.getProgress()+minAge - 1) : 0;
	}

	public int getToAge() {
		return (toAgeSeekBar.getProgress()+minAge - 1) >= minAge?  (toAgeSeekBar.getProgress()+minAge - 1) : 0;
	}
}
