/*
 * Shows a vertical bar: either a prompt to choose a station, or the chosen station's card with the
 * extra service cost and a popup list of service items. stationInfo is the central state.
 * refreshView turns it into visibility and text, and every path that changes it (initStation,
 * setStation, cancelStation) redraws straight after. setStation and cancelStation notify
 * listeners, while initStation stays silent. Choosing a station opens the self-help station list
 * for a result with code 12; this view does not read that result itself. The expander, the popup's
 * split callback and the BACK key all toggle the popup, and each keeps isDismiss and the arrow
 * icon in step.
 */
package com.elsaro.app.module.station.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.beardedhen.androidbootstrap.FontAwesomeText;
import com.elsaro.app.R;
import com.elsaro.app.activity.ActivityHelper;
import com.elsaro.app.manager.EnvMgr;
import com.elsaro.app.module.common.view.StarView;
import com.elsaro.app.module.mine.pojo.CartItem;
import com.elsaro.app.module.shop.activity.ShopSelfHelpStationAct;
import com.elsaro.app.module.shop.view.ServiceItemWinView;
import com.elsaro.app.module.station.pojo.StationInfo;
import com.welriza.android.common.develop.ICallback;
import com.welriza.android.common.http.ImageReq;
import com.welriza.android.common.utils.ImageUtils;
import com.welriza.android.common.widget.popupwin.MyPopupWin;

