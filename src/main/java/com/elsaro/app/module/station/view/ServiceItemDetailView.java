/*
 * Lets the user pick one priced service item from a list built on the base view, whose adapter
 * asks creatView for each row. The selection set never holds more than one item. setDatas starts
 * it from the data's CHECKED flag, and onItemClick selects or unselects. Each row bind reports its
 * position, the selection and its object to a callback when one is set.
 */
package com.elsaro.app.module.station.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.R;
import com.welriza.android.common.develop.ICallback;

import java.text.DecimalFormat;
import java.util.HashSet;
import java.util.Set;

/**
 * @Description 服务项目选择
 *
 */
public class ServiceItemDetailView extends ServiceIAbstractItemsListView implements
        AdapterView.OnItemClickListener {
    /**
     * Holds 0 or 1 item, since every add is preceded by clear; lookups go through JSONObject
     * equals.
     */
    private Set<JSONObject> selectedItems = new HashSet<JSONObject>();
    private ICallback itemClickCallback;
    /**
     * Two fixed decimals after a fixed prefix, e.g. 3.5 becomes prefix + 3.50.
     */
    DecimalFormat df = new DecimalFormat("\uffe50.00");

    public ServiceItemDetailView(Context context) {

        super(context);
    }

    public ServiceItemDetailView(Context context, AttributeSet attrs) {

        super(context, attrs);
    }

    /**
     * Invoked from the superclass constructor, before this class's fields exist, so it only sets
     * up listeners.
     */
    @Override
    protected void initView() {

        super.initView();
        setOnItemClickListener(this);
        setFocusable(true);
    }

    @Override
    public void setDatas(JSONArray data) {

        super.setDatas(data);

        // The last CHECKED entry becomes the selection. With no CHECKED entry the previous
        // selection is left unchanged.
        for (int i = 0; i < data.size(); i++) {
            JSONObject obj = data.getJSONObject(i);
            boolean isChecked = obj.getBooleanValue("CHECKED");
            if (isChecked) {
                selectedItems.clear();
                selectedItems.add(obj);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public View creatView(int position, View convertView, ViewGroup parent) {

        JSONObject object = (JSONObject) adapter.getItem(position);
        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(getContext()).inflate(
                    R.layout.service_itemlist_item,
                    null);
            holder.checkView = convertView.findViewById(R.id.check_view);
            holder.checkBox = (CheckBox) convertView
                    .findViewById(R.id.item_check);
            holder.serviceName = (TextView) convertView
                    .findViewById(R.id.service_item_name);
            holder.serviceCost = (TextView) convertView
                    .findViewById(R.id.service_item_cost);

            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // Checked state is reapplied on every bind because a recycled row may carry another item's
        // state.
        if (selectedItems.contains(object)) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }
        // Runs on each bind, so a redraw of many rows calls it once per row.
        if (itemClickCallback != null && selectedItems != null) {
            itemClickCallback.onCallback(position, selectedItems, object);
        }

        holder.position = position;
        holder.serviceName.setText(object.getString("SERVICE_ITEM_NAME"));

        // A missing cost reads as 0, shown as the prefix plus 0.00.
        float cost = object.getFloatValue("SERVICE_ITEM_COST");
        holder.serviceCost.setText(df.format(cost));
        return convertView;
    }

    /**
     * The live selection set, not a copy.
     */
    public Set<JSONObject> getItemIds() {

        return selectedItems;
    }

    public void setOnItemClickCallback(ICallback itemCallback) {

        this.itemClickCallback = itemCallback;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View convertView,
                            int position, long id) {

        JSONObject obj = (JSONObject) ((Adapter) parent.getAdapter())
                .getItem(position);
        // Tapping the selected item unselects it; tapping any other item makes it the only
        // selection.
        if (selectedItems.contains(obj)) {
            selectedItems.clear();
        } else {
            selectedItems.clear();
            selectedItems.add(obj);
        }
        adapter.notifyDataSetChanged();
    }

    class Holder {
        View checkView;
        CheckBox checkBox;
        TextView serviceCost, serviceName;
        int position;
    }

}
