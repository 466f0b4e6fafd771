/*
 * Keeps downloaded resources as files in a directory on external storage, each named by the
 * 32-digit hex MD5 of its key string. The Uri methods convert to the Uri's string and delegate to
 * the String-key methods, so a Uri and its toString() share one file. request hands the download
 * to a two-thread pool. store writes into a .tmp sibling and renames it, so exists reports true
 * only after a full copy.
 */
package com.midelix.tutu.util;

import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Disk cache of remote resources under external storage /rootDir/cacheDir. A key (a URL) is
 * stored in a file named by the MD5 of the key; request downloads a Uri into it in the background.
 */
public class RemoteResourceManager implements DiskCache {

	private final File mDir;
	/**
	 * At most two downloads run at once; further requests wait in the pool's queue.
	 */
	private final ExecutorService mExecutor = Executors.newFixedThreadPool(2);

	public RemoteResourceManager(String rootDir, String cacheDir) {
		// The directory is not created here. store creates it on first write, so exists is simply
		// false until then.
		mDir = new File(Environment.getExternalStorageDirectory(), rootDir + "/" + cacheDir);
	}

	public boolean exists(Uri uri) {
		return exists(uri.toString());
	}

	/** Downloads uri into the cache on a background thread. */
	public void request(Uri uri) {
		final String url = uri.toString();
		mExecutor.execute(new Runnable() {
			public void run() {
				try {
					// A failed open is printed and dropped, leaving no cache file. Callers learn
					// of it only because exists stays false.
					store(url, new URL(url).openStream());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * No progress is reported; this only starts the same background download.
	 */
	public void requestProgress(Uri uri) {
		request(uri);
	}

	public InputStream getInputStream(Uri uri) throws IOException {
		return getInputStream(uri.toString());
	}

	public void delete(Uri uri) {
		invalidate(uri.toString());
	}

	/** Copies is into the key's file and closes it; the file appears only once complete. */
	public void store(String key, InputStream is) {
		File file = getFile(key);
		// The temporary name sits beside the final one, as the hash plus .tmp, so the rename stays
		// within one directory.
		File tmp = new File(mDir, file.getName() + ".tmp");
		try {
			mDir.mkdirs();
			OutputStream os = new FileOutputStream(tmp);
			byte[] buf = new byte[8192];
			int n;
			while ((n = is.read(buf)) != -1) {
				os.write(buf, 0, n);
			}
			os.close();
			// The rename happens after close, so readers never see a partly written file under the
			// key's name.
			tmp.renameTo(file);
		} catch (IOException e) {
			e.printStackTrace();
			// A half-written temporary file is removed after a copy error.
			tmp.delete();
		} finally {
			try {
				// The input stream is closed on every path, so callers hand ownership of is to
				// store.
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/** Deletes every cached file. */
	public void clear() {
		File[] files = mDir.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}

	/** Deletes empty files left by failed downloads. */
	public void cleanup() {
		File[] files = mDir.listFiles();
		if (files != null) {
			for (File f : files) {
				// Only zero-length files are removed; a .tmp file holding partial content is kept.
				if (f.length() == 0) {
					f.delete();
				}
			}
		}
	}

	public InputStream getInputStream(String key) throws IOException {
		return new FileInputStream(getFile(key));
	}

	public File getFile(String key) {
		try {
			// getBytes uses the platform default charset, so keys with non-ASCII characters are
			// hashed in that encoding.
			byte[] md5 = MessageDigest.getInstance("MD5").digest(key.getBytes());
			// Signum 1 makes BigInteger read the digest as positive, and %032x pads with leading
			// zeros. A digest that starts with a zero byte therefore still gives 32 characters.
			return new File(mDir, String.format("%032x", new BigInteger(1, md5)));
		} catch (NoSuchAlgorithmException e) {
			// MD5 is a required MessageDigest algorithm on Java platforms, so this branch is not
			// expected to run.
			throw new RuntimeException(e);
		}
	}

	public boolean exists(String key) {
		return getFile(key).exists();
	}

	public void invalidate(String key) {
		getFile(key).delete();
	}
}
