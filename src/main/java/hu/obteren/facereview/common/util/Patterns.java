package hu.obteren.facereview.common.util;

import java.util.regex.Pattern;

public class Patterns {

    public static final Pattern usernamePattern = Pattern.compile("[0-9a-zA-Z]{3,16}"); // minimum 3, maximum 16 chars, only [0-9a-zA-Z] are allowed
    /**
     * Built from the enum names, so renaming a Sex constant changes what this pattern accepts.
     */
    public static final Pattern sexPattern = Pattern.compile(Sex.MALE.name() + '|' + Sex.FEMALE.name()); // only "MALE" or "FEMALE" allowed
    public static final Pattern countryPattern = Pattern.compile("[A-Z]{2}"); // exactly 2 uppercase chars allowed
    /**
     * Expects a 32-character hex string, not the raw password typed by the user.
     */
    public static final Pattern passwordPattern = Pattern.compile("[0-9a-fA-F]{32}"); // only 32 hexa characters allowed
    public static final Pattern rawPasswordPattern = Pattern.compile("[A-Za-z0-9._%-]+"); // used only when having the raw password from the user
    public static final Pattern emailPattern = Pattern.compile("[A-Za-z0-9._%-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}"); // email pattern
    /**
     * Accepts the uppercase constant names, not the lowercase display values returned by
     * HeightUnit.
     */
    public static final Pattern heightUnitPattern = Pattern.compile(HeightUnit.CM.name() + '|' + HeightUnit.IN.name()); // only "CM" or "IN" allowed
    public static final Pattern weightUnitPattern = Pattern.compile(WeightUnit.KG.name() + '|' + WeightUnit.LB.name()); // only "KG" or "LB" allowed
    public static final Pattern relationshipPattern = Pattern.compile(
            Relationship.FRIENDS.name()
                    + '|' + Relationship.FLIRTING.name()
                    + '|' + Relationship.DATING.name()
                    + '|' + Relationship.SERIOUS.name()); // only "friends", "flirting", "dating", "serious" allowed, all in uppercase
    /**
     * Exactly six digits.
     */
    public static final Pattern passwordRecoveryCodePattern = Pattern.compile("[0-9]{6}");

}
