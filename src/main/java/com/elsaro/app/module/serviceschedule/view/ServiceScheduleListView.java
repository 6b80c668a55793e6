/*
 * A ListView that fetches service bookings from the server and shows them through a
 * ServiceScheduleListAdapter. doQuery sends a GET request whose response comes back to the view's
 * Handler as message WHAT_QUERY with the body under "response"; the handler parses it and setDatas
 * passes the result to the adapter. Before that, reOrderbyStatus moves bookings that are still
 * open (status 1 and not more than 12 hours past) ahead of all others, keeping the server order
 * within each group, and the view's height is then recomputed from its rows.
 */
package com.elsaro.app.module.serviceschedule.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.manager.EnvMgr;
import com.elsaro.app.manager.LogMgr;
import com.elsaro.app.module.shop.pojo.GoodsQueryParam;
import com.welriza.android.common.develop.ICallback;
import com.welriza.android.common.http.HttpReq;
import com.welriza.android.common.utils.HttpUtils;
import com.welriza.android.common.utils.ListUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ServiceScheduleListView extends ListView {

    private GoodsQueryParam queryParam;

    private static final int WHAT_QUERY = 1;
    private String mycarId;
    private JSONArray resultList;
    /**
     * A Handler built without a Looper binds to the thread that creates the view, so handleMessage
     * runs there and may update the adapter.
     */
    private Handler handler= new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 搜索
                case WHAT_QUERY: {
                    String rp =msg.getData().getString("response");
                    JSONObject jo = JSONObject.parseObject(rp);
                    setDatas(jo);
                    break;
                }
            }
        }
    };
    private ServiceScheduleListAdapter  myAdapter;

    private ICallback girdItemClick;

    public void setGirdItemClick(ICallback girdItemCallback){
        this.girdItemClick = girdItemCallback;
    }

    public ServiceScheduleListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ServiceScheduleListView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        this.myAdapter = new ServiceScheduleListAdapter(getContext());
        this.setClickable(false);
        this.setAdapter(myAdapter);
    }

    public void setICallback(ICallback callback) {
        this.myAdapter.setICallback(callback);
    }

    public void doQuery() {
        doLoad(true);
    }

    /**
     * doQuery always passes true for caching. The only request parameter is the "emm" model path,
     * a loading mask is shown, and the reply is routed to the handler under WHAT_QUERY.
     */
    private void doLoad(boolean shouldCache) {
        mycarId="";
        // The URL is the application context root followed by the booking-record action path.
        String url = new StringBuilder(String.valueOf(EnvMgr.getAppCtx())).append("/ServiceScheduleAction/getServiceScheduleRecord.do").toString();
        Map<String, String> params = new HashMap<String, String>();
        params.put("emm", LogMgr.getInstance(getContext()).getModelPath("ServiceScheduleListView"));
        HttpReq req = new HttpReq(url, params);
        req.setShouldCache(shouldCache);
        req.setWhat(WHAT_QUERY);
        req.setShowMask(true);
        HttpUtils.get(getContext(), req, handler);
    }

    private void setDatas(JSONObject jo){
        boolean success = jo.getBooleanValue("success");
        // On failure nothing is replaced, so the list keeps its previous rows.
        if (success) {
            resultList=reOrderbyStatus(jo.getJSONArray("result"));
            this.myAdapter.setDatas(resultList);
            // Runs after the adapter update so the height is measured from the new rows.
            ListUtils.setListViewHeightBasedOnChildren(this);
        } else {
            jo.getString("msg");
        }
    }

    /**
     * A two-pass stable partition: open bookings first, then the rest, each in server order. For A
     * (status 2), B (status 1, tomorrow), C (status 0), D (status 1, tomorrow) the result is B, D,
     * A, C.
     */
    private JSONArray reOrderbyStatus(JSONArray ja)
    {
        JSONArray returnList=new JSONArray();
        JSONArray invalidStatusList=new JSONArray();

        // The result array is read without a null check, so a successful response is expected to
        // carry "result".
        int jl=ja.size();
        for(int j=0;j<jl;j++)
        {
            JSONObject jo=(JSONObject)ja.get(j);
            if(isvalid(jo)==true)
            {
                returnList.add(jo);
            }
            else
            {
                invalidStatusList.add(jo);
            }
        }
        returnList.addAll(invalidStatusList);
        return returnList;
    }

    /**
     * Applies the same 12-hour rule as the adapter's isExpired, so open rows here are the ones the
     * adapter shows with buttons; an unparseable time counts as not open and sorts to the end.
     */
    private boolean isvalid(JSONObject obj)
    {
        boolean rvalue=false;
        int status=obj.getIntValue("STATUS");
        String inidatevalue=obj.getString("SCHEDULE_TIME");
        if(status!=1)
        {
            return false;
        }
        else
        {
            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Date datevalue = sdf2.parse(inidatevalue);
                Date nowDate = new Date();
                long nowTime = nowDate.getTime() / 1000;
                long scheduleTime = datevalue.getTime() / 1000;

                if (scheduleTime - nowTime > -43200) {
                    rvalue = true;
                } else {
                    rvalue= false;
                }
            } catch (Exception e) {
                rvalue=false;
            }
        }
        return rvalue;
    }

    public ServiceScheduleListAdapter getMyAdapter() {
        return myAdapter;
    }

    public GoodsQueryParam getQueryParam() {
        return queryParam;
    }
}
