/*
 * Looks up images by URL at three levels: an LruCache in memory, a RemoteResourceManager on disk,
 * then the network. A miss in both caches downloads on one of three pool threads, stores the bytes
 * on disk, decodes them back through the same cache path, and posts the result to the main thread.
 * Successful disk decodes are put in memory, so later calls for that URL return at once.
 */
package com.midelix.tutu.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;

import java.io.IOException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images by URL: from memory, then from the file cache under external storage
 * /rootDir/cacheDir, else downloads them in the background and calls back on the UI thread.
 */
public class AsyncImageLoader {

	/**
	 * The cache limit is an eighth of the VM's maximum heap in bytes, and sizeOf counts each
	 * bitmap's bytes. For example, a 64 MB heap gives 8 MB, about two 1024 by 1024 ARGB_8888
	 * bitmaps of 4 MB each.
	 */
	private final LruCache<String, Bitmap> mMemoryCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			return bitmap.getByteCount();
		}
	};
	private final RemoteResourceManager mDiskCache;
	/**
	 * At most three downloads run at once; more wait in the pool's queue.
	 */
	private final ExecutorService mExecutor = Executors.newFixedThreadPool(3);
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public AsyncImageLoader(String rootDir, String cacheDir) {
		mDiskCache = new RemoteResourceManager(rootDir, cacheDir);
	}

	/**
	 * Returns the cached bitmap, or null and then calls imageCallback on the UI thread once the
	 * download ends (with null when it failed). An empty url gives null and no callback.
	 */
	public Bitmap loadDrawable(final String imageUrl, final ImageCallback imageCallback) {
		if (TextUtils.isEmpty(imageUrl)) {
			return null;
		}
		Bitmap bitmap = loadCached(imageUrl);
		if (bitmap != null) {
			return bitmap;
		}
		mExecutor.execute(new Runnable() {
			public void run() {
				Bitmap loaded = null;
				try {
					mDiskCache.store(imageUrl, new URL(imageUrl).openStream());
					// Reading back through loadCached also fills the memory cache. A stored file
					// that does not decode gives null.
					loaded = loadCached(imageUrl);
				} catch (IOException e) {
					e.printStackTrace();
				}
				final Bitmap result = loaded;
				// The callback always runs on the main thread, with null after a failed download
				// or decode.
				mHandler.post(new Runnable() {
					public void run() {
						imageCallback.imageLoaded(result, imageUrl);
					}
				});
			}
		});
		return null;
	}

	private Bitmap loadCached(String imageUrl) {
		Bitmap bitmap = mMemoryCache.get(imageUrl);
		if (bitmap == null && mDiskCache.exists(imageUrl)) {
			// The decode reads the file at getFile's path. A failed decode returns null and
			// nothing is put in memory.
			bitmap = BitmapFactory.decodeFile(mDiskCache.getFile(imageUrl).getPath());
			if (bitmap != null) {
				mMemoryCache.put(imageUrl, bitmap);
			}
		}
		return bitmap;
	}

	public interface ImageCallback {
		void imageLoaded(Bitmap bitmap, String url);
	}
}
