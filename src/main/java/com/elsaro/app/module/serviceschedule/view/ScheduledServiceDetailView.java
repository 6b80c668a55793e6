/*
 * Shows the detail of one bookable service item in a FrameLayout: initView inflates the layout and
 * caches its child views, and setViewData fills them from one JSON response. The response's
 * bonusList goes to the bonus list view, stationInfo to the header bar and the comment area, and
 * serviceItemDetail to the name, price and description fields. The stationInfo object is kept in
 * data, which onClick serializes into the Bundle for the comment screen and which getData returns,
 * so clicks expect setViewData to have run with a non-null object first. Bonus selections live in
 * the bonus list view and are set and read through setBonusClick, addCheckData and getCheckData.
 */
package com.elsaro.app.module.serviceschedule.view;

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
import com.elsaro.app.module.station.view.StationBounsListView;
import com.elsaro.app.module.station.view.StationHeaderBarView;
import com.elsaro.app.util.MapsUtil;
import com.welriza.android.common.develop.ICallback;
import com.welriza.android.common.widget.list.NestListView;

import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
* <p><b>Title</b>:ScheduledServiceDetailView.java</p>
* <p>预约服务项目详情页</p>
 */
public class ScheduledServiceDetailView extends FrameLayout implements View.OnClickListener {
    private ICallback onLoadListener;

    private StationHeaderBarView headbar;

    private View flowView;
    private View cleanFlowView;
    private View intruduceView;

    private StationBounsListView bounsList;
 // 服务项目信息
    private View itemsView;
    private TextView ServiceItemName, ServiceItemDesc, ServiceItemPrice;

    private View moreCommentView;
    private View commentView;
    private View stationCommentView;
    private TextView commentCount2;
    private NestListView commentList;
    private View bounsView;// 优惠区域

    private StationCommentAdapetr adapter;


    private MapsUtil mapsUtil;


    private JSONArray bounList;
    private JSONObject data;
    private int stationType;

    public ScheduledServiceDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ScheduledServiceDetailView(Context context) {
        super(context);
        initView();
    }

    @SuppressLint("ResourceAsColor")
    private void initView() {
        // Inflating with attachToRoot true adds the layout as this frame's child, so the
        // findViewById calls below search inside it.
        LayoutInflater.from(getContext()).inflate(R.layout.station_service_detail_view, this, true);

        headbar = (StationHeaderBarView) findViewById(R.id.service_headbar_view);

        itemsView = findViewById(R.id.service_item_view);
        flowView = findViewById(R.id.service_flow_view);
        flowView.setOnClickListener(this);
        bounsView = findViewById(R.id.service_bonus_view);
        
        // The bonus area starts hidden; setViewData shows it only when bonusList has at least one
        // entry.
        bounsView.setVisibility(View.GONE);
        bounsList = (StationBounsListView) findViewById(R.id.bounslist);

        cleanFlowView = findViewById(R.id.clean_item_flow_view);
        ServiceItemName = (TextView) findViewById(R.id.station_detail_serviceItem_name);
        ServiceItemDesc = (TextView) findViewById(R.id.station_detail_serviceItem_desc);
        ServiceItemPrice = (TextView) findViewById(R.id.station_detail_serviceItem_price);



        commentView = findViewById(R.id.service_comment_view);
        commentView.setOnClickListener(this);

        moreCommentView = findViewById(R.id.more_comment_view);
        moreCommentView.setOnClickListener(this);

        commentCount2 = (TextView) findViewById(R.id.station_comment_view_count);

        commentList = (NestListView) findViewById(R.id.comment_list);
        adapter = new StationCommentAdapetr(getContext());
        commentList.setAdapter(adapter);
    }

    public void setType(int type) {
        this.stationType = type;
    }

    public void setBonusClick(ICallback onLoadListener) {
        // The callback is handed straight to the bonus list view; this view keeps no reference to
        // it.
        this.bounsList.setCheckCallBack(onLoadListener);
    }

