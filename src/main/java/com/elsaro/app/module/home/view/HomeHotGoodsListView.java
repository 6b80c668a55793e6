/*
 * A ListView that loads hot goods for a car from the server and shows them through
 * HomeHotGoodsListAdapter. doQuery resets paging to the first page, and doLoad fills in a query
 * from the selected car when none is given. doLoad then sends a GET request to queryhotgoods.do,
 * and the response comes back on the handler as WHAT_QUERY. setDatas then replaces or appends
 * adapter rows depending on the start value the server echoes back. The queryParam field holds the
 * query most recently passed to doLoad.
 */
package com.elsaro.app.module.home.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.common.CarInfo;
import com.elsaro.app.common.MainApp;
import com.elsaro.app.manager.EnvMgr;
import com.elsaro.app.manager.LogMgr;
import com.elsaro.app.module.shop.pojo.GoodsQueryParam;
import com.welriza.android.common.develop.ICallback;
import com.welriza.android.common.http.HttpReq;
import com.welriza.android.common.pojo.LocationInfo;
import com.welriza.android.common.utils.HttpUtils;
import com.welriza.android.common.utils.ListUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 首页热门商品
 */
public class HomeHotGoodsListView extends ListView{
    private ICallback girdItemClick;
    public void setGirdItemClick(ICallback girdItemCallback){
        this.girdItemClick=girdItemCallback;
    }

    /**
     * 每页默认行数
     */
    private static final int DEFAULT_ROWS = 10;
    /**
     * Handler 消息类型
     */
    private static final int WHAT_STOP = 0, WHAT_QUERY = 1;

    /**
     * 当前页的查询参数
     */
    private GoodsQueryParam queryParam;
    /**
     * 返回结果
     */
    private JSONArray resultList;

    /**
     * 列表适配
     */
    private HomeHotGoodsListAdapter myAdapter;

    /**
     * Handler操作
     */
    private Handler handler = new Handler() {
        // WHAT_QUERY carries the raw response text under the "response" key, which is parsed and
        // handed to setDatas. WHAT_STOP is sent when no car is selected and ends with no work.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_STOP:
                    break;
                case WHAT_QUERY:
                    String rp = msg.getData().getString("response");
                    JSONObject jo = JSONObject.parseObject(rp);
                    setDatas(jo);
                    break;
            }
        };
    };



    public HomeHotGoodsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public HomeHotGoodsListView(Context context) {
        super(context);
        initView();
    }

    /**
     * 初始化
     */
    private void initView() {
        // Both constructors run this, so the adapter exists before setICallback or getMyAdapter
        // can use it.
        myAdapter = new HomeHotGoodsListAdapter(getContext());
        setClickable(false);
        this.setAdapter(myAdapter);
    }

    /**
     * Forwards the callback to the adapter, which initView has already created.
     */
    public void setICallback(ICallback callback) {
        this.myAdapter.setICallback(callback);
    }

    /**
     * 使用查询的方式来加载数据
     *
     * @param queryParam 为空时按当前车型查询
     */
    public void doQuery(GoodsQueryParam queryParam) {
        // A caller's query always starts at the first page of 10 rows. A null query is left for
        // doLoad to build from the selected car.
        if(queryParam!=null){
            queryParam.setStart(0);
            queryParam.setLimit(DEFAULT_ROWS);
        }
        // The first-page request is marked cacheable.
        doLoad(queryParam, true);
    }

    /**
     * 使用加载的方式来加载跟多数据
     *
     * @param queryParam
     * @param shouldCache
     */
    private void doLoad(GoodsQueryParam queryParam, boolean shouldCache) {
        // With no query and no selected car, a toast is shown, WHAT_STOP is posted and no request
        // is sent, so this.queryParam keeps its old value.
        if(queryParam==null) {
            // 获取当前选择的车型
            CarInfo car = MainApp.getCarMgr().getCarInfo();
            if (car == null) {
                Toast.makeText(getContext(), "请先选择您的车型，以便提供适合的商品！", Toast.LENGTH_LONG).show();
                handler.sendEmptyMessage(WHAT_STOP);
                return;
            }
            // Integer.parseInt throws NumberFormatException if the car's cuid is not numeric.
            queryParam = new GoodsQueryParam(Integer.parseInt(car.getCuid()));
            queryParam.setStart(0);
            queryParam.setLimit(DEFAULT_ROWS);
        }
        // Stored before the request, so getQueryParam returns the query in flight even before its
        // response arrives.
        this.queryParam=queryParam;

        String url = EnvMgr.getAppCtx() + "/GoodsAction/queryhotgoods.do";
        Map<String, String> params = new HashMap<String, String>();
        params.put("carId", queryParam.getCarId() + "");
        params.put("emm", LogMgr.getInstance(getContext()).getModelPath("GoodsListView"));// 大致请求的模块
        // The "get" parameter is sent only when a last location exists, formatted as
        // "latitude,longitude".
        if (MainApp.getLocationMgr().getLastLocationInfo() != null) {
            LocationInfo locationInfo = MainApp.getLocationMgr().getLastLocationInfo();
            params.put("get", locationInfo.getLatitude()+","+locationInfo.getLongitude());
        }
        params.put("start", queryParam.getStart() + "");
        params.put("limit", queryParam.getLimit() + "");
        HttpReq req = new HttpReq(url, params);
        req.setShouldCache(shouldCache);
        // This what value routes the response to the WHAT_QUERY case of the handler.
        req.setWhat(WHAT_QUERY);
        HttpUtils.get(getContext(), req, handler);
    }

    /**
     * 将返回的数据进行加工
     *
     * @param jo
     */
    private void setDatas(JSONObject jo) {
        // When success is false or missing, the else branch runs and the list is left unchanged.
        if (jo.getBooleanValue("success")) {// 正常返回
            String paramStr = jo.getString("params");
            // start defaults to 0, so missing or unparsable params make the result replace the
            // list rather than append to it.
            int start = 0;
            if (paramStr != null) {
                // 有分页信息
                try {
                    // Example: params "{\"start\":10}" gives start 10, so append is true and the
                    // rows are added to the end; "{\"start\":0}" replaces the rows.
                    start = JSONObject.parseObject(paramStr).getIntValue("start");
                } catch (Exception e) {
                    Log.i("CCH360", "params转换JSON出错，原因：" + e.getMessage());
                }
            }
            this.resultList = jo.getJSONArray("result");
            boolean append = start > 0;
            this.myAdapter.setDatas(this.resultList, append);
            // Runs after the adapter update, so the helper works with the new rows.
            ListUtils.setListViewHeightBasedOnChildren(this);
        } else {// 程序报错
            String msg = jo.getString("msg");
        }
    }

    public HomeHotGoodsListAdapter getMyAdapter() {
        return myAdapter;
    }

    /**
     * Returns null before the first load, or when the only load attempted had no car selected.
     */
    public GoodsQueryParam getQueryParam(){
        return queryParam;
    }

}
