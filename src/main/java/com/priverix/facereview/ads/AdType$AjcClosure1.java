/*
 * An AspectJ AroundClosure whose run calls AdType.featuredPopular_aroundBody0 with the AdType and
 * boolean kept in state and the DAO and callback received in args; state[2] is unboxed with
 * Conversions.booleanValue.
 */
package com.priverix.facereview.ads;

import com.priverix.facereview.data.DataAccessObject;
import com.mashape.client.http.MashapeCallback;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class AdType$AjcClosure1 extends AroundClosure {
	public AdType$AjcClosure1(Object[] state) {
		super(state);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = this.state;
		return AdType.featuredPopular_aroundBody0((AdType) state[0], (DataAccessObject) args[0], Conversions.booleanValue(state[2]), (MashapeCallback) args[1]);
	}
}
