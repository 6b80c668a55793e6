/*
 * A grid of recommendation tiles filled from one JSON object, keyed L, RTT, RLT, RRT, RLB, RRB,
 * RBB, DL and DR. init binds every container, title, explain text and image. setData then fills
 * each tile through setView, which sets the title and image and makes a click open the tile's PATH
 * through JSMgr. Each right-hand row shows either one wide tile or a split pair, depending on
 * whether the wide key is present. The DL and DR tiles are hidden when their keys are absent.
 */
package com.elsaro.app.module.home.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.R;
import com.elsaro.app.manager.EnvMgr;
import com.elsaro.app.manager.JSMgr;
import com.elsaro.app.util.ResourcesUtil;
import com.welriza.android.common.http.ImageReq;
import com.welriza.android.common.utils.ImageUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * 首页推荐组件
 */
public class HomeRecommendView extends LinearLayout {

	private LayoutInflater mInflater;
	private JSMgr jsMgr;
	private JSONObject data;

	// 定义最外层大布局 Layout
	private View Lview;
	private View RTTview;
	private View RCview;
	private View RC2view;
	private View RLTview;
	private View RRTview;
	private View RBBview;
	private View RLBview;
	private View RRBview;
	private View DLview;
	private View DRview;

	// 最外层大布局里的小Item
	// 定义	左边
	private TextView LTitle;
	private TextView LExplain;
	private ImageView LImage;
	//定义 右上
	private TextView RTTTitle;
	private TextView RTTExplain;
	private ImageView RTTImage;
	//定义     右下
	private TextView RBBTitle;
	private TextView RBBExplain;
	private ImageView RBBImage;
	//定义        左边
	private TextView RLTTitle;
	private ImageView RLTImage;
	// 定义    右边
	private TextView RRTTitle;
	private ImageView RRTImage;
	// 定义       左边
	private TextView RLBTitle;
	private ImageView RLBImage;
	//定义          右边
	private TextView RRBTitle;
	private ImageView RRBImage;
	//定义         下面        左边
	private TextView DLTitle;
	private TextView DLExplain;
	private ImageView DLImage;
	//定义         下面        右边
	private TextView DRTitle;
	private TextView DRExplain;
	private ImageView DRImage;

	public HomeRecommendView(Context context) {
		this(context, null);
	}

	public HomeRecommendView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mInflater = LayoutInflater.from(getContext());
		// Inflating with this view as the parent attaches the layout, so the lookups below find
		// their views.
		mInflater.inflate(R.layout.home_recommend_view, this);
		jsMgr = new JSMgr(getContext());

		Lview = findViewById(R.id.home_l_view);
		RTTview = findViewById(R.id.home_rtt_view);
		RBBview = findViewById(R.id.home_rbb_view);
		RCview = findViewById(R.id.home_rc_view);
		RC2view = findViewById(R.id.home_rc2_view);
		RLTview = findViewById(R.id.home_rlt_view);
		RRTview = findViewById(R.id.home_rrt_view);
		RLBview = findViewById(R.id.home_rlb_view);
		RRBview = findViewById(R.id.home_rrb_view);
		DLview = findViewById(R.id.home_dl_view);
		DRview = findViewById(R.id.home_dr_view);

		LTitle = (TextView) findViewById(R.id.home_l_title);
		LExplain = (TextView) findViewById(R.id.home_l_explain);
		RTTTitle = (TextView) findViewById(R.id.home_rtt_title);
		RTTExplain = (TextView) findViewById(R.id.home_rtt_explain);
		RBBTitle = (TextView) findViewById(R.id.home_rbb_title);
		RBBExplain = (TextView) findViewById(R.id.home_rbb_explain);
		RLTTitle = (TextView) findViewById(R.id.home_rlt_title);
		RRTTitle = (TextView) findViewById(R.id.home_rrt_title);
		RLBTitle = (TextView) findViewById(R.id.home_rlb_title);
		RRBTitle = (TextView) findViewById(R.id.home_rrb_title);
		DLTitle = (TextView) findViewById(R.id.home_dl_title);
		DRTitle = (TextView) findViewById(R.id.home_dr_title);
		DLExplain = (TextView) findViewById(R.id.home_dl_explain);
		DRExplain = (TextView) findViewById(R.id.home_dr_explain);

