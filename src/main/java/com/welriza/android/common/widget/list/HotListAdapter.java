/*
 * Adapter for a grid of SimpleData items that shows each item's text in the title TextView of one
 * layout.
 */
package com.welriza.android.common.widget.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welriza.android.common.R;

import java.util.List;

/**
 * 拼音列表行里的子项表格（如热门），每格显示一个子项的文字。
 */
public class HotListAdapter extends BaseAdapter {
	private Context myContext;
	private List<SimpleData> datas;

	public HotListAdapter(Context context) {
		myContext = context;
	}

	/**
	 * The list is kept as given. Changes to it show up only after notifyDataSetChanged.
	 */
	public void setDatas(List<SimpleData> datas) {
		this.datas = datas;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list shows an empty grid.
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
		if (convertView == null) {
			// A new row is inflated only when there is none to reuse. The layout must contain a
			// TextView with the id android.R.id.title.
			convertView = LayoutInflater.from(myContext).inflate(R.layout.com_widget_hot_item, parent, false);
		}
		((TextView) convertView.findViewById(android.R.id.title)).setText(datas.get(position).getText());
		return convertView;
	}
}
