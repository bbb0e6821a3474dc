/*
 * Groups ad types that compete for one slot. A group is eligible when any subtype is eligible and
 * ready only when every subtype's timeout has passed; it then shows its eligible subtype with the
 * oldest last-shown time.
 */
package com.priverix.facereview.ads;

import android.content.SharedPreferences;

import com.priverix.facereview.FaceReviewApplication;

import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Ads which should show up together (only one of the sub-types of units should
 * show up, the eligible one that was shown longest ago).
 * 
 * 
 */
public enum AdGroup {
	PREFERENCES(AdType.Preferences),
	SIGNUP(AdType.Signup),
	SUBSCRIPTION(AdType.Subscription),
	GIFT_CREDIT(AdType.GiftCredit),
	BUY_PHOTOS(AdType.BuyPhotos),
	BUY_VIP(AdType.BuyVip),
	BUY_GIFT_WRITE_CREDIT(AdType.BuyGiftWriteCredit),
	UPLOAD_PHOTO(AdType.UploadPhoto),
	SEND_PHOTO(AdType.SendPhoto),

	;

	private final AdType[] subtypes;

	private AdGroup(AdType... types) {
		this.subtypes = types;
	}

	/**
	 * A constant declared without subtypes would pick this constructor over the varargs one and
	 * throw during enum initialisation.
	 */
	@SuppressWarnings("unused")
	private AdGroup() {
		throw new UnsupportedOperationException("No empty groups are allowed!");
	}

	public boolean isEligible(FaceReviewApplication frApp) {
		boolean eligible = false;

		for (AdType ad : subtypes) {
			if (ad.isEligible(frApp)) {
				eligible = true;
				break;
			}
		}
		return eligible;
	}

	public boolean isTimeoutPassed(FaceReviewApplication frApp) {
		boolean timeoutPassed = true;

		for (AdType ad : subtypes) {
			if (!ad.isTimeoutPassed(frApp)) {
				timeoutPassed = false;
				break;
			}
		}
		return timeoutPassed;
	}

	public AdType getSubtypeToShow(FaceReviewApplication frApp) {
		// The TreeMap orders eligible subtypes by last-shown time, counting never-shown ones as 0,
		// so firstKey is the one shown longest ago; for example, times 0 and 5000 give the 0
		// subtype. Equal times share a key, so the later subtype replaces the earlier.
		SortedMap<Long, AdType> sortedShown = new TreeMap<Long, AdType>();
		for (AdType ad : subtypes) {
			SharedPreferences pref = frApp.getSharedPreferences("PREF_AD_DATA", 0);
			final long shownTime = pref.getLong(ad.getLastShownKey(), 0);
			if (ad.isEligible(frApp)) {
				sortedShown.put(Long.valueOf(shownTime), ad);
			}
		}

		// Callers must check isEligible first: with no eligible subtype the map is empty and
		// firstKey throws NoSuchElementException.
		AdType ret = sortedShown.get(sortedShown.firstKey());
		return ret;
	}

}
