/*
 * The Application subclass that keeps process-wide state in static fields: the app context, the
 * manager objects, the web view currently in front and a share callback. onCreate stores the
 * context, sets up EnvMgr, reads appId, rebuilds the paths that depend on it, creates HttpMgr,
 * starts Bugly and sets up the image cache. Most other managers are built lazily on their first
 * getter call, using the stored context. Those getters, along with getCLWPath and the first-visit
 * flags, rely on onCreate having already set myContext.
 */
package com.elsaro.app.common;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

import com.elsaro.app.manager.AddressMgr;
import com.elsaro.app.manager.BaiduMgr;
import com.elsaro.app.manager.BuglyMgr;
import com.elsaro.app.manager.CarMgr;
import com.elsaro.app.manager.EnvMgr;
import com.elsaro.app.manager.HttpMgr;
import com.elsaro.app.manager.QRCodeMgr;
import com.elsaro.app.manager.SecretMgr;
import com.elsaro.app.manager.ShareMgr;
import com.elsaro.app.manager.StringMgr;
import com.elsaro.app.manager.TokenMgr;
import com.elsaro.app.manager.UmengMgr;
import com.elsaro.app.manager.UpdateConfigMgr;
import com.elsaro.app.manager.UpdateMgr;
import com.elsaro.app.manager.UserMgr;
import com.elsaro.app.view.MyWebView;
import com.welriza.android.common.develop.ICallback;
import com.welriza.android.common.manager.DeviceMgr;
import com.welriza.android.common.manager.LocationMgr;
import com.welriza.android.common.utils.ImageUtils;
import com.welriza.android.common.utils.SpUtils;

import java.io.File;

public class MainApp extends Application {
	public static final String TAG = "CCH360";

	/**
	 * Application context set in onCreate and handed to every manager built here; it is null
	 * before onCreate runs.
	 */
	private static Context myContext;
	private static HttpMgr httpMgr;
	private static EnvMgr envMgr;
	private static DeviceMgr deviceMgr;
	private static SecretMgr secretMgr;
	private static UserMgr userMgr;
	private static LocationMgr locationMgr;
	private static UpdateMgr updateMgr;
	private static CarMgr carMgr;
	private static AddressMgr addressMgr;
	private static BaiduMgr baiduMgr;
	private static UpdateConfigMgr updateConfigMgr;
	private static StringMgr stringMgr;
	private static TokenMgr tokenMgr;
	private static ShareMgr shareMgr;
	private static QRCodeMgr qrCodeMgr;
	private static UmengMgr umengMgr;
	private static MyWebView myWebView;
	private static ICallback shareCalback;

	public static String appId;
	public static String appSecret = "APP_SECRET_PLACEHOLDER";
	/**
	 * These paths are built when the class loads, from whatever appId holds at that moment, and
	 * they are rebuilt when onCreate sets appId.
	 */
	public static String downloadPath = "/" + appId + "/download";
	public static String dbFileName = "/" + appId + "/db/db.sql";

	public static final String SHARESTORE_FIRSTVISIT = "sharestore_firstvisit";
	public static final String SHARESTORT_FIRSTSELECTOR = "sharestore_firstselect";

	@Override
	public void onCreate() {
		super.onCreate();
		myContext = getApplicationContext();

		envMgr = EnvMgr.getInstance(myContext);
		// Read with an empty default, e.g. appId "x" gives "/x/download" and "/x/db/db.sql", while
		// a missing appId gives "//download" and "//db/db.sql".
		appId = EnvMgr.getEnvProp("appId", "");
		downloadPath = "/" + appId + "/download";
		dbFileName = "/" + appId + "/db/db.sql";

		httpMgr = new HttpMgr(myContext);

		// bugly
		BuglyMgr buglyMgr = new BuglyMgr(myContext);
		buglyMgr.init();

		// 图片缓存目录
		int freeSpace = 10 * 1024 * 1024;
		// getCLWPath creates only the chelaiw folder, not the image/ folder under it.
		ImageUtils.getInstance(myContext, getCLWPath() + "image/", 0.05f, freeSpace);
	}

	public static Context getMyContext() {
		return myContext;
	}

	public static EnvMgr getEnvMgr() {
		return envMgr;
	}

	public static DeviceMgr getDeviceMgr() {
		// First call builds the manager with myContext and keeps it, and later calls return the
		// same object; the other lazy getters below follow the same pattern.
		if (deviceMgr == null) {
			deviceMgr = new DeviceMgr(myContext);
		}
		return deviceMgr;
	}

