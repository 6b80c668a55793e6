package com.elsaro.app.module.shop.listener;

/**
 * 车身自助保养页面，选择配件或搭档商品
 *
 */
public interface SelfHelpBodySelect {

    /**
     * 改变选择状态
     * @param selected 是否选中
     */
    void select(boolean selected);
}
