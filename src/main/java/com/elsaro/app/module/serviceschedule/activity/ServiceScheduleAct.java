/*
 * Lists the user's service bookings and handles the two buttons on each row. The list loads itself
 * on creation, and the adapter's click listener passes row clicks back here. Cancel posts a
 * cancellation, and its reply triggers a fresh query of the list. The detail button opens
 * StationServiceAct with the booking's station and item data.
 */
package com.elsaro.app.module.serviceschedule.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.R;
import com.elsaro.app.activity.ActivityHelper;
import com.elsaro.app.activity.BaseActionBarReturnAct;
import com.elsaro.app.manager.EnvMgr;
import com.elsaro.app.module.common.view.CarInfoBarView;
import com.elsaro.app.module.serviceschedule.view.ServiceScheduleListAdapter;
import com.elsaro.app.module.serviceschedule.view.ServiceScheduleListView;
import com.elsaro.app.module.station.activity.StationServiceAct;
import com.welriza.android.common.http.HttpReq;
import com.welriza.android.common.utils.HttpUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 预约的服务站Act
 */
public class ServiceScheduleAct extends BaseActionBarReturnAct {
    /**
     * Request code for cancellation replies. The handler reacts to it by reloading the list.
     */
    private static final int WHAT_CANCEL = 1;
    private CarInfoBarView carInfoBar;
    private final String modelName = "ServiceScheduleAct";
    private ServiceScheduleListView scheduledlist;
    private EditText carLisenceField;
    private Button queryBtn;
    private JSONObject obj = new JSONObject();
    private TextView paysum, ensum, enexpiredate;
    private String errorMsg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scheduled_service_home_view);
        scheduledlist = (ServiceScheduleListView) findViewById(R.id.scheduled_service_result_list);
        // The list queries its own data. The listener is set on its adapter so each row's buttons
        // call back here.
        scheduledlist.doQuery();
        scheduledlist.getMyAdapter().Setlistener(mListener);
        errorMsg = "";
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_CANCEL:
                    // The list is re-queried on any cancellation reply, without checking whether
                    // it succeeded.
                    scheduledlist.doQuery();
                    break;
                default:
                    break;
            }
        }
    };

    private ServiceScheduleListAdapter.ListClickListener mListener = new ServiceScheduleListAdapter.ListClickListener() {
        @Override
        public void myOnClick(int position, View v) {
            JSONObject object = (JSONObject) scheduledlist.getAdapter().getItem(position);
            // getIntValue yields 0 if SCHEDULE_ID is absent.
            int scheduleId = object.getIntValue("SCHEDULE_ID");
            // Only the cancel and detail button ids are handled. Clicks on other views of the row
            // are ignored.
            if (v.getId() == R.id.scheduled_service_item_cancel) {
                cancelSchedule(scheduleId);
            } else if (v.getId() == R.id.scheduled_service_item_toact) {
                scheduleDetail(object);
            }
        }
    };

    private void cancelSchedule(int scheduleId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("scheduleId", String.valueOf(scheduleId));

        HttpReq req = new HttpReq(EnvMgr.getAppCtx() + "/ServiceScheduleAction/cancelSchedule.do", params);
        req.setWhat(WHAT_CANCEL);
        // Caching is off so every cancellation reaches the server.
        req.setShouldCache(false);
        req.setShowMask(true);
        HttpUtils.post(this, req, handler);
    }

    private void scheduleDetail(JSONObject obj) {
        String serviceItemId = obj.getString("SERVICE_ITEM_ID");
        String stationId = obj.getString("SERVICE_STATION_ID");
        String serviceItemName = obj.getString("SERVICE_ITEM_NAME");

        // The row must include a STATIONINFO object, which supplies the station name passed as
        // labelCn.
        JSONObject stationInfoResult = obj.getJSONObject("STATIONINFO");
        Bundle bundle = new Bundle();
        bundle.putString("cuid", stationId);
        bundle.putString("labelCn", stationInfoResult.getString("SERVICE_NAME"));
        bundle.putString("isScheduleEnable", "false");
        // A membership booking ("1", in any case) is marked "MemberShipSchedule" for the next
        // screen.
        if (obj.getString("IS_MEMBERSHIP").equalsIgnoreCase("1")) {
            bundle.putString("toDetailActionType", "MemberShipSchedule");
        }
        // Navigation happens only when the row has a non-blank item id. Otherwise the tap does
        // nothing.
        if (StringUtils.isNotBlank(serviceItemId)) {
            bundle.putString("serviceItemId", serviceItemId);
            bundle.putString("serviceItemName", serviceItemName);
            ActivityHelper.toAct(this, StationServiceAct.class, bundle);
        }
    }
}
