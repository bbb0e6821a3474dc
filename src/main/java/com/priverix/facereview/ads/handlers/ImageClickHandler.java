/*
 * Click listener for an ad image. On a tap it builds an intent with the open_user_photo_gallery
 * action, carrying the clicked point's user id and username plus an opener extra of 0, and passes
 * it to the activity's returnWithIntent.
 */
package com.priverix.facereview.ads.handlers;

import android.content.Intent;
import android.view.View;

import com.priverix.facereview.ads.AdDisplayActivity;

import hu.obteren.facereview.data.image.ImageMetaDataPoints;

public class ImageClickHandler implements View.OnClickListener
{
	final AdDisplayActivity activity;

	final ImageMetaDataPoints point;

	public ImageClickHandler(ImageMetaDataPoints point, AdDisplayActivity activity)
	{
		this.point = point;
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		Intent intent = new Intent("com.findflirt.open_user_photo_gallery");
		intent.putExtra("photo_gallery_userid", point.getUserId());
		intent.putExtra("photo_gallery_username", point.getUsername());
		intent.putExtra("opener", 0);

		activity.returnWithIntent(intent);
	}
}
