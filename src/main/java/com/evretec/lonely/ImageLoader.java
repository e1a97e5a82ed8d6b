package com.evretec.lonely;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from the app's assets off the main thread and keeps the latest ones in memory.
 */
public final class ImageLoader {

	private static ImageLoader instance;

	private final Context context;
	private final LruCache<String, BitmapDrawable> cache = new LruCache<>(24);
	private final ExecutorService executor = Executors.newSingleThreadExecutor();

	private ImageLoader(Context context) {
		this.context = context;
	}

	/**
	 * The loader of the context's application.
	 */
	public static synchronized ImageLoader getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (instance == null || instance.context != app) {
			instance = new ImageLoader(app);
		}
		return instance;
	}

	/**
	 * Returns the image at once when it is cached; else returns null and hands it to the target
	 * on the main thread once it is decoded.
	 */
	public BitmapDrawable load(final String assetPath, final ImageTarget target) {
		BitmapDrawable cached = cache.get(assetPath);
		if (cached != null) {
			return cached;
		}
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try (InputStream in = context.getAssets().open(assetPath)) {
					final BitmapDrawable drawable = new BitmapDrawable(context.getResources(),
					        BitmapFactory.decodeStream(in));
					cache.put(assetPath, drawable);
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							target.onLoaded(drawable);
						}
					});
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
		return null;
	}
}
