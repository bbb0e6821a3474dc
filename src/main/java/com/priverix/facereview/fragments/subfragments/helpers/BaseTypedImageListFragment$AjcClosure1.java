/*
 * An AspectJ around closure that performs the user-images request. It takes the fragment and the
 * boxed user id from its captured state, and the data access object and callback from the
 * arguments the advice passes to run.
 */
package com.priverix.facereview.fragments.subfragments.helpers;

import com.priverix.facereview.data.DataAccessObject;
import com.mashape.client.http.MashapeCallback;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class BaseTypedImageListFragment$AjcClosure1 extends AroundClosure {
    public BaseTypedImageListFragment$AjcClosure1(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // The state array holds the fragment at index 0 and the boxed user id at index 2, as built
        // in openPersonGallery.
        return BaseTypedImageListFragment.imageUserimages_aroundBody0((BaseTypedImageListFragment) state[0], (DataAccessObject)
                args[0], Conversions.intValue(state[2]), (MashapeCallback) args[1]);
    }
}
