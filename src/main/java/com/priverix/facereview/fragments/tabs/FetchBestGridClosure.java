/*
 * Wraps FlirtFragment.fetchBestGrid in an AspectJ around-closure. When the login aspect's around
 * advice calls run, it passes the fragment from state slot 0, the DAO from args slot 0 and the
 * callback from args slot 1, and returns the request thread.
 */
package com.priverix.facereview.fragments.tabs;

import com.priverix.facereview.data.DataAccessObject;
import com.mashape.client.http.MashapeCallback;

import org.aspectj.runtime.internal.AroundClosure;

public class FetchBestGridClosure extends AroundClosure{

	public FetchBestGridClosure(Object[] state) {
		super(state);
	}


	@Override
	public Object run(Object[] args) {
		Object[] state = getState();
			       		return FlirtFragment.fetchBestGrid((FlirtFragment) state[0], (DataAccessObject) args[0], (MashapeCallback) args[1]);
	}

}
