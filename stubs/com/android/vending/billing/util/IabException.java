/* Stand-in for the Play in-app billing helper (a store service that can't be had here): a failed billing call. */
package com.android.vending.billing.util;

public class IabException extends Exception {
    public IabException(String message) {
        super(message);
    }
}
