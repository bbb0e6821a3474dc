/*
 * Carries the own-images fetch into LoginRequest's around advice; run takes the fragment from the
 * stored state and the DAO and callback from the advice's arguments, then calls
 * ownImages_aroundBody0.
 */
package com.priverix.facereview.fragments.subfragments;

import com.priverix.facereview.data.DataAccessObject;
import com.mashape.client.http.MashapeCallback;

import org.aspectj.runtime.internal.AroundClosure;

public class OwnImagesClosure extends AroundClosure {

	public OwnImagesClosure(Object[] state) {
		super(state);
	}

	@Override
	public Object run(Object[] args) {
		OwnImageListFragment fragment = (OwnImageListFragment) state[0];
		return OwnImageListFragment.ownImages_aroundBody0(fragment, (DataAccessObject) args[0], (MashapeCallback) args[1]);
	}
	
}
