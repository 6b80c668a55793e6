/*
 * Fills station list rows from JSON objects in one of two layouts, normal or big picture, chosen
 * by viewType and flipped by triggleViewType. getView builds a fresh row on every call and fills
 * in the rating, name, address, distance, hours, an image strip, the logo and a "best" mark. Most
 * fields are read from a lowercase key first, with an uppercase key as the fallback, so either
 * spelling from the data source works.
 */
package com.elsaro.app.module.station.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.R;
import com.elsaro.app.manager.EnvMgr;
import com.elsaro.app.manager.LogMgr;
import com.elsaro.app.module.common.view.StarView;
import com.welriza.android.common.http.ImageReq;
import com.welriza.android.common.utils.ImageUtils;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * @Description 门店列表--适配器
 *
 */
@SuppressLint("ResourceAsColor")
public class StationListAdapter extends BaseAdapter {

    private List<JSONObject> datas;
    private Context myContext;
    /**
     * Read on every getView, so after a switch and notifyDataSetChanged every row uses the new
     * layout.
     */
    private int viewType = TYPE_NORMAL;
    public static final int TYPE_NORMAL = 1;
    public static final int TYPE_BIGPIC = 2;

    public StationListAdapter(Context context) {
        this.myContext = context;
    }

    @Override
    public View getView(int pos, View arg1, ViewGroup arg2) {

        // The recycled view arg1 is ignored and a new row is inflated each time. This is why the
        // image strip below never collects images from an earlier item.
        LayoutInflater myInflater = LayoutInflater.from(myContext);
        View temView ;
        if(viewType == TYPE_BIGPIC) //显示大图
            temView = myInflater.inflate(R.layout.station_item_bigpic, null);
        else //不显示大图
             temView = myInflater.inflate(R.layout.station_item_normal, null);

        ItemHolder holder = new ItemHolder();
        holder.name = (TextView) temView.findViewById(R.id.name);
        holder.address = (TextView) temView.findViewById(R.id.address);
        holder.distance = (TextView) temView.findViewById(R.id.distance);
        holder.img = (ImageView) temView.findViewById(R.id.img);
        holder.isBestView = (ImageView) temView.findViewById(R.id.mark_isbest);
        holder.businessTime = (TextView) temView.findViewById(R.id.business_time);
        holder.group = (LinearLayout) temView.findViewById(R.id.viewgroup);
        holder.rating = (StarView) temView.findViewById(R.id.rating);
        holder.rating.setStarColor(R.color.theme_light);
        holder.rating.setStarSize(14);
        JSONObject obj = (JSONObject) getItem(pos);
        // Lowercase "rank" wins unless it reads as 0, e.g. {"rank":0,"RANK":4.5} gives 4.5. With
        // both keys missing the score is 0.
        Float score = obj.getFloatValue("rank") == 0.0f ? obj
                .getFloatValue("RANK") : obj.getFloatValue("rank");
        holder.rating.setScore(score);
        String label = obj.getString("label_cn") == null ? obj.getString("LABEL_CN") : obj.getString("label_cn");
        holder.name.setText(label);
        String adres = obj.getString("address") == null ? obj.getString("ADDRESS") : obj.getString("address");
        // With both address keys missing, the string concatenation shows the text "地址:null".
        holder.address.setText("地址:" + adres);
        String dist = obj.getString("dist") == null ? obj.getString("DIST") : obj.getString("dist");
        // Business hours are read only from the uppercase key.
        String time = obj.getString("BUSINESS_TIME");
        if (StringUtils.isNotBlank(dist)) {
            holder.distance.setText(dist);
            holder.distance.setVisibility(View.VISIBLE);
        } else {
            holder.distance.setVisibility(View.GONE);
        }
        if (StringUtils.isNotBlank(time)) {
            holder.businessTime.setText("营业时间:" + time);
            holder.businessTime.setVisibility(View.VISIBLE);
        } else {
            holder.businessTime.setVisibility(View.GONE);
        }

        // Each image entry adds one ImageView with 2-pixel side margins. Its IMG_ICON is appended
        // to the app context path without any check for an absolute URL. The group is made visible
        // only when there is at least one image; otherwise it keeps the layout's own visibility.
        JSONArray array = obj.getJSONArray("images");
        if (array != null && array.size() > 0) {
            for (int j = 0; j < array.size(); j++) {

                JSONObject imgObj = array.getJSONObject(j);
                String url = imgObj.getString("IMG_ICON");

                ImageView imgView = new ImageView(myContext);
                LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                imgParams.setMargins(2, 0, 2, 0);
                imgView.setAdjustViewBounds(true);
                imgView.setLayoutParams(imgParams);

                ImageReq imgreq = new ImageReq(imgView, EnvMgr.getAppCtx()
                        + url);
                // Shown if this image fails to load.
                imgreq.setFailedBitmap(R.drawable.ico_err_picture);
                ImageUtils.get(myContext, imgreq);

                holder.group.addView(imgView);
            }
            holder.group.setVisibility(View.VISIBLE);
        }


        // A relative logo path gets the image server prefix, e.g. "a/b.png" becomes
        // getImageServerCtx() + "a/b.png". http or https URLs and blank values pass through
        // unchanged.
        String logoUrl = obj.getString("img") == null ? obj.getString("IMG") : obj.getString("img");
        if (StringUtils.isNotBlank(logoUrl)
                && !logoUrl.startsWith("http://") && !logoUrl.startsWith("https://")) {
            logoUrl = EnvMgr.getImageServerCtx() + logoUrl;
        }
        ImageReq logoreq = new ImageReq(holder.img, logoUrl);
        ImageUtils.get(myContext, logoreq);
        //显示是否精品
        int isBest = obj.getIntValue("is_best");
        // A missing is_best reads as 0, so the mark is hidden. Only the value 1 shows it.
        if(isBest == 1){
            holder.isBestView.setVisibility(View.VISIBLE);
        }else{
            holder.isBestView.setVisibility(View.GONE);
        }
        return temView;
    }

    /**
     * @param datas the datas to set
     */
    public void setDatas(List<JSONObject> datas) {

        this.datas = datas;
        notifyDataSetChanged();
    }

    /**
     * Title: clearDatas
     *
     * @return void
     * @Description: 清空集合中的数据
     */

    public void clearDatas() {

        // Notifies even when no list was ever set, so the view is redrawn either way.
        if (datas != null) {
            this.datas.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {

        return datas == null ? 0 : datas.size();
    }


    @Override
    public Object getItem(int position) {

        // No null check; it is only reached for positions below getCount.
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    private class ItemHolder {

        public TextView name;
        public TextView address;
        public TextView distance;
        public ImageView img;
        public ImageView isBestView;
        public TextView businessTime;
        public LinearLayout group;
        public StarView rating;
    }

    /**
     * Flips between the two layouts, redraws, and returns the new type. Only the switch to big
     * pictures is logged.
     */
    public int triggleViewType(){
        if(viewType == TYPE_NORMAL) {
            viewType = TYPE_BIGPIC;
            LogMgr.getInstance(myContext).logClientInfo("Station_TYPE_BIGPIC");
        }else
            viewType = TYPE_NORMAL;
        notifyDataSetChanged();
        return viewType;
    }
}
