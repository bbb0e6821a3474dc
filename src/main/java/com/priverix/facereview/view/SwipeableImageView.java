/*
 * Wraps a SmartImageView together with an alternative "anonym" panel that holds a gendered
 * placeholder and a description. Horizontal flings become prevImage or nextImage calls on a
 * LikeViewDataSource, and confirmed single taps become showMenu, each gated by its own flag. The
 * fling direction is stored in swipeDirection and handed to SmartImageView on the next setImageId,
 * so the new picture animates from that side. It is then reset to NO_DIRECTION. The data source
 * must be set before touches arrive while swiping or the menu is enabled, because the gesture
 * callbacks dereference it.
 */
package com.priverix.facereview.view;

import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priverix.facereview.R;
import com.priverix.facereview.data.Direction;
import com.priverix.facereview.fragments.LikeViewDataSource;

import hu.obteren.facereview.common.util.Sex;

public class SwipeableImageView extends RelativeLayout {
	private SmartImageView imageView;
	
	/**
	 * Written by onFling and read once by setImageId; it starts as LEFT.
	 */
	private Direction swipeDirection;
	
	private GestureDetectorCompat gestureDetector;
	
	/**
	 * Must be set through its setter before an anonymous or id-0 image is shown, or the text view
	 * receives null and shows nothing.
	 */
	private String anonymUserImageDescription;

 	private LikeViewDataSource dataSource;

	private RelativeLayout anonymLayout ;
	private ImageView anonymImageView;
	private TextView anonymTextView;
	
	/**
	 * Flag indicating if this view is swipeable
	 */
	private boolean swipeEnabled;
	
	/**
	 * Flag indicating if the menu should be shown upon clicking. 
	 */
	private boolean menuEnabled;
	
	public LikeViewDataSource getDataSource() {
		return dataSource;
	}

	public void setDataSource(LikeViewDataSource dataSource) {
		this.dataSource = dataSource;
	}
	
