/*
 * Shows one shop item's detail page. refreshData stores the item id and starts a GET request. The
 * reply comes back through the handler, and setDetailData uses it to fill the name, image wall,
 * prices, sales count, remark, car-fit badge, parameter list and activity block. The view stays
 * GONE from construction until a reply with success true has been applied, and the data-change
 * callback then receives the parsed result object. The URLs and parameter list stored by that load
 * are what the click handlers later read to open a web page or the parameter screen, so those taps
 * depend on a completed load.
 */
package com.elsaro.app.module.shop.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.beardedhen.androidbootstrap.FontAwesomeText;
import com.elsaro.app.R;
import com.elsaro.app.activity.ActivityHelper;
import com.elsaro.app.activity.WebviewAct;
import com.elsaro.app.common.CarInfo;
import com.elsaro.app.common.MainApp;
import com.elsaro.app.manager.EnvMgr;
import com.elsaro.app.manager.LogMgr;
import com.elsaro.app.module.common.activity.CarSelectAct;
import com.elsaro.app.module.common.view.ImageWallView;
import com.elsaro.app.module.shop.activity.GoodsCommonAct;
import com.elsaro.app.module.shop.pojo.GoodsComment;
import com.elsaro.app.module.shop.pojo.GoodsDetailComment;
import com.elsaro.app.module.shop.pojo.GoodsParam;
import com.welriza.android.common.develop.ICallback;
import com.welriza.android.common.http.HttpReq;
import com.welriza.android.common.pojo.LocationInfo;
import com.welriza.android.common.utils.DateUtils;
import com.welriza.android.common.utils.DisplayUtils;
import com.welriza.android.common.utils.HttpUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 商品详情视图
 * 
 */
public class GoodsDetailView extends LinearLayout implements View.OnClickListener {

	/**
	 * Tags the load request so that the handler routes its reply to setDetailData.
	 */
	private static final int WHAT_INIT = 1;

	/**
	 * 商品名称
	 */
	private TextView itemGoodsNameView;

	/**
	 * 商品图片
	 */
	private ImageWallView itemGoodsImageView;

	/**
	 * 商品价格
	 */
	private TextView itemGoodsPriceView;

	/**
	 * 商品原价
	 */
	private TextView itemGoodsOrigPriceView;

	/**
	 * 商品单位
	 */
	private TextView itemGoodsOrigPriceUnitView;

	/**
	 * 商品销量
	 */
	private TextView itemGoodsSaleView;

	/**
	 * 商品备注
	 */
	private TextView itemGoodsRemark;

	/**
	 * Prompt row for users without a chosen car; tapping it opens car selection through
	 * toSelectCar.
	 */
	private View noCarView;
	
	/**
	 * Row holding the fit badge and the car name; it is visible only while a car is chosen.
	 */
	private LinearLayout adjustView;

	/**
	 * 是否适配标识
	 */
	private FontAwesomeText adjustImg;

	/**
	 * 是否适配标识
	 */
	private TextView adjustText;

	/**
	 * 适配车型
	 */
	private TextView myCarText;

	/**
	 * Opens WEB_URL when tapped, but its click listener is attached only once a load returns a
	 * non-blank WEB_URL.
	 */
	private View webView;
	/**
	 * 售后保障
	 */
	private View sureceView;
	
	/**
	 * Taken from SURE_URL of the last successful load; showSure does nothing while it is null or
	 * blank.
	 */
	private String sureUrl;
	private View activityView;
	private GoodsActivityView acView;
	/**
	 * WEB_URL of the last successful load; it stays null until then, so toWebAct is a no-op before
	 * any load.
	 */
	private String webUrl = null;

	private DecimalFormat df = new DecimalFormat("00.00");
	private View params;

	/**
	 * Built from PARAMS in setDetailData and replaced only when PARAMS is non-empty, so it stays
	 * null after a first load without parameters, and toParams then shows a toast instead.
	 */
	private List<GoodsParam> paramList;
	
