package com.evretec.lonely;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/**
 * Takes an image that ImageLoader loaded for a view. The view's tag names the path it waits for;
 * a recycled view that now waits for another path keeps its own image.
 */
public final class ImageTarget {

	private final ImageView view;
	private final String path;

	public ImageTarget(ImageView view, String path) {
		this.view = view;
		this.path = path;
	}

	public void onLoaded(BitmapDrawable drawable) {
		if (path.equals(view.getTag())) {
			view.setImageDrawable(drawable);
			view.setTag(null);
		}
	}
}
