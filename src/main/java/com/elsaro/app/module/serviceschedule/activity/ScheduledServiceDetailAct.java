/*
 * Shows one service station's detail for a single service item, lets the user book a time for it,
 * and starts the purchase that leads to payment. The launching intent must carry a station id, or
 * the activity closes at once. On startup the station detail is requested. Three request codes
 * route each server reply through one shared handler, which fills the view, opens payment, or
 * shows the booking result. The buy button runs login check, then confirmation dialog, then
 * purchase request, then the PayAct screen. Its label and cost are reset whenever a bonus is
 * toggled.
 */
package com.elsaro.app.module.serviceschedule.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.R;
import com.elsaro.app.activity.ActivityHelper;
import com.elsaro.app.activity.BaseActionBarReturnAct;
import com.elsaro.app.common.MainApp;
import com.elsaro.app.manager.EnvMgr;
import com.elsaro.app.manager.LogMgr;
import com.elsaro.app.module.common.activity.RegisterAct;
import com.elsaro.app.module.home.view.SelectDialogView;
import com.elsaro.app.module.serviceschedule.view.ScheduledServiceDetailView;
import com.elsaro.app.module.shop.activity.PayAct;
import com.elsaro.app.util.DateTimePickDialogUtil;
import com.welriza.android.common.develop.ICallback;
import com.welriza.android.common.http.HttpReq;
import com.welriza.android.common.pojo.LocationInfo;
import com.welriza.android.common.request.DialogReq;
import com.welriza.android.common.utils.DialogUtils;
import com.welriza.android.common.utils.HttpUtils;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * 预约的服务站Act
 */
public class ScheduledServiceDetailAct extends BaseActionBarReturnAct implements View.OnClickListener {

    /**
     * Request code used when a user who is not logged in taps the buy button and is sent to
     * RegisterAct for a result.
     */
    public static final int STATION_CLEAN_ITEM_BUY = 1;

    /**
     * Each HttpReq gets one of these as its "what", so the shared handler can tell which reply
     * arrived. The three values must stay distinct.
     */
    private static final int STATION_ASK_INFO = 111;
    private static final int STATION_TO_BUY_ITEMS = 222;
    private static final int STATION_TO_SCHEDULE = 333;

    /**
     * Required station id from the intent. It is sent as serviceId for detail and purchase, and as
     * serviceStationId for booking.
     */
    private String cuid;

    private int type;
    private String serviceItemId;
    private String serviceItemName;
    private String toDetailActionType;
    /**
     * Service items that the bonus callback prices. While it is null or empty, that callback
     * disables the buy button.
     */
    private Set<JSONObject> datas;
    private Button buyItem, scheduleItem;
    private RelativeLayout btnLayout;
    private ScheduledServiceDetailView view;

