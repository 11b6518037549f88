package com.mivorio.dev518376.app501031;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.f.b_2;

/**
 * Glide target that only gets and sets its request through a RequestHolder. Every other callback
 * does nothing.
 */
public final class ClearingTarget<Z> implements com.bumptech.glide.f.b.i<Z> {

    public ClearingTarget(RequestHolder requestHolder) {
        this.requestHolder = requestHolder;
    }

    private RequestHolder requestHolder;

    public final void a(Drawable placeholder) {
    }

    public final void a(Exception exception, Drawable errorDrawable) {
    }

    public final void a(Z resource, com.bumptech.glide.f.a.c<? super Z> glideAnimation) {
    }

    public final void b(Drawable placeholder) {
    }

    public final void a(com.bumptech.glide.f.b.g cb) {
        cb.a(Integer.MIN_VALUE, Integer.MIN_VALUE);
        throw new IllegalArgumentException("May need to properly implement getSize() in ClearingTarget. (Didn't expect this to get called!)");
    }

    public final void c() {
    }

    public final b_2 a() {
        // The request lives in requestHolder, not in this target, so any holder passed to several
        // targets is shared by all of them.
        return requestHolder.getRequest();
    }

    public final void a(b_2 request) {
        requestHolder.setRequest(request);
    }

    public final void e_() {
    }

    public final void b() {
    }
}
