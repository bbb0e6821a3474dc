package com.priverix.facereview.fragments.subfragments.helpers;

import android.view.View;
import android.view.ViewGroup;

/**
 * Provides cell instances and can update the data in the cells.
 */
public interface ImageListCellProvider<S> {

    /** Creates a new cell layout that can be recycled later. */
    public View createNewCell(ViewGroup parent);

    /** Updates the given cell with new data. */
    public void updateCellData(final int position, S item, View cell);


}
