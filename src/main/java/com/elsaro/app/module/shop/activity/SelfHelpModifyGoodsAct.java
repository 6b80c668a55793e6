/*
 * Lets the user replace a goods item. It reads catId, itemId and an optional goods JSON from the
 * intent and hands them to SelfHelpModifyGoodsView, then adds a filter icon to the action bar.
 * Tapping the icon opens a brand picker dialog, built once from the view's filter data and reused
 * after that. Choosing a brand dismisses the dialog and passes the brand name back to the view.
 */
package com.elsaro.app.module.shop.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.R;
import com.elsaro.app.activity.BaseActionBarReturnAct;
import com.elsaro.app.module.shop.view.SelfHelpFilterBrandView;
import com.elsaro.app.module.shop.view.SelfHelpModifyGoodsView;
import com.welriza.android.common.develop.ICallback;
import com.welriza.android.common.request.DialogReq;
import com.welriza.android.common.utils.DialogUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class SelfHelpModifyGoodsAct extends BaseActionBarReturnAct {
    
    private int catId;
    private int itemId;
    private JSONObject selectGoods;
    private ArrayList<String> itemIds = new ArrayList<>();
    private SelfHelpModifyGoodsView selfHelpModifyGoodsView;
    private DialogReq dialogReq;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("更换商品");
        
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            try {
                // A missing key gives 0 for both ids.
                catId = bundle.getInt("catId");
                itemId = bundle.getInt("itemId", 0);
                String goodsStr = bundle.getString("goods");
                // The goods JSON is optional, and a blank string leaves selectGoods null. A parse
                // error is caught, so any ids read before it are kept.
                if (StringUtils.isNotBlank(goodsStr)) {
                    selectGoods = JSONObject.parseObject(goodsStr);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        // itemId 0 means it was absent, so the screen closes without building the view.
        if (itemId == 0) {
            Toast.makeText(this, "缺少参数！", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            selfHelpModifyGoodsView = new SelfHelpModifyGoodsView(this);
            selfHelpModifyGoodsView.loadDatas(catId, selectGoods, itemId);
            setContentView(selfHelpModifyGoodsView);
    
            //筛选按钮
            createRightView(R.drawable.filter_icon);
        }
    }
    
    @Override
    protected void onConfirmClick(View v) {
        // The dialog is built on the first tap only, so its brand list is the filter data from
        // that moment.
        if (dialogReq == null) {
            SelfHelpFilterBrandView showView = new SelfHelpFilterBrandView(this);
            showView.setOnItemCheckChangeListener(filterCallback);
            showView.setTitle("请选择品牌");
            List<JSONObject> datas = selfHelpModifyGoodsView.getFilterData();
            showView.setDatas(datas);
            dialogReq = new DialogReq(showView);
            dialogReq.setClickBackgroundClose(true);
        }
        DialogUtils.showDialog(this, dialogReq);
        
    }
    
    /**
     * 筛选完品牌的回调
     */
    private ICallback filterCallback = new ICallback() {
        @Override
        public void onCallback(Object... objects) {
            try {
                dialogReq.dismiss();
                // The first argument must be an Integer brand id. The first entry whose BRAND_ID
                // matches passes its BRAND_NAME to the view, and if none matches the filter is
                // left unchanged.
                if (objects != null && objects.length > 0 && objects[0] instanceof Integer) {
                    int i = (int) objects[0];
                    List<JSONObject> datas = selfHelpModifyGoodsView.getFilterData();
                    for (JSONObject jo : datas) {
                        if (jo.getIntValue("BRAND_ID") == i) {
                            selfHelpModifyGoodsView.setFilterData(jo.getString("BRAND_NAME"));
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    
}
