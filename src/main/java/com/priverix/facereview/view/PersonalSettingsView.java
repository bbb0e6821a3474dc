/*
 * Builds the personal settings screen from two alternative scroll views. The logged-in view holds
 * credit rows with purchase buttons plus profile, photo and blocked-user buttons; the logged-out
 * view holds login, register and forgotten-password buttons. The fragment constructor stores the
 * fragment and the application, then calls initializeGUI. initializeGUI inflates the layout, binds
 * every public field, sets fixed texts and click handlers, hides the debug ad buttons and finally
 * calls updatePersonalViewUI. That method switches the two views by the login flag and, when
 * logged in, derives each credit row's text from the application's credit data and the current
 * clock. updateValuesForItems refreshes only the title and the subscription headline. The purchase
 * and info handlers cast getContext to MainActivity, so this view must be created with a
 * MainActivity context.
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
import android.widget.ScrollView;
import android.widget.TextView;

import com.priverix.facereview.FaceReviewApplication;
import com.priverix.facereview.MainActivity;
import com.priverix.facereview.R;
import com.priverix.facereview.data.UserfriendlyTimeFormat;
import com.priverix.facereview.data.Utils;
import com.priverix.facereview.fragments.dialogs.CreditInfoDialog;
import com.priverix.facereview.fragments.dialogs.InAppItemsDialogFragment;
import com.priverix.facereview.fragments.tabs.PersonalSettingsFragment;
import com.priverix.facereview.fragments.tabs.SettingsTab;

import java.sql.Timestamp;

public class PersonalSettingsView extends FrameLayout {
	
	// ScrollView, Layout and contents
	public ScrollView personalSettingsScrollView;
	/**
	 * Public fields, so other code can reach these views directly; all are bound in initializeGUI
	 * and keep null when a basic constructor is used.
	 */
	public LinearLayout personalSettingsLayout;
	public ProgressBar personalSettingsProgressBar;
	public TextView personalSettingsTitle;
	public TextView personalMonthlySubscription;
	public TextView informationSubscription;
	public TextView informationAboutCredits;
	public FormItem writeCredit;
	public Button writeCreditButton;
	public TextView otherCreditTypes;
	public FormItem picsCredit;
	public Button picsCreditButton;
	public FormItem vipCredit;
	public Button vipCreditButton;
	public FormItem giftCredit;
	public Button giftCreditButton;
	public TextView logoutButton;
	public TextView general;
	public FormItem updateProfile;
	public TextView infoAboutUpdateProfile;
	public FormItem blockedUsers;
	public TextView blockedUsersInfo;
	public TextView about;
	public TextView information;
	public FormItem managePhotos;
	
	// ScrollView, Layout for login/browsing
	public ScrollView personalSettingsNotLoggedInScrollview;
	public LinearLayout personalSettingsNotLoggedInLayout;
	public TextView personalSettingsTitleNotLoggedIn;
	public TextView personalSettingsSubtitle;
	public FormItem formButtonLoginNotLoggedIn;
	public FormItem formButtonRegisterNotLoggedIn;
	public TextView personalSettingsForgottenPasswordTextView;
	public FormItem formButtonForgottenPassword;
	public TextView personalGeneralNotLoggedIn;
	public TextView personalAboutNotLoggedIn;
	
	
	private FaceReviewApplication app;
	private PersonalSettingsFragment parentFragment;
	
	/**
	 * Builds an empty frame only: parentFragment and app stay null and nothing is inflated or
	 * bound.
	 */
	public PersonalSettingsView(Context context) {
		super(context);
	}

	public PersonalSettingsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PersonalSettingsView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The fragment must be attached, since getActivity supplies both the context and the
	 * application cast to FaceReviewApplication.
	 */
	public PersonalSettingsView(PersonalSettingsFragment parentFragment) {
		super(parentFragment.getActivity());
		this.parentFragment =parentFragment;
		this.app = (FaceReviewApplication) parentFragment.getActivity().getApplicationContext();
		initializeGUI();
	}
	
	public void initializeGUI() {

		LayoutInflater li = (LayoutInflater) parentFragment.getActivity().getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Passing this frame as root attaches the inflated views as its children and returns this
		// frame, so the lookups below search that content.
		View view = li.inflate(R.layout.personal_settings_view, this);
		
		// This runs even when the user is not logged in, so app.getLocalUser() must not be null in that
		// case. The title is overwritten by updatePersonalViewUI either way.
		String userName = app.getLocalUser().getName();
		
		personalSettingsScrollView = (ScrollView) view.findViewById(R.id.personalSettingsScrollView1);
		personalSettingsLayout = (LinearLayout) view.findViewById(R.id.personalSettingsLayout1);
		personalSettingsProgressBar = (ProgressBar) view.findViewById(R.id.personalSettingsProgressBar);
		personalSettingsTitle = (TextView) view.findViewById(R.id.personalSettingsTitle);
		// personal_welcome is a format string that takes the user name as its argument.
		personalSettingsTitle.setText(getResources().getString(R.string.personal_welcome, userName));
		// Headline subscription message
		personalMonthlySubscription = (TextView) view.findViewById(R.id.personalMonthlySubscription);
		writeCredit = (FormItem) view.findViewById(R.id.formItemWriteCredit);
		writeCredit.setTitle(getResources().getString(R.string.personal_write_credit));
		writeCreditButton = (Button) view.findViewById(R.id.personalWriteCreditButton);
		informationSubscription = (TextView) view.findViewById(R.id.personalInformationSubscription);
		// Tapping opens the credit info dialog with the message key; informationAboutCredits
		// further down does the same with the other key.
		informationSubscription.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showMessageSubscriptionInfoDialog("message_cedit_info_dialog");
			}
		});
		//Headline other creditTypes message
		otherCreditTypes = (TextView) view.findViewById(R.id.personalOtherCreditTypes);
		otherCreditTypes.setText(getResources().getString(R.string.personal_other_credit_types));
		picsCredit = (FormItem) view.findViewById(R.id.formItemPicsCredit);
		picsCredit.setTitle(getResources().getString(R.string.personal_photo_credit));
		picsCreditButton = (Button) view.findViewById(R.id.personalPicsCreditButton);
		
		//Bought Items for picsCreditButton
		picsCreditButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The photo dialog offers the SKUs in Utils.VALID_IAB_PHOTO_SKUS, converted to an
				// array, under the buyMorePhotoSlots title.
				InAppItemsDialogFragment.initiateDialogShow((MainActivity) getContext(), getResources().getString(R.string.buyMorePhotoSlots),Utils.VALID_IAB_PHOTO_SKUS.toArray(new String[]{}));
			}
		});
		
		vipCredit = (FormItem) view.findViewById(R.id.formItemVipCredit);
		vipCredit.setTitle(getResources().getString(R.string.personal_vip_credit));
		vipCreditButton = (Button) view.findViewById(R.id.personalVipCreditButton);
		
		//Bought Items for vipCreditButton
		vipCreditButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Unlike the photo and gift buttons, this offers exactly one SKU, "vip".
				InAppItemsDialogFragment.initiateDialogShow((MainActivity) getContext(), getResources().getString(R.string.becomingAVIP),new String[]{"vip"});
			}
		});
		
		giftCredit = (FormItem) view.findViewById(R.id.formItemGiftCredit);
		giftCredit.setTitle(getResources().getString(R.string.personal_sticker_credit));
		
		giftCreditButton = (Button) view.findViewById(R.id.personalGiftCreditButton);
		//Bought Items for giftCreditButton 
		giftCreditButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Offers the SKUs in Utils.VALID_IAB_GIFT_SKUS under the buy_sticker_credit_button
				// title.
				InAppItemsDialogFragment.initiateDialogShow((MainActivity) getContext(), getResources().getString(R.string.buy_sticker_credit_button),Utils.VALID_IAB_GIFT_SKUS.toArray(new String[]{}));
			}
		});
				
		// Textview to the different credits

		informationAboutCredits = (TextView) view.findViewById(R.id.personalInformationOtherCredits);
		informationAboutCredits.setText(getResources().getString(R.string.personal_information_credits));
		informationAboutCredits.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showMessageSubscriptionInfoDialog("other_cedit_info_dialog");
			}
		});
		
		//Headline Other Buttons
		information = (TextView) view.findViewById(R.id.personalInformation);
		information.setText(getResources().getString(R.string.personal_my_profile));
		
		managePhotos = (FormItem) view.findViewById(R.id.formButtonManagePhotos);
		managePhotos.setTitle(getResources().getString(R.string.personal_manage_photos));
		managePhotos.changeToButtonMode();
		
		managePhotos.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Checking parentFragment for null makes the click do nothing when a basic
				// constructor built this view; otherwise MainActivity receives index 4 and the key
				// "my_phots_page" as they stand.
				if(parentFragment != null){
					((MainActivity) parentFragment.getActivity()).jumpToPage(4,"my_phots_page");
				}
			}
		});
		
		updateProfile = (FormItem) view.findViewById(R.id.formButtonUpdateProfile);
		updateProfile.setTitle(getResources().getString(R.string.personal_update_profile));
		updateProfile.changeToButtonMode();
		
		infoAboutUpdateProfile = (TextView) view.findViewById(R.id.personalInfoAboutUpdate);
		infoAboutUpdateProfile.setText(getResources().getString(R.string.personal_info_about_update));
		
		blockedUsers = (FormItem) view.findViewById(R.id.formButtonBlockedUsers);
		blockedUsers.setTitle(getResources().getString(R.string.list_blocked_users));
		blockedUsers.changeToButtonMode();
		blockedUsers.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both parentFragment and its parent must be non-null, otherwise the click does
				// nothing; the parent must be a SettingsTab for the cast to succeed.
				if(parentFragment != null &&  parentFragment.getParentFragment() != null){
				SettingsTab mainStack = (SettingsTab) parentFragment.getParentFragment();
					mainStack.jumpToPage("blocked_usres");
				}
			}
		});
		
		blockedUsersInfo = (TextView) view.findViewById(R.id.personalBlockedUsersInfo);
		blockedUsersInfo.setText(getResources().getString(R.string.personal_blocked_users_info));
		
		
		// Headline General
		general = (TextView) view.findViewById(R.id.personalGeneral);
		general.setText(getResources().getString(R.string.personal_general));
	
		logoutButton = (TextView) view.findViewById(R.id.personalLogoutButton);
		logoutButton.setText(getResources().getString(R.string.setting_logout));
		
		// Headline For About
		about = (TextView) view.findViewById(R.id.personalAbout);
		about.setText(getResources().getString(R.string.personal_about));
		
		// Text for not logged In part of the view
		
		personalSettingsNotLoggedInScrollview = (ScrollView) view.findViewById(R.id.personalSettingsScrollViewNotLoggedIn);
		personalSettingsNotLoggedInLayout = (LinearLayout) view.findViewById(R.id.personalSettingsLayoutNotLoggedIn);
		personalSettingsTitleNotLoggedIn = (TextView) view.findViewById(R.id.personalSettingsTitleNotLoggedIn);
		personalSettingsTitleNotLoggedIn.setText(getResources().getString(R.string.personal_title_not_logged_in));
		personalSettingsSubtitle = (TextView) view.findViewById(R.id.personalSettingsSubtitle);
		personalSettingsSubtitle.setText(getResources().getString(R.string.personal_subtitle_not_logged_in));
		
		formButtonLoginNotLoggedIn = (FormItem) view.findViewById(R.id.formButtonLoginLogoutNotLoggedIn);
		formButtonRegisterNotLoggedIn = (FormItem) view.findViewById(R.id.formButtonRegisterNotLoggedIn);
		formButtonLoginNotLoggedIn.setTitle(getResources().getString(R.string.setting_login));
		formButtonRegisterNotLoggedIn.setTitle(getResources().getString(R.string.setting_register));
		formButtonRegisterNotLoggedIn.changeToButtonMode();
		formButtonLoginNotLoggedIn.changeToButtonMode();
		
		// For the forgotten Password
		personalSettingsForgottenPasswordTextView = (TextView) view.findViewById(R.id.personalSettingsForgottenPasswordTextView);
		personalSettingsForgottenPasswordTextView.setText(getResources().getString(R.string.personal_forgotten_password_textview));
		formButtonForgottenPassword = (FormItem) view.findViewById(R.id.formButtonForgottenPassword);
		formButtonForgottenPassword.changeToButtonMode();
		formButtonForgottenPassword.setTitle(getResources().getString(R.string.forgotPassword));

		
		//Headline General
		personalGeneralNotLoggedIn = (TextView) view.findViewById(R.id.personalGeneralNotLoggedIn);
		personalGeneralNotLoggedIn.setText(getResources().getString(R.string.personal_general));
		// Headline About
		personalAboutNotLoggedIn = (TextView) view.findViewById(R.id.personalAboutNotLoggedIn);
		personalAboutNotLoggedIn.setText(getResources().getString(R.string.personal_about));
		
		// Debug ad buttons are always hidden
		View buttonAdAuth = view.findViewById(R.id.debug_button_ad_filter);
		View buttonAd2Auth = view.findViewById(R.id.debug_button_ad_filter2);
		
		View buttonAdSignup = view.findViewById(R.id.debug_button_ad_signup);
		View buttonAd2Signup = view.findViewById(R.id.debug_button_ad_signup2);
		
		View buttonAdSub = view.findViewById(R.id.debug_button_ad_subscribe);
		
		View buttonAdGift = view.findViewById(R.id.debug_button_ad_gift);
		View buttonAdGiftWrite = view.findViewById(R.id.debug_button_ad_gift_write_credit);
		
		View buttonAdVPI = view.findViewById(R.id.debug_button_ad_vip);
		
		View buttonAdUpload = view.findViewById(R.id.debug_button_ad_upload);
		View buttonAdSendPhot = view.findViewById(R.id.debug_button_ad_send_photo);
		
		buttonAdAuth.setVisibility(GONE);
		buttonAd2Auth.setVisibility(GONE);
		
		buttonAdSignup.setVisibility(GONE);
		buttonAd2Signup.setVisibility(GONE);
		
		buttonAdSub.setVisibility(GONE);
		
		buttonAdGift.setVisibility(GONE);
		buttonAdGiftWrite.setVisibility(GONE);
		
		buttonAdVPI.setVisibility(GONE);
		
		buttonAdUpload.setVisibility(GONE);
		buttonAdSendPhot.setVisibility(GONE);
		
		// Runs last because it reads views bound above, and it replaces the welcome title that was
		// set earlier with the current user's name.
		updatePersonalViewUI();
	}
	
	/**
	 * Each call redoes every derived value from the application's state, so calling it again after
	 * a login, logout or purchase brings the screen up to date.
	 */
	public void updatePersonalViewUI(){
		
			if(app.isRegisteredLoggedin()){
				personalSettingsScrollView.setVisibility(PersonalSettingsView.VISIBLE);
				personalSettingsNotLoggedInScrollview.setVisibility(PersonalSettingsView.GONE);
				
				personalSettingsTitle.setText(getResources().getString(R.string.personal_welcome, app.getLocalUser().getName()));
				personalMonthlySubscription.setText(getResources().getString(R.string.personal_messaging_subsciption_title_logged_in));
				
				// Holds a formatted time text and is reused first for the write credit and then
				// for the VIP row.
				String averageName = "";
				
				// Write credit counts as absent when the credits object is null, its end timestamp
				// is null, or that timestamp is 0; in each of these cases the row shows none.
				Timestamp writeCreditTime = app.getCredits() != null &&  app.getCredits().getCreditWriteAvailableUntil() != null &&  app.getCredits().getCreditWriteAvailableUntil().getTime() != 0 ? 
						app.getCredits().getCreditWriteAvailableUntil() : null;
						
				if(writeCreditTime != null){
					// For example, with an end time one hour ahead the row shows
					// personal_write_credit_text filled with that time from formatTimeLong, and
					// once the clock passes the end time it shows none.
					if(System.currentTimeMillis() > writeCreditTime.getTime()){
						writeCredit.setValue(getResources().getString(R.string.none));
					} else {
						averageName = UserfriendlyTimeFormat.formatTimeLong(app.getApplicationContext(), writeCreditTime.getTime());
						writeCredit.setValue(getResources().getString(R.string.personal_write_credit_text, averageName));
					}
				} else {
					writeCredit.setValue(getResources().getString(R.string.none));
				}
				
				int freeSlots;
				// When the photo amount is 0 or less, the label shows none.
				// freeSlots can go negative when more slots are in use
				// than credited: 3 credited with 5 used shows -2.
				if(app.getCredits().getCreditPicsAmount() > 0){
		
					freeSlots = app.getCredits().getCreditPicsAmount() - app.getUsedImageSlots();
					
					picsCredit.setValue(getResources().getString(R.string.photoUploadAvailableARG, String.valueOf(freeSlots)));
				} else {
					picsCredit.setValue(getResources().getString(R.string.none));
				}
				
				// A stored last-paid timestamp is shown as "VIP since" that formatted time;
				// without one the row shows none.
				if(app.getCredits().getCreditVIPLastPaid() != null){
					averageName = UserfriendlyTimeFormat.formatTimeLong(app.getApplicationContext(), app.getCredits().getCreditVIPLastPaid().getTime());
					vipCredit.setValue(getResources().getString(R.string.personal_vip_since, averageName));
				} else {
					vipCredit.setValue(getResources().getString(R.string.none));
				}
				
				// A positive gift count is shown as the bare number, so 3 shows "3"; 0 or less
				// shows none.
				if(app.getCredits().getCreditGiftsAmount() > 0){
					giftCredit.setValue(String.valueOf(app.getCredits().getCreditGiftsAmount()));
				} else {
					giftCredit.setValue(getResources().getString(R.string.none));
				}
				
				
			} else {
				// The logged-out branch also resets the hidden title and headline, so no user name
				// stays in them while logged out.
				personalSettingsScrollView.setVisibility(PersonalSettingsView.GONE);
				personalSettingsNotLoggedInScrollview.setVisibility(PersonalSettingsView.VISIBLE);
				
				personalSettingsTitle.setText(getResources().getString(R.string.personal_title_not_logged_in));
				personalMonthlySubscription.setText(getResources().getString(R.string.personal_subtitle_not_logged_in));
			}
	}
	
	/**
	 * Sets the same title and headline texts as updatePersonalViewUI, but leaves visibility and
	 * the credit rows untouched.
	 */
	public void updateValuesForItems(){
		if(app.isRegisteredLoggedin()){
			personalSettingsTitle.setText(getResources().getString(R.string.personal_welcome, app.getLocalUser().getName()));
			personalMonthlySubscription.setText(getResources().getString(R.string.personal_messaging_subsciption_title_logged_in));
		} else {
			personalSettingsTitle.setText(getResources().getString(R.string.personal_title_not_logged_in));
			personalMonthlySubscription.setText(getResources().getString(R.string.personal_subtitle_not_logged_in));
		}
	}
	
	/**
	 * Only the two known keys open a dialog, and each passes on the same key it matched; any other
	 * string, including null, does nothing because equals is called on the literal.
	 */
	private void showMessageSubscriptionInfoDialog(String content){
		
		if("message_cedit_info_dialog".equals(content)){
			CreditInfoDialog.initiateDialogShow((MainActivity) this.getContext(),"message_cedit_info_dialog");
		} else if("other_cedit_info_dialog".equals(content)) {
			CreditInfoDialog.initiateDialogShow((MainActivity) this.getContext(),"other_cedit_info_dialog");
		}
	}

	
}
