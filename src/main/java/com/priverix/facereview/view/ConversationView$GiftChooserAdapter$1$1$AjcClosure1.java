/*
 * Holds the arguments of a gift send so that AspectJ around advice can run it. When run, it calls
 * dao.giftSend.
 */
package com.priverix.facereview.view;

import com.priverix.facereview.data.DataAccessObject;
import com.mashape.client.http.MashapeCallback;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ConversationView$GiftChooserAdapter$1$1$AjcClosure1 extends AroundClosure {
    public ConversationView$GiftChooserAdapter$1$1$AjcClosure1(Object[] args) {
        super(args);
    }
    
    public Object run(Object[] obj) {
        Object[] state = this.state;
        // state[2] holds the receiver id, boxed by the caller and unboxed here. state[3] is the
        // gift's enum name. The dao and the callback come from obj.
        return giftSendBody(state[0], (DataAccessObject) obj[0],
                Conversions.intValue(state[2]), (String) state[3], (MashapeCallback) obj[1]);
    }
    
    /**
     * Returns the Thread given back by giftSend.
     */
    static final Thread giftSendBody(Object object, DataAccessObject dao, int partnerId, String code,
            MashapeCallback callback) {
        return dao.giftSend(partnerId, code, callback);
    }
}
