/*
 * Reads the photo's file name from the string array at the intent's position and builds its asset
 * path, then shows it through ImageLoader either at once or after decoding. The overrides turn on
 * the toolbar, with Up leading to Gallery91159.
 */
package com.evretec.lonely;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * The photo screen: shows the photo at the "index_position" extra; Up goes back to the gallery.
 */
public class Gallery91159_Content extends AndromoActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String[] photoFiles = getResources().getStringArray(R.array.Gallery91159_photo_files);
		// A missing extra falls back to position 0. A position past the array's end throws.
		String path = "Gallery91159/gallery_0/"
		        + photoFiles[getIntent().getIntExtra("index_position", 0)];
		ImageView photo = findViewById(R.id.photo);
		photo.setTag(path);
		BitmapDrawable cachedImage = ImageLoader.getInstance(this).load(path,
		        new ImageTarget(photo, path));
		// A cache hit schedules no decode, so the image is set here and the tag cleared, as
		// ImageTarget does.
		if (cachedImage != null) {
			photo.setImageDrawable(cachedImage);
			photo.setTag(null);
		}
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery91159_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo Detail";
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	public String[] getParentClassNamesArray() {
		return new String[] {
		        Gallery91159.class.getName()
		};
	}

	@Override
	protected boolean isDetailActivity() {
		return true;
	}

	@Override
	protected boolean isParentReachable() {
		return true;
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_content_main);
	}
}
