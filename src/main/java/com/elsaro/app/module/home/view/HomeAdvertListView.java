/*
 * Vertical LinearLayout that builds a stack of advert rows directly from a JSON array, with no
 * adapter. setDatas stores the array, removes the old children, then calls getView for each index.
 * getView picks a layout from ITEMTYPE: 1 gives a single advert with image, text and coloured
 * tags, 2 gives a left/right pair, and anything else gives an empty placeholder View. Images load
 * through ImageUtils. A tap on an advert calls JSMgr.toAct with its PATH and its JSON object.
 */
package com.elsaro.app.module.home.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.R;
import com.elsaro.app.manager.EnvMgr;
import com.elsaro.app.manager.JSMgr;
import com.elsaro.app.util.TagUtils;
import com.elsaro.app.util.UrlUtils;
import com.welriza.android.common.http.ImageReq;
import com.welriza.android.common.utils.ImageUtils;

/**
 * 首页广告列表
 */
public class HomeAdvertListView extends LinearLayout {
    private LayoutInflater mInflater;
    private Context context;

    /**
     * getView indexes into this array, so setDatas must assign it before building rows.
     */
    private JSONArray datas;

    /**
     * Created once in init and shared by every row's click listener.
     */
    private JSMgr jsMgr;

    public HomeAdvertListView(Context context) {
        this(context, null);
    }

    public HomeAdvertListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private void init() {
        jsMgr = new JSMgr(getContext());
        mInflater = LayoutInflater.from(context);
        setOrientation(LinearLayout.VERTICAL);
    }


    private void removeView() {
        // Starts at getChildCount(), one past the last index, where getChildAt returns null and
        // the null check skips it. Going downward keeps the remaining lower indices valid as
        // children are removed.
        for (int i = getChildCount(); i >= 0; i--) {
            View v = getChildAt(i);
            if (v != null) {
                removeViewAt(i);
            }
        }
    }

    public void setDatas(JSONArray datas) {
        this.datas = datas;
        removeView();
        // A null array leaves the layout empty after the old rows are cleared.
        if (datas != null) {
            for (int i = 0; i < datas.size(); i++) {
                View v = getView(i);
                if (v != null) {
                    // Each row fills the width and takes its own content height.
                    LinearLayout.LayoutParams ps = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    addView(v, ps);
                }
            }
        }
    }


    public View getView(int position) {
        View view = null;
        // position must be below datas.size() and datas must be non-null.
        JSONObject obj = datas.getJSONObject(position);

        // getIntValue yields 0 for a missing key, so an absent ITEMTYPE, like 3 or any other
        // value, produces the blank placeholder.
        if (obj.getIntValue("ITEMTYPE") == 1) {
            view = getOneView(obj);
        } else if (obj.getIntValue("ITEMTYPE") == 2) {
            view = getTwoView(obj);
        }
        if (view == null) {
            view = new View(getContext());
        }
        return view;
    }

