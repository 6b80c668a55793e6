/*
 * A nested list that shows one row per object in a JSON array. TITLE goes into a tag-style text
 * view whose background comes from TagUtils.getTagBackground for COLOR, and TEXT goes beside it.
 * setDatas swaps in a new array and notifies the adapter; until then the list shows no rows.
 */
package com.elsaro.app.module.shop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.R;
import com.elsaro.app.util.TagUtils;
import com.welriza.android.common.widget.list.NestListView;

/**
 * Description：活动嵌套listview
 */

public class GoodsActivityView extends NestListView{
    private MyAdapter adapter;
    /**
     * Package-private and read directly by the adapter; null means no rows.
     */
    JSONArray datas;

    public GoodsActivityView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }
    public GoodsActivityView(Context context) {
        super(context);
        initView();
    }
    private void initView(){
        adapter=new MyAdapter();
        setAdapter(adapter);
    }
    /**
     * Keeps the given array object itself, without copying, and notifies the adapter to rebuild
     * its rows.
     */
    public void setDatas(JSONArray data){
        this.datas=data;
        adapter.notifyDataSetChanged();
    }
    class Holder{
        TextView acimage;
        TextView actext;
    }
    private class MyAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            return datas==null?0:datas.size();
        }
        @Override
        public Object getItem(int position) {
            return datas.get(position);
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            if(convertView==null){
                holder=new Holder();
                convertView= LayoutInflater.from(getContext()).inflate(R.layout.goods_activity_item,null);
                holder.acimage=(TextView) convertView.findViewById(R.id.acimage);
                holder.actext=(TextView) convertView.findViewById(R.id.actext);
                convertView.setTag(holder);
            }else{
                holder= (Holder) convertView.getTag();
            }
            // Each array item must be a JSONObject, or this cast throws. Row views are reused
            // through the Holder kept in their tag.
            JSONObject obj= (JSONObject) getItem(position);
            holder.acimage.setText(obj.getString("TITLE"));
            holder.acimage.setBackgroundResource(TagUtils.getTagBackground(obj.getString("COLOR")));
            holder.actext.setText(obj.getString("TEXT"));

            return convertView;
        }

    }
}
