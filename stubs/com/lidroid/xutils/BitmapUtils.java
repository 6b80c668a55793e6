// Stand-in for xUtils (com.lidroid.xutils, not served): loads an image from a URL or file path on a
// worker thread, keeps it in a memory cache and a disk cache, and shows it through the callback.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.task.TaskHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapUtils implements TaskHandler {
	private static final ExecutorService POOL = Executors.newFixedThreadPool(3);
	private final Handler main = new Handler(Looper.getMainLooper());
	private final File diskDir;
	private final long diskCacheSize;
	private final LruCache<String, Bitmap> memory;
	private boolean diskEnabled = true, memoryEnabled = true, paused;
	/** The last uri asked for each view, so a recycled view only gets its latest image. */
	private final Map<View, String> wanted = new WeakHashMap<View, String>();

	public BitmapUtils(Context context) {
		this(context, null, 0, 0);
	}

	public BitmapUtils(Context context, String diskCachePath, float memoryCachePercent, int diskCacheSize) {
		diskDir = diskCachePath == null || diskCachePath.isEmpty() ? new File(context.getCacheDir(), "xBitmapCache")
				: new File(diskCachePath);
		this.diskCacheSize = diskCacheSize > 0 ? diskCacheSize : 50 * 1024 * 1024;
		float p = memoryCachePercent > 0 ? memoryCachePercent : 0.25f;
		memory = new LruCache<String, Bitmap>((int) Math.max(1024, Runtime.getRuntime().maxMemory() * p)) {
			@Override
			protected int sizeOf(String key, Bitmap b) {
				return b.getByteCount();
			}
		};
	}

	public void configDiskCacheEnabled(boolean enabled) {
		diskEnabled = enabled;
	}

	public void configMemoryCacheEnabled(boolean enabled) {
		memoryEnabled = enabled;
	}

	public <T extends View> void display(final T container, final String uri, final BitmapDisplayConfig config,
			final BitmapLoadCallBack<T> callBack) {
		// xUtils substitutes defaults for a null callBack or config; this uses them as given, so a
		// null callBack throws at once.
		callBack.onLoadStarted(container, uri, config);
		synchronized (wanted) {
			wanted.put(container, uri);
		}
		// A null uri skips the memory cache and fails on the worker, so onLoadFailed arrives later
		// through the main thread; xUtils reports an empty uri to onLoadFailed at once.
		Bitmap hit = uri == null || !memoryEnabled ? null : memory.get(uri);
		if (hit != null) {
			callBack.onLoadCompleted(container, uri, hit, config, BitmapLoadFrom.MEMORY_CACHE);
			return;
		}
		POOL.execute(new Runnable() {
			public void run() {
				Bitmap b = null;
				BitmapLoadFrom from = BitmapLoadFrom.DISK_CACHE;
				try {
					waitWhilePaused();
					File f = cacheFile(uri);
					byte[] data = diskEnabled && f.exists() ? read(new FileInputStream(f)) : null;
					if (data == null) {
						from = BitmapLoadFrom.URI;
						data = fetch(uri);
						if (diskEnabled) store(f, data);
					}
					BitmapFactory.Options o = new BitmapFactory.Options();
					o.inPreferredConfig = config.getBitmapConfig();
					b = BitmapFactory.decodeByteArray(data, 0, data.length, o);
					if (b != null && memoryEnabled) memory.put(uri, b);
				} catch (Exception e) {
					Log.w("BitmapUtils", uri + ": " + e);
				}
				final Bitmap bitmap = b;
				final BitmapLoadFrom loadFrom = from;
				main.post(new Runnable() {
					public void run() {
						synchronized (wanted) {
							if (!java.util.Objects.equals(uri, wanted.get(container))) return;
						}
						if (bitmap != null) callBack.onLoadCompleted(container, uri, bitmap, config, loadFrom);
						else callBack.onLoadFailed(container, uri, config.getLoadFailedDrawable());
					}
				});
			}
		});
	}

	private static byte[] fetch(String uri) throws Exception {
		if (uri.startsWith("http://") || uri.startsWith("https://")) {
			HttpURLConnection c = (HttpURLConnection) new URL(uri).openConnection();
			c.setConnectTimeout(15000);
			c.setReadTimeout(15000);
			if (c.getResponseCode() >= 300) throw new java.io.IOException(c.getResponseCode() + " " + uri);
			return read(c.getInputStream());
		}
		return read(new FileInputStream(uri.startsWith("file://") ? uri.substring(7) : uri));
	}

	private static byte[] read(InputStream in) throws Exception {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) != -1;)
				out.write(buf, 0, n);
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	/** Writes the file, then drops the oldest files while the folder is over its size. */
	private synchronized void store(File f, byte[] data) throws Exception {
		diskDir.mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		out.write(data);
		out.close();
		File[] files = diskDir.listFiles();
		long size = 0;
		for (File x : files)
			size += x.length();
		// Eviction goes by write time, since reading a cached file does not touch it; the xUtils
		// disk cache evicts the least recently used entries.
		Arrays.sort(files, new Comparator<File>() {
			public int compare(File a, File b) {
				return Long.compare(a.lastModified(), b.lastModified());
			}
		});
		for (int i = 0; size > diskCacheSize && i < files.length; i++) {
			size -= files[i].length();
			files[i].delete();
		}
	}

	private File cacheFile(String uri) throws Exception {
		byte[] d = MessageDigest.getInstance("MD5").digest(uri.getBytes("UTF-8"));
		return new File(diskDir, String.format("%032x", new BigInteger(1, d)));
	}

	private synchronized void waitWhilePaused() throws InterruptedException {
		while (paused)
			wait();
	}

	@Override
	public synchronized void pause() {
		paused = true;
	}

	@Override
	public synchronized void resume() {
		paused = false;
		notifyAll();
	}

	public void clearCache() {
		clearMemoryCache();
		clearDiskCache();
	}

	public void clearDiskCache() {
		File[] files = diskDir.listFiles();
		if (files != null)
			for (File f : files)
				f.delete();
	}

	public void clearMemoryCache() {
		memory.evictAll();
	}

	public void clearCache(String uri) {
		clearMemoryCache(uri);
		clearDiskCache(uri);
	}

	public void clearDiskCache(String uri) {
		try {
			cacheFile(uri).delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void clearMemoryCache(String uri) {
		memory.remove(uri);
	}

	/** Files are written as soon as they are loaded, so nothing is waiting to be flushed. */
	public void flushCache() {
	}
}
