/*
 * Minimal user identity (id, username, sex, country and birth year) held in final fields set once
 * and read through getters; User extends it with profile details.
 */
package hu.obteren.facereview.common.data;

public class UserShortData {

	/**
	 * Protected so subclasses such as User can read them directly; sex and country are kept as
	 * plain strings.
	 */
	protected final int userId;
	protected final String username;
	protected final String sex;
	protected final String country;
	protected final int birthYear;

	public UserShortData(int userId, String username, String sex,
			String country, int birthYear) {
		super();
		this.userId = userId;
		this.username = username;
		this.sex = sex;
		this.country = country;
		this.birthYear = birthYear;
	}

	public int getUserId() {
		return userId;
	}

	public String getUsername() {
		return username;
	}

	public String getSex() {
		return sex;
	}

	public String getCountry() {
		return country;
	}

	public int getBirthYear() {
		return birthYear;
	}

}
