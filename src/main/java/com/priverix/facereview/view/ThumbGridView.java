/*
 * Lays out a grid of SmartImageView thumbnails as a vertical LinearLayout of horizontal row
 * layouts. The grid is 4x4 or 6x5, depending on whether the data source uses the larger data set,
 * with rows and columns swapped in landscape. Clicking a cell reports its row-major index to the
 * data source through selectImage. setImages fills the cells in order from an ImageDetailsList and
 * blanks and disables the surplus cells. onLayout makes every cell a centred square sized to 90%
 * of the smaller of its width share and height share.
 */
package com.priverix.facereview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.priverix.facereview.data.Direction;
import com.priverix.facereview.data.ImageType;
import com.priverix.facereview.fragments.ThumbGridDataSource;
import com.priverix.facereview.fragments.tabs.FlirtFragment;

import hu.obteren.facereview.data.image.ImageDetailsList;

public class ThumbGridView extends LinearLayout {
	private final int ROWS_SMALL = 4;
	private final int COLS_SMALL = 4;
	private final int ROWS_BIG = 6;
	private final int COLS_BIG = 5;
	
	private int rows;
	private int cols;
	private SmartImageView[] images;
			
	/**
	 * Set to the fragment by the fragment constructor and to null by the attribute constructor;
	 * init and the click listeners read it.
	 */
	private final ThumbGridDataSource dataSource;
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		//Calculating image sizes
		int viewWidth = this.getWidth();
		int viewHeight = this.getHeight();
		
		// Example: 800x1000 with 4x4 gives 200 by 250 shares, a minimum of 200, a size of 180, a
		// horizontal margin of 10 and a vertical margin of 35.
		int imageWidth = viewWidth / cols; 
		int imageHeight = viewHeight / rows;
		
		int minSize = Math.min(imageWidth, imageHeight);
		
		// Integer arithmetic multiplies before dividing: 199 * 9 / 10 = 179.
		int imageSize = minSize * 9 / 10;
		
		int horizontalMargin = (imageWidth - imageSize) /2;
		int verticalMargin = (imageHeight - imageSize) /2;
				
		LinearLayout.LayoutParams params;
		//Setting image sizes
		for (int i = 0; i < images.length; i++) {
			// The cast relies on init having added each cell with LinearLayout.LayoutParams.
			params = (LayoutParams) images[i].getLayoutParams();
			params.width = imageSize;
			params.height = imageSize;
			params.rightMargin = horizontalMargin;
			params.leftMargin = horizontalMargin;
			params.bottomMargin = verticalMargin;
			params.topMargin = verticalMargin;
			params.gravity = Gravity.CENTER;
			images[i].setLayoutParams(params);			
		}
	}
	
	public ThumbGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		dataSource = null;
		init(attrs, 0);
	}

	public ThumbGridView(FlirtFragment fragment) {
		super(fragment.getActivity());
		this.dataSource = fragment;
		init(null, 0);
	}

	private void init(AttributeSet attrs, int defStyle) {
		// The layout editor always gets the small grid, because it has no data source.
		boolean big = isInEditMode() ? false : dataSource.isLargerDataSetUsed();
		this.rows = big ? ROWS_BIG : ROWS_SMALL;
		this.cols = big ? COLS_BIG : COLS_SMALL;
		
		// 2 is Configuration.ORIENTATION_LANDSCAPE; for example 6 rows by 5 columns becomes 5 by
		// 6. The swap is decided once, at construction.
		if(getResources().getConfiguration().orientation == 2){
			int temp = rows;
			rows = cols;
			cols = temp;
		}
		
		setOrientation(LinearLayout.VERTICAL);
		
		LinearLayout.LayoutParams params;
		params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		setLayoutParams(params);
		
		images = new SmartImageView[rows * cols];
		
		LinearLayout lines[] = new LinearLayout[rows];
		
		for (int r = 0; r < rows; r++) {
			lines[r] = new LinearLayout(getContext());
			params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			// A weight of 1 on every row splits the height equally between the rows.
			params.weight = 1;
			lines[r].setLayoutParams(params);
			lines[r].setOrientation(LinearLayout.HORIZONTAL);
			
			for (int c = 0; c < cols; c++) {
				// Row-major index; with 4 columns, r=1 and c=2 gives 6. It is final so that the
				// click listener captures that cell's own value.
				final int current = c + r * cols ;
				images[current] = new SmartImageView(getContext());
				params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				params.weight = 1;
				params.gravity = Gravity.CENTER;
				// Switches the cell to CENTER_CROP; the load it triggers returns at once, because
				// a new cell's id is NOT_SET.
				images[current].setImageType(ImageType.Thumb);
				images[current].setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dataSource.selectImage(current);
					}
				});
				
				lines[r].addView(images[current], params);
			}
			
			addView(lines[r]);
		}
		
	}

	public void setImages(ImageDetailsList imagesToLoad) {
		for (int i = 0; i < images.length; i++) {
			// With 16 cells and 10 images, cells 10 to 15 are blanked and disabled, so clicks on
			// them do not reach selectImage.
			if(i >= imagesToLoad.images.length) {
				images[i].setImageId(SmartImageView.NOT_SET, Direction.NO_DIRECTION, false);
				images[i].setEnabled(false);
			}
			else {
				// A cell that already shows the same remote id keeps its picture, because
				// SmartImageView skips an unchanged remote id.
				images[i].setImageId(imagesToLoad.images[i].getImageId(), Direction.NO_DIRECTION, false);
				images[i].setEnabled(true);
			}
		}
	}

}
