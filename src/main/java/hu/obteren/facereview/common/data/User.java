/*
 * Full user profile that adds point totals, VIP payment and last-seen dates and a blocked flag to
 * the short user data. All fields are final and set once in the constructor.
 */
package hu.obteren.facereview.common.data;

import java.util.Date;

public class User extends UserShortData {

	final int points;
	final int contestPoints;
	final Date vipLastPaid;
	final Date lastSeen;
	final boolean blocked;

	public int getPoints() {
		return points;
	}

	public int getContestPoints() {
		return contestPoints;
	}

	public Date getVipLastPaid() {
		return vipLastPaid;
	}

	public Date getLastSeen() {
		return lastSeen;
	}

	public boolean isBlocked() {
		return blocked;
	}

	/**
	 * The five identity arguments go to UserShortData first, as Java runs the super constructor
	 * before the subclass fields are assigned.
	 */
	public User(int userId, String username, String sex, String country,
			int birthYear, int points, int contestPoints, Date vipLastPaid,
			Date lastSeen, boolean blocked) {
		super(userId, username, sex, country, birthYear);
		this.points = points;
		this.contestPoints = contestPoints;
		this.vipLastPaid = vipLastPaid;
		this.lastSeen = lastSeen;
		this.blocked = blocked;
	}

}
