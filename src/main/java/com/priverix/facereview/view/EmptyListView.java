/*
 * Shows a "No Result" panel inside a FlirtFragment, with a button that sends the main activity to
 * its preferences page. The constructor inflates the layout and fills default text, and
 * getPreferences must be called afterwards to fetch the stored filters through the application's
 * DataAccessObject. Its callback copies the response into fields on the network thread, then posts
 * a Runnable to the UI thread that builds a gender, country and age summary and appends it to the
 * message.
 */
package com.priverix.facereview.view;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priverix.facereview.FaceReviewApplication;
import com.priverix.facereview.MainActivity;
import com.priverix.facereview.R;
import com.priverix.facereview.data.DataAccessObject;
import com.priverix.facereview.fragments.tabs.FlirtFragment;
import com.mashape.client.http.MashapeCallback;
import com.mashape.client.http.MashapeResponse;

import hu.obteren.facereview.data.user.PreferencesResponse;

public class EmptyListView extends LinearLayout {

	private enum DisplayMode {
		BUTTON_MODE, VALUE_MODE;
	}

	FaceReviewApplication app;

	protected TextView title;
	protected TextView message;
	protected Button jumpToSettingsButton;

	private DisplayMode mode;

	protected FlirtFragment parentFragment;
	private String gender, country, msg;
	private int fromAge, toAge;

	// values
	private String genderValue;
	private String countryValue;
	private int fromAgeValue;
	private int toAgeValue;

	/**
	 * The fragment must already be attached to an activity, since that activity is both this
	 * view's context and the source of the layout inflater.
	 */
	public EmptyListView(FlirtFragment fragment) {

		super(fragment.getActivity());

		this.parentFragment = fragment;

		genderValue = null;
		countryValue = null;
		fromAgeValue = 0;
		toAgeValue = 0;
		
		initializeGUI();

	}

	public void initializeGUI() {

		String infService = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater li = (LayoutInflater) parentFragment.getActivity().getApplicationContext()
				.getSystemService(infService);
		li.inflate(R.layout.empty_list_not_logged_in_view, this, true);
		// The layout keeps these three hidden for the other screens that show it.
		title = (TextView) findViewById(R.id.emptyListTitle);
		message = (TextView) findViewById(R.id.emptyListMessage);
		jumpToSettingsButton = (Button) findViewById(R.id.emptyListJumpToSettingsBtn);
		title.setVisibility(VISIBLE);
		message.setVisibility(VISIBLE);
		jumpToSettingsButton.setVisibility(VISIBLE);
		
		// The display labels fall back to "No filter" and an unset age range until a preferences
		// response replaces them.
		mode = DisplayMode.VALUE_MODE;
		gender = "No filter";
		country = "No filter";
		fromAge = 0;
		toAge = 0;
		
		title.setText("No Result");
		message.setText("There is no result with the current settings: \n\n");
		
		jumpToSettingsButton.setText("Settings");
		jumpToSettingsButton.setOnClickListener(new OnClickListener(){
			
			@Override
			public void onClick(View v) {
				// The cast assumes the fragment is hosted by MainActivity.
				MainActivity activity = (MainActivity) EmptyListView.this.parentFragment.getActivity();
				activity.jumpToPage(5, "prefs");
			}
		});

	}

	// get current image preferences
	public void getPreferences() {

		MashapeCallback<PreferencesResponse> callback = new MashapeCallback<PreferencesResponse>() {

			@Override
			public void requestCompleted(MashapeResponse<PreferencesResponse> response) {

				// A null gender or country keeps the previous label, but the ages are copied as
				// they come, so a response with zero ages resets the range to unset.
				genderValue = response.getBody().filterSex;
				countryValue = response.getBody().filterCountry;
				fromAgeValue = response.getBody().filterAgeFrom;
				toAgeValue = response.getBody().filterAgeTo;

				if (genderValue != null) {
					gender = genderValue;
				}
				if (countryValue != null) {
					country = countryValue;
				}

				fromAge = fromAgeValue;
				toAge = toAgeValue;
				
				// update the TextView on the UI thread
				MainActivity activity = ((MainActivity) EmptyListView.this.parentFragment.getActivity());
				
				// The TextView is changed only on the UI thread, so the update is posted rather
				// than done in this callback.
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {

						String age;
						// Only both bounds at zero count as no range: 0 and 0 give "not set", 18
						// and 30 give "18-30", and a single zero bound still prints, as in "0-30".
						if(fromAge == 0 && toAge == 0){
							age = "not set";
						}
						else{
							age = fromAge + "-" + toAge;
						}
						
						String msg = "Image preferences:\n\n" + "Gender: " + gender + "\nCountry: " + country + "\nAge: "
								+ age;

						message.setText("There is no result with the current settings: \n\n" + msg);
					}
				});
			}

			@Override
			public void errorOccurred(Exception e) {
				// On failure the message keeps its earlier text, with no preferences listed.
				Log.e("NET", "Loading the preferences failed", e);      
			}
		};

		DataAccessObject dao = ((FaceReviewApplication) getContext().getApplicationContext()).getDao();
		dao.getPreferences(callback);
	}

}
