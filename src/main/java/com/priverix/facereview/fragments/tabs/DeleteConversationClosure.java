/*
 * Runs a conversation delete when LoginRequest's aspect invokes run: the receiver id comes from
 * state[2], the dao and callback from the run arguments, and state[0] is passed on untyped.
 */
package com.priverix.facereview.fragments.tabs;

import com.priverix.facereview.data.DataAccessObject;
import com.mashape.client.http.MashapeCallback;

import org.aspectj.runtime.internal.AroundClosure;

public class DeleteConversationClosure extends AroundClosure {
    public DeleteConversationClosure(Object[] i) {
        super(i);
    }

    @Override
    public Object run(Object[] args) {
        Object state[] = (Object[])this.state;

        return MessagesListFragment.deleteConversation(state[0], (DataAccessObject) args[0], (Integer)state[2], (MashapeCallback) args[1]);
    }
}
