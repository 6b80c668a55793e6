/*
 * Shows the single-purchase self-service screen. Its title comes from the string manager under
 * "SelfHelpSingleAct_title", with a built-in fallback, and its whole content is a
 * SelfHelpSingleView built in code.
 */
package com.elsaro.app.module.shop.activity;

import android.os.Bundle;

import com.elsaro.app.activity.BaseActionBarReturnAct;
import com.elsaro.app.common.MainApp;
import com.elsaro.app.module.shop.view.SelfHelpSingleView;

/**
 * 自助选购-单次购买
 */
public class SelfHelpSingleAct extends BaseActionBarReturnAct {
    
    private SelfHelpSingleView selfHelpSingleView;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(MainApp.getStringMgr().get("SelfHelpSingleAct_title", "选择服务项目"));
        
        selfHelpSingleView = new SelfHelpSingleView(this);
        setContentView(selfHelpSingleView);
    }
    
}
