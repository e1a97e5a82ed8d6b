package com.evretec.lonely;

public final class FeatureFlags {

	/** Set when the app is built; this build leaves it off, so wallpapers stay enabled. */
	private static final boolean ENABLED = false;

	private FeatureFlags() {
	}

	public static boolean isEnabled() {
		return ENABLED;
	}
}
