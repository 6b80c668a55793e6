/*
 * Drives a checkout form for a single order: refreshData posts the order id to the server, and the
 * handler passes the reply to onInit, which fills the goods list, the service station, the
 * receiver and the cost rows, then makes the view visible. The receiver comes from the user's
 * address for express delivery or from the station for station delivery, and
 * shippingServiceStation records which one is active. Each time the receiver changes, setReceiver
 * asks the server for the shipping cost of its city unless feeMap already holds that city, and the
 * reply redraws the cost rows through setCost. The host must call setInvoiceView before the first
 * reply arrives, because onInit and getOrderInfo use invoiceView directly. The host reads back the
 * chosen data through getOrderInfo and getBonusList, and it feeds address, invoice and bonus
 * results back through the public setters.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.beardedhen.androidbootstrap.FontAwesomeText;
import com.elsaro.app.R;
import com.elsaro.app.activity.ActivityHelper;
import com.elsaro.app.manager.EnvMgr;
import com.elsaro.app.manager.LogMgr;
import com.elsaro.app.module.mine.activity.MineAddressAct;
import com.elsaro.app.module.mine.activity.MineAddressFormAct;
import com.elsaro.app.module.shop.activity.ShopOrderBonusListAct;
import com.elsaro.app.module.shop.activity.ShopOrderGoodsAct;
import com.elsaro.app.module.shop.pojo.GoodsInfo;
import com.elsaro.app.module.station.activity.StationDetailAct;
import com.welriza.android.common.develop.ICallback;
import com.welriza.android.common.http.HttpReq;
import com.welriza.android.common.http.ImageReq;
import com.welriza.android.common.utils.DisplayUtils;
import com.welriza.android.common.utils.HttpUtils;
import com.welriza.android.common.utils.ImageUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 提交订单界面
 */

