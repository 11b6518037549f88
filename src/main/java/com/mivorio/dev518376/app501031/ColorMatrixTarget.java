/*
 * Shows Glide drawables in an ImageView with an optional ColorMatrix color filter, keeping the
 * last delivered drawable so the filter can be changed later and its animation started and stopped
 * with the lifecycle. onResourceReady squares nearly square static images, tints the drawable,
 * hands it to the parent and then starts it looping forever. setColorMatrix reapplies a new matrix
 * to that kept drawable, and placeholders passed to the public setDrawable get the same tint.
 */
package com.mivorio.dev518376.app501031;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;

public class ColorMatrixTarget extends com.bumptech.glide.request.target.GlideDrawableImageViewTarget {

	/**
	 * Null until the first onResourceReady; onStart, onStop and setColorMatrix do nothing while it
	 * is null.
	 */
	private GlideDrawable drawable;

	public ColorMatrixTarget(ImageView view, ColorMatrix matrix) { 
		super(view);
		colorMatrix = matrix;
	}
	
	private void setDrawable(GlideDrawable drawable) {
		view.setImageDrawable(drawable);
	}
	
	private ColorMatrix colorMatrix;
	
	public final void setColorMatrix(ColorMatrix matrix) {
		// The matrix is stored even when no drawable has arrived yet, so the next onResourceReady
		// uses it; a null matrix is stored but leaves the current filter on the drawable.
		colorMatrix = matrix;
		if (drawable != null && matrix != null) {
			ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(matrix);
			// mutate gives this drawable its own state, so the filter does not spread to other
			// drawables sharing the same constant state.
			drawable.mutate();
			drawable.setColorFilter(colorFilter);
			drawable.setLoopCount(GlideDrawable.LOOP_FOREVER);
			setDrawable(drawable);
		}
	}

	@Override
	public void onLoadStarted(Drawable placeholder) {
		super.onLoadStarted(placeholder);
	}

	public void onResourceReady(GlideDrawable drawable, com.bumptech.glide.request.animation.GlideAnimation<? super GlideDrawable> glideAnimation) {
		ColorMatrixColorFilter colorFilter;
		if (!drawable.isAnimated()) {
			// With the 0.05 tolerance, a 100x104 view gives about 0.96 and counts as square; a
			// 100x110 view gives about 0.91 and does not.
			float viewAspectRatio = ((float) view.getWidth()) / view.getHeight();
			float imageAspectRatio = ((float) drawable.getIntrinsicWidth()) / drawable.getIntrinsicHeight();
			// Nearly square view and image: wrap the drawable so it is drawn square.
			if (Math.abs(viewAspectRatio - 1.0f) <= 0.05f && Math.abs(imageAspectRatio - 1.0f) <= 0.05f) {
				drawable = new com.bumptech.glide.request.target.SquaringDrawable(drawable, view.getWidth());
			}
		}
		if (drawable != null && colorMatrix != null) {
			colorFilter = new ColorMatrixColorFilter(colorMatrix);
			drawable.mutate();
			drawable.setColorFilter(colorFilter);
		}
		super.onResourceReady(drawable, glideAnimation);
		// Kept so that setColorMatrix, onStart() and onStop() can act on the drawable later.
		this.drawable = drawable;
		drawable.setLoopCount(GlideDrawable.LOOP_FOREVER);
		drawable.start();
	}

	@Override
	public void onLoadFailed(Exception e, Drawable errorDrawable) {
		super.onLoadFailed(e, errorDrawable);
	}

	@Override
	public final void setResource(GlideDrawable resource) {
		// Sets the image without applying a color filter here; the filter has already been put on
		// the drawable in onResourceReady.
		setDrawable(resource);
	}

	@Override
	public final void onStart() {
		if (drawable != null) {
			drawable.start();
		}
	}

	@Override
	public final void onLoadCleared(Drawable placeholder) {
		super.onLoadCleared(placeholder);
	}

	@Override
	public final void onStop() {
		if (drawable != null) {
			drawable.stop();
		}
	}

	@Override
	public final void setDrawable(Drawable placeholder) {
		if (placeholder != null && colorMatrix != null) {
			ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(colorMatrix);
			placeholder.mutate();
			placeholder.setColorFilter(colorFilter);
		}
		view.setImageDrawable(placeholder);
	}
}
