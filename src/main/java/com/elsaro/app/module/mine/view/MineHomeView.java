/*
 * Builds the user's home panel: a header with a name, a head picture and a login button, five
 * badge icons for order and cart counts, and a menu list that loads itself on construction.
 * refreshData fills the header from the current UserInfo and then requests the order counts
 * whether or not a user is logged in. That request goes out through HttpUtils tagged
 * WHAT_GETUSERINFO. The reply arrives on a lazily created handler, which parses it and passes it
 * to updateUserInfo to set the badges.
 */
package com.elsaro.app.module.mine.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.R;
import com.elsaro.app.activity.ActivityHelper;
import com.elsaro.app.common.MainApp;
import com.elsaro.app.common.UserInfo;
import com.elsaro.app.data.JsonParse;
import com.elsaro.app.manager.EnvMgr;
import com.elsaro.app.manager.JSMgr;
import com.elsaro.app.manager.LogMgr;
import com.elsaro.app.module.common.activity.RegisterAct;
import com.elsaro.app.module.home.view.NavImageView;
import com.elsaro.app.module.mine.activity.MineUserInfoAct;
import com.welriza.android.common.http.HttpReq;
import com.welriza.android.common.http.ImageReq;
import com.welriza.android.common.pojo.LocationInfo;
import com.welriza.android.common.utils.HttpUtils;
import com.welriza.android.common.utils.ImageUtils;
import com.welriza.android.common.widget.CircleImageView;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 我的首页面
 */
public class MineHomeView extends FrameLayout implements View.OnClickListener {
	private TextView userName = null;
	private Button loginBtn;
	private NavImageView mineCart;
	private NavImageView toPay;
	private NavImageView toDelevery;
	private NavImageView toRecever;
	private NavImageView toComment;
	private View messageView;
	private TextView messageNum;
	private ImageView messageemail;
	private CircleImageView userPic;
	private MineHomeMenuListView grid;
	public static final int TO_CHILDREN_CLASS_ORDER = 1;

	public MineHomeView(Context context) {
		super(context);
		initView(context);
	}

	private static final int WHAT_GETUSERINFO = 1;
	private Handler handler;
	private JsonParse parse;
	private JSMgr jsMgr;

	private void initView(Context context) {
		// Inflating with attachToRoot true makes the layout's views children of this FrameLayout,
		// which is why the findViewById calls below find them.
		LayoutInflater.from(context).inflate(R.layout.mine_home_view, this,
				true);
		this.userName = (TextView) this.findViewById(R.id.mine_home_user_name);
		userPic = (CircleImageView) this
				.findViewById(R.id.mine_home_user_headpic);
		userPic.setOnClickListener(this);
		this.mineCart = (NavImageView) this.findViewById(R.id.mine_home_cart);
		mineCart.setOnClickListener(this);
		toPay = (NavImageView) this.findViewById(R.id.mine_home_topay);
		toPay.setOnClickListener(this);
		toDelevery = (NavImageView) this.findViewById(R.id.mine_home_todeliver);
		toDelevery.setOnClickListener(this);
		toRecever = (NavImageView) this.findViewById(R.id.mine_home_toreceive);
		toRecever.setOnClickListener(this);
		toComment = (NavImageView) this.findViewById(R.id.mine_home_tocomment);
		toComment.setOnClickListener(this);

		messageView = this.findViewById(R.id.messageview);// 消息

		messageNum = (TextView) this.findViewById(R.id.messagenum);// 数字 消息数
		messageemail = (ImageView) this.findViewById(R.id.messageemail);

		btnLayout = findViewById(R.id.login_btn_layout);
		loginBtn = (Button) this.findViewById(R.id.login_button);
		loginBtn.setOnClickListener(this);
		grid = (MineHomeMenuListView) this.findViewById(R.id.menu_list);
		grid.setClickable(true);
		// The menu list is filled once here; refreshData below does not reload it.
		grid.refreshData();

		LogMgr.getInstance(getContext()).logClientInfo("MineHomeView");
	}

	private View btnLayout;

