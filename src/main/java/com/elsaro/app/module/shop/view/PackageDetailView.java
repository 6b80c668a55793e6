/*
 * Shows one package's detail: price, struck-through market price, name, thumbnail, sold and
 * remaining counts, plus links to a web detail page and a station list. The view starts hidden.
 * refreshData records the package and category ids, requests the detail over HTTP and tells the
 * embedded GoodsDetailMoreView to load its own data. On a successful response setDetailData fills
 * the fields and only then shows the view; a failure shows the server's message as a toast. The
 * web and station rows open other activities using the ids from the last refreshData call.
 */
package com.elsaro.app.module.shop.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.R;
import com.elsaro.app.activity.ActivityHelper;
import com.elsaro.app.activity.WebviewAct;
import com.elsaro.app.common.CarInfo;
import com.elsaro.app.common.MainApp;
import com.elsaro.app.manager.EnvMgr;
import com.elsaro.app.manager.LogMgr;
import com.elsaro.app.module.shop.pojo.GoodsComment;
import com.elsaro.app.module.shop.pojo.GoodsDetailComment;
import com.elsaro.app.module.station.activity.PackageStationListAct;
import com.welriza.android.common.http.HttpReq;
import com.welriza.android.common.http.ImageReq;
import com.welriza.android.common.utils.DateUtils;
import com.welriza.android.common.utils.HttpUtils;
import com.welriza.android.common.utils.ImageUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**套餐详情页*/
public class PackageDetailView extends LinearLayout implements View.OnClickListener {

