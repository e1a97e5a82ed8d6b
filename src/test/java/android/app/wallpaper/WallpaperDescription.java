/*
 * Empty test-only stand-in for an SDK 36 class: Robolectric 4.18.1's WallpaperManager shadow names
 * it, and without it WallpaperManager fails at SDK 35 with NoClassDefFoundError.
 */
package android.app.wallpaper;

public class WallpaperDescription {
}
