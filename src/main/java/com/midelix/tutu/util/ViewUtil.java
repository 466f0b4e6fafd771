/*
 * Image helpers for views. Bitmaps are decoded from files in two passes: a bounds-only decode
 * (inJustDecodeBounds), then a sample size, then the real decode. One sampler halves while both
 * sides stay above a minimum. The other rounds a pixel-budget factor to a power of two or to a
 * multiple of 8. Other helpers crop or scale bitmaps and write a shrunk copy of an image to a
 * temporary PNG. The setCacheImage overloads show an image from a RemoteResourceManager cache in
 * an ImageView: a cached entry is decoded, an undecodable one is deleted, a missing one is
 * requested, and a default or error resource is shown meanwhile.
 */
package com.midelix.tutu.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ViewUtil {

    public static int dipToPx(Context context, float dip)
    {
        float density = context.getResources().getDisplayMetrics().density;

        // Adding 0.5 before truncation rounds positive values to the nearest pixel: 11 dip at
        // density 1.5 gives 16.5 + 0.5 = 17.
        return (int)(dip * density + 0.5F);
    }

    public static int getBigImageSize(Context context)
    {
        int bigImageSize = 0;
        float density = context.getResources().getDisplayMetrics().density;

        // Bounds are inclusive on the upper side: density 1.0 gives 320 and 1.5 gives 480.
        if(density <= 0.75)
            bigImageSize = 240;
        else if(density > 0.75 && density <= 1)
            bigImageSize = 320;
        else if(density > 1 && density <= 1.5)
            bigImageSize = 480;
        else
            bigImageSize = 600;
        return bigImageSize;
    }

    /**
     * size is the smallest width and height the decoded bitmap should keep; RGB_565 uses 2 bytes
     * per pixel instead of 4.
     */
    public static Bitmap getAcceptableBitmapFromFile(int size, String uri)
    {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(uri, opt);

        opt.inSampleSize = computeSampleSize(opt, size);
        opt.inJustDecodeBounds = false;
        opt.inPreferredConfig = android.graphics.Bitmap.Config.RGB_565;

        return BitmapFactory.decodeFile(uri, opt);
    }

    private static int computeSampleSize(BitmapFactory.Options options, int size)
    {
        int sampleSize = 1;
        // Halves while both halved sides are still at least size: 2000×1500 with size 480 goes to
        // 1000×750 (sample 2), then stops because 750 / 2 = 375 is below 480.
        for(int i = options.outWidth, j = options.outHeight; i / 2 >= size && j / 2 >= size;)
        {
            i /= 2;
            j /= 2;
            sampleSize *= 2;
        }

        return sampleSize;
    }

    /**
     * A non-square bitmap is cropped to its centred square and not scaled, and width/height are
     * not used. A square one is scaled to fit width×height with its aspect kept. The input bitmap
     * is recycled unless it is returned itself (an immutable one already at that size), so the
     * caller must not use it afterwards.
     */
    public  static Bitmap resizeBigImage(Bitmap bitmap, int width, int height)
    {
        Bitmap tmpBitmap = bitmap;
        if (bitmap.getWidth() != bitmap.getHeight())
        {
            // not square: cut out the centered square without scaling
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            // Crops the centre square of the longer side: 800×600 starts at x = (800 − 600) / 2 =
            // 100 and keeps 600×600.
            if (w >= h)
                tmpBitmap = Bitmap.createBitmap(bitmap, (w - h) / 2, 0, h, h);
            else
                tmpBitmap = Bitmap.createBitmap(bitmap, 0, (h - w) / 2, w, w);
        }
        else
        {
            Matrix matrix = new Matrix();
            float left = 0.0F;
            float top= 0.0F;
            float right=tmpBitmap.getWidth();
            float bottom=tmpBitmap.getHeight();
            RectF src = new RectF(left, top, right, bottom);
            RectF dst = new RectF(left, top, width, height);

            matrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);

            tmpBitmap = android.graphics.Bitmap.createBitmap(tmpBitmap, 0, 0, tmpBitmap.getWidth(), tmpBitmap.getHeight(), matrix, true);
        }

        // The input is recycled only when a new bitmap was created, since createBitmap may return
        // the same object.
        if (tmpBitmap != bitmap)
            bitmap.recycle();
        System.gc();

        return tmpBitmap;
    }
    public static String doImageFileCompress(String pathname,int square_length,int length,String temp_filename) {
    
		try {
			
			BitmapFactory.Options options = decodeFile(pathname);
			int width = options.outWidth;
			int height = options.outHeight;
			int max_length = square_length;
			int min_length = length;
			// The original pathname is returned when square_length < length and the image
			// already fits within square_length × length; any other image is re-encoded below,
			// a larger one shrunk.
			if (max_length < min_length && max_length >= width && min_length >= height) {
				
				return pathname;
			}
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// The pixel budget is square_length × length: a 3000×2000 image with 800 and 600 gives
			// ceil(√(6,000,000 / 480,000)) = 4, so it is decoded at 750×500.
			opts.inSampleSize = computeSampleSize(options, UNCONSTRAINED, max_length * min_length);//设置缩放比例
			opts.inJustDecodeBounds = false;
			// Only inSampleSize shrinks the decode; outWidth and outHeight are fields the decoder
			// fills in.
			opts.outHeight = min_length;
			opts.outWidth = max_length;
			Bitmap bitmap = BitmapFactory.decodeFile(pathname, opts);
			if (bitmap != null) {
				File tmp = ActivityUtil.getTempFile(temp_filename);

				FileOutputStream ous = null;
				try {
					// If the file cannot be opened, ous stays null, the compress call throws, and
					// the outer catch returns the original pathname.
					ous = new FileOutputStream(tmp);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				// PNG is lossless, so the quality argument 100 has no effect on the output.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, ous);//会存一个临时文件 压缩 Thumbnail 100

				try {
					ous.flush();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					ous.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				bitmap.recycle();
				bitmap = null;
				System.gc();
				return tmp.getAbsolutePath();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached when the decode yields null or any step throws, so callers always get a usable
		// path string.
		return pathname;
	}

    private static BitmapFactory.Options decodeFile(String pathname){

    	BitmapFactory.Options opts = new BitmapFactory.Options();

		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(pathname,opts);
		
		return opts;
    }
    /**
     * Sentinel meaning no limit for either argument of the three-argument computeSampleSize.
     */
    private static final int UNCONSTRAINED = -1;
    
    /**
     * Up to 8 the factor is raised to the next power of two (3 → 4, 5 → 8); above 8 it is rounded
     * up to a multiple of 8 (9 → 16, 17 → 24).
     */
    private static int computeSampleSize(BitmapFactory.Options options,int minSideLength,int maxNumOfPixels){
    	
    	int initialSize = computeInitialSampleSize(options,minSideLength,maxNumOfPixels);
    	
    	int roundedSize;
    	if(initialSize <= 8){
    		roundedSize = 1;
    		while(roundedSize < initialSize){
    			roundedSize <<= 1;
    		}
    	} else {
    		
    		roundedSize = (initialSize + 7) / 8 * 8;
    		
    	}
    	return roundedSize;
    }
    private static int computeInitialSampleSize(BitmapFactory.Options options,
    											int minSideLength, int maxNumOfPixels) {
    	double w = options.outWidth;
    	double h = options.outHeight;
    	
    	// lowerBound is the smallest factor that keeps the pixel count within the budget;
    	// upperBound is the largest that keeps both sides at least minSideLength, or 128 when that
    	// is unconstrained.
    	int lowerBound = (maxNumOfPixels == UNCONSTRAINED) ? 1 :
    		(int) Math.ceil(Math.sqrt(w * h /maxNumOfPixels));
    	int upperBound = (minSideLength == UNCONSTRAINED) ? 128 :
    		(int) Math.min(Math.floor(w/minSideLength),
    				Math.floor(h/minSideLength));
    	
    	if(upperBound < lowerBound){
    		// the bounds don't overlap: keep the lower one
    		return lowerBound;
    	}
    	
    	if(maxNumOfPixels == UNCONSTRAINED && minSideLength == UNCONSTRAINED) {
    		return 1;
    	} else if (minSideLength == UNCONSTRAINED) {
    		return lowerBound;
    	} else {
    		return upperBound;
    	}
    }
    
    /**
     * An empty uri shows defaultRes; an uncached uri triggers a download request, leaves the view
     * as it is and returns null; a cached one is decoded.
     */
    public static Bitmap setCacheImage(RemoteResourceManager rrm,ImageView imgView,String uri,int defaultRes){
    	Bitmap bp = null;
    	if(TextUtils.isEmpty(uri)){
    		
    		imgView.setImageResource(defaultRes);
    		
    	}else{

    		Uri verifyUri = Uri.parse(uri);
    		if(!rrm.exists(verifyUri)){
    			rrm.request(Uri.parse(uri));
    			
    		}else{
    			
    			try{
    				InputStream is = rrm.getInputStream(verifyUri);
    				bp = BitmapFactory.decodeStream(is);
    				is.close();
    				if(bp==null){
    					imgView.setImageResource(defaultRes);
	    				// Deleting the undecodable entry makes a later call request it again
	    				// instead of failing on the same data.
	    				rrm.delete(verifyUri);
    				}else{
    					imgView.setImageBitmap(bp);
    				}
    			}catch(IOException e){
    				imgView.setImageResource(defaultRes);
    				
    			}
    		}
    	}

    	return bp;
    }
    
    public static Bitmap setCacheImage(RemoteResourceManager rrm,ImageView imgView,String uri,int defaultRes,int errorRes,boolean flag,int percetage){
    	Bitmap bp = null;
    	
        // if uri contains "null",it suggests that uri cannot be parser so cannot download
    	if(TextUtils.isEmpty(uri)||(uri!=null && uri.startsWith("null"))){	
    		imgView.setImageResource(defaultRes);
    		imgView.setClickable(false);
    		
    	}else if(TextUtils.isEmpty(uri)){
    		
    		imgView.setImageResource(errorRes);
    		imgView.setClickable(true);
    		
    	}else{
    		
    		Uri verifyUri = Uri.parse(uri);
    		if(rrm.exists(verifyUri)){
    			
    			try{
	    			InputStream is = rrm.getInputStream(verifyUri);
	    			bp = BitmapFactory.decodeStream(is);
	    			is.close();
	    			if(bp==null){
	    				
	    				imgView.setImageResource(errorRes);
	    				imgView.setClickable(true);
	    				rrm.delete(verifyUri);
	    				
	    			}else {
	    				
	    				imgView.setImageBitmap(bp);
	    				imgView.setClickable(false);
	    				
	    			}
	    			
    			}catch(IOException e){
    				
    				imgView.setImageResource(errorRes);
    				imgView.setClickable(true);
    				
    			}
    			
    		}
    		// These checks run after the cache step whether or not it succeeded: percetage −1
    		// shows errorRes, otherwise flag true requests a progress-reporting download and shows
    		// defaultRes.
    		if(percetage==-1){
    			imgView.setImageResource(errorRes);
    			imgView.setClickable(true);
    		}else if(flag){
    			rrm.requestProgress(verifyUri);
    			imgView.setImageResource(defaultRes);
    			imgView.setClickable(false);
    		}
    	}
    	
    	return bp;
    }
    
    /**
     * Same flow as the overload before it, with a ProgressBar hidden once the cache read finishes
     * (the finally block) and shown while a download is in progress.
     */
    public static Bitmap setCacheImage(RemoteResourceManager rrm,ImageView imgView,String uri,int defaultRes,int errorRes,boolean flag,ProgressBar pb,int percetage){
    	Bitmap bp = null;
    	
        // if uri contains "null",it suggests that uri cannot be parser so cannot download
        if(TextUtils.isEmpty(uri)||(uri!=null && uri.startsWith("null"))){	
    		pb.setVisibility(View.GONE);
    		
    		imgView.setImageResource(defaultRes);
    		imgView.setClickable(false);
    		
    	}else if(TextUtils.isEmpty(uri)){
    		pb.setVisibility(View.GONE);

    		
    		imgView.setImageResource(errorRes);
    		imgView.setClickable(true);
    		
    	}else{
    		
    		Uri verifyUri = Uri.parse(uri);
    		if(rrm.exists(verifyUri)){
    			
    			try{
	    			InputStream is = rrm.getInputStream(verifyUri);
	    			bp = BitmapFactory.decodeStream(is);
	    			is.close();
	    			if(bp==null){
	    				
	    				imgView.setImageResource(errorRes);
	    				imgView.setClickable(true);
	    				rrm.delete(verifyUri);
	    				
	    			}else {
	    				pb.setVisibility(View.GONE);
	    				imgView.setImageBitmap(bp);
	    				imgView.setClickable(false);
	    				
	    			}
	    			
    			}catch(IOException e){
    				
    				imgView.setImageResource(errorRes);
    				imgView.setClickable(true);
    				
    				pb.setVisibility(View.GONE);
    			}finally{
    				pb.setVisibility(View.GONE);
    				
    			}
    		}
    			
	    		// percetage 100 hides the bar and shows defaultRes; −1 hides it and shows a
	    		// clickable errorRes.
	    		if(flag){   			
	    			rrm.requestProgress(verifyUri);
	    			
	    			 pb.setVisibility(View.VISIBLE);
					 pb.setProgress(percetage);
	    			
	    			if(percetage==100 || percetage==-1){
	    				pb.setVisibility(View.GONE);

	        			if(percetage!=-1){
	        				imgView.setImageResource(defaultRes);
	    	    			imgView.setClickable(false);    				
	        			}else{
	        				imgView.setImageResource(errorRes);
	    	    			imgView.setClickable(true);
	        			}

	    			}
    		}
    	}
    	
    	return bp;
    }
    
    /**
     * FILL scales each axis on its own, so 200×100 to 100×100 halves only the width; the input is
     * not recycled.
     */
    public static Bitmap resizeImage(Bitmap bitmap, int width,int height){
    	Matrix matrix = new Matrix();
    	RectF src = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
    	RectF dst = new RectF(0, 0, width, height);
    	
    	matrix.setRectToRect(src, dst, Matrix.ScaleToFit.FILL);
    	return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
    /**
     * Like the four-argument overload, but a missing image is requested only when flag is true.
     */
    public static Bitmap setCacheImage(RemoteResourceManager rrm,ImageView imgView,String uri,int resId,boolean flag) {
		
		
    	Bitmap bp = null;
    	if(TextUtils.isEmpty(uri)){	
    		imgView.setImageResource(resId);
    		
    	}else{
    		
    		Uri verifyUri = Uri.parse(uri);
    		
    		
    		
    		if(!rrm.exists(verifyUri)){
    			
	    		if(flag){
	    			rrm.request(Uri.parse(uri));
	    		}
	    		
    		}else{
    			
    			try{
	    			InputStream is = rrm.getInputStream(verifyUri);
	    			bp = BitmapFactory.decodeStream(is);
	    			is.close();
	    			if(bp==null){
	    				
	    				imgView.setImageResource(resId);
	    				rrm.delete(verifyUri);
	    				
	    			}else {
	    				
	    				imgView.setImageBitmap(bp);
	    				
	    			}
    			}catch(IOException e){
    				
    				imgView.setImageResource(resId);
    				
    				
    			}
    					
    		}
    		
    	}
    
    	return bp;
		
	}
    
}
