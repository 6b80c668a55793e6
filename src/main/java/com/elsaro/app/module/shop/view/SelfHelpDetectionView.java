/*
 * Lists maintenance items for the current car at a given mileage and routes selections to shop
 * screens. refreshData clears the list and requests items for the car's id and mileage. The
 * handler passes the reply to setDatas(JSONObject), which keeps the "items" array in result, shows
 * the "hint" text and sets isLoad. The inner list reports three kinds of events. Its button
 * callback opens ShopListAct with the chosen item IDs, and its item-view callback opens
 * ShopAllItemsAct for a result with every item and the current selection. The item callback,
 * implemented here, pops up an item's description anchored at the tapped view. maskAnima plays one
 * sweep over the view.
 */
package com.elsaro.app.module.shop.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.R;
import com.elsaro.app.activity.ActivityHelper;
import com.elsaro.app.common.CarInfo;
import com.elsaro.app.common.MainApp;
import com.elsaro.app.manager.EnvMgr;
import com.elsaro.app.module.shop.activity.ShopAllItemsAct;
import com.elsaro.app.module.shop.activity.ShopListAct;
import com.welriza.android.common.develop.ICallback;
import com.welriza.android.common.http.HttpReq;
import com.welriza.android.common.request.DialogReq;
import com.welriza.android.common.utils.DialogUtils;
import com.welriza.android.common.utils.HttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SelfHelpDetectionView extends FrameLayout implements
		ICallback {

	/**
	 * Becomes true after the first successful reply; nothing in this class sets it back to false.
	 */
	public boolean isLoad=false;
	private SelfHelpListView selfHelpListView;
	private View scan, mask;
	private TextView carName, maintainTime;
	/**
	 * select and itemViewCallback cast the context to Activity, so this view must be created with
	 * an Activity context.
	 */
	private Context context;
	private DialogReq dialogReq;

	public SelfHelpDetectionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public SelfHelpDetectionView(Context context) {
		this(context, null);
	}

	private void init() {
		LayoutInflater.from(context).inflate(R.layout.selfhelp_detection_view, this);
		selfHelpListView = (SelfHelpListView) findViewById(R.id.selfhelp_SelfHelpListView);
		selfHelpListView.setItemCallback(this);
		mask = findViewById(R.id.mask);
		scan = findViewById(R.id.selfhelp_scan);
		carName = (TextView) findViewById(R.id.selfhelp_car_name);
		maintainTime = (TextView) findViewById(R.id.selfhelp_car_maintain);
		selfHelpListView.setButtonCallback(new ICallback() {

			@Override
			public void onCallback(Object... objects) {
				select(objects);
			}
		});
		selfHelpListView.setItemViewCallback(itemViewCallback);
		CarInfo carInfo = MainApp.getCarMgr().getCarInfo();
		// Without car info, the name keeps its layout text.
		if (carInfo != null) {
			carName.setText(carInfo.getBrandName() + " " + carInfo.getTypeName() + " " + carInfo.getLabelCn());
		}
	}

	 public void refreshData(String mileage){
		 // The list is emptied first so items for the previous mileage vanish while the request
		 // runs. With no car info the list stays empty and no request is sent.
		 selfHelpListView.setDatas(new JSONArray());
		 CarInfo carInfo = MainApp.getCarMgr().getCarInfo();
		 if(carInfo != null){
			 String url = EnvMgr.getAppCtx() + "/SelfHelpAction/getMaintainMileageDetails.do";
			 Map<String,String> params = new HashMap<String,String>();
			 params.put("carId", carInfo.getCuid());
			 params.put("mileage", mileage);
			 HttpReq req = new HttpReq(url,params);
			 req.setMaskContext(context);
			 HttpUtils.get(context, req, handler );
		 } 
	 }
	 
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			String rp = msg.getData().getString("response");
			JSONObject jo = JSONObject.parseObject(rp);
			setDatas(jo);
		}
	};


	private void setDatas(JSONObject jo) {
		// On failure, result keeps its previous array and the list shows the server's "msg"
		// instead.
		if(jo.getBooleanValue("success")){
			JSONObject obj = jo.getJSONObject("result");
			result = obj.getJSONArray("items");
			if(result != null){
				selfHelpListView.setDatas(result);
			}
			// The hint is set even when "items" is missing.
			String hint = obj.getString("hint");
			maintainTime.setText(hint);
			isLoad=true;
		}else{
			selfHelpListView.setError(jo.getString("msg"));
		}
	}

	/**
	 * Hands the last loaded items together with datas to the list; result is null if no reply has
	 * loaded yet.
	 */
	public void setDatas(JSONArray datas) {
		Log.i("boco",datas.toJSONString());
		selfHelpListView.setDatas(result, datas);
	}
	
	private JSONArray result;
	private ICallback itemViewCallback = new ICallback() {
		
		@Override
		public void onCallback(Object... objects) {
			// Before the first successful load result is null, so a tap does nothing.
			if(result != null){
				Bundle bundle = new Bundle();
				bundle.putString("data", result.toJSONString());
				JSONArray ja = selfHelpListView.getSelectList();
				if(ja != null){
					bundle.putString("select", ja.toJSONString());
				}
				// The hosting Activity receives the chosen items back under request code 10210.
				ActivityHelper.toActForResult((Activity)getContext(), ShopAllItemsAct.class, bundle, 10210);
			}
		}
	};

	public void select(Object... objects) {
		if (objects != null && objects.length > 0) {
			// If the first argument is not a JSONArray, ShopListAct still opens with an empty ID
			// list. A missing "itemID" reads as 0 through getIntValue.
			ArrayList<Integer> itemIds = new ArrayList<Integer>();
			if (objects[0] instanceof JSONArray) {
				JSONArray data = (JSONArray) objects[0];
				for (int i=0; i <data.size(); i++) {
					itemIds.add(data.getJSONObject(i).getIntValue("itemID"));
				}
			}
			Bundle bundle = new Bundle();
			bundle.putIntegerArrayList("itemIdList", itemIds);
			ActivityHelper.toAct((Activity) context, ShopListAct.class, bundle);
		}
	}

	@Override
	public void onCallback(Object... objects) {
		// Expects the tapped view first and the item JSON second. Wrong types throw
		// ClassCastException, which the catch swallows.
		if(objects != null && objects.length>1){
			try
			{
				View v = (View)objects[0];
				JSONObject jo = (JSONObject)objects[1];
				View view =LayoutInflater.from(context).inflate(R.layout.selfhelp_item_explain, null);
				TextView  t = (TextView) view.findViewById(R.id.selfhelp_item_explain_text);
				t.setText(jo.getString("itemDesc"));
				 // Each tap builds a new dialog anchored at the tapped view and replaces the
				 // stored one; tapping the background closes it.
				 dialogReq = new DialogReq(view, v);
				dialogReq.setClickBackgroundClose(true);
				DialogUtils.showDialog(context, dialogReq);
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		
	}
	
	@SuppressLint("NewApi")
	public void maskAnima() {
		mask.setVisibility(View.VISIBLE);
		mask.setAlpha(0f);
		mask.setY(0f);
		// The height is read when the call is made, so before layout it is 0 and the mask fades in
		// without moving.
		int h = getHeight();
		ObjectAnimator animA = ObjectAnimator.ofFloat(mask, "alpha", 1).setDuration(500);
		ObjectAnimator animSA = ObjectAnimator.ofFloat(scan, "alpha", 0).setDuration(500);
		ObjectAnimator animY = ObjectAnimator.ofFloat(mask, "y", h).setDuration(2500);
		AnimatorSet animSet = new AnimatorSet();
		// Together with the next line this orders the run: the mask fades in over 500 ms, then it
		// slides down by the view height over 2500 ms while scan fades out during the first 500 ms
		// of the slide, 3000 ms in total.
		animSet.play(animY).with(animSA);
		animSet.play(animY).after(animA);
		animSet.start();
		// The listener is added after start, but the end arrives once the 3000 ms run ends. It
		// hides both mask and scan, so scan stays gone after the first sweep.
		animSet.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				mask.setVisibility(View.GONE);
				scan.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}
		});
		animA.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {

			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}
		});
	}

	/**
	 * Error handling belongs to the inner list; this only forwards the callback to it.
	 */
	public void setErrorCallback(ICallback errorCallback) {
		selfHelpListView.setErrorCallback(errorCallback);
	}

}
