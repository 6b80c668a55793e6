/*
 * Builds a full-screen start layout from JSON stored under SHARESTORE_STARTINFO: a background
 * color or stored bitmap, plus one button whose text, colors, placement, margins and padding come
 * from buttonJo. When nothing is stored the frame stays empty; when any step throws, the view
 * passed to the constructor is added instead.
 */
package com.elsaro.app.module.home.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONObject;
import com.welriza.android.common.utils.DisplayUtils;
import com.welriza.android.common.utils.ImageUtils;
import com.welriza.android.common.utils.SpUtils;

public class IndexDynamicView extends FrameLayout {

    /**
     * SpUtils key under which the start layout JSON is read.
     */
    public static final String SHARESTORE_STARTINFO = "sharestore_startinfo";
    Context context;
    /**
     * Fallback content, added only when building the stored layout throws.
     */
    View view;
    private RelativeLayout indexLayout;
    private Button button;

    public IndexDynamicView(Context context, View view) {
        super(context);
        this.context = context;
        this.view = view;
        init();
    }

    @SuppressLint("NewApi")
    private void init() {
        indexLayout = new RelativeLayout(context);
        button = new Button(context);
        JSONObject jo = (JSONObject) SpUtils.getJson(context, SHARESTORE_STARTINFO);
        try {
            if (jo != null) {
                String background = jo.getJSONObject("layoutJo").getString("background");
                // A value starting with # is parsed as a color; anything else is used as a key to
                // a bitmap stored through SpUtils.
                if (background.startsWith("#")) {
                    indexLayout.setBackgroundColor(Color.parseColor(background));
                } else {
                    Bitmap bitmap = SpUtils.getBitmap(context, background);
                    indexLayout.setBackground(ImageUtils.bitmap2Drawable(bitmap));
                }
                JSONObject buttonJo = jo.getJSONObject("buttonJo");
                RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                // Each value is passed to addRule as a RelativeLayout rule verb; 99 means no rule
                // is added.
                int alignParent = buttonJo.getIntValue("alignParent");
                if (alignParent != 99) {
                    param.addRule(alignParent);
                }
                int gravity = buttonJo.getIntValue("gravity");
                if (gravity != 99) {
                    param.addRule(gravity);
                }
                // Both strings hold four comma-separated dip values in left, top, right, bottom
                // order, for example "8,0,8,16"; fewer than four values or a non-integer throws
                // and triggers the fallback view.
                int[] margins = getInts(buttonJo.getString("btnMargins").split(","));
                int[] padding = getInts(buttonJo.getString("btnPadding").split(","));
                param.setMargins(margins[0], margins[1], margins[2], margins[3]);
                button = new Button(context);
                button.setText(buttonJo.getString("btnText"));
                String btnBackground = buttonJo.getString("btnBackground");
                if (btnBackground.startsWith("#")) {
                    button.setBackgroundColor(Color.parseColor(btnBackground));
                } else {
                    Bitmap bitmap = SpUtils.getBitmap(context, btnBackground);
                    button.setBackground(ImageUtils.bitmap2Drawable(bitmap));
                }
                String btnTextColor = buttonJo.getString("btnTextColor");
                button.setTextColor(Color.parseColor(btnTextColor));
                button.setPadding(padding[0], padding[1], padding[2], padding[3]);
                indexLayout.addView(button, param);
                addView(indexLayout);
            }
        } catch (Exception e) {
            addView(view);
            e.printStackTrace();
        }
    }

    /**
     * Converts each string to pixels through DisplayUtils.dip2px; Integer.parseInt rejects
     * surrounding spaces, so "8, 0" throws.
     */
    private int[] getInts(String[] values) {
        int[] ints = new int[values.length];
        for (int i = 0; i < ints.length; i++) {
            ints[i] = DisplayUtils.dip2px(context, Integer.parseInt(values[i]));
        }
        return ints;
    }

}
