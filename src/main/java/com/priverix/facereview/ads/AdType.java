package com.priverix.facereview.ads;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mashape.client.http.MashapeCallback;
import com.mashape.client.http.MashapeResponse;
import com.priverix.facereview.FaceReviewApplication;
import com.priverix.facereview.R;
import com.priverix.facereview.ads.handlers.ImageClickHandler;
import com.priverix.facereview.ads.handlers.ImageReceived;
import com.priverix.facereview.data.DataAccessObject;
import com.priverix.facereview.data.ImageDownloader;
import com.priverix.facereview.data.ImageType;
import com.priverix.facereview.data.LoginRequest;

import hu.obteren.facereview.data.image.ImageMetaDataPoints;
import hu.obteren.facereview.data.image.ImagePointList;

import java.io.Serializable;
import java.util.concurrent.CountDownLatch;

import org.aspectj.runtime.internal.Conversions;

/**
 * The full-screen ads: who may see each (isEligible), how often (one showing per type a day,
 * counted from the time saved in the "PREF_AD_DATA" preferences), the text it shows and where its
 * action leads. Every ad leads to the page where the advertised thing is done; the message credit
 * ad also shows popular users without message credit, each opening that user's gallery.
 */
public enum AdType {
	Preferences(R.string.ad_preferences),
	Signup(R.string.ad_signup),
	Subscription(R.string.ad_subscription),
	GiftCredit(R.string.ad_gift_credit),
	BuyPhotos(R.string.ad_buy_photos),
	BuyVip(R.string.ad_buy_vip),
	BuyGiftWriteCredit(R.string.ad_buy_gift_write_credit),
	UploadPhoto(R.string.ad_upload_photo),
	SendPhoto(R.string.ad_send_photo);

	private static final String PREF_AD_DATA = "PREF_AD_DATA";
	private static final long TIMEOUT = 24L * 60 * 60 * 1000;

	private final int textId;

	private AdType(int textId) {
		this.textId = textId;
	}

	public boolean isEligible(FaceReviewApplication app) {
		boolean registered = app.isRegisteredLoggedin();
		switch (this) {
		case Signup:
			return !registered;
		case Preferences:
			return !app.isFilterEnabled();
		case Subscription:
			return registered && app.getCredits() != null && !app.getCredits().haveValidWriteCredit();
		case GiftCredit:
			return registered && app.getCredits() != null && app.getCredits().getCreditGiftsAmount() == 0;
		case BuyPhotos:
			return registered && app.getCredits() != null && app.getUsedImageSlots() >= app.getCredits().getCreditPicsAmount();
		case BuyVip:
			return registered && app.getCredits() != null && app.getCredits().getCreditVIPLastPaid() == null;
		case UploadPhoto:
			return registered && app.getUsedImageSlots() == 0;
		default:
			return registered;
		}
	}

	public String getLastShownKey() {
		return "AD_LAST_SHOWN_" + name();
	}

	public boolean isTimeoutPassed(FaceReviewApplication app) {
		long shown = app.getSharedPreferences(PREF_AD_DATA, 0).getLong(getLastShownKey(), 0);
		return System.currentTimeMillis() - shown >= TIMEOUT;
	}

	public void saveShown(FaceReviewApplication app) {
		app.getSharedPreferences(PREF_AD_DATA, 0).edit().putLong(getLastShownKey(), System.currentTimeMillis()).commit();
	}

	/**
	 * A new install waits a full timeout before its first ad of each type.
	 */
	public static void initTimeouts(FaceReviewApplication app) {
		SharedPreferences pref = app.getSharedPreferences(PREF_AD_DATA, 0);
		for (AdType ad : values()) {
			if (!pref.contains(ad.getLastShownKey())) ad.saveShown(app);
		}
	}

	/**
	 * Blocks for the data the ad shows, so it is called off the main thread; null when none.
	 */
	public Serializable startNetwork(FaceReviewApplication app, AdPublisher publisher) {
		if (this != BuyGiftWriteCredit) return null;
		final ImageMetaDataPoints[][] result = new ImageMetaDataPoints[1][];
		final CountDownLatch done = new CountDownLatch(1);
		MashapeCallback<ImagePointList> callback = new MashapeCallback<ImagePointList>() {
			@Override
			public void requestCompleted(MashapeResponse<ImagePointList> response) {
				result[0] = response.getBody().images;
				done.countDown();
			}

			@Override
			public void errorOccurred(Exception e) {
				done.countDown();
			}
		};
		DataAccessObject dao = app.getDao();
		LoginRequest.aspectOf().ajc$around$com_priverix_facereview_data_LoginRequest$1$cb0d53d6(dao, callback,
				new AdType$AjcClosure1(new Object[] { this, dao, Conversions.booleanObject(true), callback }));
		try {
			done.await();
		} catch (InterruptedException e) {
			return null;
		}
		return result[0];
	}

	static Thread featuredPopular_aroundBody0(AdType ajc$this, DataAccessObject dao, boolean onlyWithoutCredit, MashapeCallback callback) {
		return dao.featuredPopular(onlyWithoutCredit, callback);
	}

	public int getLayout() {
		return R.layout.ad_view;
	}

	public void setUpViewWithData(AdDisplayActivity activity, Serializable data) {
		((TextView) activity.findViewById(R.id.adText)).setText(textId);
		if (data instanceof ImageMetaDataPoints[]) {
			LinearLayout images = (LinearLayout) activity.findViewById(R.id.adImages);
			for (ImageMetaDataPoints point : (ImageMetaDataPoints[]) data) {
				ImageView image = new ImageView(activity);
				image.setOnClickListener(new ImageClickHandler(point, activity));
				images.addView(image, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
				ImageDownloader.loadImage(activity, false, ImageType.Thumb, point.getImageId(), new ImageReceived(activity, image));
			}
		}
	}

	public Intent getAdActionIntent(View sender) {
		Intent intent = new Intent("com.findflirt.show_page");
		switch (this) {
		case Preferences:
			intent.putExtra("tab_id_parameter", 5);
			intent.putExtra("page", "prefs");
			break;
		case Signup:
			intent.putExtra("tab_id_parameter", 5);
			intent.putExtra("page", "personal");
			intent.putExtra("personal_fragment_action", "start_register");
			break;
		case UploadPhoto:
			intent.putExtra("tab_id_parameter", 4);
			intent.putExtra("page", "upload_photos_page");
			break;
		case SendPhoto:
			intent.putExtra("tab_id_parameter", 3);
			break;
		default:
			intent.putExtra("tab_id_parameter", 5);
			intent.putExtra("page", "personal");
		}
		return intent;
	}
}
