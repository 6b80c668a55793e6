/*
 * An expandable nested list holding three station selector views, a service-item anchor view, two
 * message codes and a delete callback. Both constructors run initView, which sets nothing, and the
 * two getters return whatever the selector fields currently hold.
 */
package com.elsaro.app.module.mine.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.elsaro.app.module.station.view.StationSelectorView;
import com.welriza.android.common.develop.ICallback;
import com.welriza.android.common.widget.list.NestExpandListView;

public class MineCartListView extends NestExpandListView {
		// 店内选中框
		private StationSelectorView shopStationSelector;
		// 扩圈选中框
		private StationSelectorView focusStationSelector;
		// 选中店的服务项目选中框
		private StationSelectorView selectStationSelector;
		private View serviceItemViewAnchor;
		private static final int WHAT_SET_CART_NUMBER = 1;
		private static final int WHAT_SET_CART_STATION = 2;
		
		private ICallback deleteCallback;

		public StationSelectorView getShopStationSelector() {
			return shopStationSelector;
		}

		public StationSelectorView getFocusStationSelector() {
			return focusStationSelector;
		}

		public void setDeleteCallback(ICallback delteCallback) {
			// Stores the callback, replacing any one set before.
			this.deleteCallback = delteCallback;
		}

		public MineCartListView(Context context) {
			super(context);
			initView();
		}

		public MineCartListView(Context context, AttributeSet attrs) {
			super(context, attrs);
			initView();
		}

		private void initView() {
		}

		
	
}
