/*
 * Download callback that scales a received bitmap to fit its ImageView, keeping the aspect ratio,
 * and then shows it. The available height is the LinearLayout parent's height, and the available
 * width is the grandparent's width, each less the view's padding.
 */
package com.priverix.facereview.ads.handlers;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.priverix.facereview.data.ImageDownloader;

public class ImageReceived implements ImageDownloader.FinishTask {
	
	private final ImageView view;
	private final Activity activity;
	
	public ImageReceived(Activity act, ImageView destinationView) {
		
		this.view = destinationView;
		this.activity = act;
	}
	
	@Override
	public void imageLoaded(final Bitmap sourceBitmap) {
		
    int newHeight = ((LinearLayout)view.getParent()).getHeight() - view.getPaddingTop() - view.getPaddingBottom();
    int newWidth = ((View)view.getParent().getParent()).getWidth() - view.getPaddingLeft() - view.getPaddingRight();


    // Width follows the height first: a parent height of 400 and an 800x600 bitmap give 533, and
    // with only 300 available the block below yields 300 by 225.
    newWidth = sourceBitmap.getWidth() * newHeight / sourceBitmap.getHeight();

		if( newWidth > ((View)view.getParent().getParent()).getWidth() - view.getPaddingLeft()-view.getPaddingRight()) {
			
			newWidth = ((View)view.getParent().getParent()).getWidth() - view.getPaddingLeft()-view.getPaddingRight();
			newHeight = sourceBitmap.getHeight() * newWidth / sourceBitmap.getWidth();
		}

		
		final Bitmap scaledBitmap = Bitmap.createScaledBitmap(sourceBitmap, newWidth, newHeight, false);
		// Only the view update is posted, as Android views must be changed on the UI thread.
		activity.runOnUiThread
		(
		  new Runnable()
		  {
		    @Override
		    public void run()
		    {
		      view.setImageBitmap(scaledBitmap);		      
		    }
		  }
		);
	}	
	
}
