/*
 * Drives the gallery and photo screens under Robolectric. Most tests start the gallery as its
 * launcher does and idle the main looper so the grid lays out. They then click tiles, menu items
 * or dialog buttons and check the started intents, dialogs, saved files, broadcasts, toasts and
 * wallpaper. Waiting is shared by helpers: idle runs posted main-thread work, and imageOf polls
 * for ImageLoader's background decode. Wallpaper tests register MediaStoreStub under the media
 * authority, so saves get content URIs numbered from 1. The last test checks ImageTarget on its
 * own.
 */
package com.evretec.lonely;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Gallery91159Test {

	private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
	/**
	 * Colours sampled at pixel (5, 5): the photo at position 1 is expected green and the one at
	 * position 2 blue.
	 */
	private static final int GREEN = 0xff2e7d32, BLUE = 0xff1565c0;

	private final Application app = RuntimeEnvironment.getApplication();

	/** Starts the app as its launcher does and lays out the grid. */
	private Gallery91159 start() {
		// setup() drives the activity through create, start, resume and becoming visible.
		Gallery91159 gallery = Robolectric.buildActivity(Gallery91159.class).setup().get();
		idle();
		return gallery;
	}

	private static void idle() {
		// Runs every task queued on the main looper so far, such as layout passes and
		// ImageLoader's posted onLoaded calls.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static View tile(Gallery91159 gallery, int position) {
		// Child index equals adapter position only while the grid is unscrolled, which holds right
		// after start.
		return ((RecyclerView) gallery.findViewById(R.id.recycler)).getChildAt(position);
	}

	/** Waits for ImageLoader's background decode to reach the view, and gives its bitmap. */
	private static Bitmap imageOf(ImageView view) throws InterruptedException {
		// Polls at most 200 times, 10 ms apart (about 2 s), idling each time so a posted result
		// can land. If the drawable is still null afterwards, the cast line throws.
		for (int i = 0; i < 200 && view.getDrawable() == null; i++) {
			Thread.sleep(10);
			idle();
		}
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	/** Long-presses a thumbnail and picks "set as wallpaper" from its context menu. */
	private static void pickWallpaper(Gallery91159 gallery, int position) {
		tile(gallery, position).performLongClick();
		// Item 0 is the menu's only entry, "Set as wallpaper", as the long-press test checks.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		idle();
	}

	private void grantWithMediaStore() {
		shadowOf(app).grantPermissions(WRITE);
		// Saves then insert rows here, so their content URIs end in 1, 2 and so on.
		Robolectric.setupContentProvider(MediaStoreStub.class, MediaStore.AUTHORITY);
	}

	private static File saved(String name) {
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
		        "Lonely Wallpaper/" + name);
	}

	private static Intent chooserTarget(Gallery91159 gallery) {
		// Fails with an exception if no activity was started, and asserts that the one started is
		// a chooser before unwrapping the intent it offers.
		Intent chooser = shadowOf(gallery).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void startOpensGalleryWithSquareThumbnails() throws Exception {
		// The default display is 320 x 470 px: tiles of 106 px fit 3.02 times, so 4 columns of 80.
		Gallery91159 gallery = start();
		assertEquals("Gallery", gallery.getSupportActionBar().getTitle());
		RecyclerView recycler = gallery.findViewById(R.id.recycler);
		assertEquals(4, ((GridLayoutManager) recycler.getLayoutManager()).getSpanCount());
		assertEquals(4, recycler.getChildCount());
		for (int i = 0; i < 4; i++) {
			ImageView thumbnail = tile(gallery, i).findViewById(R.id.thumbnail);
			assertEquals(80, thumbnail.getLayoutParams().width);
			assertEquals(80, thumbnail.getLayoutParams().height);
		}
		// The 4 dp gap between tiles, rounded as SpacingDecoration does. The first tile's left
		// decoration must equal it.
		int spacing = Math.round(4 * app.getResources().getDisplayMetrics().density);
		assertEquals(spacing, recycler.getLayoutManager().getLeftDecorationWidth(tile(gallery, 0)));
		// AdLoader.showBanner empties the ad slot and hides it.
		assertEquals(View.GONE, gallery.findViewById(R.id.contentAdLayout).getVisibility());
		// Tile 1's thumbnail arrives asynchronously, so imageOf waits before sampling.
		assertEquals(GREEN, imageOf(tile(gallery, 1).findViewById(R.id.thumbnail))
		        .getPixel(5, 5));
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp")
	public void columnsThatFitExactlyAreNotRoundedUp() {
		Gallery91159 gallery = start();
		RecyclerView recycler = gallery.findViewById(R.id.recycler);
		// Expects 3 columns of 120 px, so a width that holds a whole number of columns gets no
		// extra column.
		assertEquals(3, ((GridLayoutManager) recycler.getLayoutManager()).getSpanCount());
		assertEquals(120, tile(gallery, 0).findViewById(R.id.thumbnail).getLayoutParams().width);
	}

	@Test
	public void tapOpensThatPhotoAndUpGoesBack() throws Exception {
		Gallery91159 gallery = start();
		tile(gallery, 2).performClick();
		Intent opened = shadowOf(gallery).getNextStartedActivity();
		assertEquals(Gallery91159_Content.class.getName(), opened.getComponent().getClassName());
		// The extra carries the tapped position, which Gallery91159_Content uses to pick the photo
		// file.
		assertEquals(2, opened.getIntExtra("index_position", -1));

		Gallery91159_Content content = Robolectric.buildActivity(Gallery91159_Content.class, opened)
		        .setup().get();
		assertEquals(BLUE, imageOf(content.findViewById(R.id.photo)).getPixel(5, 5));
		// AndromoActivity.onOptionsItemSelected handles home: it starts the first parent with
		// CLEAR_TOP, then finishes this screen.
		assertTrue(shadowOf(content).clickMenuItem(android.R.id.home));
		Intent up = shadowOf(content).getNextStartedActivity();
		assertEquals(Gallery91159.class.getName(), up.getComponent().getClassName());
		assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(content.isFinishing());
	}

	@Test
	public void longPressShowsTheWallpaperEntryAndNoShare() {
		Gallery91159 gallery = start();
		tile(gallery, 3).performLongClick();
		ShadowAlertDialog menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Photo", menu.getTitle().toString());
		// Only one entry appears, with no share item.
		assertEquals(1, menu.getAdapter().getCount());
		MenuItem item = (MenuItem) menu.getAdapter().getItem(0);
		assertEquals("Set as wallpaper", item.getTitle().toString());
		// The item's id is the long-pressed position (3 here), with group id 1.
		assertEquals(1, item.getGroupId());
		assertEquals(3, item.getItemId());
	}

	@Test
	public void wallpaperWithPermissionSavesScansAndOffersThePhoto() throws Exception {
		// The permission is granted up front, so no prompt comes between the pick and the save.
		grantWithMediaStore();
		Gallery91159 gallery = start();
		pickWallpaper(gallery, 0);

		File file = saved("wallpaper.png");
		try (InputStream asset = app.getAssets().open("Gallery91159/gallery_0/photo_1.png")) {
			// The first save is named wallpaper.png and must match the bytes of the position 0
			// asset.
			assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(file.toPath()));
		}
		// The first broadcast is the media-scanner request for the saved file's path.
		Intent scan = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertEquals(file.getPath(), scan.getData().getPath());
		Intent target = chooserTarget(gallery);
		assertEquals(Intent.ACTION_ATTACH_DATA, target.getAction());
		assertEquals("image/*", target.getType());
		// MediaStoreStub's first insert gets id 1.
		assertEquals("content://media/external/images/media/1", target.getData().toString());
		int grants = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
		// Both read and write URI grants must be set on the offered intent.
		assertEquals(grants, target.getFlags() & grants);

		// A second save takes the next free name and gets its own media row.
		pickWallpaper(gallery, 0);
		// The second save gets the next free name and id 2.
		assertTrue(saved("wallpaper1.png").exists());
		assertEquals("content://media/external/images/media/2",
		        chooserTarget(gallery).getData().toString());
	}

	@Test
	public void rationaleDialogRequestsThePermissionOnlyFromItsPositiveButton() {
		// With a rationale due, the pick shows an explanation dialog instead of requesting at
		// once.
		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);
		Gallery91159 gallery = start();
		pickWallpaper(gallery, 0);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.file_save_permission_request),
		        ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		// Dismissing with the negative button requests nothing.
		assertNull(shadowOf(gallery).getLastRequestedPermission());

		pickWallpaper(gallery, 0);
		((AlertDialog) ShadowDialog.getLatestDialog())
		        .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// Request code 2 is the storage permission request.
		assertEquals(2, shadowOf(gallery).getLastRequestedPermission().requestCode);
		assertArrayEquals(new String[] {WRITE},
		        shadowOf(gallery).getLastRequestedPermission().requestedPermissions);
	}

	@Test
	public void permissionIsRequestedThenADenialDoesNothingAndAGrantSetsWallpaper() {
		// No permission is granted here, so the pick must request it.
		Robolectric.setupContentProvider(MediaStoreStub.class, MediaStore.AUTHORITY);
		Gallery91159 gallery = start();
		pickWallpaper(gallery, 1);
		assertEquals(2, shadowOf(gallery).getLastRequestedPermission().requestCode);
		// Drains the prompt intent so the later getNextStartedActivity calls see only what
		// follows.
		shadowOf(gallery).getNextStartedActivity(); // the system's permission prompt

		gallery.onRequestPermissionsResult(2, new String[] {WRITE},
		        new int[] {PackageManager.PERMISSION_DENIED});
		// After a denial, nothing is started and nothing is saved.
		assertNull(shadowOf(gallery).getNextStartedActivity());
		assertFalse(saved("wallpaper.png").exists());

		// Grants the permission in the shadow as well, to match the granted result passed next.
		shadowOf(app).grantPermissions(WRITE);
		gallery.onRequestPermissionsResult(2, new String[] {WRITE},
		        new int[] {PackageManager.PERMISSION_GRANTED});
		assertEquals(Intent.ACTION_ATTACH_DATA, chooserTarget(gallery).getAction());
		assertTrue(saved("wallpaper.png").exists());
	}

	@Test
	public void withNoAppForThePhotoTheWallpaperIsSetDirectlyAndConfirmedOnce() {
		grantWithMediaStore();
		// With activity checks on, an intent that no registered activity resolves fails to start.
		// The test then expects the wallpaper to be set directly.
		shadowOf(app).checkActivities(true);
		Gallery91159 gallery = start();
		pickWallpaper(gallery, 1);
		Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(app))
		        .getBitmap(WallpaperManager.FLAG_SYSTEM);
		assertEquals(GREEN, wallpaper.getPixel(5, 5));
		// No toast appears until the system reports that the wallpaper changed.
		assertEquals(0, ShadowToast.shownToastCount());

		app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
		idle();
		assertEquals(app.getString(R.string.wallpaper_set_successfully),
		        ShadowToast.getTextOfLatestToast());
		// A second change broadcast must not toast again, leaving the count at 1.
		app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
		idle();
		assertEquals(1, ShadowToast.shownToastCount());
	}

	@Test
	public void imageTargetFillsOnlyAViewStillWaitingForItsPath() {
		ImageView view = new ImageView(app);
		BitmapDrawable drawable = new BitmapDrawable(app.getResources(),
		        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
		view.setTag("other.png");
		// The view waits for another path, so it gets no drawable and keeps its tag.
		new ImageTarget(view, "mine.png").onLoaded(drawable);
		assertNull(view.getDrawable());
		assertEquals("other.png", view.getTag());

		view.setTag("mine.png");
		// With a matching tag, the drawable is set and the tag cleared.
		new ImageTarget(view, "mine.png").onLoaded(drawable);
		assertEquals(drawable, view.getDrawable());
		assertNull(view.getTag());
	}
}
