/*
 * Shows one picture, identified by an integer id, in an inflated ImageView with a ProgressBar over
 * it. The picture is fetched through ImageDownloader either locally or from a server, depending on
 * localImage. The setImageId methods store the id and the flag, and initiateImageLoading clears
 * the picture and shows the spinner. loadImage then moves to the main thread, cancels any running
 * task and starts a download. Its ImageSetter callback shows the bitmap with an appear animation
 * chosen by swipe direction, or shows a toast when the result is null. setImageBySex,
 * setFindFlirtIconAsImage and setSimpleImage show drawables directly without downloading.
 */
package com.priverix.facereview.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.priverix.facereview.R;
import com.priverix.facereview.data.Direction;
import com.priverix.facereview.data.ImageDownloader;
import com.priverix.facereview.data.ImageDownloader.FinishTask;
import com.priverix.facereview.data.ImageType;
import com.priverix.facereview.data.Utils;

import hu.obteren.facereview.common.util.Sex;

public class SmartImageView extends FrameLayout {
	/**
	 * Sentinel meaning no image; it is the XML default for imageId. loadImage also treats 0 as no
	 * image.
	 */
	public static final int NOT_SET = Integer.MIN_VALUE;
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Square or undefined shapes leave the scale type unchanged; this choice replaces the one
		// made from imageType.
		if(getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
			imageView.setScaleType(ScaleType.FIT_CENTER);
		}
		else if(getScreenOrientation() == Configuration.ORIENTATION_PORTRAIT) {
			imageView.setScaleType(ScaleType.CENTER_CROP);
		}
	}
	
	public int getScreenOrientation()
	{
	    // Orientation is worked out from the default display's size, not from the configuration:
	    // 1080x1920 gives portrait, 1920x1080 landscape, and equal sides give square.
	    Display getOrient = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	    int orientation = Configuration.ORIENTATION_UNDEFINED;
	    if(getOrient.getWidth()==getOrient.getHeight()){
	        orientation = Configuration.ORIENTATION_SQUARE;
	    } else{ 
	        if(getOrient.getWidth() < getOrient.getHeight()){
	            orientation = Configuration.ORIENTATION_PORTRAIT;
	        }else { 
	             orientation = Configuration.ORIENTATION_LANDSCAPE;
	        }
	    }
	    return orientation;
	}
	
	private ImageView imageView;
	private ProgressBar progressBar;

	/**
	 * Passed to the downloader and used to choose FIT_CENTER for Normal or CENTER_CROP for other
	 * types.
	 */
	private ImageType imageType = ImageType.Normal;
	/**
	 * main image id. Also it is the thumb image id. 
	 */
	private int imageId ;


	private boolean localImage = false;

	/**
	 * Kept so that the next loadImage call can cancel a download that is still running.
	 */
	private AsyncTask<?,?, Bitmap> imageLoadingTask;
	
	private boolean imageLoading = false;
	
	public SmartImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs, defStyle);
	}

	public SmartImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs, 0);
	}

	public SmartImageView(Context context) {
		super(context);
		init(null, 0);
	}

	private void init(AttributeSet attrs, int defStyle) {
		LayoutInflater factory = LayoutInflater.from(getContext());
		factory.inflate(R.layout.smart_image_view, this, true);

		// Load attributes
		final TypedArray a = getContext().obtainStyledAttributes(attrs,
				R.styleable.SmartImageView, defStyle, 0);
		
        	// An id given in XML is only stored here; nothing loads until one of the setters calls
        	// loadImage.
        	imageId = a.getInt(R.styleable.SmartImageView_imageId, NOT_SET);
        	int imageType = a.getInt(R.styleable.SmartImageView_imageType, NOT_SET);
        	this.imageType = ImageType.getById(imageType);
        	
        	// Falls back to Normal whenever getById returns null, for example when the attribute
        	// is absent and NOT_SET is looked up.
        	if(this.imageType == null) {
        		this.imageType = ImageType.Normal;
        	}
    		
		imageView = (ImageView) findViewById(R.id.imageView);
		// Null checks allow layouts without these ids; both widgets start invisible until a load
		// begins.
		if(imageView != null) {
			imageView.setScaleType(ImageType.Normal.equals(this.imageType) ? ScaleType.FIT_CENTER : ScaleType.CENTER_CROP);
			imageView.setVisibility(View.INVISIBLE);
		}
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		if(progressBar != null) {
			progressBar.setVisibility(View.INVISIBLE);
		}
		
		// Returns the styled attributes to the system once every value has been read.
		a.recycle();
	}

	/**
	 * Loads the main image if imageId is set and not 0, always on the main thread
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void loadImage(final Direction swipeDirection) {
		// Exits silently when there is no image to fetch.
		if(imageId == NOT_SET || imageId == 0) {
			return;
		}
		
		// Off the main thread, the same call is posted to the main looper and this invocation
		// returns, so the rest always runs on the UI thread.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {
				@Override
				public void run() {
					loadImage(swipeDirection);
				}
			});
			return;
		}
		
		// Cancels without interrupting a running thread; a task is cancelled only while the flag
		// says a load is in progress.
		if(imageLoading && imageLoadingTask != null) {
				imageLoadingTask.cancel(false);
		}
		
		this.imageLoading = true;
		imageLoadingTask = ImageDownloader.loadImage(getContext(), localImage, imageType, imageId, new ImageSetter(swipeDirection));
	}
	
	/**
	 * Holds the swipe direction of the request so the appear animation matches the gesture that
	 * started it.
	 */
	private class ImageSetter implements FinishTask {
		final Direction swipeDirection;
		
		private ImageSetter(Direction swipeDirection) {
			this.swipeDirection = swipeDirection;
		}

		@Override
		public void imageLoaded(Bitmap result) {
			// Cleared first so a later loadImage does not try to cancel a task that has already
			// delivered.
			imageLoading = false;
			
			// On failure the image stays hidden, because initiateImageLoading made it invisible
			// before loading.
			if(result == null) {
				Toast.makeText(getContext(), R.string.failedToDownloadImage, Toast.LENGTH_LONG).show();
				progressBar.setVisibility(View.INVISIBLE);
			}
			else {
				imageView.setImageBitmap(result);
				// The scale type follows the display shape here as well, overriding the choice
				// made from imageType.
				if(getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
					imageView.setScaleType(ScaleType.FIT_CENTER);
				}
				else if(getScreenOrientation() == Configuration.ORIENTATION_PORTRAIT) {
					imageView.setScaleType(ScaleType.CENTER_CROP);
				}
				imageView.setVisibility(View.VISIBLE);
				
				// Stops any animation still running, such as a disappear animation, before the
				// appear animation starts.
				imageView.clearAnimation();
				Animation anim = AnimationUtils.loadAnimation(getContext(), Utils.appearAnimationForDirection(swipeDirection));
				anim.setAnimationListener(new AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						// The spinner is hidden only once the appear animation ends, so it stays
						// visible while the image slides in.
						progressBar.setVisibility(View.INVISIBLE);	
					}
				});
				imageView.startAnimation(anim);				
				
			}
		}
	}
	
	/**
	 * 
	 * @return - true if a local image should be loaded as the main image instead of the image downloadable from server
	 */
	public boolean isLocalImage() {
		return localImage;
	}

	/**
	 * @return the imageId
	 */
	public int getImageId() {
		return imageId;
	}

	/**
	 * Sets a remote image to load
	 * @param imageId
	 */
	public void setImageIdImmediately(int imageId) {
		setImageIdImmediately(imageId, false);
	}
	
	/**
	 * Sets an image to load. 
	 * @param imageId
	 * @param local - if true than the resource will be loaded locally else from server.
	 */
	public void setImageIdImmediately(int imageId, boolean local) {
		// Reloads only when the id changes or the current image is local. For example, a remote 5
		// followed by a call with 5 does nothing, but a local 5 followed by 5 reloads.
		if(this.imageId != imageId || localImage) {
			
			this.imageId = imageId;
			this.localImage = local;
			
			// No direction, so the image appears without the disappear step used by setImageId.
			initiateImageLoading(Direction.NO_DIRECTION);
		}
	}
	
	/**
	 * An unrecognised or null sex string leaves the current drawable in place but still makes the
	 * view visible.
	 */
	public void setImageBySex(String sex) {
		if (Sex.MALE.name().equals(sex)) {
			// Id 0 with localImage true ensures that the next setImageId call passes its guard and
			// replaces the placeholder.
			imageId = 0;
			localImage = true;
			imageView.setImageDrawable(getResources().getDrawable(R.drawable.male));
		}
		else if (Sex.FEMALE.name().equals(sex)) {
			imageId = 0;
			localImage = true;
			imageView.setImageDrawable(getResources().getDrawable(R.drawable.female));
			
		}
		
		imageView.setVisibility(VISIBLE);		
	}
	
	public void setFindFlirtIconAsImage() {
		// The id -1 together with localImage true ensures that any later setImageId call passes
		// the guard and reloads.
		imageId = -1;
		localImage = true;
		imageView.setImageDrawable(getResources().getDrawable(R.drawable.app_image));
		
		imageView.setVisibility(VISIBLE);
	}
	
	
	/**
	 * Sets an image to load. 
	 * @param imageId
	 * @param local - if true than the resource will be loaded locally else from server.
	 */
	public void setImageId(int imageId,  final Direction swipeDirection, boolean local) {
		if(this.imageId != imageId || localImage) {
			
			this.imageId = imageId;
			this.localImage = local;
			
			// When a picture is showing, it first plays the disappear animation, and loading
			// starts only from onAnimationEnd; otherwise loading starts at once.
			if(imageView.getDrawable() != null) {
				Animation anim = AnimationUtils.loadAnimation(getContext(), Utils.disappearAnimationForDirection(swipeDirection));
				anim.setAnimationListener(new AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						initiateImageLoading(swipeDirection);	
					}
				});
				imageView.startAnimation(anim);
			}
			else {
				initiateImageLoading(swipeDirection);	
			}
		}
	}
	
	/**
	 * Internal Utility method to kick off image loading
	 * 
	 * @param swipeDirection
	 */
	private void initiateImageLoading(final Direction swipeDirection) {
		imageView.setImageDrawable(null);
		imageView.setVisibility(View.INVISIBLE);
		// With NOT_SET the view is just emptied and left hidden; ThumbGridView relies on this to
		// blank unused cells.
		if(imageId != NOT_SET) {
			progressBar.setVisibility(View.VISIBLE);
			loadImage(swipeDirection);
		}		
	}

	public void setImageType(ImageType imageType) {
		this.imageType = imageType;
		imageView.setScaleType(ImageType.Normal.equals(imageType) ? ScaleType.FIT_CENTER : ScaleType.CENTER_CROP);
		// Calls loadImage directly rather than initiateImageLoading, so the old drawable stays and
		// no spinner appears until the new bitmap arrives; with NOT_SET or 0 nothing loads.
		loadImage(Direction.NO_DIRECTION);
	}
	
	/**
	 * Only replaces the drawable; imageId and localImage keep their previous values.
	 */
	public void setSimpleImage(Drawable drawable) {
		imageView.setImageDrawable(drawable);
		imageView.setVisibility(VISIBLE);
	}
	
}
