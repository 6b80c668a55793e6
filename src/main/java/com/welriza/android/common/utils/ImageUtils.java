/*
 * Wraps two xUtils BitmapUtils loaders: one with disk and memory caching switched off, and one
 * with caching on at either the default or a given location. get() sets the context on a request
 * and passes it to request(). request() picks a loader by the request's cache flag, clones the
 * shared RGB_565 display config, and on completion saves the bitmap in ImagesDB under the
 * request's key before calling the caller's callback. Static helpers decode down-sampled
 * thumbnails, rotate bitmaps, convert between drawables and bitmaps, and compress images into
 * in-memory JPEG streams.
 */
package com.welriza.android.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.welriza.android.common.db.ImagesDB;
import com.welriza.android.common.http.ImageReq;
import com.welriza.android.common.http.PauseOnScrollListener;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;
import com.lidroid.xutils.mode.ImageISMode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ImageUtils {
	
	private static final String TAG = "ImageUtils";

	/**
	 * Shared instance. The four-argument getInstance replaces it on every call;
	 * getInstance(Context) creates it only when none exists yet.
	 */
	private volatile static ImageUtils instance = null;

	/**
	 * Loader with both caches disabled, used when a request does not ask for caching;
	 * pauseOnScrollListener is built around this loader.
	 */
	private BitmapUtils bitmapUtils;

	private BitmapUtils bitmapUtilsCache;

	/**
	 * Base display config. Each request clones it, so a per-request failed drawable does not carry
	 * over to later requests.
	 */
	private BitmapDisplayConfig config;

	/**
	 * Context captured at construction and used by putBitmap for ImagesDB writes.
	 */
	private Context context;

	private ImageUtils(Context context) {
		// Empty path and zero sizes make the constructor take the default-constructed caching
		// loader branch.
		this(context, "", 0, 0);
	}

	private ImageUtils(Context context, String diskCachePath,
			float memoryCachePercent, int diskCacheSize) {
		this.context = context;
		bitmapUtils = new BitmapUtils(context);
		bitmapUtils.configDiskCacheEnabled(false);
		bitmapUtils.configMemoryCacheEnabled(false);
		// The path must be non-null. An empty path ignores memoryCachePercent and diskCacheSize.
		if (diskCachePath.isEmpty()) {
			bitmapUtilsCache = new BitmapUtils(context);
		} else {
			bitmapUtilsCache = new BitmapUtils(context, diskCachePath,
					memoryCachePercent, diskCacheSize);
		}

		config = new BitmapDisplayConfig();
		config.setBitmapConfig(Bitmap.Config.RGB_565);
		
		pauseOnScrollListener = new PauseOnScrollListener(bitmapUtils,false,true);

	}

	public static ImageUtils getInstance(Context context, String diskCachePath,
			float memoryCachePercent, int diskCacheSize) {
		// Builds a new instance every time, even if one already exists. References obtained
		// earlier keep their own loaders.
		instance = new ImageUtils(context, diskCachePath, memoryCachePercent,
				diskCacheSize);
		return instance;
	}

	public static ImageUtils getInstance(Context context) {
		// Once an instance exists, the context passed here is ignored and the first one is kept.
		if (instance == null) {
			instance = new ImageUtils(context);
		}
		return instance;
	}

	public static void get(Context context, ImageReq request) {
		request.setContext(context);
		getInstance(context).request(request);
	}
	
	private void request(final ImageReq request) {
		String url = request.getUrl();
		ImageView img = request.getView();
		final String cacheKey = request.getCacheKey();
		
		final ImageReq.OnImagesCacheCallBack imagesCacheCallBack = request.getImagesCacheCallBack();
		
		
		
		BitmapDisplayConfig config = this.config.cloneNew();
		// The failed-load drawable is set only when the request asks for it; otherwise the cloned
		// base config is used unchanged.
		if (request.isLoadFailed()) {
			config.setLoadFailedDrawable(request.getFailedBitmap());
		}
		
		BitmapLoadCallBack<ImageView> callback = new DefaultBitmapLoadCallBack<ImageView>() {
			@Override
			public void onLoadStarted(ImageView container, String uri,
					BitmapDisplayConfig config) {
				super.onLoadStarted(container, uri, config);
			}

			@Override
			public void onLoadCompleted(ImageView container, String uri,
					Bitmap bitmap, BitmapDisplayConfig config,
					BitmapLoadFrom from) {
				super.onLoadCompleted(container, uri, bitmap, config, from);

				// A null container skips both the ImagesDB write and the caller's callback.
				if (container != null) {
					
					try {
						// Blank keys are not persisted; ImageCacheUtils always supplies an MD5
						// key.
						if (StringUtils.isNotBlank(cacheKey)) {
							putBitmap(cacheKey, bitmap);
						}
						if (imagesCacheCallBack != null) {
							imagesCacheCallBack.onCallBack(container, bitmap);
						}
					} catch (Exception e) {
						try {
							if (imagesCacheCallBack != null) {
								imagesCacheCallBack.onFailed();
							}
						} catch (Exception e2) {
							e2.printStackTrace();
						}
					}
				}
			}
		};

		try {
			if (request.isShouldCache()) {
				bitmapUtilsCache.display(img, url, config, callback);
			} else {
				bitmapUtils.display(img, url, config, callback);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void putBitmap(String key, Bitmap bitmap) {

		ImagesDB.getInstance().putBitmap(context, key, bitmap);
	}

	/**
	 * Clears the general, disk and memory caches of both loaders.
	 */
	public void clearCache() {
		if (bitmapUtils != null) {
			bitmapUtils.clearCache();
			bitmapUtils.clearDiskCache();
			bitmapUtils.clearMemoryCache();
		}
		if (bitmapUtilsCache != null) {
			bitmapUtilsCache.clearCache();
			bitmapUtilsCache.clearDiskCache();
			bitmapUtilsCache.clearMemoryCache();
		}
	}

	public void clearCache(String uri) {
		if (bitmapUtils != null) {
			bitmapUtils.clearCache(uri);
			bitmapUtils.clearDiskCache(uri);
			bitmapUtils.clearMemoryCache(uri);
		}
		if (bitmapUtilsCache != null) {
			bitmapUtilsCache.clearCache(uri);
			bitmapUtilsCache.clearDiskCache(uri);
			bitmapUtilsCache.clearMemoryCache(uri);
		}
	}

	public void flushCache() {
		if (bitmapUtils != null)
			bitmapUtils.flushCache();
		if (bitmapUtilsCache != null)
			bitmapUtilsCache.flushCache();
	}
	
	private PauseOnScrollListener pauseOnScrollListener;
	
	public PauseOnScrollListener getPauseOnScrollListener() {
		return pauseOnScrollListener;
	}
	
	public void setPauseOnScrollListener(
			PauseOnScrollListener pauseOnScrollListener) {
		this.pauseOnScrollListener = pauseOnScrollListener;
	}

	
	/**
	 * When both limits are 0, decodes the whole file in RGB_565. Otherwise it reads the bounds,
	 * down-samples by a power of two, then scales to the exact target; that path uses the default
	 * pixel config. Example: a 4000x3000 image with limits 800x800 gives a target of 800x600 and a
	 * sample size of 4, decodes at 1000x750, then scales down to 800x600.
	 */
	public static Bitmap getImageThumbnail(String imagePath, int maxWidth,int maxHeight) {
		Bitmap bitmap;
		BitmapFactory.Options options = new BitmapFactory.Options();

		if (maxWidth == 0 && maxHeight == 0) {
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			bitmap = BitmapFactory.decodeFile(imagePath, options);
		} else {
			// This first pass only fills outWidth and outHeight and returns no bitmap.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(imagePath, options);
			int actualWidth = options.outWidth;
			int actualHeight = options.outHeight;


			int desiredWidth = getResizedDimension(maxWidth, maxHeight,
					actualWidth, actualHeight);
			int desiredHeight = getResizedDimension(maxHeight, maxWidth,
					actualHeight, actualWidth);

			options.inJustDecodeBounds = false;
			options.inSampleSize = findBestSampleSize(actualWidth, actualHeight,
					desiredWidth, desiredHeight);
			Bitmap tempBitmap = BitmapFactory.decodeFile(imagePath, options);

			// Scales only when the sampled bitmap exceeds the target in some dimension; a smaller
			// result is returned as decoded.
			if (tempBitmap != null
					&& (tempBitmap.getWidth() > desiredWidth || tempBitmap
							.getHeight() > desiredHeight)) {
				bitmap = Bitmap.createScaledBitmap(tempBitmap, desiredWidth,
						desiredHeight, true);
				// The sampled intermediate is released once the scaled copy exists.
				tempBitmap.recycle();
			} else {
				bitmap = tempBitmap;
			}
		}


		return bitmap;
	}

	/**
	 * A zero angle or a null bitmap returns the input as is. Otherwise it returns a new rotated
	 * bitmap and leaves the source untouched.
	 */
	public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {

		if (degrees != 0 && bitmap != null) {
			Matrix m = new Matrix();
			m.setRotate(degrees);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), m, true);
		}

		return bitmap;
	}

	/**
	 * Computes one side of the target size while keeping the aspect ratio. With only the secondary
	 * limit set, it scales the actual primary by that limit's ratio. With only the primary limit
	 * set, it returns that limit even if it exceeds the actual size. With both set, it starts from
	 * the primary limit and shrinks if the secondary would overflow. For 4000x3000 within 800x800:
	 * width stays 800 because 800*0.75=600 fits, and height becomes 800/1.333=600.
	 */
	private static int getResizedDimension(int maxPrimary, int maxSecondary,
			int actualPrimary, int actualSecondary) {
		if ((maxPrimary == 0) && (maxSecondary == 0)) {
			return actualPrimary;
		}

		if (maxPrimary == 0) {
			double ratio = (double) maxSecondary / (double) actualSecondary;
			return (int) (actualPrimary * ratio);
		}

		if (maxSecondary == 0) {
			return maxPrimary;
		}

		double ratio = (double) actualSecondary / (double) actualPrimary;
		int resized = maxPrimary;
		if (resized * ratio > maxSecondary) {
			resized = (int) (maxSecondary / ratio);
		}
		return resized;
	}

	// Largest power of two not exceeding the smaller of the two scale ratios
	static int findBestSampleSize(int actualWidth, int actualHeight,
			int desiredWidth, int desiredHeight) {
		double wr = (double) actualWidth / desiredWidth;
		double hr = (double) actualHeight / desiredHeight;
		double ratio = Math.min(wr, hr);
		float n = 1.0f;
		// For example, wr=5 and hr=5 give n=4, since 8 exceeds 5. Any ratio below 2, including
		// upscaling ratios under 1, gives 1.
		while ((n * 2) <= ratio) {
			n *= 2;
		}

		return (int) n;
	}
	
	
	/**
	 * Null input returns null. A BitmapDrawable returns its own backing bitmap. Other drawables
	 * are drawn onto a new bitmap at their intrinsic size, using ARGB_8888 when not opaque so
	 * transparency is kept, and RGB_565 otherwise.
	 */
	public static Bitmap drawable2Bitmap(Drawable drawable) { 
	Bitmap bitmap = null; 
	if (drawable != null) {
		if (drawable instanceof BitmapDrawable) {
			bitmap = ((BitmapDrawable) drawable).getBitmap(); 
		}else {
			int w = drawable.getIntrinsicWidth(); 
			int h = drawable.getIntrinsicHeight(); 
			bitmap = Bitmap.createBitmap(w, h, 
	        			drawable.getOpacity() != PixelFormat.OPAQUE ? 
	          				Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565); 
	        	Canvas canvas = new Canvas(bitmap); 
	        	drawable.setBounds(0, 0, w, h); 
	        	drawable.draw(canvas); 
	        } 
	    }
	    return bitmap; 
	}
	
	
	
	public  static Drawable bitmap2Drawable(Bitmap bitmap){
		return  new BitmapDrawable(bitmap);
	}
	
	
	/**
	 * A null list gives an empty list. Paths whose thumbnail decodes to null, or that throw
	 * IOException, are skipped. The remaining entries keep the input order.
	 */
	public static List<ImageISMode> getInputStreamMap(List<String> imagePaths,int maxWidth,int maxHeight) {
		List<ImageISMode> list = new ArrayList<ImageISMode>();
		if(imagePaths == null){
			return list;
		}

		for (String imagePath : imagePaths) {
			try {
				Bitmap bitmap = ImageUtils.getImageThumbnail(imagePath, maxWidth, maxHeight);
				if (bitmap == null) {
					continue;
				}
				InputStream is = Bitmap2InputStream(bitmap);
				// Nothing has been read from the stream yet, so available() equals the full
				// compressed byte count.
				long length = is.available();
				String fileName = new File(imagePath).getName();
				ImageISMode iis = new ImageISMode(is ,length, fileName);
				list.add(iis);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	public static InputStream Bitmap2InputStream(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// JPEG at quality 70 drops any alpha channel. The stream reads from a copy of the
		// compressed bytes held in memory.
		bm.compress(Bitmap.CompressFormat.JPEG, 70, baos);
		return new ByteArrayInputStream(baos.toByteArray());
}

}
