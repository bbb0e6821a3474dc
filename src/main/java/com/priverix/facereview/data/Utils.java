/*
 * Groups app-wide constants with stateless static helpers used across the app. These cover
 * broadcast action names, in-app billing product lists, checks on Mashape JSON replies, MD5 hex
 * hashing, animation choice, localized filter labels, intent builders and a JSON-based
 * Parcelable.Creator. The only mutable state is the atomic counter behind generateViewId.
 * VALID_IAB_SKUS is assembled in the static initializer from the smaller lists, which works
 * because those lists are declared, and so initialized, above it.
 */
package com.priverix.facereview.data;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.widget.Toast;

import com.priverix.facereview.FaceReviewApplication;
import com.priverix.facereview.R;
import com.mashape.client.http.MashapeResponse;

import hu.obteren.facereview.common.util.HeightUnit;
import hu.obteren.facereview.common.util.WeightUnit;

import java.io.IOException;
import java.lang.reflect.Array;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
	
	public static final int SYSTEM_USER_ID = 11506571;

	/**
	 * Intent action strings: senders and receivers match on the exact text, and the prefixes
	 * differ between entries (only some carry the facereview segment), so refer to the constant
	 * instead of retyping the value.
	 */
	public static final String ACTION_REGISTERED = "com.priverix.ACTION_REGISTERED";
	public static final String ACTION_LOGIN_LOGOUT = "com.priverix.ACTION_LOGIN_LOGOUT";
	public static final String ACTION_EXIT = "com.priverix.ACTION_EXIT";
	public static final String ACTION_START_RETRY_CONNECTION = "com.priverix.ACTION_START_RETRY_CONNECTION";
	public static final String ACTION_CLOSE_RETRY = "com.priverix.ACTION_CLOSE_RETRY";
	public static final String ACTION_REFRESH_LOCAL_IMAGES = "com.priverix.facereview.ACTION_REFRESH_LOCAL_IMAGES";
	public static final String ACTION_REFRESH_ONLINE_IMAGES = "com.priverix.facereview.ACTION_REFRESH_ONLINE_IMAGES";
	public static final String ACTION_REFRESH_FILTERED_IMAGES = "com.priverix.facereview.ACTION_REFRESH_FILTERED_IMAGES";
	public static final String ACTION_REFRESH_SETTINGS = "com.priverix.facereview.ACTION_REFRESH_SETTINGS";
	public static final String ACTION_REFRESH_PREFERENCES = "com.priverix.facereview.ACTION_REFRESH_PREFERENCES";
	public static final String ACTION_REFRESH_MESSAGES = "com.priverix.facereview.ACTION_REFRESH_MESSAGES";
	public static final String ACTION_START_UNREAD_FETCH = "com.priverix.ACTION_START_UNREAD_FETCH";
	public static final String ACTION_STOP_UNREAD_FETCH = "com.priverix.ACTION_STOP_UNREAD_FETCH";
	public static final String ACTION_REFRESH_FAVORITES = "com.priverix.ACTION_REFRESH_FAVORITES";
	public static final String ACTION_REFRESH_ILIKE_LIST = "com.priverix.ACTION_REFRESH_ILIKE_LIST";
	public static final String ACTION_REFRESH_ILIKE_PAGE_TITLE = "com.priverix.ACTION_REFRESH_ILIKE_PAGE_TITLE";
	public static final String ACTION_REFRESH_LIKED_ME = "com.priverix.ACTION_REFRESH_LIKED_ME";
	public static final String ACTION_REFRESH_LIKED_ME_PAGE_TITLE = "com.priverix.ACTION_REFRESH_LIKED_ME_PAGE_TITLE";
	public static final String ACTION_REFRESH_MUTUAL_ILIKES = "com.priverix.ACTION_REFRESH_MUTUAL_ILIKES";
	public static final String ACTION_REFRESH_FAVORITED_ME = "com.priverix.ACTION_REFRESH_FAVORITED_ME";
	public static final String ACTION_REFRESH_FAVORITED_ME_PAGE_TITLE = "com.priverix.ACTION_REFRESH_FAVORITED_ME_PAGE_TITLE";
	public static final String ACTION_REFRESH_FAVORITE_NOTE = "com.priverix.ACTION_REFRESH_FAVORITE_NOTE";
	public static final String ACTION_REFRESH_BLOCKED_USERS = "com.priverix.ACTION_REFRESH_BLOCKED_USERS";
	public static final String ACTION_SET_MESSAGE_UPDATE_NEEDED = "com.priverix.ACTION_SET_MESSAGE_UPDATE_NEEDED";

	public static final String RETRY_USER_NAME = "RETRY_USER_NAME";
	public static final String RETRY_USER_PASSWORD = "RETRY_USER_PASSWORD";
	
	public static final String MESSAEGE_CREDIT_INFO_DIALOG = "message_cedit_info_dialog";
	public static final String OTHER_CREDIT_INFO_DIALOG = "other_cedit_info_dialog";
	
	public static final String STICKER_NAME_SUFFIX = "Sticker";
	public static final String TEXT_GIFT_PREFIX = "Text";

    /**
     * Billing product IDs; the *_DISCOUNT image IDs appear in none of the validation lists below,
     * so a membership check against VALID_IAB_SKUS does not match them.
     */
    public static final String IAB_SKU_VIP = "vip";
    
    public static final String IAB_SKU_WRITE10 = "write10";
    public static final String IAB_SKU_WRITE30 = "write30";
    public static final String IAB_SKU_WRITE90 = "write90";
    public static final String IAB_SKU_WRITE365 = "write365";
    
    public static final String IAB_SKU_GIFTWRITE10 = "giftwrite10";
    public static final String IAB_SKU_GIFTWRITE30 = "giftwrite30";
    public static final String IAB_SKU_GIFTWRITE90 = "giftwrite90";
    public static final String IAB_SKU_GIFTWRITE365 = "giftwrite365";
    
    public static final String IAB_SKU_IMAGE5_DISCOUNT = "image5discount";
    public static final String IAB_SKU_IMAGE15_DISCOUNT = "image15discount";
    public static final String IAB_SKU_IMAGE25_DISCOUNT = "image25discount";
    public static final String IAB_SKU_IMAGE100_DISCOUNT = "image100discount";
    
    public static final String IAB_SKU_IMAGE5 = "image5";
    public static final String IAB_SKU_IMAGE15 = "image15";
    public static final String IAB_SKU_IMAGE25 = "image25";
    public static final String IAB_SKU_IMAGE100 = "image100";
    
    public static final String IAB_SKU_GIFT5 = "gift5";
    public static final String IAB_SKU_GIFT10 = "gift10";
    public static final String IAB_SKU_GIFT20 = "gift20";

	/**
	 * Read-only groupings of the IDs above: Arrays.asList is fixed-size and the unmodifiable
	 * wrapper rejects writes, so callers cannot change them.
	 */
	public static final List<String> VALID_IAB_MESSAGE_SKUS = Collections.unmodifiableList(Arrays.asList(IAB_SKU_WRITE10, IAB_SKU_WRITE30, IAB_SKU_WRITE90, IAB_SKU_WRITE365));
	public static final List<String> VALID_IAB_MESSAGE_GIFT_SKUS = Collections.unmodifiableList(Arrays.asList(IAB_SKU_GIFTWRITE10, IAB_SKU_GIFTWRITE30, IAB_SKU_GIFTWRITE90, IAB_SKU_GIFTWRITE365));
	public static final List<String> VALID_IAB_PHOTO_SKUS = Collections.unmodifiableList(Arrays.asList(IAB_SKU_IMAGE5, IAB_SKU_IMAGE15, IAB_SKU_IMAGE25, IAB_SKU_IMAGE100));
	public static final List<String> VALID_IAB_GIFT_SKUS = Collections.unmodifiableList(Arrays.asList(IAB_SKU_GIFT5, IAB_SKU_GIFT10, IAB_SKU_GIFT20));
	public static final List<String> VALID_IAB_VIP_SKUS = Collections.unmodifiableList(Arrays.asList(IAB_SKU_VIP));
	/**
	 * Union of the five group lists; being final and static, it must be assigned exactly once,
	 * which the static block below does.
	 */
	public static final List<String> VALID_IAB_SKUS;
	
	static {
		// Builds in a mutable list first because the group lists are read-only; the order is gift,
		// message-gift, photo, VIP, then message IDs, and any duplicate would be kept.
		final List<String> tmpList = new ArrayList<String>();
		
		tmpList.addAll(VALID_IAB_GIFT_SKUS);
		tmpList.addAll(VALID_IAB_MESSAGE_GIFT_SKUS);
		tmpList.addAll(VALID_IAB_PHOTO_SKUS);
		tmpList.addAll(VALID_IAB_VIP_SKUS);
		tmpList.addAll(VALID_IAB_MESSAGE_SKUS);
		
		VALID_IAB_SKUS = Collections.unmodifiableList(tmpList);
	}
	
	public static final int IMAGE_WIDTH = 455;
	public static final int IMAGE_HEIGHT = 640;
	
	public static final Point FULL_IMAGE_SIZE = new Point(Utils.IMAGE_WIDTH, Utils.IMAGE_HEIGHT);
	
	public static final String FAVORITE_USER_ID = "FAVORITE_USER_ID";
	public static final String FAVORITE_STATUS = "FAVORITE_STATUS";
	public static final String FAVORITE_NOTE = "FAVORITE_NOTE";
	
	public static final String BLOCK_USER_ID = "BLOCK_USER_ID";
	public static final String BLOCK_STATUS = "BLOCK_STATUS";
	
	/**
	 * JSON keys read from Mashape replies: isSuccessfulResponse reads the boolean under the
	 * success key and getError the text under the error key.
	 */
	public static final String MASHAPE_SUCCESS = "success";
	public static final String MASHAPE_ERROR = "error";
	public static final String MASHAPE_ERROR_CODE = "errorCode";
	public static final String MASHAPE_ERROR_INPUTCODE = "inputCode";
	
	public static final String MD5_ALGORITHM = "MD5";
	
	/**
	 * True only when the reply exists, has HTTP 200, has a body, and that body's success field is
	 * boolean true. The && chain stops before any null is dereferenced, and a missing or
	 * non-boolean field makes getBoolean throw JSONException, which leaves success false.
	 */
	public static boolean isSuccessfulResponse(final MashapeResponse<JSONObject> resp) {
		boolean success = false;
		
		try {
			success = resp != null && resp.getCode() == 200 && resp.getBody() != null &&
					resp.getBody().getBoolean(MASHAPE_SUCCESS);
		}
		catch (JSONException e) {
		}
		
		return success;
	}
	
	/**
	 * Picks a message in three tiers: a null reply gives "Empty response!", a non-200 code or
	 * missing body gives "Communication error!", otherwise the body's error text, falling back to
	 * "Communication error!" when that key is absent.
	 */
	public static String getError(final MashapeResponse<JSONObject> response) {
		return response == null ? "Empty response!" : (response.getCode() != 200 || response.getBody() == null ?
				"Communication error!" : response.getBody().optString(MASHAPE_ERROR, "Communication error!"));
	}
	
	/**
	 * Returns the MD5 digest of the string's bytes, encoded in the platform default charset, as 32
	 * uppercase hex characters, two per digest byte.
	 */
	public static final String computeSum(final String data) throws NoSuchAlgorithmException {
		final StringBuffer sbuf;
		final MessageDigest md;
		final String algorithm;
		byte raw[];
		String stmp;
		int c;

		// Null is rejected with an unchecked IllegalArgumentException, not the declared
		// NoSuchAlgorithmException; computeSumNoException catches both.
		if (data == null) {
			throw new IllegalArgumentException("Input cannot be null!");
		}
		sbuf = new StringBuffer();
		algorithm = MD5_ALGORITHM;
		md = MessageDigest.getInstance(algorithm);
		raw = md.digest(data.getBytes());

		// hex-encode each digest byte as two uppercase digits
		for (int i = 0; i < raw.length; i++) {
			c = raw[i];
			// Java bytes are signed, so this maps -128..-1 to 128..255; subtraction binds tighter
			// than XOR, so byte -1 gives (1 - 1) ^ 0xFF = 255 and byte -128 gives 127 ^ 0xFF =
			// 128, the same as c & 0xFF.
			if (c < 0) {
				c = Math.abs(c) - 1 ^ 0xFF;
			}
			// Splits the 0..255 value into high and low nibbles: 255 gives 15 and 15, so "FF"; 10
			// gives 0 and 10, so "0A", keeping every byte exactly two characters wide.
			stmp = toHex(c >>> 4) + toHex(c & 0xF);
			sbuf.append(stmp);
		}
		
		return sbuf.toString();
	}
	
	/**
	 * Wraps computeSum for callers that cannot handle errors: null input or an unavailable
	 * algorithm returns the empty string s starts with instead of throwing.
	 */
	public static String computeSumNoException(final String originalString) {
		String s = "";
		
		try {
			s = computeSum(originalString);
		}
		catch (Exception e) {
		}
		
		return s;
	}
	
	/**
	 * Maps one nibble to its digit: 0..9 to '0'..'9' and 10..15 to 'A'..'F'; computeSum only ever
	 * passes values in 0..15.
	 */
	private final static String toHex(final int i) {
		if (i < 10) {
			return new StringBuffer().append((char) ('0' + i)).toString();
		}
		else {
			return new StringBuffer().append((char) ('A' + i - 10)).toString();
		}
	}
	
	/**
	 * Both public entry points share animationForDirection and differ only in the appear flag.
	 */
	public static int appearAnimationForDirection(final Direction direction) {
		return animationForDirection(true, direction);
	}
	
	public static int disappearAnimationForDirection(final Direction direction) {
		return animationForDirection(false, direction);
	}
	
	/**
	 * Returns an animation resource id. For appearing, RIGHT gives slide_in_left, LEFT gives
	 * slide_in_right, and any other direction keeps fade_in. For disappearing, RIGHT gives
	 * slide_out_right, LEFT gives slide_out_left, and anything else gives fade_out. A null
	 * direction makes the switch throw NullPointerException.
	 */
	private static int animationForDirection(final boolean appear, final Direction direction) {
		int animation = R.anim.fade_in;
		if (appear) {
			switch (direction) {
			case RIGHT:
				animation = R.anim.slide_in_left;
				break;
			case LEFT:
				animation = R.anim.slide_in_right;
				break;
			default:
				break;
			}
		}
		else {
			switch (direction) {
			case RIGHT:
				animation = R.anim.slide_out_right;
				break;
			case LEFT:
				animation = R.anim.slide_out_left;
				break;
			default:
				animation = R.anim.fade_out;
				break;
			}
		}
		
		return animation;
	}
	
	/**
	 * A bound of 0 or less counts as unset. Both set and equal gives the number followed by
	 * years_old; both set gives filter_between; only min gives minimum_arg_arg; only max gives
	 * maximum_arg_arg; neither gives no_filter. For min 20 and max 30, filter_between receives 20,
	 * 30 and the years_old text.
	 */
	public static String getAgeFilterValue(final Context context, final int min, final int max) {
		String text = (min > 0 && max > 0) ? (min == max ? Integer.toString(min) + " " +
				context.getResources().getString(R.string.years_old) : context.getResources().getString(R.string.filter_between,
						min, max,
						context.getResources().getString(R.string.years_old))) : min > 0 ?
						context.getResources().getString(R.string.minimum_arg_arg, min, context.getResources().getString(R.string.years_old)) :
						max > 0 ? context.getResources().getString(R.string.maximum_arg_arg, max, context.getResources().getString(R.string.years_old)) :
						context.getResources().getString(R.string.no_filter);
						
		return text;
	}
	
	/**
	 * Uses the same label scheme as getAgeFilterValue, but a bound counts as set only at 140 or
	 * more for CM and 55 or more for IN; any other unit, including null, yields no_filter because
	 * equals on the enum constant returns false.
	 */
	public static String getHeightFilterValue(final Context context, final int min, final int max, final HeightUnit heightUnit) {
		String text;
		
		if (HeightUnit.CM.equals(heightUnit)) {
			text = (min >= 140 && max >= 140) ? (min == max ? Integer.toString(min) +
					" " + context.getResources().getString(R.string.setting_height_unit_cm) : context.getResources().getString(R.string.filter_between,
							min, max,
							context.getResources().getString(R.string.setting_height_unit_cm))) :
							min >= 140 ? context.getResources().getString(R.string.minimum_arg_arg, min,
									context.getResources().getString(R.string.setting_height_unit_cm)) :
									max >= 140 ? context.getResources().getString(R.string.maximum_arg_arg, max,
											context.getResources().getString(R.string.setting_height_unit_cm)) :
											context.getResources().getString(R.string.no_filter);
		}
		else if (HeightUnit.IN.equals(heightUnit)) {
			// Inches are shown as feet plus remaining inches: 70 gives 70 / 12 = 5 and 70 % 12 =
			// 10, so 5 ft 10 in with the unit strings. The composed text fills the value argument,
			// and an empty string goes in the unit argument because the units are already inside
			// that text.
			text = (min >= 55 && max >= 55) ? (min == max ? String.valueOf(min / 12) + " " +
					context.getResources().getString(R.string.setting_height_unit_ft) + " " + String.valueOf(min % 12) + " " + context.getResources().getString(R.string.setting_height_unit_in) :
						context.getResources().getString(R.string.filter_between,
								String.valueOf(min / 12) + " "
										+ context.getResources().getString(R.string.setting_height_unit_ft) + " " + String.valueOf(min % 12) + " " + context.getResources().getString(R.string.setting_height_unit_in),
										String.valueOf(max / 12) + " "
												+ context.getResources().getString(R.string.setting_height_unit_ft) + " " + String.valueOf(max % 12) + " " + context.getResources().getString(R.string.setting_height_unit_in),
												""))
												:
												min >= 55 ? context.getResources().getString(R.string.minimum_arg_arg,
														String.valueOf(min / 12) + " "
																+ context.getResources().getString(R.string.setting_height_unit_ft) + " " + String.valueOf(min % 12) + " " + context.getResources().getString(R.string.setting_height_unit_in), "")
																:
																max >= 55 ? context.getResources().getString(R.string.maximum_arg_arg,
																		String.valueOf(max / 12) + " "
																				+ context.getResources().getString(R.string.setting_height_unit_ft) + " " + String.valueOf(max % 12) + " " + context.getResources().getString(R.string.setting_height_unit_in), "")
																				:
																				context.getResources().getString(R.string.no_filter);
		}
		else {
			text = context.getResources().getString(R.string.no_filter);
		}
		
		return text;
	}
	
	/**
	 * Same scheme again: kilograms count as set only above 40, so 40 itself means unset, and
	 * pounds count above 0; a null or other unit gives no_filter.
	 */
	public static String getWeightFilterValue(final Context context, final int min, final int max, final WeightUnit weightUnit) {
		String text;
		
		if (WeightUnit.KG.equals(weightUnit)) {
			text = (min > 40 && max > 40) ? (min == max ? Integer.toString(min) + " " +
					context.getResources().getString(R.string.setting_weight_unit_kg) : context.getResources().getString(R.string.filter_between,
							min, max,
							context.getResources().getString(R.string.setting_weight_unit_kg))) :
							min > 40 ? context.getResources().getString(R.string.minimum_arg_arg, min,
									context.getResources().getString(R.string.setting_weight_unit_kg)) :
									max > 40 ? context.getResources().getString(R.string.maximum_arg_arg, max,
											context.getResources().getString(R.string.setting_weight_unit_kg)) :
											context.getResources().getString(R.string.no_filter);
		}
		else if (WeightUnit.LB.equals(weightUnit)) {
			text = (min > 0 && max > 0) ? (min == max ? Integer.toString(min) + " " +
					context.getResources().getString(R.string.setting_weight_unit_lb) : context.getResources().getString(R.string.filter_between,
							min, max,
							context.getResources().getString(R.string.setting_weight_unit_lb))) :
							min > 0 ? context.getResources().getString(R.string.minimum_arg_arg, min,
									context.getResources().getString(R.string.setting_weight_unit_lb)) :
									max > 0 ? context.getResources().getString(R.string.maximum_arg_arg, max,
											context.getResources().getString(R.string.setting_weight_unit_lb)) :
											context.getResources().getString(R.string.no_filter);
		}
		else {
			text = context.getResources().getString(R.string.no_filter);
		}
		
		return text;
	}
	
	/**
	 * Returns null for 0, the unset marker, and otherwise the current calendar year minus
	 * birthYear as text. Whether the birthday has passed this year is ignored, so the result can
	 * be one above the exact age.
	 */
	public static String getAgeFromBirthYear(final int birthYear) {
		String text;
		
		if (birthYear == 0) {
			text = null;
		}
		else {
			final Calendar cal = Calendar.getInstance();
			final int age = cal.get(Calendar.YEAR) - birthYear;
			
			text = Integer.toString(age);
		}
		
		return text;
	}
	
	/**
	 * Next id to hand out; it starts at 1 and is shared by every thread that calls generateViewId.
	 */
	private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);
	
	/**
	 * Lock-free: reads the counter, computes its successor and publishes it with compareAndSet. If
	 * another thread moved the counter in between, the loop retries, so no two callers get the
	 * same value before wrap-around. It returns the value read, so the first call yields 1.
	 */
	public static int generateViewId() {
		for (;;) {
			final int result = sNextGeneratedId.get();
			// aapt-generated IDs have the high byte nonzero; clamp to the range under that.
			int newValue = result + 1;
			if (newValue > 0x00FFFFFF)
				newValue = 1; // Roll over to 1, not 0.
				// Runs on every pass, not only after rollover, because the if above has no braces;
				// when the counter holds 0x00FFFFFF, the caller gets 0x00FFFFFF and the counter
				// resets to 1.
				if (sNextGeneratedId.compareAndSet(result, newValue)) {
					return result;
				}
		}
	}
	
	/**
	 * Concatenates s the given number of times; zero or negative counts give an empty string.
	 */
	public static String repeated(String s, int times) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < times; ++i) {
			sb.append(s);
		}
		return sb.toString();
	}
	
	/**
	 * Picks the placeholder for an unset value: not_set for NORMAL or null, no_filter for
	 * FILTERING. Any other InputMode throws, so a new mode needs its own branch here.
	 */
	public static int getEmptyValueStringId(InputMode inputMode) {
		if (inputMode == null || inputMode == InputMode.NORMAL) {
			return R.string.not_set;
		}
		else if (inputMode == InputMode.FILTERING) {
			return R.string.no_filter;
		}
		else {
			throw new IllegalArgumentException("Invalid input mode given, no empty string can be chosen");
		}
	}
	
	/**
	 * Resolves the string resource on the calling thread, then delegates to the String overload.
	 */
	public static void showToastFromBackground(final Context context, final int messageResourceId) {
		showToastFromBackground(context, context.getResources().getString(messageResourceId));
	}
	
	/**
	 * Only acts off the main thread, posting the toast to the main looper because Toast needs a
	 * thread with a Looper; a call made on the main thread itself shows nothing.
	 */
	public static void showToastFromBackground(final Context context, final String message) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {
				@Override
				public void run() {
					final Toast toasty = Toast.makeText(context, message, Toast.LENGTH_LONG);
					toasty.show();
				}
			});
		}
	}
	
	
	/**
	 * Returns an intent opening the Facebook page in the Facebook app if installed or in the browser if not
	 * 
	 * @param context the current context
	 * 
	 */
	public static Intent getOpenFacebookIntent(Context context) {
		// getPackageInfo throws when the app package is absent, and the broad catch turns that
		// into a plain web-page intent instead.
		Intent intent;
		try {
			context.getPackageManager()
			.getPackageInfo("com.facebook.katana", 0); //Checks if FB is even installed.
			intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("fb://profile/1000000000000001")); //Trys to make intent with FB's URI
		}
		catch (Exception e) {
			intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("https://www.facebook.com/SamplePage")); //catches and opens a url to the desired page
		}
		
		return intent;
	}
	
	/**
	 * Builds an ACTION_SEND intent with the recipient wrapped in a one-element array; the
	 * message/rfc822 type asks the system to offer apps that handle mail.
	 */
	public static Intent newEmailIntent(final Context context, final String address, final String subject, 
			final String body, final String cc) {
		final Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { address });
		intent.putExtra(Intent.EXTRA_TEXT, body);
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_CC, cc);
		intent.setType("message/rfc822");
		
		return intent;
	}
	
	/**
	 * The creator expects the parcel's next item to be a JSON string, which it maps to toType with
	 * the application DAO's mapper, so the application context must already be set up. A read
	 * failure is logged under PARCEL and yields null.
	 */
	public static <T> Parcelable.Creator<T> getJsonParcelableCreator(final Class<T> toType) {
		return new Parcelable.Creator<T>() {
			@SuppressWarnings("unchecked")
			@Override
			public T[] newArray(final int size) {
				// Generic arrays cannot be made with new T[], so reflection builds an array of the
				// real element class, and the unchecked cast then holds at runtime.
				return (T[]) Array.newInstance(toType, size);
			}
			
			@Override
			public T createFromParcel(final Parcel source) {
				T object = null;
				try {
					final String json = source.readString();
					
					object = FaceReviewApplication.getAppContext().getDao().getMapper().readValue(json, toType);
				}
				catch (IOException e) {
					Log.e("PARCEL", "Cannot read JSON object...", e);
				}
				
				return object;
			}
		};
	}
}
