/*
 * Shows menu entries as a three-column grid from a list of JSONObjects. setDatas swaps the backing
 * list and asks MenuAdapter to redraw. For each entry, the adapter reads MENU_NAME, IMG, LOCAL_IMG
 * and ICO_SHOW, loads the image with a local fallback, and shows or hides a hot badge. A tap on
 * the image is passed to MenuClickMgr with that entry's object.
 */
package com.elsaro.app.module.mine.view;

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

    private List<JSONObject> datas;      //主要数据
    private List<JSONObject> addDatas;	// 追加数据
    private MenuAdapter adapter;
    private LayoutTransition mTransition;
    private Handler handler;
    private Runnable runnable;
    private long time = 50;
    private int index = 0;
    private MenuClickMgr mgr;
    public MenuGridView(Context context) {
        super(context);
        initView();
    }

    public MenuGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }


    @SuppressLint("NewApi")
    private void initView(){
        setHorizontalSpacing(12);
        setVerticalSpacing(50);
        setSelector(R.color.theme_transpent);
        setNumColumns(3);
        // Starts as an empty list, so the grid shows no cells before setDatas is called.
        datas = new ArrayList<>();
        adapter = new MenuAdapter();
        mgr=MenuClickMgr.getInstance(getContext());
        setAdapter(adapter);
    }

    /**
     * A null argument is ignored and the previous list stays. The given list is stored by
     * reference, so the caller's later edits appear after the next notify.
     */
    public void setDatas(List<JSONObject> data){
        if(data!=null){
            this.datas = data;
            adapter.notifyDataSetChanged();
        }
    }

    class Holder{
        ClickDiffusionView clickDiffusionView;
        ImageView menuImg,isHot;
        TextView menuName;
    }

    private class MenuAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            // Guards against a null list, which would otherwise throw in size().
            return datas == null?0:datas.size();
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
        public View getView(int position, View convertView, ViewGroup parent){
            final JSONObject object = (JSONObject) getItem(position);
            Holder holder;
            // Inflates a cell only when there is no recycled view, and caches its child views in
            // the tag so later binds skip findViewById.
            if(null == convertView){
                holder = new Holder();
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.menu_item, null);
                holder.menuImg = (ImageView) convertView.findViewById(R.id.menu_item_img);
                holder.menuName = (TextView) convertView.findViewById(R.id.menu_item_txt);
                holder.isHot = (ImageView) convertView.findViewById(R.id.is_hot_show);
                holder.clickDiffusionView = (ClickDiffusionView)convertView.findViewById(R.id.menu_item_layout);
                convertView.setTag(holder);
            }else{
                holder = (Holder) convertView.getTag();
            }
            String name = object.getString("MENU_NAME");			//名称
            String imgSrc = object.getString("IMG");				//图片
            String localImg = object.getString("LOCAL_IMG");		//默认图
            // A relative path gets the image server prefix: "/img/a.png" becomes
            // getImageServerCtx() + "/img/a.png". Blank values and absolute http or https URLs
            // pass unchanged.
            if(StringUtils.isNotBlank(imgSrc) && !imgSrc.startsWith("http://") && !imgSrc.startsWith("https://")){
                imgSrc = EnvMgr.getImageServerCtx() + imgSrc;
            }
            //加载图片
            ImageReq req = new ImageReq(holder.menuImg, imgSrc);
            // LOCAL_IMG names the bundled image shown when loading the remote one fails.
            req.setFailedBitmap(ResourcesUtil.getImageResources(localImg));
            ImageUtils.get(getContext(), req);
            // getBooleanValue gives false for a missing key, so an entry without ICO_SHOW hides
            // the badge.
            boolean icoShow = object.getBooleanValue("ICO_SHOW");	//图标

            holder.menuName.setText(name);
            if(icoShow){
                holder.isHot.setVisibility(VISIBLE);
            }else{
                holder.isHot.setVisibility(GONE);
            }
            // The listener is re-set on every bind, because a recycled cell would otherwise keep
            // the previous position's listener; it captures this position's final object.
            holder.menuImg.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    mgr.toAct(object);
                }
            });

            return convertView;
        }

    }
}