import java.text.DecimalFormat;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class StationSelectorView extends LinearLayout implements View.OnClickListener {

    private TextView serviceCost;// 辅助服务(额外费用)
    private Button cancelBtn;// 取消选中服务站
    private TextView buinessTime;// 营业时间
    private ImageView stationImg;
    private StarView stationRank;

    private View barContentLayout;// 收缩的服务内容
    private View choiceView;// 选择服务站提示条(未选择服务站显示)
    private Button changeLabelView;// 选择服务站文字
    private View contentLayout;// 选择服务站信息条(选择服务站后显示)
    private TextView contentNameView;// 服务站名称
    private TextView contentAddressView;// 服务站地址
    private FontAwesomeText expanderView;// 收缩按钮
    private View changeStationView;// 选择服务站(选择服务站以后)
    private Button changeBtn;// 变更服务站

    private ServiceItemWinView serviceItemListView;
    private MyPopupWin serviceItemWin;

    private StationInfo stationInfo;
    private ICallback onStationChangeListener;// 服务站修改
    private ICallback onStationSelectListener;// 跳转服务站选择界面
    private ICallback onCancelStationListener;// 取消选中服务站
    private ICallback onServiceItemWinShowListener;// 服务项展开
    private View winAnchor;// 服务项详情展开popwin的锚点
    /**
     * Holds the last cost passed to setItemPrice. getCost returns it unchanged.
     */
    private float cost = 0;
    private boolean isDismiss = true;// 服务项弹窗是否已收起，用于切换展开与收起
    private CartItem cartItem;
    /**
     * Only refreshView reads this, to choose the cancel button's background. setSelect does not
     * redraw.
     */
    private boolean isSelect;
    /**
     * Holds the resolved image URL of the current station, kept after refreshView.
     */
    private String imgStr;

    public StationSelectorView(Context context) {
        super(context);
        initView();
    }

    public StationSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * The view is made focusable in touch mode so that it receives key events. The BACK listener
     * below depends on this.
     */
    @SuppressLint("ResourceAsColor")
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.station_selector, this, true);
        setOrientation(LinearLayout.VERTICAL);
        setFocusable(true);
        setFocusableInTouchMode(true);
        // BACK is consumed only when it closes a showing popup; otherwise it reaches the Activity.
        setOnKeyListener(new OnKeyListener() {

            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean flag = false;// 真灭有处理事件
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    flag = hideServiceItemWin();// 处理了事件
                }
                return flag;
            }
        });
        barContentLayout = findViewById(R.id.station_selector_bar_content);

        choiceView = findViewById(R.id.station_selector_bar);
        changeLabelView = (Button) findViewById(R.id.station_selector_change_label);
        changeLabelView.setOnClickListener(this);
        contentLayout = findViewById(R.id.station_selector_content);
        contentNameView = (TextView) findViewById(R.id.station_selector_content_name);
        contentAddressView = (TextView) findViewById(R.id.station_selector_content_address);
        expanderView = (FontAwesomeText) findViewById(R.id.station_selector_expander);
        expanderView.setOnClickListener(this);
        serviceItemListView = new ServiceItemWinView(getContext());
        // Closing from inside the popup resets the same toggle state as the close branch of
        // showServiceItemWin. The next expander tap then opens the popup again instead of trying
        // to close it.
        serviceItemListView.setOnSplitClickListener(new ICallback() {

            @Override
            public void onCallback(Object... arg0) {
                serviceItemWin.dismiss();
                expanderView.setIcon("fa-angle-double-up");
                isDismiss = true;
            }
        });
        cancelBtn = (Button) findViewById(R.id.station_selector_content_cancel);
        cancelBtn.setOnClickListener(this);

        buinessTime = (TextView) findViewById(R.id.station_selector_content_businesstime);
        stationImg = (ImageView) findViewById(R.id.mine_cart_station_select);
        stationRank = (StarView) findViewById(R.id.station_selector_content_rank);
        stationRank.setStarSize(12);
        stationRank.setStarColor(R.color.theme_start_yellow);
        serviceCost = (TextView) findViewById(R.id.station_selector_content_service_cost);
        changeStationView = findViewById(R.id.station_info_selector_view);
        changeBtn = (Button) findViewById(R.id.station_change_view);
        changeBtn.setOnClickListener(this);
        // Starts empty. stationInfo is still null, so the prompt shows, the cost reads "￥0.00" and
        // the service bar is hidden.
        refreshView();
        setItemPrice(null, 0);
    }

    /** 初始化选中的服务站，不触发onStationChangeListener接口方法 */
    public void initStation(StationInfo stationInfo) {
        this.stationInfo = stationInfo;
        refreshView();
    }

    /**
     * Compares service ids, not objects, and a null station counts as id 0. Going from no station
     * to one with id 5 fires the listener with (this, station). Swapping in another object with
     * the same id only redraws.
     */
    public void setStation(StationInfo stationInfo) {
        int oldId = 0;
        if (this.stationInfo != null) {
            oldId = this.stationInfo.getServiceId();
        }
        int newId = stationInfo != null ? stationInfo.getServiceId() : 0;
        this.stationInfo = stationInfo;
        refreshView();
        if (oldId != newId && onStationChangeListener != null) {
            onStationChangeListener.onCallback(this, this.stationInfo);
        }

    }

    /**
     * The pattern always prints two decimals, so 12.5 shows as "￥12.50". INVISIBLE keeps the bar's
     * space in the layout, unlike GONE.
     */
    public void setItemPrice(List<JSONObject> itemList, float cost) {
        serviceItemListView.setDatas(itemList);
        this.cost = cost;
        DecimalFormat df2 = new DecimalFormat("￥0.00");
        this.serviceCost.setText(df2.format(cost));
        if (itemList != null && itemList.size() > 0) {
            barContentLayout.setVisibility(View.VISIBLE);
        } else {
            barContentLayout.setVisibility(View.INVISIBLE);
        }
    }

    public StationInfo getStationInfo() {
        return stationInfo;
    }

    /**
     * With a station, the prompt is hidden and the change button and the card are shown. Without
     * one, only the prompt is shown.
     */
    private void refreshView() {
        if (stationInfo != null) {
            choiceView.setVisibility(View.GONE);
            changeStationView.setVisibility(View.VISIBLE);
            contentNameView.setText(stationInfo.getServiceName());
            contentAddressView.setText(stationInfo.getServiceAddress());
            contentLayout.setVisibility(View.VISIBLE);
            stationRank.setScore(stationInfo.getScore());
            if (isSelect) {
                cancelBtn.setBackgroundResource(R.drawable.service_item_checked);
            } else {
                cancelBtn.setBackgroundResource(R.drawable.station_bouns_check);
            }
            imgStr = stationInfo.getImg();
            // A relative image path gets the image server root in front. A blank path goes to the
            // image request unchanged.
            if (StringUtils.isNotBlank(imgStr) && !imgStr.startsWith("http://") && !imgStr.startsWith("https://")) {
                imgStr = EnvMgr.getImageServerCtx() + imgStr;
            }
            ImageReq req = new ImageReq(stationImg, imgStr);
            req.setFailedBitmap(R.drawable.ico_err_picture);
            ImageUtils.get(getContext(), req);
        } else {
            choiceView.setVisibility(View.VISIBLE);
            changeStationView.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);
            changeLabelView.setText(getResources().getString(R.string.station_selector_bar_label_empty));
        }
    }

    /**
     * The select listener is told first, with the cart item from setCartItem, which is null if
     * never set. Then the self-help station list opens with request code 12. The context must be
     * an Activity for this cast.
     */
    public void selectStation() {
        if (onStationSelectListener != null) {
            onStationSelectListener.onCallback(this, cartItem);
        }
        Bundle bundle = new Bundle();
        ActivityHelper.toActForResult((Activity) getContext(), ShopSelfHelpStationAct.class, bundle, 12);
    }

    public void onClick(View v) {
        if (v == changeLabelView) {// 选择服务站
            selectStation();
        } else if (v == expanderView) {// 展开提醒和服务项详情
            showServiceItemWin();
        } else if (v == cancelBtn) {// 取消服务站
            cancelStation();
        } else if (v == changeBtn) {// 变更服务站
            selectStation();
        }
    }

    /**
     * Clearing goes through setStation, so the change listener fires when the old station had a
     * non-zero id. After that the cancel listener receives (this, cartItem).
     */
    private void cancelStation() {
        setStation(null);
        if (onCancelStationListener != null) {
            onCancelStationListener.onCallback(this, cartItem);
        }
    }

    /** 展开提醒和服务项详情 */
    private void showServiceItemWin() {
        // The popup is created on the first expand and reused afterwards.
        if (serviceItemWin == null) {
            serviceItemWin = new MyPopupWin(getContext());
            // 设置isFocusable设置为false，点击事件会往下层view传递
            serviceItemWin.setFocusable(false);
            serviceItemWin.setContentView(serviceItemListView);
        }
        // isDismiss turns the expander into a toggle. A second tap closes the popup and turns the
        // arrow back up.
        if (!isDismiss) {// 是否消失
            serviceItemWin.dismiss();
            expanderView.setIcon("fa-angle-double-up");
            isDismiss = true;
        } else {
            // When setWinAnchor has given an anchor, the popup is placed against that view.
            // Otherwise it is placed against this bar.
            if (winAnchor != null) {
                serviceItemWin.showFullUpAnchor(winAnchor, -1);
            } else {
                serviceItemWin.showFull(this);
            }
            if (onServiceItemWinShowListener != null) {
                onServiceItemWinShowListener.onCallback(this);
            }
            expanderView.setIcon("fa-angle-double-down");
            isDismiss = false;
        }
    }

    /**
     * Returns true only when a popup was showing and has been closed, so the BACK listener
     * consumes the key only in that case. Before the popup exists it returns false.
     */
    public boolean hideServiceItemWin() {
        boolean flag = false;// 真灭有处理事件
        // 防止 空指针
        if (serviceItemWin != null && serviceItemWin.isShowing()) {
            serviceItemWin.dismiss();
            expanderView.setIcon("fa-angle-double-up");
            isDismiss = true;
            flag = true;// 处理了事件
        }
        return flag;
    }

    public void setOnStationChangeListener(ICallback onStationChangeListener) {
        this.onStationChangeListener = onStationChangeListener;
    }

    public void setOnStationSelectListener(ICallback onStationSelectListener) {
        this.onStationSelectListener = onStationSelectListener;
    }

    public void setOnServiceItemWinShowListener(ICallback onServiceItemWinShowListener) {
        this.onServiceItemWinShowListener = onServiceItemWinShowListener;
    }

    public void setWinAnchor(View winAnchor) {
        this.winAnchor = winAnchor;
    }

    public float getCost() {
        return cost;
    }

    public void setCartItem(CartItem cartItem) {
        this.cartItem = cartItem;
    }

    public void setOnCancelStationListener(ICallback onCancelStationListener) {
        this.onCancelStationListener = onCancelStationListener;
    }

    /**
     * The new cancel background appears only after the next initStation or setStation.
     */
    public void setSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }

}
