/*
 * A LinearLayout that inflates the member entry bar layout into itself.
 */
package com.elsaro.app.module.home.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.elsaro.app.R;
import com.elsaro.app.module.home.activity.HomeAct;

/**
 * 首页"会员入口"导航栏组件
 */
public class HomeMemberEntryBarView extends LinearLayout implements View.OnClickListener {
    protected LayoutInflater myInflater;

    public HomeMemberEntryBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HomeMemberEntryBarView(Context context) {
        super(context);
        init();
    }

    private void init() {
        myInflater = LayoutInflater.from(getContext());
        myInflater.inflate(R.layout.home_member_entrybar, this, true);
    }

    /**
     * Casts the context to HomeAct, so this only works when the view is hosted directly by that
     * activity; any other context throws ClassCastException.
     */
    @Override
    public void onClick(View view) {
        ((HomeAct) getContext()).setNavStyle(1, 0);
    }

}
