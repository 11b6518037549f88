/*
 * Serves files packed in the app's assets through a content provider. The URI path, minus its
 * leading slash, names the asset, which AssetManager opens as a descriptor. query reports the last
 * path segment as the name, the size when it is known, and image/jpeg as the type. Inserts,
 * updates and deletes change nothing.
 */
package com.mivorio.dev518376.app501031;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileAssetProvider extends ContentProvider {

    /**
     * Builds the text for each FileNotFoundException thrown here from a string resource, with the
     * URI filled in.
     */
    private static String buildUnableToOpenMessage(Uri uri) {
        return MivorioApplication.getInstance().getString(R.string.unable_to_open_file, uri);
    }

    /**
     * Set in onCreate, which the platform calls before the other callbacks; every open and query
     * reads it.
     */
    private AssetManager assets;

    @Override
    public boolean onCreate() {
        assets = getContext().getAssets();
        return true;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        // Drops the leading slash so the URI path names an asset, e.g. "/img/a.jpg" becomes
        // "img/a.jpg"; a URI with no path gives null.
        String path = TextUtils.isEmpty(uri.getPath()) ? null : uri.getPath().substring(1);
        if (path == null) throw new FileNotFoundException(buildUnableToOpenMessage(uri));

        try {
            return assets.openFd(path);
        } catch (IOException e) {
            // A missing asset, or one openFd cannot return as a descriptor, is reported as the
            // not-found error the provider contract expects.
            throw new FileNotFoundException(buildUnableToOpenMessage(uri));
        }
    }

    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts)
            throws FileNotFoundException {
        // Uses the same path mapping as openAssetFile. The MIME filter and options are never
        // checked, so any requested type gets the raw asset.
        String path = TextUtils.isEmpty(uri.getPath()) ? null : uri.getPath().substring(1);
        if (path == null) throw new FileNotFoundException(buildUnableToOpenMessage(uri));

        try {
            return assets.openFd(path);
        } catch (IOException e) {
            throw new FileNotFoundException(buildUnableToOpenMessage(uri));
        }
    }

    @Override
    public Cursor query(Uri uri,
                        String[] projection,
                        String selection,
                        String[] selectionArgs,
                        String sortOrder) {
        // Stays 0 when the path is empty or the asset can't be opened, and that 0 drops the size
        // column below.
        long length = 0;
        String path = TextUtils.isEmpty(uri.getPath()) ? null : uri.getPath().substring(1);
        if (path != null) {
            AssetFileDescriptor f = null;
            try {
                f = assets.openFd(path);
                if (f != null) {
                    length = f.getLength();
                }
            } catch (IOException ignore) {
            } finally {
                // The descriptor is only needed for its length, so it is closed here whether or
                // not reading the length worked.
                if (f != null) {
                    try {
                        f.close();
                    } catch (IOException ignore) {
                    }
                }
            }
        }

        // For "/img/a.jpg" of 2048 bytes, the row is "a.jpg", 2048, "image/jpeg", "a.jpg". A
        // zero-byte asset also drops the size column, just like one that failed to open.
        String[] cNames = (length == 0) ?
                new String[] { OpenableColumns.DISPLAY_NAME, "mime_type", "_data" } :
                new String[] { OpenableColumns.DISPLAY_NAME,  OpenableColumns.SIZE, "mime_type", "_data" };
        MatrixCursor c = new MatrixCursor(cNames);
        c.addRow((length == 0) ?
                new Object[] { uri.getLastPathSegment(), "image/jpeg", uri.getLastPathSegment() } :
                new Object[] { uri.getLastPathSegment(), length, "image/jpeg", uri.getLastPathSegment() });
        return c;
    }

    @Override
    public String getType(Uri uri) {
        // Every URI is typed as JPEG without looking at the asset.
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Insert, delete and update only return empty results, so the provider never changes its
        // data.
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

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) {
        // Reads go through the openAssetFile overrides above, which don't call this method.
        return null;
    }
}
