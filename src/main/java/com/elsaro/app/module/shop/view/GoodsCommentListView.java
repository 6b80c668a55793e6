/*
 * Shows a product's comments in a pull-to-refresh list, fetched page by page from the
 * getGoodsComment endpoint. Every load goes through doLoad, which stores goodsId, start and limit
 * in fields and sends a GET request. The reply reaches handler as a "response" string, and
 * setDatas parses it into GoodsComment objects for MyAdapter. The public refreshData(String) must
 * run first, because the pull-down and pull-up callbacks reuse the stored goodsId and paging
 * fields. A reply for start 0 replaces the list, while any other start appends to it.
 */
package com.elsaro.app.module.shop.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.R;
import com.elsaro.app.manager.EnvMgr;
import com.elsaro.app.module.common.view.StarView;
import com.elsaro.app.module.shop.pojo.GoodsComment;
import com.welriza.android.common.http.HttpReq;
import com.welriza.android.common.utils.DateUtils;
import com.welriza.android.common.utils.HttpUtils;
import com.welriza.android.common.widget.list.MyPullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("HandlerLeak")
public class GoodsCommentListView extends MyPullToRefreshListView {

	private final String modelName = "GoodsCommentListView";

	/**
	 * Holds the rows shown; a first page replaces its list and later pages extend it.
	 */
	private MyAdapter myAdapter;
	private String goodsId;
	/**
	 * start and limit hold the offset and size of the latest request; loadMore adds them to find
	 * the next offset, and setDatas reads start to choose between replacing and appending.
	 */
	private int start;
	private int limit;

	public GoodsCommentListView(Context context) {
		super(context);
		initView();
	}

	public GoodsCommentListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		myAdapter = new MyAdapter();
		setAdapter(myAdapter);

		setOnRefreshListener(this);
	}

	public void refreshData(String goodsId) {
		// The first load asks for ten comments from offset 0 and passes shouldCache true, while
		// pull-down and load-more pass false.
		doLoad(goodsId, 0, 10, true);
	}

	private void refreshData() {
		doLoad(goodsId, 0, 10, false);
	}

	private void loadMore() {
		// Pages follow the last request: after a refresh (start 0, limit 10) this asks for start
		// 10, limit 5, then start 15, limit 5.
		doLoad(goodsId, start + limit, 5, false);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The reply arrives as JSON text under the "response" key of the message data.
			String rp = msg.getData().getString("response");
			JSONObject jo = JSONObject.parseObject(rp);
			setDatas(jo);
		}
	};

	private void setDatas(JSONObject jo) {
		List<GoodsComment> datas = new ArrayList<GoodsComment>();
		if (jo.getBooleanValue("success")) {
			JSONArray list = jo.getJSONArray("result");
			for (int i = 0; i < list.size(); i++) {
				JSONObject comment = list.getJSONObject(i);
				GoodsComment data = new GoodsComment();
				data.setCommentId(comment.getString("COMMENT_ID"));
				data.setContent(comment.getString("CONTENT"));
				data.setUserName(comment.getString("USER_NAME"));
				data.setCommentRank(comment.getFloat("COMMENT_RANK"));
				data.setCommentType(comment.getString("COMMENT_TYPE"));
				// ADD_TIME is treated as seconds and scaled by 1000 before formatting, so a value
				// of 1500 is passed to the formatter as 1500000.
				long addTime = comment.getLongValue("ADD_TIME");
				data.setAddTime(DateUtils.getDateTime(addTime * 1000));
				data.setIpAddress(comment.getString("IP_ADDRESS"));
				datas.add(data);
			}

			// A null adapter list also forces a replace, because addAll cannot be called on it
			// before a first page has been set.
			if (start == 0 || myAdapter.datas == null) {
				myAdapter.setDatas(datas);
			} else {
				myAdapter.datas.addAll(datas);
			}
			myAdapter.notifyDataSetChanged();
		} else {
			// On a failed reply the current rows are kept and the server's msg text goes to
			// setErrorMsg.
			setErrorMsg(jo.getString("msg"));
		}
	}

	private void doLoad(String goodsId, int start, int limit, boolean shouldCache) {
		// The fields are overwritten before the request goes out, so the start that setDatas later
		// reads is the one set here.
		setInitMsg();
		this.goodsId = goodsId;
		this.start = start;
		this.limit = limit;

		String url = new StringBuilder().append(EnvMgr.getAppCtx()).append("/GoodsAction/getGoodsComment.do").toString();
		Map<String, String> params = new HashMap<String, String>();
		params.put("goodsId", goodsId);
		// Paging numbers are sent as decimal strings.
		params.put("start", new StringBuilder().append(start).toString());
		params.put("limit", new StringBuilder().append(limit).toString());

		HttpReq req = new HttpReq(url);
		req.setParams(params);
		req.setShouldCache(shouldCache);
		HttpUtils.get(getContext(), req, handler);
	}

	/**
	 * 下拉
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-down reloads the first ten rows for the stored goodsId without caching.
		refreshData();
	}

	/**
	 * 上拉
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		loadMore();
	}

	private class MyAdapter extends BaseAdapter {
		private List<GoodsComment> datas;

		public void setDatas(List<GoodsComment> datas) {
			this.datas = datas;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// A null list counts as empty, so no rows are drawn before the first reply.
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
			ItemHolder holder;
			// Rows are recycled: a view is inflated only when none is passed in, and its children
			// are looked up once and kept in an ItemHolder tag. The star size is set only at this
			// point, because a reused row keeps it.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.shop_goods_comment_item, null);
				holder = new ItemHolder();
				convertView.setTag(holder);
				holder.userView = (TextView) convertView.findViewById(R.id.shop_goods_comment_username);
				holder.timeView = (TextView) convertView.findViewById(R.id.shop_goods_comment_addtime);
				holder.contentView = (TextView) convertView.findViewById(R.id.shop_goods_comment_content);
				holder.starView = (StarView) convertView.findViewById(R.id.shop_goods_comment_star);
				holder.starView.setStarSize(10);
			} else {
				holder = (ItemHolder) convertView.getTag();
			}
			GoodsComment data = (GoodsComment) getItem(position);
			holder.userView.setText(data.getUserName());
			holder.timeView.setText(data.getAddTime());
			holder.contentView.setText(data.getContent());
			holder.starView.setScore(data.getCommentRank());
			return convertView;
		}
	}

	/**
	 * Caches one row's child views so a recycled row skips findViewById.
	 */
	private class ItemHolder {
		private TextView userView;
		private TextView timeView;
		private TextView contentView;
		private StarView starView;
	}
}
