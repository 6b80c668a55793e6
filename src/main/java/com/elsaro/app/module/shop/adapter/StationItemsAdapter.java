/*
 * Lists the service items of a station with their names and costs. setDatas can take a list of
 * selected item ids: it moves those items to the top and keeps the list for coloring. getView then
 * highlights the selected items, or all items when nothing is selected, and grays the rest. Items
 * with SHOW_TYPE 1 show their EXPLAIN text in gray instead of a cost.
 */
package com.elsaro.app.module.shop.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * <p>服务项目</p>
 */
public class StationItemsAdapter extends BaseAdapter {
    private JSONArray datas;
    private ArrayList<Integer> selectData;
    private DecimalFormat df =new DecimalFormat("￥0.00");
    private Context context;


    public StationItemsAdapter(Context context) {
        this.context = context;
    }

    public void setDatas(JSONArray datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }
    /**
     * Reorders the given array in place, so the caller's array changes too. Example: ids [4, 7, 9]
     * with selection [9, 4] collect [4, 9] in array order; removing them leaves [7], and inserting
     * at 0 gives [4, 9, 7]. A null selection keeps the order and clears any previous selection.
     */
    public void setDatas(JSONArray datas, ArrayList<Integer> selectData) {
        if(selectData != null){
            JSONArray ja = new JSONArray();
            for(int i=0; i<datas.size(); i++){
                JSONObject jo = datas.getJSONObject(i);
                int id = jo.getIntValue("SERVICE_ITEM_ID");
                // id is boxed to Integer, so contains compares it by value against the selected
                // ids.
                if(selectData.contains(id)){
                    ja.add(jo);
                }
            }
            datas.removeAll(ja);
            datas.addAll(0, ja);
        }
        this.datas = datas;
        this.selectData = selectData;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas != null ? datas.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @SuppressLint("ResourceAsColor")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Colors are set in every branch because recycled rows keep the colors of earlier items.
        JSONObject object = (JSONObject) getItem(position);
        Holder holder;
        if (convertView == null) {
            holder =new Holder();
            convertView = LayoutInflater.from(context).inflate(R.layout.station_items_child,null);
            holder.serviceName =(TextView) convertView.findViewById(R.id.station_item_child_title);
            holder.serviceCost =(TextView)convertView.findViewById(R.id.station_item_child_cost);
            convertView.setTag(holder);
        }else {
            holder = (Holder) convertView.getTag();
        }
        holder.serviceName.setText(object.getString("SERVICE_ITEM_NAME"));
        if (object.getIntValue("SHOW_TYPE") == 1){
            holder.serviceCost.setText(object.getString("EXPLAIN"));
            holder.serviceName.setTextColor(context.getResources().getColor(R.color.theme_font_thin3));
            holder.serviceCost.setTextColor(context.getResources().getColor(R.color.theme_font_thin3));
        }else {
            // Costs use ￥ and two decimals, e.g. 35 gives ￥35.00; a missing cost reads as 0.
            float cost = object.getFloatValue("SERVICE_ITEM_COST");
            holder.serviceCost.setText(df.format(cost));
            int id = object.getIntValue("SERVICE_ITEM_ID");
            // An empty or absent selection highlights every priced item.
            if(selectData == null || selectData.isEmpty()||selectData.contains(id)){
                holder.serviceName.setTextColor(context.getResources().getColor(R.color.theme_font_thin4));
                holder.serviceCost.setTextColor(context.getResources().getColor(R.color.theme_light));
            }else{
                holder.serviceName.setTextColor(context.getResources().getColor(R.color.theme_font_thin3));
                holder.serviceCost.setTextColor(context.getResources().getColor(R.color.theme_font_thin3));
            }
        }
        return convertView;
    }

class Holder {
    TextView serviceName;
    TextView serviceCost;
}

}
