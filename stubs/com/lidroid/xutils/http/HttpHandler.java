// Stand-in for xUtils (com.lidroid.xutils, not served): runs one download or multipart upload on a
// worker thread over HttpURLConnection and reports to its RequestCallBack on the main thread.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.mode.ImageISMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.protocol.HttpContext;

public class HttpHandler<T> implements Runnable {
	private static Handler main;
	private final RequestCallBack<T> callback;
	private final String charset;
	private static final ExecutorService POOL = Executors.newCachedThreadPool();
	private String method, url, target;
	private RequestParams params;
	private boolean autoResume, autoRename;
	private int timeout;
	private volatile boolean cancelled, paused;

	/** The client and context are not used: the transfer goes over HttpURLConnection. */
	@SuppressWarnings("unchecked")
	public HttpHandler(AbstractHttpClient client, HttpContext context, String charset, RequestCallBack callback) {
		this.charset = charset == null ? "UTF-8" : charset;
		this.callback = callback;
	}

	/** Called by HttpUtils: target null means a multipart upload of params, else a download to target. */
	public HttpHandler<T> start(String method, String url, RequestParams params, String target, boolean autoResume,
			boolean autoRename, int timeout) {
		this.method = method;
		this.url = url;
		this.params = params;
		this.target = target;
		this.autoResume = autoResume;
		this.autoRename = autoRename;
		this.timeout = timeout;
		POOL.execute(this);
		return this;
	}

	public void cancel() {
		cancelled = true;
		resume();
	}

	public synchronized void pause() {
		paused = true;
	}

	public synchronized void resume() {
		paused = false;
		notifyAll();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void run() {
		post(new Runnable() {
			public void run() {
				if (callback != null) callback.onStart();
			}
		});
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			c.setConnectTimeout(timeout);
			c.setReadTimeout(timeout);
			c.setRequestMethod(method);
			final Object result = target != null ? download(c) : upload(c);
			post(new Runnable() {
				public void run() {
					if (callback == null) return;
					if (cancelled) callback.onCancelled();
					else callback.onSuccess(new ResponseInfo<T>((T) result));
				}
			});
		} catch (final Exception e) {
			post(new Runnable() {
				public void run() {
					if (callback == null) return;
					if (cancelled) callback.onCancelled();
					else callback.onFailure(new HttpException(e.getMessage(), e), e.getMessage());
				}
			});
		}
	}

	private File download(HttpURLConnection c) throws Exception {
		File file = new File(target);
		long have = autoResume && file.exists() ? file.length() : 0;
		if (have > 0) c.setRequestProperty("Range", "bytes=" + have + "-");
		int code = check(c);
		boolean append = have > 0 && code == HttpURLConnection.HTTP_PARTIAL;
		if (!append) have = 0;
		String cd = c.getHeaderField("Content-Disposition");
		if (autoRename && cd != null && cd.contains("filename=")) {
			file = new File(file.getParentFile(), cd.substring(cd.indexOf("filename=") + 9).replace("\"", "").trim());
		}
		if (file.getParentFile() != null) file.getParentFile().mkdirs();
		long total = c.getContentLength() < 0 ? -1 : have + c.getContentLength();
		OutputStream out = new FileOutputStream(file, append);
		try {
			copy(c.getInputStream(), out, total, have, false);
		} finally {
			out.close();
		}
		return file;
	}

	private String upload(HttpURLConnection c) throws Exception {
		String b = "----xb" + System.currentTimeMillis();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
		// Unlike xUtils, which streams its multipart entity to the connection, this builds the
		// whole body in memory first, files included, so its length can be fixed. Upload progress
		// is then reported only while that buffer is written out, never while files are read into
		// it, because those copies pass a total of -1.
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		if (params != null) {
			for (Object[] p : params.body) {
				Object v = p[1];
				String head = "--" + b + "\r\nContent-Disposition: form-data; name=\"" + p[0] + "\"";
				InputStream in = null;
				if (v instanceof File) {
					head += "; filename=\"" + ((File) v).getName() + "\"\r\nContent-Type: application/octet-stream";
					in = new FileInputStream((File) v);
				} else if (v instanceof ImageISMode) {
					head += "; filename=\"" + ((ImageISMode) v).getFileName() + "\"\r\nContent-Type: image/jpeg";
					in = ((ImageISMode) v).getInputStream();
				}
				body.write((head + "\r\n\r\n").getBytes(charset));
				if (in != null) {
					copy(in, body, -1, 0, true);
					in.close();
				} else if (v != null) {
					body.write(v.toString().getBytes(charset));
				}
				body.write("\r\n".getBytes(charset));
			}
		}
		body.write(("--" + b + "--\r\n").getBytes(charset));
		c.setFixedLengthStreamingMode(body.size());
		OutputStream out = c.getOutputStream();
		copy(new java.io.ByteArrayInputStream(body.toByteArray()), out, body.size(), 0, true);
		out.close();
		check(c);
		ByteArrayOutputStream res = new ByteArrayOutputStream();
		copy(c.getInputStream(), res, -1, 0, false);
		return new String(res.toByteArray(), charset);
	}

	private static int check(HttpURLConnection c) throws Exception {
		int code = c.getResponseCode();
		if (code >= 300) throw new HttpException(code + " " + c.getResponseMessage(), null);
		return code;
	}

	/** Copies while honouring pause and cancel; reports progress when total is known (>= 0). */
	private void copy(InputStream in, OutputStream out, final long total, long done, final boolean up) throws Exception {
		byte[] buf = new byte[8192];
		long last = 0;
		for (int n; (n = in.read(buf)) != -1;) {
			synchronized (this) {
				while (paused && !cancelled) wait();
			}
			if (cancelled) throw new InterruptedException("cancelled");
			out.write(buf, 0, n);
			done += n;
			long now = System.currentTimeMillis();
			if (total >= 0 && callback != null && (now - last >= callback.getRate() || done == total)) {
				last = now;
				final long cur = done;
				post(new Runnable() {
					public void run() {
						callback.onLoading(total, cur, up);
					}
				});
			}
		}
	}

	private static synchronized void post(Runnable r) {
		if (main == null) main = new Handler(Looper.getMainLooper());
		main.post(r);
	}

}
