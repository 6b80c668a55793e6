/*
 * Shows the launch splash screen, asks the server whether a newer package exists, and then moves
 * on to the welcome pages, the home screen or an update download. onCreate records startTime and
 * reads the stay time, then initAct styles the screen from a locally stored record and sends the
 * init request. The response handler stores user state and either calls update, which shows the
 * update dialog, or calls startNextAct. startApplication holds the jump to HomeAct until sleepTime
 * milliseconds have passed since startTime, unless a logo tap has already cleared isClick.
 * DownloadFilesTask fetches the package off the main thread, resuming from nPos, checks its
 * signature against this app and launches the installer.
 */
package com.elsaro.app.module.home.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.R;
import com.elsaro.app.activity.ActivityHelper;
import com.elsaro.app.common.MainApp;
import com.elsaro.app.db.IndexActDB;
import com.elsaro.app.manager.EnvMgr;
import com.elsaro.app.manager.JSMgr;
import com.elsaro.app.manager.LogMgr;
import com.elsaro.app.module.common.view.UpdateView;
import com.elsaro.app.util.UrlUtils;
import com.elsaro.app.view.dialog.MyDialog;
import com.welriza.android.common.develop.ICallback;
import com.welriza.android.common.http.HttpReq;
import com.welriza.android.common.http.ImageReq;
import com.welriza.android.common.manager.ActivityMgr;
import com.welriza.android.common.request.DialogReq;
import com.welriza.android.common.utils.DialogUtils;
import com.welriza.android.common.utils.HttpUtils;
import com.welriza.android.common.utils.ImageUtils;
import com.welriza.android.common.utils.SpUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class IndexStartAct extends Activity {
	public static final String SHARESTORE_INDEX_INFOMATION = "sharestore_index_infomation";
	private ImageView logoView;
	private View background;
	private ProgressBar progressBar;
	private String dowloadUrl;
	private String updateRemark;
	private DownloadFilesTask downloadFilesTask;
	/**
	 * Byte offset already written to the download file. It is sent as the Range start and lives in
	 * the activity, so a retry task resumes where the last one stopped; it is reset to 0 when a
	 * finished file fails the signature check.
	 */
	private long nPos = 0;
	private UpdateView mUpdateView;
	private DialogReq dialogReq;
	private Date startTime;
	private boolean mIsEngineInitSuccess = false;
	/**
	 * Milliseconds the splash stays up, counted from startTime. It starts from getOutTime() and is
	 * replaced by a positive SLEEPTIME from the stored record.
	 */
	private int sleepTime;
	/**
	 * Cleared when a logo tap opens HomeAct, so the timed jump in startApplication does not fire a
	 * second time.
	 */
	private boolean isClick = true;
	private SimpleDateFormat sdf = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	/**
	 * Set from the server's version info. When true, declining the update closes the activity
	 * instead of continuing.
	 */
	boolean force = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) { // 第一步：应用程序会调用该方法进入到这里。
		// Taken first so the wait computed in startApplication includes the time spent on layout
		// and on the network request.
		startTime = new Date();
		// Window features must be requested before setContentView, which is why this runs before
		// it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		ActivityMgr.getInstance().addActivity(this);
		setContentView(R.layout.common_start_index);
		logoView = (ImageView) findViewById(R.id.home_body_logo);
		background = findViewById(R.id.background);

		progressBar = (ProgressBar) findViewById(R.id.com_loading_progress);
		progressBar.setVisibility(View.GONE);// 默认进度不会显示
		// Read before initAct because initBackgroup may override it with the record's SLEEPTIME.
		sleepTime = getOutTime();// 获取超时时间
		initAct();
	}

	private void initAct() { 
		// 检测版本升级
		MainApp.getUpdateConfigMgr().checkUpdate();
		initBackgroup();// 第二步：初始化界面
		MainApp.getBaiduMgr().initBaiduMessage(this);// 百度消息推送初始化
		LogMgr.logClientInfo(this, "启动页", "create", false, null);
		systemInit("nortevia");// 从服务器端获取是否需要更新安装包
	}

	/**
	 * 初始化背景图片(服务器端返回的一些图片显示)
	 */
	private void initBackgroup() {
		try {
			// The record holds a STARTTIME/ENDTIME window in yyyy-MM-dd HH:mm:ss plus display
			// settings. Null keeps the layout's defaults.
			final JSONObject jo = IndexActDB.getInstance().getDate(this);
			if (jo != null) {
				String startTime = jo.getString("STARTTIME");
				String endTime = jo.getString("ENDTIME");
				// A missing or malformed time throws, and the outer catch then skips all of the
				// customizing.
				Date startDate = sdf.parse(startTime);
				Date endDate = sdf.parse(endTime);
				Date date = new Date();
				Log.d("IndexStart", startDate.toLocaleString());
				Log.d("IndexStart", endDate.toLocaleString());
				Log.d("IndexStart", date.toLocaleString());

				// Both ends are inclusive. A record whose window has passed is ignored entirely,
				// including its stay time and its click target.
				if (date.getTime() >= startDate.getTime()
						&& date.getTime() <= endDate.getTime()) {
					// 获取启动页停留时间
					int time = jo.getIntValue("SLEEPTIME");
					if (time > 0) {
						sleepTime = time;// 获得超时时间
					}
					try {
						// 获取起始背景颜色
						
						int color  = Color.parseColor(jo.getString("COLOR"));
						background.setBackgroundColor(color);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// 获取图片 服务器端的图片显示(如果没有便加载本地图片)
					String imgUrl = jo.getString("IMG");
					if (StringUtils.isNotBlank(imgUrl)) {
						imgUrl = UrlUtils.getImgUrl(imgUrl);
						ImageReq req = new ImageReq(logoView, imgUrl);
						// Shown if the server image fails to load.
						req.setFailedBitmap(R.drawable.welcome_cch);
						ImageUtils.get(this, req);
					}
					
					final String path = jo.getString("PATH");// 获得路径
					if (StringUtils.isNotBlank(path)) {
						// A tap opens HomeAct with PATH and PARAMS in the bundle and clears
						// isClick, which cancels the pending timed jump.
						logoView.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								JSMgr js = new JSMgr(IndexStartAct.this);
								Bundle bundle = new Bundle();
								String params = jo.getString("PARAMS");
								js.setParams(bundle, params);
								bundle.putString("PATH", path);
								ActivityHelper.replaceAct(IndexStartAct.this,
										HomeAct.class, bundle);
								isClick = false;
							}
						});
					}

				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("deprecation")
	private void systemInit(String client) {
		// 系统初始化 服务器与客户端进行通信及更新
		Map<String, String> params = new HashMap<String, String>();
		// If the package lookup fails, the request is sent without versionCode.
		try {
			PackageInfo info = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			int curVersionCode = info.versionCode;
			params.put("versionCode", curVersionCode + "");
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		params.put("imei", MainApp.getDeviceMgr().getDeviceInfo().getImei());
		HttpReq req = new HttpReq(EnvMgr.getAppCtx()
				+ "/SysAction/initNew.do?client=" + client, params);
		// The Handler is created on the main thread here, so the response arrives there and UI and
		// navigation calls are allowed.
		HttpUtils.get(this, req, new Handler() {
			public void handleMessage(Message msg) {
				String rp = msg.getData().getString("response");
				JSONObject jo = JSONObject.parseObject(rp);
				boolean success = jo.getBooleanValue("success");
				// On failure the user is warned, but the app still goes on without the skip flag,
				// so the normal timed splash applies.
				if (success) {
					String resultStr = jo.getString("result");
					JSONObject result = JSONObject.parseObject(resultStr);
					JSONObject user = result.getJSONObject("user");
					// A response without a user object is treated by setUserInfo as logged out.
					setUserInfo(user);
					JSONObject version = result.getJSONObject("version");

					boolean isupdate = version.getBooleanValue("isUpdate");
					if (isupdate) {
						update(version);
					} else {
						startNextAct(false);
					}
				} else {
					Toast.makeText(IndexStartAct.this, "网络不给力！",
							Toast.LENGTH_SHORT).show();
					startNextAct(false);
				}

			}
		});
	}
    
	/**
	 * 准备进入主界面
	 * @param isJump//是否跳过介绍面
	 */
	private void startApplication(boolean isJump) {
		// False after a logo tap; the other screen is already open, so nothing happens here.
		if (isClick) {// 判断是否可点击
			if (isJump) {
				ActivityHelper.replaceAct(IndexStartAct.this, HomeAct.class, null);
			}else {
				//需要获取显示的时间
				Date now = new Date();
				long loadTime = now.getTime() - startTime.getTime();
				// Example: sleepTime 2500 and loadTime 900 give a 1600 ms delay, while loadTime
				// 3000 jumps at once.
				if (loadTime < sleepTime) {
					//计算剩余休眠时间
					long wait = sleepTime - loadTime;
					if (wait < 0) {
						wait = 0;
					}
					//首页延时
					new Handler().postDelayed(new Runnable() {
						
						@Override
						public void run() {
							// Checked again because the logo may be tapped during the delay.
							if (isClick) {
								//跳主页面
								ActivityHelper.replaceAct(IndexStartAct.this, HomeAct.class, null);
							}
						}
					}, wait);
				}else {
					ActivityHelper.replaceAct(IndexStartAct.this, HomeAct.class, null);
				}
			}
		}

	}
	/**
	 * 总的跳转时间，如果加载时间少时需要将休眠时间控制在这个时间内
	 * @return 总休眠时间
	 */
	private int getOutTime() {
		try {
			//获取时间
			String time = SpUtils.getString(this, "IndexStartAct_sleepTime");
			// isNumeric rejects null, empty strings, signs and decimals, so only plain digit
			// strings are used. A number too large for int throws and falls through to the
			// default.
			if (StringUtils.isNumeric(time)) {
				return Integer.parseInt(time);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 2500;//默认休眠2.5秒
	}

	/**
	 * With user data, the car info is stored. Without it, user info is cleared if car info exists;
	 * otherwise the user is logged out.
	 */
	private void setUserInfo(JSONObject user) {
		if (user != null) {
			// 登录用户信息
			MainApp.getCarMgr().setJSONCarInfo(user);// 设置车辆信息
		} else {
			// 退出用户信息
			if (MainApp.getCarMgr().getCarInfo() != null) {
				MainApp.getUserMgr().clearUserInfo();
			} else {
				MainApp.getUserMgr().logOut();
			}
		}
	}

	private void update(JSONObject version) {
		// 触发版本更新
		String name = StringUtils.trimToEmpty(version.getString("name"));
		String remark = StringUtils.trimToEmpty(version.getString("remark"));
		force=version.getBooleanValue("force");
		// 获取更新信息
		updateRemark=name+"\n"+remark;

		// Example: path pkg/app.apk becomes <ctx>/pkg/app.apk?appId=…, and a path that already
		// contains ? gets &appId=… appended instead.
		dowloadUrl = EnvMgr.getAppCtx() + "/" + version.getString("path");

		if (dowloadUrl.indexOf("?") > -1) {
			dowloadUrl += "&";
		} else {
			dowloadUrl += "?";
		}
		dowloadUrl += "appId=" + MainApp.appId;

		int versionCode = version.getIntValue("version");
		int savedVersion = 0;
		// 判断版本号跳过此次更细 或 确定更新
		if (force || (savedVersion = SpUtils.getInt(this,
				UpdateView.KEY_)) != versionCode) {
			// The view and the dialog request are built once and reused if update runs again.
			if (dialogReq == null) {
				mUpdateView = new UpdateView(this);
				mUpdateView.setData(version);
				mUpdateView.setCallback(new ICallback() {
					@Override
					public void onCallback(Object... objects) {
						if (objects != null && objects.length > 0) {
							// The first argument is parsed as an int. 1 starts the download; any
							// other value declines.
							int result = Integer.parseInt(objects[0] + "");
							if (result == 1) {
								// 开启下载升级包
								downloadFilesTask = new DownloadFilesTask(
										IndexStartAct.this, dowloadUrl);
								// Navigation is then left to DownloadFilesTask, which either opens
								// the installer or offers a retry.
								downloadFilesTask.execute(new String[0]);
								if (dialogReq != null) {
									dialogReq.dismiss();
								}
							} else {
								if (dialogReq != null) {
									dialogReq.dismiss();
									// A declined optional update continues with the skip flag,
									// while a declined forced update closes the splash.
									if (!force) {
										startNextAct(true);// 跳过版本更新
									}else {
										IndexStartAct.this.finish();
									}
								}
							}
						}
					}
				});
				dialogReq = new DialogReq(mUpdateView);
			}
			DialogUtils.showDialog(this, dialogReq);
		} else {
			// 跳过版本更新
			startNextAct(true);
		}
	}

	/**
	 * On a first visit the welcome pages open whatever isJump is. Otherwise startApplication
	 * chooses between an immediate and a delayed home jump.
	 */
	private void startNextAct(boolean isJump) {
		//进入首页  跳不跳过介绍页
		if (MainApp.isFirstVisit()) {
			ActivityHelper.replaceAct(this, WelComeAct.class, null);
		} else {
			startApplication(isJump);
		}
	}

	/**
	 * Builds a MyDialog with the same decline and confirm behavior as the UpdateView callback in
	 * update.
	 */
	private View creatView(String remark) {
		MyDialog dialog = new MyDialog(this);

		dialog.setTitle(getString(R.string.check_new_version));
		dialog.setBody(remark);

		dialog.setLeftButtonText("下次再说", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialogReq != null) {
					dialogReq.dismiss();
					if (!force) {
						startNextAct(true);
					}else {
						IndexStartAct.this.finish();
					}
				}
			}
		});
		dialog.setRightButtonText("确认升级", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 开启下载
				downloadFilesTask = new DownloadFilesTask(IndexStartAct.this,
						dowloadUrl);
				downloadFilesTask.execute(new String[0]);
				if (dialogReq != null) {
					dialogReq.dismiss();
				}
			}
		});

		return dialog;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Returns true only when the archive parses, declares this app's package name and carries a
	 * signature array equal to the installed app's. Any missing piece yields false.
	 */
	private boolean isSignedLikeThisApp(File apk) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(),
				PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null
				|| archive.signatures.length == 0
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo own = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			// Arrays.equals requires the same length, the same order and equal Signature entries.
			return Arrays.equals(own.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 下载升级安装包
	 */
	class DownloadFilesTask extends AsyncTask<String, Integer, Boolean> {

		private String urlString;
		private String filename, filePath;
		private Context context;

		/**
		 * The task is constructed on the main thread, so it can show and reset the progress bar
		 * here before execute runs.
		 */
		public DownloadFilesTask(Context context, String url) {
			progressBar.setVisibility(View.VISIBLE);
			progressBar.setProgress(0);
			this.context = context;
			this.urlString = url;
			this.filename = "NorteVia.apk";
			this.filePath = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/Download";
		}

		public void attach(Context context) {
			this.context = context;
		}

		public void detach() {
			this.context = null;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				URL url = new URL(urlString);
				URLConnection connection = url.openConnection();
				// http利用java的流连接方式会自己维护一个缓存
				connection.setRequestProperty("Accept-Encoding", "identity");
				// http同一个连接断了再连接可以访问
				connection.setRequestProperty("connection", "close");// 设置关闭,防止多个线程同时访问一个connection

				// 设置获取实体数据的范围
				connection.setRequestProperty("Range", "bytes=" + nPos + "-");
				// 尝试连接
				connection.connect();
				// The content length covers only the remaining bytes, so nPos is added to get the
				// full size: 4000 already saved plus 6000 remaining gives 10000.
				long lenghtOfFile = connection.getContentLength() + nPos;
				File dir = new File(filePath);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				File file = new File(dir, filename);

				// 如果nPos为0并且文件存在那么删除此文件
				if (nPos == 0 && file.exists()) {
					file.delete();
				}
				InputStream input = new BufferedInputStream(
						connection.getInputStream());
				RandomAccessFile output = new RandomAccessFile(file, "rw");
				byte data[] = new byte[1024];

				/**
				 * 得到本地文件存储最后的位置。
				 */
				output.seek(nPos);
				int count = 0;
				while ((count = input.read(data)) != -1) {
					output.write(data, 0, count);
					// 每次读取都累计，否则客户端停止后再次启动会出现，已下载完成变少的问题。
					nPos += count;
					// Example: nPos 2500 of 10000 publishes 25.
					publishProgress((int) (nPos * 100 / lenghtOfFile));
				}
				output.close();
				input.close();
				// A file that fails the signature check is deleted and nPos is reset, so a retry
				// starts from zero.
				if (nPos > 0 && !isSignedLikeThisApp(file)) {
					file.delete();
					nPos = 0;
					return false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			// If nothing has been written, nPos stays 0 and the result counts as failure.
			return nPos > 0;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			// Runs on the main thread, so the bar can be updated directly.
			progressBar.setProgress(progress[0]);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				// 执行安装文件程序
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// Opens the package installer on the saved file, then finishes the splash so it is
				// not returned to.
				intent.setDataAndType(Uri.fromFile(new File(filePath, filename)),
						"application/vnd.android.package-archive");

				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				IndexStartAct.this.startActivity(intent);
				IndexStartAct.this.finish();
			} else {
				// On failure the user can retry with the same URL or close the splash.
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("下载失败");
				// 是否重试下载
				builder.setMessage("是否尝试再次更新？点击取消退出软件。");
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 直接退出软件
						IndexStartAct.this.finish();
					}
				});

				builder.setPositiveButton("重试", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The new task resumes from the activity's nPos, not from zero.
						downloadFilesTask = new DownloadFilesTask(
								IndexStartAct.this, urlString);
						downloadFilesTask.execute(new String[0]);
					}
				});

				AlertDialog ad = builder.create();
				ad.show();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Wrapped so that an error in the analytics manager cannot break the lifecycle call.
		try {
			MainApp.getUmengMgr().onPause(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Same guard as in onPause.
		try {
			MainApp.getUmengMgr().onResume(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
