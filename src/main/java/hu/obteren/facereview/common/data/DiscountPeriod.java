/*
 * Holds a discount date range and tells whether today falls inside it.
 */
package hu.obteren.facereview.common.data;

import java.util.Date;

public class DiscountPeriod {

	final Date discountFrom;
	final Date discountTo;

	public Date getDiscountFrom() {
		return discountFrom;
	}

	public Date getDiscountTo() {
		return discountTo;
	}

	public boolean isCurrent(){
		// Hours, minutes and seconds are cleared in local time while milliseconds are kept; both
		// bounds count as inside the period.
		Date now = new Date();
		now.setHours(0);
		now.setMinutes(0);
		now.setSeconds(0);

		return now.compareTo(discountFrom) >= 0 && now.compareTo(discountTo) <= 0;
	}

	public DiscountPeriod(Date discountFrom, Date discountTo) {
		this.discountFrom = discountFrom;
		this.discountTo = discountTo;
	}
}
