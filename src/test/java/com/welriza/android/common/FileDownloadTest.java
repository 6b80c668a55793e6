/*
 * Runs FileUtils.download against live servers. The download helper wires a RequestCallBack that
 * copies each progress report into progress and the outcome into end, then blocks until end is
 * set. One test prewrites the target and compares the result with bytes read straight from the
 * URL. The other expects a failure message starting with 404.
 */
package com.welriza.android.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.elsaro.app.Screens;
import com.elsaro.app.common.MainApp;
import com.elsaro.app.manager.EnvMgr;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.welriza.android.common.http.FileReq;
import com.welriza.android.common.http.RequestCallBack;
import com.welriza.android.common.utils.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

/** FileUtils.download over the xUtils replacement, called as the app's update download calls it. */
@RunWith(RobolectricTestRunner.class)
public class FileDownloadTest {
	private final Context ctx = RuntimeEnvironment.getApplication();
	/**
	 * Index 0 is the total and 1 the current count; each report overwrites both, so afterwards
	 * they hold only the last one.
	 */
	private final long[] progress = new long[2];
	/**
	 * Null until the download ends, then the File on success or the failure message.
	 */
	private final Object[] end = new Object[1];

	private FileReq download(String url, String path) {
		FileReq req = new FileReq(url, path);
		RequestCallBack<File> cb = new RequestCallBack<File>() {
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				progress[0] = total;
				progress[1] = current;
			}

			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				end[0] = responseInfo.result;
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				end[0] = msg;
			}
		};
		cb.setRate(2);
		req.setRequestCallBack(cb);
		FileUtils.download(ctx, req, null);
		// Fails the test if waitFor gives up before either end callback has run.
		assertTrue(Screens.waitFor(() -> end[0] != null));
		return req;
	}

	@Test
	public void downloadReplacesOldFileAndReportsProgress() throws Exception {
		String url = EnvMgr.getImageServerCtx() + "/update/banner.png";
		File target = new File(MainApp.getCLWPath() + "2CCH360.png");
		// Bytes unlike the image, so the comparison below proves the old file was replaced.
		Files.write(target.toPath(), "partial".getBytes());
		byte[] expected;
		try (InputStream in = new URL(url).openStream()) {
			expected = in.readAllBytes();
		}
		download(url, target.getPath());
		assertEquals(target, end[0]);
		assertArrayEquals(expected, Files.readAllBytes(target.toPath()));
		// The final report must count every byte as both total and current.
		assertEquals(expected.length, progress[0]);
		assertEquals(expected.length, progress[1]);
	}

	@Test
	public void missingFileReportsFailure() {
		download(EnvMgr.getAppCtx() + "/none/app.txt", MainApp.getCLWPath() + "none.txt");
		// The reply is also the assertion message, so a failure shows what came back.
		assertTrue(String.valueOf(end[0]), String.valueOf(end[0]).startsWith("404"));
	}
}
