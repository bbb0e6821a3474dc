/*
 * Builds a registration payload and rejects bad input before any field is set. The constructor is
 * also the JSON creator, so direct calls and deserialization pass through the same checks against
 * the shared regex patterns. An instance therefore exists only when validation has passed.
 */
package hu.obteren.facereview.data.user;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import hu.obteren.facereview.common.util.Patterns;

import java.util.Calendar;

public class RegisterRequest {

    public final int userId;
    public final String username;
    public final String password;
    public final String email;
    public final String sex;
    public final String country;
    public final String city;
    public final int birthyear;
    public final float height;
    public final String heightUnit;
    public final float weight;
    public final String weightUnit;
    public final String relationship;
    public final String description;

    /**
     * Height and weight arrive as boxed Floats so that an absent value can be told apart from a
     * value that was given, which the unit rules below depend on.
     */
    @JsonCreator
    public RegisterRequest(
            @JsonProperty("userId") int userId,
            @JsonProperty("username") String username,
            @JsonProperty("password") String password,
            @JsonProperty("email") String email,
            @JsonProperty("sex") String sex,
            @JsonProperty("country") String country,
            @JsonProperty("city") String city,
            @JsonProperty("birthyear") int birthyear,
            @JsonProperty("height") Float height,
            @JsonProperty("heightUnit") String heightUnit,
            @JsonProperty("weight") Float weight,
            @JsonProperty("weightUnit") String weightUnit,
            @JsonProperty("relationship") String relationship,
            @JsonProperty("description") String description
    ) {
        // validation
        if (username == null || !Patterns.usernamePattern.matcher(username).matches() ||
                password == null || !Patterns.passwordPattern.matcher(password).matches() ||
                email == null || !Patterns.emailPattern.matcher(email).matches() ||
                sex == null || !Patterns.sexPattern.matcher(sex).matches() ||
                country == null || !Patterns.countryPattern.matcher(country).matches() ||
                birthyear < 1900 || birthyear > Calendar.getInstance().get(Calendar.YEAR) ||
                (height != null && !Patterns.heightUnitPattern.matcher(heightUnit).matches()) ||
                (weight != null && !Patterns.weightUnitPattern.matcher(weightUnit).matches()) ||
                (height == null && heightUnit != null && Patterns.heightUnitPattern.matcher(heightUnit).matches()) ||
                (weight == null && weightUnit != null && Patterns.weightUnitPattern.matcher(weightUnit).matches()) ||
                (heightUnit != null && !Patterns.heightUnitPattern.matcher(heightUnit).matches()) ||
                (weightUnit != null && !Patterns.weightUnitPattern.matcher(weightUnit).matches()) ||
                (relationship != null && !Patterns.relationshipPattern.matcher(relationship).matches())) {
            // Each null test comes before its matcher, so a missing required field is rejected
            // here rather than reaching the matcher. The birth year must lie between 1900 and the
            // current calendar year inclusive: 1900 passes and 1899 fails. A given height requires
            // heightUnit to match its pattern, and a matching unit with no height is also refused,
            // so height and unit come together or not at all; a unit that does not match is
            // refused either way. Weight follows the same rules. Relationship is checked only when
            // present, while userId, city and description are not checked.
            throw new IllegalArgumentException("Invalid or insufficient parameters!");
        }

        this.userId = userId;
        this.username = username;
        this.password = password;
        this.email = email;
        this.sex = sex;
        this.country = country;
        this.city = city;
        this.birthyear = birthyear;
        // A height or weight left out is stored as 0, the value sent when none was chosen.
        this.height = height != null ? height : 0;
        this.heightUnit = heightUnit;
        // Example: a null weight with a null weightUnit passes validation and is stored as weight
        // 0 with unit null.
        this.weight = weight != null ? weight : 0;
        this.weightUnit = weightUnit;
        this.relationship = relationship;
        this.description = description;
    }
}
