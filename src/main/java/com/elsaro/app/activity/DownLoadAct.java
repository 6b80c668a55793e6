/*
 * Shows the version-update download screen by handing the url and fileName extras to a
 * DownloadView that fills the whole content area.
 */
package com.elsaro.app.activity;

import android.os.Bundle;

import com.elsaro.app.view.DownloadView;

/**
 * 新版本下载页面，参数：url 下载地址，fileName 保存的完整路径（UpdateVersionMgr传入）
 */
public class DownLoadAct extends BaseActionBarReturnAct {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("版本更新");
		Bundle bundle = getIntent().getExtras();
		// Without extras there is nothing to download, so the screen closes at once; the return
		// keeps setContentView from running on a finishing activity.
		if (bundle == null) {
			finish();
			return;
		}
		setContentView(new DownloadView(this, bundle.getString("url"), bundle.getString("fileName")));
	}
}
