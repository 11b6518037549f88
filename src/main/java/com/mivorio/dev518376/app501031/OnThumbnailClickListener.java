/*
 * Callback that receives the position of a tapped thumbnail.
 */
package com.mivorio.dev518376.app501031;

public interface OnThumbnailClickListener {
    void onThumbnailClick(int position);
}
