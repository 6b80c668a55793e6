/*
 * Shows an order's goods summary: a total amount, a goods count, and thumbnails of the first three
 * goods at most, with a marker shown when there are more. setDatas clears and rebuilds the
 * thumbnail row on each call, using getView to inflate each item and start its image load.
 */
package com.elsaro.app.module.shop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elsaro.app.R;
import com.elsaro.app.manager.EnvMgr;
import com.elsaro.app.module.shop.pojo.GoodsInfo;
import com.welriza.android.common.http.ImageReq;
import com.welriza.android.common.utils.ImageUtils;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class OrderGoodsListView extends FrameLayout {

    public OrderGoodsListView(Context context) {
        super(context);
        initView();
    }

    public OrderGoodsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**订单商品列表*/
    private LinearLayout goodsListView;
    /**显示省略号提醒用户还有更多订单商品*/
    private View omitView;
    /**数量*/
    private TextView goodsNum;
    /**总金额*/
    private TextView goodsAmount;

    /**
     * Inflates the layout into this view and caches its parts. It runs from both constructors, so
     * setDatas can be called right after construction.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.shop_order_goods_list, this);
        goodsListView = (LinearLayout) findViewById(R.id.shop_order_goods_list);
        omitView = findViewById(R.id.shop_order_goods_list_omit);
        goodsNum = (TextView) findViewById(R.id.shop_order_goods_list_num);
        goodsAmount = (TextView) findViewById(R.id.shop_order_goods_list_amount);
    }
    
    /**
     * 设置数据
     * @param goodsList
     */
    public void setDatas(List<GoodsInfo> goodsList, String amount, int num) {
        // Cleared first, so repeated calls replace the rows rather than adding to them. A null
        // list leaves the row empty and keeps the previous amount and count text.
        goodsListView.removeAllViews();
        if (null != goodsList) {
            goodsAmount.setText(amount);
            // num is shown as given, apart from the list size: 5 gives 共5件商品 even though only
            // three goods are listed.
            String text = "共" + num +"件商品";
            goodsNum.setText(text);
            
            if (goodsList.size() > 3) { //如果大于3件商品故提醒用户还有更多商品
                omitView.setVisibility(VISIBLE);
            } else {//如果不超过3件商品则隐藏提醒
                omitView.setVisibility(GONE);
            }
            // Stops at three: a list of 5 adds items 0 to 2, and a list of 2 adds both.
            for (int i =0; i<3 && i < goodsList.size();i++) {
                final GoodsInfo goods = goodsList.get(i);
                View v = getView(goods);
                if (null != v) {
                    goodsListView.addView(v);
                }
            }
        }
    }
    
    
    /**
     * Inflates one goods item and starts loading its image, prefixing relative paths with the
     * image server address. Any exception is printed and null is returned, and setDatas then skips
     * that item.
     */
    public View getView(GoodsInfo goods) {
        View view = null;
        try {
            view = LayoutInflater.from(getContext()).inflate(R.layout.shop_order_goods_list_item, null);
            //照片
            String imageSrc = goods.getImage();
            if (StringUtils.isNotBlank(imageSrc) && !imageSrc.startsWith("http://") && !imageSrc.startsWith("https://")) {
                imageSrc = EnvMgr.getImageServerCtx() + imageSrc;
            }
            ImageView img =(ImageView) view.findViewById(R.id.shop_order_goods_list_item_img);
            ImageReq req = new ImageReq(img, imageSrc);
            ImageUtils.get(getContext(), req);
        } catch (Exception e) {
            e.printStackTrace();
            view = null;
        }
        return view;
    }
    
}
