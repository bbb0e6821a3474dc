/*
 * Gathers the user's own images from two sources, a local database table and a server request, and
 * hands them to the ConversationView as one list adapter. refresh clears both results, reads the
 * local list on a new thread and starts the online request. Each finished source stores its array
 * and calls galleriesRetrieved, which builds the adapter and calls startFFGallery once both arrays
 * are present. The adapter receives its Dialog and view later through setContext, and picking an
 * image reports it to the view and dismisses the dialog.
 */
package com.priverix.facereview.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.priverix.facereview.FaceReviewApplication;
import com.priverix.facereview.R;
import com.priverix.facereview.data.DataAccessObject;
import com.priverix.facereview.data.ImageDownloader;
import com.priverix.facereview.data.ImageType;
import com.priverix.facereview.data.LoginRequest;
import com.mashape.client.http.MashapeCallback;
import com.mashape.client.http.MashapeResponse;

import hu.obteren.facereview.data.image.LocalImageList;
import hu.obteren.facereview.data.image.LocalImageMetaData;
import hu.obteren.facereview.data.image.OwnImageHolder;
import hu.obteren.facereview.data.image.OwnImageMetaData;
import hu.obteren.facereview.data.image.OwnImagesResponse;

import java.util.ArrayList;
import java.util.List;

import org.aspectj.runtime.internal.AroundClosure;

public class GalleryHelper {

	private final Context context;
	private FaceReviewApplication app;
	private final ConversationView view;

	private static final String LOG_TAG = GalleryHelper.class.getName();

	/**
	 * Null means this source has not yet arrived for the current refresh; galleriesRetrieved
	 * relies on it.
	 */
	private LocalImageMetaData[] offline = null;

	private OwnImageMetaData[] online = null;

	public GalleryHelper(Context context, ConversationView view) {
		this.context = context;
		this.view = view;

		init();
	}

	private void init() {
		// The context passed in must be an Activity, since the application object is taken from
		// it.
		app = (FaceReviewApplication) ((Activity) context).getApplication();

	}

	public void refresh() {
		retrieveGalleries();
	}

	private void retrieveGalleries() {
		// Clearing both arrays first keeps a result from an earlier refresh from being paired with
		// a new one.
		online = null; offline = null;

		// Load the offline list on a separate thread; galleriesRetrieved()
		// opens the gallery once both lists have arrived
		new Thread(new Runnable() {
			@Override
			public void run() {
				offlineListRetrieved(loadOfflineImageAdapter().images);
			}
		}).start();

		retrieveOnlineImageGallery();

	}

	public void offlineListRetrieved(LocalImageMetaData[] res) {
		offline = res;
		Log.i(LOG_TAG, "Offline image list retrieved: " + res.length);

		galleriesRetrieved();
	}

	public void onlineListRetrieved(OwnImageMetaData[] res) {
		online = res;
		Log.i(LOG_TAG, "Online image list retrieved: " + res.length);

		galleriesRetrieved();
	}

	/**
	 * Synchronized so that the check, the adapter build and the clearing run for one caller at a
	 * time; clearing both arrays right after the build opens the gallery once per pair of results.
	 */
	private synchronized void galleriesRetrieved() {
		// Only proceed once both lists are available.
		if (offline != null && online != null) {
			OwnGalleryListAdapter gallery = new OwnGalleryListAdapter(online, offline);
			online = null; offline = null;

			view.startFFGallery(gallery);
		}
	}

	/**
	 * Reads only the imageId column of the offlineimage table in ascending order and wraps each id
	 * in a LocalImageMetaData; an empty table gives an empty array, which still counts as arrived.
	 */
	private LocalImageList loadOfflineImageAdapter() {
		SQLiteDatabase db = app.getDatabaseHelper().getReadableDatabase();
		Cursor res = db.query("offlineimage", new String[] { "imageId" }, null,
				null, null, null, "imageId");

		List<LocalImageMetaData> images = new ArrayList<LocalImageMetaData>(res.getCount());
		while (res.moveToNext()) {
			images.add(new LocalImageMetaData(res.getInt(0)));
		}

		return new LocalImageList(images.toArray(new LocalImageMetaData[0]));
	}

