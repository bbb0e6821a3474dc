/*
 * AroundClosure that forwards to LikeView.vote_aroundBody6 when run.
 */
package com.priverix.facereview.view;

import com.priverix.facereview.data.DataAccessObject;
import com.mashape.client.http.MashapeCallback;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class VoteClosure extends AroundClosure {

	public VoteClosure(Object[] state) {
		super(state);
	}
	
	@Override
	public Object run(Object[] args) {
		Object[] state = (Object[])this.state;
		// Both ints are unboxed from state slots 2 and 3 with Conversions.intValue, while the DAO
		// and callback come from run's arguments and not from state.
		return LikeView.vote_aroundBody6(
			(LikeView)state[0],
			(DataAccessObject)args[0],
			Conversions.intValue(state[2]),
			Conversions.intValue(state[3]),
			(MashapeCallback)args[1]
		);		
	}

}
