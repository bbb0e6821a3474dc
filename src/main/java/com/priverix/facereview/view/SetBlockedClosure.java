/*
 * AroundClosure that runs LikeView.setBlocked_aroundBody0 with the DAO and callback passed to run.
 */
package com.priverix.facereview.view;

import com.priverix.facereview.data.DataAccessObject;
import com.mashape.client.http.MashapeCallback;

import org.aspectj.runtime.internal.AroundClosure;

public class SetBlockedClosure extends AroundClosure {

	public SetBlockedClosure(Object[] state) {
		super(state);
	}
	
	@Override
	public Object run(Object[] args) {
		Object[] state = (Object[])this.state;
		// State slots 2 and 3 are cast directly to Integer and Boolean rather than going through
		// Conversions.
		return LikeView.setBlocked_aroundBody0(
			(LikeView)state[0],
			(DataAccessObject)args[0],
			(Integer)state[2],
			(Boolean)state[3],
			(MashapeCallback)args[1]
		);		
	}

}