	private void retrieveOnlineImageGallery() {

		MashapeCallback<OwnImagesResponse> callback = new MashapeCallback<OwnImagesResponse>() {

			@Override
			public void requestCompleted(MashapeResponse<OwnImagesResponse> response) {
				onlineListRetrieved(response.getBody().images);
			}

			@Override
			public void errorOccurred(Exception exception) {
				// A failed online request only logs, so online stays null and the gallery does not
				// open for this refresh.
				Log.e(LOG_TAG, "Failed to retrieve online image list", exception);
			}
		};

		DataAccessObject dao = app.getDao();
		// The ownImages request is run through LoginRequest's around advice, which receives the
		// dao and callback together with a closure; the closure's run calls requestOwnImages with
		// this helper and the arguments it is handed.
		LoginRequest aspectOf = LoginRequest.aspectOf();
		Object[] os = { this, dao, callback };
		aspectOf.ajc$around$com_priverix_facereview_data_LoginRequest$1$cb0d53d6(dao, callback, new AroundClosure(os) {
			@Override
			public Object run(Object[] sargs) {
				return requestOwnImages((GalleryHelper) this.state[0], (DataAccessObject) sargs[0],
						(MashapeCallback) sargs[1]);
			}
		});
	}

	final static Thread requestOwnImages(GalleryHelper helper, DataAccessObject dao, MashapeCallback callback) {
		return dao.ownImages(callback);
	}


	 /**
	  * Lists the online images first and the offline ones after them, with a single view type and
	  * the position used as the id.
	  */
	 public static class OwnGalleryListAdapter implements ListAdapter {
	 private final OwnImageMetaData[] online;
	 private final LocalImageMetaData[] offline;

	 private LayoutInflater inflater;
	 private Context context;
	 ConversationView view;
	 Dialog dialog;

	 public OwnGalleryListAdapter(OwnImageMetaData[] online, LocalImageMetaData[] offline){
		 this.online = online;
		 this.offline = offline;		
	 }
	 
	 /**
	  * Must be called before the adapter produces views, because getView inflates with the
	  * inflater set here and the click handler uses the dialog and view.
	  */
	 public void setContext(Dialog dialog, ConversationView view) {
	 this.dialog = dialog;
	 this.context = dialog.getContext();
	 this.view = view;
	 inflater = LayoutInflater.from(context);
	 }
	
		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			// No shuffling takes place, no observering has to be done...
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			// No shuffling takes place, no observering has to be done...
		}

		@Override
		public int getCount() {
			return offline.length + online.length;
		}

		@Override
		public OwnImageHolder getItem(int position) {
			// With 3 online and 2 offline images, position 2 gives online[2] and position 4 gives
			// offline[4 - 3], that is offline[1].
			return position < online.length ? online[position] : offline[position - online.length];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public View getView(final int position, View v, ViewGroup parent) {
			// A new row stores its ImageView as a tag, so recycled rows skip the lookup.
			if (v == null) {
				v = inflater.inflate(R.layout.gridview_item, parent, false);
				v.setTag(R.id.giftImage, v.findViewById(R.id.giftImage));
			}

			final ImageView imageView = (ImageView) v.getTag(R.id.giftImage);

			final OwnImageHolder imageHolder = getItem(position);

			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					view.pickedFFGalleryImage(getItem(position));
					dialog.dismiss();
				}
			});

			// Both image kinds are loaded by id with the same finish task, which puts the bitmap
			// on this row's ImageView.
			ImageDownloader.FinishTask finishTask = new ImageDownloader.FinishTask(){
				@Override
				public void imageLoaded(Bitmap bitmap) {
					imageView.setImageBitmap(bitmap);
				}};

			if (imageHolder instanceof LocalImageMetaData) {

				LocalImageMetaData img = (LocalImageMetaData) imageHolder;
				ImageDownloader.loadImage(context, true, ImageType.Normal, img.getImageId(), finishTask);
			}
			if (imageHolder instanceof OwnImageMetaData) {
				OwnImageMetaData img = (OwnImageMetaData) imageHolder;
				ImageDownloader.loadImage(context, true, ImageType.Normal, img.getImageId(), finishTask);
			}

			return v;
		}

		@Override
		public int getItemViewType(int position) {
			return 0;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public boolean isEmpty() {
			return online.length + offline.length == 0;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return true;
		}

		@Override
		public boolean isEnabled(int position) {
			return true;
		}

	}
}
