/*
 * A RecyclerView that gives up its adapter whenever it is detached from a window.
 */
package com.mivorio.dev518376.app501031;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class DetachingRecyclerView extends RecyclerView {
    public DetachingRecyclerView(Context context) {
        super(context);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Passing true also recycles the item views it currently shows; after reattaching, an
        // adapter must be set again before any items appear.
        swapAdapter(null, true);
    }
}
