/*
 * Loads extra station images on demand and lists them under a "more" button. A button tap or
 * autoLoadData calls loadData. Nothing happens until setStationId has supplied a non-blank id;
 * otherwise loadData swaps the button for a spinning loading icon and sends a getStationMore
 * request tagged WHAT_INIT. For that tag the handler parses the reply and passes it to
 * setDetailData. That method hides the spinner, then either appends one image row per result entry
 * or brings the button back and toasts the server message.
 */
package com.elsaro.app.module.station.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.beardedhen.androidbootstrap.FontAwesomeText;
import com.elsaro.app.R;
import com.elsaro.app.manager.EnvMgr;
import com.welriza.android.common.http.HttpReq;
import com.welriza.android.common.http.ImageReq;
import com.welriza.android.common.utils.HttpUtils;
import com.welriza.android.common.utils.ImageUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class StationDetailMoreView extends LinearLayout implements View.OnClickListener {

    /**
     * Tag set on the request and matched in the handler's switch; a reply with any other what
     * value is parsed and then ignored.
     */
    private static final int WHAT_INIT = 1;

    private View moreBtn;
    private LinearLayout moreListView;
    private View moreLoadingView;
    private FontAwesomeText moreLoadingImg;

    private String stationId;

    public StationDetailMoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public StationDetailMoreView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.station_detail_more, this, true);
        this.setOrientation(LinearLayout.VERTICAL);
        moreBtn = findViewById(R.id.station_detail_more_btn);
        moreBtn.setOnClickListener(this);
        moreLoadingView = findViewById(R.id.station_detail_more_loading);
        moreLoadingImg = (FontAwesomeText) findViewById(R.id.station_detail_more_loading_img);
        moreListView = (LinearLayout) findViewById(R.id.station_detail_more_list);
    }

    @Override
    public void onClick(View view) {
        if (view == moreBtn) {
            loadData();
        }
    }

    public void autoLoadData() {
        loadData();
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String rp = msg.getData().getString("response");
            JSONObject jo = JSONObject.parseObject(rp);
            switch (msg.what) {
                case WHAT_INIT:
                    setDetailData(jo);
                    break;
            }
        }
    };

    private void loadData() {
        // With no station id the tap has no visible effect: the button stays shown and no request
        // is sent.
        if (StringUtils.isNotBlank(stationId)) {
            moreLoadingView.setVisibility(View.VISIBLE);
            moreLoadingImg.startRotate(getContext(), true, FontAwesomeText.AnimationSpeed.SLOW);
            moreBtn.setVisibility(View.GONE);

            String url = EnvMgr.getAppCtx() + "/StationAction/getStationMore.do";
            Map<String, String> params = new HashMap<>();
            params.put("stationId", stationId);
            HttpReq req = new HttpReq(url);
            req.setWhat(WHAT_INIT);
            req.setParams(params);
            req.setShowMask(false);
            HttpUtils.get(getContext(), req, handler);
        }
    }

    private void setDetailData(JSONObject jo) {
        moreLoadingView.setVisibility(View.GONE);
        moreLoadingImg.stopAnimation();
        // The spinner is stopped before success is checked, so it stops on both outcomes.
        if (jo.getBooleanValue("success")) {
            moreListView.setVisibility(View.VISIBLE);
            JSONArray arr = jo.getJSONArray("result");
            // A success without a result array leaves the list shown but empty and the button
            // still hidden.
            if (arr == null) return;

            for (int i = 0; i < arr.size(); i++) {
                JSONObject obj = arr.getJSONObject(i);
                LayoutParams layout = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                View child = createImageView(obj);
                moreListView.addView(child, layout);
            }
        } else {
            // Restoring the button on failure lets the user send the request again.
            moreBtn.setVisibility(View.VISIBLE);
            Toast.makeText(getContext(), jo.getString("msg"), Toast.LENGTH_SHORT).show();
        }
    }

    private View createImageView(JSONObject obj) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.station_detail_more_item, null);
        ImageView imgView = (ImageView) view.findViewById(R.id.station_detail_more_item_img);
        String url = obj.getString("IMG_URL");
        // Relative paths are joined to the image server root, so "img/a.jpg" becomes the root
        // followed by "/img/a.jpg"; absolute http or https URLs and blank values pass through
        // unchanged.
        if (StringUtils.isNotBlank(url) && !url.startsWith("http://") && !url.startsWith("https://")) {
            url = EnvMgr.getImageServerCtx() + "/" +url;
        }
        ImageReq req = new ImageReq(imgView, url);
        // Drawable shown in the row when the image cannot be loaded.
        req.setFailedBitmap(R.drawable.ico_err_picture);
        ImageUtils.get(getContext(), req);
        return view;
    }

    /**
     * Only stores the id; loading waits for a button tap or autoLoadData.
     */
    public void setStationId(String stationId) {
        this.stationId = stationId;
    }
}
