/*
 * Runs the miss path of ImageCache. doInBackground opens and decodes the asset on a worker thread.
 * onPostExecute then runs on the main thread, stores the result and updates the view.
 */
package com.mivorio.dev518376.app501031;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes one asset off the main thread, puts it in the ImageCache and shows it in the view while
 * the view's tag still names that asset (a recycled view may have moved on to another one).
 */
public class ImageLoadTask extends AsyncTask<Void, Void, BitmapDrawable> {
    private final ImageView view;
    private final String assetPath;

    public ImageLoadTask(ImageView view, String assetPath) {
        this.view = view;
        this.assetPath = assetPath;
    }

    @Override
    protected BitmapDrawable doInBackground(Void... params) {
        try {
            InputStream in = view.getContext().getAssets().open(assetPath);
            try {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                // A stream BitmapFactory cannot decode gives null, which onPostExecute drops, so
                // nothing is cached and the view keeps its drawable.
                return (bitmap != null) ? new BitmapDrawable(view.getResources(), bitmap) : null;
            } finally {
                in.close();
            }
        } catch (IOException e) {
            // A missing or unreadable asset ends the same way as an undecodable one: null, and no
            // cache entry.
            return null;
        }
    }

    @Override
    protected void onPostExecute(BitmapDrawable result) {
        if (result != null) {
            ImageCache.getInstance(view.getContext()).put(assetPath, result);
            if (assetPath.equals(view.getTag())) {
                view.setImageDrawable(result);
            }
        }
    }
}
