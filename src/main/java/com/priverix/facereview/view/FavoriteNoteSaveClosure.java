/*
 * AroundClosure that completes FavoriteNoteSaveListener's note save with the DAO and callback
 * given to run.
 */
package com.priverix.facereview.view;

import com.priverix.facereview.data.DataAccessObject;
import com.mashape.client.http.MashapeCallback;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FavoriteNoteSaveClosure extends AroundClosure {

	public FavoriteNoteSaveClosure(Object[] state) {
		super(state);
	}
	
	@Override
	public Object run(Object[] args) {
		Object[] state = (Object[])this.state;
		// The listener, the user ID unboxed by Conversions.intValue and the note are read from
		// state slots 0, 2 and 3, while the DAO and callback come from args.
		return FavoriteNoteSaveListener.favoriteSetNoteBody(
				(FavoriteNoteSaveListener)state[0],
			    (DataAccessObject)args[0],
			    Conversions.intValue(state[2]),
			    (String)state[3],
			    (MashapeCallback)args[1]);
	}

}
