/*
 * Shows a share panel with two targets and a cancel area, sends the order's share data out through
 * the app's share manager, and reports each share to the server. Clicking a target reads
 * "shareData" from the JSON given to setData and hands its URL, title, body and image to the share
 * manager, then sends payShare with status 0. The share result arrives later through the callback
 * that init registers on MainApp. On "success" that callback reports status 1, opens the page
 * under "GOTO" if there is one, and signals 2 to rListener. Cancel or a backdrop tap signals 1.
 * setData must run before a target is clicked, because share reads data directly.
 */
package com.elsaro.app.module.shop.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.R;
import com.elsaro.app.common.MainApp;
import com.elsaro.app.manager.EnvMgr;
import com.elsaro.app.manager.JSMgr;
import com.elsaro.app.util.UrlUtils;
import com.welriza.android.common.develop.ICallback;
import com.welriza.android.common.http.HttpReq;
import com.welriza.android.common.utils.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class PaySelectShareView extends FrameLayout implements View.OnClickListener {

	private View wechat, friend;
	private TextView cancle;
	private View selectView;
	private JSONObject data;
	/**
	 * Receives 1 when the panel is cancelled, and 2 after a successful share whose data has
	 * "shareData".
	 */
	private ICallback rListener;
	/**
	 * Sent with every payShare request; if setData never ran, orderId + "" sends the text "null".
	 */
	private String orderId;

	public PaySelectShareView(Context context) {
		this(context, null);
	}

	public PaySelectShareView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.pay_share_select_view, this);
		selectView = findViewById(R.id.pay_share_select_view);
		wechat = findViewById(R.id.pay_share_select_wechat);
		friend = findViewById(R.id.pay_share_select_friend);
		cancle = (TextView) findViewById(R.id.pay_share_select_btn);
		wechat.setOnClickListener(this);
		friend.setOnClickListener(this);
		cancle.setOnClickListener(this);
		selectView.setOnClickListener(this);
		// Share results come back through MainApp rather than from the share calls, so the result
		// callback is registered here as soon as the view is built.
		MainApp.setShareCalback(callback);
	}

	public void setData(JSONObject data, String orderId) {
		try {
			this.orderId = orderId;
			this.data = data;
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View v) {
		// A tap on the outer selectView counts the same as cancel: it only signals 1 and sends no
		// request.
		if (v == cancle || v == selectView) {
			if (rListener != null)
				rListener.onCallback(1);
		} else if (v == wechat) {
			share(1);
		} else if (v == friend) {
			share(2);
		}
	}

	/**
	 * Type 1 sends to a friend; any other value posts to the circle.
	 */
	private void share(int type) {
		JSONObject share;
		share = data.getJSONObject("shareData");
		if (share != null) {
			String shareUrl = share.getString("URL");
			String title = share.getString("TITLE");
			String body = share.getString("BODY");
			String imgUrl = share.getString("IMG");
			imgUrl = UrlUtils.getImgUrl(imgUrl);
			if (type == 1) {
				// 分享至微信好友
				MainApp.getShareMgr().sentWXFriend(getContext(), shareUrl, title, body, imgUrl);
			} else {
				// 分享到朋友圈
				MainApp.getShareMgr().sendWXCircle(getContext(), shareUrl, title, body, imgUrl);
			}
		}
		// Status 0 is sent on every target click, even when "shareData" is missing and nothing was
		// shared; status 1 comes only from the result callback.
		payShare(0);
	}

	private ICallback callback = new ICallback() {

		@Override
		public void onCallback(Object... objects) {
			try {
				if (objects != null && objects.length > 0) {
					// Prefixing "" turns any result object into text, so a null element becomes
					// "null" and does not count as a success.
					String result = "" + objects[0];
					if ("success".equalsIgnoreCase(result)) {
						payShare(1);
						JSONObject share = data.getJSONObject("shareData");
						if (share != null) {
							JSONObject go;
							go = share.getJSONObject("GOTO");
							if (go != null) {
								// 需要跳转
								JSMgr js = new JSMgr(getContext());
								String path = go.getString("PATH");
								js.toAct(path, go);
							}
							// Code 2 is signalled only when "shareData" exists; without it a
							// success still reports status 1 but rListener hears nothing.
							if (rListener != null)
								rListener.onCallback(2);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	public void setrListener(ICallback rListener) {
		this.rListener = rListener;
	}

	private void payShare(int status) {
		// Status 0 marks the start of a share and 1 its success. The mask is turned off so the
		// request runs without blocking the panel.
		String url = EnvMgr.getAppCtx() + "/PayAction/payShare.do";
		Map<String, String> params = new HashMap<String, String>();
		params.put("orderId", orderId + "");
		params.put("status", status + "");
		HttpReq req = new HttpReq(url);
		req.setShowMask(false);
		req.setParams(params);
		HttpUtils.get(getContext(), req, handler);
	}

	/**
	 * The no-argument Handler binds to the thread that creates the view, so the Toasts run there.
	 * On success "message" is shown only if the key is present; on failure "msg" is shown.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			String rp = msg.getData().getString("response");
			JSONObject jo = JSONObject.parseObject(rp);
			if (jo.getBooleanValue("success")) {
				if (jo.containsKey("message")) {
					Toast.makeText(getContext(), jo.getString("message"), Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(getContext(), jo.getString("msg"), Toast.LENGTH_SHORT).show();
			}
		}
	};

}