    /**
     * Formats the button amount with exactly two decimals, e.g. 12.5 becomes "12.50" and 8 becomes
     * "8.00".
     */
    DecimalFormat df = new DecimalFormat("0.00");
    /**
     * Amount shown on the buy button. It is reset to 0 when detail loads or when no items are
     * selected.
     */
    private float cost = 0f;
    private EditText scheduleTime;
    /**
     * Holds the activity's start time in the "yyyy年MM月dd日 HH:mm" pattern. It is the picker's
     * initial value.
     */
    private String initDateTime = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initAct();
    }

    private void initAct() {
        setContentView(R.layout.scheduled_service_act_view);
        setTitle(R.string.service_station);

        Bundle bundle = getIntent().getExtras();
        // A missing bundle or blank cuid ends the activity before any view is touched. The return
        // is needed because finish() does not stop this method.
        if (bundle == null || StringUtils.isBlank(bundle.getString("cuid"))) {
            Toast.makeText(this, "缺少参数", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        cuid = bundle.getString("cuid");
        type = bundle.getInt("type");

        serviceItemId = bundle.getString("serviceItemId");

        // Optional extras only overwrite the field when they are non-blank, so a blank or missing
        // value leaves it null.
        if (StringUtils.isNotBlank(bundle.getString("serviceItemName"))) {
            serviceItemName = bundle.getString("serviceItemName");
        }
        if (StringUtils.isNotBlank(bundle.getString("toDetailActionType"))) {
            toDetailActionType = bundle.getString("toDetailActionType");
        }

        scheduleTime = (EditText) findViewById(R.id.shedule_datetime);

        view = (ScheduledServiceDetailView) findViewById(R.id.station_service_detail_view);
        // The detail view stays hidden until a successful STATION_ASK_INFO reply fills it.
        view.setType(type);
        view.setBonusClick(bounsCallback);
        view.setVisibility(View.GONE);
        btnLayout = (RelativeLayout) findViewById(R.id.bblinear_layout);
        buyItem = (Button) findViewById(R.id.buy_items_view);
        scheduleItem = (Button) findViewById(R.id.schedule_items_view);

        // Uses the same pattern saveSchedule parses, so the picker's string can be converted back
        // into a Date.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
        Date nowTime = new Date();
        initDateTime = sdf.format(nowTime);

        scheduleItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(
                        ScheduledServiceDetailAct.this, initDateTime);
                dateTimePicKDialog.setonClick(new DateTimePickDialogUtil.ICoallBack() {
                    @Override
                    public void onClickButton(String time) {
                        // The picker's chosen time string goes straight to saveSchedule, which
                        // expects the "yyyy年MM月dd日 HH:mm" form.
                        saveSchedule(time);
                    }
                });
                dateTimePicKDialog.show();
            }
        });

        // The booking button appears only for the value "MemberShipSchedule", in any letter case.
        // Null or any other value hides it.
        if ("MemberShipSchedule".equalsIgnoreCase(toDetailActionType)) {
            scheduleItem.setVisibility(View.VISIBLE);
        } else {
            scheduleItem.setVisibility(View.GONE);
        }

        // The location must be read before refreshData, which attaches it to the request when
        // present.
        this.info = MainApp.getLocationMgr().getLastLocationInfo();
        btnLayout.setVisibility(View.VISIBLE);

        refreshData(cuid, serviceItemId, toDetailActionType);
    }

    private void saveSchedule(String scheduleTime) {
        String url = EnvMgr.getAppCtx() + "/ServiceScheduleAction/saveServiceSchedule.do";
        Map<String, String> params = new HashMap<String, String>();
        // Reads the car id from the car manager's current car. This assumes a car is set.
        params.put("myCarsId", String.valueOf(MainApp.getCarMgr().getMyCarInfo().getMycarsId()));
        params.put("serviceStationId", this.cuid);
        params.put("serviceItemId", this.serviceItemId);
        params.put("serviceItemName", this.serviceItemName);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            // Converts picker text to the server format by adding seconds, e.g. "… 09:30" becomes
            // "… 09:30:00".
            Date dateScheduleTime = sdf.parse(scheduleTime);
            String formattedTimeStr = sdf2.format(dateScheduleTime);
            params.put("scheduleTime", formattedTimeStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        params.put("emm", LogMgr.getInstance(this).getModelPath("StationServiceAct"));
        HttpReq req = new HttpReq(url, params);
        req.setWhat(STATION_TO_SCHEDULE);
        req.setShowMask(true);
        // The reply comes back as STATION_TO_SCHEDULE, and the handler only shows its msg.
        HttpUtils.get(this, req, handler);
    }

    private void refreshData(String cuid, String serviceItemId, String toDetailActionType) {
        String url = EnvMgr.getAppCtx() + "/StationAction/getStationDetailBySingleItem.do";
        Map<String, String> params = new HashMap<String, String>();
        params.put("serviceId", cuid);
        params.put("serviceItemId", serviceItemId);
        params.put("emm", LogMgr.getInstance(this).getModelPath("StationServiceAct"));
        // locationInfo is sent only when a location fix exists, as a JSON object with "long" and
        // "lat" keys.
        if (info != null) {
            JSONObject location = new JSONObject();
            location.put("long", info.getLongitude());
            location.put("lat", info.getLatitude());
            params.put("locationInfo", location.toString());
        }
        HttpReq req = new HttpReq(url, params);
        req.setWhat(STATION_ASK_INFO);
        req.setShowMask(true);
        HttpUtils.get(this, req, handler);
    }

    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Every reply carries its body under "response" in the message data. It is parsed once
            // here for all cases.
            String rp = msg.getData().getString("response");
            JSONObject data = JSON.parseObject(rp);
            switch (msg.what) {
                case STATION_ASK_INFO:
                    if (data.getBooleanValue("success")) {
                        JSONObject result = data.getJSONObject("result");
                        view.setViewData(result);
                        // Bonuses returned with the station detail, later matched against item
                        // ids.
                        bounsList = result.getJSONArray("bonusList");
                        view.setVisibility(View.VISIBLE);
                        // A successful detail load resets cost to 0 and makes the buy button
                        // clickable, labelled as a free member service.
                        cost = 0;
                        buyItem.setText("会员免费服务");
                        buyItem.setClickable(true);
                        buyItem.setOnClickListener(ScheduledServiceDetailAct.this);
                        buyItem.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_press_anim));
                    } else {
                        view.setVisibility(View.GONE);
                        Toast.makeText(ScheduledServiceDetailAct.this, data.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                    break;

                case STATION_TO_BUY_ITEMS:
                    if (data.getBooleanValue("success")) {
                        // The order id from the purchase reply is handed to PayAct. replaceAct is
                        // used to move on to payment.
                        String orderId = data.getJSONObject("result").getString("ORDER_ID");

                        Bundle bundle = new Bundle();
                        bundle.putString("orderId", orderId);
                        bundle.putString("from", "orderForm");
                        ActivityHelper.replaceAct(ScheduledServiceDetailAct.this, PayAct.class, bundle);
                    } else {
                        Toast.makeText(ScheduledServiceDetailAct.this, data.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case STATION_TO_SCHEDULE:
                    // A booking reply shows the server's msg whether or not it succeeded.
                    Toast.makeText(ScheduledServiceDetailAct.this, data.getString("msg"), Toast.LENGTH_SHORT).show();
                    break;

                default:
                    break;
            }
        }
    };
    /**
     * Null until STATION_ASK_INFO succeeds.
     */
    private JSONArray bounsList;
    private ICallback cleanListClick = new ICallback() {

        @Override
        public void onCallback(Object... objects) {
            datas = (Set<JSONObject>) objects[1];
            view.addCheckData(datas);
            if (datas != null && datas.size() != 0) {
                for (JSONObject object : datas) {

                    float cost_ = object.getFloatValue("SERVICE_ITEM_COST");
                    if (bounsList != null) {
                        for (int i = 0; i < bounsList.size(); i++) {
                            JSONObject bouns = bounsList.getJSONObject(i);
                            List<Integer> itemsIds = (List<Integer>) bouns.get("USE_SERVICE_ID");
                            if (itemsIds.contains(object.getIntValue("SERVICE_ITEM_ID"))) {
                                cost_ = bouns.getFloatValue("MONEY");
                                break;
                            }
                        }
                    }
                    cost = cost_;
                }
                buyItem.setText("支付" + df.format(cost) + "元");
                buyItem.setClickable(true);
                buyItem.setOnClickListener(ScheduledServiceDetailAct.this);
                buyItem.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_press_anim));
            } else {
                cost = 0;
                buyItem.setClickable(false);
                buyItem.setText("未选择任何服务项");
                buyItem.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_unclick_draw));
            }

        }
    };
    private ICallback bounsCallback = new ICallback() {

        @Override
        public void onCallback(Object... objects) {
            // objects[0] is the tapped bonus and objects[1] is the view's set of selected bonuses.
            JSONObject obj = (JSONObject) objects[0];
            Set<JSONObject> objs = (Set<JSONObject>) objects[1];
            // Works as a toggle. Tapping the selected bonus clears the set. Tapping another
            // replaces it, so at most one bonus stays selected.
            if (objs.contains(obj)) {
                objs.clear();
            } else {
                objs.clear();
                objs.add(obj);
            }

            if (datas != null && datas.size() != 0) {
                for (JSONObject object : datas) {
                    // Each item starts at its SERVICE_ITEM_COST and is replaced by a matching
                    // bonus's MONEY. For example, USE_SERVICE_ID [3,7] matches item id 7.
                    float cost_ = object.getFloatValue("SERVICE_ITEM_COST");
                    if (objs != null && objs.size() != 0) {
                        for (Iterator<JSONObject> iterator = objs.iterator(); iterator.hasNext(); ) {
                            JSONObject bouns = iterator.next();
                            List<Integer> itemsIds = (List<Integer>) bouns.get("USE_SERVICE_ID");
                            if (itemsIds.contains(object.getIntValue("SERVICE_ITEM_ID"))) {
                                cost_ = bouns.getFloatValue("MONEY");
                                break;
                            }
                            view.getCheckData().clear();
                        }
                    }
                    cost = cost_;
                }
                buyItem.setText("支付" + df.format(cost) + "元");
                buyItem.setClickable(true);
                buyItem.setOnClickListener(ScheduledServiceDetailAct.this);
                buyItem.setBackgroundDrawable(getResources().getDrawable(R.drawable.bbuton_theme_light));
            } else {
                // With no items, the button is disabled and cost returns to 0.
                cost = 0;
                buyItem.setClickable(false);
                buyItem.setText("未选择任何服务项");
                buyItem.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_unclick_draw));
            }

        }
    };

    /**
     * Last known location, captured in initAct and read by refreshData.
     */
    LocationInfo info;

    @Override
    public void onClick(View view) {
        if (view == buyItem) {
            // A logged-in user gets the pay-at-store confirmation. Otherwise registration opens
            // for a result with STATION_CLEAN_ITEM_BUY.
            if (MainApp.getUserMgr().getUserInfo() != null) {
                showDialog();
            } else {
                ActivityHelper.toActForResult(this, RegisterAct.class, null, STATION_CLEAN_ITEM_BUY);
            }
        }
    }

    private void showDialog() {
        final SelectDialogView dialog = new SelectDialogView(this);
        final DialogReq req = new DialogReq(dialog);

        dialog.setTitle("请到店后，再支付！更好保障您的服务。");

        dialog.setLeftText("取消");
        dialog.setRightText("继续支付");

        dialog.setLeftCallBack(new ICallback() {
            @Override
            public void onCallback(Object... args) {
                if (req != null) {
                    req.dismiss();
                }
            }
        });

        dialog.setRightCallBack(new ICallback() {
            @Override
            public void onCallback(Object... args) {
                // Continue sends the purchase request and then closes the dialog. Cancel only
                // closes it.
                buyItems();
                if (req != null) {
                    req.dismiss();
                }
            }
        });
        DialogUtils.showDialog(this, req);
    }

    private void buyItems() {
        List<String> bonusS = new ArrayList<String>();
        Set<JSONObject> checkData = view.getCheckData();
        // Collects the BONUS_ID of each bonus the view marks as selected. With none selected,
        // bonusList is sent as "[]".
        for (Iterator<JSONObject> iterator = checkData.iterator(); iterator.hasNext(); ) {
            JSONObject next = iterator.next();
            bonusS.add(next.getString("BONUS_ID"));
        }

        List<String> serviceItemIds = new ArrayList<String>();
        // Only the one item this activity was opened for is bought, so serviceList is a
        // one-element JSON array such as ["12"].
        serviceItemIds.add(this.serviceItemId);

        String url = EnvMgr.getAppCtx() + "/CuringAction/auth/confirmBuy.do";
        Map<String, String> params = new HashMap<String, String>();
        params.put("serviceId", cuid);
        params.put("serviceList", JSONObject.toJSONString(serviceItemIds));
        params.put("bonusList", JSONObject.toJSONString(bonusS));
        params.put("emm", LogMgr.getInstance(this).getModelPath("StationCleanAct_pay"));
        HttpReq req = new HttpReq(url, params);
        req.setWhat(STATION_TO_BUY_ITEMS);
        // Sent as a POST without a mask. Its reply is routed as STATION_TO_BUY_ITEMS.
        HttpUtils.post(this, req, handler);
    }

}