	/**
	 * Created with no Looper argument, so it binds to the Looper of the thread that constructs the
	 * view, and handleMessage runs on that same thread, which lets setDetailData touch the child
	 * views.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The raw JSON text travels under the "response" key of the message bundle and is
			// parsed before dispatch; a message with any other what code is parsed and then
			// dropped.
			String rp = msg.getData().getString("response");
			JSONObject jo = JSONObject.parseObject(rp);
			switch (msg.what) {
			case WHAT_INIT:
				setDetailData(jo);
				break;
			}
		}
	};

	public GoodsDetailView(Context context) {

		super(context);
		initView();

	}

	public GoodsDetailView(Context context, AttributeSet attrs) {

		super(context, attrs);
		initView();

	}

	/**
	 * 初始化视图
	 */
	private void initView() {

		// Inflating with attachToRoot true puts the layout's children directly under this
		// LinearLayout, so every findViewById below searches that inflated tree.
		LayoutInflater.from(getContext()).inflate(
				R.layout.shop_goods_detail_view, this, true);
		// Kept hidden until setDetailData applies a successful reply.
		setVisibility(View.GONE);

		noCarView = findViewById(R.id.shop_goods_detail_nocar);
		noCarView.setOnClickListener(this);

		adjustView = (LinearLayout) findViewById(R.id.shop_goods_detail_adjustcar);
		adjustImg = (FontAwesomeText) findViewById(R.id.shop_goods_detail_adjust_img);
		adjustText = (TextView) findViewById(R.id.shop_goods_detail_adjust_msg);

		myCarText = (TextView) findViewById(R.id.shop_goods_detail_mycar);

		webView = findViewById(R.id.shop_goods_detail_web);
		params = findViewById(R.id.shop_goods_detail_params);
		params.setOnClickListener(this);
		
		sureceView = findViewById(R.id.sald_surece);
		sureceView.setOnClickListener(this);
		
		activityView = findViewById(R.id.goods_activity_view);
		activityView.setVisibility(View.GONE);
		acView = (GoodsActivityView) findViewById(R.id.shop_goods_activity_view);
		
		itemGoodsRemark = (TextView) findViewById(R.id.shop_goods_detail_remark);
		itemGoodsRemark.setVisibility(View.GONE);

		// Sets the initial car state: with a car, the fit row shows the car name. The no-car
		// prompt stays hidden in both branches until a load decides whether to show it.
		CarInfo carInfo = MainApp.getCarMgr().getCarInfo();
		if (carInfo != null) {
			myCarText.setText(carInfo.getCarName());
			adjustView.setVisibility(View.VISIBLE);
			noCarView.setVisibility(View.GONE);
		} else {
			adjustView.setVisibility(View.GONE);
			noCarView.setVisibility(View.GONE);
		}

		LogMgr.getInstance(getContext()).logClientInfo("GoodsDetailView");

		// Must run after the inflation above, because it looks up the remaining child views.
		initGoodsItems();

	}

