/*
 * Loads a remote image into an ImageView through the application's shared AsyncImageLoader. The
 * image is set either from the loader's immediate return value or later from its callback.
 */
package com.midelix.tutu.util;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.midelix.tutu.activity.TutuApplication;

public class ImageBuilder {

	/** Shows the image at url in view, now when cached, else once downloaded. */
	public static void asyncImg(String url, final ImageView view) {
		// The view's context must belong to a TutuApplication, or this cast throws
		// ClassCastException.
		AsyncImageLoader loader = ((TutuApplication) view.getContext()
				.getApplicationContext()).getAsyncImageLoader();
		Bitmap bitmap = loader.loadDrawable(url, new AsyncImageLoader.ImageCallback() {
			public void imageLoaded(Bitmap bitmap, String url) {
				if (bitmap != null) {
					view.setImageBitmap(bitmap);
				}
			}
		});
		if (bitmap != null) {
			view.setImageBitmap(bitmap);
		}
	}
}
