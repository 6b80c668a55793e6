/*
 * Shows one order, given as a JSON object, in a composite detail view. The constructors inflate
 * the layout and cache its child views. setData stores the order id and fills each section from
 * the JSON, then an optional show-type bitmask hides or reveals whole sections. Goods rows come
 * from an inner BaseAdapter over the order's goods array, and a tapped row's JSON is handed to a
 * caller-supplied callback. Tapping the shipping or service section opens another activity, using
 * fields kept from the last order shown; the context is cast to Activity for this.
 */
package com.elsaro.app.module.mine.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.R;
import com.elsaro.app.activity.ActivityHelper;
import com.elsaro.app.manager.EnvMgr;
import com.elsaro.app.module.mine.activity.MineOrderShippingAct;
import com.elsaro.app.module.station.activity.StationOrderDetailAct;
import com.welriza.android.common.develop.ICallback;
import com.welriza.android.common.http.ImageReq;
import com.welriza.android.common.utils.DateUtils;
import com.welriza.android.common.utils.ImageUtils;
import com.welriza.android.common.widget.list.NestListView;

import java.text.DecimalFormat;

import org.apache.commons.lang3.StringUtils;

/**
 * The view is its own listener: it handles clicks on the shipping and service sections and item
 * clicks on the goods list.
 */
public class OrderDetailView extends FrameLayout implements View.OnClickListener,AdapterView.OnItemClickListener {

	private TextView stationCost;
	private TextView stationItems;
	private TextView stationAddress;
	private TextView stationPhone;
	private TextView stationName;
	private NestListView goodsList;
	private TextView carName;
	private View goodsView;
	private View stationView;
	
	private MyAdpter adapter;
	private TextView serviceCode;
	private TextView orderStatus;
	private TextView orderPay;
	private TextView orderSn;
	private TextView orderTime;
	private TextView serviceCost;
	private TextView goodsAmount;
	private TextView shippingAmount;
	private TextView discountAmount;
	private TextView orderAmount;
	private TextView recevierAddressOne;
	private TextView recevierPhoneOne;
	private TextView recevierOne;
	private TextView invoiceContent;
	private TextView invoicePayee;
	private TextView invoiceType;
	private TextView shippingNum;
	private TextView shippingName;
	private ICallback onItemClickCallBack;
	/**
	 * These three fields are filled by setOrderData and read by onClick, so they always reflect
	 * the last order passed in; invoiceNo is also displayed as the shipping number.
	 */
	private String invoiceNo,shippingPY,shippingname;
	private View invoiceView,amnoutView;
	private View recevierOneView;
	private View shippingView;
	/**
	 * Stays 0 until setData runs, and is forwarded as is to the station order activity.
	 */
	private int orderId=0;
	private View orderInfoView;
	public OrderDetailView(Context context) {
		super(context);
		initView();
	}

	public OrderDetailView(Context context,AttributeSet set){
		super(context, set);
		
		initView();
	}

