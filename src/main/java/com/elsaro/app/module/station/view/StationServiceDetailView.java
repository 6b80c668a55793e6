/*
 * Fills a detail panel for one service station from a single response object. setViewData fills
 * the bonus list, the header bar, the service-item texts and the comment section, then keeps the
 * stationInfo part in data. The click handler, the map listener and getData read that kept object,
 * so comment navigation works only after setViewData has run with a non-null argument. A null
 * argument shows a toast and closes the host Activity. The bonus selection lives in
 * StationBounsListView, which is reached through setBonusClick, addCheckData and getCheckData.
 */
package com.elsaro.app.module.station.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.R;
import com.elsaro.app.activity.ActivityHelper;
import com.elsaro.app.manager.LogMgr;
import com.elsaro.app.module.station.activity.StationCommentAct;
import com.elsaro.app.module.station.activity.StationIntruduceAct;
import com.elsaro.app.module.station.adapter.StationCommentAdapetr;
import com.elsaro.app.util.MapsUtil;
import com.welriza.android.common.develop.ICallback;
import com.welriza.android.common.widget.list.NestListView;

import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/** 服务站服务详情 */
public class StationServiceDetailView extends FrameLayout implements View.OnClickListener {

    private View itemsView;
    /**
     * Holds the stationInfo sub-object from the last setViewData call. It is sent as a string to
     * the comment screen and read for coordinates by the map listener.
     */
    private JSONObject data;
    private ICallback onLoadListener;
    private MapsUtil mapsUtil;
    private StationHeaderBarView headbar;

    private View flowView;
    private View bounsView;

    private JSONArray bounList;

    private StationBounsListView bounsList;
    private View intruduceView;
    private int stationType;

    private View commentView;
    private StationCommentAdapetr adapter;
    private NestListView commentList;
    private TextView commentCount2;
    private View moreCommentView;

    private View cleanFlowView;
    public TextView ServiceItemName;// 一键清洗服务名称
    private TextView ServiceItemDesc;// 一键清洗服务描述
    private TextView ServiceItemPrice;// 一键清洗服务价格

    public StationServiceDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public StationServiceDetailView(Context context) {
        super(context);
        initView();
    }

