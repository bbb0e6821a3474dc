/*
 * Carries the favorite-note request into LoginRequest's around advice and, when run, completes it
 * through FavoriteImageListFragment.callFavoriteSetNote.
 */
package com.priverix.facereview.fragments.subfragments;

import android.content.DialogInterface;

import com.priverix.facereview.data.DataAccessObject;
import com.mashape.client.http.MashapeCallback;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FavoriteSetNoteClosure extends AroundClosure {
	public FavoriteSetNoteClosure(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		// The listener, id and note come from the captured state; the DAO and callback come from
		// the arguments the advice passes.
		Object[] state = this.state;
		return FavoriteImageListFragment.callFavoriteSetNote(
				(DialogInterface.OnClickListener) state[0],
				(DataAccessObject) args[0], Conversions.intValue(state[2]),
				(String) state[3], (MashapeCallback) args[1]);
	}
}