	private void initGoodsItems() {

		itemGoodsNameView = (TextView) findViewById(R.id.shop_goods_detail_name);

		itemGoodsImageView = (ImageWallView) findViewById(R.id.shop_goods_detail_img);
		
		int[] size = DisplayUtils.getSizePx(getContext());
		// The image wall height is set from the first value returned by DisplayUtils.getSizePx
		// before the first layout pass.
		itemGoodsImageView.getLayoutParams().height = size[0];

		itemGoodsPriceView = (TextView) findViewById(R.id.shop_goods_detail_price);

		itemGoodsOrigPriceView = (TextView) findViewById(R.id.shop_goods_detail_origprice);
		// setFlags replaces all paint flags with strike-through plus anti-alias, so the original
		// price is drawn crossed out.
		itemGoodsOrigPriceView.getPaint().setFlags(
				Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

		itemGoodsSaleView = (TextView) findViewById(R.id.shop_goods_detail_sale);

	}
	
	private String cuid;
	
	/**
	 * Stores the id that loadData sends as goodsId and that toParams passes on as cuid, then
	 * starts the request.
	 */
	public void refreshData(String cuid){
		this.cuid = cuid;
		
		loadData();
		
	}
	
	private void loadData(){
		
		String url = EnvMgr.getAppCtx() + "/GoodsAction/getGoods.do";
		
		HttpReq req = new HttpReq(url);
		// WHAT_INIT is the code the handler matches to send this reply to setDetailData.
		req.setWhat(WHAT_INIT);
		req.setShowMask(true);

		Map<String, String> params = new HashMap<>();
		params.put("goodsId",cuid);
		params.put("emm",
				LogMgr.getInstance(getContext()).getModelPath("GoodsDetailView"));

		LocationInfo locationInfo = MainApp.getLocationMgr()
				.getLastLocationInfo();
		// City is sent only when a location is known; carId falls back to "0" when no car is
		// chosen, so the parameter is always present.
		if (locationInfo != null) {
			params.put("city", locationInfo.getCityName());
		}

		CarInfo carInfo = MainApp.getCarMgr().getCarInfo();
		if (carInfo != null) {
			params.put("carId", carInfo.getCuid());
		} else {
			params.put("carId", "0");
		}

		req.setParams(params);

		// The call is asynchronous: the result arrives later as a message on the handler, not as a
		// return value.
		HttpUtils.get(getContext(), req, handler);
	}
	
	protected JSONObject data;
	

	/**
	 * 设置详情内容
	 * 
	 * @param jo
	 */
	private void setDetailData(JSONObject jo) {

		// getBooleanValue yields false when "success" is absent, so a failed or malformed reply
		// changes nothing, and on a first load the view stays hidden.
		if (jo.getBooleanValue("success")) {

			JSONObject obj = jo.getJSONObject("result");
			this.data = obj;
			
			webUrl = obj.getString("WEB_URL");
			if (StringUtils.isNotBlank(webUrl)) {
				webView.setClickable(true);
				webView.setOnClickListener(this);
			}
			
			sureUrl = obj.getString("SURE_URL");

			itemGoodsNameView.setText(obj.getString("LABEL_CN"));

			String url = obj.getString("GOODS_IMG");
			if (StringUtils.isNotBlank(url)) {
				if (!url.startsWith("http://") && !url.startsWith("https://")) {
					url = EnvMgr.getImageServerCtx() + url;
				}
			}

			// This local formatter shadows the df field; for example, a MARKET_PRICE of 129.5 is
			// shown as "￥129.50".
			DecimalFormat df = new DecimalFormat("￥0.00");

			final JSONArray images = obj.getJSONArray("IMAGES");
			itemGoodsImageView.refreshData(images);

			// SHOP_PRICE is shown as the raw string, unlike MARKET_PRICE, which is parsed and
			// formatted.
			itemGoodsPriceView.setText(obj.getString("SHOP_PRICE"));

			// The original price is set only when MARKET_PRICE is non-blank; otherwise that view
			// keeps its earlier text and visibility.
			if (StringUtils.isNotBlank(obj.getString("MARKET_PRICE"))) {
				float p = obj.getFloatValue("MARKET_PRICE");
				itemGoodsOrigPriceView.setText(df.format(p));
				itemGoodsOrigPriceView.setVisibility(View.VISIBLE);
			}

			itemGoodsSaleView.setText(obj.getString("SALESNUM") + "人已购买");

			// A blank or missing REMARK hides the remark line, so a remark left by a previous load
			// does not linger.
			if (StringUtils.isNotBlank(obj.getString("REMARK"))) {
				itemGoodsRemark.setText(obj.getString("REMARK"));
				itemGoodsRemark.setVisibility(View.VISIBLE);
			} else {
				itemGoodsRemark.setVisibility(View.GONE);
			}

			CarInfo carInfo = MainApp.getCarMgr().getCarInfo();
			if (carInfo != null) {

				// getIntValue yields 0 when IS_ADJUST is missing, so a missing flag gives the
				// light-blue info icon and the not-adjusted text. Any non-zero value gives the
				// success-coloured check with the adjusted text in gray.
				int isAdjust = obj.getIntValue("IS_ADJUST");
				if (isAdjust == 0) {
					adjustImg.setIcon("fa-info");
					adjustImg
							.setTextColor(getResources().getColor(R.color.light_blue));
					adjustText.setText(getResources().getString(
							R.string.goods_detail_notadjust));
					adjustText.setTextColor(getResources().getColor(R.color.theme_light));
				} else {

					if (isAdjust == 0) {
						adjustImg.setIcon("fa-info");
						adjustImg.setTextColor(getResources().getColor(
								R.color.bbutton_warning));
						adjustText.setText(getResources().getString(
								R.string.goods_detail_notadjust));
					} else {
						adjustImg.setIcon("fa-check");
						adjustImg.setTextColor(getResources().getColor(
								R.color.bbutton_success));
						adjustText.setText(getResources().getString(
								R.string.goods_detail_adjust));

						adjustImg.setTextColor(getResources().getColor(
								R.color.bbutton_success));
						adjustText.setText(getResources().getString(
								R.string.goods_detail_adjust));

					}

					adjustText
							.setTextColor(getResources().getColor(R.color.theme_font_gray));
				}
				
				myCarText.setText(carInfo.getCarName());
				adjustView.setVisibility(View.VISIBLE);
				noCarView.setVisibility(View.GONE);
				
			} else {
				adjustView.setVisibility(View.GONE);
				noCarView.setVisibility(View.VISIBLE);
				
			}
			
			GoodsDetailComment commentData = new GoodsDetailComment();

			commentData.setNum(obj.getIntValue("COMMENT_NUM"));
			commentData.setScore(obj.getFloatValue("COMMENT_RANK"));

			JSONArray comments = obj.getJSONArray("COMMENTS");
			if (comments != null && comments.size() > 0) {
				List<GoodsComment> commentList = new ArrayList<>();
				int i = 0;
				JSONObject comment;
				GoodsComment data;
				// Each COMMENTS entry becomes a GoodsComment. ADD_TIME is read as a long and
				// multiplied by 1000 before DateUtils formats it; for example, 1500 becomes
				// 1500000, and the long arithmetic avoids int overflow.
				while(i < comments.size()){
					comment = comments.getJSONObject(i);
					
					data = new GoodsComment();

					data.setCommentId(comment.getString("COMMENT_ID"));
					data.setContent(comment.getString("CONTENT"));

					data.setUserName(comment.getString("USER_NAME"));
					data.setCommentRank(comment.getFloat("COMMENT_RANK"));
					data.setCommentType(comment.getString("COMMENT_TYPE"));

					long addTime = comment.getLongValue("ADD_TIME");
					data.setAddTime(DateUtils
							.getDateTime(addTime * 1000));

					data.setIpAddress(comment.getString("IP_ADDRESS"));
					
					commentList.add(data);
					i++;
				}
				commentData.setCommentList(commentList);
			}
			
			// Each PARAMS entry contributes a NAME and VALUE pair to paramList, which toParams
			// later sends on.
			JSONArray params = obj.getJSONArray("PARAMS");
			if(params != null && params.size() > 0){
				paramList = new ArrayList<GoodsParam>();
				int i = 0;
				while(i < params.size()){
					JSONObject param = params.getJSONObject(i);
					GoodsParam data = new GoodsParam();
					data.setName(param.getString("NAME"));
					data.setValue(param.getString("VALUE"));
					paramList.add(data);
					i++;
				}
			}
			
			// The activity block is shown only for a non-empty ACTIVITY_LIST, and nothing here
			// hides it again once it has been shown.
			JSONArray array = obj.getJSONArray("ACTIVITY_LIST");
			if(array != null && array.size() > 0){
				acView.setDatas(array);
				activityView.setVisibility(View.VISIBLE);
			}
			
			
			
			// Making the whole view visible is the last step, so it appears only after every child
			// has been filled.
			setVisibility(View.VISIBLE);

			if (onDataChangeListener != null) {
				// Here data is the field set from "result" above, because the loop-local data
				// variables are out of scope at this point.
				onDataChangeListener.onCallback(data);
			}
		}
	}

	private ICallback onDataChangeListener;

	@Override
	public void onClick(View v) {
		// Listeners are attached in initView to the no-car prompt, the params row and the
		// after-sale row, and in setDetailData to the web row; these ids are routed here.
		switch (v.getId()) {
		case R.id.shop_goods_detail_img:
			toImageWall();
			break;
		case R.id.shop_goods_detail_nocar:
			this.toSelectCar();
			break;
		case R.id.shop_goods_detail_params:
			toParams();
			break;
		case R.id.shop_goods_detail_web:
			toWebAct();
			break;
		case R.id.sald_surece:
			showSure();
			break;

		default:
			break;
		}

	}

	private void toCommentAct() {
		Bundle bundle = new Bundle();
		bundle.putString("goodsId", cuid);

		Toast.makeText(getContext(), cuid, Toast.LENGTH_SHORT).show();

	}

	private void toImageWall() {
		Bundle bundle = new Bundle();
		bundle.putString("goodsId", cuid);

		Toast.makeText(getContext(), cuid, Toast.LENGTH_SHORT).show();

	}
	
	private void toWebAct(){
		if(StringUtils.isNotBlank(webUrl)){
			
			Bundle bundle = new Bundle();
			bundle.putString("url", webUrl);
			bundle.putString("title", "商品详情");
			
			// Casting getContext() to Activity throws ClassCastException if the view is hosted in
			// a non-Activity context; the same cast holds for every navigation below.
			ActivityHelper.toAct((Activity) getContext(),
					WebviewAct.class, bundle);
			
		}
	}
	
	private void showSure(){
		if(StringUtils.isNotBlank(sureUrl)){
			
			Bundle bundle = new Bundle();
			bundle.putString("url", sureUrl);
			bundle.putString("title", "售后保障");
			ActivityHelper.toAct((Activity) getContext(),WebviewAct.class, bundle);
			
		}
	}

	/**
	 * Sends cuid, index 1 and each parameter's toString() as "datas" to GoodsCommonAct; with no
	 * parameters it only shows the goods_no_params toast.
	 */
	private void toParams() {

		Bundle bundle = new Bundle();
		bundle.putString("cuid", cuid);
		bundle.putInt("index", 1);

		if (paramList != null && paramList.size() >= 1) {

			ArrayList<String> params = new ArrayList<>();

			GoodsParam param;
			String paramStr;
			for (int i = 0; i < paramList.size(); i++) {
				param = paramList.get(i);

				paramStr = param.toString();

				params.add(paramStr);
			}

			bundle.putStringArrayList("datas", params);
			bundle.putString("title", getResources().getString(R.string.shop_goods_detail_params));
			
			ActivityHelper.toAct((Activity) getContext(),
					GoodsCommonAct.class, bundle);
			
		} else {
			
			Toast.makeText(getContext(), getResources().getString(R.string.goods_no_params), Toast.LENGTH_SHORT).show();
			
		}

	}

	private void toSelectCar() {

		// Starts car selection with request code 10000 and no extras.
		ActivityHelper.toActForResult((Activity) getContext(), CarSelectAct.class,
				null, 10000);

	}

	/**
	 * The listener fires once per successful load and receives the result JSONObject.
	 */
	public void setOnDataChangeListener(ICallback onDataChangeListener) {
		this.onDataChangeListener = onDataChangeListener;
	}

}
