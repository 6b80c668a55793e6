/*
 * Adds a "more" image section to the product detail page. The button or autoLoadData calls
 * loadData, which runs only when setGoodsId has stored a non-blank id; it then shows a spinning
 * icon, hides the button and requests getGoodsMore. The reply reaches handler tagged WHAT_INIT and
 * goes to setDetailData, which stops the spinner. On success it appends one image row per result
 * entry, and on failure it brings the button back and shows the server message in a toast. Each
 * row's image is fetched through ImageUtils from the entry's IMG path.
 */
package com.elsaro.app.module.shop.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.beardedhen.androidbootstrap.FontAwesomeText;
import com.elsaro.app.R;
import com.elsaro.app.manager.EnvMgr;
import com.elsaro.app.manager.LogMgr;
import com.welriza.android.common.http.HttpReq;
import com.welriza.android.common.http.ImageReq;
import com.welriza.android.common.utils.HttpUtils;
import com.welriza.android.common.utils.ImageUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class GoodsDetailMoreView extends LinearLayout implements View.OnClickListener {

	private final String modelName = "GoodsDetailMoreView";

	/**
	 * Tags the request so that handler can route its reply to setDetailData.
	 */
	private static final int WHAT_INIT = 1;
	private View moreBtn;
	private FontAwesomeText moreLoadingImg;
	private LinearLayout moreListView;
	private View moreLoadingView;

	/**
	 * Must be set through setGoodsId before loading; while it is blank, loadData does nothing.
	 */
	private String goodsId;

	public GoodsDetailMoreView(Context context) {
		super(context);
		initView();
	}

	public GoodsDetailMoreView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		// The layout is inflated straight into this view, so the lookups below find its children.
		LayoutInflater.from(getContext()).inflate(R.layout.shop_goods_detail_more, this, true);
		setOrientation(LinearLayout.VERTICAL);
		moreBtn = findViewById(R.id.shop_goods_detail_more_btn);
		moreBtn.setOnClickListener(this);
		moreLoadingView = findViewById(R.id.shop_goods_detail_more_loading);
		moreLoadingImg = (FontAwesomeText) findViewById(R.id.shop_goods_detail_more_loading_img);
		moreListView = (LinearLayout) findViewById(R.id.shop_goods_detail_more_list);
		LogMgr.getInstance(getContext()).logClientInfo(modelName);
	}

	@Override
	public void onClick(View v) {
		if (v == moreBtn) {
			loadData();
		}
	}

	/**
	 * Public entry for loading without a tap; it makes the same goodsId check as the button.
	 */
	public void autoLoadData() {
		loadData();
	}

	@SuppressLint("HandlerLeak")
	private void loadData() {
		// A blank id means no request and no spinner, and the button stays as it was.
		if (StringUtils.isNotBlank(goodsId)) {
			moreLoadingView.setVisibility(View.VISIBLE);
			moreLoadingImg.startRotate(getContext(), true, FontAwesomeText.AnimationSpeed.SLOW);
			// Hiding the button stops a second tap from sending another request while one is
			// pending.
			moreBtn.setVisibility(View.GONE);
			String url = new StringBuilder().append(EnvMgr.getAppCtx()).append("/GoodsAction/getGoodsMore.do").toString();
			Map<String, String> params = new HashMap<String, String>();
			params.put("goodsId", goodsId);
			HttpReq req = new HttpReq(url);
			req.setWhat(WHAT_INIT);
			req.setParams(params);
			// The request is sent with setShowMask(false), so the spinner here is the only loading
			// sign.
			req.setShowMask(false);
			HttpUtils.get(getContext(), req, handler);
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String rp = msg.getData().getString("response");
			JSONObject jo = JSONObject.parseObject(rp);
			switch (msg.what) {
			case WHAT_INIT:
				setDetailData(jo);
				break;
			}
		}
	};

	private void setDetailData(JSONObject jo) {
		moreLoadingView.setVisibility(View.GONE);
		moreLoadingImg.stopAnimation();
		// The spinner is stopped before success is checked, so it ends on both paths.
		if (jo.getBooleanValue("success")) {
			moreListView.setVisibility(View.VISIBLE);
			JSONArray arr = jo.getJSONArray("result");
			// A missing result array leaves the list visible but empty.
			if (arr != null) {
				for (int i = 0; i < arr.size(); i++) {
					JSONObject obj = arr.getJSONObject(i);
					LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					View child = createImageView(obj);
					// Rows are appended without clearing moreListView first.
					moreListView.addView(child, layout);
				}
			}
		} else {
			// The button is restored so the user can retry after a failure.
			moreBtn.setVisibility(View.VISIBLE);
			Toast.makeText(getContext(), jo.getString("msg"), Toast.LENGTH_SHORT).show();
		}
	}

	private View createImageView(JSONObject obj) {
		View view = LayoutInflater.from(getContext()).inflate(R.layout.shop_goods_detail_more_item, null);
		ImageView imgView = (ImageView) view.findViewById(R.id.shop_goods_detail_more_item_img);
		String url = obj.getString("IMG");
		// Relative paths are joined to the image server base with a slash, so "g/1.jpg" becomes
		// base + "/g/1.jpg". Full http or https URLs and blank values pass through unchanged.
		if (StringUtils.isNotBlank(url) && !url.startsWith("http://") && !url.startsWith("https://")) {
			url = new StringBuilder().append(EnvMgr.getImageServerCtx()).append("/").append(url).toString();
		}
		ImageReq req = new ImageReq(imgView, url);
		// ico_err_picture is set as the image to show if loading fails.
		req.setFailedBitmap(R.drawable.ico_err_picture);
		ImageUtils.get(getContext(), req);
		return view;
	}

	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}
}
