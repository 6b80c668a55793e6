/*
 * Lists the goods of a package order and opens a package detail screen when an item is tapped.
 * setDatas replaces the adapter's list and redraws it; the two-argument form also stores the
 * category id passed along on taps. Rows reuse recycled views through an ItemHolder tag, and each
 * row shows the item's image, name, price with two decimals and bought quantity.
 */
package com.elsaro.app.module.shop.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elsaro.app.R;
import com.elsaro.app.activity.ActivityHelper;
import com.elsaro.app.manager.EnvMgr;
import com.elsaro.app.module.shop.activity.PackageDetailAct;
import com.elsaro.app.module.shop.pojo.GoodsInfo;
import com.welriza.android.common.http.ImageReq;
import com.welriza.android.common.utils.DisplayUtils;
import com.welriza.android.common.widget.list.NestListView;

import java.text.DecimalFormat;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 套餐订单商品列表
 */
public class PackageOrderGoodsListView extends NestListView implements AdapterView.OnItemClickListener {
    
    private MyAdapter myAdapter;
    /**
     * Starts empty and changes only through the two-argument setDatas, so the one-argument form
     * keeps the previous category id.
     */
    private String categoryId = ""; // 分类id

    public PackageOrderGoodsListView(Context context) {
        super(context);
        initView();
    }
    public PackageOrderGoodsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        myAdapter = new MyAdapter();
        setAdapter(myAdapter);
        setOnItemClickListener(this);
    }
    /**
     * Stores the caller's list as given, so later changes to that list show up on the next redraw.
     */
    public void setDatas(List<GoodsInfo> goodsList) {  // 设置订单商品数据
        myAdapter.goodsList = goodsList;
        myAdapter.notifyDataSetChanged();
    }

    public void setDatas(List<GoodsInfo> goodsList, String categoryId) {  // 设置商品数据和分类
        myAdapter.goodsList = goodsList;
        this.categoryId = categoryId;
        myAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Boolean isPackage = true;
        // Sends the tapped item's goods id and the current category id to PackageDetailAct; the
        // context must be an Activity for the cast to work.
        GoodsInfo itemInfo = (GoodsInfo) myAdapter.getItem(position);  // 执行点击事件
        Bundle bundle = new Bundle();
        bundle.putString("goodsId", itemInfo.getGoodsId());
        bundle.putString("categoryId", categoryId);
        ActivityHelper.toAct((Activity) getContext(), PackageDetailAct.class, bundle);
    }
    
    private class MyAdapter extends BaseAdapter {
        private List<GoodsInfo> goodsList;

        @Override
        public int getCount() {
            // A null list counts as empty, so the view can be drawn before any data is set.
            return goodsList == null ? 0 : goodsList.size();
        }

        @Override
        public Object getItem(int position) {
            return goodsList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemHolder holder;
            // Inflates and fills a holder only for new rows; recycled rows get their holder back
            // from the view tag.
            if (convertView == null) {
                holder = new ItemHolder();
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.shop_package_order_goods_list_item, null);
                holder.imageView = (ImageView) convertView.findViewById(R.id.shop_order_goods_list_item_img);
                if (DisplayUtils.getSizeDip(getContext())[0] < 350) {
                    holder.imageView.getLayoutParams().width = DisplayUtils.dip2px(getContext(), 60);
                    holder.imageView.getLayoutParams().height = DisplayUtils.dip2px(getContext(), 60);
                }
                holder.nameView = (TextView) convertView.findViewById(R.id.shop_order_goods_list_item_name);
                holder.priceView = (TextView) convertView.findViewById(R.id.shop_order_goods_list_item_price);
                holder.saleNumView = (TextView) convertView.findViewById(R.id.shop_order_goods_list_item_salenum);
                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }
            GoodsInfo goodsInfo = (GoodsInfo) getItem(position);
            String imageSrc = goodsInfo.getImage();
            if (StringUtils.isNotBlank(imageSrc) && !imageSrc.startsWith("http://")) {
                imageSrc = EnvMgr.getImageServerCtx() + imageSrc;
            }
            // Loads the image into the row and shows the no-picture icon if loading fails.
            new ImageReq(holder.imageView, imageSrc).setFailedBitmap(R.drawable.ico_no_picture);
            holder.nameView.setText(goodsInfo.getName());
            // Formats the price with two decimals, so 12.5 shows as 12.50.
            DecimalFormat df = new DecimalFormat("0.00");
            String price = df.format(goodsInfo.getPrice());
            holder.priceView.setText(price);
            holder.saleNumView.setText("购买" + goodsInfo.getSaleNum() + "件");
            return convertView;
        }
    }
    private class ItemHolder {
        private ImageView imageView; // 图片
        private TextView nameView; // 商品名
        private TextView priceView; //价格
        private TextView saleNumView; // 销量
    }

}
