package com.priverix.facereview.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Bitmaps kept on disk under the app's cache directory, in a least-recently-used cache of a given
 * size. Keys are the image keys of ImageDownloader ("image12", "thumb12", "image_message-3").
 * A failure to read or write only logs: the image is then fetched again.
 */
public class DiskLruImageCache {

	private static final String LOG_TAG = "DiskLruImageCache";
	private static final int APP_VERSION = 1;
	private static final int VALUE_COUNT = 1;

	private DiskLruCache diskCache;
	private final Bitmap.CompressFormat compressFormat;
	private final int compressQuality;

	public DiskLruImageCache(Context context, String uniqueName, int diskCacheSize, Bitmap.CompressFormat compressFormat, int quality) {
		this.compressFormat = compressFormat;
		this.compressQuality = quality;
		try {
			diskCache = DiskLruCache.open(new File(context.getCacheDir(), uniqueName), APP_VERSION, VALUE_COUNT, diskCacheSize);
		} catch (IOException e) {
			Log.e(LOG_TAG, "Cannot open the disk cache", e);
		}
	}

	public synchronized void put(String key, Bitmap bitmap) {
		if (diskCache == null) return;
		DiskLruCache.Editor editor = null;
		try {
			editor = diskCache.edit(key.toLowerCase());
			if (editor == null) return;
			OutputStream out = new BufferedOutputStream(editor.newOutputStream(0));
			boolean written = bitmap.compress(compressFormat, compressQuality, out);
			out.close();
			if (written) {
				editor.commit();
				diskCache.flush();
			} else {
				editor.abort();
			}
		} catch (IOException e) {
			Log.e(LOG_TAG, "Cannot write " + key, e);
			try {
				if (editor != null) editor.abort();
			} catch (IOException ignored) {
			}
		}
	}

	public synchronized Bitmap getBitmap(String key) {
		if (diskCache == null) return null;
		DiskLruCache.Snapshot snapshot = null;
		try {
			snapshot = diskCache.get(key.toLowerCase());
			if (snapshot == null) return null;
			InputStream in = snapshot.getInputStream(0);
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			Log.e(LOG_TAG, "Cannot read " + key, e);
			return null;
		} finally {
			if (snapshot != null) snapshot.close();
		}
	}
}
