/*
 * Licence plate prefix picker that stays hidden until the server returns its prefix lists. On
 * success, the response fills a favourites grid (at most five cells) and a full grid, hides
 * whichever one is empty, and then shows the view. A tap in either grid highlights the matching
 * prefix in the full grid and passes the prefix text to the listener set by the caller.
 */
package com.elsaro.app.module.common.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.R;
import com.elsaro.app.manager.EnvMgr;
import com.welriza.android.common.develop.ICallback;
import com.welriza.android.common.http.HttpReq;
import com.welriza.android.common.utils.DisplayUtils;
import com.welriza.android.common.utils.HttpUtils;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 车牌前缀view
 */
public class CarLisencePrefixView extends FrameLayout implements AdapterView.OnItemClickListener {
	private GridView favoriteGridView;
	private GridView gridView;
	private View favoriteView;
	private MyAdapter myAdapter;
	private FavoriteAdapter favoriteAdapter;

	/**
	 * Receives the chosen prefix as a String.
	 */
	private ICallback onPrefixSelectListener;// 车牌前缀选择回调

	private static final int WHAT_INIT = 1;

	/**
	 * Parses the response string from the message bundle, then routes WHAT_INIT results to onInit;
	 * other what codes are parsed and ignored.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String rp = msg.getData().getString("response");
			JSONObject jo = JSONObject.parseObject(rp);
			switch (msg.what) {
			case WHAT_INIT:
				onInit(jo);
				break;
			}
		}
	};

	public CarLisencePrefixView(Context context) {
		super(context);
		initView();
	}
	public CarLisencePrefixView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	private void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.common_car_lisence_prefix_view, this, true);
		// Starts hidden; only a successful onInit makes it visible.
		setVisibility(View.GONE);
		favoriteView=findViewById(R.id.common_car_lisence_prefix_favorite);
		
		
		
		favoriteGridView = (GridView) findViewById(R.id.common_car_lisence_prefix_favoritegrid);
		favoriteGridView.setOnItemClickListener(this);
		favoriteAdapter=new FavoriteAdapter();
		favoriteGridView.setAdapter(favoriteAdapter);
		gridView = (GridView) findViewById(R.id.common_car_lisence_prefix_grid);
		gridView.setOnItemClickListener(this);
		myAdapter = new MyAdapter();
		gridView.setAdapter(myAdapter);
		// The fetch starts during construction, before a select listener can be set.
		refreshData();
	}

	public void refreshData() {
		String url = EnvMgr.getAppCtx() + "/CarOwnerAction/getLisencePrefix.do";
		HttpReq req = new HttpReq(url);
		req.setWhat(WHAT_INIT);
		// The request shows a loading mask and allows a cached response.
		req.setShowMask(true);
		req.setShouldCache(true);
		HttpUtils.get(getContext(), req, handler);

	}

	private void onInit(JSONObject jo) {
		if (jo.getBooleanValue("success")) {
			JSONObject result = jo.getJSONObject("result");
			// A missing favourites array leaves the adapter data null, which getCount treats as
			// zero, so the favourites section is hidden.
			JSONArray favoriteArr=result.getJSONArray("favorite");
			List<String> favoriteList=null;
			if(favoriteArr!=null){
				favoriteList = JSONArray.parseArray(favoriteArr.toJSONString(), String.class);
			}
			
			favoriteAdapter.datas = favoriteList;
			favoriteAdapter.notifyDataSetChanged();
			
			if(favoriteAdapter.getCount()==0){
				favoriteView.setVisibility(View.GONE);
			}else{
				favoriteView.setVisibility(View.VISIBLE);
			}
			
			JSONArray listArr=result.getJSONArray("list");
			List<String> list = null;
			if(listArr!=null){
				list = JSONArray.parseArray(listArr.toJSONString(), String.class);
			}
			
			
			myAdapter.datas = list;
			myAdapter.notifyDataSetChanged();
			
			if(myAdapter.getCount()==0){
				gridView.setVisibility(View.GONE);
			}else{
				gridView.setVisibility(View.VISIBLE);
			}
		
			// The whole view is shown on success even if both grids are empty.
			setVisibility(View.VISIBLE);
		} else {
			// On failure the server's msg is shown in a toast and the view's visibility is left as
			// it was.
			Toast.makeText(getContext(), jo.getString("msg"), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View parent, int position, long id) {
		// The adapter is read from the grid that was tapped, so this handler serves both the
		// favourites grid and the full grid.
		String text = (String) adapterView.getAdapter().getItem(position);
			// Selection is tracked only in the full grid; picking a favourite highlights the same
			// text there if that text exists in the full list.
			myAdapter.selectByText(text);
		if (onPrefixSelectListener != null) {
			onPrefixSelectListener.onCallback(text);
		}
	}

	private class MyAdapter extends BaseAdapter  {
		private List<String> datas;
		/**
		 * -1 means nothing is highlighted.
		 */
		private int selIdx = -1;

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
			ItemHolder holder;
			if (convertView == null) {
				holder = new ItemHolder();
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.common_car_lisence_prefix_view_item, null);
				convertView.setTag(holder);
				holder.text = (TextView) convertView.findViewById(android.R.id.title);
			} else {
				holder = (ItemHolder) convertView.getTag();
			}
			String text = (String) getItem(position);
			
			holder.text.setText(text);

			// Measures the label with no size limits to get its natural width.
			int w=View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED); 
			int h=View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED); 
			holder.text.measure(w, h);
			int width=holder.text.getMeasuredWidth();
			// The height is derived from that measured width through dip2px, so each cell's height
			// follows the length of its text.
			holder.text.setHeight(DisplayUtils.dip2px(getContext(), width));
			
			if(selIdx == position){
				holder.text.setBackgroundResource(R.drawable.common_car_lisence_prefix_view_item_select);
			}else{
				holder.text.setBackgroundResource(R.drawable.common_car_lisence_prefix_view_item_normal);
			}
			return convertView;
		}
		
		private void selectByText(String text){
			if(StringUtils.isBlank(text)||datas==null ){
				selIdx=-1;
			}else{
				// indexOf finds the first matching entry; text missing from the list gives -1,
				// which clears the highlight.
				selIdx = datas.indexOf(text);
			}
			notifyDataSetChanged();
		}
		
	}
	private class FavoriteAdapter extends BaseAdapter  {

		private List<String> datas;

		@Override
		public int getCount() {
			int i= datas == null ? 0 : datas.size();
			// Limits the favourites to 5 cells; for example, 8 favourites show only the first 5.
			return i>5?5:i;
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
			if (convertView == null) {
				holder = new ItemHolder();
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.common_car_lisence_prefix_view_favitem, null);
				convertView.setTag(holder);
				holder.text = (TextView) convertView.findViewById(android.R.id.title);
			} else {
				holder = (ItemHolder) convertView.getTag();
			}
			String text = (String) getItem(position);
			
			holder.text.setText(text);

			
			return convertView;
		}
		

		
	}

	/**
	 * Cached in each cell's tag so that recycled views skip findViewById.
	 */
	private class ItemHolder {
		private TextView text;
	}

	public void setOnPrefixSelectListener(ICallback onPrefixSelectListener) {
		this.onPrefixSelectListener = onPrefixSelectListener;
	}
}
