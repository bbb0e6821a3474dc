/*
 * Holds the arguments of an older-messages request made by the scroll listener's Runnable so that
 * AspectJ around advice can run it. run forwards them to getOldConversationMessagesBody.
 */
package com.priverix.facereview.view;

import com.priverix.facereview.data.DataAccessObject;
import com.mashape.client.http.MashapeCallback;

import org.aspectj.runtime.internal.AroundClosure;

public class ConversationView$ChatViewScrollListener$1$AjcClosure1 extends AroundClosure {
    public ConversationView$ChatViewScrollListener$1$AjcClosure1(Object[] args) {
        super(args);
    }
    
    public Object run(Object[] obj) {
        Object[] state = this.state;
        // The runnable, partner id and last message id come from state entries 0, 2 and 3. The dao
        // and the callback are taken from obj, the array the advice passes in.
        return ConversationView$ChatViewScrollListener$1.getOldConversationMessagesBody(
                (ConversationView$ChatViewScrollListener$1) state[0], (DataAccessObject) obj[0],
                (Integer) state[2], (Integer) state[3], (MashapeCallback) obj[1]);
    }
}
