/*
 * Lets the login advice resume the image request: run calls
 * SingleImageRateActivity.requestUserImages and returns the Thread it gives back.
 */
package com.priverix.facereview;

import com.priverix.facereview.data.DataAccessObject;
import com.mashape.client.http.MashapeCallback;

import hu.obteren.facereview.data.image.ImageDetailsList;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class SingleImageRateActivity$AjcClosure1 extends AroundClosure {
	public SingleImageRateActivity$AjcClosure1(Object[] state) {
		super(state);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = this.state;
		// The activity and the boxed user id come from the state array built in onCreate, while
		// the DAO and callback come from the advice's args.
		return SingleImageRateActivity.requestUserImages((SingleImageRateActivity) state[0], (DataAccessObject) args[0], Conversions.intValue(state[2]), (MashapeCallback<ImageDetailsList>) args[1]);
	}
}
