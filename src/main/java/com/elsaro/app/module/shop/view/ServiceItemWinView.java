/*
 * Wraps a ServiceItemListView in the popup layout and passes data and total-cost requests on to
 * it. Taps on either the split view or the background view are reported through one callback,
 * which SelfHelpSingleView uses to close the popup.
 */
package com.elsaro.app.module.shop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.R;
import com.welriza.android.common.develop.ICallback;

import java.util.List;

public class ServiceItemWinView extends FrameLayout implements View.OnClickListener
{
    private ServiceItemListView listView;
    private View splitView;
    private View bgView;
    private ICallback onSplitClickListener;

    public ServiceItemWinView(Context context)
    {
        super(context);
        this.initView();
    }

    public ServiceItemWinView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.initView();
    }

    private void initView()
    {
        LayoutInflater.from(getContext()).inflate(R.layout.shop_selfhelp_view_selwin, this, true);

        listView = (ServiceItemListView) this.findViewById(R.id.shop_selfhelp_view_selwin_list);
        splitView = this.findViewById(R.id.shop_selfhelp_view_selwin_split);
        splitView.setOnClickListener(this);
        bgView = this.findViewById(R.id.shop_selfhelp_view_selwin_bg);
        bgView.setOnClickListener(this);
    }

    public void setDatas(List<JSONObject> datas)
    {
        listView.setDatas(datas);
    }

    public float getTotalCost()
    {
        return listView.getTotalCost();
    }

    @Override
    public void onClick(View v)
    {
        // Both views lead to the same callback, invoked with no arguments; nothing happens if none
        // is set.
        if (v == splitView || v == bgView)
        {
            if (onSplitClickListener != null)
            {
                onSplitClickListener.onCallback();
            }
        }
    }

    /**
     * Replaces any earlier listener; passing null stops the notifications.
     */
    public void setOnSplitClickListener(ICallback onSplitClickListener)
    {
        this.onSplitClickListener = onSplitClickListener;
    }
}
