/*
 * Shows a map-overlay card for one station: the image, name, address and a call button. The
 * constructors inflate the layout and route the image, content area and call button to this view's
 * own click handler. Callers fill the card with setData or setDatas. These read different JSON key
 * sets but leave behind the same three values: the dial number, the detail id and the name used
 * for navigation. A tap on the image or content goes to toAct, which picks a screen from
 * stationType and selectStation at click time. With the defaults (type 0, flag false), a tap
 * closes the host Activity.
 */
package com.elsaro.app.module.station.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.R;
import com.elsaro.app.activity.ActivityHelper;
import com.elsaro.app.manager.EnvMgr;
import com.elsaro.app.module.shop.activity.ShopSelfHelpStationDetailAct;
import com.elsaro.app.module.station.activity.StationCleanAct;
import com.elsaro.app.module.station.activity.StationDetailAct;
import com.welriza.android.common.http.ImageReq;
import com.welriza.android.common.utils.ImageUtils;

import org.apache.commons.lang3.StringUtils;

/** map中台标 */
public class StationMapView extends FrameLayout implements View.OnClickListener {
    private ImageView stationImg;
    private TextView stationName;
    private TextView stationPhone;
    private TextView stationAddress;
    private View callPhone;
    private View content;
    private String statioNum;// 拨打电话所需的电话
    private String serviceId;// 跳转到服务站详情所需的id
    private String labelCn;// 跳转到服务站详情所需的名称
    /**
     * Picks the target in toAct. 0 closes the host Activity. 1 opens the station detail, or the
     * self-help detail when selectStation is true. 2 opens the clean screen.
     */
    private int stationType;

    // true 且 stationType 为1时，点击跳转自助站详情
    boolean selectStation = false;

    public StationMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public StationMapView(Context context) {
        super(context);
        initView();
    }

    /**
     * The layout is inflated with attachToRoot true, so its children belong to this FrameLayout
     * and findViewById works right away. The call button gets its listener only later, in setData
     * or setDatas, when a number is present.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.station_map_view, this, true);
        stationImg = (ImageView) findViewById(R.id.station_map_img);
        stationImg.setOnClickListener(this);
        stationName = (TextView) findViewById(R.id.station_map_name);
        stationPhone = (TextView) findViewById(R.id.station_phone);
        stationAddress = (TextView) findViewById(R.id.station_address);
        callPhone = findViewById(R.id.station_call);
        content = findViewById(R.id.content_view);
        content.setOnClickListener(this);
    }

    /**
     * Reads map-point keys. The displayed name comes from LABEL_CN, while labelCn, which is sent
     * on navigation, comes from SERVICE_NAME.
     */
    public void setData(JSONObject data) {
        String imgSrc = data.getString("IMG");
        if (StringUtils.isNotBlank(imgSrc)) {
            // A relative path such as "a/b.jpg" is appended to the image server root, while http
            // and https URLs are used as they are. A blank IMG leaves the previous image in place.
            if (!imgSrc.startsWith("http://") && !imgSrc.startsWith("https://")) {
                imgSrc = EnvMgr.getImageServerCtx() + imgSrc;
            }
            ImageReq req = new ImageReq(stationImg, imgSrc);
            req.setFailedBitmap(R.drawable.ico_err_picture);
            ImageUtils.get(getContext(), req);
        }
        stationName.setText(data.getString("LABEL_CN"));
        stationAddress.setText(data.getString("ADDRESS"));
        statioNum = data.getString("SERVICE_PHONE");
        // CUID is used when present. SERVICE_ID becomes the navigation id only when CUID is
        // missing or null.
        serviceId = (data.getString("CUID") == null ? data.getString("SERVICE_ID") : data.getString("CUID"));
        labelCn = data.getString("SERVICE_NAME");
        // Without a number the button is made non-clickable and the phone text is cleared, so a
        // reused card shows no stale number.
        if (StringUtils.isNotBlank(statioNum)) {
            callPhone.setClickable(true);
            callPhone.setOnClickListener(this);
            stationPhone.setText(statioNum);
        } else {
            callPhone.setClickable(false);
            stationPhone.setText("");
        }
    }

    /**
     * Fills the same card from a service-detail shaped object. The name and address come from
     * SERVICE_NAME and SERVICE_ADDRESS, and the id comes only from SERVICE_ID.
     */
    public void setDatas(JSONObject data) {
        JSONArray imgList = data.getJSONArray("IMAGES");
        // Only the first entry of IMAGES is shown. A missing or empty array leaves the previous
        // image in place.
        if (imgList != null && imgList.size() > 0) {
            String img = imgList.getJSONObject(0).getString("IMG_URL");
            if (StringUtils.isNotBlank(img)) {
                if (!img.startsWith("http://") && !img.startsWith("https://")) {
                    img = EnvMgr.getImageServerCtx() + img;
                }
                ImageReq req = new ImageReq(stationImg, img);
                req.setFailedBitmap(R.drawable.ico_err_picture);
                ImageUtils.get(getContext(), req);
            }
        }
        stationName.setText(data.getString("SERVICE_NAME"));
        stationAddress.setText(data.getString("SERVICE_ADDRESS"));
        statioNum = data.getString("SERVICE_PHONE");
        if (StringUtils.isNotBlank(statioNum)) {
            callPhone.setClickable(true);
            callPhone.setOnClickListener(this);
            stationPhone.setText(statioNum);
        } else {
            callPhone.setClickable(false);
            stationPhone.setText("");
        }
        serviceId = data.getString("SERVICE_ID");
        labelCn = data.getString("SERVICE_NAME");
    }

    @Override
    public void onClick(View view) {
        if (view == callPhone) {
            // The DIAL action opens the dialer with the number filled in, e.g. "tel:" followed by
            // statioNum; it does not place the call.
            Intent phoneIntent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + statioNum));
            getContext().startActivity(phoneIntent);
        } else if (view == stationImg) {
            toAct();
        } else if (view == content) {
            toAct();
        }

    }

    /**
     * Does nothing while serviceId is blank, so a card that was never filled ignores taps.
     */
    private void toAct() {
        if (StringUtils.isNotBlank(serviceId)) {
            Bundle bundle = new Bundle();
            // 如果是选中自助站//获取一键洗车服务，并跳转到 一键洗车界面
            if (selectStation && stationType == 1) { // 跳转到 stationType 等于1的 一键洗车界面
                JSONObject json = new JSONObject();
                json.put("cuid", serviceId);
                json.put("labelCn", labelCn);
                json.put("type", "1");
                bundle.putString("data", json.toJSONString());
                ActivityHelper.toActForResult((Activity) getContext(), ShopSelfHelpStationDetailAct.class, bundle, 12);
            } else {
                // In the other cases each field goes into the bundle as its own extra, and the
                // type is stored as an int.
                bundle.putString("cuid", serviceId);
                bundle.putString("labelCn", labelCn);
                bundle.putInt("type", stationType);
                // Type 0 goes back by closing the current Activity instead of opening one. Types 1
                // and 2 replace the current Activity.
                if (stationType == 0) {
                    ((Activity) getContext()).finish();
                } else if (stationType == 1) {
                    ActivityHelper.replaceAct((Activity) getContext(), StationDetailAct.class, bundle);
                } else if (stationType == 2) {
                    ActivityHelper.replaceAct((Activity) getContext(), StationCleanAct.class, bundle);
                }

            }
        }
    }

    public void setStationMapViewType(int type) {
        this.stationType = type;

    }

    public void setSelectStation(boolean selectStation) {
        this.selectStation = selectStation;
    }

}
