/*
 * Holds the arguments of a getNewConversationMessages call for AspectJ around advice. run forwards
 * them to getNewConversationMessages_aroundBody2.
 */
package com.priverix.facereview.view;

import com.priverix.facereview.data.DataAccessObject;
import com.mashape.client.http.MashapeCallback;

import org.aspectj.runtime.internal.AroundClosure;

public class ConversationView$AjcClosure3 extends AroundClosure {
    public ConversationView$AjcClosure3(Object[] args) {
        super(args);
    }
    
    public Object run(Object[] obj) {
        Object[] state = this.state;
        // The view, partner id and message id come from state entries 0, 2 and 3, while the dao
        // and the callback come from the obj array given to run.
        return ConversationView.getNewConversationMessages_aroundBody2((ConversationView) state[0], (DataAccessObject) obj[0],
                (Integer) state[2], (Integer) state[3], (MashapeCallback) obj[1]);
    }
}
