/*
 * An image list for point metadata that throws in onCreate unless getType returns a type whose
 * listFragmentClass is exactly this runtime class. Cell creation and updates pass straight through
 * to the superclass.
 */
package com.priverix.facereview.fragments.subfragments.helpers;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import hu.obteren.facereview.data.image.ImageListPagedResponse;
import hu.obteren.facereview.data.image.ImageMetaDataPoints;

/**
 * Abstract class for implementing lists of images
 */
public abstract class BasePointListFragment<T extends ImageListPagedResponse<S>, S extends ImageMetaDataPoints> extends BaseTypedImageListFragment<T, S> {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // For example, a subclass whose type names a different fragment class, or a null type,
        // throws IllegalArgumentException.
        if (getType() == null || getClass().equals(getType().listFragmentClass) == false)
        	throw new IllegalArgumentException("Cannot instantiate this class with the specified list type!");
    }
    
    @Override
    public View createNewCell(ViewGroup parent) {
    	// Returns the superclass cell unchanged.
    	View newView = super.createNewCell(parent);
    	
    	return (newView);
    }
    
    @Override
    public void updateCellData(final int position, final S item, final View row) {
    	// Only the superclass fills in the row.
    	super.updateCellData(position, item, row);
    }
}
