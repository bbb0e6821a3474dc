/*
 * Wraps FlirtFragment.fetchUserImages in an AspectJ around-closure for the login aspect's around
 * advice. The user ID is unboxed from state slot 2, where loadUserImages puts it, and the fragment
 * comes from state slot 0. The DAO and callback are taken from args slots 0 and 1, not from the
 * copies held in state.
 */
package com.priverix.facereview.fragments.tabs;

import com.priverix.facereview.data.DataAccessObject;
import com.mashape.client.http.MashapeCallback;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FetchUserImagesClosure extends AroundClosure{

	public FetchUserImagesClosure(Object[] state) {
		super(state);
	}


	@Override
	public Object run(Object[] args) {
		Object[] state = getState();
			       		return FlirtFragment.fetchUserImages((FlirtFragment) state[0], (DataAccessObject) args[0], Conversions.intValue(state[2]), (MashapeCallback) args[1]);
	}

}
