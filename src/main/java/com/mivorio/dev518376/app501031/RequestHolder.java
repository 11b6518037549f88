/*
 * A mutable slot so that several targets can read and replace one shared request; it starts out
 * null.
 */
package com.mivorio.dev518376.app501031;

import com.bumptech.glide.request.Request;

/**
 * Holds one Glide request for every ClearingTarget that is given this holder.
 */
public class RequestHolder {
    private Request request;

    public Request getRequest() {
        return request;
    }

    public void setRequest(Request request) {
        this.request = request;
    }
}
