/*
 * Draws a bottom-bar tab item: an icon, a title, a message badge and a progress view inflated from
 * home_bottombar_nav_item and styled from home_bottombar_nav attributes. Each attribute field uses
 * -1 as "not given", and setActiveStyle swaps the icon, text color and background between their
 * normal and active resources.
 */
package com.elsaro.app.module.home.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elsaro.app.R;
import com.welriza.android.common.utils.DisplayUtils;

import org.apache.commons.lang3.StringUtils;

public class NavImageView extends FrameLayout
{
    protected TextView textView;
    protected TextView messageView;
    protected ImageView iconView;
    protected RelativeLayout myContentView;
    protected View progress;
    private String text;

    private int iconId = -1;

    private int iconActId = -1;

    private int textColor = -1;

    private int textActColor = -1;

    private int bgColor = -1;

    private int bgActColor = -1;

    private float imgHeight;

    private float imgWidth;

    public ImageView getIconView() {
        return iconView;
    }

    public NavImageView(Context context)
    {
        super(context);
        initView();
    }

    public NavImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // Attributes are read by their position in the styleable array, so reordering
        // home_bottombar_nav changes which value lands in which field. Colors are kept as resource
        // ids and resolved through getResources().getColor when applied.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.home_bottombar_nav);
        text = ta.getString(0);
        iconId = ta.getResourceId(6, -1);
        iconActId = ta.getResourceId(7, -1);

        textColor = ta.getResourceId(1, -1);
        textActColor = ta.getResourceId(2, -1);

        bgColor = ta.getResourceId(3, -1);
        bgActColor = ta.getResourceId(4, -1);
        imgHeight = ta.getDimension(9, -1);
        imgWidth = ta.getDimension(10, -1);
        ta.recycle();// 回收

        initView();
    }

    /**
     * In the two-argument constructor this runs after the attribute fields are set; the
     * one-argument constructor leaves them all at -1 and text null, so the icon is hidden and no
     * color or size is changed.
     */
    private void initView()
    {
        myContentView =
            (RelativeLayout)LayoutInflater.from(getContext()).inflate(R.layout.home_bottombar_nav_item,
                null);

        iconView = (ImageView)myContentView.findViewById(android.R.id.icon);

        textView = (TextView)myContentView.findViewById(android.R.id.title);
        textView.setPadding(0, 0, 0, DisplayUtils.dip2px(getContext(), 2));
        messageView = (TextView)myContentView.findViewById(android.R.id.message);
        progress = myContentView.findViewById(android.R.id.progress);

        setText(text);

        if (textColor != -1)
            textView.setTextColor(getResources().getColor(textColor));
        if (bgColor != -1)
            setBackgroundColor(getResources().getColor(bgColor));
        // Sizes arrive in pixels from getDimension and are written into the params of the inflated
        // icon before the content is added to this frame.
        if (imgHeight != -1) {
            iconView.getLayoutParams().height = (int)imgHeight;
        }
        if (imgWidth != -1) {
            iconView.getLayoutParams().width = (int)imgWidth;
        }
        setIcon(iconId);
        FrameLayout.LayoutParams layout =
            new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(myContentView, layout);
    }

    /**
     * Each part switches only when its active resource was given; otherwise it stays as initView
     * set it.
     */
    public void setActiveStyle(boolean isActive)
    {
        if (iconActId != -1)
            setIcon(isActive ? iconActId : iconId);

        if (textActColor != -1)
        {
            int i = isActive ? textActColor : textColor;
            textView.setTextColor(getResources().getColor(i));
        }

        if (bgActColor != -1)
        {
            int i = isActive ? bgActColor : bgColor;
            setBackgroundColor(getResources().getColor(i));
        }
    }

    public void setText(String text)
    {
        textView.setText(text);
    }

    /**
     * -1 hides the icon; any other id is set as the icon's background, not its image source.
     */
    public void setIcon(int resid)
    {
        if (resid == -1)
        {
            iconView.setVisibility(View.GONE);
        } else
        {
            iconView.setVisibility(View.VISIBLE);
            iconView.setBackgroundResource(resid);
        }
    }

    public TextView getMessageView() {
        return messageView;
    }

    /**
     * 设置显示的消息
     *
     * @param text String
     */
    public void setMessage(String text)
    {
        // Blank text and "0" both hide and clear the badge, so a count of "0" shows nothing while
        // "3" shows 3.
        if (StringUtils.isNotBlank(text) && !text.equals("0"))
        {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(text);
        } else
        {
            messageView.setVisibility(View.GONE);
            messageView.setText(null);
        }
    }
}
