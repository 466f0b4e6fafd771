package com.midelix.tutu.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.midelix.tutu.activity.TutuApplication;
import com.midelix.tutu.util.AsyncImageLoader;

/**
 * BaseCacheListAdapter is a generic base class for an adapter that supports async image loading.
 * 
 */
public abstract class BaseCacheListAdapter<T> extends BaseListAdapter<T> {

    private AsyncImageLoader mImageLoader;
    private TutuApplication tutu;

    public BaseCacheListAdapter(Context context) {
        super(context);
        tutu = (TutuApplication) context.getApplicationContext();
        // The loader comes from the application, so every adapter shares one image cache.
        mImageLoader = tutu.getAsyncImageLoader();
    }

    @Override
    public void clear() {
        super.clear();
    }

    /**
     * 
     * @param imageView the image view to put the image
     * @param imageUrl the source url for the image
     * @param defaultImageResId the default placeholder for the image
     */
    public void setCacheImage(final ImageView imageView, String imageUrl, final int defaultImageResId) {
        // isEmpty covers both null and "".
        if (TextUtils.isEmpty(imageUrl)) {
            // image URL is null or empty
            imageView.setImageResource(defaultImageResId);
        } else {
            // not empty, get the image. A download's result is put in only while the view still
            // shows the placeholder set for it below: a row bound to another item since then keeps
            // that item's image.
            final Drawable[] placeholder = new Drawable[1];
            Bitmap bitmap = mImageLoader.loadDrawable(imageUrl, new AsyncImageLoader.ImageCallback() {

                @Override
                public void imageLoaded(Bitmap bitmap, String imageUrl) {
                    if (imageView.getDrawable() != placeholder[0]) {
                        return;
                    }
                    if (bitmap != null) {
                        imageView.setImageBitmap(bitmap);
                    } else {
                        imageView.setImageResource(defaultImageResId);

                    }
                }

            });
            if (bitmap == null) {
            	imageView.setImageResource(defaultImageResId);
            	placeholder[0] = imageView.getDrawable();
            } else {
            	imageView.setImageBitmap(bitmap);
            }
        }
        

        
    }
}
