/*
 * Car brand picker that fetches the brand list from the server as soon as it is built and feeds it
 * to a pinyin-indexed list with side and top bars. Each server item becomes a list entry that
 * keeps its raw JSON and any child entries. Brands outside the "热门" group are also gathered into
 * brandData, a list kept for setBrandCallback. Item taps and search-result taps are forwarded to
 * listeners set by the caller, and tapping the search field opens a full-screen search popup that
 * is created once and then reused.
 */
package com.elsaro.app.module.common.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.R;
import com.elsaro.app.manager.EnvMgr;
import com.elsaro.app.module.common.widget.win.MyPopupTitleWin;
import com.welriza.android.common.develop.ICallback;
import com.welriza.android.common.http.HttpReq;
import com.welriza.android.common.utils.HttpUtils;
import com.welriza.android.common.utils.Utils;
import com.welriza.android.common.widget.list.PinListTopBarView;
import com.welriza.android.common.widget.list.PinyListSideBarView;
import com.welriza.android.common.widget.list.PinyListView;
import com.welriza.android.common.widget.list.PinySimpleData;
import com.welriza.android.common.widget.list.SimpleData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 车品牌view
 */
public class CarBrandView extends FrameLayout implements View.OnClickListener, AdapterView.OnItemClickListener {
	private MyPopupTitleWin searchWin;

	private LinearLayout searchfield;
	private PinyListView myListView;
	private PinyListSideBarView myListSideBar;
	private PinListTopBarView myListTopBar;

	private Handler handler;
	private AdapterView.OnItemClickListener onSearchItemClickListener;
	private AdapterView.OnItemClickListener onItemClickListener;

	private static final int WHAT_GETBRANDS = 1;

	private ICallback brandCallback;// 品牌列表回调
	/**
	 * This one instance is cleared and refilled in place by setBrands; setBrandCallback passes
	 * this same instance to the callback.
	 */
	private List<PinySimpleData> brandData = new ArrayList<PinySimpleData>();// 品牌列表（不含热门）

	public CarBrandView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.common_carbrand, this, true);
		searchfield = (LinearLayout) findViewById(R.id.searchfield);
		searchfield.setOnClickListener(this);
		myListView = (PinyListView) findViewById(R.id.common_carbrand_list);
		myListView.setOnItemClickListener(this);
		myListView.setGridItemClickListener(this);
		myListSideBar = (PinyListSideBarView) findViewById(R.id.common_carbrand_list_sidebar);
		myListView.setSideBar(myListSideBar);
		myListTopBar = (PinListTopBarView) findViewById(R.id.common_carbrand_list_topbar);
		myListView.setTopBar(myListTopBar);

		// The request goes out while the view is still being constructed, so data can arrive
		// before any callbacks are set.
		getCarBrands();
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	public void setOnSearchItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
		this.onSearchItemClickListener = onItemClickListener;
	}

	public void setBrandCallback(ICallback callback) {
		// The callback runs at once with the live list, which is still empty if the brand response
		// has not been handled yet; later fills change this same list's contents.
		if (callback != null) {
			brandCallback = callback;
			brandCallback.onCallback(brandData);
		}
	}

	private void getCarBrands() {
		HttpReq req = new HttpReq(EnvMgr.getAppCtx() + "/CarAction/getBrands.do");
		Map<String, String> params = new HashMap<String, String>();
		req.setWhat(WHAT_GETBRANDS);
		req.setParams(params);
		// The GET request is sent with an empty parameter map, and its response is delivered to
		// the handler tagged with WHAT_GETBRANDS.
		HttpUtils.get(getContext(), req, getMyHandler());
	}

	private Handler getMyHandler() {
		if (handler == null) {
			// Created on first use with the no-argument constructor, so it binds to the looper of
			// the thread that runs the constructor.
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// The response text is read from the message bundle under the key "response"
					// and parsed before its what code is checked.
					String rp = msg.getData().getString("response");
					JSONObject jo = JSONObject.parseObject(rp);
					switch (msg.what) {
					case WHAT_GETBRANDS:
						setBrands(jo);
						break;
					default:
						break;
					}
				}
			};
		}
		return handler;
	}

	private void setBrands(JSONObject jo) {
		// brandData is cleared before the success flag is checked, so a failed response leaves it
		// empty and the displayed list unchanged.
		if (brandData != null) {
			brandData.clear();
		}
		List<PinySimpleData> datas = new ArrayList<PinySimpleData>();
		if (jo.getBooleanValue("success")) {
			JSONArray brands = jo.getJSONArray("result");
			for (int i = 0; i < brands.size(); i++) {
				JSONObject obj = brands.getJSONObject(i);
				PinySimpleData data = new PinySimpleData();
				data.setText(obj.getString("LABEL_CN"));
				// sortLetters is copied only when it is non-blank; otherwise the entry keeps its
				// default.
				if (StringUtils.isNotBlank(obj.getString("sortLetters"))) {
					data.setSortLetters(obj.getString("sortLetters"));
				}
				JSONArray js = obj.getJSONArray("children");
				if (js != null) {
					List<SimpleData> children = new ArrayList<SimpleData>();
					for (int y = 0; y < js.size(); y++) {
						JSONObject j = js.getJSONObject(y);
						SimpleData d = new SimpleData();
						d.setText(j.getString("LABEL_CN"));
						// The image server prefix is joined to IMG with no separator added.
						d.setImg(EnvMgr.getImageServerCtx() + j.getString("IMG"));
						d.setJson(j);
						children.add(d);
					}
					data.setChildren(children);
				}
				data.setImg(EnvMgr.getImageServerCtx() + obj.getString("IMG"));
				data.setJson(obj);
				datas.add(data);
				// Every brand goes into the displayed list, but only entries whose sortLetters is
				// blank or not "热门" are added to brandData.
				if (StringUtils.isBlank(obj.getString("sortLetters")) || !obj.getString("sortLetters").equals("热门")) { //过滤热门
					brandData.add(data);
				}
			}
			myListView.setDatas(datas);
		}
	}

	/**
	 * Replaces the list contents directly; brandData is not touched.
	 */
	public void setDatas(List<PinySimpleData> datas) {
		myListView.setDatas(datas);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View tagView, int position, long id) {
		if (onItemClickListener != null) {
			onItemClickListener.onItemClick(adapterView, tagView, position, id);
		}
	}


	@Override
	public void onClick(View v) {
		if (v == searchfield) {
			// The popup and its search view are built on the first tap only; later taps show the
			// same instance.
			if (searchWin == null) {
				searchWin = new MyPopupTitleWin(getContext());
				CarSearchView view = new CarSearchView(getContext());
				view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView, View tagView, int position, long id) {
						// The popup is dismissed only when a search listener is set; without one,
						// the tap does nothing.
						if (onSearchItemClickListener != null) {
							onSearchItemClickListener.onItemClick(adapterView, tagView, position, id);
							searchWin.dismiss();
						}
					}
				});
				searchWin.setContentView(view);
				searchWin.setTitle("车型搜索");
			}
			searchWin.showFullWithSlideInDown(this);
			// Toggles the soft keyboard after the popup slides in.
			Utils.toggleSoftInput(getContext());
		}

	}
}