	/**
	 * Inflating with attachToRoot true makes the layout's children children of this FrameLayout,
	 * which is what lets the findViewById calls below resolve; every cached field must be set here
	 * before setOrderData dereferences it.
	 */
	private void initView(){
		LayoutInflater.from(getContext()).inflate(R.layout.mine_order_detail_view,
				this,true);
		shippingView = findViewById(R.id.shippingview);
		shippingView.setClickable(true);
		shippingView.setOnClickListener(this);
		
		recevierOneView = findViewById(R.id.mine_order_detail_recevier_info);
		orderInfoView = findViewById(R.id.mine_order_detail_info);
		goodsView = findViewById(R.id.mine_order_goods_info);	
		stationView = findViewById(R.id.mine_order_detail_service_info);
		stationView.setClickable(true);
		stationView.setOnClickListener(this);
		amnoutView = findViewById(R.id.mine_order_detail_amount_info);
		
		shippingName = (TextView) findViewById(R.id.mine_order_detail_shipping_name);
		shippingNum = (TextView) findViewById(R.id.mine_order_detail_shipping_number);
		recevierOne = (TextView) findViewById(R.id.mine_order_detail_recevier);
		recevierPhoneOne = (TextView) findViewById(R.id.order_recevier_phone_one);
		recevierAddressOne = (TextView) findViewById(R.id.order_recevier_address_one);
		
		orderSn = (TextView) findViewById(R.id.mine_order_detail_ordersn);
		orderTime = (TextView) findViewById(R.id.mine_order_detail_time);
		orderPay = (TextView) findViewById(R.id.mine_order_detail_pay);
		orderStatus = (TextView) findViewById(R.id.mine_order_detail_status);
		serviceCode = (TextView) findViewById(R.id.mine_order_detail_service_code);
		adapter = new MyAdpter();
			
		carName = (TextView) findViewById(R.id.mine_order_detail_car);
		goodsList = (NestListView) findViewById(R.id.mine_order_detail_goods_list);
		goodsList.setOnItemClickListener(this);
		goodsList.setAdapter(adapter);
		
		stationName = (TextView) findViewById(R.id.mine_order_detail_service_name);
		stationPhone = (TextView) findViewById(R.id.mine_order_detail_service_phone);
		stationAddress = (TextView) findViewById(R.id.mine_order_detail_stataion_address);
		stationItems = (TextView) findViewById(R.id.mine_order_detail_service_items);

		stationCost = (TextView) findViewById(R.id.mine_order_detail_service_costs);
		
		goodsAmount = (TextView) findViewById(R.id.mine_order_detail_goods_amount);
		shippingAmount = (TextView) findViewById(R.id.mine_order_detail_shipping_free);
		serviceCost = (TextView) findViewById(R.id.mine_order_detail_service_cost);
		discountAmount = (TextView) findViewById(R.id.mine_order_detail_discount);
		orderAmount = (TextView) findViewById(R.id.mine_order_detail_without_discount);
		
		invoiceView = findViewById(R.id.mine_order_detail_invoice_info);
		
		invoiceType = (TextView) findViewById(R.id.mine_order_detail_invoice_type);
		invoicePayee = (TextView) findViewById(R.id.mine_order_detail_invoice_payee);
		invoiceContent = (TextView) findViewById(R.id.mine_order_detail_invoice_content);
	}
	
	public void setOnItemClickCallBack(ICallback callback){
		this.onItemClickCallBack = callback;
	}
	
	public NestListView getListView(){
		return goodsList;
	}
	/**
	 * The id is stored even when order is null; a null order leaves whatever was displayed before
	 * unchanged.
	 */
	public void setData(JSONObject order,int orderId){
		this.orderId = orderId;
    	if(order!=null){
    		setOrderData(order);
    	}
	}
	
