/*
 * Lists what an order lets the user comment on, with star ratings and a comment box on each row.
 * Each row's edits are kept in its JSONObject, so getDatas returns them ready to use. refreshData
 * requests the order detail, and the handler passes the reply to setInfos, which builds at most
 * one service row with default ranks of 5. getView binds a row by its COMMENT_TYPE and keeps
 * holder.position current. That lets the rating listener and the text watcher write into the
 * object now shown in that row, even after a view is reused.
 */
package com.elsaro.app.module.mine.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.R;
import com.elsaro.app.manager.EnvMgr;
import com.welriza.android.common.http.HttpReq;
import com.welriza.android.common.http.ImageReq;
import com.welriza.android.common.utils.HttpUtils;
import com.welriza.android.common.utils.ImageUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MineToCommentView  extends ListView  implements RatingBar.OnRatingBarChangeListener {
	/**
	 * Formats service amounts with two decimals, so 12.5 becomes 12.50.
	 */
	DecimalFormat df = new DecimalFormat("0.00");
	private MyAdapter adapter;
	private Map<Integer, String> myComments = new HashMap<Integer, String>();
	public MineToCommentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public MineToCommentView(Context context) {
		super(context);
		initView();
	}
	private void initView() {
		adapter = new MyAdapter(this);
		this.setAdapter(adapter);
		// The empty view is inflated without a parent and registered as the list's empty view for
		// when the adapter has no rows.
		LinearLayout emptyView = (LinearLayout) LayoutInflater.from(
				getContext()).inflate(R.layout.widget_list_emptyview, null);
		this.setEmptyView(emptyView);
	}
	private static final int WHAT_GETORDERS = 1;
	private Handler handler;
	public void refreshData(String orderId) {
		// The order id is appended to the query string as given.
		HttpReq req = new HttpReq(EnvMgr.getAppCtx()
				+ "/OrderAction/auth/detail.do?orderId="+orderId);
		req.setWhat(WHAT_GETORDERS);
		HttpUtils.get(getContext(), req, getMyHandler());
	}
	public List<JSONObject> getDatas() {
		return 	adapter.getDatas();
	}
	private Handler getMyHandler() {
		if (handler == null) {
			handler = new Handler() {

				@Override
				public void handleMessage(Message msg) {

					String rp = msg.getData().getString("response");
					JSONObject jo = JSONObject.parseObject(rp);

					switch (msg.what) {
					case WHAT_GETORDERS:
						setInfos(jo);
						break;

					default:
						break;
					}

				}
			};
		}
		return handler;
	}

	private void setInfos(JSONObject jo) {
		List<JSONObject> datas = new ArrayList<JSONObject>();
		// When success is false, the adapter keeps its earlier rows.
		if (jo.getBooleanValue("success")) {
			JSONObject obj = jo.getJSONObject("result");
			// getIntValue gives 0 when SERVICE_ID is missing, and 0 is treated like -1: SERVICE_ID
			// 7 yields one row, while 0 or -1 yields an empty list. That row is the result object
			// itself, tagged with its id, all four ranks set to 5 and COMMENT_TYPE 2 so that
			// getView draws it as a service.
			int serviceId = obj.getIntValue("SERVICE_ID");//不为0，就是有服务项目，
			
			//如果没有服务项目 大于-1，就是-1
			
			if (serviceId != -1 && serviceId != 0) {
				obj.put("ID_VALUE", serviceId);
				obj.put("COMMENT_RANK", 5);
				obj.put("ATTITUDE_RANK", 5);
				obj.put("ENVIRONMENT_RANK", 5);
				obj.put("QUALITY_RANK", 5);
				obj.put("COMMENT_TYPE", 2);
				datas.add(obj);
			}
			adapter.setDatas(datas);
		}
	}

	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating,
			boolean fromUser) {

		// Each bar's tag is its row holder, so the holder's current position selects the item.
		// Comparing against the holder's four bars picks which rank key gets the new value, for
		// example 3.5 written to QUALITY_RANK. setRating calls made in getView land here too and
		// write back the value just read.
		ItemHolder itemHoler=(ItemHolder) ratingBar.getTag();
		JSONObject obj = (JSONObject) adapter.getItem(itemHoler.position);
		if (ratingBar == itemHoler.rating) {
			obj.put("COMMENT_RANK", rating);
		}else if(ratingBar == itemHoler.attitudeRating){
			obj.put("ATTITUDE_RANK", rating);
		}else if(ratingBar == itemHoler.environment_rank){
			obj.put("ENVIRONMENT_RANK", rating);
		}else if(ratingBar == itemHoler.qualityRating){
			obj.put("QUALITY_RANK", rating);
		}
	}

	private class MyAdapter extends BaseAdapter {
		
		private View rootView;
		/**
		 * This is the position of the comment box last tapped, or -1. getView uses it to give that
		 * box focus again when rows are rebuilt.
		 */
		private Integer index=-1;
		public MyAdapter(View view) {
			this.rootView=view;
		}
		
		private List<JSONObject> datas; 
		public void setDatas(List<JSONObject> datas){
			this.datas=datas;
			notifyDataSetChanged();
		}
		
		/**
		 * Returns a fresh empty list before any data is set, so callers can iterate without a null
		 * check.
		 */
		public List<JSONObject> getDatas(){
			return 
			datas==null?new ArrayList<JSONObject>():datas;
		}

		@Override
		public int getCount() {
			return datas==null?0:datas.size();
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			final JSONObject obj = (JSONObject) getItem(position);
			ItemHolder holder= null;
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.mine_order_to_comment_item, null);
				holder=new ItemHolder();
				holder.serviceView=convertView.findViewById(R.id.service_layout);
				holder.goodsView=convertView.findViewById(R.id.goods_layout);
				holder.serverRating=convertView.findViewById(R.id.serverrating);
				
				//服务内容
				holder.serviceName = (TextView)convertView.findViewById(R.id.mine_order_info_service_name);
				holder.servicePrice = (TextView)convertView.findViewById(R.id.mine_order_info_service_price);
				holder.serviceNum = (TextView)convertView.findViewById(R.id.mine_order_info_service_item_num);
				holder.serviceImg = (ImageView)convertView.findViewById(R.id.mine_order_info_service_img);
				holder.environment_rank = (RatingBar)convertView.findViewById(R.id.mine_order_info_goods_item_ratingbar1);
				holder.environment_rank.setTag(holder);
				holder.environment_rank.setOnRatingBarChangeListener(MineToCommentView.this);
				holder.attitudeRating = (RatingBar)convertView.findViewById(R.id.mine_order_info_goods_item_ratingbar2);
				holder.attitudeRating.setTag(holder);
				holder.attitudeRating.setOnRatingBarChangeListener(MineToCommentView.this);
				holder.qualityRating = (RatingBar)convertView.findViewById(R.id.mine_order_info_goods_item_ratingbar3);
				holder.qualityRating.setTag(holder);
				holder.qualityRating.setOnRatingBarChangeListener(MineToCommentView.this);
				//商品信息
				holder.name = (TextView)convertView.findViewById(R.id.mine_order_info_goods_item_name);
				holder.price = (TextView)convertView.findViewById(R.id.mine_order_info_goods_item_price);
				holder.num = (TextView)convertView.findViewById(R.id.mine_order_info_goods_item_num);
				holder.img = (ImageView)convertView.findViewById(R.id.mine_order_info_goods_item_img);
				holder.ratingView=convertView.findViewById(R.id.rating_view);
				//星级评价
				holder.rating = (RatingBar)convertView.findViewById(R.id.mine_order_info_goods_item_ratingbar);
				holder.rating.setTag(holder);
				holder.rating.setOnRatingBarChangeListener(MineToCommentView.this);
				holder.numberView=(TextView) convertView.findViewById(R.id.edit_text_view);
				//评论
				holder.comment = (EditText)convertView.findViewById(R.id.mine_order_info_goods_item_comment);
				// The box's tag is its row position, refreshed when the view is reused, so the
				// touch listener can record which row was tapped. Returning false lets the
				// EditText handle the touch as usual.
				holder.comment.setTag(position);
				holder.comment.setOnTouchListener(new OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_UP)
						{
							index = (Integer)v.getTag();
						}
						return false;
					}
				});
				// There is one watcher per inflated view, and it is bound to the holder rather
				// than to a position, so it follows the holder when the view is reused.
				holder.comment.addTextChangedListener(new MyTextWatcher(holder));
				
				convertView.setTag(holder);
			}else{
				holder=(ItemHolder) convertView.getTag();
				holder.comment.setTag(position);
			}
			// The position must be set before setText, because setText runs the watcher, which
			// writes CONTENT into the item at holder.position. A null CONTENT shows as empty text.
			holder.position=position;
			holder.comment.setText(obj.getString("CONTENT"));
			// Focus is cleared on every bind and given back only to the row whose box was last
			// tapped.
			holder.comment.clearFocus();
			if (index != -1&&index==position) {
				holder.comment.requestFocus();
			}
			
			int type = obj.getIntValue("COMMENT_TYPE");
			//服务的话显示图片，星星和服务名和价格
			if(2 == type){
				holder.serviceView.setVisibility(View.VISIBLE);
				holder.serverRating.setVisibility(View.VISIBLE);
				
				holder.goodsView.setVisibility(View.GONE);
				holder.ratingView.setVisibility(View.GONE);
				holder.serviceName.setText(obj.getString("SERVICE_NAME"));
				holder.servicePrice.setText(df.format(obj.getFloat("SERVICE_AMOUNT")));
				holder.serviceNum.setText("服务项目数量： " +obj.getJSONArray("SERVICE_LIST").size());
				String img = obj.getString("SERVICE_IMG");
				ImageReq req = new ImageReq(holder.serviceImg, EnvMgr.getImageServerCtx() + "/"
						+ img);
				req.setFailedBitmap(R.drawable.ico_no_picture);
				ImageUtils.get(getContext(),req);
				
			}else if(type == 0){
				holder.serviceView.setVisibility(View.GONE);
				holder.serverRating.setVisibility(View.GONE);
				holder.goodsView.setVisibility(View.VISIBLE);
				holder.ratingView.setVisibility(View.VISIBLE);
				holder.name.setText(obj.getString("GOODS_NAME"));
				holder.price.setText(obj.getString("GOODS_PRICE"));
				holder.num.setText("数量： " + obj.getString("GOODS_NUMBER"));
				String img = obj.getString("IMG");
				ImageReq req = new ImageReq(holder.img, EnvMgr.getImageServerCtx() + "/"
						+ img);
				req.setFailedBitmap(R.drawable.ico_no_picture);
				ImageUtils.get(getContext(),req);
			}else{//是服务和商品都有的时候
				holder.serviceView.setVisibility(View.VISIBLE);
				holder.goodsView.setVisibility(View.VISIBLE);
			}
			// Only the main star bar is set from the item here.
			holder.rating.setRating(obj.getFloatValue("COMMENT_RANK"));
			return convertView;
		}
		class MyTextWatcher implements TextWatcher {

			private ItemHolder itemHoler;
			
			public MyTextWatcher(ItemHolder holder) {
				this.itemHoler=holder;
			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				Log.i("boco","postion"+itemHoler.position);
				JSONObject obj = (JSONObject) MyAdapter.this.getItem(itemHoler.position);
				obj.put("CONTENT", s.toString());
				// The remaining count is 200 minus the typed length, so 15 characters show 185.
				itemHoler.numberView.setText("还可以输入"
						+ (200 - s.toString().length()) + "个字");

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		}
	}
	private class ItemHolder{
		private View serviceView;
		private View goodsView;
		/**
		 * The row currently bound to this holder, updated on each getView.
		 */
		private int position;
		private View serverRating;
		private TextView serviceName;
		private TextView servicePrice;
		private TextView serviceNum;
		private ImageView serviceImg;
		private TextView name;
		private TextView price;
		private TextView num;
		private ImageView img;
		private RatingBar rating;
		private EditText comment;
		private RatingBar environment_rank;
		private RatingBar attitudeRating;
		private RatingBar qualityRating;
		private View ratingView;
		private TextView numberView;
		
	}
}
