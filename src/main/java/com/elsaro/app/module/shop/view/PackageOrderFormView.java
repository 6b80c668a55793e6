/*
 * Runs the checkout form for a package order: it loads the order from the server, fills the
 * address, goods, station and cost sections, and keeps the shipping fee and total current as the
 * receiver changes. refreshData posts the load request, and the shared handler sends each reply to
 * onInit or onShippingFee by its what code. Setting an address builds a receiver, setReceiver
 * fetches or reuses that city's fee from feeMap, and setShippingFee folds the fee into cost, which
 * setCost shows and reports through costCallback. The host must call setInvoiceView before the
 * load reply arrives, and reads the user's input back with getOrderInfo.
 */
package com.elsaro.app.module.shop.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.beardedhen.androidbootstrap.FontAwesomeText;
import com.elsaro.app.R;
import com.elsaro.app.activity.ActivityHelper;
import com.elsaro.app.manager.EnvMgr;
import com.elsaro.app.manager.LogMgr;
import com.elsaro.app.module.mine.activity.MineAddressAct;
import com.elsaro.app.module.shop.pojo.GoodsInfo;
import com.welriza.android.common.develop.ICallback;
import com.welriza.android.common.http.HttpReq;
import com.welriza.android.common.utils.DisplayUtils;
import com.welriza.android.common.utils.HttpUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 套餐订单
 */
public class PackageOrderFormView extends FrameLayout implements View.OnClickListener {
    //收货信息
    private RelativeLayout deliveryExpressEmptyLayout; // 未填写状态
    private RelativeLayout deliveryExpressOwnerLayout; // 已填写状态
    private TextView deliverStationReceiverNameView; // 到店收货人
    private TextView deliverStationReceiverPhoneView; // 到店联系电话
    @SuppressWarnings("unused")
    private TextView deliverStationReceiverAddressView; // 到店收货地址
    private TextView deliverExpressReceiverNameView; // 快递收货人
    private TextView deliverExpressReceiverPhoneView; // 快递联系电话
    private TextView deliverExpressReceiverAddressView; // 快递收货地址
    
    //发票信息
    private RelativeLayout invoiceTitleLayout;  // 发票标题
    private TextView invoiceTypeTextView;  // 发票类型tv
    private InvoiceView invoiceView;  // 订单发票信息
    private FontAwesomeText invoiceCheckView; // 发票选择控件
    
    private TextView orderGoodsTitle; // 商品标题
    
    // 服务者信息
    private TextView orderStationNameView; 
    private TextView orderStationAddressView; 
    private TextView orderStationPhoneView; 
    private TextView orderStationPriceView;
    private TextView orderStationItemNumView; 
    private ImageView orderStationImageView; 
    private LinearLayout orderStationLayout; // 商家信息
    
    private EditText orderNoteView; // 订单说明
    
    // 订单费用
    private TextView orderCostGoodsView; // 商品总价
    private TextView orderCostServiceView; // 服务总价
    private TextView orderCostFreightView; // 运费
    private TextView orderCostTotalView; // 合计总价
    private TextView orderCostBonusView; // 优惠合计
    
    //活动子标题
    private RelativeLayout orderGoodsSubTitle1;
    private FontAwesomeText orderGoodsSubTitleExpander;  // 活动公告折叠
    private OrderGoodsListView orderGoodsListView;   // 订单商品列表
    
    // 套餐订单编号
    private String orderId;
    private String categoryId;
    
    /**
     * The change-receiver result code and request code share the value 1, so a result check cannot
     * tell them apart by number.
     */
    public static final int ACT_RES_CHANGE_RECEIVER = 1;  // 改地址，地址已填
    public static final int ACT_REQ_CHANGE_RECEIVER = 1;
    
    public static final int ACT_RES_INVOICE = 2; //发票信息已填
    
