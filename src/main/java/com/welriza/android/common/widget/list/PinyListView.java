/*
 * Shows a list of PinySimpleData grouped by sort letter, and creates its own PinyListAdapter to
 * supply the rows. On every scroll it updates a caller-supplied top bar with the first visible
 * row's letter, and slides the bar up as the next letter group arrives. A side bar of letters
 * jumps the list to the first row of the touched letter. setTopBar must be called before the list
 * scrolls with data, because the bar is used without a null check.
 */
package com.welriza.android.common.widget.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.welriza.android.common.R;

import java.util.List;

public class PinyListView extends ListView implements AbsListView.OnScrollListener {
	private PinyListAdapter myAdapter;
	private PinListTopBarView topBar;

	private PinyListSideBarView sideBar;

	public PinyListView(Context context) {
		super(context);
		initView();
	}

	private OnItemClickListener gridItemClickListener;

	public void setGridItemClickListener(OnItemClickListener gridItemClickListener) {
		this.gridItemClickListener = gridItemClickListener;
		myAdapter.setGridItemClickListener(gridItemClickListener);
	}

	public PinyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	/**
	 * Both constructors run this, so the adapter exists before any setter that forwards to it is
	 * called.
	 */
	private void initView() {
		myAdapter = new PinyListAdapter(getContext());
		this.setAdapter(myAdapter);
		this.setOnScrollListener(this);
	}

	public void setDatas(List<PinySimpleData> datas) {
		myAdapter.setDatas(datas);
	}

	public void setTopBar(PinListTopBarView topBar) {
		this.topBar = topBar;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		updateTopoBar();
	}

	private void updateTopoBar() {
		// 获取数据
		if (myAdapter.getCount() > 0) {
			int firstPos = this.getFirstVisiblePosition();
			PinySimpleData data = (PinySimpleData) myAdapter.getItem(firstPos);
			// 获取后一个数据
			PinySimpleData nextData = (PinySimpleData) myAdapter.getItem(firstPos + 1);
			// 控制顶部条移动
			MarginLayoutParams params = (MarginLayoutParams) topBar.getLayoutParams();
			int headerCount = this.getHeaderViewsCount();

			// 头部条在屏幕上的位移
			View firstView = this.getChildAt(headerCount);
			if (firstView != null) {
				int bottom = firstView.getBottom();
				int topBarH = topBar.getHeight();
				// When the first row's bottom edge rises above the bar's height and the next row
				// starts a new letter, the bar is shifted up by the overlap; for example, bottom
				// 30 and bar height 50 give a topMargin of -20.
				if (bottom < topBarH) {
					if (!nextData.getSortLetters().equals(data.getSortLetters())) {
						params.topMargin = bottom - topBarH;
						topBar.setLayoutParams(params);
					}

				} else {
					params.topMargin = 0;
					topBar.setLayoutParams(params);
				}
			}

			// 控制显示内容
			TextView textView = (TextView) topBar.findViewById(R.id.com_widget_pinylist_topbar_text);
			textView.setText(data.getSortLetters());
		}
	}

	public void setSideBar(PinyListSideBarView sideBar) {
		this.sideBar = sideBar;
		sideBar.setOnTouchingLetterChangedListener(new PinyListSideBarView.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = myAdapter.getPositionForSection(s.charAt(0));
				// A result of -1 means no row has that letter, so the list stays where it is.
				if (position != -1) {
					PinyListView.this.setSelection(position);
				}
			}
		});
	}

	public void setCarSharp(int sharp) {
		myAdapter.setCarSharp(sharp);
	}
}