    @SuppressLint("ResourceAsColor")
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.station_service_detail_view, this, true);
        headbar = (StationHeaderBarView) findViewById(R.id.service_headbar_view);

        itemsView = findViewById(R.id.service_item_view);
        flowView = findViewById(R.id.service_flow_view);
        flowView.setOnClickListener(this);

        // 优惠活动
        bounsView = findViewById(R.id.service_bonus_view);
        // Starts hidden and is shown only when setViewData finds a non-empty bonusList.
        bounsView.setVisibility(View.GONE);
        bounsList = (StationBounsListView) findViewById(R.id.bounslist);

        // 服务流程
        cleanFlowView = findViewById(R.id.clean_item_flow_view);
        ServiceItemName = (TextView) findViewById(R.id.station_detail_serviceItem_name);
        ServiceItemDesc = (TextView) findViewById(R.id.station_detail_serviceItem_desc);
        ServiceItemPrice = (TextView) findViewById(R.id.station_detail_serviceItem_price);

        // 真实评论界面
        commentView = findViewById(R.id.service_comment_view);
        commentView.setOnClickListener(this);
        moreCommentView = findViewById(R.id.more_comment_view);
        moreCommentView.setOnClickListener(this);
        commentCount2 = (TextView) findViewById(R.id.station_comment_view_count);

        commentList = (NestListView) findViewById(R.id.comment_list);
        // The adapter is attached once here. setViewData only swaps the adapter's data.
        adapter = new StationCommentAdapetr(getContext());
        commentList.setAdapter(adapter);

    }

    public void setType(int type) {
        this.stationType = type;
    }

    public void setBonusClick(ICallback callback) {
        bounsList.setCheckCallBack(callback);
    }

    public void addCheckData(Set<JSONObject> obj) {
        bounsList.addCheckData(obj);
    }

    public void setViewData(JSONObject obj) {
        if (obj != null) {
            bounList = obj.getJSONArray("bonusList"); // 绑定的基地专用优惠活动列表
            // 如果绑定的优惠活动群没有数据，就隐藏优惠活动和绑定的优惠活动列表/
            if (bounList != null && bounList.size() > 0) {
                bounsView.setVisibility(View.VISIBLE);
            } else {
                bounsView.setVisibility(View.GONE);
            }
            // The array is passed on even when it is null or empty, after the section's visibility
            // has been set.
            bounsList.setDatas(bounList);

            // The comment lookups below read from this object directly, so the response must
            // include a stationInfo object.
            JSONObject result = obj.getJSONObject("stationInfo");
            // 简介
            headbar.setViewData(result);

			/* 服务流程 */
            JSONObject serviceInfo = obj.getJSONObject("serviceItemDetail"); // 返回的服务信息详情
            // Without serviceItemDetail, the three service-item texts keep their previous values.
            // A cost of "25" shows as "￥25".
            if (serviceInfo != null) {
                this.ServiceItemName.setText(serviceInfo.getString("SERVICE_ITEM_NAME")); // 服务项名称
                this.ServiceItemPrice.setText("￥" + serviceInfo.getString("SERVICE_ITEM_COST")); // 服务项费用
                this.ServiceItemDesc.setText(serviceInfo.getString("SERVICE_ITEM_DESC")); // 服务项描述
            }

            // 评论
            if (result.get("COMMENT_LIST") != null) {
                // The cast is unchecked. fastjson parses a JSON array into a JSONArray, which is a
                // List.
                List<JSONObject> commentData = (List<JSONObject>) result.get("COMMENT_LIST");
                if (commentData != null) {
                    adapter.setDatas(commentData);
                }
            }
            // getIntValue returns 0 for a missing total. A count of 0 shows "( 0 )", hides the
            // more-comments row and shows the plain comment entry. A count such as 3 does the
            // opposite.
            int count = result.getIntValue("COMMENT_TOTAL");
            commentCount2.setText("( " + count + " )");

            if (count == 0) {
                this.moreCommentView.setVisibility(View.GONE);
                this.commentView.setVisibility(View.VISIBLE);
            } else {
                this.moreCommentView.setVisibility(View.VISIBLE);
                this.commentView.setVisibility(View.GONE);
            }

            this.data = result;
        } else {
            Toast.makeText(getContext(), "缺少参数", Toast.LENGTH_SHORT).show();
            ((Activity) getContext()).finish();
        }

    }

    @Override
    public void onClick(View view) {
        Bundle bundle;
        // Both comment entries open the same comment screen, passing the kept stationInfo as a
        // string.
        if (view == commentView || view == moreCommentView) {
            bundle = new Bundle();
            bundle.putString("data", data.toString());
            ActivityHelper.toAct((Activity) getContext(), StationCommentAct.class, bundle);
        } else if (view == intruduceView) {
            bundle = new Bundle();
            bundle.putString("data", data.toString());
            ActivityHelper.toAct((Activity) getContext(), StationIntruduceAct.class, bundle);
        }
    }

    // 汽车基地地图界面
    private OnClickListener mapistener = new OnClickListener() {
        // Longitude and latitude must both be positive for the map to open. The Google pair stays
        // at 0.0 unless LONGITUDE_GOOGLE is non-blank. MapsUtil is built on the first valid click
        // and then reused, so later changes to data do not move it. Any exception, including null
        // data before setViewData, is printed and ignored.
        public void onClick(View view) {
            try {
                LogMgr.getInstance(getContext()).logClientInfo("StationCleanDetailView_map");
                double longitude = data.getDoubleValue("LONGITUDE");
                double latitude = data.getDoubleValue("LATITUDE");
                double longitude_g = 0.0;
                double latitude_g = 0.0;
                if (StringUtils.isNotBlank(data.getString("LONGITUDE_GOOGLE"))) {
                    longitude_g = data.getDoubleValue("LONGITUDE_GOOGLE");
                    latitude_g = data.getDoubleValue("LATITUDE_GOOGLE");
                }
                if (longitude > 0 && latitude > 0) {
                    if (mapsUtil == null) {
                        mapsUtil = new MapsUtil(getContext(), latitude, longitude, latitude_g, longitude_g);
                    }
                    mapsUtil.onClick();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    public JSONObject getData() {
        return data;
    }

    /**
     * Returns the bonus list's own checkData field, so any change the caller makes reaches the
     * list's selection.
     */
    public Set<JSONObject> getCheckData() {
        return bounsList.checkData;
    }
}
