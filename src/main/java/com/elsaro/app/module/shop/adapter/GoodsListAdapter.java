/*
 * Feeds a ListView with goods rows built from fastjson objects. setDatas fills or appends to the
 * backing list, reports through the registered ICallback whether no entry has a positive
 * IS_ADJUST, then asks the view to redraw. getView reuses recycled rows through ItemHolder and
 * fills in name, prices, image and the IS_BEST mark from each object's fields. Register the
 * callback with setICallback before calling setDatas, or that call reports nothing.
 */
package com.elsaro.app.module.shop.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.R;
import com.elsaro.app.common.MainApp;
import com.elsaro.app.manager.EnvMgr;
import com.welriza.android.common.develop.ICallback;
import com.welriza.android.common.http.ImageReq;
import com.welriza.android.common.utils.ImageUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class GoodsListAdapter extends BaseAdapter {
    public static final int TYPE_NORMAL = 1;//cell类型
    private ICallback callback;//时候都有不适配的商品
    /**
     * Null until the first setDatas call; getCount treats null as zero rows.
     */
    private List<JSONObject> datas;
    private int viewType = TYPE_NORMAL;
    private Context myContext;


    public GoodsListAdapter(Context context) {
        myContext = context;

    }
    /**
     * Rows are inflated without a parent, and their child views are looked up only once; later
     * calls reuse them through the tag, so every view whose state depends on the item must be set
     * on each call.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater myInflater = LayoutInflater.from(myContext);
        ItemHolder holder = new ItemHolder();
        if (convertView == null) {
            convertView = myInflater.inflate(R.layout.shop_goods_item_normal, null);
            holder = new ItemHolder();
            holder.name = (TextView) convertView.findViewById(R.id.shop_goods_item_name);
            holder.price = (TextView) convertView.findViewById(R.id.shop_goods_item_price);
            holder.marketPrice = (TextView) convertView.findViewById(R.id.shop_goods_item_marketprice);
            holder.img = (ImageView) convertView.findViewById(R.id.shop_goods_item_img);
            holder.isBestView = (ImageView) convertView.findViewById(R.id.shop_goods_item_mark_isbest);
            holder.isAbleView = convertView.findViewById(R.id.shop_goods_item_mark_isable);
            //做标签用的内容布局
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }

        JSONObject obj = (JSONObject) getItem(position);
        if(MainApp.getCarMgr().getCarInfo() == null){
            holder.isAbleView.setVisibility(View.GONE);
        }else {
            if(obj.getIntValue("IS_ADJUST") > 0){
                holder.isAbleView.setVisibility(View.GONE);
            }else {
                holder.isAbleView.setVisibility(View.GONE);
            }
        }

        holder.name.setText(obj.getString("LABEL_CN"));
        Float price = obj.getFloat("SHOP_PRICE");
        // Both formats keep two decimals, so 99.5 becomes 99.50 for the sale price and ￥99.50 for
        // the market price.
        DecimalFormat df = new DecimalFormat("0.00");
        DecimalFormat df1 = new DecimalFormat("￥0.00");
        holder.price.setText(df.format(price));
        Float marketPrice = obj.getFloat("MARKET_PRICE");
        // The market price is only shown when present and positive, e.g. 128.5 shows as ￥128.50
        // with a strike-through; otherwise the market price view is hidden.
        if(marketPrice != null && marketPrice >0){
            holder.marketPrice.setVisibility(View.VISIBLE);
            holder.marketPrice.setText(df1.format(marketPrice));
			holder.marketPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        }else {
            holder.marketPrice.setVisibility(View.GONE);
        }
        String img = obj.getString("IMG");
        // Relative image paths are joined to the image server context, e.g. a path starting with a
        // slash is appended to that context as is; URLs with an http or https scheme and blank
        // values pass through unchanged.
        if(StringUtils.isNotBlank(img) && !img.startsWith("http://") && !img.startsWith("https://")){
            img = EnvMgr.getImageServerCtx() + img;
        }

        ImageReq req = new ImageReq(holder.img, img);
        // ico_no_picture is shown when loading the image fails.
        req.setFailedBitmap(R.drawable.ico_no_picture);
        ImageUtils.get(myContext, req);

        // 是否是精品
        int isBest = obj.getIntValue("IS_BEST");
        // Visibility is set in both branches because a recycled row may still show the mark of a
        // previous item.
        if(isBest > 0) {
            holder.isBestView.setVisibility(View.VISIBLE);
        }else {
            holder.isBestView.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Holds the child views of one row; stored as the row view's tag.
     */
    private class ItemHolder {
        public TextView name;
        public TextView price;
        public TextView marketPrice;
        public ImageView img;
        public ImageView isBestView;
        public View isAbleView;
    }

    /**
     * With append false the old rows are dropped; with append true the new rows go after them,
     * e.g. 3 rows plus 2 appended gives 5. A null array adds nothing, but the callback and redraw
     * still run, so setDatas(null, false) clears the rows and still reports the flag.
     */
    public void setDatas(JSONArray datas, boolean append) {
        if (this.datas == null){
            this.datas = new ArrayList<JSONObject>();
        } else if (!append) {
            this.datas.clear();
        }
        if (datas != null) {

            for (int i=0; i<datas.size(); i++){
                this.datas.add(datas.getJSONObject(i));
            }
        }
        // The flag is computed over the whole merged list, not only over the rows just added.
        boolean allUnable = getBooleanData(this.datas);
        if(callback != null){
            callback.onCallback(allUnable);
        }

        notifyDataSetChanged();
    }

    /**
     * Empties the list in place and redraws; the callback is not invoked here.
     */
    public void clearDatas() {
        if (this.datas != null) {
            datas.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }


    /**
     * Returns the live backing list, so edits by the caller change the rows; null before the first
     * setDatas.
     */
    public List<JSONObject> getDatas() {
        return datas;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 检查是否有不匹配的数据
     */
    private boolean getBooleanData(List<JSONObject> datas){
        // Returns false at the first entry whose IS_ADJUST is above zero and true otherwise,
        // including for an empty list; a missing field reads as 0.
        for (int i=0; i<datas.size(); i++){
           int isAble = datas.get(i).getIntValue("IS_ADJUST");
            if(isAble > 0){
                return false;
            }
        }
        return true;
    }

    /**
     * Only one callback is held: a later call replaces the earlier one, and null stops the
     * reporting.
     */
    public void setICallback(ICallback callback){
        this.callback = callback;
    }
}
