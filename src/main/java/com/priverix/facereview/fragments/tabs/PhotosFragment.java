/*
 * Shows a two-page pager holding the user's stored images and an upload page, and turns images
 * from a picker, the camera or a returned bitmap into local rows that can be uploaded. Each
 * accepted activity result passes image bytes to storeOfflineImage. That method applies the EXIF
 * orientation, crops and scales the image to a 455x640 PNG, inserts it into the offlineimage
 * table, broadcasts a refresh and asks whether to upload it. A yes answer runs uploadLocalImage,
 * which shows a spinner with timed messages while the upload goes through the LoginRequest around
 * advice and PhotosFragment$AjcClosure1 to DataAccessObject.upload. On completion the local row is
 * deleted, the used image slot count goes up by one and refresh broadcasts are sent.
 */
package com.priverix.facereview.fragments.tabs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.drew.imaging.ImageMetadataReader;
import com.drew.metadata.Directory;
import com.drew.metadata.Metadata;
import com.drew.metadata.Tag;
import com.drew.metadata.exif.ExifIFD0Directory;
import com.priverix.facereview.FaceReviewApplication;
import com.priverix.facereview.MainActivity;
import com.priverix.facereview.R;
import com.priverix.facereview.data.DataAccessObject;
import com.priverix.facereview.data.FaceReviewCallback;
import com.priverix.facereview.data.LoginRequest;
import com.priverix.facereview.fragments.subfragments.OwnImageListFragment;
import com.priverix.facereview.fragments.subfragments.UploadFragment;
import com.mashape.client.http.MashapeCallback;
import com.mashape.client.http.MashapeResponse;

import hu.obteren.facereview.data.image.UploadResponse;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.output.ByteArrayOutputStream;

public class PhotosFragment extends BaseMultiPageFragment {
	/**
	 * Page titles in pager order; the array length is the page count, so adding a page needs an
	 * entry here and a case in getPage.
	 */
	private final int[] titleIds = {R.string.tab_photos, R.string.addPhotosTab};	
	
	private OwnImageListFragment ownImagesFragment; 
	private UploadFragment uploadFragment;
	final static ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(2);
	
	/**
	 * Values of the "page" extra that onStart maps to pager positions 0 and 1.
	 */
	public static final String MY_PHOTOS_PAGE = "my_phots_page";
	public static final String UPLOAD_PHOTOS_PAGE = "upload_photos_page";
	
    /**
     * Bundle key that keeps the pending camera output URI when the fragment is recreated while the
     * camera app runs.
     */
    private static final String PHOTO_CAMERA_IMAGE_URI = "com.priverix.facereview.PhotoCameraImageUri";
	
	@Override
	protected int getPageCount() {
		return this.titleIds.length;
	}

	@Override
	protected Fragment getPage(int position) {
		switch (position) {
			case 0:
				if (this.ownImagesFragment == null) {
						this.ownImagesFragment = (OwnImageListFragment)SherlockFragment.instantiate(getActivity(), OwnImageListFragment.class.getName());
				}
				return this.ownImagesFragment;
			case 1:
				if (this.uploadFragment == null) {
					this.uploadFragment = (UploadFragment)SherlockFragment.instantiate(getActivity(), UploadFragment.class.getName());
				}
				return this.uploadFragment;
			default:
				throw new IllegalArgumentException("Invalid page id!");
		}
	}
	
	@Override
	protected String getPageTitle(int position) {
		return getResources().getString(this.titleIds[position]);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
	}	
		
    @Override
	public void onSaveInstanceState(Bundle outState) {
    	// Saved only while a capture URI exists; onCreate reads it back under the same key.
    	if (this.lastCameraImageUri != null) {
    		outState.putString(PhotosFragment.PHOTO_CAMERA_IMAGE_URI, this.lastCameraImageUri.toString());
    	}
		super.onSaveInstanceState(outState);
	}	
	
