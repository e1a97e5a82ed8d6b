/*
 * Resolves colorPrimary from the context's theme, following references, and returns its data word
 * as the colour int.
 */
package com.evretec.lonely;

import android.content.Context;
import android.util.TypedValue;

public final class ThemeProvider {

	private ThemeProvider() {
	}

	/**
	 * The primary colour of the context's theme.
	 */
	public static int getColorTheme(Context context) {
		TypedValue value = new TypedValue();
		context.getTheme().resolveAttribute(R.attr.colorPrimary, value, true);
		return value.data;
	}
}
