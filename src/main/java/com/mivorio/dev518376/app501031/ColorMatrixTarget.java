package com.mivorio.dev518376.app501031;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.a.b;

/**
 * ImageView target that applies colorMatrix as a color filter to each drawable it shows, including
 * placeholders.
 */
public class ColorMatrixTarget extends com.bumptech.glide.f.b.c {

	private b drawable;

	public ColorMatrixTarget(ImageView view, ColorMatrix matrix) { 
		super(view);
		colorMatrix = matrix;
	}
	
	private void setDrawable(b drawable) {
		((ImageView) h).setImageDrawable(drawable);
	}
	
	private ColorMatrix colorMatrix;
	
	/**
	 * Re-filters the current drawable in place. mutate() comes first so the filter does not spread
	 * to other drawables that share its constant state.
	 */
	public final void setColorMatrix(ColorMatrix matrix) {
		colorMatrix = matrix;
		int loopCount = -1;
		if (drawable != null && matrix != null) {
			ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(matrix);
			drawable.mutate();
			drawable.setColorFilter(colorFilter);
			drawable.a(loopCount);
			setDrawable(drawable);
		}
	}

	@Override
	public void a(Drawable resource) {
		super.a(resource);
	}

	public void a(b drawable, com.bumptech.glide.f.a.c<? super b> glideAnimation) {
		ColorMatrixColorFilter colorFilter;
		if (!drawable.a()) {
			// Both values are width/height ratios. For example, a 100x103 view gives about 0.971,
			// which is within 0.05 of 1.
			float width = ((float) ((ImageView) h).getWidth()) / ((ImageView) h).getHeight();
			float aspectRatio = ((float) drawable.getIntrinsicWidth()) / drawable.getIntrinsicHeight();
			// Nearly square view and image: wrap the drawable so it is drawn square.
			if (Math.abs(width - 1.0f) <= 0.05f && Math.abs(aspectRatio - 1.0f) <= 0.05f) {
				drawable = new com.bumptech.glide.f.b.h(drawable, ((ImageView) h).getWidth());
			}
		}
		if (drawable != null && colorMatrix != null) {
			colorFilter = new ColorMatrixColorFilter(colorMatrix);
			drawable.mutate();
			drawable.setColorFilter(colorFilter);
		}
		super.a(drawable, glideAnimation);
		// Kept so that setColorMatrix, b() and c() can act on the drawable later.
		this.drawable = drawable;
		int loopCount = -1;
		drawable.a(loopCount);
		drawable.start();
	}

	@Override
	public void a(Exception e, Drawable errorDrawable) {
		super.a(e, errorDrawable);
	}

	@Override
	public final void a(Object resource) {
		setDrawable((b) resource);
	}

	@Override
	public void a(Object resource, com.bumptech.glide.f.a.c glideAnimation) {
		a((b) resource, glideAnimation);
	}

	@Override
	public final void b() {
		if (drawable != null) {
			drawable.start();
		}
	}

	@Override
	public final void b(Drawable placeholder) {
		super.b(placeholder);
	}

	@Override
	public final void c() {
		if (drawable != null) {
			drawable.stop();
		}
	}

	@Override
	public final void c(Drawable placeholder) {
		// Placeholders get the same filter, so they match the loaded image.
		if (placeholder != null && colorMatrix != null) {
			ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(colorMatrix);
			placeholder.mutate();
			placeholder.setColorFilter(colorFilter);
		}
		((ImageView) h).setImageDrawable(placeholder);
	}
}
