/*
 * Loads the order's goods into MineToCommentView and, when the top-right submit is tapped, posts
 * the comments the view collected. On success it returns Mine_ORDER_RESULT to the caller and
 * closes.
 */
package com.elsaro.app.module.mine.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.R;
import com.elsaro.app.activity.BaseActionBarReturnAct;
import com.elsaro.app.manager.EnvMgr;
import com.elsaro.app.module.common.ActResult;
import com.elsaro.app.module.mine.view.MineToCommentView;
import com.welriza.android.common.http.HttpReq;
import com.welriza.android.common.utils.HttpUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 评价订单："orderId"；提交评分和内容后以10601返回
 */
public class MineToCommentAct extends BaseActionBarReturnAct {
	private MineToCommentView view;
	/**
	 * Kept as the string extra and used unchanged both to load the view and to submit.
	 */
	private String orderId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.mine_to_comment_title);
		createRightView(getString(R.string.mine_to_comment_submit));
		orderId = getIntent().getStringExtra("orderId");
		view = new MineToCommentView(this);
		setContentView(view);
		view.refreshData(orderId);
	}

	@Override
	protected void onConfirmClick(View v) {
		// A null or empty list means nothing to send, and the click is ignored without any
		// message.
		List<JSONObject> comments = view.getDatas();
		if (comments == null || comments.isEmpty()) {
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("orderId", orderId);
		// The whole list is serialized into a single comments parameter.
		params.put("comments", JSON.toJSONString(comments));
		HttpReq req = new HttpReq(EnvMgr.getAppCtx() + "/OrderAction/auth/comment.do", params);
		req.setShowMask(true);
		req.setShouldCache(false);
		HttpUtils.post(this, req, handler);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			JSONObject jo = JSONObject.parseObject(msg.getData().getString("response"));
			if (jo.getBooleanValue("success")) {
				Toast.makeText(MineToCommentAct.this, R.string.mine_to_comment_success, Toast.LENGTH_SHORT).show();
				// Reports the submission to the caller. MineOrderAct reloads on any result in any
				// case.
				setResult(ActResult.Mine_ORDER_RESULT);
				finish();
			} else {
				// On failure the server's msg text is shown and the screen stays open so the user
				// can submit again.
				Toast.makeText(MineToCommentAct.this, jo.getString("msg"), Toast.LENGTH_SHORT).show();
			}
		}
	};
}
