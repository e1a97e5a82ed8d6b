package com.evretec.lonely;

/**
 * Receives taps on the gallery's thumbnails, by adapter position.
 */
public interface PhotoClickListener {

	void onPhotoClick(int position);
}
