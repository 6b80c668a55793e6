/*
 * Lists the selected services with their prices inside the summary popup and can total them. The
 * data is kept as the caller's list reference. Each entry is read for name, price and an optional
 * num, where a num of 0 or a missing num counts as one.
 */
package com.elsaro.app.module.shop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.R;

import java.text.DecimalFormat;
import java.util.List;

public class ServiceItemListView extends ListView
{
    private MyAdapter myAdapter;

    public ServiceItemListView(Context context)
    {
        super(context);
        this.initView();
    }

    public ServiceItemListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.initView();
    }

    private void initView()
    {
        myAdapter = new MyAdapter();
        this.setAdapter(myAdapter);

    }

    /**
     * Keeps the given list itself, so later changes to it show only after another notify.
     */
    public void setDatas(List<JSONObject> datas)
    {
        myAdapter.datas = datas;
        myAdapter.notifyDataSetChanged();
    }

    /**
     * Sums price times num over all rows, with num 0 treated as 1. Example: a price of 12.5 with
     * no num and a price of 10 with num 3 give 12.5 + 30 = 42.5. An empty or null list gives 0.
     */
    public float getTotalCost()
    {
        float cost = 0;
        int count = myAdapter.getCount();
        for (int i = 0; i < count; i++)
        {
            JSONObject data = (JSONObject) myAdapter.getItem(i);
            int num = data.getIntValue("num");
            if (num == 0)
            {
                num = 1;
            }
            float price = data.getFloatValue("price");
            cost += num * price;
        }
        return cost;
    }

    private static class ItemHolder
    {
        private TextView nameView;
        private TextView priceView;
    }

    private class MyAdapter extends BaseAdapter
    {

        @Override
        public int getCount()
        {
            return datas == null ? 0 : datas.size();
        }

        @Override
        public Object getItem(int position)
        {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ItemHolder holder;
            if (convertView == null)
            {
                holder = new ItemHolder();
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.shop_selfhelp_view_sellist_item, null);
                convertView.setTag(holder);

                holder.nameView = (TextView) convertView.findViewById(R.id.shop_selfhelp_view_sellist_item_name);
                holder.priceView = (TextView) convertView.findViewById(R.id.shop_selfhelp_view_sellist_item_price);
            } else
            {
                holder = (ItemHolder) convertView.getTag();
            }
            JSONObject data = (JSONObject) this.getItem(position);
            holder.nameView.setText(data.getString("name"));

            // Formats amounts with the ￥ sign and two decimals.
            DecimalFormat df = new DecimalFormat("￥0.00");
            try
            {
                int num = data.getIntValue("num");
                if (num == 0)
                {
                    num = 1;
                }
                float price = data.getFloatValue("price");
                float cost = price * num;

                // Quantities above one show the breakdown, for example price 10 and num 2 give
                // ￥10.00×2=￥20.00; otherwise only the unit price is shown.
                if (num > 1)
                {
                    holder.priceView.setText(df.format(data.getFloat("price")) + "×" + num + "=" + df.format(cost));
                } else
                {
                    holder.priceView.setText(df.format(price));
                }
            } catch (Exception e)
            {
                // Any error while reading or formatting shows a failure message in place of the
                // price.
                holder.priceView.setText("获取失败！");
            }

            return convertView;
        }

        private List<JSONObject> datas;
    }

}
