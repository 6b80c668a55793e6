/*
 * Title bar that inflates a shared layout into itself and hands its left container, right
 * container and title to protected hooks for subclasses to fill. The title text can come from the
 * my_actionbar styleable attribute; the title image starts hidden. The hooks run inside the
 * constructor, so a subclass's own field initializers have not yet run when its overrides are
 * called.
 */
package com.elsaro.app.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elsaro.app.R;

import org.apache.commons.lang3.StringUtils;

public class MyActionBarView extends FrameLayout {
	protected LayoutInflater myInflater;

	protected LinearLayout myCustRightView;
	protected TextView myTitleView;
	protected ImageView myTitleImg;
	protected LinearLayout myCustLeftView;
	private String barTitle = null;// 欲显示的TitleBar标题

	public MyActionBarView(Context context) {
		super(context);
		init();
	}

	public MyActionBarView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// 获取自定义属性
		TypedArray ta = context.obtainStyledAttributes(attrs,
				R.styleable.my_actionbar);
		// Index 0 is the first attribute of the my_actionbar styleable; the one-argument
		// constructor skips this, so barTitle stays null there.
		barTitle = ta.getString(0);
		ta.recycle();

		init();
	}

	protected void init() {
		myInflater = LayoutInflater.from(getContext());
		// With attachToRoot true the inflated views become children of this bar, which is why
		// findViewById works on this directly.
		myInflater.inflate(R.layout.common_myactionbar,this, true);

		myCustLeftView = (LinearLayout) findViewById(R.id.common_baseactionbar_left);
		onCustLeftViewCreate(myCustLeftView);

		myCustRightView = (LinearLayout) findViewById(R.id.common_baseactionbar_right);
		onCustRightViewCreate(myCustRightView);

		myTitleImg = (ImageView) findViewById(R.id.home_titleimg);
		myTitleView = (TextView) findViewById(R.id.common_baseactionbar_title);
		// Draws the title bold through the paint, whatever typeface is set.
		myTitleView.getPaint().setFakeBoldText(true);
		onCustTitleCreate(myTitleView);
		SetTitleImgVisible(false);
	}

	/**
	 * 左侧视图Inflater预留方法
	 * 
	 * @param myLeftView
	 */
	protected void onCustLeftViewCreate(LinearLayout myLeftView) {

	}

	/**
	 * Title图片是否显示。
	 * 
	 * @param isShow
	 */
	public void SetTitleImgVisible(Boolean isShow) {
		if (isShow) {
			myTitleImg.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE keeps the image's space, so hiding it does not move the title; isShow must
			// not be null, since it is unboxed.
			myTitleImg.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 右侧视图Inflater预留方法
	 * 
	 * @param myRightView
	 */
	protected void onCustRightViewCreate(LinearLayout myRightView) {

	}

	/**
	 * 标题视图Inflater预留方法
	 * 
	 * @param myTitleView
	 */
	protected void onCustTitleCreate(TextView myTitleView) {
		// Null, empty or whitespace-only titles are skipped, leaving the text from the layout
		// unchanged.
		if (StringUtils.isNotBlank(barTitle)) {
			myTitleView.setText(barTitle);
		}
	}
}
