/*
 * Runs a conversation fetch when LoginRequest's aspect invokes run: the fragment and receiver id
 * come from state[0] and state[2], and the dao and callback from the run arguments.
 */
package com.priverix.facereview.fragments.tabs;

import com.priverix.facereview.data.DataAccessObject;
import com.mashape.client.http.MashapeCallback;

import org.aspectj.runtime.internal.AroundClosure;

public class GetConversationClosure extends AroundClosure {
    public GetConversationClosure(Object[] i) {
        super(i);
    }

    @Override
    public Object run(Object[] args) {
        Object state[] = (Object[])this.state;

        return MessagesListFragment.fetchConversation((MessagesListFragment) state[0], (DataAccessObject)args[0], (Integer)state[2], (MashapeCallback) args[1]);
    }
}
