/*
 * Callback for the profile update request. It holds a snapshot of the submitted values, and when
 * requestCompleted is called it copies them into the app's preferences, user data and local user.
 * It then broadcasts a preferences refresh and shows a confirmation toast. The context and retry
 * listener are passed to the FaceReviewCallback superclass. Height, weight and the stored weight
 * unit come from the fragment's profile dialog at completion time, not from the snapshot.
 */
package com.priverix.facereview.fragments.tabs;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.priverix.facereview.R;
import com.priverix.facereview.data.City;
import com.priverix.facereview.data.Country;
import com.priverix.facereview.data.FaceReviewCallback;
import com.priverix.facereview.data.Utils;
import com.mashape.client.http.MashapeResponse;

import hu.obteren.facereview.common.util.HeightUnit;
import hu.obteren.facereview.common.util.WeightUnit;
import hu.obteren.facereview.data.SimpleSuccessfulResponse;

class ProfileUpdateCallback extends FaceReviewCallback<SimpleSuccessfulResponse>
{
	/**
	 * Compared with the local user's current password and written to it only when they differ.
	 */
	private final String encryptedPassw;

	final ProfileDoneListener doneListener;
	
	private final boolean filterRelationshipFriends;

	private final boolean filterRelationshipFlirting;

	private final boolean filterRelationshipDating;

	private final boolean filterRelationshipSerious;
	
	private final String email;

	/**
	 * Only the ISO code of the country and the code of the city reach user data.
	 */
	private final Country country;

	private final City city;

	/**
	 * Only its display value is stored; a null unit leaves the stored height unit unchanged.
	 */
	private final HeightUnit heightUnit;
	
	/**
	 * Used only as a null check; the stored weight unit's display value is read from the dialog.
	 */
	private final WeightUnit weightUnit;

	private final String description;
	
	private final boolean favMarkingsPublic;
	
	private final boolean likesPublic;

	private final boolean hibernated;
	
	ProfileUpdateCallback(ProfileDoneListener doneListener,
			Context ctx, DialogInterface.OnClickListener retryListener,
			boolean filterRelationshipFriends, boolean filterRelationshipFlirting,
			boolean filterRelationshipDating, boolean filterRelationshipSerious,
			String description, boolean favoriteMarkingsArePublic, boolean likesArePublic, boolean hibernated, 
			String email, Country country, City city,
			HeightUnit heightUnit, WeightUnit weightUnit, String encrypterdPassw)
	{
		// The superclass receives the context and the retry listener.
		super(ctx, retryListener);

		this.doneListener = doneListener;

		this.filterRelationshipFriends = filterRelationshipFriends;
		this.filterRelationshipFlirting = filterRelationshipFlirting;
		this.filterRelationshipDating = filterRelationshipDating;
		this.filterRelationshipSerious = filterRelationshipSerious;
		this.description = description;
		this.favMarkingsPublic = favoriteMarkingsArePublic;
		this.likesPublic = likesArePublic;
		this.hibernated = hibernated;
		this.email = email;
		this.country = country;
		this.city = city;
		this.heightUnit = heightUnit;
		this.weightUnit = weightUnit;
		this.encryptedPassw = encrypterdPassw;
	}


	/**
	 * Does not inspect response; it applies the snapshot as soon as it is called.
	 */
	public void requestCompleted(MashapeResponse<SimpleSuccessfulResponse> response) 
	{
		// put preferences to local prefs as well
				doneListener.clickListener.fragment.app.getPreferences().setFilterRelationshipFriends(filterRelationshipFriends);

				doneListener.clickListener.fragment.app.getPreferences().setFilterRelationshipFlirting(filterRelationshipFlirting);

				doneListener.clickListener.fragment.app.getPreferences().setFilterRelationshipDating(filterRelationshipDating);

				doneListener.clickListener.fragment.app.getPreferences().setFilterRelationshipSerious(filterRelationshipSerious);

				// The relationship flags go to both preferences and user data, so the filters and
				// the profile hold the same values.
				doneListener.clickListener.fragment.app.getUserData().relationshipFriends = filterRelationshipFriends;
				doneListener.clickListener.fragment.app.getUserData().relationshipFlirting = filterRelationshipFlirting;
				doneListener.clickListener.fragment.app.getUserData().relationshipDating = filterRelationshipDating;
				doneListener.clickListener.fragment.app.getUserData().relationshipSerious = filterRelationshipSerious;
				doneListener.clickListener.fragment.app.getUserData().userDescription = description;
				doneListener.clickListener.fragment.app.getUserData().favoriteMarkingsArePublic = favMarkingsPublic;
				doneListener.clickListener.fragment.app.getUserData().likesArePublic = likesPublic;
				doneListener.clickListener.fragment.app.getUserData().hibernated = hibernated;
				doneListener.clickListener.fragment.app.getUserData().email = email;
				// Email is written to both user data and the local user.
				doneListener.clickListener.fragment.app.getLocalUser().setEmail(email);
				
				// A null country or city leaves the previously stored code in place.
				if (country != null)
				{
					doneListener.clickListener.fragment.app.getUserData().country = country.getIso();
				}
				if (city != null)
				{
					doneListener.clickListener.fragment.app.getUserData().city = city.getCode();
				}
				
				if (heightUnit != null) 
				{
					doneListener.clickListener.fragment.app.getUserData().heightUnit = heightUnit.getDisplayValue();
				}
				// Height and weight are read from the dialog at this moment rather than from the
				// values sent with the request.
				doneListener.clickListener.fragment.app.getUserData().height = doneListener.clickListener.fragment.profileDialog
						.getHeightValue();
				if (weightUnit != null) 
				{
					doneListener.clickListener.fragment.app.getUserData().weightUnit = doneListener.clickListener.fragment.profileDialog.getWeightUnit()
							.getDisplayValue();
				}
				doneListener.clickListener.fragment.app.getUserData().weight = doneListener.clickListener.fragment.profileDialog.getWeightValue();
				// Only a changed password is written; getPassword must return non-null here.
				if (!doneListener.clickListener.fragment.app.getLocalUser().getPassword().equals(encryptedPassw)) 
				{
					doneListener.clickListener.fragment.app.getLocalUser().setPassword(encryptedPassw);
				}
				
				
				
				// notify listeners
				LocalBroadcastManager
						.getInstance(doneListener.clickListener.fragment.getActivity())
						.sendBroadcast(
								new Intent(
										"com.priverix.facereview.ACTION_REFRESH_PREFERENCES"));
				
				// Shows user_profile_updated through Utils.showToastFromBackground after the
				// refresh broadcast has been sent.
				Utils.showToastFromBackground(
						doneListener.clickListener.fragment.getActivity(), 
						R.string.user_profile_updated);

	}
		
}
