/*
 * Shows the signed-in user's profile (head picture, nickname, masked mobile number and city) and
 * starts the flows that change each of them. Text comes from the app's user and location managers.
 * Clicks open dialogs, or start activities through the hosting Activity with request codes kept
 * here. The public refresh, clip and upload methods re-enter the flow once those results are
 * handled. Nickname and head-picture changes go to the server, and the one changeHandler applies
 * each JSON reply, tagged by its request's what value.
 */
package com.elsaro.app.module.mine.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.R;
import com.elsaro.app.activity.ActivityHelper;
import com.elsaro.app.common.MainApp;
import com.elsaro.app.common.UserInfo;
import com.elsaro.app.manager.EnvMgr;
import com.elsaro.app.manager.LogMgr;
import com.elsaro.app.module.common.ActResult;
import com.elsaro.app.module.common.activity.DistrictSelectAct;
import com.elsaro.app.module.mine.activity.MineChangePhoneAct;
import com.elsaro.app.module.mine.activity.MineHeadPicClipAct;
import com.elsaro.app.module.mine.activity.MineUpdatePswAct;
import com.welriza.android.common.develop.ICallback;
import com.welriza.android.common.http.FileReq;
import com.welriza.android.common.http.HttpReq;
import com.welriza.android.common.http.ImageReq;
import com.welriza.android.common.pojo.LocationInfo;
import com.welriza.android.common.request.DialogReq;
import com.welriza.android.common.utils.DialogUtils;
import com.welriza.android.common.utils.EmojiFilter;
import com.welriza.android.common.utils.FileUtils;
import com.welriza.android.common.utils.HttpUtils;
import com.welriza.android.common.utils.ImageUtils;
import com.welriza.android.common.widget.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 用户信息页面
 */
public class MineUserInfoView extends FrameLayout implements View.OnClickListener, ICallback {

	private View changePic;// 更改图像
	private View changeName;// 更改名称
	private View changeMobile;// 更改绑定手机
	private View changeCity;// 更改所在地
	private View changePsw;// 更改密码
	private CircleImageView userPic;// 用户头像
	private TextView nameText;// 用户名称
	private TextView mobileText;//手机号
	private TextView cityText;// 城市
	private UserInfo userInfo;// 用户信息
	/**
	 * Holds whichever dialog request was shown last; the name and head-picture dialogs both
	 * overwrite it, and their callbacks dismiss through it.
	 */
	private DialogReq req;

	/**
	 * Tags set on the HTTP requests so that changeHandler can tell a nickname reply from a
	 * head-picture reply.
	 */
	private static final int WHAT_CHANGENICKNAME = 11;// 修改昵称
	private static final int WHAT_CHANGENICKPIC = 22;// 修改头像
	/**
	 * Request codes for startActivityForResult; a View receives no activity results, so they come
	 * back to the hosting Activity.
	 */
	public static final int WHAT_CLIP = 222;// 图像剪切
	public static final int WHAT_CAMERA = 66;
	public static final int CHANGE_PHONE=444;//更改手机号
	public static final int SELECT_PIC_BY_PICK_PHOTO = 333;// 相册选择

	private String headPic;// 用户头像URL
	/**
	 * Both are filled by startCamera and point at the file the camera is told to write.
	 */
	private Uri imageFilePath;
	private String picFilePath = "";

	public MineUserInfoView(Context context) {
		super(context);
		initView();
	}

