/*
 * Holds the arguments of a getNewConversationMessages call so that AspectJ around advice can run
 * it later. run calls getNewConversationMessages_aroundBody0.
 */
package com.priverix.facereview.view;

import com.priverix.facereview.data.DataAccessObject;
import com.mashape.client.http.MashapeCallback;

import org.aspectj.runtime.internal.AroundClosure;

public class ConversationView$AjcClosure1 extends AroundClosure {
    public ConversationView$AjcClosure1(Object[] args) {
        super(args);
    }
    
    public Object run(Object[] obj) {
        Object[] state = this.state;
        // Only state entries 0, 2 and 3 are read. The dao and the callback come from obj, the
        // array the advice passes to run.
        return ConversationView.getNewConversationMessages_aroundBody0((ConversationView) state[0], (DataAccessObject) obj[0],
                (Integer) state[2], (Integer) state[3], (MashapeCallback) obj[1]);
    }
}
