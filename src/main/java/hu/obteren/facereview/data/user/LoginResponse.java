/*
 * Gathers a whole login reply into one object. It holds the nested user data, preferences, credits
 * and notification settings, plus image and share-link prefixes, the primary image id, the used
 * slot count, several flags and a list of notice strings. Every field is final and is set once
 * through the JSON creator.
 */
package hu.obteren.facereview.data.user;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import hu.obteren.facereview.data.BaseResponse;

/**
 * Encapsulates a successful login.
 */
public class LoginResponse extends BaseResponse {

    public final UserDataResponse userData;
    public final PreferencesResponse preferences;
    public final CreditData credits;
    public final NotificationSettingsResponse notificationSettings;
    public final String imagePrefix;
    public final String shareLinkPrefix;
    /**
     * primaryImageId and usedImageSlots are primitive ints, so a missing key reads as 0 rather
     * than null.
     */
    public final int primaryImageId;
    public final int usedImageSlots;
    public final boolean discount;
    /**
     * The array is stored as passed, so its elements can still be changed through this final
     * field.
     */
    public final String[] notifications;
    public final boolean maintenance;
    public final boolean appRatedOnIOS;
    public final boolean appRatedOnAndroid;

    /**
     * Jackson binds the parameters by name, so their order does not have to follow the JSON. That
     * order also differs from the field order: notificationSettings is the sixth parameter but the
     * fourth field.
     */
    @JsonCreator
    public LoginResponse(
            @JsonProperty("userData") UserDataResponse userData,
            @JsonProperty("preferences") PreferencesResponse preferences,
            @JsonProperty("credits") CreditData credits,
            @JsonProperty("imagePrefix") String imagePrefix,
            @JsonProperty("shareLinkPrefix") String shareLinkPrefix,
            @JsonProperty("notificationSettings") NotificationSettingsResponse notificationSettings,
            @JsonProperty("primaryImageId") int primaryImageId,
            @JsonProperty("usedImageSlots") int usedImageSlots,
            @JsonProperty("discount") boolean discount,
            @JsonProperty("notifications") String[] notifications,
            @JsonProperty("maintenance") boolean maintenance,
            @JsonProperty("appRatedOnIOS") boolean appRatedOnIOS,
            @JsonProperty("appRatedOnAndroid") boolean appRatedOnAndroid) {
        // The base response is given true whatever the content, so a parsed login counts as a
        // success even when the maintenance flag is set.
        super(true);

        this.userData = userData;
        this.preferences = preferences;
        this.credits = credits;
        this.notificationSettings = notificationSettings;
        this.imagePrefix = imagePrefix;
        this.shareLinkPrefix = shareLinkPrefix;
        this.primaryImageId = primaryImageId;
        this.usedImageSlots = usedImageSlots;
        this.discount = discount;
        this.notifications = notifications;
        this.maintenance = maintenance;
        this.appRatedOnIOS = appRatedOnIOS;
        this.appRatedOnAndroid = appRatedOnAndroid;

    }
}
