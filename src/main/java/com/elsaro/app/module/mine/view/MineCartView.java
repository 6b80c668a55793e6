/*
 * Shows the user's shopping cart as groups of goods, keeps the bottom bar's count and total in
 * step with the selection, and turns the checked goods into an order. Data enters through
 * refreshData, whose response is parsed by onInit, filtered by setDatas and handed to the list
 * view. refreshAmount then sends the checked goods of the selected group to the cost query, and
 * setCost writes the returned totals and goods details back. Every request goes through one
 * Handler that routes replies by their what code, so each request type needs its own code.
 * Ordering requires a login and a chosen service point, and a dialog offers to buy without one.
 */
package com.elsaro.app.module.mine.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.R;
import com.elsaro.app.activity.ActivityHelper;
import com.elsaro.app.common.CarInfo;
import com.elsaro.app.common.MainApp;
import com.elsaro.app.manager.EnvMgr;
import com.elsaro.app.module.common.activity.RegisterAct;
import com.elsaro.app.module.home.activity.HomeAct;
import com.elsaro.app.module.mine.pojo.CartGoods;
import com.elsaro.app.module.mine.pojo.CartItem;
import com.elsaro.app.module.shop.activity.ShopOrderFormAct;
import com.elsaro.app.module.station.pojo.StationInfo;
import com.elsaro.app.view.dialog.AdverDialog;
import com.elsaro.app.view.dialog.MyDialog;
import com.welriza.android.common.develop.ICallback;
import com.welriza.android.common.http.HttpReq;
import com.welriza.android.common.pojo.LocationInfo;
import com.welriza.android.common.request.DialogReq;
import com.welriza.android.common.utils.DialogUtils;
import com.welriza.android.common.utils.HttpUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class MineCartView extends LinearLayout implements View.OnClickListener {

    /**
     * Request codes set on each HttpReq and matched in the handler's switch. They must stay
     * distinct because one handler receives every reply: a delete reply tagged 3 reloads the cart,
     * while one tagged 4 updates the totals.
     */
    private static final int WHAT_INIT = 1;
    private static final int WHAT_CONFIRM = 2;
    private static final int WHAT_COST = 4;
    private static final int WHAT_CART_DELETE = 3;
    /**
     * Grouped cart list that holds the loaded data, the selected group and the recId lookup; this
     * view reads the selection from it and keeps no copy of its own.
     */
    private MineCartListTwoView listView;
    /**
     * Bottom bar with the goods count, the total and the buy button. It stays hidden until a group
     * is selected and is also given to the list as the anchor for its service item popup.
     */
    private View bbarLayout;
    private TextView goodsNumView;
    private TextView totalPriceView;
    private Button confirmBtn;

    private View listLayout;

    /**
     * Last known location, read once in initView. Every request takes its city name from this
     * snapshot, or sends an empty string when it was null.
     */
    private LocationInfo info;
    private PopupWindow popp;

    /**
     * Dialog for a missing service point, built on first use by showDialog and reused afterwards.
     */
    private DialogReq dialogReq;

    private boolean isMask = false;
    private boolean isLoad = false;
    private View emptyLayout;
    private Button rtnBtn;

    public MineCartView(Context context) {
        super(context);
        initView();
    }

    public MineCartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private DataSetObserver dateChangeListener = new DataSetObserver() {

        @Override
        public void onChanged() {
        }

    };

    /**
     * Given to the list view so it can ask for the totals to be recomputed; it just reruns
     * refreshAmount.
     */
    private ICallback refreshCostICallback = new ICallback() {

        @Override
        public void onCallback(Object... objects) {
            refreshAmount();
        }
    };

    /**
     * 初始化视图
     */
    private void initView() {
        // Inflates with attachToRoot true, so the findViewById calls below search the inflated
        // children of this view.
        LayoutInflater.from(getContext()).inflate(R.layout.mine_cart_view, this, true);
        setOrientation(LinearLayout.VERTICAL);

        // Starts with the list shown and the bottom bar hidden; refreshAmount swaps in the empty
        // layout or reveals the bar once data and a selection exist.
        emptyLayout = findViewById(R.id.mine_cart_view_empty_layout);
        emptyLayout.setVisibility(View.GONE);
        listLayout = findViewById(R.id.mine_cart_view_list_layout);
        listLayout.setVisibility(View.VISIBLE);

        bbarLayout = findViewById(R.id.mine_cart_view_bottombar);
        bbarLayout.setVisibility(View.GONE);
        goodsNumView = (TextView) findViewById(R.id.mine_cart_view_goodsNum_value);
        totalPriceView = (TextView) findViewById(R.id.mine_cart_view_totalprice_value);

        listView = (MineCartListTwoView) findViewById(R.id.mine_cart_view_list);
        listView.getAdapter().registerDataSetObserver(dateChangeListener);
        listView.setServiceItemViewAnchor(bbarLayout);
        listView.setDeleteCallback(deleteCallback);
        listView.setRefreshCostICallback(refreshCostICallback);
        confirmBtn = (Button) findViewById(R.id.mine_cart_view_bbar_buy);
        confirmBtn.setOnClickListener(this);
        rtnBtn = (Button)emptyLayout.findViewById(R.id.mine_cart_empty_btn);
        rtnBtn.setOnClickListener(this);
        info = MainApp.getLocationMgr().getLastLocationInfo();
    }


    @Override
    public void onClick(View v) {
        // The buy button first needs a signed-in user and then a service point. A station id above
        // 0 requests the order at once; otherwise the dialog lets the user buy without one or go
        // and pick one.
        if (v == confirmBtn) {
            // 1.用户是否登录
            if (MainApp.getUserMgr().getUserInfo() == null) {
                login();
            } else {
                // 2.是否选择了服务点，没有选择则弹出对话框
                int serviceId = listView.getSelectStationId();
                if (serviceId > 0) {
                    confirmCart();
                } else {
                    //弹出对话框
                    showDialog();
                }
            }
        }else if (v == rtnBtn) {
            // Both navigations cast the context to Activity, so this view must be hosted directly
            // in an Activity or a ClassCastException is thrown.
            ActivityHelper.toAct((Activity) getContext(), HomeAct.class, null);
        }
    }

    private void login() {
        ActivityHelper.toAct((Activity) getContext(),
                RegisterAct.class, null);
    }

    /**
     * 刷新总金额等显示信息
     */
    private void refreshAmount() {
        // All loaded groups decide whether the empty layout shows, but only the selected group
        // drives the bar and the cost. A non-empty cart with no selection therefore shows the list
        // with no bar.
        List<CartItem> allList = listView.getAlldatas();
        if(null == allList || allList.isEmpty()){
            emptyLayout.setVisibility(View.VISIBLE);
            listLayout.setVisibility(View.GONE);
        }else{
            emptyLayout.setVisibility(View.GONE);
            listLayout.setVisibility(View.VISIBLE);
        }
        CartItem cartItem = listView.getSelectDatas();
        if (cartItem != null) {
            // Stays 0 when the group has no station, and the server then receives stationId 0.
            int stationId = 0;
            if (cartItem.getStation() != null)
                stationId = cartItem.getStation().getServiceId();
            // Only checked goods are sent, as flat entries with recId, goodsId, goodsNum and
            // buyType, which differ from the nested entries confirmCart builds. A group with
            // nothing checked still queries with an empty list.
            List<JSONObject> goodsList = new ArrayList<JSONObject>();
            List<CartGoods> goodsL = cartItem.getCartList();
            if (goodsL != null) {
                for (CartGoods cg : goodsL) {
                    if (cg.isChecked()) {
                        JSONObject g = new JSONObject();
                        g.put("recId", cg.getRecId());
                        g.put("goodsId", cg.getGoodsId());
                        g.put("goodsNum", cg.getGoodsNumber());
                        g.put("buyType", cg.getBuyType());
                        goodsList.add(g);
                    }

                }
            }
            getCost(goodsList, stationId);
            bbarLayout.setVisibility(View.VISIBLE);
        } else {
            bbarLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 设置数据
     *
     * @param datas
     */
    public void setDatas(List<CartItem> datas) {
        // Builds a new list, so null input becomes an empty cart. Groups whose goods list is null
        // or empty are dropped. Totals are not refreshed here; onInit calls refreshAmount
        // afterwards.
        List<CartItem> list = new ArrayList<CartItem>();
        if (datas != null) {
            for (CartItem item : datas) {
                if (item.getCartList() != null && !item.getCartList().isEmpty()) {
                    list.add(item);
                }
            }
        }
        listView.setDatas(list);
    }

    /**
     * Time of the last cost request that was actually sent; only getCost updates it.
     */
    long getTime = 0;// 获取服务内容费用的最新时间
    /**
     * Throttle window for getCost, in milliseconds.
     */
    long refTime = 100;// 超过此时间范围后获取新的服务内容费用

    /**
     * 获取正常服务项目的服务内容和费用
     *
     * @param goodsList
     * @param stationId
     */
    public void getCost(List<JSONObject> goodsList, int stationId) {
        try {
            long time = new Date().getTime();
            // Drops a call that comes within refTime of the last sent request. With getTime at
            // 1000, a call at 1080 gives 80 <= 100 and returns, while a call at 1101 gives 101 and
            // is sent. A dropped call is not queued, and getTime changes only when a request goes
            // out.
            if (goodsList == null || time - getTime <= refTime)
                return;
            getTime = time;
            String url = EnvMgr.getAppCtx() + "/CartAction/queryCost.do";
            Map<String, String> params = new HashMap<String, String>();
            params.put("cityName", info != null ? info.getCityName() : "");
            params.put("goodsList", JSONObject.toJSONString(goodsList));
            params.put("stationId", stationId + "");
            HttpReq req = new HttpReq(url);
            req.setWhat(WHAT_COST);
            req.setParams(params);
            req.setShouldCache(false);
            req.setShowMask(true);
            // The reply comes back through handler as WHAT_COST and is applied by setCost.
            HttpUtils.get(getContext(), req, handler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 刷新购物车明细
     */
    public void refreshData() {
        try {
            String url = EnvMgr.getAppCtx() + "/CartAction/queryCartList.do";
            Map<String, String> params = new HashMap<String, String>();
            params.put("cityName", info != null ? info.getCityName() : "");
            // The car comes from the car manager's current car, with "0" sent when none is set;
            // confirmCart uses the car stored on the selected group instead.
            CarInfo ci = MainApp.getCarMgr().getCarInfo();
            params.put("carId", ci != null ? ci.getCuid() : "0");
            HttpReq req = new HttpReq(url);
            req.setWhat(WHAT_INIT);
            req.setParams(params);
            req.setShouldCache(false);
            req.setShowMask(true);
            isMask = true;
            // The reply arrives as WHAT_INIT and is parsed by onInit.
            HttpUtils.get(getContext(), req, handler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 确认购物(结算)
     */
    private void confirmCart() {
        // Does nothing when no group is selected.
        CartItem cartItem = listView.getSelectDatas();
        int stationId = 0;
        if (cartItem != null) {
            if (cartItem.getStation() != null)
                stationId = cartItem.getStation().getServiceId();
            // Order entries nest the goods id as goods.goodsId beside num and buyType, a different
            // shape from the cost query.
            List<JSONObject> goodsList = new ArrayList<JSONObject>();
            List<CartGoods> goodsL = cartItem.getCartList();
            if (goodsL != null) {
                for (CartGoods cg : goodsL) {
                    if (cg.isChecked()) {
                        JSONObject g = new JSONObject();
                        g.put("num", cg.getGoodsNumber());
                        g.put("buyType", cg.getBuyType());
                        JSONObject goods = new JSONObject();
                        goods.put("goodsId", cg.getGoodsId());
                        g.put("goods", goods);
                        goodsList.add(g);
                    }

                }
            }
            // Shows a toast and stops before any request when nothing in the group is checked.
            if (goodsList.isEmpty()) {
                Toast.makeText(
                        getContext(),
                        MainApp.getStringMgr().get("MineCartView_XZSP",
                                "请先选择要购买的商品"), Toast.LENGTH_SHORT).show();
                return;
            }
            CarInfo carInfo = cartItem.getCar();
            String url = EnvMgr.getAppCtx() + "/OrderAction/auth/requestOrder.do";
            Map<String, String> params = new HashMap<String, String>();
            params.put("city", info != null ? info.getCityName() : "");
            // Falls back to "0" both when the group has no car and when its car has no cuid.
            String cuid = carInfo != null ? carInfo.getCuid() : "0";
            params.put("carId", cuid != null ? cuid : "0");
            params.put("cartList", JSON.toJSONString(goodsList));
            params.put("stationId", stationId + "");
            HttpReq req = new HttpReq(url, params);
            req.setWhat(WHAT_CONFIRM);
            req.setParams(params);
            req.setShouldCache(false);
            req.setShowMask(true);
            req.setMaskText("");
            isMask = true;
            // Sent as POST; the reply is handled by onConfirm as WHAT_CONFIRM.
            HttpUtils.post(getContext(), req, handler);
        }
    }

    /**
     * 设置服务内容和费用
     *
     * @param jo
     */
    private void setCost(JSONObject jo) {
        try {
            // Nothing changes when success is false. Any exception, such as a missing result
            // object, is printed and swallowed, so the bar keeps its previous figures.
            if (jo.getBooleanValue("success")) {
                JSONObject result = jo.getJSONObject("result");
                result.getFloatValue("goodsAmount");
                float orderAmount = result.getFloatValue("orderAmount");
                String numText = result.getString("numText");
                goodsNumView.setText(numText);
                // The total is shown with two decimals, so an orderAmount of 12.5 displays as
                // 12.50.
                DecimalFormat df = new DecimalFormat("0.00");
                totalPriceView.setText(df.format(orderAmount));
                float serviceAmount = result.getFloatValue("serviceAmount");
                List<JSONObject> items = (List<JSONObject>) result
                        .get("serviceItems");
                listView.setServiceItemList(items,serviceAmount);
                JSONArray goodsInfo = result.getJSONArray("goodsInfo");
                if (goodsInfo != null) {
                    // Server goods are matched to local CartGoods by recId, and entries with no
                    // local match are skipped. A field is overwritten only when its key is
                    // present, so a partial entry keeps the old values.
                    Map<Integer, CartGoods> recM = listView.getRecIdMap();
                    for (int i = 0; i < goodsInfo.size(); i++) {
                        JSONObject goods = goodsInfo.getJSONObject(i);
                        CartGoods cg = recM.get(goods.getIntValue("recId"));
                        if (cg != null) {
                            if (goods.containsKey("goodsNumber"))
                                cg.setGoodsNumber(goods
                                        .getIntValue("goodsNumber"));
                            if (goods.containsKey("goodsName"))
                                cg.setGoodsName(goods.getString("goodsName"));
                            if (goods.containsKey("goodsImg"))
                                cg.setGoodsImg(goods.getString("goodsImg"));
                            if (goods.containsKey("goodsExplain"))
                                cg.setGoodsExplain(goods.getString("goodsExplain"));
                            if (goods.containsKey("goodsPrice"))
                                cg.setGoodsPrice(goods.getFloatValue("goodsPrice"));
                            if (goods.containsKey("buyType"))
                                cg.setBuyType(goods.getIntValue("buyType"));
                            if (goods.containsKey("menuMark"))
                                cg.setMenuMark(goods.getIntValue("menuMark"));
                        }
                    }
                    // Redraws once after every entry is merged, and only when goodsInfo was
                    // returned.
                    listView.refreshView();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that creates the view, so replies
     * are handled on that thread, where views may be touched.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each reply carries its body as a JSON string under the "response" key of the message
            // data.
            String rp = msg.getData().getString("response");
            JSONObject jo = JSONObject.parseObject(rp);
            switch (msg.what) {
                case WHAT_INIT:
                    onInit(jo);
                    break;
                case WHAT_CONFIRM:
                    onConfirm(jo);
                    break;
                case WHAT_COST:
                    setCost(jo);
                    break;
                case WHAT_CART_DELETE:
                    // A successful delete reloads the whole cart from the server and does not
                    // remove the row locally; after a failed delete the list stays as it is.
                    if (jo.getBooleanValue("success")) {
                        refreshData();
                    } else {
                        isMask = true;
                    }
                    break;
            }
        }
    };

    /**
     * 删除回调
     */
    private ICallback deleteCallback = new ICallback() {
        List<String> idList = new ArrayList<String>();

        @Override
        public void onCallback(Object... objects) {
            // Expects at least two arguments with a CartGoods first; any other first type throws
            // ClassCastException. The row's recId goes into idList, which is sent to delCart as a
            // JSON array.
            if (objects != null && objects.length > 1) {
                CartGoods goods = (CartGoods) objects[0];
                idList.add(goods.getRecId() + "");
                deleteCart(idList);
            }
        }
    };

    /**
     * 初始化返回
     *
     * @param jo
     */
    private void onInit(JSONObject jo) {
        // On success each result entry becomes one CartItem. Its group object supplies the check
        // flag, the car fields and an optional station, while serviceItems and items are JSON
        // strings parsed only when not blank. On failure only the server's message is shown.
        if (jo.getBooleanValue("success")) {
            List<CartItem> datas = new ArrayList<CartItem>();
            JSONArray result = jo.getJSONArray("result");
            if (result != null) {
                for (int i = 0; i < result.size(); i++) {
                    JSONObject item = result.getJSONObject(i);
                    JSONObject group = item.getJSONObject("group");
                    CartItem cartItem = new CartItem();
                    cartItem.setChecked(group.getBooleanValue("check"));
                    CarInfo car = new CarInfo();
                    String carId = group.getString("carId");
                    car.setCuid(carId);
                    car.setLabelCn(group.getString("carName"));
                    car.setBrandName(group.getString("carBrand"));
                    car.setTypeName(group.getString("carType"));
                    cartItem.setCar(car);
                    JSONObject station = group.getJSONObject("stationInfo");
                    if (station != null) {
                        StationInfo stationInfo = JSONObject.toJavaObject(
                                station, StationInfo.class);
                        cartItem.setStation(stationInfo);
                    }
                    String svcItemsStr = group.getString("serviceItems");
                    if (StringUtils.isNotBlank(svcItemsStr)) {
                        List<JSONObject> svcItems = JSONArray.parseArray(
                                svcItemsStr, JSONObject.class);
                        cartItem.setServiceItems(svcItems);
                    }
                    // An entry with a blank items string gets no goods list, and setDatas then
                    // drops it.
                    String goodsStr = item.getString("items");
                    if (StringUtils.isNotBlank(goodsStr)) {
                        List<CartGoods> goodsList = JSONArray.parseArray(
                                goodsStr, CartGoods.class);
                        cartItem.setCartList(goodsList);
                    }

                    datas.add(cartItem);
                }
            }
            // Loads the list first so that refreshAmount reads the new selection and starts the
            // cost query.
            setDatas(datas);
            refreshAmount();
        } else {
            Toast.makeText(getContext(), jo.getString("msg"),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 结算购物车回调
     */
    private void onConfirm(JSONObject jo) {
        if (jo.getBooleanValue("success")) {
            // The checked recIds are read when the reply arrives, not when the order was sent, so
            // they follow the list's selection at that moment.
            List<Integer> cartIdList = getSelectCartInfo();
            String orderId = jo.getJSONObject("result").getString("orderId");
            // 正常商品跳商城
            Bundle bundle = new Bundle();
            JSONObject data = new JSONObject();
            data.put("orderId", orderId);
            data.put("cartIdList", cartIdList);
            // The order form receives orderId and cartIdList as one JSON string under "data" and
            // is started for a result with request code 300.
            bundle.putString("data", data.toJSONString());
            ActivityHelper.toActForResult((Activity) getContext(),
                    ShopOrderFormAct.class, bundle, 300);
        } else {
            Toast.makeText(getContext(), jo.getString("msg"),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 获取购物车ID
     *
     * @return
     */
    private List<Integer> getSelectCartInfo() {
        // Never returns null: with no selected group or no goods list the result is empty.
        List<Integer> goodsList = new ArrayList<Integer>();
        CartItem cartItem = listView.getSelectDatas();
        if (cartItem != null) {
            List<CartGoods> goodsL = cartItem.getCartList();
            if (goodsL != null) {
                for (CartGoods cg : goodsL) {
                    if (cg.isChecked()) {
                        goodsList.add(cg.getRecId());
                    }
                }
                return goodsList;
            }
        }
        return goodsList;
    }

    /*
     * 设置服务点
     */
    public void setStation(StationInfo stationInfo) {
        // Applies the station to the list and its selected group, then reruns refreshAmount so the
        // cost query uses the new stationId.
        listView.setStation(stationInfo);
        listView.setCartStation();
        refreshAmount();
    }

    /**
     * 隐藏服务项目弹出框
     */
    public boolean hideServiceItemWin() {
        // Delegates to the list view and returns its result unchanged.
        return listView.hideServiceItemWin();
    }

    private void deleteCart(List<String> list) {
        // Sent as GET with idList as a JSON array of recId strings; the reply is handled as
        // WHAT_CART_DELETE.
        String url = EnvMgr.getAppCtx() + "/CartAction/delCart.do";
        HttpReq req = new HttpReq(url);
        Map<String, String> params = new HashMap<String, String>();
        params.put("idList", JSONObject.toJSONString(list));
        req.setParams(params);
        req.setShouldCache(false);
        req.setWhat(WHAT_CART_DELETE);
        HttpUtils.get(getContext(), req, handler);
    }

    /**
     * 选择服务点
     */
    private void selectStation() {
        // The left button only closes the dialog, and the right button requests the order and then
        // closes it. req is final so both click handlers can dismiss it.
        MyDialog dialog = new MyDialog(getContext());
        final DialogReq req = new DialogReq(dialog);
        TextView left = getLeftTextView();
        TextView right = getRightTextView();
        left.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                req.dismiss();
            }
        });
        dialog.setBody(getImageView());
        dialog.setLeftBtn(left);
        right.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                confirmCart();
                req.dismiss();
            }
        });
        dialog.setRightBtn(right);
        DialogUtils.showDialog(getContext(), req);
    }

    /**
     * Dialog body: the launcher icon on the theme colour, with its click listener cleared.
     */
    private ImageView getImageView() {
        ImageView image = new ImageView(getContext());
        image.setAdjustViewBounds(true);
        image.setImageResource(R.drawable.ic_launcher);
        image.setBackgroundColor(getResources().getColor(R.color.theme_main));
        image.setOnClickListener(null);
        return image;
    }

    /**
     * Left and right buttons share the same centred 12sp style on a dim-gray background and differ
     * only in their text.
     */
    private TextView getLeftTextView() {
        TextView leftView = new TextView(getContext());
        leftView.setTextSize(12);
        leftView.setBackgroundColor(getResources().getColor(
                R.color.theme_font_dimgray));
        leftView.setTextColor(getResources().getColor(R.color.theme_main));
        leftView.setGravity(Gravity.CENTER);
        leftView.setText("只买商品");
        return leftView;
    }

    private TextView getRightTextView() {
        TextView right = new TextView(getContext());
        right.setTextSize(12);
        right.setBackgroundColor(getResources().getColor(
                R.color.theme_font_dimgray));
        right.setTextColor(getResources().getColor(R.color.theme_main));
        right.setGravity(Gravity.CENTER);
        right.setText("立即预约");
        return right;
    }

    private void showDialog() {
        // Built once and reused. Background taps don't close it, so the user must choose one of
        // its buttons.
        if (dialogReq == null) {
            dialogReq = new DialogReq(creatView());
            dialogReq.setClickBackgroundClose(false);
        }
        DialogUtils.showDialog(getContext(), dialogReq);
    }

    /**
     * 获取对话框控件
     *
     * @return
     */
    private View creatView() {
        AdverDialog dialog = new AdverDialog(getContext());
        dialog.setContent("");
        dialog.setTitle("还未选择服务店");
        // Buying directly runs confirmCart with whatever station the group holds, 0 if none, then
        // closes the dialog.
        dialog.setLeftBtn("直接购物", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmCart();
                if (dialogReq != null)
                    dialogReq.dismiss();
            }
        });
        dialog.setRightBtn("选择服务店", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands off to the list's station picker; this button requests no order.
                listView.toSelectStation();
                if (dialogReq != null)
                    dialogReq.dismiss();
            }
        });
        return dialog;
    }

}
