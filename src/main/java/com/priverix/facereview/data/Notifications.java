/*
 * Holds the six notification on/off switches, copied once from a server
 * NotificationSettingsResponse. The getters and setters read and change only this local copy;
 * nothing here sends changes back to the server. The response's notificationFavoriteMarkings field
 * maps to notificationFavMarkings.
 */
package com.priverix.facereview.data;

import hu.obteren.facereview.data.user.NotificationSettingsResponse;

public class Notifications {

	/**
	 * Each flag is true when that kind of notification is switched on, as reported by the server.
	 */
	private boolean notificationLikes;
	private boolean notificationMessages;
	private boolean notificationFavMarkings;
	private boolean notificationDailyLimit;
	private boolean notificationEmails;
	private boolean notificationSystem;

	/**
	 * The response must be non-null; its fields are read directly rather than through getters, and
	 * the object keeps no reference to it.
	 */
	public Notifications(NotificationSettingsResponse response) {
		notificationLikes = response.notificationLikes;
		notificationMessages = response.notificationMessages;
		notificationFavMarkings = response.notificationFavoriteMarkings;
		notificationDailyLimit = response.notificationDailyLimit;
		notificationEmails = response.notificationEmails;
		notificationSystem = response.notificationSystem;
	}

	// ----------Getters & Setters-----------
	public boolean isNotificationLikes() {
		return notificationLikes;
	}

	public void setNotificationLikes(boolean notificationLikes) {
		this.notificationLikes = notificationLikes;
	}

	public boolean isNotificationMessages() {
		return notificationMessages;
	}

	public void setNotificationMessages(boolean notificationMessages) {
		this.notificationMessages = notificationMessages;
	}

	public boolean isNotificationFavMarkings() {
		return notificationFavMarkings;
	}

	public void setNotificationFavMarkings(boolean notificationFavMarkings) {
		this.notificationFavMarkings = notificationFavMarkings;
	}

	public boolean isNotificationDailyLimit() {
		return notificationDailyLimit;
	}

	public void setNotificationDailyLimit(boolean notificationDailyLimit) {
		this.notificationDailyLimit = notificationDailyLimit;
	}

	public boolean isNotificationEmails() {
		return notificationEmails;
	}

	public void setNotificationEmails(boolean notificationEmails) {
		this.notificationEmails = notificationEmails;
	}

	public boolean isNotificationSystem() {
		return notificationSystem;
	}

	public void setNotificationSystem(boolean notificationSystem) {
		this.notificationSystem = notificationSystem;
	}

}
