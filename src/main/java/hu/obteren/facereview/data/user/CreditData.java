/*
 * Holds the user's credit amounts and timed entitlements as public mutable fields, filled by name
 * from JSON. It appears nested in both the credit reply and the login reply.
 */
package hu.obteren.facereview.data.user;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.sql.Timestamp;

public class CreditData {

    @JsonProperty("creditWriteAvailableUntil")
    public Timestamp creditWriteAvailableUntil;

    @JsonProperty("creditPicsAmount")
    public int creditPicsAmount;

    @JsonProperty("creditGiftsAmount")
    public int creditGiftsAmount;

    /**
     * Like creditWriteAvailableUntil, this is a java.sql.Timestamp and stays null when the key is
     * absent.
     */
    @JsonProperty("creditVIPLastPaid")
    public Timestamp creditVIPLastPaid;

    @JsonProperty("isFreeMessagingPeriod")
    public boolean isFreeMessagingPeriod;
}
