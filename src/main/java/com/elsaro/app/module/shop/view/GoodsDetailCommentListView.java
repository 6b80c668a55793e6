/*
 * Fills this LinearLayout with one inflated row per GoodsComment, as a short comment preview with
 * thin gray lines between the rows. Each setData call creates the rows anew, with no recycling.
 */
package com.elsaro.app.module.shop.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elsaro.app.R;
import com.elsaro.app.module.common.view.StarView;
import com.elsaro.app.module.shop.pojo.GoodsComment;

import java.util.List;

public class GoodsDetailCommentListView extends LinearLayout {

	private LayoutInflater myLayoutInflater;

	public GoodsDetailCommentListView(Context context) {
		super(context);
		initView();
	}

	public GoodsDetailCommentListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		myLayoutInflater = LayoutInflater.from(getContext());
	}

	public void setData(List<GoodsComment> datas) {
		// Each call starts from empty, so calling again with a new list replaces the rows instead
		// of adding to them.
		removeAllViews();
		if (datas != null) {
			int i = 0;
			for (GoodsComment data : datas) {
				// Lines go before the first row and between rows, never after the last: three
				// comments give line, c1, line, c2, line, c3, which is six children. A null or
				// empty list leaves no children.
				if (i == 0) {
					addSeparator();
				}
				View view = createItemView(data);
				addView(view);
				if (i != (datas.size() - 1)) {
					addSeparator();
				}
				i++;
			}
		}
	}

	private void addSeparator() {
		ImageView line = new ImageView(getContext());
		line.setBackgroundColor(getResources().getColor(R.color.thingray));
		// Each line is 1 pixel high at full width, with pixel margins of 10, 2, 10, 2.
		LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
		layout.setMargins(10, 2, 10, 2);
		addView(line, layout);
	}

	private View createItemView(GoodsComment data) {
		View view = myLayoutInflater.inflate(R.layout.shop_goods_comment_item, null);
		TextView userView = (TextView) view.findViewById(R.id.shop_goods_comment_username);
		TextView addTimeView = (TextView) view.findViewById(R.id.shop_goods_comment_addtime);
		TextView contentView = (TextView) view.findViewById(R.id.shop_goods_comment_content);
		StarView starView = (StarView) view.findViewById(R.id.shop_goods_comment_star);
		starView.setStarSize(10);
		// Unlike the full list, comment text here is cut to two lines that end in an ellipsis.
		contentView.setMaxLines(2);
		contentView.setEllipsize(TextUtils.TruncateAt.END);

		starView.setScore(data.getCommentRank());
		userView.setText(data.getUserName());
		addTimeView.setText(data.getAddTime());
		contentView.setText(data.getContent());
		return view;
	}
}
