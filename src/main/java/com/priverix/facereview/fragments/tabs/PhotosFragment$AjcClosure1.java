/*
 * Wraps the arguments of one upload call so the LoginRequest around advice can run it later. run
 * takes the fragment and image bytes from the state array given at construction, and the data
 * access object and callback from the arguments passed to run. It then returns the thread from
 * PhotosFragment.upload_aroundBody0.
 */
package com.priverix.facereview.fragments.tabs;

import com.priverix.facereview.data.DataAccessObject;
import com.mashape.client.http.MashapeCallback;

import hu.obteren.facereview.data.image.UploadResponse;

import org.aspectj.runtime.internal.AroundClosure;

public class PhotosFragment$AjcClosure1 extends AroundClosure {

	public PhotosFragment$AjcClosure1(Object[] args) {
		super(args);
	}

    public Object run(Object[] args) {
        Object[] state = (Object[])this.state;
        PhotosFragment fragment = (PhotosFragment) state[0];
        DataAccessObject daoInstance = (DataAccessObject) args[0];
        byte[] imageData = (byte[]) state[2];
        MashapeCallback<UploadResponse> callback = (MashapeCallback<UploadResponse>)args[1];        
        
        return PhotosFragment.upload_aroundBody0(fragment, daoInstance, imageData, callback);    	
    }
}
