/*
 * Builds a preferences screen by inflating a fixed layout into this frame and giving each filter
 * row (a FormItem) its localized title. It also looks up four info buttons, a clear-all row
 * switched to button mode with its explanatory text, and a progress bar. Only the constructor that
 * takes a PreferencesSettingsFragment stores the fragment and the application and then calls
 * initializeGUI. The three standard view constructors inflate nothing and leave every widget field
 * null. The widgets are public fields so that other code can attach behaviour to them after
 * construction.
 */
package com.priverix.facereview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.priverix.facereview.FaceReviewApplication;
import com.priverix.facereview.R;
import com.priverix.facereview.fragments.tabs.PreferencesSettingsFragment;

public class PreferencesSettingsView extends FrameLayout {
	private LinearLayout preferencesSettingsLayout;
	private TextView preferencesSettingsTitle;
	private TextView preferencesInfoAboutPrefs;

    /**
     * Assigned only inside initializeGUI, and only when not in edit mode; otherwise each of these
     * stays null.
     */
    public FormItem countryFilter;
    public FormItem cityFilter;
    public FormItem ageFilter;
    public FormItem genderFilter;
    public FormItem sexualOrientationFilter;
    public FormItem heightFilter;
    public FormItem weightFilter;
    public FormItem relationshipFilter;

    /**
     * Only four of the eight filters have an info button, each found by its own id.
     */
    public Button sexualOrientationFilterInfo;
    public Button heightFilterInfo;
    public Button weightFilterInfo;
    public Button relationshipFilterInfo;
    
    /**
     * A FormItem used as a button rather than a value row; see changeToButtonMode below.
     */
    public FormItem clearAllFilter;
    public TextView clearAllFilterText;
	
	/**
	 * Set only by the fragment constructor; initializeGUI reads its activity, so initializeGUI
	 * must not run before this is assigned.
	 */
	private PreferencesSettingsFragment parentFragment;
	/**
	 * Obtained by casting the activity's application context, so the cast throws
	 * ClassCastException if the running application is not a FaceReviewApplication.
	 */
	private FaceReviewApplication app;

    private ProgressBar preferencesSettingsProgressBar;

	/**
	 * The standard constructors inflate no layout, so every widget field stays null.
	 */
	public PreferencesSettingsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PreferencesSettingsView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PreferencesSettingsView(Context context) {
		super(context);
	}
	
	/**
	 * Both fields are assigned before initializeGUI runs, because that method reaches the activity
	 * through parentFragment.
	 */
	public PreferencesSettingsView(PreferencesSettingsFragment parentFragment) {
		super(parentFragment.getActivity());
		this.parentFragment = parentFragment;
		this.app = (FaceReviewApplication) parentFragment.getActivity().getApplicationContext();
		
		initializeGUI();
	}

	public void initializeGUI() {
		LayoutInflater inflater = (LayoutInflater)parentFragment.getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
		
		 // In the layout editor, inflation and lookups are skipped and the frame stays empty.
		 if (!isInEditMode()) {
			 // Inflating with this as the root attaches the layout as a child and returns this
			 // same view, so the lookups below search the frame's own children.
			 View rootView = inflater.inflate(R.layout.preferences_settings_view, this);
			 preferencesSettingsLayout = (LinearLayout) rootView.findViewById(R.id.preferencesSettingsLayout1);
			 preferencesSettingsTitle = (TextView) rootView.findViewById(R.id.preferencesSettingsTitle);
			 preferencesSettingsTitle.setText(getResources().getString(R.string.preferences_image_prefs));
			 preferencesInfoAboutPrefs = (TextView) rootView.findViewById(R.id.preferencesInfoAboutPrefs);
			 preferencesInfoAboutPrefs.setText(getResources().getString(R.string.preferences_info));
			
			 countryFilter = (FormItem) rootView.findViewById(R.id.formItemCountry);
			 countryFilter.setTitle(getResources().getString(R.string.setting_country));

			 cityFilter = (FormItem) rootView.findViewById(R.id.formItemCity);
		     cityFilter.setTitle(getResources().getString(R.string.setting_city));

	         ageFilter = (FormItem) rootView.findViewById(R.id.formItemAge);
	         ageFilter.setTitle(getResources().getString(R.string.setting_age));
	         
	         genderFilter = (FormItem) rootView.findViewById(R.id.formItemGender);
	         genderFilter.setTitle(getResources().getString(R.string.setting_gender));
	         
	         sexualOrientationFilter = (FormItem) rootView.findViewById(R.id.formItemSexualOrientation);
	         sexualOrientationFilter.setTitle(getResources().getString(R.string.setting_sexual_orientation));
	         sexualOrientationFilterInfo = (Button) rootView.findViewById(R.id.sexualOrientationFilterInfo);
	         
	         heightFilter = (FormItem) rootView.findViewById(R.id.formItemHeight);
	         heightFilter.setTitle(getResources().getString(R.string.setting_height));
	         heightFilterInfo = (Button) rootView.findViewById(R.id.heightFilterInfo);
	         
	         weightFilter = (FormItem) rootView.findViewById(R.id.formItemWeight);
	         weightFilter.setTitle(getResources().getString(R.string.setting_weight));
	         weightFilterInfo = (Button) rootView.findViewById(R.id.weightFilterInfo);
	         
	         relationshipFilter = (FormItem) rootView.findViewById(R.id.formItemRelationshipType);
	         relationshipFilter.setTitle(getResources().getString(R.string.setting_relationship_type));
	         relationshipFilterInfo = (Button) rootView.findViewById(R.id.relationshipFilterInfo);
	         
	         clearAllFilter = (FormItem) rootView.findViewById(R.id.formItemClearAllFilter);
	         // The row is switched to button mode before its title is set.
	         clearAllFilter.changeToButtonMode();
	         clearAllFilter.setTitle(getResources().getString(R.string.preferences_clear_filters_button));
	         clearAllFilterText = (TextView) rootView.findViewById(R.id.preferencesClearAllFilterText);
	         // Passes the string resource id directly, which gives the same text as the getString
	         // calls used for the other labels.
	         clearAllFilterText.setText(R.string.preferences_clear_filters);
	         
	         // Only looked up here; its visibility is left as the layout declares it.
	         preferencesSettingsProgressBar = (ProgressBar) rootView.findViewById(R.id.preferencesSettingsProgressBar);
		 }
    }
}
