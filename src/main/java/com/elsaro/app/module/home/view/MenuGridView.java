/*
 * Shows menu entries as a four-column grid with 10-pixel spacing, one cell per JSONObject.
 * setDatas swaps in the list and notifies the adapter, which binds each cell's name, icon, hot
 * badge and click action from MENU_NAME, IMG, LOCAL_IMG and ICO_SHOW. A tap on a cell's icon is
 * handed to MenuClickMgr.toAct with that cell's object.
 */
package com.elsaro.app.module.home.view;

import android.animation.LayoutTransition;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.R;
import com.elsaro.app.manager.EnvMgr;
import com.elsaro.app.util.MenuClickMgr;
import com.elsaro.app.util.ResourcesUtil;
import com.elsaro.app.view.ClickDiffusionView;
import com.welriza.android.common.http.ImageReq;
import com.welriza.android.common.utils.ImageUtils;
import com.welriza.android.common.widget.grid.NestGridView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class MenuGridView extends NestGridView {

    private List<JSONObject> datas;
    private List<JSONObject> addDatas;
    private MenuAdapter adapter;
    private MenuClickMgr mgr;
    private Handler handler;
    private Runnable runnable;
    private long time = 50;
    private int index = 0;
    private LayoutTransition mTransition;

    public MenuGridView(Context context) {
        super(context);
        initView();
    }

    public MenuGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    @SuppressLint("NewApi")
    private void initView() {
        setHorizontalSpacing(10);
        setVerticalSpacing(10);
        setSelector(R.color.theme_transpent);
        setNumColumns(4);
        datas = new ArrayList<JSONObject>();
        adapter = new MenuAdapter();
        mgr = MenuClickMgr.getInstance(getContext());
        setAdapter(adapter);
    }

    /**
     * null is ignored and the current list kept; otherwise the given list itself is stored, not
     * copied.
     */
    public void setDatas(List<JSONObject> data) {
        if (data != null) {
            datas = data;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Holds a cell's child views in the cell tag so recycled cells skip findViewById.
     */
    class Holder {
        ImageView menuImg;
        TextView menuName;
        ImageView isHot;
        ClickDiffusionView clickDiffusionView;
    }

    private class MenuAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return datas == null ? 0 : datas.size();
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
            final JSONObject object = (JSONObject) getItem(position);
            Holder holder;
            // Inflating with a null parent means the layout params of the menu_item root are not
            // applied; the grid supplies its own.
            if (convertView == null) {
                holder = new Holder();
                convertView = LayoutInflater.from(getContext()).inflate(
                        R.layout.menu_item, null);
                holder.menuImg = (ImageView) convertView
                        .findViewById(R.id.menu_item_img);
                holder.menuName = (TextView) convertView
                        .findViewById(R.id.menu_item_txt);
                holder.isHot = (ImageView) convertView
                        .findViewById(R.id.is_hot_show);
                holder.clickDiffusionView = (ClickDiffusionView) convertView
                        .findViewById(R.id.menu_item_layout);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            String name = object.getString("MENU_NAME");
            String imgSrc = object.getString("IMG");
            String localImg = object.getString("LOCAL_IMG");
            if (StringUtils.isNotBlank(imgSrc) && !imgSrc.startsWith("http://")
                    && !imgSrc.startsWith("https://")) {
                imgSrc = EnvMgr.getImageServerCtx() + imgSrc;
            }
            ImageReq req = new ImageReq(holder.menuImg, imgSrc);
            // LOCAL_IMG names the local image shown when the download fails.
            req.setFailedBitmap(ResourcesUtil.getImageResources(localImg));
            ImageUtils.get(getContext(), req);
            boolean icoShow = object.getBooleanValue("ICO_SHOW");
            holder.menuName.setText(name);
            // Both branches set visibility because a recycled cell keeps the badge state of the
            // item it showed before; a missing ICO_SHOW reads as false.
            if (icoShow) {
                holder.isHot.setVisibility(View.VISIBLE);
            } else {
                holder.isHot.setVisibility(View.GONE);
            }
            // Reattached on every bind so a recycled cell opens the item now at its position, not
            // the earlier one.
            holder.menuImg.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    mgr.toAct(object);
                }
            });
            return convertView;
        }
    }
}
