/*
 * Binds membership-type rows, held as JSON objects, to list items. setDatas replaces the held
 * list, reports through the ICallback whether every row has IS_ADJUST at or below zero, and then
 * notifies the list. getView reuses rows through an ItemHolder stored as the view tag. It resolves
 * each image URL and labels the button from ADDBY_METHOD. Each button is tagged with its position,
 * so the single shared MyClickListener can tell which row was tapped.
 */
package com.elsaro.app.module.membership.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.R;
import com.elsaro.app.manager.EnvMgr;
import com.welriza.android.common.develop.ICallback;
import com.welriza.android.common.http.ImageReq;
import com.welriza.android.common.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class MemberShipSaleAdapter extends BaseAdapter {
    public final static int TYPE_NORMAL=1;
    /**
     * getView compares ADDBY_METHOD with the literal "ScanMemberCard", ignoring case, rather than
     * with this constant.
     */
    public final static String PaytoBuy="PaytoBuy";
    public final static String ScanMemberCard="ScanMemberCard";
    private int viewType=TYPE_NORMAL;
    public void setICallback(ICallback callback) {
        this.callback = callback;
    }

    private ICallback callback;

    private Context myContext;

    // 适配器内部维护的数据
    private List<JSONObject> datas;


    public MemberShipSaleAdapter(Context context) {
        super();
        myContext = context;
    }

    private MyClickListener mListener;

    /**
     * One listener is shared by every row's button. If none is set, the buttons get a null click
     * listener.
     */
    public void Setlistener(MemberShipSaleAdapter.MyClickListener listener) {
        mListener = listener;
    }

    /**
     * onClick unboxes the view's tag as an Integer position. The tag must therefore be the Integer
     * that getView sets, or unboxing fails.
     */
    public abstract static class MyClickListener implements View.OnClickListener{
        public abstract void myOnClick(int position, View v);
        public void onClick(View v) {
            myOnClick((Integer) v.getTag(), v);
        }
    }


    public View getView(int position, View convertView, ViewGroup parent){

        LayoutInflater myInflater = LayoutInflater.from(myContext);

        // A fresh holder is built on each call, but on a recycled row it is replaced by the holder
        // stored in the tag.
        ItemHolder holder = new ItemHolder();
        if (convertView == null) {
            convertView = myInflater.inflate(R.layout.membership_type_list_item, null);
                holder.bgImage = (ImageView) convertView.findViewById(R.id.membership_list_item_bgimg);
                holder.memberTitle = (TextView) convertView.findViewById(R.id.membership_list_item_title);
                holder.memberMemo = (TextView) convertView.findViewById(R.id.membership_list_item_memo);

                holder.memberNamelbl = (TextView) convertView.findViewById(R.id.membership_list_item_namelbl);
                holder.memberPricelbl = (TextView) convertView.findViewById(R.id.membership_list_item_pricelbl);

                holder.buybtn = (Button) convertView.findViewById(R.id.memberhip_list_item_buybtn);
                convertView.setTag(holder);

        }else{
            holder = (ItemHolder) convertView.getTag();
        }
        JSONObject jo = (JSONObject)getItem(position);
        holder.memberTitle.setText(jo.getString("TYPE_NAME")+"会员权益:");
        holder.memberMemo.setText(jo.getString("TYPE_NOTE"));
        holder.memberNamelbl.setText(jo.getString("TYPE_NAME"));
        holder.memberPricelbl.setText(jo.getString("DISCOUNT_PRICE"));
        String img = jo.getString("TYPE_IMG");
        // Relative paths are joined to the web shop root, so "img/a.png" becomes webShopCtx +
        // "/img/a.png". Absolute http/https URLs and blank values pass through unchanged.
        if (StringUtils.isNotBlank(img) && !img.startsWith("http://") && !img.startsWith("https://")) {
            img = EnvMgr.getWebShopCtx() + "/" + img;
        }
        ImageReq req = new ImageReq(holder.bgImage, img);
        req.setFailedBitmap(R.drawable.ico_err_picture);
        ImageUtils.get(convertView.getContext(), req);
        // Calling equalsIgnoreCase on the literal keeps a null ADDBY_METHOD safe, and such a row
        // falls to the else label.
        if("ScanMemberCard".equalsIgnoreCase(jo.getString("ADDBY_METHOD"))){
            holder.buybtn.setText("扫会员卡");
        }else{
            holder.buybtn.setText("特权详情");
        }

        // The position must be reset on every bind, because recycled buttons keep the tag from
        // their previous row.
        holder.buybtn.setTag(position);//为按钮设置一个position值
        holder.buybtn.setOnClickListener(mListener);

        return convertView;
    }

    // 更新数据
    public void setDatas(JSONArray datas) {
        boolean append = false;

        if (this.datas == null) {
            this.datas = new ArrayList<>();
        } else if (!append) {
            this.datas.clear();
        }

        JSONObject jo = null;
        if (datas != null) {
            for (int i = 0; i < datas.size(); i++) {
                jo = datas.getJSONObject(i);
                this.datas.add(jo);
            }
        }

        // For example, IS_ADJUST values 0,0 give true, and 0,2 give false at the second row. An
        // empty list gives true.
        boolean allUnable = getBooleanData(this.datas);
        // 加回调
        if (callback != null) {
            callback.onCallback(allUnable);
        }

        notifyDataSetChanged();
    }
    /**
     * Empties the existing list in place, then still notifies the list.
     */
    public void clearDatas() {
        if (datas != null) {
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
        // The list is null before the first setDatas, but getCount then returns 0, so the ListView
        // never asks for an item.
        return datas.get(position);
    }
    public List<JSONObject> getDatas() {
        return datas;
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply its position.
        return position;
    }
    /**
     * fastjson's getIntValue returns 0 for a missing key, so rows without IS_ADJUST count as not
     * adjustable.
     */
    private boolean getBooleanData(List<JSONObject> datas) {
        boolean result = true;
        for (int i = 0; i < datas.size(); i++) {
            int isAble = datas.get(i).getIntValue("IS_ADJUST");
            if (isAble > 0) {
                result = false;
                break;
            }
        }
        return result;
    }

    private class ItemHolder {
        // 图
        ImageView bgImage;
        // 标题
        TextView memberTitle;
        TextView memberNamelbl;
        TextView memberPricelbl;
        TextView typeMoneyy2;
        TextView memberMemo;
        // 操作
        Button buybtn;
    }
    public interface Callback {
        // 操作
        void click(View v);
    }
}