	private Uri lastCameraImageUri = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Restores the camera URI before super.onCreate, so a request-100 result that arrives
		// after recreation can still find the written image.
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey(PhotosFragment.PHOTO_CAMERA_IMAGE_URI)) {
				this.lastCameraImageUri = Uri.parse(savedInstanceState.getString(PhotosFragment.PHOTO_CAMERA_IMAGE_URI));
			}
		}		
		super.onCreate(savedInstanceState);
			
	}

	/**
	 * Applies a pending tab-change request from MainActivity once. The intent is cleared only when
	 * its action matches; an unknown "page" value keeps the current page but still clears the
	 * intent.
	 */
	public void onStart() {
		super.onStart();
		MainActivity main = ((MainActivity)getActivity());
		if (main.getTabChangeIntent() != null) {
			Intent i = main.getTabChangeIntent();
			if ("com.findflirt.show_page".equals(i.getAction())) {
				if (PhotosFragment.MY_PHOTOS_PAGE.equals(i.getStringExtra("page"))) {
					pager.setCurrentItem(0);					
				} else if (PhotosFragment.UPLOAD_PHOTOS_PAGE.equals(i.getStringExtra("page"))) {
					pager.setCurrentItem(1);
				}
				main.clearTabChangeIntent();
			}
		}		
	}	
	
	
	public void startCameraCapture() {
	    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	    ContentValues values = new ContentValues();
	    values.put(MediaStore.Images.Media.TITLE, "FindFlirt camera capture");
	    
	    // Creates an empty media store entry first. The camera writes its image to this URI, which
	    // is why request 100 reads from lastCameraImageUri and not from the result intent.
	    this.lastCameraImageUri = getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	    
	    intent.putExtra(MediaStore.EXTRA_OUTPUT, this.lastCameraImageUri);
	    Log.i("INTENT", "CAPTURE");
	    // Request code 100 sends the result to the camera branch of onActivityResult.
	    startActivityForResult(intent, 100);
	}
	
	private Intent imageIntentToCrop = null;
	
	/**
	 * Results other than RESULT_OK are ignored. Request 200 carries a content URI, 100 reads the
	 * camera output URI and 300 carries a Bitmap in the "data" extra. The first two read the whole
	 * stream into memory, and all three end in storeOfflineImage; read failures show a toast.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 200) {
				this.pager.setCurrentItem(0);
				if (data.getData() != null) {					
					try {
						byte[] imageData = IOUtils.toByteArray(getActivity().getContentResolver().openInputStream(data.getData()));
						storeOfflineImage(imageData);													
					} catch (FileNotFoundException e) {						
						Toast.makeText(getActivity(), R.string.cannotSaveImage, Toast.LENGTH_LONG).show();
						e.printStackTrace();
					} catch (IOException e) {
						Toast.makeText(getActivity(), R.string.cannotSaveImage, Toast.LENGTH_LONG).show();
						e.printStackTrace();
					}					
				}				
			} else if (requestCode == 100) {
				this.pager.setCurrentItem(0);
				// If no URI was restored in onCreate there is nothing to read, so the result is
				// dropped with a toast.
				if (this.lastCameraImageUri == null) {
					Toast.makeText(getActivity(), R.string.cannotSaveImage, Toast.LENGTH_LONG).show();
					Log.e("PHOTO", "No last image uri!!! Cannot read camera image!");
					return;
				}				
				try {
					byte[] imageData = IOUtils.toByteArray(getActivity().getContentResolver().openInputStream(this.lastCameraImageUri));
					storeOfflineImage(imageData);					
				} catch (FileNotFoundException e) {					
					Toast.makeText(getActivity(), R.string.cannotSaveImage, Toast.LENGTH_LONG).show();
					e.printStackTrace();
				} catch (IOException e) {
					Toast.makeText(getActivity(), R.string.cannotSaveImage, Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
				
			} else if (requestCode == 300) {
				Bitmap bitmap = (Bitmap) data.getParcelableExtra("data");
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				// Re-encoded as PNG because storeOfflineImage decodes from bytes, not from a
				// Bitmap.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
				byte[] byteArray = stream.toByteArray();					
				storeOfflineImage(byteArray);		
				Toast.makeText(getActivity(), R.string.localImageAddedMessage, Toast.LENGTH_LONG).show();
			}						
		}
	}
	
	
	/**
	 * Normalises an image to 455x640 PNG, stores it in the offlineimage table and offers to upload
	 * it. Returns the row id, or -1 if decoding or the insert failed.
	 */
	public int storeOfflineImage(byte[] imageData) {

		Metadata metadata = null;
		
		try {
			// Metadata is used only for the EXIF orientation and a debug log. Any failure here
			// leaves metadata null and the orientation 0, so the image is kept unrotated.
			metadata = ImageMetadataReader.readMetadata(new BufferedInputStream(new ByteArrayInputStream(imageData)), false);
			
			for (Directory directory : metadata.getDirectories()) {
			    Log.d("LOG", "Directory: " + directory.getName());

			    for (String error : directory.getErrors()) {
			        Log.d("LOG", "> error: " + error);
			    }

			    for (Tag tag : directory.getTags()) {
			        Log.d("LOG", "> tag: " + tag.getTagName() + " = " + tag.getDescription());
			    }
			}			
			
		} catch (Exception e1) {
			e1.printStackTrace();
		}	
		
		int exifOrientation = 0;
		
		if (metadata != null) {
			try {
				ExifIFD0Directory directory = metadata.getDirectory(ExifIFD0Directory.class);
			
				if (directory.containsTag(ExifIFD0Directory.TAG_ORIENTATION)) {
					exifOrientation = directory.getInt(ExifIFD0Directory.TAG_ORIENTATION);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		
		// A null result means the bytes could not be decoded as an image; nothing is stored and -1
		// is returned.
		Bitmap scaled = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
		if (scaled == null) {
			Toast.makeText(getActivity(), R.string.cannotSaveImage, Toast.LENGTH_LONG).show();
			return -1;
		}
		
		int height = scaled.getHeight(); 
        int width = scaled.getWidth();
        
		double aspectRatio = (double) width / height;
		double desired = (double) 455 / 640;
		double proportion = (double) 640 / 455;
		
		// The first pass scales before rotating. Images with a width/height ratio below 640/455
		// get width 640; others get height 455. Example: a 4000x3000 photo (ratio 1.33) becomes
		// 640x480.
		if (aspectRatio < proportion) {
			int w = 640;
			double scale = (double) w / scaled.getWidth();
			int h = (int) Math.round(scaled.getHeight() * scale);
			scaled = Bitmap.createScaledBitmap(scaled, w, h, false);
		} else {
			int h = 455;
			double scale = (double) h / scaled.getHeight();
			int w = (int) Math.round(scaled.getWidth() * scale);
			scaled = Bitmap.createScaledBitmap(scaled, w, h, false);			
		}

		try {		
			Matrix matrix = new Matrix();
			// Apply the EXIF orientation to the bitmap.
			switch (exifOrientation) {
				case 2: // Mirror horizontally.
					matrix.postScale(-1, 1);
					break;
				case 3: // Rotate 180 degrees.
					matrix.postRotate(180);
					break;
				case 4: // Vertical flip.
					matrix.postRotate(180);
					matrix.postScale(-1, 1);
					break;
				case 5: // Rotate 90 degrees and mirror.
					matrix.postRotate(90);
					matrix.postScale(-1, 1);
					break;
				case 6: // Rotate 90 degrees.
					matrix.postRotate(90);
					break;
				case 7: // Rotate 270 degrees and mirror.
					matrix.postRotate(270);
					matrix.postScale(-1, 1);
					break;
				case 8: // Rotate 270 degrees.
					matrix.postRotate(270);
					break;
			}
			
			// Builds the oriented copy. Orientation 0, 1 or any value not listed leaves the matrix
			// as identity. Continuing the example, orientation 6 turns 640x480 into 480x640. If
			// this throws, the unrotated bitmap is kept.
			scaled = Bitmap.createBitmap(scaled, 0, 0, scaled.getWidth(), scaled.getHeight(), matrix, false);
		} catch (Exception e) {
			e.printStackTrace();
		}

		
		
		// Read again because a rotation by 90 or 270 degrees swaps width and height.
		height = scaled.getHeight(); 
        width = scaled.getWidth();
		
		aspectRatio = (double) width / height;

        Bitmap finalBitmap = null;  
        // Cuts a centred window with a 455:640 ratio. Example: 480x640 has ratio 0.75, above
        // 0.7109, so cropWidth is (int)(640*0.7109)=455 and cropStart is (480-455)/2=12.
        if (aspectRatio > desired) {  
            // Image is too wide, so we'll crop it on the x axis  
            int cropWidth = (int)(height * desired);  
            int cropStart = (width - cropWidth) / 2;  

            finalBitmap = Bitmap.createBitmap(scaled, cropStart, 0, cropWidth, height);  
        }  
        else {  
            // Image is too tall, so we crop it on the y axis  
            int cropHeight = (int)(width / desired);  
            int cropStart = (height - cropHeight) / 2;  

            finalBitmap = Bitmap.createBitmap(scaled, 0, cropStart, width, cropHeight);  
        }  
		
		// The output size is always 455x640; after the crop this is at most a small correction of
		// scale.
		scaled = Bitmap.createScaledBitmap(finalBitmap, 455, 640, false);
                
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		scaled.compress(Bitmap.CompressFormat.PNG, 100, stream);
		byte[] byteArray = stream.toByteArray();
		
		ContentValues values = new ContentValues();
		values.put("image", byteArray);				
		// The database is opened for this single insert, and the finally block closes it even if
		// insert throws.
		SQLiteDatabase db = ((FaceReviewApplication) this.getActivity().getApplication()).getDatabaseHelper().getWritableDatabase();
		long id;
		try {
			id = db.insert("offlineimage", null, values);
		} finally {
			db.close();
		}
		// insert returns the new row id, or -1 on failure; the id is narrowed to int because the
		// upload path uses int image ids.
		int photoId = (int) id;
				
		// Tells listeners to reload local images, then shows page 0 and asks whether to upload
		// this row now.
		LocalBroadcastManager.getInstance(this.getActivity()).sendBroadcast(new Intent("com.priverix.facereview.ACTION_REFRESH_LOCAL_IMAGES"));
		
		this.pager.setCurrentItem(0, true);
		uploadWithQuestion(photoId, R.string.uploadQuestion);		
		return photoId;
	}
	
	
	/**
	 * Resolves a media URI to a file path by reading the DATA column of the first row of an
	 * activity-managed cursor.
	 */
	public String getPath(Uri uri) {
	    String[] projection = { MediaStore.Images.Media.DATA };
	    Cursor cursor = getActivity().managedQuery(uri, projection, null, null, null);
	    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	    cursor.moveToFirst();
	    return cursor.getString(column_index);
	}	
	
	
	/**
	 * Spinner shown during an upload, or null when none is showing; it is created and cleared only
	 * on the UI thread.
	 */
	private ProgressDialog progressDialog;
	
	/**
	 * Dismisses any spinner so it does not outlive the visible fragment.
	 */
	public void onStop() {
		super.onStop();
		dismissUploading();
	}
	
	/**
	 * Posted to the UI thread so the method can be called from any thread.
	 */
	private void showUploading() {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				progressDialog = new ProgressDialog(getActivity());
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setCancelable(false);
				progressDialog.setMessage(getResources().getString(R.string.uploading0));				
				progressDialog.show();
			}
		});
	}
	
	/**
	 * Checks getActivity because upload callbacks can arrive after the fragment is detached.
	 * Setting the field to null also makes the progress task cancel itself at its next step.
	 */
	private void dismissUploading() {
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (PhotosFragment.this.progressDialog != null) {
						PhotosFragment.this.progressDialog.dismiss();
						PhotosFragment.this.progressDialog = null;
					}
				}
			});
		}
	}
	
	/**
	 * Returns the thread handed back by the upload call. The spinner and its messages start before
	 * the upload and follow fixed delays, not actual upload progress.
	 */
	public Thread uploadLocalImage(final int imageId) {		
		final FaceReviewApplication faceReviewApplication = (FaceReviewApplication)getActivity().getApplication();
			
		this.showUploading();
		new AsyncTask<Object, Integer, Object>(){
		    // Publishes steps 1, 2 and 3 after about 1.2 s, 1.8 s and 2.8 s, stopping early once
		    // cancelled; an interrupt ends the sequence silently.
		    protected Object doInBackground(Object... objects) {
		        try { 	
		        	Thread.sleep(1200);		        	
		        	if (!isCancelled()) {
			            publishProgress(1);
			            Thread.sleep(600);
			            if (!isCancelled()) {
				            publishProgress(2);
				            Thread.sleep(1000);
				            if (!isCancelled()) {
				            	publishProgress(3);
				            }
			            }
		        	}
		        } catch (InterruptedException e){
		        }
		        return null;
		    }
		    protected void onProgressUpdate(Integer... progress) {
		    	int value = progress[0];
		    	// Once the dialog is gone or the fragment is not resumed, the task cancels itself
		    	// so later messages are not set.
		    	if (progressDialog != null && PhotosFragment.this.isResumed()) {
		    		int text = 0;
			    	
			    	switch (value) {
			    		case 1:
			    			text = R.string.uploading1;	
			    			break;
			    		case 2:
			    			text = R.string.uploading2;
			    			break;
			    		case 3:
			    			text = R.string.uploading3;
			    			break;			    			
			    	}
			    	progressDialog.setMessage(getResources().getString(text));
		    	} else {
		    		this.cancel(true);
		    	}
		    }		
		}.execute();
		
		
		
		
		final DataAccessObject dao = faceReviewApplication.getDao();
		// The bytes are read now, at call time, and held by the closure built below.
		final byte[] imageData = faceReviewApplication.queryLocalImageBytes(imageId);
		
		// The click listener passed to FaceReviewCallback only dismisses the spinner; it deletes
		// nothing.
		MashapeCallback<UploadResponse> callback = new FaceReviewCallback<UploadResponse>(getActivity(), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dismissUploading();
			}})
		{
			// The local row is deleted and the spinner dismissed before any UI work. The UI part
			// is skipped when the fragment has no activity, but the refresh broadcasts below are
			// still sent through the application context.
			public void requestCompleted(final MashapeResponse<UploadResponse> response) {
				faceReviewApplication.deleteLocalImage(imageId);
				
				dismissUploading();
				if (getActivity() != null) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// A moderated upload shows a dialog the user must close; otherwise
							// only a toast appears.
							if (response.getBody().underModeration) {
								new AlertDialog.Builder(getActivity())
								.setTitle(R.string.photo_upload_complete)
								.setMessage(R.string.successful_upload_and_moderation)
								.setNeutralButton(R.string.ok, null)
								.show();
							} else {
								Toast.makeText(getActivity(), R.string.successfulUpload, Toast.LENGTH_LONG).show();
							}						
							// The slot count is raised locally by one rather than fetched again,
							// and a settings refresh is broadcast so views showing the count
							// update.
							int usedImgSLotsAfterUpload = faceReviewApplication.getUsedImageSlots() + 1;
							faceReviewApplication.setUsedImageSlots(usedImgSLotsAfterUpload);
							LocalBroadcastManager.getInstance(faceReviewApplication).sendBroadcast(new Intent("com.priverix.facereview.ACTION_REFRESH_SETTINGS"));
						}});
				}
		
				LocalBroadcastManager.getInstance(faceReviewApplication).sendBroadcast(new Intent("com.priverix.facereview.ACTION_REFRESH_LOCAL_IMAGES"));
				LocalBroadcastManager.getInstance(faceReviewApplication).sendBroadcast(new Intent("com.priverix.facereview.ACTION_REFRESH_ONLINE_IMAGES"));
			}
		};
		
		// Sends the upload through the LoginRequest around advice with the closure as its
		// continuation. The array order this, dao, imageData, callback must match the indices that
		// PhotosFragment$AjcClosure1.run reads.
		return LoginRequest.aspectOf().ajc$around$com_priverix_facereview_data_LoginRequest$1$cb0d53d6(dao, callback, new PhotosFragment$AjcClosure1(new Object[]{this, dao, imageData, callback}));
	}
	
	
	
	/**
	 * Run by the closure: performs the upload and returns the thread from DataAccessObject.upload.
	 */
	static final Thread upload_aroundBody0(final PhotosFragment uploadFragment,
			final DataAccessObject daoInstance, final byte[] imageData, final MashapeCallback<UploadResponse> callback) {
		return daoInstance.upload(imageData, callback);
	}
	
	
	/**
	 * Asks with the given message whether to upload the local row; yes starts uploadLocalImage,
	 * and no leaves the row stored locally.
	 */
	public void uploadWithQuestion(final int imageId, int questionId) {
		
		new AlertDialog.Builder(getActivity())
		.setIcon(android.R.drawable.ic_dialog_alert)
        .setTitle(R.string.titleUpload)
        .setMessage(questionId)
        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	
            	uploadLocalImage(imageId);
            }

        })
        .setNegativeButton(R.string.no, null)
        .show();
		
		
	}

}
