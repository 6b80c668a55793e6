/*
 * Star-rating row whose stars are the FontAwesomeText children of the common_star layout. setScore
 * picks an icon and color for each star from a decimal score. setStarColor and setStarSize restyle
 * every star at once. Every child of the group must be a FontAwesomeText, or the cast in initView
 * fails.
 */
package com.elsaro.app.module.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.beardedhen.androidbootstrap.FontAwesomeText;
import com.elsaro.app.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class StarView extends LinearLayout {
	private static final int STAR_COLOR_FULL = R.color.bbutton_warning;
	private static final int STAR_COLOR_HALF_GT = R.color.bbutton_warning;
	private static final int STAR_COLOR_HALF_LT = R.color.bbutton_warning;
	/**
	 * Empty stars use the same filled icon as full ones and differ only by this gray color.
	 */
	private static final int STAR_COLOR_EMPTY = R.color.thingray;

	private static final String STAR_ICON_FULL = "fa-star";
	private static final String STAR_ICON_HALF_GT = "fa-star-half-o";
	/**
	 * Despite its name, this outline icon marks a star filled less than halfway.
	 */
	private static final String STAR_ICON_HALF_LT = "fa-star-o";
	private static final String STAR_ICON_EMPTY = "fa-star";

	private LinearLayout starGroupView;
	/**
	 * The number of stars comes from the layout's child count, not from a constant.
	 */
	private List<FontAwesomeText> starViewList;

	public StarView(Context context) {
		super(context);
		initView();
	}

	public StarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.common_star, this,
				true);
		starGroupView = (LinearLayout) findViewById(R.id.common_star_group);

		starViewList = new ArrayList<FontAwesomeText>();
		for (int i = 0; i < starGroupView.getChildCount(); i++) {
			FontAwesomeText starView = (FontAwesomeText) starGroupView
					.getChildAt(i);
			starViewList.add(starView);
		}
	}

	/**
	 * 设置星级颜色
	 * 
	 * @param color
	 *            颜色ID
	 */
	public void setStarColor(final int color) {
		if (starViewList.size() > 0) {
			// 修改文本颜色
			for (FontAwesomeText starView : starViewList) {
				// setScore sets the color of every star again, so a color set here lasts only
				// until the next setScore.
				starView.setTextColor(getResources().getColor(color));
			}
		}
	}

	/**
	 * 设置星级大小
	 * 
	 * @param size
	 *            大小
	 */
	public void setStarSize(final int size) {
		if (starViewList.size() > 0) {
			for (FontAwesomeText starView : starViewList) {
				// 修改文本大小
				starView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
			}
		}
	}

	/**
	 * 设置星级评分
	 * 
	 * @param score
	 *            评分 3.6 形式
	 */
	public void setScore(final float score) {
		// First rounds to two decimals, so a value such as 3.6 given as a float becomes 3.60
		// before the comparisons.
		float fscore = (new BigDecimal(score)).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
		FontAwesomeText starView;
		for (int i = 0; i < starViewList.size(); i++) {
			starView = starViewList.get(i);
			// sv is how much of star i the score covers and ssv is that amount minus half a star.
			// For 3.6: stars 0 to 2 have sv ≥ 1 and are full; star 3 has sv 0.6 and ssv 0.1, so it
			// gets the half icon; star 4 has sv -0.4 and is empty. For 3.3, star 3 has ssv -0.2
			// and gets the outline icon instead.
			float sv = fscore - i;
			float ssv = fscore - (i + 0.5f);
			// A score of 0 or less leaves every star empty, and a score at or above the star count
			// fills them all.
			if (sv <= 0) {
				// 修改文本图标
				starView.setIcon(STAR_ICON_EMPTY);
				// 修改文本颜色
				starView.setTextColor(getResources().getColor(
						STAR_COLOR_EMPTY));
			} else if (sv >= 1) {
				// 修改文本图标
				starView.setIcon(STAR_ICON_FULL);
				// 修改文本颜色
				starView.setTextColor(getResources().getColor(
						STAR_COLOR_FULL));
			} else if (ssv < 0) {
				// 修改文本图标
				starView.setIcon(STAR_ICON_HALF_LT);
				// 修改文本颜色
				starView.setTextColor(getResources().getColor(
						STAR_COLOR_HALF_LT));
			} else if (ssv >= 0) {
				// 修改文本图标
				starView.setIcon(STAR_ICON_HALF_GT);
				// 修改文本颜色
				starView.setTextColor(getResources().getColor(
						STAR_COLOR_HALF_GT));
			}
		}
	}

}
