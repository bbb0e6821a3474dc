/*
 * Client-side credit state of a user, copied from a CreditData response. It holds the gift and
 * picture credit counts, the last VIP payment time, and the time until which writing is allowed.
 */
package com.priverix.facereview.data;

import hu.obteren.facereview.data.user.CreditData;

import java.sql.Timestamp;
import java.util.Calendar;

public class Credits {
	private int		creditGiftsAmount;
	private int		creditPicsAmount;
	private Timestamp	creditVIPLastPaid;
	private Timestamp creditWriteAvailableUntil;
	
	public int getCreditGiftsAmount() {
		return creditGiftsAmount;
	}
	public void setCreditGiftsAmount(int creditGiftsAmount) {
		this.creditGiftsAmount = creditGiftsAmount;
	}
	public int getCreditPicsAmount() {
		return creditPicsAmount;
	}
	public void setCreditPicsAmount(int creditPicsAmount) {
		this.creditPicsAmount = creditPicsAmount;
	}
	public Timestamp getCreditVIPLastPaid() {
		return creditVIPLastPaid;
	}
	public void setCreditVIPLastPaid(Timestamp creditVIPLastPaid) {
		this.creditVIPLastPaid = creditVIPLastPaid;
	}
	public Timestamp getCreditWriteAvailableUntil() {
		return creditWriteAvailableUntil;
	}
  public void setCreditWriteAvailableUntil(Timestamp creditWriteAvailableUntil) {
    this.creditWriteAvailableUntil = creditWriteAvailableUntil;
  }
  
  public boolean haveValidWriteCredit()
  {
    // True only when a stored expiry is strictly after now. A null expiry, or one equal to the
    // current time, gives false.
    return getCreditWriteAvailableUntil() != null &&
        getCreditWriteAvailableUntil().after(Calendar.getInstance().getTime());
  }
	
	public Credits(CreditData creditResponse) {
	  // These are plain assignments, so the Timestamp objects are shared with the response. A null
	  // response throws NullPointerException.
	  creditGiftsAmount = creditResponse.creditGiftsAmount;
	  creditPicsAmount = creditResponse.creditPicsAmount;
	  creditVIPLastPaid = creditResponse.creditVIPLastPaid;
	  creditWriteAvailableUntil = creditResponse.creditWriteAvailableUntil;
	}
}
