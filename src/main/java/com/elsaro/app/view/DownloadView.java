/*
 * Shows a download button for an APK and drives a FileReq from it. The constructor builds the
 * request and wires progress into masterLayout's progress view; the transfer itself begins only
 * when a click finds flg_frmwrk_mode 1. Mode 2 cancels it and mode 3 opens the installer and then
 * exits the app. The context must be an Activity, because every action is cast to one to run on
 * the UI thread.
 */
package com.elsaro.app.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.elsaro.app.R;
import com.elsaro.app.manager.UpdateMgr;
import com.welriza.android.common.http.FileReq;
import com.welriza.android.common.http.RequestCallBack;
import com.welriza.android.common.manager.ActivityMgr;
import com.welriza.android.common.utils.FileUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.io.File;

public class DownloadView extends FrameLayout {
	private MasterLayout masterLayout;
	private Context context;
	private FileReq req;
	private String url;
	private String filePath;

	public DownloadView(Context c, String url, String filePath) {
		super(c);
		this.context = c;
		this.url = url;
		this.filePath = filePath;
		init();
	}

	public DownloadView(Context context, AttributeSet attrs, String apkpath) {
		super(context, attrs);
	}

	private void init() {
		// Inflated without a parent and then added, so the root's XML layout params are not
		// applied.
		View view = LayoutInflater.from(context).inflate(R.layout.download_view, null);
		masterLayout = (MasterLayout) view.findViewById(R.id.MasterLayout01);

		addView(view);

		masterLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Separate ifs, not else-if: each mode value selects one action, as long as the
				// called method does not change the mode.
				if (masterLayout.flg_frmwrk_mode == 1) {
					startDownload();
				}
				if (masterLayout.flg_frmwrk_mode == 2) {
					stopDownload();
				}
				if (masterLayout.flg_frmwrk_mode == 3) {
					successDownload();
				}
			}
		});

		// Only prepares the request and its callback; nothing is fetched here.
		download();
	}

	public void download() {
		req = new FileReq(url, filePath);

		RequestCallBack<File> requestCallBack = new RequestCallBack<File>() {

			@Override
			public void onStart() {

				super.onStart();
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {

				super.onLoading(total, current, isUploading);
				// The float cast keeps the division from being integer; e.g. 512 of 2048 bytes
				// gives 0.25 × 100 = 25 percent.
				masterLayout.cusview.setupprogress((int) ((current / (float) total) * 100));
			}

			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				super.onSuccess(responseInfo);

			}

			@Override
			public void onFailure(HttpException error, String msg) {

				super.onFailure(error, msg);
			}
		};
		requestCallBack.setRate(2);
		req.setRequestCallBack(requestCallBack);
	}

	private void startDownload() {
		((Activity) context).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// The network work is handed to FileUtils.download; masterLayout.animation
				// switches the button into its in-progress look.
				FileUtils.download(context, req, new Handler() {
				});
				masterLayout.animation();
			}
		});
	}

	private void stopDownload() {
		// The button is reset at once, and the request is cancelled afterwards on the UI thread.
		masterLayout.reset();

		((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (req != null) {
					req.cancel();
				}
			}
		});
	}

	private void successDownload() {
		((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// The APK MIME type makes the system offer its package installer for the saved
				// file.
				intent.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
				// Needed to start an activity from a context that may not be tied to an existing
				// task.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				// The install is recorded and AppExit is called only after the installer intent
				// has been sent.
				UpdateMgr.getInstance(context).saveIsInstall(context, filePath);
				ActivityMgr.getInstance().AppExit();
			}
		});
	}

}
