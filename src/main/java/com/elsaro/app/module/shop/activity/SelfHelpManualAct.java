/*
 * Shows the maintenance manual screen by setting the title and using a SelfHelpManualView built in
 * code as the entire content, with no layout resource.
 */
package com.elsaro.app.module.shop.activity;

import android.os.Bundle;

import com.elsaro.app.activity.BaseActionBarReturnAct;
import com.elsaro.app.module.shop.view.SelfHelpManualView;

/**
 * 保养手册
 */
public class SelfHelpManualAct extends BaseActionBarReturnAct {
    
    private SelfHelpManualView selfHelpManualView;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("保养手册");
        
        selfHelpManualView = new SelfHelpManualView(this);
        setContentView(selfHelpManualView);
    }
    
}