	public MineUserInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		// attachToRoot is true, so the layout becomes this FrameLayout's child and the
		// findViewById calls below can find its views.
		LayoutInflater.from(getContext()).inflate(R.layout.mine_user_info, this, true);
		userPic = (CircleImageView) findViewById(R.id.mine_users_pic);
		userPic.setOnClickListener(this);
		nameText = (TextView) findViewById(R.id.user_nick_name);
		mobileText=(TextView)findViewById(R.id.mine_user_info_mobile);
		cityText = (TextView) findViewById(R.id.mine_user_info_city);
		changePic = findViewById(R.id.mine_user_info_change_pic);
		changePic.setOnClickListener(this);
		changeName = findViewById(R.id.mine_user_info_change_name);
		changeName.setOnClickListener(this);
		changeMobile=findViewById(R.id.mine_user_change_phone);
		changeMobile.setOnClickListener(this);
		changeCity = findViewById(R.id.mine_user_change_city);
		changeCity.setOnClickListener(this);
		changePsw = findViewById(R.id.mine_user_change_psw);
		changePsw.setOnClickListener(this);
		LogMgr.getInstance(getContext()).logClientInfo(
		        "MineUserInfoView");
		// Runs last because it fills the text views found above.
		initInfo();
	}

	/** 初始化 */
	private void initInfo() {
		// Cached because onClick reads the mobile number from it; the refresh methods reassign it
		// so that read stays current.
		userInfo = MainApp.getUserMgr().getUserInfo();
		nameText.setText(userInfo.getNickname());
		mobileText.setText(secrectMobile(userInfo.getMobilephone()));
		// With no last location the city text keeps its layout default.
		if (MainApp.getLocationMgr().getLastLocationInfo() != null) {
			LocationInfo info = MainApp.getLocationMgr().getLastLocationInfo();
			cityText.setText(info.getCityName());
		}
		headPic = userInfo.getHeadPic();
		if (StringUtils.isNotBlank(headPic)) {
			// A relative path is prefixed with the image server context, e.g. "a.jpg" becomes that
			// context followed by "a.jpg"; full http or https URLs are used unchanged.
			if (!headPic.startsWith("http://") && !headPic.startsWith("https://")) {
				headPic = EnvMgr.getImageServerCtx() + headPic;
			}
			ImageReq req = new ImageReq(userPic, headPic);
			req.setFailedBitmap(R.drawable.ico_no_headpic);
			req.setShouldCache(false);
			ImageUtils.get(getContext(), req);
		}
	}

	@Override
	public void onClick(View view) {
		// Tapping the picture row or the picture itself opens the same chooser dialog.
		if (view == changePic) {
			changeHeadPic();// 修改头像
		} else if (view == changeName) {
			changeName();// 修改昵称
		}else if(view==changeMobile){
			//更改手机号
			if(StringUtils.isNotBlank(userInfo.getMobilephone())){
				// The cast requires this view to be created with an Activity context.
				ActivityHelper.toActForResult((Activity)getContext(),MineChangePhoneAct.class, null, CHANGE_PHONE);
			}else{
				Bundle bundle=new Bundle();
				bundle.putString("title", "绑定手机");
				ActivityHelper.toActForResult((Activity)getContext(),MineChangePhoneAct.class, bundle, CHANGE_PHONE);
			}
		} else if (view == changeCity) {
			LogMgr.getInstance(getContext()).logClientInfo(
			        "MineUserInfoView_changeCity");
			showLocationView();
		} else if (view == changePsw) {//修改密碼
			ActivityHelper.toAct((Activity)getContext(),MineUpdatePswAct.class, null);
		} else if (view == userPic) {
			changeHeadPic();
		}
	}
	
	/** 刷新所在地信息 */
	public void refreshCity() {
		LocationInfo locationInfo = MainApp.getLocationMgr().getLastLocationInfo();
		if(locationInfo!=null){
			cityText.setText(locationInfo.getCityName());
		}
	}

	/** 刷新名称 */
	public void refreshName() {
		userInfo = MainApp.getUserMgr().getUserInfo();
		nameText.setText(userInfo.getNickname());
	}
	
	/**刷新绑定手机*/
	public void refreshMobile(){
		userInfo = MainApp.getUserMgr().getUserInfo();
		mobileText.setText(secrectMobile(userInfo.getMobilephone()));
	}

	/**
	 * 修改昵称
	 */
	private void changeName() {
		// 修改昵称
		MineNameChangeDialogView view = new MineNameChangeDialogView(getContext());
		view.setSumbitCallback(sumbitCallback);
		view.setCancelCallback(cancelCallback);
		req = new DialogReq(view);
		req.setFocusable(true);
		DialogUtils.showDialog(getContext(), req);
	}

	/**
	 * 修改头像
	 */
	private void changeHeadPic() {
		MineHeadPicChoiceDialogView showView = new MineHeadPicChoiceDialogView(getContext());
		showView.setAlbumCallback(this);
		showView.setPhotoCallback(this);
		req = new DialogReq(showView);
		DialogUtils.showDialog(getContext(), req);
	}

	@Override
	public void onCallback(Object... objects) {
		// Expects at least two arguments, the dialog view and an action string; only the
		// head-picture chooser is acted on.
		Object obj1 = objects[0];
		Object obj2 = objects[1];
		if (obj1 instanceof MineHeadPicChoiceDialogView) {
			if (obj2.toString().equals("album")) {// 相册选取/上传
				LogMgr.getInstance(getContext()).logClientInfo("MineHeadPicChoiceDialogView_startSelectPhoto");
				startSelectPhoto();
				// The chooser is dismissed only after the picker or camera has been launched.
				if (req != null) {
					req.dismiss();
				}
			} else if (obj2.toString().equals("photo")) {// 拍照上传
				LogMgr.getInstance(getContext()).logClientInfo("MineHeadPicChoiceDialogView_startCamera");
				startCamera();
				if (req != null) {
					req.dismiss();
				}
			}
		}
	}

	/** 打开相册 */
	public void startSelectPhoto() {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		((Activity) getContext()).startActivityForResult(intent,
				SELECT_PIC_BY_PICK_PHOTO);
	}

	/** 启动手机相机拍摄照片作为头像 */
	private void startCamera() {
		try {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File dir = new File(getSDPath());
			// The directory must exist before the camera app tries to write into it.
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// A fixed file name, so each capture overwrites the previous one.
			picFilePath = getSDPath() + "userPic.jpg";
			File mCurrentPhotoFile = new File(picFilePath);
			imageFilePath = Uri.fromFile(mCurrentPhotoFile);
			// With EXTRA_OUTPUT the camera writes the full image to this file instead of returning
			// it in the result intent, so later steps read imageFilePath.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageFilePath);
			((Activity) getContext()).startActivityForResult(intent,WHAT_CAMERA);
		} catch (Exception e) {
			// Any failure while preparing or launching the camera intent ends here, with nothing
			// started.
			Toast.makeText(getContext(), "您的相机暂时无法使用！", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 获取保存图片的目录
	 */
	private String getSDPath() {
		File sdDir = null;
		// Only when external storage is mounted is sdDir set to its root.
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);// 判断sd卡是否存在
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory();// 获取跟目录
		}
		return sdDir.toString() + "/chelaiw/Camera/";
	}

	/**
	 * 剪切头像
	 */
	public void startPicClip() {
		// Reuses the URI stored by startCamera, so it needs startCamera to have run earlier in
		// this same instance.
		startPicClip(imageFilePath);
	}

	/**
	 * 剪切头像
	 */
	public void startPicClip(Uri imageFilePath) {
		try {
			// The clip activity receives both the filesystem path and the URI itself.
			String picFilePath = imageFilePath.getPath();
			Bundle bundle = new Bundle();
			bundle.putString("imgPath", picFilePath);
			bundle.putParcelable("imgPathUri", imageFilePath);
			ActivityHelper.toActForResult((Activity) getContext(),MineHeadPicClipAct.class, bundle, WHAT_CLIP);
		} catch (Exception e) {
			Toast.makeText(getContext(), "", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 头像上传
	 * 
	 * @param path
	 * @param fileName
	 */
	private void ImageUpload(String path, String fileName) {
		try {
			// Sent as a multipart upload with fileName both as a form parameter and as the part
			// name of the single image file.
			String url = EnvMgr.getAppCtx() + "/UserAction/auth/changeHeadPic.do";
			Map<String, String> params = new HashMap<String, String>();
			params.put("fileName", fileName);
			List<File> imgList = new ArrayList<File>();
			imgList.add(new File(path));
			FileReq fileReq = new FileReq(url);
			fileReq.setParams(params);
			fileReq.addFile(fileName,imgList);
			fileReq.setShowMask(true);
			// This tag routes the reply to the head-picture case of changeHandler; setShowMask
			// shows a blocking mask during the upload.
			fileReq.setWhat(WHAT_CHANGENICKPIC);
			FileUtils.getInstance(getContext()).upload(getContext(), fileReq, changeHandler);
		} catch (Exception e) {
			Toast.makeText(getContext(), "头像上传失败", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}

	// 处理修改昵称/头像的请求结果
	Handler changeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Both request kinds deliver the raw JSON reply under the "response" key of the
			// message data.
			String rp = msg.getData().getString("response");
			JSONObject jo = JSONObject.parseObject(rp);
			switch (msg.what) {
			case WHAT_CHANGENICKNAME:// 修改昵称
				// On success "result" holds the updated user record, which is stored before the
				// nickname is re-read; otherwise the server's "msg" is shown.
				if (jo.getBooleanValue("success")) {
					setUserIofo(jo.getJSONObject("result"));
					refreshName();
					// 提示修改成功
					Toast.makeText(getContext(), "修改成功", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getContext(), jo.getString("msg"), Toast.LENGTH_SHORT).show();
				}
				break;
			case WHAT_CHANGENICKPIC:// 修改头像
				if (jo.getBooleanValue("success")) {
					// The old picture URL is built and evicted before the stored user is replaced,
					// because afterwards its path is no longer known.
					UserInfo u = MainApp.getUserMgr().getUserInfo();
					String img_url = EnvMgr.getImageServerCtx() + "/" + u.getHeadPic();
					ImageUtils.getInstance(getContext()).clearCache(img_url);
					setUserIofo(jo.getJSONObject("result"));
					// Read again after setUserIofo so the new head picture path is used, then that
					// URL is evicted too and loaded with caching off.
					UserInfo user = MainApp.getUserMgr().getUserInfo();
					String url = EnvMgr.getImageServerCtx() + "/" + user.getHeadPic();
					ImageUtils.getInstance(getContext()).clearCache(url);
					ImageReq req = new ImageReq(userPic, url);
					req.setFailedBitmap(R.drawable.ico_no_headpic);
					req.setShouldCache(false);
					ImageUtils.get(getContext(), req);
					// 提示修改成功
					Toast.makeText(getContext(), "修改成功", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getContext(), jo.getString("msg"), Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}
	};
	
	
	private ICallback resule = new ICallback() {

		@Override
		public void onCallback(Object... objects) {
			if(objects!=null && objects.length>0){
				JSONObject district = (JSONObject) objects[0];
				LocationInfo locationInfo = new LocationInfo();
				locationInfo.setCityCode(district.getString("CITY"));
				locationInfo.setCityName(district.getString("CITY_NAME"));
				locationInfo.setUpdateTime(new Date());
				MainApp.getLocationMgr().setLocationInfo(locationInfo);
				refreshCity();
			}
			if(req!=null){
				req.dismiss();
			}
		}
		
	};

	/**
	 * 昵称修改确认
	 */
	private ICallback sumbitCallback = new ICallback() {
		@Override
		public void onCallback(Object... objects) {
			// The entered nickname is the third callback argument.
			String name = objects[2].toString();
			LogMgr.getInstance(getContext()).logClientInfo("MineUserInfoView_name_sure");
			// 保存修改名称
			saveUserName(name);
			if (req != null) {
				req.dismiss();
			}
		}

	};

	private ICallback cancelCallback = new ICallback() {
		@Override
		public void onCallback(Object... objects) {
			if (req != null) {
				req.dismiss();
			}
		}
	};

	/**
	 * 保存修改名称
	 * 
	 * @return void
	 */
	private void saveUserName(String userName) {
		// A name containing emoji is rejected locally, so no request is sent.
		if (EmojiFilter.containsEmoji(userName)) {
			Toast.makeText(this.getContext(), "暂不支持表情", Toast.LENGTH_SHORT)
					.show();
		} else {
			Map<String, String> map = new HashMap<String, String>();
			map.put("nickname", userName);
			HttpReq req = new HttpReq(EnvMgr.getAppCtx()
					+ "/UserAction/auth/changeNickname.do", map);
			req.setShowMask(true);
			req.setWhat(WHAT_CHANGENICKNAME);
			// The reply arrives in changeHandler under WHAT_CHANGENICKNAME, which stores the
			// result and calls refreshName.
			HttpUtils.post(this.getContext(), req, changeHandler);
		}
	}

	
	/** 隐藏手机号 */
	private String secrectMobile(String mobile) {
		// Blank input yields "". Otherwise characters at indexes 3 to 6 become "****", e.g.
		// "12345678901" becomes "123****8901".
		String s = "";
		if (StringUtils.isNotBlank(mobile)) {
			StringBuffer str = new StringBuffer(mobile);
			str.replace(3, 7, "****");
			s = str.toString();
		}
		return s;
	}

	/**
	 * 显示所在位置选择
	 * 
	 * @return void
	 */
	private void showLocationView() {
		Bundle bundle = new Bundle();
		// The SELECTCITY flag goes to the district picker, whose result returns under
		// ActResult.DistrictSelectRequestCode.
		bundle.putBoolean("SELECTCITY", true);
		ActivityHelper.toActForResult((Activity) getContext(), DistrictSelectAct.class, bundle, ActResult.DistrictSelectRequestCode);
	}

	/** 开始上传头像 */
	public void startUploadImg(Intent data) {
		try {
			// Reads the "fileName" and "filePath" extras from the given intent; any exception,
			// including a null intent, is printed and no upload starts.
			String fileName = data.getStringExtra("fileName");
			String filePath = data.getStringExtra("filePath");
			ImageUpload(filePath, fileName);// 执行图像上传
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 保存用户信息 */
	private void setUserIofo(JSONObject result) {
		// Stores through the user manager, which refreshName and refreshMobile later read back
		// from.
		MainApp.getUserMgr().setUserIofo(result);
	}
	
}
