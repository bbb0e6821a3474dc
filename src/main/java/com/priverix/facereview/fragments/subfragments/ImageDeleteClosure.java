/*
 * Carries the state of an image delete into LoginRequest's around advice; run takes the listener
 * and image id from the stored state and the DAO and callback from the advice's arguments, then
 * performs the delete.
 */
package com.priverix.facereview.fragments.subfragments;

import com.priverix.facereview.data.DataAccessObject;
import com.mashape.client.http.MashapeCallback;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ImageDeleteClosure extends AroundClosure {

	public ImageDeleteClosure(Object[] state) {
		super(state);
	}

	@Override
	public Object run(Object[] args) {
		DeleteConfirmListener listener = (DeleteConfirmListener) state[0];
		// Conversions.intValue unboxes the id that DeleteConfirmListener boxed with
		// Conversions.intObject.
		int image = ((Conversions.intValue(state[2])));
		return DeleteConfirmListener.imageDelete_aroundBody0(listener, (DataAccessObject) args[0], image, (MashapeCallback) args[1]);
	}
	
}
