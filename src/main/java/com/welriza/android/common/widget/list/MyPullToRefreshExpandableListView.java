/*
 * Wraps the pull-to-refresh expandable list with an empty-state panel for loading, no-data and
 * error messages, and forwards refresh gestures to a caller's listener. Every constructor runs
 * initView after super: it loads default texts, inflates the hidden panel, hands it to
 * setEmptyView and makes this instance the library's refresh listener, so callers use
 * setOnPull2RefreshListener. No adapter observer exists here, so the caller drives the panel by
 * calling setInitMsg, setCompleteMsg, setNoDataMsg or setErrorMsg after each load.
 */
package com.welriza.android.common.widget.list;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beardedhen.androidbootstrap.FontAwesomeText;
import com.beardedhen.androidbootstrap.FontAwesomeText.AnimationSpeed;
import com.welriza.android.common.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

import org.apache.commons.lang3.StringUtils;

/**
 * 封装过的MyPullToRefreshExpandableListView （修改下拉刷新控件加emptyView）
 *
 */
public class MyPullToRefreshExpandableListView extends PullToRefreshExpandableListView implements
        OnRefreshListener2<ExpandableListView> {


    private String firstLoadingText;
    private String noDateText;
    private String errorText;
    /**
     * Optional caller listener; when null, pulls only update the header label.
     */
    private OnRefreshListener2<ExpandableListView> onRefreshListener;
    private LinearLayout myEmptyView;
    private TextView myEmptyTextView;
    private FontAwesomeText myEmptyIconView;

    public MyPullToRefreshExpandableListView(Context context, Mode mode, AnimationStyle style) {
        super(context, mode, style);
        initView();
    }

    public MyPullToRefreshExpandableListView(Context context, Mode mode) {
        super(context, mode);
        initView();
    }

    public MyPullToRefreshExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MyPullToRefreshExpandableListView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        firstLoadingText = getResources().getString(R.string.widget_pull2refresh_list_first_loading);
        noDateText = getResources().getString(R.string.widget_pull2refresh_list_nodata);
        errorText = getResources().getString(R.string.widget_pull2refresh_list_error);
        this.setShowViewWhileRefreshing(true);

        // Inflated without a parent and hidden until a message method makes it visible.
        myEmptyView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.widget_list_emptyview, null);
        myEmptyView.setVisibility(View.GONE);

        // The layout must provide android.R.id.title as a TextView and android.R.id.icon as a
        // FontAwesomeText for these casts to succeed.
        myEmptyTextView = (TextView) myEmptyView.findViewById(android.R.id.title);
        myEmptyIconView = (FontAwesomeText) myEmptyView.findViewById(android.R.id.icon);

        setEmptyView(myEmptyView);
        // Routes gestures through the overrides below so the header label is stamped before the
        // caller is told.
        this.setOnRefreshListener(this);
    }

    /**
     * Shows the panel with the loading text and a slowly spinning icon; nothing here stops the
     * spin, so a later message method must.
     */
    public void setInitMsg() {
        myEmptyView.setVisibility(View.VISIBLE);
        myEmptyIconView.setVisibility(View.VISIBLE);
        myEmptyIconView.startRotate(getContext(), true, AnimationSpeed.SLOW);
        myEmptyTextView.setText(firstLoadingText);
    }

    /**
     * Hides the panel after a successful load; unlike setNoDataMsg it leaves any refresh in
     * progress running.
     */
    public void setCompleteMsg() {
        myEmptyView.setVisibility(View.GONE);
        myEmptyIconView.setVisibility(View.GONE);
        myEmptyIconView.stopAnimation();
    }

    /**
     * Hides and stops the icon, shows the no-data text and ends the refresh indicator.
     */
    public void setNoDataMsg() {
        myEmptyIconView.setVisibility(View.GONE);
        myEmptyIconView.stopAnimation();
        myEmptyTextView.setText(noDateText);
        myEmptyView.setVisibility(View.VISIBLE);
        onRefreshComplete();
    }

    /**
     * Sets the error text without touching the panel's visibility, so it is seen only while the
     * panel is already shown. A non-blank msg is also toasted briefly; blank or null msg is not.
     * The refresh indicator is ended either way.
     */
    @SuppressLint("ShowToast")
	public void setErrorMsg(String msg) {
        myEmptyIconView.setVisibility(View.GONE);
        myEmptyIconView.stopAnimation();
        myEmptyTextView.setText(errorText);
        if (StringUtils.isNotBlank(msg)) {
            Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
        }
        onRefreshComplete();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
        // Records when this pull started, shown in the header on the next pull.
        getLoadingLayoutProxy().setLastUpdatedLabel(getLastUpdateText());
        if (onRefreshListener != null) {
            onRefreshListener.onPullDownToRefresh(refreshView);
        }
    }

    /**
     * Formats now with date and time, abbreviated per the device locale, behind a fixed label.
     */
    protected String getLastUpdateText() {
        String label = DateUtils.formatDateTime(getContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        return "更新时间：" + label;
    }


    /**
     * Changes only what later setInitMsg calls show.
     */
    public void setFirstLoadingText(String firstLoadingText) {
        this.firstLoadingText = firstLoadingText;
    }


    public void setNoDateText(String noDateText) {
        this.noDateText = noDateText;
    }


    public void setErrorText(String errorText) {
        this.errorText = errorText;
    }


    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
        if (onRefreshListener != null) {
            onRefreshListener.onPullUpToRefresh(refreshView);
        }
    }

    public void setOnPull2RefreshListener(OnRefreshListener2<ExpandableListView> onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

}
