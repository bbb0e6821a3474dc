/*
 * Builds the notification settings screen inside a FrameLayout and shows either six notification
 * rows or a prompt to log in. The fragment constructor stores the fragment and the application,
 * then calls initializeGUI. initializeGUI inflates the layout into this frame, binds the fields
 * and sets the fixed titles and info texts from string resources. It ends by calling
 * updateNotificationViewUI, which reads the login flag and each notification flag from the
 * application and writes an enabled or disabled label into the matching row.
 * updateNotificationViewUI only writes into views that are already bound, so it needs
 * initializeGUI to have run first; after that it can be called again to refresh the labels.
 */
package com.priverix.facereview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.priverix.facereview.FaceReviewApplication;
import com.priverix.facereview.R;
import com.priverix.facereview.fragments.tabs.NotificationSettingsFragment;
import com.priverix.facereview.fragments.tabs.SettingsTab;

public class NotificationSettingsView extends FrameLayout {
	
	private ScrollView notificationSettingsScrollView;
	private LinearLayout notificationSettingsLayout;
	private TextView notificationSettingsTitle;
	private TextView notificationSettingsPushTitle;
	/**
	 * Each row gets its title once in initializeGUI, and its value text is rewritten on every
	 * updateNotificationViewUI call.
	 */
	private FormItem notificationLikes;
	private FormItem notificationMessages;
	private FormItem notificationFavMarkings;
	private FormItem notificationDailyLimit;
	private FormItem notificationSystemMessages;
	private FormItem notificationEmail;
	private TextView notificationLimitInfo;
	private TextView notificationSystemMessagesInfo;
	private TextView notificationEmailInfo;
	
	/**
	 * Shown instead of notificationSettingsScrollView when no registered user is logged in;
	 * updateNotificationViewUI always gives the two opposite visibilities.
	 */
	private LinearLayout notLoggedInView;
	private TextView jumpToLogin;
	
	/**
	 * Source of the login flag and of the notification flags behind each row's label.
	 */
	private FaceReviewApplication app;
	private NotificationSettingsFragment parentFragment;
	
	/**
	 * Builds an empty frame only: parentFragment and app stay null and no layout is inflated, so
	 * only the fragment constructor leaves updateNotificationViewUI with fields to work on.
	 */
	public NotificationSettingsView(Context context) {
		super(context);
	}

	public NotificationSettingsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public NotificationSettingsView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The fragment must already be attached, because getActivity supplies both the view context
	 * and the application, which is cast to FaceReviewApplication.
	 */
	public NotificationSettingsView(NotificationSettingsFragment parentFragment) {
		super(parentFragment.getActivity());
		this.parentFragment = parentFragment;
		this.app = (FaceReviewApplication) parentFragment.getActivity().getApplicationContext();
		initializeGUI();
	}
	
