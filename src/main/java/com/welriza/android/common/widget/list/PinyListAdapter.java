/*
 * Binds rows of PinySimpleData kept sorted by their sort letters, showing a letter header above
 * the first row of each group. setDatas stores the list and notifyDataSetChanged sorts it in place
 * before notifying, so the caller's own list is reordered too. Each row shows either plain content
 * or a nested grid that a HotListAdapter fills with the item's children, and taps in any nested
 * grid come back through onItemClick to the listener from setGridItemClickListener.
 */
package com.welriza.android.common.widget.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welriza.android.common.R;
import com.welriza.android.common.http.ImageReq;
import com.welriza.android.common.utils.ImageUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PinyListAdapter extends BaseAdapter implements android.widget.AdapterView.OnItemClickListener {

	private Context myContext;
	private List<PinySimpleData> datas;

	/**
	 * Row layout choice: 1 picks the normal item layout, any other value the smaller one. Read
	 * only when a row is inflated, so recycled rows keep the layout they were built with.
	 */
	private int sharp = 1;
	private AdapterView.OnItemClickListener gridItemClickListener;

	public PinyListAdapter(Context context) {
		myContext = context;
	}

	public void setGridItemClickListener(AdapterView.OnItemClickListener gridItemClickListener) {
		this.gridItemClickListener = gridItemClickListener;
	}

	@Override
	public int getCount() {
		return datas == null ? 0 : datas.size();
	}

	@Override
	public Object getItem(int position) {
		// Requires a non-null list from setDatas; getCount alone tolerates null.
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they move when sorting reorders items.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Holder holder;
		if (convertView == null) {
			holder = new Holder();
			if (sharp == 1) {
				convertView = LayoutInflater.from(this.myContext).inflate(R.layout.com_widget_pinylist_item, null);
			} else {
				convertView = LayoutInflater.from(this.myContext).inflate(R.layout.com_widget_pinylist_item_smaller,
						null);
			}
			holder.imageView = (ImageView) convertView.findViewById(android.R.id.icon);
			holder.titleView = (TextView) convertView.findViewById(android.R.id.title);
			holder.letterTextView = (TextView) convertView.findViewById(R.id.com_widget_pinylist_topbar_text);
			holder.letterView = (LinearLayout) convertView.findViewById(R.id.com_widget_pinylist_topbar);
			holder.contextView = convertView.findViewById(R.id.context);
			holder.gridView = (GridView) convertView.findViewById(R.id.grid);
			// Each new row gets one HotListAdapter; later binds reuse it and only swap its data.
			holder.gridView.setAdapter(new HotListAdapter(myContext));
			// Every nested grid shares this adapter as listener, so the forwarded parent is the
			// nested grid and position counts within it.
			holder.gridView.setOnItemClickListener(this);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		PinySimpleData data = (PinySimpleData) getItem(position);

		// A null image hides the image view.
		if (data.getImg() != null) {
			holder.imageView.setVisibility(View.VISIBLE);
			ImageReq req = new ImageReq(holder.imageView, data.getImg());
			ImageUtils.get(myContext, req);
		} else {
			holder.imageView.setVisibility(View.GONE);
		}

		// An item with children swaps its content view for the nested grid.
		if (data.getChildren() != null) {
			holder.contextView.setVisibility(View.GONE);
			holder.gridView.setVisibility(View.VISIBLE);
			HotListAdapter gridAdapter = (HotListAdapter) holder.gridView.getAdapter();
			gridAdapter.setDatas(data.getChildren());
		} else {
			holder.contextView.setVisibility(View.VISIBLE);
			holder.gridView.setVisibility(View.GONE);
		}

		holder.titleView.setText(data.getText());
		// Header shows only on the first row sharing this leading character. Example: sorted
		// letters "@", "A", "A", "B" give headers at positions 0, 1 and 3.
		int section = getSectionForPosition(position);
		if (position == getPositionForSection(section)) {
			holder.letterView.setVisibility(View.VISIBLE);
			holder.letterTextView.setText(data.getSortLetters());
		} else {
			holder.letterView.setVisibility(View.GONE);
		}

		return convertView;
	}

	public void setDatas(List<PinySimpleData> datas) {
		this.datas = datas;
		this.notifyDataSetChanged();
	}

	/**
	 * Section is the char code of the first sort character, e.g. "A" gives 65; sort letters must
	 * be non-empty.
	 */
	public int getSectionForPosition(int position) {
		return this.datas.get(position).getSortLetters().charAt(0);
	}

	/**
	 * Linear scan for the first row whose uppercased first character equals section, or -1 if
	 * none; each bound row pays one scan.
	 */
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			String sortStr = datas.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}

		return -1;
	}

	@Override
	public void notifyDataSetChanged() {
		// Null data skips sorting, so setDatas(null) still notifies and the list shows zero rows.
		if (datas != null) {
			Collections.sort(datas, new PinyComparator());
		}
		super.notifyDataSetChanged();
	}

	private class PinyComparator implements Comparator<PinySimpleData> {

		@Override
		public int compare(PinySimpleData o1, PinySimpleData o2) {
			// "@" sorts first, then "热门", then the rest in string order, and "#" last.
			int i = rank(o1.getSortLetters()) - rank(o2.getSortLetters());
			if (i == 0) {
				i = o1.getSortLetters().compareTo(o2.getSortLetters());
			}
			return i;
		}

		/**
		 * Only whole-string matches get special ranks, so "#A" ranks 2 like normal letters.
		 * Example: "#" versus "A" gives 3 - 2 = 1, placing "A" first.
		 */
		private int rank(String letters) {
			if (letters.equals("@")) {
				return 0;
			}
			if (letters.equals("热门")) {
				return 1;
			}
			if (letters.equals("#")) {
				return 3;
			}
			return 2;
		}

	}

	/**
	 * Row views cached in the view's tag so recycled rows skip findViewById.
	 */
	private class Holder {
		private ImageView imageView;
		private TextView titleView;
		private TextView letterTextView;
		private LinearLayout letterView;
		private View contextView;
		private GridView gridView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (gridItemClickListener != null) {
			this.gridItemClickListener.onItemClick(parent, view, position, id);
		}
	}

	/**
	 * Takes effect only for rows inflated after the call.
	 */
	public void setCarSharp(int sharp) {
		this.sharp = sharp;
	}
}