    public void addCheckData(Set<JSONObject> obj) {
        this.bounsList.addCheckData(obj);
    }


    /**
     * 设置数据
     */
    public void setViewData(final JSONObject obj) {
        // A null response shows a toast and finishes the hosting screen, which relies on the
        // view's context being an Activity.
        if (obj != null) {
            bounList = obj.getJSONArray("bonusList");
            if (bounList != null && bounList.size() > 0) {
                bounsView.setVisibility(View.VISIBLE);
            } else {
                bounsView.setVisibility(View.GONE);
            }
            // The array is passed on even when it is null or empty; only the visibility of the
            // bonus area depends on its size.
            bounsList.setDatas(bounList);

            // stationInfo feeds both the header bar and the comment fields below, and it is read
            // without a null check, so the comment section expects it to be present.
            JSONObject result = obj.getJSONObject("stationInfo");
            headbar.setViewData(result);
            JSONObject serviceInfo = obj.getJSONObject("serviceItemDetail");
            if (serviceInfo != null) {
                ServiceItemName.setText(serviceInfo.getString("SERVICE_ITEM_NAME"));
                // The price is the raw SERVICE_ITEM_COST string with a yuan sign in front, so a
                // cost of 88 is shown as "￥88".
                ServiceItemPrice.setText("￥" + serviceInfo.getString("SERVICE_ITEM_COST"));
                ServiceItemDesc.setText(serviceInfo.getString("SERVICE_ITEM_DESC"));
            }

            // COMMENT_LIST is cast unchecked to a list of JSON objects; when it is absent the
            // adapter keeps whatever rows it had before.
            List<JSONObject> commentData = (List<JSONObject>) result.get("COMMENT_LIST");
            if (commentData != null) {
                adapter.setDatas(commentData);
            }

            // getIntValue gives 0 when COMMENT_TOTAL is absent. With 0 only commentView is shown;
            // with 5 the label reads "( 5 )" and the more-comments link replaces it. Both views
            // open the same screen.
            int count = result.getIntValue("COMMENT_TOTAL");
            commentCount2.setText("( " + count + " )");
            if (count == 0) {
                moreCommentView.setVisibility(View.GONE);
                commentView.setVisibility(View.VISIBLE);
            } else {
                moreCommentView.setVisibility(View.VISIBLE);
                commentView.setVisibility(View.GONE);
            }

            // Stored last, so onClick and getData always see the station info of the latest
            // response.
            data = result;



        } else {
            Toast.makeText(getContext(), "缺少参数", Toast.LENGTH_SHORT).show();
            ((Activity) getContext()).finish();
        }



    }

    @Override
    public void onClick(View v) {
        // Either comment view opens the comment screen with the station info JSON passed as the
        // "data" string.
        if (v == commentView || v == moreCommentView) {// 全部评价
            Bundle sbundle = new Bundle();
            sbundle.putString("data", this.data.toString());
            ActivityHelper.toAct((Activity) getContext(), StationCommentAct.class, sbundle);
        } else if (v == intruduceView) {// 网店简介
            Bundle sbundle = new Bundle();
            sbundle.putString("data", this.data.toString());
            ActivityHelper.toAct((Activity) getContext(), StationIntruduceAct.class, sbundle);
        }
    }

    private View.OnClickListener mapistener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                LogMgr.getInstance(getContext()).logClientInfo("StationCleanDetailView_map");
                double longitude = data.getDoubleValue("LONGITUDE");
                double latitude = data.getDoubleValue("LATITUDE");
                double longitude_g = 0;
                double latitude_g = 0;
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
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Returns null until setViewData has received a non-null response.
     */
    public JSONObject getData() {
        return this.data;
    }

    public Set<JSONObject> getCheckData() {
        // Returns the bonus list view's own checkData set, so changes the caller makes to it also
        // change the view's selection.
        return this.bounsList.checkData;
    }

}
