/*
 * Checks user-entered login, registration, email, password and recovery-code values against shared
 * regex patterns. The first failure is signalled by throwing IllegalArgumentException whose
 * message is the matching localized string from the Context's resources. The methods keep no state
 * and return normally only when every check passes.
 */
package com.priverix.facereview.data;

import android.content.Context;

import com.priverix.facereview.R;

import hu.obteren.facereview.common.util.Patterns;
import hu.obteren.facereview.common.util.Sex;

import org.apache.commons.lang3.StringUtils;

public class Validator {
	
	public void validateLogin(final Context context, String name, String password) throws IllegalArgumentException {
		if (name == null || !Patterns.usernamePattern.matcher(name).matches()) {
			throw new IllegalArgumentException(context.getResources().getString(R.string.illegal_name));
		}
		
		if (password == null || !Patterns.rawPasswordPattern.matcher(password).matches()) {
			throw new IllegalArgumentException(context.getResources().getString(R.string.illegal_password));
		}
	}
	
	/**
	 * Checks run in a fixed order and only the first failure is reported: name, then mandatory
	 * fields, then email, then password format, then whether both passwords match. A birth year
	 * below 1900 counts as a missing mandatory field.
	 */
	public void validateRegistration(final Context context, String name, String email, Sex sex, Country country,
			int birthYear, String myDescription, String password, String passwordAgain)
					throws IllegalArgumentException {
		if (name == null || !Patterns.usernamePattern.matcher(name).matches()) {
			throw new IllegalArgumentException(context.getResources().getString(R.string.illegal_name));
		}
		
		if (sex == null || country == null || birthYear < 1900 ) {
			throw new IllegalArgumentException(context.getResources().getString(R.string.fill_mandatory_fields));
		}
		
		if (email == null || !Patterns.emailPattern.matcher(email).matches()) {
			throw new IllegalArgumentException(context.getResources().getString(R.string.illegal_email));
		}
		
		if (password == null || passwordAgain == null || !Patterns.rawPasswordPattern.matcher(password).matches()) {
			throw new IllegalArgumentException(context.getResources().getString(R.string.illegal_password));
		}
		
		if (passwordAgain != null && !passwordAgain.equals(password)) {
			throw new IllegalArgumentException(context.getResources().getString(R.string.change_password_do_not_match));
		}
	}
	
	/**
	 * StringUtils.isBlank rejects null, empty and whitespace-only input before the pattern is
	 * tried.
	 */
	public void validateEmail(final Context context, String email) throws IllegalArgumentException {
		if (StringUtils.isBlank(email) || !Patterns.emailPattern.matcher(email).matches()) {
			throw new IllegalArgumentException(context.getResources().getString(R.string.illegal_email));
		}
	}
	
	/**
	 * A null or blank first password fails the format check first, so password.equals is never
	 * called on null; a null password2 then fails as a mismatch.
	 */
	public void validatePasswords(final Context context, String password, String password2) throws IllegalArgumentException {
		if (StringUtils.isBlank(password) || !Patterns.rawPasswordPattern.matcher(password).matches()) {
			throw new IllegalArgumentException(context.getResources().getString(R.string.illegal_password));
		}
		
		if (!password.equals(password2)) {
			throw new IllegalArgumentException(context.getResources().getString(R.string.change_password_do_not_match));
		}
	}
	
	/**
	 * Null, blank or pattern-failing codes all produce the same activation_code_format_invalid
	 * message.
	 */
	public void validatePasswordRecoveryCode(final Context context, final String activationCode) throws IllegalArgumentException {
		if (StringUtils.isBlank(activationCode) || !Patterns.passwordRecoveryCodePattern.matcher(activationCode).matches()) {
			throw new IllegalArgumentException(context.getResources().getString(R.string.activation_code_format_invalid));
		}
	}
}
