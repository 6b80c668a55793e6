/*
 * Shows a paged, pull-to-refresh list of package goods for the current car and opens a detail
 * screen when a row is tapped. Pulling down, or calling refreshData, requests rows from offset 0,
 * and pulling up requests rows from lastIndex. Each request goes through loadData, and the shared
 * handler parses the reply and hands it to setInfo, which clears or appends adapter rows and moves
 * lastIndex forward. carId is read from the car manager at construction and can be replaced
 * through refreshData(String).
 */
package com.elsaro.app.module.shop.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.R;
import com.elsaro.app.activity.ActivityHelper;
import com.elsaro.app.common.CarInfo;
import com.elsaro.app.common.MainApp;
import com.elsaro.app.manager.EnvMgr;
import com.elsaro.app.manager.LogMgr;
import com.elsaro.app.module.shop.activity.PackageDetailAct;
import com.elsaro.app.module.shop.adapter.PackageAdapter;
import com.welriza.android.common.http.HttpReq;
import com.welriza.android.common.mask.MaskHelper;
import com.welriza.android.common.utils.HttpUtils;
import com.welriza.android.common.widget.list.MyPullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description 套餐界面
 */
public class ShopPackageView extends LinearLayout implements
		AdapterView.OnItemClickListener {

	/**
	 * Passed to LogMgr.getModelPath to build the "emm" parameter sent with every package request.
	 */
	private final String modelName = "ShopPackageView";

	private Handler handler;
	private String carId;

	private MyPullToRefreshListView listView;
	private PackageAdapter adapter;

	/**
	 * Offset for the next pull-up load. setInfo sets it to the start plus the limit of the last
	 * successful reply, and it stays 0 until one arrives.
	 */
	private int lastIndex;

	public ShopPackageView(Context context) {
		super(context);
		initView();
	}

	public ShopPackageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.shop_package, this,
				true);
		listView = (MyPullToRefreshListView) findViewById(R.id.package_list);
		listView.getRefreshableView().setSelector(
				getResources().getDrawable(R.drawable.view_theme4));
		listView.setErrorText("获取套餐失败，请稍后再试");
		adapter = new PackageAdapter(getContext());
		listView.setAdapter(adapter);
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// 刷新操作
				String label = DateUtils.formatDateTime(getContext(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
						"更新时间：" + label);
				refreshData();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// 加载更多操作
				loadMore();
			}
		});
		listView.setOnItemClickListener(this);
		// carId stays null when the car manager has no car info.
		CarInfo carInfo = MainApp.getCarMgr().getCarInfo();
		if (carInfo != null) {
			carId = carInfo.getCuid();
		}
	}

	/**
	 * 加载更多
	 */
	private void loadMore() {
		// Continues from lastIndex, so a pull-up before any successful load asks for rows from
		// offset 0 again.
		loadData(carId, lastIndex, 10);
	}

	/**
	 * 刷新数据
	 */
	private void refreshData() {
		loadData(carId, 0, 10);
	}

	/**
	 * Stores carId so that later pull-down and pull-up requests use the new car, then reloads the
	 * first page of 10.
	 */
	public void refreshData(String carId) {
		this.carId = carId;
		loadData(carId, 0, 10);
	}

	public int getCount() {
		return adapter.getCount();
	}

	/**
	 * 添加套餐数据
	 * 
	 * @param carId
	 * @param start
	 * @param limit
	 */
	private void loadData(String carId, int start, int limit) {
		listView.setInitMsg();
		HttpReq req = new HttpReq(EnvMgr.getAppCtx()
				+ "/PackageAction/getSpGoods.do");
		req.setShouldCache(false);
		Map<String, String> params = new HashMap<String, String>();
		params.put("carId", carId);
		params.put("start", start + "");
		params.put("limit", limit + "");
		params.put("emm", LogMgr.getInstance(getContext()).getModelPath(modelName));
		req.setParams(params);
		// The reply arrives on the single handler from getMyHandler. Pagination state is not
		// updated here but from the start and limit echoed back in the reply.
		HttpUtils.get(getContext(), req, getMyHandler());
	}

	/**
	 * Created lazily once and reused for every request. The no-argument Handler binds to the
	 * looper of the thread that first calls this.
	 */
	private Handler getMyHandler() {
		if (handler == null) {
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// Unmasks before parsing, so this runs whether the request succeeded or
					// failed.
					MaskHelper.unmask(getContext());
					String rp = msg.getData().getString("response");
					JSONObject jo = JSON.parseObject(rp);
					if (jo.getBooleanValue("success")) {
						JSONArray packageArr = jo.getJSONArray("result");
						setInfo(jo);
					} else {
						Toast.makeText(getContext(), jo.getString("msg"), Toast.LENGTH_SHORT).show();
						// Ends the pull-to-refresh state on failure; on success setInfo does it.
						listView.onRefreshComplete();
					}
				}
			};
		}
		return handler;
	}

	private void setInfo(JSONObject jo) {
		listView.onRefreshComplete();
		if (jo.getBooleanValue("success")) {
			String jpStr = jo.getString("params");
			JSONObject jp = JSONObject.parseObject(jpStr);
			List<JSONObject> data = adapter.getData();
			// start and limit come from the reply's "params" string, not from local state, so each
			// reply is placed by the offset it was requested with. Offset 0 replaces the list and
			// any other offset appends. Example: a reply echoing start 10 and limit 10 appends its
			// rows and sets lastIndex to 20, even if fewer than 10 rows came back.
			int start = jp.getIntValue("start");
			if (start == 0) {
				data.clear();
			}
			lastIndex = jp.getIntValue("limit") + start;
			JSONArray array = jo.getJSONArray("result");
			for (int i = 0; i < array.size(); i++) {
				JSONObject o = array.getJSONObject(i);
				data.add(o);
			}
			// Writes the list back through setData after clearing and appending to the list
			// returned by getData.
			adapter.setData(data);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View convertView,
			int position, long id) {
		// Items are the JSON rows added in setInfo. GOODS_ID is read as an int and passed as its
		// decimal string, together with CATEGORY_ID, to PackageDetailAct under request code 1003,
		// so the host context must be an Activity.
		JSONObject json = (JSONObject) parent.getAdapter().getItem(position);
		int goodsId = json.getIntValue("GOODS_ID");
		String activityId = json.getString("ACTIVITY_ID");
		String categoryId = json.getString("CATEGORY_ID");
		Bundle bundle = new Bundle();
		bundle.putString("categoryId", categoryId);
		bundle.putString("goodsId", new StringBuilder(String.valueOf(goodsId))
				.toString());
		ActivityHelper.toActForResult((Activity) getContext(),
				PackageDetailAct.class, bundle, 1003);
	}
}
