/*
 * Declares a single boolean query, pagerSwipeEnabled, for implementers to answer.
 */
package com.priverix.facereview.fragments.subfragments;

public interface PagerSwipeEnabler {

    public boolean pagerSwipeEnabled();

}
