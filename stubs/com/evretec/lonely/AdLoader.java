/*
 * Stand-in for the ad service, which is not part of this project: it shows no ad and leaves the
 * ad slot empty and hidden.
 */
package com.evretec.lonely;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

public final class AdLoader {

	private AdLoader() {
	}

	public static void showBanner(Activity activity, LinearLayout layout) {
		if (layout != null) {
			layout.removeAllViews();
			layout.setVisibility(View.GONE);
		}
	}
}
