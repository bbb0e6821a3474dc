/*
 * When the profile dialog is confirmed, reads every field from it, builds a ProfileUpdateCallback
 * holding those values plus a retry listener, and sends the update through the LoginRequest
 * aspect. The setUserData arguments are boxed into an Object array and wrapped in a
 * SetUserDataClosure. The advice receives the dao, the callback and that closure, and the
 * closure's run unpacks the array and calls callSetUserData. When requestCompleted runs, the
 * callback copies the submitted values into local preferences and user data.
 */
package com.priverix.facereview.fragments.tabs;

import android.content.DialogInterface;

import com.priverix.facereview.data.City;
import com.priverix.facereview.data.CityReader;
import com.priverix.facereview.data.Country;
import com.priverix.facereview.data.DataAccessObject;
import com.priverix.facereview.data.FaceReviewCallback;
import com.priverix.facereview.data.LoginRequest;
import com.mashape.client.http.MashapeCallback;

import hu.obteren.facereview.common.util.HeightUnit;
import hu.obteren.facereview.common.util.WeightUnit;

import org.aspectj.runtime.internal.Conversions;

class ProfileDoneListener implements android.content.DialogInterface.OnClickListener {

	final ProfileButtonClickListener clickListener;

	ProfileDoneListener(ProfileButtonClickListener buttonClickListener) {
		this.clickListener = buttonClickListener;
	}

	public void onClick(DialogInterface dialog, int which) {
		String encrypterdPassw = clickListener.fragment.profileDialog
				.getPasswordValue();
		boolean filterRelationshipFriends = clickListener.fragment.profileDialog
				.isRelationshipFriends();
		boolean filterRelationshipFlirting = clickListener.fragment.profileDialog
				.isRelationshipFlirting();
		boolean filterRelationshipDating = clickListener.fragment.profileDialog
				.isRelationshipDating();
		boolean filterRelationshipSerious = clickListener.fragment.profileDialog
				.isRelationshipSerious();
		String email = clickListener.fragment.profileDialog.getEmailValue();
		Country country = clickListener.fragment.profileDialog.getCountryValue();
		City city = clickListener.fragment.profileDialog.getCityValue();
		HeightUnit heightUnit = clickListener.fragment.profileDialog
				.getHeightUnit();
		int height = clickListener.fragment.profileDialog.getHeightValue();
		WeightUnit weightUnit = clickListener.fragment.profileDialog
				.getWeightUnit();
		int weight = clickListener.fragment.profileDialog.getWeightValue();
		String description = clickListener.fragment.profileDialog
				.getDescriptionValue();
		boolean favoriteMarkingsArePublic = clickListener.fragment.profileDialog.getFavMarkingsValue();

        boolean likesArePublic = clickListener.fragment.profileDialog.getLikePublicValue();
        boolean hibernated = clickListener.fragment.profileDialog.getHibernateValue();
		
        // The callback gets the activity as its context and a ProfileRetryListener that reopens
        // the profile dialog; height and weight values are not passed to it.
        FaceReviewCallback callback = new ProfileUpdateCallback(this, clickListener.fragment.getActivity(), new ProfileRetryListener(this), filterRelationshipFriends,
				filterRelationshipFlirting, filterRelationshipDating,
				filterRelationshipSerious, description, favoriteMarkingsArePublic, likesArePublic, hibernated, email, country,
				city, heightUnit, weightUnit, encrypterdPassw);
		DataAccessObject dao = clickListener.fragment.app.getDao();

		// look the country and city up again by their codes
		Country country2 = country != null ? Country.getByIso(clickListener.fragment
				.getResources(), country.getIso()) : null;
				City city2 = city != null ? CityReader.getCityByCode(clickListener.fragment
						.getActivity(), city.getCode(), country.getIso()) : null;
				// the request runs through the LoginRequest aspect's around advice
				LoginRequest request = LoginRequest.aspectOf();
				// Order matters, because SetUserDataClosure.run reads this array by index; for
				// example, slot 6 is the boxed height and slot 15 is hibernated. Slots 1 and 18
				// hold the dao and callback, but run takes those two from its args instead.
				Object[] state = { this, dao, encrypterdPassw, email, country2, city2,
						Conversions.intObject(height), heightUnit, Conversions.intObject(weight), weightUnit,
						Conversions.booleanObject(filterRelationshipFriends),
						Conversions.booleanObject(filterRelationshipFlirting),
						Conversions.booleanObject(filterRelationshipDating),
						Conversions.booleanObject(filterRelationshipSerious), description,
						Conversions.booleanObject(hibernated), Conversions.booleanObject(favoriteMarkingsArePublic),
						Conversions.booleanObject(likesArePublic), callback };
				// The dao and callback are also passed separately; SetUserDataClosure.run reads
				// them as args[0] and args[1].
				request.ajc$around$com_priverix_facereview_data_LoginRequest$1$cb0d53d6(dao, callback,
						new SetUserDataClosure(state));
			}

		/**
		 * Static bridge used by SetUserDataClosure.run. It returns the Thread from dao.setUserData
		 * and passes hibernated as the hidden parameter.
		 */
		static final Thread callSetUserData(ProfileDoneListener listener, DataAccessObject dao, String encrypterdPassw, String email,
				Country country2, City city2, int height, HeightUnit heightUnit, int weight, WeightUnit weightUnit, boolean filterRelationshipFriends, 
				boolean filterRelationshipFlirting, boolean filterRelationshipDating, boolean filterRelationshipSerious, String description, boolean hidden, boolean favMarkPublic, boolean likesPublic, MashapeCallback callback)
		{
			return dao.setUserData(
					encrypterdPassw, email,
					country2, city2, height, heightUnit, weight, weightUnit, filterRelationshipFriends, 
					filterRelationshipFlirting, filterRelationshipDating, filterRelationshipSerious, description, hidden, favMarkPublic, likesPublic, callback);
		}

}