    private View getOneView(final JSONObject obj) {
        ViewHolderoOne holder = new ViewHolderoOne();
        View convertView;
        convertView = mInflater.inflate(R.layout.home_advertlist_item_one, null);
        holder.one_img = (ImageView) convertView.findViewById(R.id.home_adver_one_img);
        holder.one_title = (TextView) convertView.findViewById(R.id.home_adver_one_title);
        holder.one_content = (TextView) convertView.findViewById(R.id.home_adver_one_content);

        holder.tags = (LinearLayout) convertView.findViewById(R.id.home_tag_layout);
        holder.one_title.setText(obj.getString("TITLE"));
        holder.one_content.setText(obj.getString("CONTENT"));
        // The full URL is the image server prefix plus the relative IMG_URL; type-2 items go
        // through UrlUtils.getImgUrl instead.
        String url = EnvMgr.getImageServerCtx() + obj.getString("IMG_URL");
        ImageReq req = new ImageReq(holder.one_img, url);
        ImageUtils.get(context, req);


        // TAG is optional. Each entry adds one inflated label with TEXT, and TagUtils picks its
        // background from COLOR.
        JSONArray ja = obj.getJSONArray("TAG");
        if (ja != null) {
            for (int i = 0; i < ja.size(); i++) {
                JSONObject jo = ja.getJSONObject(i);
                String text = jo.getString("TEXT");
                String color = jo.getString("COLOR");
                View v = mInflater.inflate(R.layout.home_advert_list_tag, null);
                TextView t = (TextView) v.findViewById(R.id.home_advert_list_tag);
                t.setText(text);
                t.setBackgroundResource(TagUtils.getTagBackground(color));
                holder.tags.addView(v);
            }
        }

        // PATH is captured as final for the listener, which passes it and the whole row object to
        // JSMgr.
        final String path = obj.getString("PATH");
        convertView.setClickable(true);
        convertView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                jsMgr.toAct(path, obj);
            }
        });
        return convertView;
    }

    /**
     * The holders are only local helpers while building a row; they are never stored as tags or
     * reused.
     */
    class ViewHolderoOne {
        ImageView one_img;
        TextView one_title;
        TextView one_content;
        View one_view;
        LinearLayout tags;
    }

    class ViewHolderTwo {
        ImageView two_img_l;
        ImageView two_img_r;
        TextView two_title_l;
        TextView two_title_r;
        TextView two_content_l;
        TextView two_content_r;
        View two_view;
        View two_view_l;
        View two_view_r;
    }


    private View getTwoView(final JSONObject obj) {
        ViewHolderTwo holder = new ViewHolderTwo();
        View convertView;
        convertView = mInflater.inflate(R.layout.home_advertlist_item_two, null);
        holder.two_img_l = (ImageView) convertView.findViewById(R.id.home_adver_two_l_img);
        holder.two_img_r = (ImageView) convertView.findViewById(R.id.home_adver_two_r_img);
        holder.two_title_l = (TextView) convertView.findViewById(R.id.home_adver_two_l_title);
        holder.two_title_r = (TextView) convertView.findViewById(R.id.home_adver_two_r_title);
        holder.two_content_l = (TextView) convertView.findViewById(R.id.home_adver_two_l_content);
        holder.two_content_r = (TextView) convertView.findViewById(R.id.home_adver_two_r_content);
        holder.two_view_l = convertView.findViewById(R.id.home_adver_two_l);
        holder.two_view_r = convertView.findViewById(R.id.home_adver_two_r);


        // The L and R halves are filled independently. A missing half gets no text, image or click
        // listener and keeps the inflated layout as is.
        final JSONObject LJson = obj.getJSONObject("L");
        if (LJson != null) {
            holder.two_title_l.setText(LJson.getString("TITLE"));
            // Body text comes from EXPLAIN here, not CONTENT as in type-1 rows.
            holder.two_content_l.setText(LJson.getString("EXPLAIN"));
            String Limg = LJson.getString("IMG_URL");
            Limg = UrlUtils.getImgUrl(Limg);
            ImageReq reqL = new ImageReq(holder.two_img_l, Limg);
            ImageUtils.get(context, reqL);
            final String pathL = LJson.getString("PATH");
            holder.two_view_l.setClickable(true);
            holder.two_view_l.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    jsMgr.toAct(pathL, LJson);
                }
            });
        }

        final JSONObject RJson = obj.getJSONObject("R");
        if (RJson != null) {
            holder.two_title_r.setText(RJson.getString("TITLE"));
            holder.two_content_r.setText(RJson.getString("EXPLAIN"));
            String Rimg = RJson.getString("IMG_URL");
            Rimg = UrlUtils.getImgUrl(Rimg);
            ImageReq reqR = new ImageReq(holder.two_img_r, Rimg);
            ImageUtils.get(context, reqR);
            final String pathR = RJson.getString("PATH");
            holder.two_view_r.setClickable(true);
            holder.two_view_r.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    jsMgr.toAct(pathR, RJson);
                }
            });
        }
        return convertView;
    }
}