	/**
	 * Binding comes before updateNotificationViewUI because that method dereferences the fields
	 * assigned here.
	 */
	public void initializeGUI(){

		LayoutInflater li = (LayoutInflater) parentFragment.getActivity().getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// With this frame passed as root, the layout's views are attached as its children, and the
		// returned view is this frame, so each findViewById below searches that inflated content.
		View view = li.inflate(R.layout.notification_settings_view, this);
		
		// layouts
		notLoggedInView = (LinearLayout)view.findViewById(R.id.notLoggedInView);
		jumpToLogin = (TextView)view.findViewById(R.id.notLoggedInNavigateToSettings);
		jumpToLogin.setText(R.string.go_to_settings_to_login);
		// The click casts parentFragment's parent to SettingsTab, so this view's fragment must be
		// nested inside a SettingsTab or the click throws ClassCastException.
		jumpToLogin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SettingsTab mainStack = (SettingsTab) parentFragment.getParentFragment();
				mainStack.jumpToPage("personal");
			}
		});
		
		notificationSettingsScrollView = (ScrollView)view.findViewById(R.id.notificationSettingsScrollView);
		notificationSettingsLayout = (LinearLayout)view.findViewById(R.id.notificationSettingsLayout);
		notificationSettingsTitle = (TextView)view.findViewById(R.id.notificationSettingsTitle);
		notificationSettingsTitle.setText(getResources().getString(R.string.notification_settings_title));
		
		notificationSettingsPushTitle = (TextView) view.findViewById(R.id.notificationSettingsSubTitle);
		notificationSettingsPushTitle.setText(getResources().getString(R.string.notification_set_notif_preferences));
		
		notificationLikes = (FormItem) view.findViewById(R.id.formItemLikesNotification);
		notificationLikes.setTitle(getResources().getString(R.string.notification_someone_likes_you));
		
		notificationMessages = (FormItem) view.findViewById(R.id.formItemMessagesNotification);
		notificationMessages.setTitle(getResources().getString(R.string.notification_someone_messaged_you));
		
		notificationFavMarkings = (FormItem) view.findViewById(R.id.formItemFavMarkingsNotification);
		notificationFavMarkings.setTitle(getResources().getString(R.string.notification_someone_faved_you));
		
		notificationDailyLimit = (FormItem) view.findViewById(R.id.formItemDailyLimitNotification);
		notificationDailyLimit.setTitle(getResources().getString(R.string.notification_daily_limit));
		
		// Information to the Daily Limit PushNotification
		notificationLimitInfo = (TextView) view.findViewById(R.id.notificationSettingsLimitInfo);
		notificationLimitInfo.setText(getResources().getString(R.string.notification_limit_info));
		
		// Formitem for SystemPushNotification
		notificationSystemMessages = (FormItem) view.findViewById(R.id.formItemSystemMessagesNotification);
		notificationSystemMessages.setTitle(getResources().getString(R.string.notification_system_notification));
		// Information to the System Messages
		notificationSystemMessagesInfo = (TextView) view.findViewById(R.id.notificationSettingsSystemMessagesInfo);
		notificationSystemMessagesInfo.setText(getResources().getString(R.string.notification_system_notification_info));
		
		// Formitem for EmailPushNotification
		notificationEmail = (FormItem) view.findViewById(R.id.formItemEmailNotification);
		notificationEmail.setTitle(getResources().getString(R.string.notification_email_notifications));
		// Information to the Email Messages
		notificationEmailInfo = (TextView) view.findViewById(R.id.notificationSettingsEmailInfo);
		notificationEmailInfo.setText(getResources().getString(R.string.notification_email_info));
		
		updateNotificationViewUI();
	}
	
	public void updateNotificationViewUI(){
			
		// The login flag alone decides which of the two panels is visible; the row values are only
		// written while logged in.
		if(app.isRegisteredLoggedin()){
			
			notificationSettingsScrollView.setVisibility(ScrollView.VISIBLE);
			notLoggedInView.setVisibility(LinearLayout.GONE);
			
			// For example, if isNotificationLikes returns true the row shows the R.string.enabled
			// text, and if it returns false it shows R.string.disabled; the five rows below follow
			// the same pattern with their own flag.
			notificationLikes.setValue(app.getNotifications().isNotificationLikes() ? getResources().getString(R.string.enabled)
					: getResources().getString(R.string.disabled));
			
			notificationMessages.setValue(app.getNotifications().isNotificationMessages() ? getResources().getString(R.string.enabled)
					: getResources().getString(R.string.disabled));
			
			notificationFavMarkings.setValue(app.getNotifications().isNotificationFavMarkings() ? getResources().getString(R.string.enabled)
					: getResources().getString(R.string.disabled));
			
			notificationDailyLimit.setValue(app.getNotifications().isNotificationDailyLimit() ? getResources().getString(R.string.enabled)
					: getResources().getString(R.string.disabled));
			
			notificationSystemMessages.setValue(app.getNotifications().isNotificationSystem() ? getResources().getString(R.string.enabled)
					: getResources().getString(R.string.disabled));
			
			notificationEmail.setValue(app.getNotifications().isNotificationEmails() ? getResources().getString(R.string.enabled)
					: getResources().getString(R.string.disabled));
			
		} else {
			
			// The row values are left as they were, but the whole scroll view holding them is
			// hidden.
			notificationSettingsScrollView.setVisibility(ScrollView.GONE);
			notLoggedInView.setVisibility(LinearLayout.VISIBLE);
		}
	}
	

	/**
	 * Returns the row bound in initializeGUI, or whatever the matching setter stored last.
	 */
	public FormItem getNotificationLikes() {
		return notificationLikes;
	}

	/**
	 * Replaces only the field reference; the inflated row stays in the layout, and later
	 * updateNotificationViewUI calls write into the replacement instead.
	 */
	public void setNotificationLikes(FormItem notificationLikes) {
		this.notificationLikes = notificationLikes;
	}

	public FormItem getNotificationMessages() {
		return notificationMessages;
	}

	public void setNotificationMessages(FormItem notificationMessages) {
		this.notificationMessages = notificationMessages;
	}

	public FormItem getNotificationFavMarkings() {
		return notificationFavMarkings;
	}

	public void setNotificationFavMarkings(FormItem notificationFavMarkings) {
		this.notificationFavMarkings = notificationFavMarkings;
	}

	
	public FormItem getNotificationDailyLimit() {
		return notificationDailyLimit;
	}

	public void setNotificationDailyLimit(FormItem notificationDailyLimit) {
		this.notificationDailyLimit = notificationDailyLimit;
	}

	
	public FormItem getNotificationSystemMessages() {
		return notificationSystemMessages;
	}

	public void setNotificationSystemMessages(FormItem notificationSystemMessages) {
		this.notificationSystemMessages = notificationSystemMessages;
	}

	
	public FormItem getNotificationEmail() {
		return notificationEmail;
	}

	public void setNotificationEmail(FormItem notificationEmail) {
		this.notificationEmail = notificationEmail;
	}

	
}
