/*
 * Runs the conversation fetch used for intent-opened conversations when LoginRequest's aspect
 * invokes run, taking fragment and receiver id from state[0] and state[2], and dao and callback
 * from the run arguments.
 */
package com.priverix.facereview.fragments.tabs;

import com.priverix.facereview.data.DataAccessObject;
import com.mashape.client.http.MashapeCallback;

import org.aspectj.runtime.internal.AroundClosure;

public class GetConversationForIntentClosure extends AroundClosure {
    public GetConversationForIntentClosure(Object[] i) {
        super(i);
    }

    @Override
    public Object run(Object[] args) {
        Object state[] = (Object[])this.state;

        return MessagesListFragment.fetchConversationForIntent((MessagesListFragment) state[0], (DataAccessObject) args[0], (Integer)state[2], (MashapeCallback) args[1]);
    }
}
