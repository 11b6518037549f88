/*
 * Each load turns an asset-relative path into an android_asset file URI and hands it to one Glide
 * request manager, which is created from the activity in the factory and shared by every later
 * load.
 */
package com.mivorio.dev518376.app501031;

import android.app.Activity;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/**
 * Loads the viewer's photos from the assets through Glide, tied to the activity's lifecycle.
 */
public class PhotoViewerHelper {
    private final RequestManager requestManager;

    private PhotoViewerHelper(RequestManager requestManager) {
        this.requestManager = requestManager;
    }

    public static PhotoViewerHelper from(Activity activity) {
        return new PhotoViewerHelper(Glide.with(activity));
    }

    void load(String assetPath, ImageView view) {
        requestManager.load(Uri.parse("file:///android_asset/" + assetPath)).into(view);
    }
}