	public void refreshData() {
		UserInfo user = MainApp.getUserMgr().getUserInfo();

		// Without a user, the badges are cleared, the head picture is hidden and the login layout
		// is shown. The order-count request at the end is still sent.
		if (user == null) {
			// 未登录时，以下都是空的
			toPay.setMessage(null);
			toDelevery.setMessage(null);
			toRecever.setMessage(null);
			toComment.setMessage(null);
			mineCart.setMessage(null);
			userPic.setVisibility(View.GONE);
			messageemail.setVisibility(View.GONE);

			btnLayout.setVisibility(View.VISIBLE);
			userName.setText("欢迎来到宠车会");
		} else {
			messageemail.setVisibility(View.GONE);
			userPic.setVisibility(View.VISIBLE);

			btnLayout.setVisibility(View.GONE);

			// A nickname of only spaces counts as blank, so the user name is shown instead.
			if (StringUtils.isBlank(user.getNickname())) {// 昵称为空时用用户名
				userName.setText(user.getUserName());
			} else {
				userName.setText(user.getNickname());
			}

			// The picture URL is the image server context with the stored head picture path
			// appended as is. Caching is off, so a changed picture shows on the next refresh, and
			// the fallback drawable covers a failed load.
			ImageReq req = new ImageReq(userPic, EnvMgr.getImageServerCtx()
					+ user.getHeadPic());
			req.setFailedBitmap(R.drawable.ico_no_headpic);
			req.setShouldCache(false);
			ImageUtils.get(getContext(), req);
		}
		loadData(user);
	}

	private void loadData(UserInfo user) {
		String url = EnvMgr.getAppCtx() + "/UserAction/getUserOrderInfo.do";
		Map<String, String> params = new HashMap<String, String>();

		LocationInfo info = MainApp.getLocationMgr().getLastLocationInfo();
		if (info != null) {
			params.put("geo",
					info.getLongitude() + "," + info.getLatitude());
		}

		HttpReq req = new HttpReq(url);
		req.setParams(params);

		// There is no mask and no cache, so each refresh fetches fresh counts quietly. The what
		// value routes the reply inside the handler.
		req.setShowMask(false);
		req.setShouldCache(false);
		req.setWhat(WHAT_GETUSERINFO);

		HttpUtils.get(getContext(), req, getMyHandler());
	}

	private Handler getMyHandler() {
		if (handler == null) {
			// The handler is created once and reused. A Handler built with no arguments is bound
			// to the looper of the thread that first calls this method, and the reply body is read
			// from the message data under the key response.
			handler = new Handler() {

				@Override
				public void handleMessage(Message msg) {

					String rp = msg.getData().getString("response");
					JSONObject jo = JSONObject.parseObject(rp);

					switch (msg.what) {
					case WHAT_GETUSERINFO:
						updateUserInfo(jo);
						break;

					default:
						break;
					}

				}
			};
		}
		return handler;
	}

	private void updateUserInfo(JSONObject response) {
		boolean success = response.getBooleanValue("success");
		if (success) {

			JSONObject jo = response.getJSONObject("result");
			// getIntValue gives 0 for a missing key, so an absent count shows as 0. Each count
			// becomes its decimal string, so 3 shows as "3".
			int TO_PAY_NUM = jo.getIntValue("TO_PAY_NUM");
			int TO_DELEVERY_NUM = jo.getIntValue("TO_DELEVERY_NUM");
			int TO_RECEIVE_NUM = jo.getIntValue("TO_RECEIVE_NUM");
			int TO_COMMENT_NUM = jo.getIntValue("TO_COMMENT_NUM");
			int MINE_CART_NUM = jo.getIntValue("MINE_CART_NUM");
			toPay.setMessage(TO_PAY_NUM + "");
			toDelevery.setMessage(TO_DELEVERY_NUM + "");
			toRecever.setMessage(TO_RECEIVE_NUM + "");
			toComment.setMessage(TO_COMMENT_NUM + "");
			mineCart.setMessage(MINE_CART_NUM + "");

		} else {
			// On failure the badges keep their earlier values, and the server's msg text is shown.
			Toast.makeText(getContext(), response.getString("msg"),
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		MainApp.getUserMgr().getUserInfo();

		if (v == userPic) {
			// This cast requires the view's context to be an Activity.
			ActivityHelper.toAct(((Activity) getContext()),
					MineUserInfoAct.class, null);
		} else if (v == loginBtn) {
			ActivityHelper.toAct(((Activity) getContext()),
					RegisterAct.class, null);
		}
	}
}
