/*
 * AroundClosure that forwards to LikeView.favoriteAdd_aroundBody2 when its run method is called.
 */
package com.priverix.facereview.view;

import com.priverix.facereview.data.DataAccessObject;
import com.mashape.client.http.MashapeCallback;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FavoriteAddClosure extends AroundClosure {

	public FavoriteAddClosure(Object[] state) {
		super(state);
	}
	
	@Override
	public Object run(Object[] args) {
		Object[] state = (Object[])this.state;
		// The DAO and callback come from run's arguments, while the LikeView, the unboxed int and
		// the string come from state slots 0, 2 and 3; slot 1 is not read here.
		return LikeView.favoriteAdd_aroundBody2(
			(LikeView)state[0],
			(DataAccessObject)args[0],
			Conversions.intValue(state[2]),
			(String)state[3],
			(MashapeCallback)args[1]
		);		
	}

}
