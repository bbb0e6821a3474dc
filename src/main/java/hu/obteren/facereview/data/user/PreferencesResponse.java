/*
 * Holds the user's browse filters as read from JSON. They cover sex, orientation and relationship
 * flags, country and city, and age, height and weight ranges, each range stored as a from and to
 * pair. The fields are public and mutable, and the object arrives nested in the login reply.
 */
package hu.obteren.facereview.data.user;

import com.fasterxml.jackson.annotation.JsonProperty;

public class PreferencesResponse {

    @JsonProperty("filterSex")
    public String filterSex;

    @JsonProperty("filterSexualOrientationHetero")
    public boolean filterSexualOrientationHetero;

    @JsonProperty("filterSexualOrientationBi")
    public boolean filterSexualOrientationBi;

    @JsonProperty("filterSexualOrientationHomo")
    public boolean filterSexualOrientationHomo;

    @JsonProperty("filterCountry")
    public String filterCountry;

    @JsonProperty("filterCity")
    public String filterCity;

    /**
     * Nothing here ties filterAgeFrom to filterAgeTo, so a reversed pair is kept just as it was
     * parsed.
     */
    @JsonProperty("filterAgeFrom")
    public int filterAgeFrom;

    @JsonProperty("filterAgeTo")
    public int filterAgeTo;

    /**
     * The height bounds below are plain ints with no conversion, so they only have meaning
     * together with this unit string; the weight bounds work the same way with filterWeightUnit.
     */
    @JsonProperty("filterHeightUnit")
    public String filterHeightUnit;

    @JsonProperty("filterHeightFrom")
    public int filterHeightFrom;

    @JsonProperty("filterHeightTo")
    public int filterHeightTo;

    @JsonProperty("filterWeightUnit")
    public String filterWeightUnit;

    @JsonProperty("filterWeightFrom")
    public int filterWeightFrom;

    @JsonProperty("filterWeightTo")
    public int filterWeightTo;

    @JsonProperty("filterRelationshipFlirting")
    public boolean filterRelationshipFlirting;

    @JsonProperty("filterRelationshipDating")
    public boolean filterRelationshipDating;

    @JsonProperty("filterRelationshipSerious")
    public boolean filterRelationshipSerious;

    @JsonProperty("filterRelationshipFriends")
    public boolean filterRelationshipFriends;

    /**
     * An absent key leaves this flag, like the other booleans here, at false.
     */
    @JsonProperty("filterOnline")
    public boolean filterOnline;

}
