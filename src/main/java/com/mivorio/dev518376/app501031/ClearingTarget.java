/*
 * Glide target whose load callbacks all do nothing; it only stores and returns its request through
 * a shared RequestHolder, so code holding that holder can reach the request this target was given.
 */
package com.mivorio.dev518376.app501031;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.Request;

public final class ClearingTarget<Z> implements com.bumptech.glide.request.target.Target<Z> {

    public ClearingTarget(RequestHolder requestHolder) {
        this.requestHolder = requestHolder;
    }

    private RequestHolder requestHolder;

    public final void onLoadStarted(Drawable placeholder) {
    }

    public final void onLoadFailed(Exception exception, Drawable errorDrawable) {
    }

    public final void onResourceReady(Z resource, com.bumptech.glide.request.animation.GlideAnimation<? super Z> glideAnimation) {
    }

    public final void onLoadCleared(Drawable placeholder) {
    }

    /**
     * SIZE_ORIGINAL is passed to the callback before the exception is thrown, so the callback has
     * already run when the exception reaches the caller.
     */
    public final void getSize(com.bumptech.glide.request.target.SizeReadyCallback cb) {
        cb.onSizeReady(SIZE_ORIGINAL, SIZE_ORIGINAL);
        throw new IllegalArgumentException("May need to properly implement getSize() in ClearingTarget. (Didn't expect this to get called!)");
    }

    public final void onStop() {
    }

    public final Request getRequest() {
        // The request lives in the holder rather than in this target, so targets built on one
        // holder all see the same request.
        return requestHolder.getRequest();
    }

    public final void setRequest(Request request) {
        requestHolder.setRequest(request);
    }

    public final void onDestroy() {
    }

    public final void onStart() {
    }
}