	/**
	 * Name passed to LogMgr to build the emm request parameter.
	 */
	private String modelName = "PackageDetailView";
    public PackageDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }
    
    public PackageDetailView(Context context) {
        super(context);
        initView();
    }

    private TextView price;
    private TextView marketPrice;
    private TextView packageName;
    private TextView countLeft;
    private ImageView packageImage;
    private GoodsDetailMoreView moreView;
    private RelativeLayout packageContentWeb;
    private RelativeLayout stationBtn;
    
    /**
     * Two fixed decimals: 12.5 formats as 12.50 and 3 as 3.00.
     */
    private DecimalFormat df = new DecimalFormat("0.00");
    private String webUrl;//内容详情网页地址
    
    /**
     * Read once when the view is built, so later car changes are not picked up by this view.
     */
    private String carId;
    private String imageUrl;
    /**套餐cuid*/
    private String cuid;
    /**套餐类别id*/
    private String categoryId;
    
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.shop_package_detail, this, true);
        //隐藏，数据加载完成后再显示
        setVisibility(View.GONE);
        
        price = (TextView) findViewById(R.id.saled_price);
        marketPrice = (TextView) findViewById(R.id.market_price);
        // setFlags replaces every paint flag, so anti-aliasing is set again alongside the
        // strike-through.
        marketPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); 
        packageName = (TextView) findViewById(R.id.package_name);
        packageImage = (ImageView) findViewById(R.id.package_detail_image);
        
        moreView = (GoodsDetailMoreView) findViewById(R.id.shop_package_detail_more);
        
        packageContentWeb = (RelativeLayout) findViewById(R.id.package_content_webview);
        countLeft = (TextView) findViewById(R.id.saled_left);
        stationBtn = (RelativeLayout) findViewById(R.id.shop_package_detail_station);
        stationBtn.setOnClickListener(this);
        
        // With no current car, "0" is sent as carId.
        CarInfo carInfo = MainApp.getCarMgr().getCarInfo();
		if (carInfo != null) {
			carId = carInfo.getCuid();
		} else {
			carId = "0";
		}
    }
    
    
    /**
	 * 刷新数据
	 */
	public void refreshData(String cuid, String categoryId) {
		this.cuid = cuid;
		this.categoryId = categoryId;
		// moreView gets the id before autoLoadData runs, so its own load is for this package.
		moreView.setGoodsId(cuid);
		// loadData only sends the request; the fields are filled later, when the handler receives
		// the response.
		loadData(cuid, categoryId);
		moreView.autoLoadData();
	}

	private void loadData(String cuid, String categoryId) {
		String url = EnvMgr.getAppCtx() + "/PackageAction/getGoodsDetail.do";
		Map<String, String> params = new HashMap<String, String>(); // arg params
		params.put("goodsId", cuid);
		params.put("categoryId", categoryId);
		params.put("carId", carId);
		params.put("emm", LogMgr.getInstance(getContext()).getModelPath(modelName));

		HttpReq req = new HttpReq(url, params); // arg params request config
		req.setShowMask(true);
		// 发送异步get请求并返回
		HttpUtils.get(getContext(), req, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 返回的内容
				String rp = msg.getData().getString("response");
				// 解析为JSONObject
				JSONObject jo = JSON.parseObject(rp);
                // result is used only when success is true. Otherwise msg is shown as a toast and
                // the view's visibility is left unchanged.
                if (jo.getBooleanValue("success")) {
                    JSONObject obj = jo.getJSONObject("result");
                    setDetailData(obj);
                } else {
                    Toast.makeText(getContext(), jo.getString("msg"), Toast.LENGTH_SHORT).show();
                }
			}
		});
	}
    
	private void setDetailData(JSONObject obj) {
        // The row's click listener is attached only when WEB_URL is non-blank, and the URL is
        // stored at the same time.
        if (StringUtils.isNotBlank(obj.getString("WEB_URL"))) {//套餐详情
            webUrl = obj.getString("WEB_URL");
            packageContentWeb.setClickable(true);
            packageContentWeb.setOnClickListener(this);
        }
        if (StringUtils.isNotBlank(obj.getString("GOODS_THUMB"))) {//套餐图标
            // GOODS_THUMB is prefixed with the image server address without checking for a full
            // URL.
            String url = EnvMgr.getImageServerCtx() + obj.getString("GOODS_THUMB");
            ImageReq req = new ImageReq(packageImage, url);
            req.setFailedBitmap(R.drawable.ico_err_picture);
            ImageUtils.get(getContext(), req);
        }
        packageName.setText(obj.getString("GOODS_NAME"));//套餐名称
        // SHOP_PRICE arrives as text and is parsed, so "99.9" shows as ￥99.90. A missing or
        // non-numeric value throws here, before the view is made visible.
        Double dPrice = Double.valueOf(obj.getString("SHOP_PRICE"));
        price.setText("￥" + df.format(dPrice));//套餐价格
        
        // Written only when both keys are present: 12 and 30 give 已售：12 份 还剩下 30 份.
        if (obj.get("DISPLAY_SALEDNUM") != null && obj.get("STOCK_NUMBER") != null) {//已售还剩
            String countLeft = "已售：" + obj.getIntValue("DISPLAY_SALEDNUM") + " 份 " 
                    + "还剩下 " + obj.getIntValue("STOCK_NUMBER") + " 份";
            this.countLeft.setText(countLeft);
        }
        
        Double mPrice = Double.valueOf(obj.getString("MARKET_PRICE"));
        marketPrice.setText("￥" + df.format(mPrice));
        
        GoodsDetailComment commentData = new GoodsDetailComment();
        commentData.setNum(obj.getIntValue("COMMENT_NUM"));//评论数量
        commentData.setScore(obj.getFloatValue("COMMENT_RANK"));//平均分数
        JSONArray array = obj.getJSONArray("COMMENTS");//评论数据
        if (array != null && array.size() > 0) {
            List<GoodsComment> comments = new ArrayList<GoodsComment>();
            for (int i=0; i< array.size();i++) {
                JSONObject commentObject = array.getJSONObject(i);
                GoodsComment data = new GoodsComment();
                data.setCommentId(commentObject.getString("COMMENT_ID"));
                data.setContent(commentObject.getString("CONTENT"));
                data.setUserName(commentObject.getString("USER_NAME"));
                data.setCommentRank(commentObject.getFloatValue("COMMENT_RANK"));
                data.setCommentType(commentObject.getString("COMMENT_TYPE"));
                long addTime = commentObject.getLongValue("ADD_TIME");
                // ADD_TIME is in seconds and is multiplied into milliseconds, so 1 becomes 1000.
                // The multiplication is done in long, so large values do not overflow int.
                data.setAddTime(DateUtils.getDateTime(1000 * addTime));
                data.setIpAddress(commentObject.getString("IP_ADDRESS"));
                comments.add(data);
            }
            commentData.setCommentList(comments);
        }
        // Made visible last, after every field above has been set.
        setVisibility(View.VISIBLE);
	}

	/**
	 * Does nothing until a WEB_URL has been stored. getContext() must be an Activity for the cast
	 * to work.
	 */
	private void toWebAct() {
        if (StringUtils.isNotBlank(webUrl)) {
            Bundle bundle = new Bundle();
            bundle.putString("url", webUrl);
            bundle.putString("title","套餐详情");
            ActivityHelper.toAct((Activity) getContext(), WebviewAct.class, bundle);
        }
    }
	
	/**
	 * Sends the ids from the last refreshData call; before any call, both are null.
	 */
	private void toStation(){
		Bundle bundle = new Bundle();
		bundle.putString("goodsId",cuid);
		bundle.putString("categoryId",categoryId);
		ActivityHelper.toAct((Activity) getContext(), PackageStationListAct.class, bundle);
	}
	
    @Override
    public void onClick(View view) {
        // Views are told apart by identity, because both rows use this view as their listener.
        if (view == packageContentWeb) {
            toWebAct();
        } else if (view == stationBtn) {
            toStation();
        }
    }
}
