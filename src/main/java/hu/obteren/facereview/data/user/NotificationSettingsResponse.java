/*
 * Holds six on/off notification settings, read by name from JSON into public mutable fields. It
 * arrives nested in the login reply, and any key missing from the JSON leaves its field false.
 */
package hu.obteren.facereview.data.user;

import com.fasterxml.jackson.annotation.JsonProperty;

public class NotificationSettingsResponse {

    @JsonProperty("notificationDailyLimit")
    public boolean notificationDailyLimit;

    @JsonProperty("notificationEmails")
    public boolean notificationEmails;

    @JsonProperty("notificationFavoriteMarkings")
    public boolean notificationFavoriteMarkings;

    @JsonProperty("notificationLikes")
    public boolean notificationLikes;

    @JsonProperty("notificationMessages")
    public boolean notificationMessages;

    @JsonProperty("notificationSystem")
    public boolean notificationSystem;
}
