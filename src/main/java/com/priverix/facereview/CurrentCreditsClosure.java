/*
 * AspectJ around closure for the credit request: run takes the application from the captured state
 * and the dao and callback from its arguments, then calls currentCredits.
 */
package com.priverix.facereview;

import com.priverix.facereview.data.DataAccessObject;
import com.mashape.client.http.MashapeCallback;

import org.aspectj.runtime.internal.AroundClosure;

public class CurrentCreditsClosure extends AroundClosure {
	public CurrentCreditsClosure(Object[] state) { super(state); }

	@Override
	public Object run(Object[] args) {
		return FaceReviewApplication.currentCredits((FaceReviewApplication) state[0], (DataAccessObject) args[0], (MashapeCallback) args[1]);
	}
}