	private void setOrderData(JSONObject order) {
		// A missing service object is replaced by an empty one so that reading SERVICE_CODE
		// further down does not dereference null.
		JSONObject service = order.getJSONObject("SERVICE_CODE");
		if(service==null){
			service = new JSONObject();
		}
		String status =null;
		// getIntValue yields 0 for a missing key, so an order without a status shows the code-0
		// label, while a code outside 0–7 leaves status null.
		int orderStatus = order.getIntValue("USER_ORDER_STATUS");
		order.getIntValue("SERVICE_ID");
		if(orderStatus==0){		
			status = "待付款";
		}else if(orderStatus==1){
			status = "待发货";
		}else if(orderStatus==2){
			status = "待收货";
		}else if(orderStatus==3){
			status = "完成";
		}else if(orderStatus==4){
			status = "申请退换货";
		}else if(orderStatus==5){
			status = "已取消";
		}else if(orderStatus==6){
			status = "待服务";
		}else if(orderStatus==7){
			status = "服务中";
		}
		recevierOne.setText(order.getString("CONSIGNEE"));
		recevierPhoneOne.setText(order.getString("MOBILE"));
		recevierAddressOne.setText(order.getString("ADDRESS"));
		// Forced visible here, but showMark can hide it again when bit 0x10 is clear.
		recevierOneView.setVisibility(View.VISIBLE);
		JSONObject station = order.getJSONObject("STATION");
		if(station!=null){
			stationName.setText(station.getString("SERVICE_NAME"));
			stationPhone.setText(station.getString("SERVICE_PHONE"));
			stationAddress.setText(station.getString("SERVICE_ADDRESS"));
		}
		
		JSONArray items = order.getJSONArray("SERVICE_LIST");
		if(items!=null){
			// Shows only how many service items there are, e.g. a three-element list displays "3".
			stationItems.setText(items.size()+"");
		}
		
		stationCost.setText(order.getString("SERVICE_ITEM_COST"));
		this.orderStatus.setText(status);
		
		orderSn.setText(order.getString("ORDER_SN"));
		orderPay.setText(order.getString("PAY_NAME"));
		serviceCode.setText(service.getString("SERVICE_CODE"));
		
		// Prefixes the currency sign and keeps two decimals, e.g. 12.5 becomes "￥12.50".
		DecimalFormat df = new DecimalFormat("￥0.00");
		//订单日期
		long addTime = order.getLongValue("ADD_TIME");
		// ADD_TIME is in seconds and is multiplied into milliseconds as a long; a missing or zero
		// time leaves the field untouched.
		if(addTime!=0){
			orderTime.setText(DateUtils.getDate(addTime*1000));
		}
		//商品总金额
		float goods_amount = order.getFloatValue("GOODS_AMOUNT");
		// Missing amount keys read as 0 and display as "￥0.00".
		goodsAmount.setText(df.format(goods_amount));
		
		//运费
		float shippingAmount1 = order.getFloatValue("SHIPPING_FEE");
		shippingAmount.setText(df.format(shippingAmount1));
		//服务费用		
		float serviceCost1 = order.getFloatValue("SERVICE_ITEM_COST");
		serviceCost.setText(df.format(serviceCost1));
		
		//促销费用优惠
		float discount = order.getFloatValue("BONUS");
		String discountStr = df.format(discount);
		// Only a positive bonus gets the minus sign, e.g. 5 gives "-￥5.00"; zero stays "￥0.00".
		if(discount>0){
			discountStr = "-"+discountStr;
		}
		discountAmount.setText(discountStr);
		float totalAmount = order.getFloatValue("ORDER_AMOUNT");
		float orderBalance = order.getFloatValue("MONEY_PAID");
		// Displays the sum of two fields, e.g. ORDER_AMOUNT 80 plus MONEY_PAID 20 shows "￥100.00".
		orderAmount.setText(df.format(totalAmount+orderBalance));
		
		String carname = order.getString("CAR_NAME");
		
		// A blank car name hides the car line; otherwise the text is set.
		if(StringUtils.isBlank(carname)){
			carName.setVisibility(View.GONE);
		}else{
			carName.setText(carname);
		}
		
		//商品列表
		JSONArray goodArray = order.getJSONArray("GOODSLIST");
		// A missing goods array arrives as null, which the adapter reports as zero rows.
		adapter.setData(goodArray);
		
		invoiceType.setText(order.getString("INV_TYPE"));
		invoicePayee.setText(order.getString("INV_PAYEE"));
		invoiceContent.setText(order.getString("INV_CONTENT"));
		invoiceNo = order.getString("INVOICE_NO");
		// Carrier name and number overwrite their views only when present, so absent values keep
		// the previous text.
		if(invoiceNo!=null){
			shippingNum.setText(invoiceNo);
		}
		shippingname = order.getString("SHIPPING_NAME");
		if(shippingname!=null){
			shippingName.setText(shippingname);
		}
		// The carrier code is not displayed; it is kept only to pass to the shipping activity.
		shippingPY = order.getString("SHIPPING_CODE");
		/***根据显示状态显示***/
		int orderShowType = order.getIntValue("ORDER_SHOW_TYPE");
		// A type of 0, which is also what a missing key reads as, skips showMark, so every section
		// keeps its current visibility.
		if(orderShowType !=0){
			showMark(orderShowType);
		}
	}
	
	/**
	 * Each bit controls one section: 0x1 order info, 0x2 shipping, 0x4 goods, 0x8 service station,
	 * 0x10 receiver, 0x20 invoice, 0x40 amounts; a set bit shows it and a clear bit hides it. For
	 * example 0x45 shows order info, goods and amounts and hides the other four.
	 */
	private void showMark(int orderShowType) {
		if((orderShowType&0x1)>0){
			orderInfoView.setVisibility(View.VISIBLE);
		}else{
			orderInfoView.setVisibility(View.GONE);
		}
		if((orderShowType&0x2)>0){
			shippingView.setVisibility(View.VISIBLE);
		}else{
			shippingView.setVisibility(View.GONE);
		}
		if((orderShowType&0x4)>0){
			goodsView.setVisibility(View.VISIBLE);
		}else{
			goodsView.setVisibility(View.GONE);
		}
		if((orderShowType&0x8)>0){
			stationView.setVisibility(View.VISIBLE);
		}else{
			stationView.setVisibility(View.GONE);
		}
		if((orderShowType&0x10)>0){
			recevierOneView.setVisibility(View.VISIBLE);
		}else{
			recevierOneView.setVisibility(View.GONE);
		}
		if((orderShowType&0x20)>0){
			invoiceView.setVisibility(View.VISIBLE);
		}else{
			invoiceView.setVisibility(View.GONE);
		}
		if((orderShowType&0x40)>0){
			amnoutView.setVisibility(View.VISIBLE);
		}else{
			amnoutView.setVisibility(View.GONE);
		}
	}

