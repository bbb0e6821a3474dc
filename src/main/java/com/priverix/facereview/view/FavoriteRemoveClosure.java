/*
 * AroundClosure that forwards to LikeView.favoriteRemove_aroundBody4 when run.
 */
package com.priverix.facereview.view;

import com.priverix.facereview.data.DataAccessObject;
import com.mashape.client.http.MashapeCallback;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FavoriteRemoveClosure extends AroundClosure {

	public FavoriteRemoveClosure(Object[] state) {
		super(state);
	}
	
	@Override
	public Object run(Object[] args) {
		Object[] state = (Object[])this.state;
		// Only state slots 0 and 2 are read: the LikeView and the unboxed int. The DAO and
		// callback are taken from run's arguments.
		return LikeView.favoriteRemove_aroundBody4(
			(LikeView)state[0],
			(DataAccessObject)args[0],
			Conversions.intValue(state[2]),
			(MashapeCallback)args[1]
		);		
	}

}
