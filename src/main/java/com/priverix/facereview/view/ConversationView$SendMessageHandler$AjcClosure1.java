/*
 * Holds the arguments of a message send so that AspectJ around advice can run it. run forwards
 * them to SendMessageHandler.messageSend_aroundBody0.
 */
package com.priverix.facereview.view;

import com.priverix.facereview.data.DataAccessObject;
import com.mashape.client.http.MashapeCallback;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ConversationView$SendMessageHandler$AjcClosure1 extends AroundClosure {
    public ConversationView$SendMessageHandler$AjcClosure1(Object[] args) {
        super(args);
    }
    
    public Object run(Object[] obj) {
        Object[] state = this.state;
        // The handler, the unboxed receiver id and the message text come from state entries 0, 2
        // and 3. The dao and the callback come from obj.
        return ConversationView.SendMessageHandler.messageSend_aroundBody0((ConversationView.SendMessageHandler) state[0], (DataAccessObject) obj[0],
                Conversions.intValue(state[2]), (String) state[3], (MashapeCallback) obj[1]);
    }
}