	/**
	 * Each element of the backing array is expected to be a JSONObject, since getView and
	 * onItemClick cast it.
	 */
	private class MyAdpter extends BaseAdapter{
		private JSONArray datas;
		@Override
		public int getCount() {
			return datas==null?0:datas.size();
		}

		@Override
		public Object getItem(int position) {
			// The list asks only for positions below getCount, which is 0 while datas is null.
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows built here store their Holder as the view tag, so a recycled convertView always
			// carries one and the child lookups run once per row view.
			Holder holder = null;
			if(convertView==null){
				holder = new Holder();
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.mine_order_detail_goods_item, null);
				holder.goodsImg = (ImageView) convertView.findViewById(R.id.mine_order_detail_goods_item_img);
				holder.goodsName = (TextView) convertView.findViewById(R.id.mine_order_detail_goods_item_name);
				holder.goodsNumber = (TextView) convertView.findViewById(R.id.mine_order_detail_goods_item_count);
				holder.goodsPrice = (TextView) convertView.findViewById(R.id.mine_order_detail_goods_item_price);
				convertView.setTag(holder);
			}else{
				holder = (Holder) convertView.getTag();
			}
			JSONObject obj = (JSONObject) getItem(position);
			String imgSrc = obj.getString("IMG");
			// Relative image paths get the image server prefix, e.g. "img/a.jpg" becomes that
			// prefix followed by "img/a.jpg"; full http or https URLs and blank values pass
			// through unchanged.
			if(StringUtils.isNotBlank(imgSrc)&&!imgSrc.startsWith("http://")&&!imgSrc.startsWith("https://")){
				imgSrc = (EnvMgr.getImageServerCtx())+imgSrc;
			}
			ImageReq req = new ImageReq(holder.goodsImg,imgSrc);
			// Sets the error drawable to show if the image request fails.
			req.setFailedBitmap(R.drawable.ico_err_picture);
			ImageUtils.get(getContext(), req);
			holder.goodsName.setText(obj.getString("GOODS_NAME"));
			// The quantity is shown after a fixed label, e.g. "数量：2".
			holder.goodsNumber.setText("数量："+obj.getString("GOODS_NUMBER"));
			DecimalFormat df = new DecimalFormat("￥0.00");
			holder.goodsPrice.setText(df.format(obj.getFloatValue("GOODS_PRICE")));
			return convertView;
		}
		
		/**
		 * Replaces the array reference and notifies the list so it redraws with the new rows.
		 */
		public void setData(JSONArray data){
			this.datas = data;
			notifyDataSetChanged();
		}
		
	}
	
	/**
	 * Caches the four child views of one goods row.
	 */
	private class Holder {
		ImageView goodsImg;
		TextView goodsName;
		TextView goodsNumber;
		TextView goodsPrice;
	}

	@Override
	public void onClick(View view) {
		// The shipping activity opens only when carrier name, code and number are all non-blank;
		// otherwise the tap does nothing. They are passed as one JSON string under the "data" key,
		// with the code stored as SHIPPING_PY.
		if(view==shippingView){
			if(StringUtils.isNotBlank(shippingPY)&&StringUtils.isNotBlank(invoiceNo)&&StringUtils.isNotBlank(shippingname)){
				JSONObject obj = new JSONObject();
				obj.put("SHIPPING_NAME", shippingname);
				obj.put("SHIPPING_PY", shippingPY);
				obj.put("INVOICE_NO", invoiceNo);
				Bundle bundle = new Bundle();
				bundle.putString("data", obj.toJSONString());
				ActivityHelper.toAct((Activity) getContext(), MineOrderShippingAct.class, bundle);
			}
		}else if(view==stationView){
			// Passes the stored order id, which is 0 if setData was never called.
			Bundle bundle = new Bundle();
			bundle.putInt("orderId", orderId);
			ActivityHelper.toAct((Activity) getContext(), StationOrderDetailAct.class, bundle);
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		 // The row's JSON object is forwarded only when both it and the callback are non-null;
		 // with no callback set, item taps are ignored.
		 JSONObject obj = (JSONObject) adapter.getItem(position);
		 if(obj!=null&&onItemClickCallBack!=null){
			 onItemClickCallBack.onCallback(obj);
		 }
		
	}
	
}
