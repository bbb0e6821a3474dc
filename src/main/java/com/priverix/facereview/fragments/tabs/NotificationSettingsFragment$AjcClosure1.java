/*
 * Wraps the notification-settings DAO call as an AspectJ around-advice closure. When the advice
 * proceeds, run calls the fragment's static body method with the fragment and six flags taken from
 * state.
 */
package com.priverix.facereview.fragments.tabs;

import com.priverix.facereview.data.DataAccessObject;
import com.mashape.client.http.MashapeCallback;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class NotificationSettingsFragment$AjcClosure1 extends AroundClosure {
    public NotificationSettingsFragment$AjcClosure1(Object[] os) {
        super(os);
    }

    @Override
    public Object run(Object[] os) {
        Object[] state = this.state;
        // The DAO and callback come from os, the arguments the advice proceeds with, not from
        // state[1] and state[8]; state[2] to state[7] are unboxed in the order likes, messages,
        // fav markings, daily limit, system, emails.
        return NotificationSettingsFragment.setNotificationSettings_aroundBody0((NotificationSettingsFragment) state[0],
                (DataAccessObject) os[0], Conversions.booleanValue(state[2]), Conversions.booleanValue(state[3]),
                Conversions.booleanValue(state[4]), Conversions.booleanValue(state[5]),
                Conversions.booleanValue(state[6]), Conversions.booleanValue(state[7]), (MashapeCallback) os[1]);
    }
}
