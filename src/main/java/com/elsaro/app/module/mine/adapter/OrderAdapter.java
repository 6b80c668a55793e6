/*
 * Shows orders grouped under a car name in an expandable list: each group is a JSON object whose
 * "items" array holds the orders shown as children. The constructor attaches the adapter to the
 * list, and setData swaps in new groups, passes them to the registered callback and expands every
 * group. Each order row shows its fields and the action buttons chosen by its buttonMark bits.
 * Pay, comment, shipping and detail open activities for a result from the hosting Activity, share
 * opens a reused dialog, and cancel and receipt hand the order to callbacks the screen registers.
 */
package com.elsaro.app.module.mine.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.R;
import com.elsaro.app.activity.ActivityHelper;
import com.elsaro.app.manager.EnvMgr;
import com.elsaro.app.module.mine.activity.MineOrderDetailAct;
import com.elsaro.app.module.mine.activity.MineOrderShippingAct;
import com.elsaro.app.module.mine.activity.MineToCommentAct;
import com.elsaro.app.module.shop.activity.PayAct;
import com.elsaro.app.module.shop.view.PaySelectShareView;
import com.welriza.android.common.develop.ICallback;
import com.welriza.android.common.http.ImageReq;
import com.welriza.android.common.request.DialogReq;
import com.welriza.android.common.utils.DialogUtils;
import com.welriza.android.common.utils.ImageUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class OrderAdapter extends BaseExpandableListAdapter {

	private List<JSONObject> datas;

	private Context context;

	private ExpandableListView list;

	private ICallback callback;
	private ICallback cancleCallback;
	private ICallback recevierCallback;
	public void setCancleCallback(ICallback cancleCallback) {
		this.cancleCallback = cancleCallback;
	}

	public void setRecevierCallback(ICallback recevierCallback) {
		this.recevierCallback = recevierCallback;
	}

	/**
	 * context must be an Activity, since the navigation helpers below cast it to one to start
	 * screens for a result.
	 */
	public OrderAdapter(Context context, ExpandableListView list) {
		super();
		this.context = context;
		this.list = list;
		// Registering here means no separate setAdapter call is needed; data arrives later through
		// setData.
		this.list.setAdapter(this);
	}

	public void setData(List<JSONObject> datas) {
		this.datas = datas;
		if (callback != null) {
			// The callback receives the same list object that the adapter now holds.
			callback.onCallback(this.datas);
		}
		this.notifyDataSetChanged();
		// Groups are expanded after notifying so every order row is visible without tapping a
		// group header.
		for (int i = 0; i < getGroupCount(); i++) {
			list.expandGroup(i);
		}
	}

	public List<JSONObject> getDatas() {
		// Returns the live list, creating an empty one when no data has been set so callers never
		// get null.
		if (datas == null) {
			datas = new ArrayList<JSONObject>();
		}
		return datas;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Expects data to be set and the group to have an "items" array.
		JSONArray items = datas.get(groupPosition).getJSONArray("items");
		return items.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Packs both positions into one id, so group 2, child 5 gives 2005; ids stay distinct only
		// while a group has fewer than 1000 children.
		return groupPosition * 1000 + childPosition;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		ChildHolder childHolder = null;
		if (convertView == null) {
			childHolder = new ChildHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.mine_order_list_child_item, null);
			childHolder.orderAmount = (TextView) convertView.findViewById(R.id.mine_order_list_item_orderamount);
			childHolder.orderSn = (TextView) convertView.findViewById(R.id.mine_order_list_item_ordersn);
			childHolder.orderShipping = (TextView) convertView.findViewById(R.id.mine_order_list_item_shipping_free);
			childHolder.orderStatus = (TextView) convertView.findViewById(R.id.mine_order_list_item_orderstatus);
			childHolder.orderImage = (ImageView) convertView.findViewById(R.id.mine_order_list_child_image);
			childHolder.goodsNum = (TextView) convertView.findViewById(R.id.mine_order_list_item_ordergoods);
			childHolder.orderView = convertView.findViewById(R.id.order_layout);
			childHolder.toPay = (Button) convertView.findViewById(R.id.mine_order_list_item_pay);
			childHolder.toCancel = (Button) convertView.findViewById(R.id.mine_order_list_item_cancel);
			childHolder.toRevier = (Button) convertView.findViewById(R.id.mine_order_list_item_receipt);
			childHolder.toComment = (Button) convertView.findViewById(R.id.mine_order_list_item_comment);
			childHolder.toShipping = (Button) convertView.findViewById(R.id.mine_order_list_item_shipping);
			childHolder.toShare = (Button) convertView.findViewById(R.id.mine_order_list_item_share);
			childHolder.service = (TextView) convertView.findViewById(R.id.service_item_number);
			childHolder.serviceNum = (TextView) convertView.findViewById(R.id.mine_order_list_item_service_number);
			childHolder.divider = convertView.findViewById(R.id.order_divider);
			convertView.setTag(childHolder);
		} else {
			childHolder = (ChildHolder) convertView.getTag();
		}
		// One shared listener opens the order detail; it finds the order through the positions
		// stored on the holder, which is the row's tag.
		convertView.setOnClickListener(toOrderDetailClick);

		// Positions are rewritten on every bind because a recycled row may have shown a different
		// order.
		childHolder.groupPosition = groupPosition;
		childHolder.childPosition = childPosition;

		JSONArray array = ((JSONObject) getGroup(groupPosition)).getJSONArray("items");
		JSONObject child = array.getJSONObject(childPosition);

		// A new listener per bind ties the buttons to this row's current order rather than one
		// shown earlier in a recycled view.
		MyOnClickListener myOnClickListener = new MyOnClickListener(child);
		childHolder.toPay.setOnClickListener(myOnClickListener);
		childHolder.toCancel.setOnClickListener(myOnClickListener);
		childHolder.toRevier.setOnClickListener(myOnClickListener);
		childHolder.toComment.setOnClickListener(myOnClickListener);
		childHolder.toShipping.setOnClickListener(myOnClickListener);
		childHolder.toShare.setOnClickListener(myOnClickListener);
		initChildView(childHolder, child);
		// initChildView always makes the divider visible, so the last order of a group hides it
		// here; with three items, childPosition 2 is the last.
		if(childHolder.childPosition == array.size()-1){
			if(childHolder.divider.getVisibility()==View.VISIBLE){
				childHolder.divider.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	/**
	 * Get the number of child items of a group.
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		// Zero when no data is set or the group has no "items" array.
		int count = 0;
		if (datas != null) {
			JSONArray items = datas.get(groupPosition).getJSONArray("items");
			if (items != null) {
				count = items.size();
			}
		}
		return count;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return datas.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return datas == null ? 0 : datas.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	class GroupHolder {
		TextView carName;
		View line;
		int groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupHolder holder = null;
		if (convertView == null) {
			holder = new GroupHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.mine_order_list_group_item, null);
			holder.carName = (TextView) convertView.findViewById(R.id.mine_order_list_group_carname);
			holder.line = convertView.findViewById(R.id.line_view);
			convertView.setTag(holder);
		} else {
			holder = (GroupHolder) convertView.getTag();
		}
		JSONObject group = (JSONObject) getGroup(groupPosition);
		if (StringUtils.isNotBlank(group.getString("carName"))) {
			holder.carName.setText(group.getString("carName"));
		} else {
			// Groups with a blank carName are labelled with the shared "other" string.
			holder.carName.setText(context.getString(R.string.other));
		}
		//顶部不显示分割线
		if(groupPosition==0){
			holder.line.setVisibility(View.GONE);
		}else{
			holder.line.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	/**
	 * Whether the child and group IDs are stable across changes to the underlying data.
	 */
	@Override
	public boolean hasStableIds() {
		return true;
	}

	/**
	 * Whether the child at the specified position is selectable.
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Rows are not selectable as list items; taps are handled by the click listeners set in
		// getChildView.
		return false;
	}

	class ChildHolder {
		TextView orderSn;
		TextView orderShipping;
		TextView orderAmount;
		TextView orderStatus;
		TextView goodsNum;
		int groupPosition;
		int childPosition;
		TextView service;
		TextView serviceNum;
		View divider;

		ImageView orderImage;
		View orderView;
		Button toCancel;
		Button toPay;
		Button toRevier;
		Button toComment;
		Button toShipping;
		Button toShare;
	}

	/**
	 * 初始化childItem的对应view
	 */
	private void initChildView(ChildHolder childHolder, JSONObject child) {
		if (child == null || childHolder == null) {
			return;
		}
		DecimalFormat df = new DecimalFormat("￥0.00");

		// order image
		String imgSrc = child.getString("IMG_PATH");
		// Relative IMG_PATH values get the image server context prefixed; full http and https URLs
		// are kept.
		if(StringUtils.isNotBlank(imgSrc) && !imgSrc.startsWith("http://") && !imgSrc.startsWith("https://")){
			imgSrc = EnvMgr.getImageServerCtx()+imgSrc;
		}
		if (StringUtils.isNotBlank(imgSrc)) {
			ImageReq req = new ImageReq(childHolder.orderImage, imgSrc);
			ImageUtils.get(context, req);
		}
		
		// This request falls back to service_icon when loading fails.
		ImageReq req = new ImageReq(childHolder.orderImage, imgSrc);
		req.setFailedBitmap(R.drawable.service_icon);
		ImageUtils.get(context, req);
		
		childHolder.orderSn.setText(child.getString("orderSN"));
		childHolder.orderAmount.setText(child.getString("orderAmount"));
		childHolder.serviceNum.setText(child.getString("serverNum"));
		childHolder.goodsNum.setText(child.getString("goodsNum"));
		childHolder.orderStatus.setText(child.getString("orderStutas"));
		// buttonMark is a bit set: 0x01 cancel, 0x02 pay, 0x04 shipping, 0x08 receipt, 0x10
		// comment and 0x20 share, so 0x12 shows only pay and comment.
		int buttonMark = child.getIntValue("buttonMark");
		// All buttons are hidden first because a recycled row keeps the visibility left by the
		// order it showed before.
		hideButton(childHolder);
		if ((buttonMark & 0x01) > 0) {
			childHolder.toCancel.setVisibility(View.VISIBLE);
		}
		if ((buttonMark & 0x02) > 0) {
			childHolder.toPay.setVisibility(View.VISIBLE);
		}
		if ((buttonMark & 0x04) > 0) {
			childHolder.toShipping.setVisibility(View.VISIBLE);
		}
		if ((buttonMark & 0x08) > 0) {
			childHolder.toRevier.setVisibility(View.VISIBLE);
		}
		if ((buttonMark & 0x10) > 0) {
			childHolder.toComment.setVisibility(View.VISIBLE);
		}
		if ((buttonMark & 0x20) > 0) {
			childHolder.toShare.setVisibility(View.VISIBLE);
		}
		childHolder.divider.setVisibility(View.VISIBLE);
	}

	/**
	 * 隐藏所有的button
	 */
	private void hideButton(ChildHolder childHolder) {
		childHolder.toPay.setVisibility(View.GONE);
		childHolder.toCancel.setVisibility(View.GONE);
		childHolder.toRevier.setVisibility(View.GONE);
		childHolder.toShipping.setVisibility(View.GONE);
		childHolder.toComment.setVisibility(View.GONE);
		childHolder.toShare.setVisibility(View.GONE);
		childHolder.divider.setVisibility(View.GONE);
	}

	/**
	 * Created on the first share tap and reused for every later one; the view is refilled with the
	 * current order each time.
	 */
	private DialogReq shareReq;
	private PaySelectShareView mPaySelectShareView;

	/**
	 * 去支付
	 * 
	 * @param obj
	 */
	private void toPay(JSONObject obj) {
		String orderId = obj.getString("ORDER_ID");
		Bundle bundle = new Bundle();
		bundle.putString("orderId", orderId);
		// 从哪里到付款
		bundle.putString("from", "orderView");
		// Pay, comment and shipping all use request code 10601, so the hosting Activity's
		// onActivityResult sees them under one code; the detail row uses 10401.
		ActivityHelper.toActForResult((Activity) context, PayAct.class, bundle, 10601);
	}

	/**
	 * 评论
	 * 
	 * @param obj
	 */
	private void comment(JSONObject obj) {
		String orderId = obj.getString("ORDER_ID");
		Bundle bundle = new Bundle();
		bundle.putString("orderId", orderId);
		ActivityHelper.toActForResult((Activity) context, MineToCommentAct.class, bundle, 10601);
	}

	/**
	 * 分享
	 * 
	 * @param child_
	 */
	private void toShare(JSONObject child_) {

		if (shareReq == null) {
			mPaySelectShareView = new PaySelectShareView(context);
			mPaySelectShareView.setrListener(shareCallback);
			shareReq = new DialogReq(mPaySelectShareView);
		}
		// 传订单
		String orderId = child_.getString("ORDER_ID");
		// The reused share view is pointed at this order before the dialog is shown.
		mPaySelectShareView.setData(child_, orderId);
		DialogUtils.showDialog(context, shareReq);
	}

	// 选择分享或者返现的反馈
	private ICallback shareCallback = new ICallback() {
		@Override
		public void onCallback(Object... objects) {
			try {
				if (objects != null && objects.length > 0) {
					// The first argument is parsed from its string form; flags 1 and 2 close the
					// dialog, other values leave it open, and a non-numeric value is caught and
					// printed.
					int flag = Integer.parseInt(objects[0] + "");
					if (flag == 1 || flag == 2) {
						if (shareReq != null) {
							shareReq.dismiss();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	};

	private View.OnClickListener toOrderDetailClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ChildHolder childHolder = (ChildHolder) v.getTag();
			JSONArray items = ((JSONObject) getGroup(childHolder.groupPosition)).getJSONArray("items");
			JSONObject child = items.getJSONObject(childHolder.childPosition);
			// ORDER_ID is read as an int and passed with putInt here, while pay and comment pass
			// it as a string.
			int orderId = child.getIntValue("ORDER_ID");

			Bundle bundle = new Bundle();
			bundle.putInt("orderId", orderId);
			ActivityHelper.toActForResult((Activity) context, MineOrderDetailAct.class, bundle,
					10401);
		}
	};

	// 单击事件
	class MyOnClickListener implements View.OnClickListener {
		private JSONObject child_;

		public MyOnClickListener(JSONObject child_) {
			super();
			this.child_ = child_;
		}

		@Override
		public void onClick(View v) {
			// Buttons are told apart by view id, so one listener instance serves all six buttons
			// of a row.
			switch (v.getId()) {
			case R.id.mine_order_list_item_cancel:// 取消订单
				if (child_ != null && cancleCallback != null) {
					cancleCallback.onCallback(child_);
				}
				break;
			case R.id.mine_order_list_item_pay:// 去付款
				toPay(child_);
				break;
				
			case R.id.mine_order_list_item_shipping:// 物流详情
				shippingInfo(child_);
				break;

			case R.id.mine_order_list_item_receipt:// 确认收货
				if (child_ != null && recevierCallback != null) {
					// The receipt callback gets the adapter as its first argument and the order
					// second, while cancel gets only the order.
					recevierCallback.onCallback(OrderAdapter.this,child_);
				}
				break;
			case R.id.mine_order_list_item_comment:// 去评论
				comment(child_);
				break;
			case R.id.mine_order_list_item_share:// 分享 返现
				toShare(child_);
				break;
			}
		}
	}
	
	/**
	 * 物流详情
	 * @param obj
	 */
	private void shippingInfo(JSONObject obj) {
		Bundle bundle = new Bundle();
		// The whole order object travels to the shipping screen as a JSON string under "data".
		bundle.putString("data", obj.toString());
		ActivityHelper.toActForResult((Activity) context, MineOrderShippingAct.class, bundle, 10601);
	}
	
	/**
	 *  设置，
	 * 
	 */
	public void setICallback(ICallback callback) {
		// Receives the new group list on every setData call, before the list is redrawn.
		this.callback = callback;
	}
}
