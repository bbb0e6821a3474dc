/*
 * A content provider that answers only call: whatever the method, it returns a Bundle whose
 * EXTRA_STREAM is a content URI ending in a number made from arg's hash, so one arg always gives
 * one URI. Its other methods store and return nothing, and onCreate reports success.
 */
package com.priverix.facereview;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

/**
 * The phone's media scanner, which Robolectric lacks: Android asks it for a content URI when an
 * app of the app's target SDK hands a camera a file URI to write to.
 */
public class MediaScannerProvider extends ContentProvider {
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle result = new Bundle();
        // Nothing is written behind this URI; it is only handed back to the caller.
        result.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/" + Math.abs(arg.hashCode())));
        return result;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
