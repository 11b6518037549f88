/*
 * A ViewPager that can only be built from XML, since its one constructor takes an AttributeSet.
 */
package com.mivorio.dev518376.app501031;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The viewer's pager (photo_main's R.id.pager).
 */
public class PhotoViewPager extends ViewPager {
    /** Cleared by Gallery67307_Content when a page is selected. */
    Object d;

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