    /**
     * Order, station, receiver, address and cost state from the last load reply; later address and
     * fee updates build on it.
     */
    private JSONObject order;
    private JSONObject station;
    private JSONObject receiver;
    private JSONObject userAddress;
    /**
     * Cost keys read by setCost are GOODS_AMOUNT, SERVICE_ITEM_COST, SHIPPING_FEE and BONUS, and
     * setCost writes ORDER_AMOUNT back into it.
     */
    private JSONObject cost;
    /**
     * When set, it receives the formatted total on every setCost call.
     */
    private ICallback costCallback;
    /**
     * Holds shipping-fee results keyed by city id as a string, so each city is requested from the
     * server once per view instance.
     */
    private Map<String,JSONObject> feeMap=new HashMap<String, JSONObject>();
    /**
     * When this is 0, setUserAddress turns the user's address into the receiver.
     */
    private int shippingServiceStation = 0;
    
    /**
     * Tags each HTTP request so the handler can tell a load reply from a shipping-fee reply.
     */
    private static final int WHAT_INIT = 1;
    private static final int WHAT_SHIPPING_FEE = 2;
    
    public PackageOrderFormView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }
    public PackageOrderFormView(Context context) {
        super(context);
        initView();
    }
    /**
     * Inflates the layout into this frame and caches child views; the form stays hidden until a
     * successful load reply makes it visible.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.shop_package_order, this, true);
        this.setVisibility(View.GONE);

        // 收货信息
        deliveryExpressEmptyLayout = (RelativeLayout) findViewById(R.id.shop_order_form_delivery_express_empty);
        deliveryExpressEmptyLayout.setOnClickListener(this);
        deliveryExpressOwnerLayout = (RelativeLayout) findViewById(R.id.shop_order_form_delivery_express_owner);
        deliveryExpressOwnerLayout.setOnClickListener(this);
        deliverExpressReceiverNameView = (TextView) findViewById(R.id.shop_order_form_delivery_express_receiver_name);
        deliverExpressReceiverPhoneView = (TextView) findViewById(R.id.shop_order_form_delivery_express_receiver_phone);
        deliverExpressReceiverAddressView = (TextView) findViewById(R.id.shop_order_form_delivery_express_address_name);
        
        // 套餐发票
        invoiceTitleLayout = (RelativeLayout) findViewById(R.id.shop_order_form_invoice_title_layout);
        invoiceTitleLayout.setOnClickListener(this);
        invoiceTypeTextView = (TextView) findViewById(R.id.shop_order_form_invoice_text);
        
        // 订单商品信息
        orderGoodsTitle = (TextView)findViewById(R.id.shop_order_form_goods_title);
        orderGoodsSubTitle1 = (RelativeLayout) findViewById(R.id.shop_order_form_goods_subtitle_1);
        orderGoodsListView = (OrderGoodsListView) findViewById(R.id.shop_order_form_goods_list);
        
        // 服务者信息
        orderStationLayout = (LinearLayout) findViewById(R.id.shop_order_form_station);
        orderStationImageView = (ImageView) findViewById(R.id.shop_order_form_station_img);
        // On screens narrower than 350dp, the station image is forced to 60dp by 60dp.
        if (DisplayUtils.getSizeDip(getContext())[0] < 350) {
            orderStationImageView.getLayoutParams().width = DisplayUtils.dip2px(getContext(), 60);
            orderStationImageView.getLayoutParams().height = DisplayUtils.dip2px(getContext(), 60);
        }
        orderStationNameView = (TextView) findViewById(R.id.shop_order_form_station_name);
        orderStationAddressView = (TextView) findViewById(R.id.shop_order_form_station_address);
        orderStationPriceView = (TextView) findViewById(R.id.shop_order_form_station_price);
        orderStationPhoneView = (TextView) findViewById(R.id.shop_order_form_station_phont_1);
        orderStationItemNumView = (TextView) findViewById(R.id.shop_order_form_station_item_num);
        
        //订单说明
        orderNoteView = (EditText) findViewById(R.id.shop_order_form_note_text);
        
        // 订单费用
        orderCostGoodsView = (TextView) findViewById(R.id.shop_order_form_cost_goods);
        orderCostServiceView = (TextView) findViewById(R.id.shop_order_form_cost_service);
        orderCostFreightView = (TextView) findViewById(R.id.shop_order_form_cost_freight);
        orderCostBonusView = (TextView) findViewById(R.id.shop_order_form_cost_bonus);
        orderCostTotalView = (TextView) findViewById(R.id.shop_order_form_cost_total);
    }
    /**
     * Starts loading the order; the reply comes back to the handler with WHAT_INIT.
     */
    public void refreshData(String orderId,String categoryId) {
        this.orderId = orderId;
        this.categoryId = categoryId;
        String url = EnvMgr.getAppCtx() + "/OrderAction/auth/orderForm.do";
        Map<String, String> params = new HashMap<String, String>();
        params.put("orderId", orderId);
        params.put("emm",LogMgr.getInstance(getContext()).getModelPath("PackageOrderFormView"));
        HttpReq req = new HttpReq(url, params);
        req.setWhat(WHAT_INIT);
        // Turns off caching so each refresh reads current order data, and shows a loading mask
        // while the request runs.
        req.setShouldCache(false);
        req.setShowMask(true);
        HttpUtils.post(getContext(), req, handler);
    }
    
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String rp = msg.getData().getString("response");
            JSONObject jo = JSONObject.parseObject(rp);
            switch (msg.what) {
            case WHAT_INIT: // 订单信息初始化
                onInit(jo);
                break;
            case WHAT_SHIPPING_FEE: // 运费信息
                onShippingFee(jo);
                break;
            }
        }
    };
    
    /**
     * Only a reply whose success flag is true fills the form; any other reply shows its msg as a
     * toast, and the form stays hidden.
     */
    private void onInit(JSONObject jo) {
        if (jo.getBooleanValue("success")) {
            JSONObject result = jo.getJSONObject("result");
            userAddress = result.getJSONObject("address");
            // Must run before cost is rebuilt below: it can set the receiver and, with a cached
            // fee, write SHIPPING_FEE into a cost object that is then replaced.
            setUserAddress(userAddress);
            // Uses invoiceView with no null check, so setInvoiceView must have been called before
            // this reply arrives.
            invoiceView.setDatas(result);
            order = result.getJSONObject("order");
            station = order.getJSONObject("STATION");
            List<GoodsInfo> goodsList = new ArrayList<GoodsInfo>();
            // Adds up the GOODS_NUMBER of every item; for example, quantities 2 and 3 give a goods
            // count of 5 for the list header.
            int goodsNum = 0;
            JSONArray goodsArr = order.getJSONArray("GOODSLIST");
            if (goodsArr != null) {
                for (int i = 0; i < goodsArr.size(); i++) {
                    JSONObject obj = goodsArr.getJSONObject(i);
                    GoodsInfo goods = new GoodsInfo();
                    int num = obj.getIntValue("GOODS_NUMBER");
                    goods.setGoodsId(obj.getString("GOODS_ID"));
                    goods.setImage(obj.getString("IMG"));
                    goods.setName(obj.getString("GOODS_NAME"));
                    goods.setPrice(obj.getDoubleValue("GOODS_PRICE"));
                    goods.setOrigPrice(obj.getDoubleValue("marketPrice"));
                    goods.setServiceItemId(obj.getIntValue("SERVICE_ITEM_ID"));
                    goods.setServiceItemName(obj.getString("SERVICE_ITEM_NAME"));
                    goods.setServiceItemCost(obj.getFloatValue("SERVICE_PRICE"));
                    goods.setSaleNum(num + "");
                    goodsList.add(goods);
                    goodsNum += num;
                }
            }
            orderGoodsListView.setDatas(goodsList, order.getString("GOODS_AMOUNT"), goodsNum);
            orderStationItemNumView.setText(order.getString("SERVICE_ITEM_COUNT"));
            orderGoodsTitle.setText(order.getString("CAR_NAME")); //商品名字
            // Starts cost fresh with no shipping fee; the service cost is added only when the
            // order has a station.
            cost = new JSONObject();
            cost.put("BONUS", 0f);
            cost.put("GOODS_AMOUNT", order.getFloatValue("GOODS_AMOUNT"));
            if(station!=null){
                cost.put("SERVICE_ITEM_COST", order.getFloatValue("SERVICE_ITEM_COST"));
            }
            setCost(cost);
            // Puts back the fee for the receiver's city, which the new cost object above does not
            // have, if feeMap already holds it.
            if (receiver != null) {
                setShippingFee();
            }
            this.setVisibility(View.VISIBLE);
        } else {
            Toast.makeText(getContext(), jo.getString("msg"), Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * The reply echoes its request parameters as a JSON string; its cityId becomes the cache key,
     * so the fee lands under the same city the request was made for.
     */
    private void onShippingFee(JSONObject jo) {
        if (jo.getBooleanValue("success")) {
            JSONObject fee = jo.getJSONObject("result");
            String paramStr = jo.getString("params");
            JSONObject params = JSON.parseObject(paramStr);
            feeMap.put(params.getString("cityId"), fee);
            setShippingFee();
        } else {
            Toast.makeText(getContext(), jo.getString("msg"), Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    public void onClick(View v) {
       // Both address states open the address screen for a result; the formShop extra tells that
       // screen it was opened from the shop with the value 2.
       if (v == deliveryExpressOwnerLayout || v == deliveryExpressEmptyLayout) {  // 快递地址
           Bundle bundle = new Bundle();
           bundle.putInt("formShop", 2);
           ActivityHelper.toActForResult((Activity) getContext(), MineAddressAct.class, bundle, ACT_REQ_CHANGE_RECEIVER);
        } else if (v == invoiceTitleLayout) {
            invoiceView.showView();
        }
    }
    
    /**
     * 设置发票内容
     * @param invoice
     */
    public void setInvoiceInfo(JSONObject invoice) { 
        // Shows only the INV_PAYEE value from the given invoice as the invoice label.
        String text = invoice.getString("INV_PAYEE");
        invoiceTypeTextView.setText(text);
    }
    
    /**
     * Copies the user's address fields into a new receiver JSON; with no user address the receiver
     * becomes null, and no fee is requested.
     */
    private void setReceiverByUser() {  // 设置用户地址
        JSONObject receiver = null;
        if (userAddress != null) {
            receiver = new JSONObject();
            receiver.put("CONSIGNEE", userAddress.getString("CONSIGNEE"));
            receiver.put("ADDRESS", userAddress.getString("ADDRESS"));
            receiver.put("CITY", userAddress.getIntValue("CITY"));
            receiver.put("DISTRICT", userAddress.getIntValue("DISTRICT"));
            receiver.put("MOBILE", userAddress.getString("MOBILE"));
            receiver.put("ZIPCODE", userAddress.getString("ZIPCODE"));
            receiver.put("SIGN_BUILDING", userAddress.getString("SIGN_BUILDING") + "");
            receiver.put("BEST_TIME", userAddress.getString("BEST_TIME") + "");
        }
        setReceiver(receiver);
    }
    
    /**
     * Builds the receiver from the station's name, address, city, district and phone instead, and
     * needs both station and order to be loaded.
     */
    private void setReceiverByStation() {  // 使用服务者地址
        JSONObject receiver = null;
        if (station != null && order != null) {
            receiver = new JSONObject();
            receiver.put("CONSIGNEE", station.getString("SERVICE_NAME"));
            receiver.put("ADDRESS", station.getString("SERVICE_ADDRESS"));
            receiver.put("CITY", station.getIntValue("CITY_ID"));
            receiver.put("DISTRICT", station.getIntValue("DISTRICT_ID"));
            receiver.put("MOBILE", station.getString("SERVICE_PHONE"));
        }
        setReceiver(receiver);
    }
    
    /** 
     * 设置订单的费用信息
     */
    private void setCost(JSONObject cost) {  // 设置订单费用
        this.cost = cost;
        float goods = cost.getFloatValue("GOODS_AMOUNT");
        float service = cost.getFloatValue("SERVICE_ITEM_COST");
        float freight = cost.getFloatValue("SHIPPING_FEE");
        float bonus = cost.getFloatValue("BONUS");
        // For example, goods 100, service 30, freight 10 and bonus 0 give 140.00; missing keys
        // count as 0.
        float total = goods + service + freight - bonus;
        // Clamps the total at zero, so goods 5 with a bonus of 10 shows 0.00 instead of -5.00.
        if (total < 0) { total = 0f; }
        this.cost.put("ORDER_AMOUNT", total);
        DecimalFormat df = new DecimalFormat("0.00");
        orderCostGoodsView.setText(df.format(goods));
        orderCostServiceView.setText(df.format(service));
        orderCostFreightView.setText(df.format(freight));
        orderCostBonusView.setText(df.format(bonus));
        orderCostTotalView.setText(df.format(total));
        
        if (costCallback != null) {
            costCallback.onCallback(df.format(total));
        }
    }
    
    /**
     * 用户地址信息
     * @param obj
     */
    public void setUserAddress(JSONObject obj) {
        // With an address, it shows the filled-in layout; with null, it shows the empty prompt and
        // clears the receiver through setReceiverByUser.
        if (obj != null) {
            deliverExpressReceiverNameView.setText(obj.getString("CONSIGNEE"));
            deliverExpressReceiverPhoneView.setText(obj.getString("MOBILE"));
            deliverExpressReceiverAddressView.setText(obj.getString("ADDRESS"));
            deliveryExpressEmptyLayout.setVisibility(View.GONE);
            deliveryExpressOwnerLayout.setVisibility(View.VISIBLE);
            // A nested userAddress object, if present, replaces the stored address used to build
            // the receiver.
            JSONObject jo = obj.getJSONObject("userAddress");
            if (jo != null) {
                userAddress = jo;
            }
        } else {
            deliveryExpressEmptyLayout.setVisibility(View.VISIBLE);
            deliveryExpressOwnerLayout.setVisibility(View.GONE);
        }
        if (shippingServiceStation == 0) {  // 使用快递地址
            setReceiverByUser();
        }
    }
    private void setReceiver(JSONObject receiver) {
        this.receiver = receiver;
        if (this.receiver != null) {
            // CITY is stored as an int but read here as a string, which matches the string keys in
            // feeMap.
            String cityId = this.receiver.getString("CITY");
            JSONObject fee = feeMap.get(cityId);
            // A city with no cached fee triggers a request whose reply arrives later through
            // onShippingFee; a cached fee is applied at once.
            if (fee == null) {  // 查询是否有运费
                String url = EnvMgr.getAppCtx() + "/OrderAction/auth/getShippingFee.do";
                Map<String, String> params = new HashMap<String, String>();
                params.put("orderId", orderId + "");
                params.put("cityId", this.receiver.getString("CITY"));
                HttpReq req = new HttpReq(url, params);
                req.setWhat(WHAT_SHIPPING_FEE);
                req.setMaskText("");
                req.setShouldCache(false);
                HttpUtils.post(getContext(), req, handler);
            } else {
                setShippingFee();
            }
        }
    }
    /**
     * Needs a non-null receiver; a city with no cached fee leaves the cost as it is.
     */
    private void setShippingFee() {
        String cityId = receiver.getString("CITY");
        JSONObject fee = feeMap.get(cityId);
        if (fee != null) {
            // Creates cost when a fee arrives before the load reply has built it.
            if (cost == null) {
                cost = new JSONObject();
            }
            cost.put("SHIPPING_FEE", fee.getFloatValue("SHIPPING_FEE"));
            setCost(cost);
        }
    }
    /**
     * 用户填写的所有信息
     * @return
     */
    public JSONObject getOrderInfo() {
        // Gathers the user's choices for submission; receiver is null when no address has been
        // set.
        JSONObject order = new JSONObject();
        order.put("shippingServiceStation", shippingServiceStation);
        order.put("receiver", receiver);
        order.put("invoice", invoiceView.getInvoiceInfo());                     // 获取发票信息
        order.put("note", orderNoteView.getText().toString());
        return order;
    }
    
    /**
     * Supplies the invoice panel used by onInit, the invoice click and getOrderInfo.
     */
    public void setInvoiceView(InvoiceView invoiceView) {
        this.invoiceView = invoiceView;
    }
    public void setCostCallback(ICallback costCallback) {
        this.costCallback = costCallback;
    }
}
