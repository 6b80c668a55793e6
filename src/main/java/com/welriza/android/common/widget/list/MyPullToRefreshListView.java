/*
 * Wraps the pull-to-refresh list with an empty-state panel for loading, no-data and error
 * messages, and forwards refresh gestures to a caller's listener. Every constructor ends in
 * initView, which loads default texts, inflates the hidden panel, passes it to setEmptyView and
 * makes this instance the library's refresh listener, so callers register through
 * setOnPull2RefreshListener. setAdapter moves an observer onto the new adapter; on each data
 * change it shows the no-data message for zero rows or hides the panel otherwise, then ends the
 * refresh.
 */
package com.welriza.android.common.widget.list;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.DataSetObserver;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.beardedhen.androidbootstrap.FontAwesomeText;
import com.beardedhen.androidbootstrap.FontAwesomeText.AnimationSpeed;
import com.welriza.android.common.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.apache.commons.lang3.StringUtils;

/**
 * 封装过的PullToRefreshListView （修改下拉刷新控件加emptyView）
 *
 */
public class MyPullToRefreshListView extends PullToRefreshListView implements OnRefreshListener2<ListView> {


    private String firstLoadingText;
    private String noDateText;
    private String errorText;
    /**
     * Optional listener for forwarded pulls; null means pulls only update the header label.
     */
    private OnRefreshListener2<ListView> onRefreshListener;
    private LinearLayout myEmptyView;
    private TextView myEmptyTextView;
    private FontAwesomeText myEmptyIconView;
    /**
     * Adapter the observer is attached to; setAdapter keeps this and the registration in step.
     */
    private ListAdapter myAdapter;
    /**
     * Reads myAdapter rather than a captured adapter, which is why setAdapter must move the
     * registration whenever the field changes.
     */
    private DataSetObserver dataSetObserver = new DataSetObserver() {

        @Override
        public void onChanged() {
            if (myAdapter.getCount() == 0) {
                // Zero rows: setNoDataMsg shows the message and also ends the refresh.
                setNoDataMsg();
            } else {
                myEmptyIconView.stopAnimation();
                myEmptyView.setVisibility(View.GONE);
            }
            // Ends the refresh after any data change, so updating the adapter is enough to stop
            // the header spinner.
            onRefreshComplete();
        }

    };

    public MyPullToRefreshListView(Context context, Mode mode, AnimationStyle style) {
        super(context, mode, style);
        initView();
    }

    public MyPullToRefreshListView(Context context, Mode mode) {
        super(context, mode);
        initView();
    }

    public MyPullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MyPullToRefreshListView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        firstLoadingText = getResources().getString(R.string.widget_pull2refresh_list_first_loading);
        noDateText = getResources().getString(R.string.widget_pull2refresh_list_nodata);
        errorText = getResources().getString(R.string.widget_pull2refresh_list_error);
        this.setShowViewWhileRefreshing(true);

        // Inflated with no parent; setEmptyView below attaches it, and it stays hidden until a
        // message method or the observer shows it.
        myEmptyView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.widget_list_emptyview, null);
        myEmptyView.setVisibility(View.GONE);

        // The layout must contain android.R.id.title as a TextView and android.R.id.icon as a
        // FontAwesomeText.
        myEmptyTextView = (TextView) myEmptyView.findViewById(android.R.id.title);
        myEmptyIconView = (FontAwesomeText) myEmptyView.findViewById(android.R.id.icon);

        setEmptyView(myEmptyView);
        this.setOnRefreshListener(this);

    }

    /**
     * Detaches the observer from the previous adapter first, so a replaced adapter no longer
     * drives this panel, then attaches it to the new one. Passing null detaches the old adapter
     * and registers nothing.
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        if (myAdapter != null) {
            myAdapter.unregisterDataSetObserver(dataSetObserver);
        }
        this.myAdapter = adapter;
        if (myAdapter != null) {
            myAdapter.registerDataSetObserver(dataSetObserver);
        }
        super.setAdapter(myAdapter);
    }

    /**
     * Loading state: panel shown, icon spinning slowly, first-loading text; the observer or
     * another message method stops the spin.
     */
    public void setInitMsg() {
        myEmptyView.setVisibility(View.VISIBLE);
        myEmptyIconView.setVisibility(View.VISIBLE);
        myEmptyIconView.startRotate(getContext(), true, AnimationSpeed.SLOW);
        myEmptyTextView.setText(firstLoadingText);
    }

    /**
     * Hides panel and icon after a load; does not end the refresh.
     */
    public void setCompleteMsg() {
        myEmptyView.setVisibility(View.GONE);
        myEmptyIconView.setVisibility(View.GONE);
        myEmptyIconView.stopAnimation();
    }

    public void setNoDataMsg() {
        myEmptyIconView.setVisibility(View.GONE);
        myEmptyIconView.stopAnimation();
        myEmptyTextView.setText(noDateText);
        myEmptyView.setVisibility(View.VISIBLE);
        onRefreshComplete();
    }

    /**
     * Sets the error text but keeps the panel's current visibility, so it is seen only when the
     * panel is already up. Non-blank msg is also toasted briefly; null or blank msg is not. Ends
     * the refresh.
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
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Stamps the header with the time this pull started before the caller loads.
        getLoadingLayoutProxy().setLastUpdatedLabel(getLastUpdateText());
        if (onRefreshListener != null) {
            onRefreshListener.onPullDownToRefresh(refreshView);
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        if (onRefreshListener != null) {
            onRefreshListener.onPullUpToRefresh(refreshView);
        }
      
    }

    /**
     * Now, with date and time abbreviated for the device locale, behind a fixed label.
     */
    protected String getLastUpdateText() {
        String label = DateUtils.formatDateTime(getContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        return "更新时间：" + label;
    }


    /**
     * Only later setInitMsg calls use the new text.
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

    public void setOnPull2RefreshListener(OnRefreshListener2<ListView> onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

  
}
