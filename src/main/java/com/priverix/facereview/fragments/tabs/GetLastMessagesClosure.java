/*
 * Runs the last-messages request when LoginRequest's aspect invokes run, taking the fragment from
 * state[0] and the dao and callback from the arguments passed to run.
 */
package com.priverix.facereview.fragments.tabs;

import com.priverix.facereview.data.DataAccessObject;
import com.mashape.client.http.MashapeCallback;

import org.aspectj.runtime.internal.AroundClosure;

public class GetLastMessagesClosure extends AroundClosure {
    public GetLastMessagesClosure(Object[] i) {
        super(i);
    }

    @Override
    public Object run(Object[] args) {
        Object state[] = (Object[])this.state;

        return MessagesListFragment.fetchLastMessages((MessagesListFragment) state[0], (DataAccessObject) args[0], (MashapeCallback) args[1]);
    }
}