		LImage = (ImageView) findViewById(R.id.home_l_img);
		RTTImage = (ImageView) findViewById(R.id.home_rtt_img);
		RBBImage =(ImageView) findViewById(R.id.home_rbb_img);
		RLTImage = (ImageView) findViewById(R.id.home_rlt_img);
		RRTImage = (ImageView) findViewById(R.id.home_rrt_img);
		RLBImage = (ImageView) findViewById(R.id.home_rlb_img);
		RRBImage = (ImageView) findViewById(R.id.home_rrb_img);
		DLImage =(ImageView) findViewById(R.id.home_dl_img);
		DRImage = (ImageView) findViewById(R.id.home_dr_img);
	}

	/**
	 * data must not be null, and its L entry is read without a check.
	 */
	public void setData(JSONObject data) {
		this.data = data;
		loadData(data);
	}
	private void loadData(JSONObject data) {
		// The L tile is required: a missing "L" makes LJson null and the next line throws.
		JSONObject LJson = data.getJSONObject("L");
		JSONObject RTTJson =data.getJSONObject("RTT");
		JSONObject RLTJson =data.getJSONObject("RLT");
		JSONObject RRTJson =data.getJSONObject("RRT");
		JSONObject RLBJson =data.getJSONObject("RLB");
		JSONObject RRBJson =data.getJSONObject("RRB");
		JSONObject RBBJson =data.getJSONObject("RBB");
		JSONObject DLJson =data.getJSONObject("DL");
		JSONObject DRJson =data.getJSONObject("DR");

		// 设置文字
		LExplain.setText(LJson.getString("EXPLAIN"));
		setView(LJson, Lview, LTitle ,LImage);
		// 设置右上或右下
		if (RTTJson == null) {
			setView(RLTJson, RLTview, RLTTitle ,RLTImage);
			setView(RRTJson, RRTview, RRTTitle ,RRTImage);
			RTTview.setVisibility(View.GONE);
			RCview.setVisibility(View.VISIBLE);
		} else {
			RTTExplain.setText(RTTJson.getString("EXPLAIN"));
			setView(RTTJson, RTTview, RTTTitle ,RTTImage);
			RTTview.setVisibility(View.VISIBLE);
			RCview.setVisibility(View.GONE);
		}
		// 设置右上下和右下下
		if (RBBJson == null) {
			setView(RLBJson, RLBview, RLBTitle ,RLBImage);
			setView(RRBJson, RRBview, RRBTitle ,RRBImage);
			RBBview.setVisibility(View.GONE);
		} else {
			RBBExplain.setText(RBBJson.getString("EXPLAIN"));
			setView(RBBJson, RBBview, RBBTitle ,RBBImage);
			RBBview.setVisibility(View.VISIBLE);
			RC2view.setVisibility(View.GONE);
		}
		// 设置下左下右
		if(DLJson ==null){
			DLview.setVisibility(View.GONE);
		}else{
			DLExplain.setText(DLJson.getString("EXPLAIN"));
			setView(DLJson, DLview, DLTitle ,DLImage);
			DLview.setVisibility(View.VISIBLE);
		}
		if(DRJson ==null){
			DRview.setVisibility(View.GONE);
		}else{
			DRExplain.setText(DRJson.getString("EXPLAIN"));
			setView(DRJson, DRview, DRTitle ,DRImage);
			DRview.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Each call replaces the click listener on v, so calling setData again rebinds the tiles
	 * cleanly.
	 */
	private void setView(final JSONObject jo, View v, TextView vt, ImageView vi) {

		String title = jo.getString("TITLE");
		vt.setText(title);

		String url = jo.getString("IMG");
		setImg(vi, url);

		// PATH and jo are captured when the tile is bound, so a click opens the activity for the
		// data shown at that time.
		final String path = jo.getString("PATH");
		v.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				jsMgr.toAct(path, jo);
			}
		});
	}

	/**
	 * A blank url leaves the image untouched. A url containing a dot is loaded from the network,
	 * and one without a dot is treated as a local resource name.
	 */
	private void setImg(ImageView imgView, String url) {
		// 设置图像
		if (StringUtils.isNotBlank(url)) {
			if (url.indexOf(".") != -1) {// IMG属性,根据‘.’判断是否有图片
				// Kept before any prefix is added, so the fallback bitmap is looked up by the
				// original value.
				String failedUrl = new String(url);
				if (!url.startsWith("http://") && !url.startsWith("https://")) {// 不带http时加上图片服务器地址
					url = EnvMgr.getImageServerCtx() + url;
				}
				ImageReq req = new ImageReq(imgView, url);
				req.setFailedBitmap(ResourcesUtil
						.getImageResources(failedUrl));
				ImageUtils.get(getContext(), req);// 使用缓存 图像加载
			} else {
				imgView.setImageResource(ResourcesUtil.getImageResources(url));

			}
		}
	}
}
