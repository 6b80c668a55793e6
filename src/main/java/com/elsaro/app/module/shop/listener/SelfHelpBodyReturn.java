package com.elsaro.app.module.shop.listener;

/**
 * 车身自助保养页面，返回按钮被点击
 *
 */
public interface SelfHelpBodyReturn {
    /**
     * 是否已经响应该事件
     * @return 是否已经处理过
     */
    boolean isReturn();
}
