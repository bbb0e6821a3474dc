package com.priverix.facereview.fragments.subfragments.helpers;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import hu.obteren.facereview.data.image.BaseImageMetaData;

/**
 * Abstract class for image list adapters, which contain a list of images and provide them on request with their positional index
 */
public abstract class BaseImageListAdapter<S extends BaseImageMetaData> extends BaseAdapter {
    /**
     * Never null; the constructor rejects a null provider.
     */
    protected final ImageListCellProvider<S> cellProvider;
    
    /**
     * 
     * @param cellProvider Class which implements cell creation and cell rendering
     */
    public BaseImageListAdapter(final ImageListCellProvider<S> cellProvider) {
        this.cellProvider = cellProvider;
        
        if (cellProvider == null)
        	throw new IllegalArgumentException("Cell provider cannot be null!");
    }
    
    /**
     * Reuses the recycled cell when given one and only creates a new cell otherwise; the provider
     * must fully rebind every cell.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	View theCell = convertView;
    	
    	if (theCell == null)
    		theCell = cellProvider.createNewCell(parent);
    	
    	cellProvider.updateCellData(position, getItem(position), theCell);
    	
    	return (theCell);
    }
    
    /**
     * Returns the item at the given position
     * 
     * @param position 0-based absolute position in the list
     * @return Returns the instance of S or null if not possible
     */
    public abstract S getItem(int position);
}
