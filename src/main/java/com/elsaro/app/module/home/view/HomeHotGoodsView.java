/*
 * A home-page block that starts a hot-goods query as soon as it is built, sorted by IS_NEW and
 * then IS_HOT, both descending. It routes clicks through JSMgr: the "more" icon and text open the
 * shop activity, and a list item opens the goods detail activity.
 */
package com.elsaro.app.module.home.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.R;
import com.elsaro.app.common.CarInfo;
import com.elsaro.app.common.MainApp;
import com.elsaro.app.manager.JSMgr;
import com.elsaro.app.module.shop.pojo.GoodsQueryParam;
import com.welriza.android.common.develop.ICallback;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 首页热门商品组件
 */
public class HomeHotGoodsView extends FrameLayout implements
		View.OnClickListener {
	private ICallback itemClickCallback;

	/** view里的组件 **/
	private HomeHotGoodsListView goodsListView;
	/**
	 * Created in init and used by both click listeners.
	 */
	private JSMgr jsMgr;
	private ImageView moreStation;
	private TextView moreStationText;

	public HomeHotGoodsView(Context context) {
		this(context, null);
	}

	public HomeHotGoodsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@SuppressLint("ResourceAsColor")
	private void init() {
		// Inflating with this view as the parent attaches the layout's children, so the
		// findViewById calls below can find them.
		LayoutInflater.from(getContext()).inflate(R.layout.home_hotgoods, this);
		this.jsMgr = new JSMgr(getContext());

		moreStation = (ImageView) findViewById(R.id.home_hotgoods_more);
		moreStation.setOnClickListener(onMoreGoodsClick);
		moreStationText = (TextView) findViewById(R.id.home_hotgoods_more_text);
		moreStationText.setOnClickListener(onMoreGoodsClick);

		goodsListView = (HomeHotGoodsListView) findViewById(R.id.home_hotgoods_list);
		goodsListView.setOnItemClickListener(cItemClickListener);
		// 查询数据
		CarInfo car = MainApp.getCarMgr().getCarInfo();
		// With no car selected, carId stays 0 and the query is still sent. doLoad only falls back
		// to the car check when the query itself is null.
		int carId = 0;
		if (car != null)
			carId = Integer.parseInt(car.getCuid());
		GoodsQueryParam queryParam = new GoodsQueryParam(carId);
		List<String> sortList = new ArrayList<String>();
		sortList.add("IS_NEW desc");
		sortList.add("IS_HOT desc");
		// Example: the join gives "IS_NEW desc,IS_HOT desc".
		queryParam.setOrderBy(StringUtils.join(sortList, ","));
		// doQuery overrides any paging here with start 0 and limit 10.
		goodsListView.doQuery(queryParam);
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Builds the same kind of descriptor the recommend tiles carry (TYPE, PARAMS, PATH, LOGIN,
	 * SELECTCAR) and passes PATH together with the whole object to toAct.
	 */
	private OnClickListener onMoreGoodsClick = new OnClickListener() {

		@Override
		public void onClick(View view) {
			JSONObject jo = new JSONObject();
			jo.put("TYPE", "class");
			jo.put("PARAMS", "type=!!1&title=商城");
			jo.put("PATH", "com.elsaro.app.module.shop.activity.ShopAct");
			jo.put("LOGIN", false);
			jo.put("SELECTCAR", false);
			String path = jo.getString("PATH");
			jsMgr.toAct(path, jo);
		}
	};

	private AdapterView.OnItemClickListener cItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
			Adapter myAdapter = (Adapter) parent.getAdapter();
			// The cast assumes each adapter item is a JSONObject; any other item type throws
			// ClassCastException.
			JSONObject data = (JSONObject) myAdapter.getItem(position);
			JSONObject json = new JSONObject();
			Bundle bundle = new Bundle();
			json.put("cuid", data.getString("CUID"));
			json.put("labelCn", data.getString("LABEL_CN"));
			json.put("bmClassId", data.getString("BM_CLASS_ID"));
			// The detail screen receives CUID, LABEL_CN and BM_CLASS_ID as one JSON string under
			// the "data" key.
			bundle.putString("data",json.toJSONString());
			jsMgr.toAct(
					"com.elsaro.app.module.shop.activity.GoodsDetailAct",
					bundle);

		}
	};
}
