/*
 * Loads images through a fixed order of sources. An optional local-image query comes first, then
 * the application's in-memory LRU cache and its disk cache, and finally an HTTP download from the
 * CDN that is stored in both caches. loadImage runs this lookup on AsyncTask's thread pool and
 * hands the result to a FinishTask in onPostExecute. currentDownloads, keyed by image id and type,
 * lets a new request wait for an in-flight cache-only download of the same image so it can be
 * served from the cache. loadImageMessage handles message images separately, fetching them through
 * the application DAO under their own cache keys.
 */
package com.priverix.facereview.data;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.util.Log;

import com.priverix.facereview.FaceReviewApplication;
import com.mashape.client.http.MashapeCallback;
import com.mashape.client.http.MashapeResponse;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public abstract class ImageDownloader {
	static final String LOG_TAG = ImageDownloader.class.getName();
	
	/**
	 * Keyed by DownloadParameters, whose equality ignores context, local flag and finish task, so
	 * requests for the same id and type share one slot and the newest task overwrites the older
	 * one.
	 */
	public static final Map<DownloadParameters, ImageLoadingTask> currentDownloads = new HashMap<ImageDownloader.DownloadParameters, ImageLoadingTask>();

	/**
	 * Finish task for prefetching into the caches; loadImage also uses it to recognise in-flight
	 * downloads that later requests should wait for.
	 */
	public static final FinishTask JUST_CACHE = new FinishTask() {
		
		@Override
		public void imageLoaded(Bitmap bitmap) {
			// Do nothing
		}
	};

	public static synchronized AsyncTask<Long, Object, Bitmap> loadImage(Context context,
			boolean localImage, ImageType imageType,
			int imageId, FinishTask task) {

		DownloadParameters task1 = new DownloadParameters(context, localImage, imageType, imageId, task);

		ImageLoadingTask currentTask = currentDownloads.get(task1);
		// Only cache-only downloads are waited for; an in-flight request with a real finish task
		// is merely replaced in the map, and both tasks download independently.
		if (currentTask != null && currentTask.params.finishTask == JUST_CACHE) {
			Log.v(LOG_TAG, "Task already downloading " + task1);
			task1.waitForThisTask = currentTask;
		}
		
		currentTask = new ImageLoadingTask(task1);

		currentDownloads.put(task1, currentTask);
		// The thread pool lets tasks run in parallel rather than one after another on the default
		// serial executor.
		currentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		return currentTask;
	}

	public static Bitmap getImage(Context context, boolean localImage,
			ImageType imageType, int imageId) {
		
		return getImage(new DownloadParameters(context, localImage, imageType, imageId, JUST_CACHE));
	}
	
	/**
	 * Returns null when every source fails, since all exceptions are printed and swallowed.
	 */
	private static Bitmap getImage(DownloadParameters task){

		FaceReviewApplication application = (FaceReviewApplication) task.context
				.getApplicationContext();
		LruCache<String, Bitmap> memoryCache = application
				.getImageMemoryCache();

		if (task.localImage) {
			Bitmap lImage = application.queryLocalImage(task.imageId);
			if (lImage != null) {
				Log.v(LOG_TAG, "Returned LOCAL image: " + task);
				return lImage;
			}
		}

		// For example, Thumb image 42 gets the key "thumb42" and is fetched from the CDN prefix
		// plus "thumb/42.png".
		String hashKey = task.imageType.getCdnDir() + task.imageId;
		
		Bitmap bitmap = memoryCache.get(hashKey);
		
		
		if(bitmap != null){
			Log.v(LOG_TAG, "Returned LRU CACHE image: " + task);
			return bitmap;
		}
		
		
		DiskLruImageCache imageDiskCache = application.getImageDiskCache();
		
		bitmap = imageDiskCache.getBitmap(hashKey);
		
		if (bitmap != null) {
			memoryCache.put(hashKey, bitmap);
			Log.v(LOG_TAG, "Returned DISK_CACHE image: " + task);
			return bitmap;
		}

		try {
			application.loginSafe();

			// A second attempt happens only when the first response decodes to null; an exception
			// leaves the loop at once through the catch blocks.
			for (int i = 0; i < 2; i++) {
				URL imgURL = new URL(application.getCdnPrefix()
						+ task.imageType.getCdnDir() + "/" + task.imageId
						+ ".png");

				HttpURLConnection connection = (HttpURLConnection) imgURL
						.openConnection();
				connection.setDoInput(true);
				connection.connect();

				InputStream stream = connection.getInputStream();
				bitmap = BitmapFactory.decodeStream(stream);

				if (bitmap != null) {
					memoryCache.put(hashKey, bitmap);
					imageDiskCache.put(hashKey, bitmap);
					Log.v(LOG_TAG, "Returned DOWNLOADED image: " + task);
					return bitmap;
				}
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Cache hits call finishTask synchronously on the caller's thread and return null. Otherwise
	 * the returned thread comes from the DAO request, and the result is posted to the UI thread,
	 * which requires the context to be an Activity. On a download error finishTask is never
	 * called.
	 */
	public static Thread loadImageMessage(final Context context, final String imageId, final FinishTask finishTask) {
		FaceReviewApplication application = (FaceReviewApplication) context.getApplicationContext();
		
		// The prefix keeps message images apart from CDN keys such as "image42" in the shared
		// caches.
		final String hashKey = "image_message-" + imageId;
		final LruCache<String, Bitmap> memoryCache = application.getImageMemoryCache();
		
		Bitmap bitmap = memoryCache.get(hashKey);

		if (bitmap != null) {
			Log.v(LOG_TAG, "Returned LRU CACHE image: " + imageId + " (Message) REQUEST");
			finishTask.imageLoaded(bitmap);
		} else {

			final DiskLruImageCache imageCache = application
					.getImageDiskCache();

			bitmap = imageCache.getBitmap(hashKey);

			if (bitmap != null) {
				memoryCache.put(hashKey, bitmap);
				Log.v(LOG_TAG, "Returned DISK_CACHE image: " + imageId + " (Message) REQUEST");
				finishTask.imageLoaded(bitmap);
			} else {

				MashapeCallback<InputStream> callback = new MashapeCallback<InputStream>() {

					@Override
					public void requestCompleted(
							MashapeResponse<InputStream> response) {

						final Bitmap image = BitmapFactory.decodeStream(response.getBody());
								
						Log.v(LOG_TAG, "Returned DOWNLOADED image: " + imageId + " (Message) REQUEST");
						// A null decode is not cached, but finishTask still receives the null.
						if (image != null) {
							memoryCache.put(hashKey, image);
							imageCache.put(hashKey, image);
						}

						((Activity) context).runOnUiThread(new Runnable() {
							public void run() {
								finishTask.imageLoaded(image);
							}
						});
					}

					@Override
					public void errorOccurred(Exception exception) {
						Log.e(LOG_TAG, "Error during downloading image with id " + imageId,
								exception);
					}
				};

				return application.getDao().imageMessage(imageId, callback);
			}
		}
		return null;
	}
	
	public static interface FinishTask {
		public void imageLoaded(Bitmap bitmap);
	}

	public static class DownloadParameters {
		private final Context context;
		private final ImageType imageType;
		private final int imageId;
		private final boolean localImage;
		private final FinishTask finishTask;
		/**
		 * Set by loadImage when a cache-only download of the same image is already in flight.
		 */
		private AsyncTask waitForThisTask = null;

		public DownloadParameters(Context context, boolean localImage, ImageType imageType,
				int imageId, FinishTask finishTask) {
			this.context = context;
			this.localImage = localImage;
			this.imageType = imageType;
			this.imageId = imageId;
			this.finishTask = finishTask;
		}

		/**
		 * Equality uses only id and type, and hashCode uses the id alone, which keeps the two
		 * consistent.
		 */
		@Override
		public boolean equals(Object o) {
			if (o == null || !(o instanceof DownloadParameters))
				return false;

			DownloadParameters task2 = (DownloadParameters) o;
			return imageId == task2.imageId && imageType == task2.imageType;

		}

		@Override
		public int hashCode() {
			return imageId;
		}
		
		@Override
		public String toString() {
			return "ImageId: " + imageId + " (" + imageType + ") " + 
					(finishTask == JUST_CACHE ? "CACHE TASK" : "REQUEST");
		}
	}

	private static final class ImageLoadingTask extends AsyncTask<Long, Object, Bitmap> {

		private static final String LOG_TAG = ImageLoadingTask.class.getName();
		
		private final DownloadParameters params;
		
		public ImageLoadingTask(DownloadParameters params) {
			this.params = params;
		}

		protected Bitmap doInBackground(Long... taskParams) {
			
			boolean hasSlept = false;
			// Spins with yield until the prerequisite finishes or is cancelled, so the following
			// getImage usually finds its result in the cache instead of downloading again.
			while (params.waitForThisTask != null
					&& (params.waitForThisTask.getStatus() == AsyncTask.Status.PENDING ||
					params.waitForThisTask.getStatus() == AsyncTask.Status.RUNNING)
					&& !params.waitForThisTask.isCancelled()) {
				Thread.yield();
			}
			
			
			if(hasSlept){
				Log.v(LOG_TAG, "Prerequisite task has been completed");
			}else if(params.waitForThisTask != null){
				Log.v(LOG_TAG, "Prerequisite task has already been finished");
			}
			
			return getImage(params);
		}

		protected void onPostExecute(Bitmap result) {
			// Removes the entry only if it still points to this task, so a newer task registered
			// for the same image stays tracked.
			if (currentDownloads.get(params) == this) {
				currentDownloads.remove(params);
			}
			params.finishTask.imageLoaded(result);
		}

		protected void onCancelled(Bitmap result) {
		}
	}
}
