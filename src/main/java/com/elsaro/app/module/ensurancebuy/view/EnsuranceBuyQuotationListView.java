/*
 * Shows insurance quotations for one car as a list where one row can be chosen. doQuery stores the
 * car id and item string and posts a request. The Handler parses the reply on the UI thread and
 * passes the "quotationList" array to EnsuranceQuotationListAdapter, which builds the rows. A tap
 * marks one row as chosen by swapping its icon, and the previous icon is kept so only one row
 * looks selected at a time. WHAT_QUERY is set on the request and matched again in the handler.
 */
package com.elsaro.app.module.ensurancebuy.view;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.R;
import com.elsaro.app.manager.EnvMgr;
import com.elsaro.app.module.shop.pojo.GoodsQueryParam;
import com.welriza.android.common.develop.ICallback;
import com.welriza.android.common.http.HttpReq;
import com.welriza.android.common.utils.HttpUtils;
import com.welriza.android.common.utils.ListUtils;

/**
 * 保险报价列表界面
 * 
 */
public class EnsuranceBuyQuotationListView extends ListView implements
		AdapterView.OnItemClickListener {
	
	/**
	 * Tags the quotation request; the handler reacts only to messages carrying this value.
	 */
	private final static int WHAT_QUERY = 1;

	private JSONArray resultList;
	private EnsuranceQuotationListAdapter myAdapter;
	private GoodsQueryParam queryParam;
	
	private String mycarId;
	private String bxItemStr;
	/**
	 * Position of the last tapped row; stays -1 until a row is tapped.
	 */
	private int selectedIndex = -1;
	/**
	 * Icon of the previously chosen row, turned back to the unselected image on the next tap.
	 */
	private ImageView lastSelectedIcon;
	
	
	public EnsuranceBuyQuotationListView(Context context) {
		super(context);
		initView();
	}

	public EnsuranceBuyQuotationListView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initView();
	}

	/**
	 * Both constructors call this, so the adapter exists before setICallback or doLoad can use it.
	 */
	private void initView() {
		myAdapter = new EnsuranceQuotationListAdapter(getContext());

		this.setOnItemClickListener(this);

		this.setAdapter(myAdapter);
	}

	public void setICallback(ICallback callback) {
		myAdapter.setICallback(callback);
	}
	
	/**
	 * 请求数据
	 * 
	 */
	public void doQuery(String mycarid,String bxItemsStr) {
		// Always asks for caching; only the private doLoad takes the flag as a parameter.
		doLoad(mycarid, bxItemsStr,true);
	}

	/**
	 * 请求报价数据
	 * 
	 */
	private void doLoad(String mycarid, String bxItemsStr,boolean shouldCache) {
		
		mycarId = mycarid;
		bxItemStr = bxItemsStr;
		
		// The item list is JSON, so it is URL-encoded before it goes into the query string.
		HttpReq req = new HttpReq(EnvMgr.getWebShopCtx() + "/ensurance.php?act=GetQuotation&mycars_id=" 
				+ mycarid + "&BXJSONStr=" + Uri.encode(bxItemsStr));

		req.setShouldCache(shouldCache);
		req.setWhat(WHAT_QUERY);
		req.setShowMask(true);
		// The post is asynchronous: the result arrives in handler as a message whose what is
		// WHAT_QUERY, not as a return value.
		HttpUtils.post(this.getContext(), req, handler);
	}

	/**
	 * 异步获取数据后，解析数据
	 * 
	 * @param jo
	 */
	private void setDatas(JSONObject jo) {
		resultList = jo.getJSONArray("quotationList");
		// An empty quotationList leaves the adapter's current rows in place instead of clearing
		// them.
		if (resultList.size() > 0) {
			myAdapter.setDatas(resultList);
		}
		// Runs after the adapter update so the new rows are counted, and also runs when nothing
		// changed.
		ListUtils.setListViewHeightBasedOnChildren(this);
	}

	public EnsuranceQuotationListAdapter getMyAdapter() {
		return myAdapter;
	}

	/**
	 * Assigned during field initialization, which runs before the constructor body, so it is ready
	 * when doLoad first passes it on.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_QUERY:
				// The reply body arrives as the "response" string in the message bundle and is
				// parsed as one JSON object.
				String rp = msg.getData().getString("response");

				JSONObject jo = JSONObject.parseObject(rp);
				setDatas(jo);

				break;
			}
		}
	};


	public GoodsQueryParam getQueryParam() {
		return queryParam;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			this.selectedIndex = position;
			final ImageView selIcon = (ImageView) view.findViewById(R.id.ensurance_buy_quotation_item_selicon);
			
			// Null only before the first tap; after that, the earlier icon is reset before the new
			// one is marked.
			if(lastSelectedIcon != null ){
				lastSelectedIcon.setTag("item_noselect");
				lastSelectedIcon.setImageResource(R.drawable.item_noselect);
			}
			
			// The tag mirrors the image shown, so code reading the icon can tell its state without
			// comparing drawables.
			selIcon.setTag("item_selected");
			selIcon.setImageResource(R.drawable.item_selected);
			lastSelectedIcon = selIcon;
	}

}