	public static SecretMgr getSecretMgr() {
		if (secretMgr == null) {
			secretMgr = new SecretMgr(myContext);
		}
		return secretMgr;
	}

	public static UserMgr getUserMgr() {
		if (userMgr == null) {
			userMgr = new UserMgr(myContext);
		}
		return userMgr;
	}

	public static CarMgr getCarMgr() {
		if (carMgr == null) {
			carMgr = new CarMgr(myContext);
		}
		return carMgr;
	}

	public static LocationMgr getLocationMgr() {
		if (locationMgr == null) {
			// Built with the env property "baidu.key", which defaults to an empty string.
			locationMgr = new LocationMgr(myContext, EnvMgr.getEnvProp("baidu.key", ""));
		}
		return locationMgr;
	}

	public static UpdateMgr getUpdateMgr() {
		if (updateMgr == null) {
			// Uses UpdateMgr.getInstance rather than a constructor, unlike the other getters.
			updateMgr = UpdateMgr.getInstance(myContext);
		}
		return updateMgr;
	}

	public static AddressMgr getAddressMgr() {
		if (addressMgr == null) {
			addressMgr = new AddressMgr(myContext);
		}
		return addressMgr;
	}

	public static BaiduMgr getBaiduMgr() {
		if (baiduMgr == null) {
			baiduMgr = new BaiduMgr(myContext);
		}
		return baiduMgr;
	}
	
	public static UpdateConfigMgr getUpdateConfigMgr(){
		if(updateConfigMgr==null){
			updateConfigMgr=new UpdateConfigMgr(myContext);
		}
		return updateConfigMgr;
	}

	public static StringMgr getStringMgr() {
		if (stringMgr == null) {
			stringMgr = new StringMgr(myContext);
		}
		return stringMgr;
	}

	public static TokenMgr getTokenMgr() {
		if (tokenMgr == null) {
			tokenMgr = new TokenMgr(myContext);
		}
		return tokenMgr;
	}

	public static ShareMgr getShareMgr() {
		if (shareMgr == null) {
			shareMgr = new ShareMgr(myContext);
		}
		return shareMgr;
	}

	public static QRCodeMgr getQrCodeMgr() {
		if (qrCodeMgr == null) {
			qrCodeMgr = new QRCodeMgr(myContext);
		}
		return qrCodeMgr;
	}

	public static UmengMgr getUmengMgr() {
		if (umengMgr == null) {
			umengMgr = new UmengMgr(myContext);
			// init runs once, right after the manager is first built.
			umengMgr.init();
		}
		return umengMgr;
	}

	public static MyWebView getMyWebView() {
		return myWebView;
	}

	public static void setMyWebView(MyWebView mwebview) {
		// WebviewAct calls this in onResume, so it holds the web view resumed last; nothing here
		// clears it.
		myWebView = mwebview;
	}

	public static ICallback getShareCalback() {
		return shareCalback;
	}

	public static void setShareCalback(ICallback callback) {
		shareCalback = callback;
	}

	// 判断是否首次访问商店页面
	public static boolean isFirstVisit() {
		// Returns true while the flag has never been stored or was reset by clearVisited.
		return SpUtils.getBoolean(myContext, SHARESTORE_FIRSTVISIT, true);
	}

	/**
	 * Stores false and returns whatever SpUtils.putBoolean reports.
	 */
	public static boolean setVisited() {
		return SpUtils.putBoolean(myContext, SHARESTORE_FIRSTVISIT, false);
	}

	public static void clearVisited() {
		// Puts the flag back to true, so isFirstVisit reports a first visit again.
		SpUtils.putBoolean(myContext, SHARESTORE_FIRSTVISIT, true);
	}

	/**
	 * This returns "<external storage>/chelaiw/" (or "<app files folder>/chelaiw/" when external
	 * storage is not mounted) and creates that folder if it does not exist yet.
	 * Only the last folder level is created.
	 */
	public static String getCLWPath() {
		File sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory();
		} else {
			// This fallback reads myContext, so it needs onCreate to have run.
			sdDir = myContext.getFilesDir();
		}
		String path = sdDir.toString() + "/chelaiw/";
		File pathFile = new File(path);
		if (!pathFile.exists()) {
			pathFile.mkdir();
		}
		return path;
	}

	/**
	 * 判断sdcard是否存在
	 */
	public static boolean isSdCardexist() {
		// Same mounted-state check getCLWPath uses to pick between external storage and the files
		// folder.
		return Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
	}
}
