/*
 * Lists a product's parameters as name and value rows. refreshData rebuilds the inner list from
 * scratch on each call, inflating one row per GoodsParam and drawing thin gray lines between rows.
 */
package com.elsaro.app.module.shop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elsaro.app.R;
import com.elsaro.app.manager.LogMgr;
import com.elsaro.app.module.shop.pojo.GoodsParam;

import java.util.List;

public class GoodsDetailParamView extends LinearLayout {

	private LinearLayout listView;
	private LayoutInflater myInflater;

	public GoodsDetailParamView(Context context) {
		super(context);
		initView();
	}

	public GoodsDetailParamView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		myInflater = LayoutInflater.from(getContext());
		myInflater.inflate(R.layout.shop_goods_detail_param, this, true);
		setOrientation(LinearLayout.VERTICAL);
		// Rows and lines go into this inner container rather than into the view itself, so the
		// rest of the inflated layout stays in place.
		listView = (LinearLayout) findViewById(R.id.shop_goods_detail_param_list);
		LogMgr.getInstance(getContext()).logClientInfo("GoodsDetailParamView");
	}

	public void refreshData(List<GoodsParam> datas) {
		// Clearing first makes each call replace the rows instead of adding to them.
		listView.removeAllViews();
		if (datas != null) {
			int i = 0;
			for (GoodsParam data : datas) {
				View view = createItemView(data);
				LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				listView.addView(view, layout);
				// Lines go only between rows: three params give p1, line, p2, line, p3, which is
				// five children. Unlike the comment preview, there is no line before the first
				// row.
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
		listView.addView(line, layout);
	}

	private View createItemView(GoodsParam data) {
		View convertView = myInflater.inflate(R.layout.shop_goods_param_item, null);
		TextView titleView = (TextView) convertView.findViewById(R.id.shop_goods_param_item_title);
		TextView textView = (TextView) convertView.findViewById(R.id.shop_goods_param_item_text);
		titleView.setText(data.getName());
		textView.setText(data.getValue());
		return convertView;
	}

}