public class ShopOrderFormView extends FrameLayout implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Request code for the address picker that onClick opens; the result goes to the hosting
     * Activity's onActivityResult, not to this view.
     */
    public static final int ACT_REQ_CHANGE_RECEIVER = 1;  // 请求修改地址
    public static final int ACT_RES_INVOICE = 2; // 返回发票

    /**
     * Message codes set on each HttpReq so that the shared handler can tell the init reply from
     * the shipping-fee reply.
     */
    private static final int WHAT_INIT = 1;
    private static final int WHAT_SHIPPING_FEE = 2; // 获取运费

    private String orderId;
    /**
     * Station from the first init reply; null when the order has none, and setReceiverByStation
     * then builds no receiver.
     */
    private JSONObject station;
    private JSONObject order;
    /**
     * Station id from SERVICE_ID, sent as text under "cuid" when the station row is tapped.
     */
    private int stationId;
    /**
     * Bonus list last passed to setOrderBonus; it is handed to the bonus picker and returned by
     * getBonusList.
     */
    private JSONArray bonusList;
    /**
     * Keyed by the receiver's city id as text; a hit lets setReceiver skip the shipping-fee
     * request for that city.
     */
    private Map<String, JSONObject> feeMap = new HashMap<>();
    /**
     * 0 means express to the user's address and 1 means delivery to the station; setDeliveryMethod
     * sets it, and getOrderInfo sends it.
     */
    private int shippingServiceStation = 0;     // 配送到服务站?

    private InvoiceView invoiceView;
    private RadioGroup deliveryMethodRadioGroupView;
    private LinearLayout deliveryMethodLayout;
    private FrameLayout deliveryExpressLayout;
    private FrameLayout deliveryStationLayout;
    private TextView deliverExpressReceiverNameView;
    private TextView deliverExpressReceiverPhoneView;
    private TextView deliverExpressReceiverAddressView;
    private RelativeLayout deliveryExpressEmptyLayout;
    private RelativeLayout deliveryExpressOwnerLayout;
    private TextView deliverStationReceiverNameView;
    private TextView deliverStationReceiverPhoneView;
    private TextView deliverStationReceiverAddressView;
    private RelativeLayout invoiceTitleLayout;
    private FontAwesomeText invoiceCheckView;
    private TextView invoiceTypeTextView;
    private View goodView;     // 用来点击进入查看商品列表
    private TextView orderGoodsTitle;
    private RelativeLayout orderGoodsSubTitle1;
    private FontAwesomeText orderGoodsSubTitleExpander;
    private OrderGoodsListView orderGoodsListView;
    /**
     * Set only when the reply carries a non-blank ITEMLIST, so an empty list in a later reply
     * keeps the earlier value.
     */
    private ArrayList<Integer> itemList;        // 服务项目

    private LinearLayout orderStationLayout;
    private ImageView orderStationImageView;
    private TextView orderStationNameView;
    private TextView orderStationAddressView;
    private TextView orderStationPriceView;
    private TextView orderStationPhoneView;
    private TextView orderStationItemNumView;
    private EditText orderNoteView;

    private View orderBonusExpandView;          // 优惠券展开视图
    private TextView orderBonusTipView;
    private TextView orderBonusInfoView;
    private Button orderBonusCancelBtn;

    private TextView orderCostGoodsView;        // 商品总费用
    private TextView orderCostServiceView;      // 服务费
    private TextView orderCostFreightView;      // 运费
    private TextView orderCostBonusView;
    private TextView orderCostTotalView;        // 订单费用

    /**
     * Receiver that getOrderInfo submits; it is null when the active source (user address or
     * station) is missing.
     */
    private JSONObject receiver;
    /**
     * Saved address behind the express receiver; setStation picks express delivery only when it is
     * non-null.
     */
    private JSONObject userAddress;
    /**
     * Amounts shown in the cost rows; setCostInfo replaces it with a new object, and setCost then
     * adds ORDER_AMOUNT.
     */
    private JSONObject cost;

    private List<GoodsInfo> goodsList;      // 商品列表
    /**
     * Receives the payable total as "0.00" text each time setCost runs.
     */
    private ICallback costCallback;

    /**
     * The no-argument Handler uses the looper of the thread that builds the view, so replies reach
     * the UI thread and can touch the widgets.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {

            // HttpUtils puts the raw reply text under "response"; both message types parse it as a
            // JSON object before the switch.
            String rp = msg.getData().getString("response");
            JSONObject jo = JSONObject.parseObject(rp);
            switch (msg.what) {
                case WHAT_INIT:
                    onInit(jo);
                    break;
                case WHAT_SHIPPING_FEE:
                    // A shipping-fee reply replaces all five amounts with the server's figures,
                    // not just the freight, and then redraws them; a failed reply leaves the old
                    // figures in place.
                    if (jo.getBooleanValue("success")) {
                        JSONObject result = jo.getJSONObject("result");
                        if (result != null) {
                            setCostInfo(result);// 设置运费、总价
                            setCost(cost);
                        }
                    }
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Both constructors inflate the same layout, so the view works from code and from XML.
     */
    public ShopOrderFormView(Context context) {
        super(context);
        initView();
    }

    public ShopOrderFormView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Inflates the layout into this view, looks up every widget and wires the click listeners; it
     * sends no request and reads no data.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.shop_order_form_view, this, true);
        // Stays hidden until onInit handles its first successful reply.
        this.setVisibility(GONE);

        deliveryMethodLayout = (LinearLayout) findViewById(R.id.shop_order_form_delivery_method);
        deliveryMethodRadioGroupView = (RadioGroup) findViewById(R.id.shop_order_form_delivery_method_group);
        deliveryMethodRadioGroupView.setOnCheckedChangeListener(this);
        deliveryExpressLayout = (FrameLayout) findViewById(R.id.shop_order_form_delivery_express);
        deliveryStationLayout = (FrameLayout) findViewById(R.id.shop_order_form_delivery_station);

        deliveryExpressEmptyLayout = (RelativeLayout) findViewById(R.id.shop_order_form_delivery_express_empty);
        deliveryExpressEmptyLayout.setOnClickListener(this);
        deliveryExpressOwnerLayout = (RelativeLayout) findViewById(R.id.shop_order_form_delivery_express_owner);
        deliveryExpressOwnerLayout.setOnClickListener(this);
        deliverExpressReceiverNameView = (TextView) findViewById(R.id.shop_order_form_delivery_express_receiver_name);
        deliverExpressReceiverPhoneView = (TextView) findViewById(R.id.shop_order_form_delivery_express_receiver_phone);
        deliverExpressReceiverAddressView = (TextView) findViewById(R.id.shop_order_form_delivery_express_address_name);

        deliverStationReceiverNameView = (TextView) findViewById(R.id.shop_order_form_delivery_station_receiver_name);
        deliverStationReceiverPhoneView = (TextView) findViewById(R.id.shop_order_form_delivery_station_receiver_phone);
        deliverStationReceiverAddressView = (TextView) findViewById(R.id.shop_order_form_delivery_station_address_name);

        invoiceTitleLayout = (RelativeLayout) findViewById(R.id.shop_order_form_invoice_title_layout);
        invoiceTitleLayout.setOnClickListener(this);
        invoiceTypeTextView = (TextView) findViewById(R.id.shop_order_form_invoice_text);

        goodView = findViewById(R.id.shop_good_view);
        goodView.setOnClickListener(this);

        orderGoodsTitle = (TextView) findViewById(R.id.shop_order_form_goods_title);
        orderGoodsSubTitle1 = (RelativeLayout) findViewById(R.id.shop_order_form_goods_subtitle_1);
        orderGoodsListView = (OrderGoodsListView) findViewById(R.id.shop_order_form_goods_list);

        orderStationLayout = (LinearLayout) findViewById(R.id.shop_order_form_station);
        orderStationLayout.setOnClickListener(this);
        orderStationImageView = (ImageView) findViewById(R.id.shop_order_form_station_img);
        // On screens narrower than 350dp the station image is shrunk to 60x60dp to leave room for
        // the text beside it.
        if (DisplayUtils.getSizeDip(getContext())[0] < 350) {
            orderStationImageView.getLayoutParams().width = DisplayUtils.dip2px(getContext(), 60);
            orderStationImageView.getLayoutParams().height = DisplayUtils.dip2px(getContext(), 60);
        }
        orderStationNameView = (TextView) findViewById(R.id.shop_order_form_station_name);
        orderStationAddressView = (TextView) findViewById(R.id.shop_order_form_station_address);
        orderStationPriceView = (TextView) findViewById(R.id.shop_order_form_station_price);
        orderStationPhoneView = (TextView) findViewById(R.id.shop_order_form_station_phont_1);
        orderStationItemNumView = (TextView) findViewById(R.id.shop_order_form_station_item_num);

        orderNoteView = (EditText) findViewById(R.id.shop_order_form_note_text);

        orderBonusExpandView = findViewById(R.id.shop_order_form_bonus_expand);
        orderBonusExpandView.setOnClickListener(this);
        orderBonusTipView = (TextView) findViewById(R.id.shop_order_form_bonus_tip);
        orderBonusInfoView = (TextView) findViewById(R.id.shop_order_form_bonus_info);
        orderBonusCancelBtn = (Button) findViewById(R.id.shop_order_form_bonus_cancel);
        orderBonusCancelBtn.setOnClickListener(this);
        orderBonusCancelBtn.setVisibility(View.GONE);

        orderCostGoodsView = (TextView) findViewById(R.id.shop_order_form_cost_goods);
        orderCostServiceView = (TextView) findViewById(R.id.shop_order_form_cost_service);
        orderCostFreightView = (TextView) findViewById(R.id.shop_order_form_cost_freight);
        orderCostBonusView = (TextView) findViewById(R.id.shop_order_form_cost_bonus);
        orderCostTotalView = (TextView) findViewById(R.id.shop_order_form_cost_total);


    }

    /**
     * Posts the order id, and the reply goes to onInit through WHAT_INIT; calling it again after
     * the first load counts as a reload in onInit.
     */
    public void refreshData(String orderId) {

        this.orderId = orderId;

        // The endpoint path is appended to the app context prefix from EnvMgr.
        String url = new StringBuilder().append(EnvMgr.getAppCtx()).append("/OrderAction/auth/FormOrder.do").toString();
        Map<String, String> params = new HashMap<>();
        params.put("orderId", orderId);
        params.put("emm", (LogMgr.getInstance(getContext())).getModelPath("订单详情"));
        HttpReq req = new HttpReq(url, params);
        req.setWhat(WHAT_INIT);
        // No caching, so each call fetches current amounts; the mask blocks the screen while the
        // request runs.
        req.setShouldCache(false);
        req.setShowMask(true);
        HttpUtils.post(getContext(), req, handler);

    }

    /**
     * Fills the form from the FormOrder reply; a failed reply only shows the server's msg as a
     * toast, and the form stays as it was.
     */
    private void onInit(JSONObject jo) {

        if (jo.getBooleanValue("success")) {

            JSONObject result = jo.getJSONObject("result");
            this.order = result.getJSONObject("order");

            // A reload (after a bonus) keeps what the user chose: address, invoice and delivery method.
            boolean reload = goodsList != null;
            if (!reload) {
                userAddress = result.getJSONObject("address");
                setUserAddress(userAddress);

                invoiceView.setDatas(result);
            }

            // The goods list is rebuilt on every reply, and because it becomes non-null here,
            // every later reply is treated as a reload.
            goodsList = new ArrayList<>();
            JSONArray goodsArr = order.getJSONArray("GOODSLIST");
            // Sums GOODS_NUMBER over all lines; for example, lines of 2 and 3 give 5, which is
            // passed to the list view as the item count.
            int goodsNum = 0;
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

            // The amount gets a currency sign and two decimals; for example, 128.5 becomes
            // "￥128.50".
            DecimalFormat df = new DecimalFormat("￥0.00");
            float amount = order.getFloatValue("GOODS_AMOUNT");
            orderGoodsListView.setDatas(goodsList, df.format(amount), goodsNum);

            // The station, its labels and price, and the delivery method it selects are set only
            // on the first load.
            if (!reload) {
                setStation(order.getJSONObject("STATION"));
            }

            orderStationItemNumView.setText(order.getString("SERVICE_ITEM_COUNT"));

            orderGoodsTitle.setText(order.getString("CAR_NAME"));           // 车型名
            // A missing SERVICE_ID gives 0.
            stationId = order.getIntValue("SERVICE_ID");
            String itemListStr = order.getString("ITEMLIST");
            if (StringUtils.isNotBlank(itemListStr)) {
                itemList = (ArrayList<Integer>) JSONArray.parseArray(itemListStr, Integer.class);
            }

            // Cost always comes from the order here, so any figures from an earlier shipping-fee
            // reply are replaced.
            setCostInfo(order );
            setCost(cost);

            // The discount uses the same currency format; 20 becomes "￥20.00". It is read after
            // setCostInfo, which stores the discount as a float, so the value is not null.
            setOrderBonus(order.getJSONArray("BONUSLIST"), df.format(cost.getFloat("DISCOUNT_AMOUNT")));
            // Shown only after all sections are filled, so the user never sees a half-built form.
            this.setVisibility(VISIBLE);

        } else {

            Toast.makeText(getContext(), jo.getString("msg"), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Copies the five amounts into a new cost object, so no earlier ORDER_AMOUNT carries over; a
     * missing field becomes 0.
     */
    private void setCostInfo(JSONObject jo) {
        cost = new JSONObject();
        cost.put("DISCOUNT_AMOUNT", jo.getFloatValue("DISCOUNT_AMOUNT"));
        cost.put("GOODS_AMOUNT", jo.getFloatValue("GOODS_AMOUNT"));
        cost.put("FREIGHT_AMOUNT", jo.getFloatValue("FREIGHT_AMOUNT"));
        cost.put("SERVICE_AMOUNT", jo.getFloatValue("SERVICE_AMOUNT"));
        cost.put("PAID_AMOUNT", jo.getFloatValue("PAID_AMOUNT"));
    }

    /**
     * Only checks that feeMap has an entry for the receiver's city, then redraws the current cost;
     * the entry's contents are not read. It uses the field receiver, so that must already be set.
     */
    private void setShippingFee() {

        String cityId = receiver.getString("CITY");

        // CITY is stored as an int, so the key is its text form; for example, 310 gives "310".
        JSONObject fee = feeMap.get(cityId);
        if (fee != null) {
            if (cost == null) {
                cost = new JSONObject();
            }
            setCost(cost);
        }
    }

    @Override
    public void onClick(View v) {
        // Each branch starts another Activity through a cast of getContext, so the view must live
        // in an Activity.
        if (v == deliveryExpressOwnerLayout) {
            Bundle bundle = new Bundle();
            bundle.putInt("formShop", 2);
            ActivityHelper.toActForResult((Activity) getContext(), MineAddressAct.class, bundle, ACT_REQ_CHANGE_RECEIVER);
        } else if (v == invoiceTitleLayout) {
            invoiceView.showView();
        } else if (v == deliveryExpressEmptyLayout) {
            // Adding a first address uses request code 10500, which the host Activity handles.
            ActivityHelper.toActForResult((Activity) getContext(), MineAddressFormAct.class, null, 10500);
        } else if (v == orderBonusExpandView) {
            LogMgr.getInstance(getContext()).logClientInfo("ShopOrderFormView_orderBonusExpandView");
            Bundle bundle = new Bundle();
            bundle.putString("orderId", orderId);
            // The current bonus list goes with the request so that the picker can show it; request
            // code 10001 brings the choice back to the host.
            if (bonusList != null) {
                bundle.putString("bonusList", bonusList.toJSONString());
            }
            ActivityHelper.toActForResult((Activity) getContext(), ShopOrderBonusListAct.class, bundle, 10001);

        } else if (v == orderBonusCancelBtn) {
            // Clearing the bonus changes only the bonus text; the cost rows stay until the next
            // server reply.
            setOrderBonus(null, "");
        } else if (v == goodView) {
            // The goods are sent as a JSON array of GoodsInfo; nothing opens before the first load
            // or when the order has no goods.
            if (goodsList != null && goodsList.size() > 0) {
                Bundle bundle = new Bundle();
                bundle.putString("data", JSONArray.toJSONString(goodsList));
                ActivityHelper.toAct((Activity) getContext(), ShopOrderGoodsAct.class, bundle);
            }

        } else if (v == orderStationLayout) {
            // The station id is sent as text, and the service items are added only when ITEMLIST
            // was present.
            Bundle bundle = new Bundle();
            bundle.putString("cuid", stationId + "");           // 服务站id
            bundle.putInt("type", 1);
            if (itemList != null) {
                bundle.putIntegerArrayList("items", itemList);
            }
            ActivityHelper.toAct((Activity) getContext(), StationDetailAct.class, bundle);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Only the delivery-method group is registered with this listener.
        if (group == deliveryMethodRadioGroupView) {
            setDeliveryMethod(checkedId);
        }
    }

    /**
     * Shows the invoice payee that the host passes back from the invoice screen.
     */
    public void setInvoiceInfo(JSONObject invoice) {
        String text = invoice.getString("INV_PAYEE");
        invoiceTypeTextView.setText(text);
    }

    /**
     * Shows the layout for the chosen method, records it and rebuilds the receiver from the
     * matching source. An id that matches neither method changes nothing except the log and the
     * radio check.
     */
    private void setDeliveryMethod(int id) {

        switch (id) {
            case R.id.shop_order_form_delivery_method_express:
                deliveryExpressLayout.setVisibility(VISIBLE);
                deliveryStationLayout.setVisibility(GONE);

                // Must be set before setReceiverByUser so that later setUserAddress calls see
                // express mode.
                shippingServiceStation = 0;
                setReceiverByUser();

                break;
            case R.id.shop_order_form_delivery_method_station:
                deliveryStationLayout.setVisibility(VISIBLE);
                deliveryExpressLayout.setVisibility(GONE);

                shippingServiceStation = 1;
                setReceiverByStation();

                break;
        }
        LogMgr.getInstance(getContext()).logClientInfo("ShopOrderFormView_setDeliveryMethod");
        // When the id is not yet checked, as in calls from setStation, check fires
        // onCheckedChanged, which runs this method once more; on that second pass the id is
        // already checked, so RadioGroup does not notify again.
        deliveryMethodRadioGroupView.check(id);
    }

    // 收件人设为用户地址
    private void setReceiverByUser() {
        // With no saved address the receiver is null, and setReceiver then sends no fee request.
        JSONObject receiver = null;
        if (userAddress != null) {
            receiver = new JSONObject();
            receiver.put("ADDRESSID", userAddress.getIntValue("ADDRESSID"));
            // The id is taken from ADDRESSID and replaced by ADDRESS_ID when that is not 0; for
            // example, ADDRESSID 0 and ADDRESS_ID 57 give 57.
            if (userAddress.getIntValue("ADDRESS_ID") != 0) {
                receiver.put("ADDRESSID", userAddress.getIntValue("ADDRESS_ID"));
            }
            receiver.put("CONSIGNEE", userAddress.getString("CONSIGNEE"));
            receiver.put("ADDRESS", userAddress.getString("ADDRESS"));
            receiver.put("CITY", userAddress.getIntValue("CITY"));
            receiver.put("DISTRICT", userAddress.getIntValue("DISTRICT"));
            receiver.put("MOBILE", userAddress.getString("MOBILE"));
            receiver.put("ZIPCODE", userAddress.getString("ZIPCODE"));
            // Appending "" turns a missing value into the text "null" rather than leaving the key
            // null.
            receiver.put("SIGN_BUILDING", userAddress.getString("SIGN_BUILDING") + "");
            receiver.put("BEST_TIME", userAddress.getString("BEST_TIME") + "");
        }
        setReceiver(receiver);
    }

    // 收件人设为服务站
    private void setReceiverByStation() {
        // Both station and order are needed, so the station receiver can only be built after the
        // first init reply.
        JSONObject receiver = null;
        if (station != null && order != null) {
            receiver = new JSONObject();
            receiver.put("CONSIGNEE", station.getString("SERVICE_NAME"));
            receiver.put("ADDRESS", station.getString("SERVICE_ADDRESS"));
            receiver.put("CITY", station.getIntValue("CITY_ID"));
            receiver.put("DISTRICT", station.getIntValue("DISTRICT_ID"));
            receiver.put("MOBILE", station.getString("SERVICE_PHONE"));
        }
        // Assigned before setShippingFee, which reads the field, not this local.
        this.receiver = receiver;
        if (this.receiver != null) {
            // When feeMap has the city, the cost is redrawn here and again through setReceiver
            // below.
            setShippingFee();
        }
        setReceiver(receiver);
    }

    /**
     * Shows the five amounts with two decimals and passes the total to costCallback; a null cost
     * would fail at once.
     */
    private void setCost(JSONObject cost) {
        this.cost = cost;

        float goods = cost.getFloatValue("GOODS_AMOUNT");       // 商品
        float service = cost.getFloatValue("SERVICE_AMOUNT");   // 服务费
        float freight = cost.getFloatValue("FREIGHT_AMOUNT");   // 运费
        float bonus = cost.getFloatValue("DISCOUNT_AMOUNT");    // 优惠券
        float total = cost.getFloatValue("PAID_AMOUNT");        // 应付款
        // A negative payable amount is shown as 0; for example, PAID_AMOUNT -3.5 is shown as
        // "0.00".
        if (total < 0) {
            total = 0f;
        }
        // The clamped total is stored as ORDER_AMOUNT on the shared cost object.
        this.cost.put("ORDER_AMOUNT", total);

        DecimalFormat df = new DecimalFormat("0.00");
        orderCostGoodsView.setText(df.format(goods));
        orderCostServiceView.setText(df.format(service));
        orderCostFreightView.setText(df.format(freight));
        orderCostBonusView.setText(df.format(bonus));
        orderCostTotalView.setText(df.format(total));

        // The callback gets the same text as the total row, for example "120.50".
        if (costCallback != null) {
            costCallback.onCallback(df.format(total));
        }
    }

    /**
     * Shows an address as the express receiver; the userAddress field changes only when the object
     * nests a "userAddress". A null object shows the empty layout but keeps the old address.
     */
    public void setUserAddress(JSONObject obj) {
        if (obj != null) {
            deliverExpressReceiverNameView.setText(obj.getString("CONSIGNEE"));
            deliverExpressReceiverPhoneView.setText(obj.getString("MOBILE"));
            deliverExpressReceiverAddressView.setText(obj.getString("ADDRESS"));
            deliveryExpressEmptyLayout.setVisibility(GONE);
            deliveryExpressOwnerLayout.setVisibility(VISIBLE);

            // 若包含嵌套的userAddress, 则以其为准
            JSONObject jo = obj.getJSONObject("userAddress");
            // The nested object becomes the source for the receiver built below.
            if (jo != null) {
                userAddress = jo;
            }

        } else {
            deliveryExpressEmptyLayout.setVisibility(VISIBLE);
            deliveryExpressOwnerLayout.setVisibility(GONE);
        }
        // In station mode the address is only displayed, and the station stays the receiver.
        if (shippingServiceStation == 0) {
            setReceiverByUser();
        }
    }

    /**
     * Same as setUserAddress, except the given object itself becomes userAddress, with no nested
     * lookup.
     */
    public void setUserAddressEmpty(JSONObject obj) {
        if (obj != null) {
            deliverExpressReceiverNameView.setText(obj.getString("CONSIGNEE"));
            deliverExpressReceiverPhoneView.setText(obj.getString("MOBILE"));
            deliverExpressReceiverAddressView.setText(obj.getString("ADDRESS"));
            deliveryExpressEmptyLayout.setVisibility(GONE);
            deliveryExpressOwnerLayout.setVisibility(VISIBLE);
            // The following setReceiverByUser reads this object's fields.
            userAddress = obj;
        } else {
            deliveryExpressEmptyLayout.setVisibility(VISIBLE);
            deliveryExpressOwnerLayout.setVisibility(GONE);
        }
        if (shippingServiceStation == 0) {
            setReceiverByUser();
        }
    }


    /**
     * Stores the receiver and, when it is non-null, gets that city's shipping cost: from feeMap if
     * the city is present, otherwise by a modifyOrder request whose reply goes to
     * WHAT_SHIPPING_FEE. A null receiver sends nothing.
     */
    private void setReceiver(JSONObject receiver) {
        this.receiver = receiver;

        if (this.receiver != null) {
            // The same text form of CITY that setShippingFee uses as the map key.
            String CITYID = this.receiver.getString("CITY");
            JSONObject fee = feeMap.get(CITYID);
            // The request sends the city as getIntValue text, so a missing CITY is sent as "0".
            if (fee == null) {
                String url = new StringBuilder().append(EnvMgr.getAppCtx()).append("/OrderAction/auth/modifyOrder.do")
                        .toString();
                Map<String, String> params = new HashMap<>();
                params.put("orderId", orderId + "");
                params.put("cityId", this.receiver.getIntValue("CITY") + "");
                params.put("emm", (LogMgr.getInstance(getContext())).getModelPath("更换收货地址"));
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

    // 设置服务站信息并选择配送方式
    private void setStation(JSONObject data) {
        // Called only on the first load, after order is set, because the station price below reads
        // from order.
        this.station = data;

        if (station != null) {
            deliverStationReceiverNameView.setText(station.getString("SERVICE_NAME"));
            deliverStationReceiverPhoneView.setText(station.getString("SERVICE_PHONE"));
            deliverStationReceiverAddressView.setText(station.getString("SERVICE_ADDRESS"));

            String imgSrc = station.getString("IMG");
            if (StringUtils.isNotBlank(imgSrc)) {
                // A relative image path gets the image server prefix; full http or https URLs are
                // used as they are.
                if (!imgSrc.startsWith("http://") && !imgSrc.startsWith("https://")) {
                    imgSrc = EnvMgr.getImageServerCtx() + imgSrc;
                }
            }
            ImageReq req = new ImageReq(orderStationImageView, imgSrc);
            ImageUtils.get(getContext(), req);
            orderStationNameView.setText(station.getString("SERVICE_NAME"));
            orderStationAddressView.setText(station.getString("SERVICE_ADDRESS"));
            orderStationPhoneView.setText(station.getString("SERVICE_PHONE"));
            DecimalFormat df = new DecimalFormat("0.00");
            // The price shown on the station card is the order's SERVICE_AMOUNT.
            orderStationPriceView.setText(df.format(order.getFloatValue("SERVICE_AMOUNT")));
            orderStationLayout.setVisibility(VISIBLE);
            deliveryMethodLayout.setVisibility(VISIBLE);


            // Station delivery is preselected only when the user has no saved address; otherwise
            // express is selected.
            if (userAddress == null) {
                setDeliveryMethod(R.id.shop_order_form_delivery_method_station);
            } else {
                setDeliveryMethod(R.id.shop_order_form_delivery_method_express);
            }

        } else {
            orderStationLayout.setVisibility(GONE);
            deliveryMethodLayout.setVisibility(GONE);
            setDeliveryMethod(R.id.shop_order_form_delivery_method_express);
        }


        // Repeats the receiver step that setDeliveryMethod just ran for the chosen mode; station
        // mode is only chosen when userAddress is null, so this matches it.
        if (shippingServiceStation == 1 && userAddress == null) {
            setReceiverByStation();
        } else {
            setReceiverByUser();
        }
    }

    /**
     * Builds the fields the host submits: the delivery mode, the receiver (which may be null), the
     * invoice from invoiceView and the note text.
     */
    public JSONObject getOrderInfo() {
        JSONObject order = new JSONObject();

        order.put("shippingServiceStation", shippingServiceStation);
        order.put("receiver", receiver);
        order.put("invoice", invoiceView.getInvoiceInfo());
        order.put("note", orderNoteView.getText().toString());

        return order;
    }

    public JSONArray getBonusList() {
        return bonusList;
    }

    // 显示优惠券信息, 列表为空时显示未使用
    public void setOrderBonus(JSONArray bonusList, String bonus) {
        // An empty or null list shows the "not used" text in the normal color and clears the tip;
        // otherwise the amount appears in red and the tip is left as it was.
        this.bonusList = bonusList;
        if (bonusList == null || bonusList.isEmpty()) {
            orderBonusInfoView.setTextColor(getResources().getColor(R.color.theme_font));
            orderBonusInfoView.setText(getResources().getString(R.string.shop_order_form_bonus_empty));
            orderBonusTipView.setText("");
        } else {
            orderBonusInfoView.setTextColor(getResources().getColor(R.color.main_red));
            orderBonusInfoView.setText(bonus);
        }
    }

    /**
     * Must be called before the first init reply, because onInit, onClick and getOrderInfo use
     * this view without a null check.
     */
    public void setInvoiceView(InvoiceView invoiceView) {
        this.invoiceView = invoiceView;
    }

    /**
     * A null callback is allowed; setCost then only updates the text rows.
     */
    public void setCostCallback(ICallback costCallback) {
        this.costCallback = costCallback;
    }
}
