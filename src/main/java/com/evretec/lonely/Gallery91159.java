/*
 * Shows a grid of photo thumbnails named in the Gallery91159_photo_index_files array, opens a
 * detail screen when one is tapped, and offers a long-press menu to set the photo as wallpaper or
 * to share it. The full photo for those actions comes from a second array,
 * Gallery91159_photo_files, read at the same position and resolved under the
 * Gallery91159/gallery_0 asset folder. Setting a wallpaper first checks the external-storage write
 * permission and keeps the chosen position in selectedPosition, so the permission callback can
 * resume the request. The photo is then either copied into the public Pictures folder and handed
 * to a system chooser through a MediaStore URI, or streamed straight into WallpaperManager. The
 * static wallpaperEnabled and shareEnabled flags are read both here and by the nested view holder,
 * and wallpaperSetPending links a direct wallpaper call to the later wallpaper-changed broadcast
 * that shows the success toast.
 */
package com.evretec.lonely;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery91159 extends AndromoActivity implements PhotoClickListener {

	protected RecyclerView recyclerView;
	protected RecyclerView.LayoutManager layoutManager;
	PhotoAdapter adapter;

	/**
	 * Position picked in the context menu, kept so onRequestPermissionsResult can set the same
	 * photo after the permission dialog returns.
	 */
	private int selectedPosition;

	/**
	 * -1 means the theme is not resolved yet; onCreate fills it from ThemeProvider.
	 */
	int colorTheme = -1;

	private int position = -1;
	/**
	 * True from the start of a direct WallpaperManager.setStream call until the next
	 * wallpaper-changed broadcast clears it. The chooser path leaves it false, so no success toast
	 * follows a chooser hand-off.
	 */
	private boolean wallpaperSetPending = false;
	private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();

	/**
	 * Static so the static nested PhotoViewHolder can read it without an activity reference; it
	 * holds the inverse of FeatureFlags.isEnabled() as read when the class is initialised.
	 */
	private static boolean wallpaperEnabled = !(FeatureFlags.isEnabled());
	/**
	 * While false, the Share entry is not added to the context menu and group 3 in
	 * onContextItemSelected does nothing.
	 */
	private static boolean shareEnabled = false;

	/**
	 * Set to 2 before a permission request; onRequestPermissionsResult handles only that code and
	 * passes any other code to the superclass.
	 */
	int permissionRequestCode;

	/**
	 * Side of each square thumbnail and the number of grid columns, both computed from the screen
	 * width in onCreate.
	 */
	private int thumbnailSize = 0;
	private int columnCount = 0;
	/**
	 * 1 selects a GridLayoutManager with spacing between cells; 0 or any other value gives a
	 * vertical linear list.
	 */
	private int layoutType = 1;
	private static AndromoActivity.ThemeSupport activityHelper = new AndromoActivity.ThemeSupport();

	private Uri saveToPictures(int selectedPosition, boolean wallpaper) {

		Uri result = null;
		String src = getPhotoPath(selectedPosition);
		if (src != "") {
			Uri uri = Uri.parse(src);
			if (uri != null) {
				String fileName = uri.getLastPathSegment();
				// The extension includes its dot and is taken from the last dot in the name, so
				// beach.png gives .png.
				String fileExt = fileName.substring(fileName.lastIndexOf("."));
				if (wallpaper) {
					if (fileName != null
					        && !"".equals(fileName)) {
						fileExt = fileName.substring(fileName.lastIndexOf("."));
						fileName = "wallpaper";
					} else {
						fileName = "wallpaper";
						fileExt = ".jpg";
					}
				} else {
					if (fileName == null
					        || "".equals(fileName)) {
						fileName = "image";
						fileExt = ".jpg";
					}
				}
				File mediaStorageDir;
				// On API 8 and later the platform's public Pictures lookup is used; older devices
				// build the same path under the external storage root by hand.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					mediaStorageDir = new File(
					        Environment
					                .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
					        File.separator + "Lonely Wallpaper");
				} else {
					mediaStorageDir = new File(
					        Environment.getExternalStorageDirectory() + File.separator
					                + Environment.DIRECTORY_PICTURES + File.separator
					                + "Lonely Wallpaper");
				}
				// Creates the folder and any missing parents on first use; if creation fails,
				// opening the output file in copyAsset throws and the catch below returns null.
				if (!mediaStorageDir.exists()) {
					mediaStorageDir.mkdirs();
				}
				String dirPath = mediaStorageDir.getAbsolutePath();
				String dest = null;
				if (dirPath != null) {
					dest = uniqueFileUrl(dirPath, fileName, fileExt);
				}
				File dstFile = null;
				if (dest != null) {
					// The result is set before the copy and cleared again if copying throws below.
					result = Uri.parse(dest);
					if (result != null) {
						dstFile = new File(result.getPath());
					}
				}
				if (dstFile != null) {
					try {
						// openFd works only for assets stored uncompressed in the APK; a
						// compressed asset makes it throw, which lands in the same catch.
						copyAsset(getResources().getAssets().openFd(src), dstFile);
						// The scan broadcast lets the media store index the new file.
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));
					} catch (IOException e) {
						e.printStackTrace();
						// Removes any partial file, so a failed save leaves no broken image behind
						// and the name is free for the next unique-name search.
						dstFile.delete();
						result = null;
					}
				}
			}
		}

		return result;
	}

	/**
	 * Looks up the MediaStore image row whose DATA column equals the file's absolute path and
	 * returns the images URI with that row's id appended; an id of 42 gives
	 * EXTERNAL_CONTENT_URI/42. If no row matches and the file exists, it inserts a row holding
	 * only the path and returns the new row's URI. If the file is missing, it returns null. The
	 * cursor is closed on both branches before returning.
	 */
	private static Uri findOrInsertMediaUri(Context context, File file) {

		String imagePath = file.getAbsolutePath();
		ContentResolver contentResolver = context.getContentResolver();
		Cursor cursor = contentResolver.query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] {
						MediaStore.Images.Media._ID
				},
				MediaStore.Images.Media.DATA + "=? ",
				new String[] {
						imagePath
				}, null);

		// When several rows share the path, only the first is used.
		if (cursor != null && cursor.moveToFirst()) {
			int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
			cursor.close();
			Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			return Uri.withAppendedPath(baseUri, "" + id);
		} else {
			if (cursor != null) {
				cursor.close();
			}
			if (file.exists()) {
				ContentValues values = new ContentValues();
				values.put(MediaStore.Images.Media.DATA, imagePath);

				return context.getContentResolver().insert(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			} else {
				return null;
			}
		}
	}

	private static String uniqueFileUrl(String dirPath, String name, String ext) {

		int index = 0;
		String filename = name + ext;
		File dstFile = new File(dirPath, filename);
		while (dstFile.exists()) {
			filename = name + (++index) + ext;
			dstFile = new File(dirPath, filename);
		}
		return "file://" + dirPath + File.separator + filename;
	}

	/**
	 * Streams the asset into dst through buffered streams in 8 KiB chunks. Read and write errors
	 * are printed and rethrown, so saveToPictures can delete the partial file and return null.
	 */
	private static void copyAsset(AssetFileDescriptor src, File dst) throws IOException {

		InputStream in = null;
		OutputStream out = null;
		try {
			byte[] buff = new byte[8 * 1024];
			in = new BufferedInputStream(src.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(dst));
			int len = 0;
			// read returns -1 at end of stream and may fill less than the whole buffer, so only
			// len bytes are written each time.
			while ((len = in.read(buff)) != -1) {
				out.write(buff, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
					throw e;
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
					throw e;
				}
			}
		}
	}

	/**
	 * Maps a list position to the full photo's asset path, for example beach.jpg to
	 * Gallery91159/gallery_0/beach.jpg. It returns an empty string when the array entry is blank.
	 * The position must lie within Gallery91159_photo_files, or the array access throws.
	 */
	private String getPhotoPath(int selectedPosition) {

		String photoAssetPath = "";
		Resources resources = this.getResources();
		String[] photoFiles = resources
				.getStringArray(R.array.Gallery91159_photo_files);
		if (!"".equals(photoFiles[selectedPosition])) {
			photoAssetPath = "Gallery91159/gallery_0/" + photoFiles[selectedPosition];
		}
		return photoAssetPath;
	}

	/**
	 * Does nothing unless wallpaperEnabled is set. On Gingerbread and later, or whenever
	 * WallpaperSupport.supportsStreaming() is true, it hands off to setWallpaperViaChooser. Only
	 * older devices where that call is false stream the asset directly into WallpaperManager.
	 */
	private void setWallpaper(int selectedPosition) {
		if (wallpaperEnabled) {
			String photoPath;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD
			        || WallpaperSupport.supportsStreaming()) {
				setWallpaperViaChooser(selectedPosition);
				return;
			} else {
				photoPath = getPhotoPath(selectedPosition);
				if (photoPath != "") {
					try {
						// Set before setStream, so the wallpaper-changed broadcast that follows
						// finds it and shows the success toast; on IOException it is cleared and a
						// failure toast is shown instead.
						wallpaperSetPending = true;
						InputStream in = getResources().getAssets().open(photoPath);
						WallpaperManager wm = WallpaperManager.getInstance(this);
						try {
							wm.setStream(in);
						} finally {
							// Closed in finally, so the asset stream is released even when
							// setStream throws.
							in.close();
						}
						getActivityTitleForAnalytics();
					} catch (IOException e) {
						wallpaperSetPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper,
						        Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}

	/**
	 * Saves a copy of the photo into Pictures, resolves a MediaStore content URI for the copy, and
	 * offers it through an ACTION_ATTACH_DATA chooser so the user picks the app that applies it.
	 * If no activity can start the chooser, it either opens WallpaperSupport's own chooser or
	 * streams the asset into WallpaperManager the same way setWallpaper does.
	 */
	private void setWallpaperViaChooser(int selectedPosition) {
		if (wallpaperEnabled) {
			String photoPath;
			photoPath = getPhotoPath(selectedPosition);
			if (photoPath != "") {
				// wallpaperEnabled is true here, so the copy is named wallpaper with the asset's
				// extension.
				Uri uri = saveToPictures(selectedPosition, wallpaperEnabled);
				if (uri == null) {
					Toast.makeText(this, R.string.failed_to_set_wallpaper,
					        Toast.LENGTH_LONG).show();
					return;
				}
				File srcFile = new File(uri.getPath());
				Uri mediaUri = findOrInsertMediaUri(this, srcFile);
				// When no media URI can be found or inserted, the method returns without a toast.
				if (mediaUri != null) {
					Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
					intent.setDataAndType(mediaUri, "image/*");
					intent.putExtra("mimeType", "image/*");
					// The grant flags let the app chosen by the user open the content URI.
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
					        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					Intent chooser = Intent.createChooser(intent,
					        getString(R.string.set_as_chooser_title));
					chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getActivityTitleForAnalytics();
					try {
						startActivity(chooser);
					} catch (ActivityNotFoundException e) {
						if (WallpaperSupport.isChooserNeeded()) {
							WallpaperSupport.openChooser(this);
						} else {
							try {
								if (photoPath != "") {
									try {
										wallpaperSetPending = true;
										InputStream in = getResources().getAssets()
										        .open(photoPath);
										WallpaperManager wm = WallpaperManager
										        .getInstance(this);
										try {
											wm.setStream(in);
										} finally {
											in.close();
										}
										getActivityTitleForAnalytics();
									} catch (IOException e1) {
										wallpaperSetPending = false;
										Toast.makeText(this,
										        R.string.failed_to_set_wallpaper,
										        Toast.LENGTH_LONG).show();
									}
								}
							} catch (NullPointerException npe) {
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Opens the detail activity for the tapped photo and passes its position as index_position.
	 * The class is looked up by name, so if it cannot be loaded the tap is ignored. CLEAR_TOP
	 * brings back an instance already in the task by finishing the activities above it.
	 */
	@Override
	public final void onPhotoClick(int position) {

		Intent i;
		Class clazz;
		try {
			clazz = Class.forName("com.evretec.lonely.Gallery91159_Content");
			i = new Intent(this, clazz);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.putExtra("index_position", position);

			ActivityLauncher.launch(Gallery91159.this, i);
		} catch (ClassNotFoundException e) {
		}
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery91159_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo Index";
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	/**
	 * Up navigation is offered only when the theme helper reports material support.
	 */
	@Override
	protected boolean isParentReachable() {
		return activityHelper.supports(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * The item ID carries the adapter position and the group ID carries the action, both set in
	 * PhotoViewHolder.onCreateContextMenu: group 1 is wallpaper and group 3 is share.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		final int position = item.getItemId();
		// NO_POSITION (-1) means the holder was not bound when the menu was built; such items go
		// to the superclass.
		if (position != RecyclerView.NO_POSITION) {
			switch (item.getGroupId()) {
				case 1:
					// photo : Set as wallpaper
					if (wallpaperEnabled) {
						// Without WRITE_EXTERNAL_STORAGE the flow pauses here. The stored position
						// and request code 2 let onRequestPermissionsResult call setWallpaper, but
						// only if the permission is granted.
						permissionRequestCode = 2;
						selectedPosition = position;
						if (ContextCompat.checkSelfPermission(this,
						        Manifest.permission.WRITE_EXTERNAL_STORAGE)
						        != PackageManager.PERMISSION_GRANTED) {
							if (ActivityCompat.shouldShowRequestPermissionRationale(this,
							        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
								DialogInterface.OnClickListener rationaleFinishClickListener = new DialogInterface.OnClickListener() {
									@Override
									public final void onClick(DialogInterface dialog, int which) {
										// Both dialog buttons share this listener; only OK
										// requests the permission, and Cancel leaves the wallpaper
										// unchanged.
										if (which == DialogInterface.BUTTON_POSITIVE) {
											// Request permission
											ActivityCompat.requestPermissions(
											        Gallery91159.this,
											        new String[] {
												        Manifest.permission.WRITE_EXTERNAL_STORAGE
											        },
											        permissionRequestCode);
										}
									}
								};
								AlertDialog.Builder adb = new AlertDialog.Builder(
								        Gallery91159.this);
								adb.setMessage(getString(
								        R.string.file_save_permission_request))
								   .setPositiveButton(android.R.string.ok, rationaleFinishClickListener)
								   .setNegativeButton(android.R.string.cancel, rationaleFinishClickListener);
								adb.create().show();
							} else {
								ActivityCompat.requestPermissions(this,
								        new String[] {
									        Manifest.permission.WRITE_EXTERNAL_STORAGE
								        },
								        permissionRequestCode);
							}

						} else {
							setWallpaper(selectedPosition);
						}
					}
					return true;
				case 2:
					// nothing to do
					return true;
				case 3:
					// photo : Share
					if (shareEnabled) {
						Intent shareIntent = null;
						if (shareEnabled) {
							Intent intent = new Intent(Intent.ACTION_SEND);
							intent.setType("image/jpeg");
							String photoPath;
							photoPath = getPhotoPath(position);
							if (photoPath != "") {

								// The stream URI is the asset path appended to the app's asset
								// provider authority, so the receiving app reads the photo
								// directly from the APK assets.
								intent.putExtra(
								        Intent.EXTRA_STREAM,
								        Uri.parse("content://com.evretec.lonely.provider.FileAssetProvider/"
								                + photoPath));
								shareIntent = Intent
								        .createChooser(intent,
								                getString(R.string.share_using));
							}
						}
						if (shareIntent != null) {
							startActivity(shareIntent);
						}
					}
					return true;
				default:
					return super.onContextItemSelected(item);
			}
		}

		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		IntentFilter wallpaperChangedFilter = new IntentFilter(
		        Intent.ACTION_WALLPAPER_CHANGED);
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity.
		registerReceiver(wallpaperReceiver, wallpaperChangedFilter);

		if (colorTheme == -1) {
			colorTheme = ThemeProvider.getColorTheme(this);
		}
		setToolbarTitle(R.string.Gallery91159_activity_title);

		recyclerView = findViewById(R.id.recycler);
		if (recyclerView != null) {
			WindowManager wm = (WindowManager) this.getSystemService(WINDOW_SERVICE);
			int width = wm.getDefaultDisplay().getWidth();
			int height = wm.getDefaultDisplay().getHeight();
			// The side starts as a third of the shorter screen dimension, the column count is
			// rounded up to fill the width, and the side is then shrunk to width/columns. For
			// 1080x1920: side 360, 3 columns of 360. For 1000x1800: side 333, and 1000/333.0 =
			// 3.003 > 3, so 4 columns of 250.
			thumbnailSize = Math.min(width / 3, height / 3);
			columnCount = width / thumbnailSize;
			if (columnCount < width / (double) thumbnailSize) {
				columnCount++;
			}
			thumbnailSize = width / columnCount;

			recyclerView.setHasFixedSize(true);
			switch (layoutType) {
				case 0: // LINEAR
					layoutManager = new LinearLayoutManager(this);
					break;
				case 1: // GRID
					layoutManager = new GridLayoutManager(this, columnCount);
					break;
				default:
					layoutManager = new LinearLayoutManager(this);
					break;
			}
			recyclerView.setLayoutManager(layoutManager);
			adapter = new PhotoAdapter(this, thumbnailSize, this);
			if (layoutType == 1) { // GRID
				recyclerView.addItemDecoration(new SpacingDecoration(this, 4.0F));
			}
			recyclerView.setAdapter(adapter);
		}

		LinearLayout view = findViewById(R.id.contentAdLayout);
		// The banner is requested here and again in onDelayedAdLoad.
		AdLoader.showBanner(this, view);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		LinearLayout view = findViewById(R.id.contentAdLayout);
		AdLoader.showBanner(this, view);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate; a receiver left registered keeps the destroyed
		// activity referenced.
		unregisterReceiver(wallpaperReceiver);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
	        int[] grantResults) {
		switch (requestCode) {
			case 2: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
				        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

					// permission was granted, set wallpaper
					setWallpaper(selectedPosition);
				}

				return;
			}
			default: {
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_index_main);
	}

	/**
	 * An inner class so it can read and clear the activity's wallpaperSetPending flag; a
	 * wallpaper-changed broadcast that arrives while the flag is clear is ignored.
	 */
	final class WallpaperReceiver extends BroadcastReceiver {

		private WallpaperReceiver() {
		}

		@Override
		public final void onReceive(Context context, Intent intent) {
			if (wallpaperSetPending) {

				Toast.makeText(context, R.string.wallpaper_set_successfully,
				        Toast.LENGTH_LONG).show();
				wallpaperSetPending = false;
			}
		}
	}

	/**
	 * Binds one square thumbnail cell per entry of Gallery91159_photo_index_files. Being static,
	 * it reaches the activity only through the listener and the size passed to its constructor.
	 */
	public static final class PhotoAdapter extends RecyclerView.Adapter {

		private ImageLoader imageLoader = null;
		int photoArrayId = R.array.Gallery91159_photo_index_files;
		private final LayoutInflater inflater;
		Resources resources;
		String[] photoFiles;
		private int thumbSize;
		private PhotoClickListener clickListener;

		public PhotoAdapter(Context context, int size, PhotoClickListener listener) {
			inflater = LayoutInflater.from(context);
			imageLoader = ImageLoader.getInstance(context);
			resources = context.getResources();
			photoFiles = resources.getStringArray(photoArrayId);
			thumbSize = size;
			clickListener = listener;
		}

		@Override
		public final int getItemCount() {
			return photoFiles.length;
		}

		@Override
		public final void onBindViewHolder(RecyclerView.ViewHolder vh, final int position) {

			final PhotoViewHolder viewHolder = (PhotoViewHolder) vh;
			if (viewHolder != null && viewHolder.thumbnail != null) {
				String path = "Gallery91159/gallery_0/" + photoFiles[position];
				ImageTarget target = new ImageTarget(viewHolder.thumbnail, path);
				// The path is stored as the view's tag before loading, and ImageTarget gets the
				// same view and path for a load that finishes later. When the loader returns a
				// cached drawable at once, it is shown directly and the tag is cleared.
				viewHolder.thumbnail.setTag(path);

				BitmapDrawable cachedImage = imageLoader.load(path, target);
				if (cachedImage != null) {
					viewHolder.thumbnail.setImageDrawable(cachedImage);
					viewHolder.thumbnail.setTag(null);
				}
			}
		}

		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
			View view = LayoutInflater.from(viewGroup.getContext()).inflate(
			        R.layout.index_grid_entry, viewGroup, false);
			return new PhotoViewHolder(view, thumbSize, clickListener);
		}

		/**
		 * Sizes the thumbnail to a thumbSize square and forwards taps and long presses. The
		 * context-menu listener is attached only when at least one static flag is on, so with both
		 * off a long press shows no menu.
		 */
		public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
		        View.OnCreateContextMenuListener {

			ImageView thumbnail = null;
			private PhotoClickListener clickListener;

			public PhotoViewHolder(View view, int thumbSize, PhotoClickListener listener) {
				super(view);

				clickListener = listener;
				view.setOnClickListener(this);
				if (wallpaperEnabled || shareEnabled) {
					view.setOnCreateContextMenuListener(this);
				}
				thumbnail = view.findViewById(R.id.thumbnail);
				if (thumbnail != null) {
					thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbSize,
					        thumbSize));
				}
			}

			@Override
			public final void onClick(View v) {
				if (clickListener != null) {
					// getAdapterPosition can return NO_POSITION (-1) while the layout is changing;
					// that value is passed on unchanged.
					int position = getAdapterPosition();
					clickListener.onPhotoClick(position);
				}

			}

			@Override
			public final void onCreateContextMenu(ContextMenu menu, View v,
			        ContextMenu.ContextMenuInfo menuInfo) {
				int position = getAdapterPosition();
				menu.setHeaderTitle(R.string.photo_context_menu_title);
				if (wallpaperEnabled) {
					// The group is the action and the item ID is the position;
					// onContextItemSelected decodes both.
					menu.add(1, position, 0,
					        R.string.photo_context_menu_wallpaper);
				}
				if (shareEnabled) {
					menu.add(3, position, 0,
					        R.string.photo_context_menu_share);
				}
			}

		}
	}

}
