/*
 * Shows the user's bonuses as a flat list of coloured cards in one of two modes chosen by
 * setUseBonus. refreshData asks for the type 0 list with a loading mask; handler passes the reply
 * to onInit, which gives result.list to the optional callback and to MyAdapter. In browse mode,
 * cards with a PATH get a use label and open JSMgr when clicked. In selection mode, a card shows
 * its select mark when its bonusId is in selectDatas, and row clicks go to childCallback once
 * setICallBack has registered this view as the item click listener. setDatas reorders an array
 * supplied by the caller so that selected bonuses come first.
 */
package com.elsaro.app.module.mine.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.R;
import com.elsaro.app.manager.EnvMgr;
import com.elsaro.app.manager.JSMgr;
import com.welriza.android.common.develop.ICallback;
import com.welriza.android.common.http.HttpReq;
import com.welriza.android.common.utils.HttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class MineBonusListView2 extends ListView implements AdapterView.OnItemClickListener {
	protected MyAdapter adapter;
	protected static final int WHAT_INIT = 1;
	private ICallback callback;
	private ICallback childCallback;
	/**
	 * Ids of the selected bonuses; setSelectData replaces this list, and both row binding and
	 * setDatas read it.
	 */
	private List<Integer> selectDatas = new ArrayList<Integer>();
	/**
	 * Read on every bind; setUseBonus does not refresh the list, so rows already on screen keep
	 * the old mode until they are bound again.
	 */
	private boolean useBonus = false;

	public MineBonusListView2(Context context) {
		super(context);
		initView();
	}

	public MineBonusListView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	protected void initView() {
		adapter = new MyAdapter();
		setAdapter(adapter);
		setDivider(null);
	}

	protected View getGroupItemView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.mine_bonus_list_item2, null);
			holder.bg = convertView.findViewById(R.id.mine_bonus_list_item_bg);
			holder.select = convertView.findViewById(R.id.mine_bonus_list_item_select);
			holder.moneyView1 = convertView.findViewById(R.id.mine_bonus_list_item_money_view);
			holder.moneyView2 = convertView.findViewById(R.id.mine_bonus_list_item_money_view1);
			holder.typeMoney = (TextView) convertView.findViewById(R.id.mine_bonus_list_item_money);
			holder.typeMoney2 = (TextView) convertView.findViewById(R.id.mine_bonus_list_item_money1);
			holder.typeMoneyText = (TextView) convertView.findViewById(R.id.mine_bonus_list_item_money_text);
			holder.typeMoneyText.setTypeface(Typeface.MONOSPACE, Typeface.BOLD_ITALIC);
			holder.typeMoneyy1 = (TextView) convertView.findViewById(R.id.mine_bonus_list_item_money_y1);
			holder.typeMoneyy2 = (TextView) convertView.findViewById(R.id.mine_bonus_list_item_money_y2);
			holder.typeName = (TextView) convertView.findViewById(R.id.mine_bonus_list_item_typeName);
			holder.bonusMemo = (TextView) convertView.findViewById(R.id.mine_bonus_list_item_bonusMemo);
			holder.expiryDate = (TextView) convertView.findViewById(R.id.mine_bonus_list_item_expiryDate);
			holder.useView = (TextView) convertView.findViewById(R.id.mine_bonus_list_item_useView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Reads the adapter's array directly; position must be within the array, as getCount
		// guarantees.
		final JSONObject jo = adapter.datas.getJSONObject(position);
		int showType = jo.getIntValue("showType"); // 1特殊样式
		String money = jo.getString("typeMoney");
		// Every entry must carry a colour string that Color.parseColor accepts, or binding throws
		// IllegalArgumentException.
		int color = Color.parseColor(jo.getString("color"));
		// Only showType 1 uses the second money layout with its extra typeMoneyText; any other
		// value, including a missing field (0), uses the first layout.
		if (showType == 1) {
			holder.moneyView2.setVisibility(View.VISIBLE);
			holder.moneyView1.setVisibility(View.GONE);
			holder.typeMoney2.setText(money);
			holder.typeMoneyText.setText(jo.getString("typeMoneyText"));
			holder.typeMoney2.setTextColor(color);
			holder.typeMoneyText.setTextColor(color);
			holder.typeMoneyy2.setTextColor(color);
		} else {
			holder.moneyView2.setVisibility(View.GONE);
			holder.moneyView1.setVisibility(View.VISIBLE);
			holder.typeMoney.setText(money);
			holder.typeMoney.setTextColor(color);
			holder.typeMoneyy1.setTextColor(color);
		}
		holder.typeName.setText(jo.getString("typeName"));
		holder.bonusMemo.setText(jo.getString("bonusMemo"));
		holder.expiryDate.setText(jo.getString("expiryDate"));
		holder.typeName.setTextColor(color);
		holder.bg.setBackgroundColor(color);
		// In browse mode the click listener is set or cleared on every bind, so a recycled card
		// never keeps the action of a previous entry; selection mode leaves the use label and
		// click listener as they are.
		if (!useBonus) {
			String path = jo.getString("PATH");
			if (StringUtils.isNotBlank(path)) {
				holder.useView.setTextColor(color);
				holder.useView.setVisibility(View.VISIBLE);
				convertView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						JSMgr jsMgr = new JSMgr(getContext());
						jsMgr.toAct(jo);
					}

				});
			} else {
				convertView.setOnClickListener(null);
				holder.useView.setVisibility(View.GONE);
			}
		} else {
			int bonusId = jo.getIntValue("bonusId");
			// INVISIBLE rather than GONE keeps the mark's space, so the card layout does not shift
			// when selection changes.
			if (selectDatas != null && selectDatas.contains(bonusId)) {
				holder.select.setVisibility(View.VISIBLE);
			} else {
				holder.select.setVisibility(View.INVISIBLE);
			}
		}
		return convertView;
	}

	public void refreshData() {
		refreshListData();
	}

	private void refreshListData() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("type", "0");
		String url = EnvMgr.getAppCtx() + "/BonusAction/auth/queryUserBonusList.do";
		// The single parameter type=0 goes with the request, and setShowMask shows a loading mask
		// while it runs.
		HttpReq req = new HttpReq(url, params);
		req.setShouldCache(false);
		req.setShowMask(true);
		req.setWhat(WHAT_INIT);
		HttpUtils.get(getContext(), req, handler);
	}

	protected Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			String s = msg.getData().getString("response");
			String p = msg.getData().getString("params");
			JSONObject rs = JSONObject.parseObject(s);
			JSONObject params = JSONObject.parseObject(p);
			switch (msg.what) {
			case WHAT_INIT:
				onInit(rs, params);
				break;
			}
		};
	};

	protected void onInit(JSONObject jo, JSONObject params) {
		if (jo.getBooleanValue("success")) {
			// A successful reply nests the array under result.list, unlike the flat result array
			// used by MineBonusListView.
			JSONArray datas = jo.getJSONObject("result").getJSONArray("list");
			if (callback != null) {
				callback.onCallback(datas);
			}
			adapter.setDatas(datas);
		} else {
			Toast.makeText(getContext(), jo.getString("msg"), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Selected entries are inserted at index 0, so they end up ahead of the others in reverse
	 * input order: for A, B, C with A and C selected, the steps give [A], [A,B], [C,A,B]. Any
	 * exception is printed and the adapter keeps its old data.
	 */
	public void setDatas(JSONArray datas) {
		try {
			JSONArray ja = new JSONArray();
			JSONObject jo;
			if (datas != null) {
				for (int i = 0; i < datas.size(); i++) {
					jo = datas.getJSONObject(i);
					int bonusId = jo.getIntValue("bonusId");
					if (selectDatas != null && selectDatas.contains(bonusId)) {
						ja.add(0, jo);
					} else {
						ja.add(jo);
					}
				}
			}
			adapter.setDatas(ja);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class ViewHolder {
		TextView typeMoney;
		TextView typeMoney2;
		TextView typeMoneyText;
		View bg;
		View select;
		View moneyView1;
		View moneyView2;
		TextView typeMoneyy1;
		TextView typeMoneyy2;
		TextView typeName;
		TextView bonusMemo;
		TextView expiryDate;
		TextView useView;
	}

	private class MyAdapter extends BaseAdapter {
		private JSONArray datas;

		public void setDatas(JSONArray groupData) {
			this.datas = groupData;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return datas == null ? 0 : datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return getGroupItemView(position, convertView, parent);
		}

	}

	/**
	 * Receives the raw list after each successful load; it is unrelated to setICallBack, which
	 * handles row clicks.
	 */
	public void setICallback(ICallback callback) {
		this.callback = callback;
	}

	/**
	 * Also registers this view as its own item click listener, so row clicks reach childCallback
	 * only after this call.
	 */
	public void setICallBack(ICallback callback) {
		setOnItemClickListener(this);
		this.childCallback = callback;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The item is the adapter's JSONArray element; the callback gets it together with its
		// position.
		JSONObject object = (JSONObject) parent.getAdapter().getItem(position);
		if (childCallback != null && object != null) {
			childCallback.onCallback(object, position);
		}
	}

	/**
	 * Only re-binds the rows to update the select marks; the order is not changed, and setDatas
	 * must be called to move the selected bonuses first.
	 */
	public void setSelectData(List<Integer> bonusIds) {
		this.selectDatas = bonusIds;
		adapter.notifyDataSetChanged();
	}

	public void setUseBonus(boolean isUseBonus) {
		this.useBonus = isUseBonus;
	}
}