	public SwipeableImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs, defStyle);		
	}

	public SwipeableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs, 0);
	}

	public SwipeableImageView(Context context) {
		super(context);
		init(null, 0);
	}
	
	/**
	 * We have to pass the touch events to be sensed by the gesture detector
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Feeds every event to the detector and then to the superclass, and always returns true,
		// so this view consumes the whole touch stream.
		gestureDetector.onTouchEvent(event);
		super.onTouchEvent(event);
		return true;
	}
	
	/**
	 * Subclasses can call the three-argument overload with their own layout, which must still
	 * contain the ids looked up below.
	 */
	protected void init(AttributeSet attrs, int defStyle) {
		init(attrs, defStyle, R.layout.swipeable_image_view);
	}
	
	protected void init(AttributeSet attrs, int defStyle, int view) {
		LayoutInflater factory = LayoutInflater.from(getContext());
		factory.inflate(view, this, true);

		// In the layout editor only inflation happens; the children, the detector and the flags
		// are left unset.
		if (!isInEditMode()) {
			imageView = (SmartImageView) findViewById(R.id.ratedImage);

			anonymLayout = (RelativeLayout) findViewById(R.id.anonymLayout);
			anonymImageView = (ImageView) findViewById(R.id.anonymImageView);
			anonymTextView = (TextView) findViewById(R.id.anonymTextView);
			// The anonym panel starts hidden and is shown only by setImageId.
			if(anonymLayout != null) {
				anonymLayout.setVisibility(View.INVISIBLE);
			}

			gestureDetector = new GestureDetectorCompat(getContext(), new GestureDetector.SimpleOnGestureListener() {

				/**
				 * We detect fling gestures and drive the {@link LikeViewDataSource} based on them.
				 */
				@Override
				public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
					boolean action = false; 
					// Check we are moving horizontally faster than vertically  
					if(Math.abs(velocityX) > Math.abs(velocityY)){ 
						// For example, velocityX -800 and velocityY 200 gives LEFT and nextImage.
						// The direction is recorded and true is returned even when swiping is
						// disabled.
						if(velocityX>0){ 
							//User sweeps to right 
							swipeDirection = Direction.RIGHT;
							if(swipeEnabled) {
								dataSource.prevImage();
							}
						} 
						else {
							swipeDirection = Direction.LEFT; 
							if(swipeEnabled) {
								dataSource.nextImage();
							}
						}//end else user sweeps to the left
						action = true; 
						} //end horizontal velocity is greater than vertical
					return action;
				}//end onFling 

				@Override
				public boolean onDown(MotionEvent e) {
					// Returning true from onDown is what makes GestureDetector keep tracking the
					// gesture, so that fling and tap callbacks fire.
					return true;
				}

				/**
				 * We detect single click and show a menu
				 */
				@Override
				public boolean onSingleTapConfirmed(MotionEvent e) {
					// With menuEnabled false (its default) the tap is ignored.
					if(menuEnabled) {
						dataSource.showMenu();
					}
					return super.onSingleTapConfirmed(e);
				}	        	
		    });
			
			// The first real image therefore animates as if the user had swiped left.
			swipeDirection = Direction.LEFT;
			
			//Swiping is enabled by default
			swipeEnabled = true;
		}
	}
	
	
	/**
	 * There are three cases: anonymous users and image id 0 both show the placeholder instead of
	 * the image, and any other id loads through SmartImageView using the stored swipe direction.
	 */
	public void setImageId(int imageId, boolean local, boolean isAnonym, String sex) {
		if(isAnonym){
			imageView.setVisibility(View.GONE);
			anonymLayout.setVisibility(View.VISIBLE);
			if (Sex.MALE.name().equals(sex)) {
				anonymImageView.setImageDrawable(getResources().getDrawable(R.drawable.male));
			}
			else if (Sex.FEMALE.name().equals(sex)) {
				anonymImageView.setImageDrawable(getResources().getDrawable(R.drawable.female));
			}
			anonymTextView.setText(anonymUserImageDescription);
			// Only in the anonymous case are parent views asked not to intercept this gesture.
			this.requestDisallowInterceptTouchEvent(true);
		}
		else {
		
			if(imageId == 0 ){
				imageView.setVisibility(View.GONE);
				anonymLayout.setVisibility(View.VISIBLE);
				if (Sex.MALE.name().equals(sex)) {
					anonymImageView.setImageDrawable(getResources().getDrawable(R.drawable.male));
				}
				else if (Sex.FEMALE.name().equals(sex)) {
					anonymImageView.setImageDrawable(getResources().getDrawable(R.drawable.female));
				}
				anonymTextView.setText(anonymUserImageDescription);
			} else {
				if(anonymLayout != null) {
					anonymLayout.setVisibility(View.GONE);
				}
				imageView.setVisibility(View.VISIBLE);
				imageView.setImageId(imageId, swipeDirection, local);
				// Reset after use, so that later calls with no new fling animate with no
				// direction; the placeholder branches leave it unchanged.
				swipeDirection = Direction.NO_DIRECTION;
			}
		}
	}
	
	public void setAnonymUserImageDescription(String anonymUserImageDescription) {
		this.anonymUserImageDescription = anonymUserImageDescription;
	}
	
	public SmartImageView getImageView() {
		return imageView;
	}
	public void setImageView(SmartImageView imageView) {
		// Only replaces the reference; the SmartImageView inside the layout hierarchy is not
		// changed.
		this.imageView = imageView;
	}

	public boolean isSwipeEnabled() {
		return swipeEnabled;
	}

	/**
	 * 
	 * @param swipeEnabled
	 */
	public void setSwipeEnabled(boolean swipeEnabled) {
		this.swipeEnabled = swipeEnabled;
	}

	public boolean isMenuEnabled() {
		return menuEnabled;
	}

	public void setMenuEnabled(boolean menuEnabled) {
		this.menuEnabled = menuEnabled;
	}
}
