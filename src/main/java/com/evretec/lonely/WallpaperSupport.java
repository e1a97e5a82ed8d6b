package com.evretec.lonely;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

public final class WallpaperSupport {

	private WallpaperSupport() {
	}

	/**
	 * Whether WallpaperManager.setStream exists (Android 2.0 and later).
	 */
	public static boolean supportsStreaming() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR;
	}

	/**
	 * The system's wallpaper picker is needed where the app can't stream the wallpaper itself.
	 */
	public static boolean isChooserNeeded() {
		return !supportsStreaming();
	}

	public static void openChooser(Context context) {
		Intent chooser = Intent.createChooser(new Intent(Intent.ACTION_SET_WALLPAPER),
		        context.getString(R.string.set_as_chooser_title));
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(chooser);
	}
}
