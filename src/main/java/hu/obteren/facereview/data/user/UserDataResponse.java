/*
 * Holds the user's profile as sent in the login reply, filled field by field from JSON with no
 * validation. It covers identity, body measures with their units, birth year, relationship flags,
 * privacy flags for likes and favorite markings, a description and a hibernated state.
 */
package hu.obteren.facereview.data.user;

import com.fasterxml.jackson.annotation.JsonProperty;

public class UserDataResponse {

    @JsonProperty("userId")
    public int userId;

    @JsonProperty("username")
    public String username;

    @JsonProperty("email")
    public String email;

    @JsonProperty("sex")
    public String sex;

    /**
     * A single string here, whereas the filters in PreferencesResponse use three separate
     * orientation flags.
     */
    @JsonProperty("sexualOrientation")
    public String sexualOrientation;

    @JsonProperty("country")
    public String country;

    @JsonProperty("city")
    public String city;

    /**
     * Weight and height are ints here, while RegisterRequest sends them as floats.
     */
    @JsonProperty("weight")
    public int weight;

    @JsonProperty("weightUnit")
    public String weightUnit;

    @JsonProperty("height")
    public int height;

    @JsonProperty("heightUnit")
    public String heightUnit;

    @JsonProperty("birthyear")
    public int birthyear;

    @JsonProperty("relationshipFlirting")
    public boolean relationshipFlirting;

    @JsonProperty("relationshipDating")
    public boolean relationshipDating;

    @JsonProperty("relationshipSerious")
    public boolean relationshipSerious;

    @JsonProperty("relationshipFriends")
    public boolean relationshipFriends;

    /**
     * Together with favoriteMarkingsArePublic, this flag comes from the profile JSON and defaults
     * to false when the key is absent.
     */
    @JsonProperty("likesArePublic")
    public boolean likesArePublic;

    @JsonProperty("favoriteMarkingsArePublic")
    public boolean favoriteMarkingsArePublic;

    @JsonProperty("userDescription")
    public String userDescription;

    @JsonProperty("hibernated")
    public boolean hibernated;

}
