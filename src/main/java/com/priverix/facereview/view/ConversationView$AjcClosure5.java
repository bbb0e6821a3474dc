/*
 * Holds the arguments of a sendImage call for AspectJ around advice. run forwards them to
 * sendImage_aroundBody4.
 */
package com.priverix.facereview.view;

import com.priverix.facereview.data.DataAccessObject;
import com.mashape.client.http.MashapeCallback;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ConversationView$AjcClosure5 extends AroundClosure {
    public ConversationView$AjcClosure5(Object[] args) {
        super(args);
    }
    
    public Object run(Object[] obj) {
        Object[] state = this.state;
        // state[2] is unboxed to an int with Conversions.intValue, and state[3] holds the image
        // bytes. The dao and the callback come from obj.
        return ConversationView.sendImage_aroundBody4((ConversationView) state[0], (DataAccessObject) obj[0],
                Conversions.intValue(state[2]), (byte[]) state[3], (MashapeCallback) obj[1]);
    }
}
