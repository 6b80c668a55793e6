/*
 * Shows a list of JSON items, each labelled by its CITYNAME field, in a popup and reports the
 * tapped item to a caller-supplied callback. The constructor configures the window, inflates its
 * layout and binds its views; initData then loads the "result" array into the inner adapter, and
 * either show method attaches the adapter and displays the popup. Tapping the layout's background
 * view dismisses the popup. Item taps and entries loaded with their CHECKED flag set both go
 * through the one shared callback field.
 */
package com.elsaro.app.module.common.widget.win;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.R;
import com.elsaro.app.common.MainApp;
import com.welriza.android.common.develop.ICallback;
import com.welriza.android.common.pojo.LocationInfo;
import com.welriza.android.common.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class TitlePopup extends PopupWindow implements AdapterView.OnItemClickListener {

	private Context mContext;
	private ListView mListView;

	private Rect mRect = new Rect();
	private final int[] mLocation = new int[2];

	private int mScreenWidth;

	private int mScreenHeight;

	TitleAdapter adapter;
	
	private View background;
	
	private ICallback popupItemCallback;
	
	private TextView titleTextView;
	
	private int popupGravity = Gravity.NO_GRAVITY;
	
	/**
	 * Defaults to a popup filling its parent in both directions.
	 */
	public TitlePopup(Context context) {
		this(context, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
	}
	
	public void setPopupItemCallback(ICallback itemCallback) {
		this.popupItemCallback = itemCallback;
	}
	
	private void initUI() {
		// Needs the content view already set; the constructor calls this only after
		// setContentView.
		mListView = (ListView) getContentView().findViewById(R.id.title_list);
		mListView.setOnItemClickListener(this);
		background = getContentView().findViewById(R.id.station_select_popup_back);
		background.setClickable(true);
		background.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		titleTextView = (TextView) getContentView().findViewById(R.id.shop_goods_brand_filet_title);
	}
	
	public void setTitleText(String text) {
		titleTextView.setText(text);
	}

	/**
	 * 构造函数
	 *
	 * @param context
	 */
	public TitlePopup(Context context, int width, int height) {
		super(context);
		mContext = context;
		// 设置可以获得焦点
		setFocusable(true);
		// 设置可以触摸
		setTouchable(true);
		// 设置可以触摸弹出框以外的区域
		setOutsideTouchable(true);
		// 获得屏幕宽度和高度
		mScreenWidth = DisplayUtils.getScreenWidth(mContext);
		mScreenHeight = DisplayUtils.getScreenHeight(mContext);

		// 设置弹窗的宽度和高度
		setWidth(width);
		setHeight(height);

		setBackgroundDrawable(new BitmapDrawable());
		setContentView(LayoutInflater.from(mContext).inflate(R.layout.title_popup, null));
		adapter = new TitleAdapter(context);
		initUI();
	}
	
	public void initData(JSONObject data) {
		if (data == null) {
			return;
		}
		List<JSONObject> list = new ArrayList<JSONObject>();
		// Each element of the "result" array is copied into a new list, so the adapter gets its
		// own list instance.
		JSONArray js = data.getJSONArray("result");
		for (int i = 0; i < js.size(); i++) {
			JSONObject object = js.getJSONObject(i);
			list.add(object);
		}
		adapter.setDatas(list);
	}

	/**
	 * 显示弹窗列表界面
	 *
	 * @param view
	 */
	public void show(View view) {
		// mRect records the anchor's on-screen bounds; e.g. an anchor at (20, 300) sized 100×40
		// gives (20, 300, 120, 340).
		view.getLocationOnScreen(mLocation);
		mRect.set(mLocation[0], mLocation[1], mLocation[0]
				+ view.getWidth(), mLocation[1] + view.getHeight());
		populateActions();
		showAsDropDown(view);
	}

	public void show(View parent, View view) {
		int[] viewLocation = new int[2];
		int[] parentLocation = new int[2];
		// Uses window coordinates; the popup's y is the parent's bottom edge, e.g. parent top 100
		// and height 120 put it at 220, and its x is the view's left edge.
		view.getLocationInWindow(viewLocation);
		parent.getLocationInWindow(parentLocation);
		mRect.set(parentLocation[0], parentLocation[1], parentLocation[0]
				+ view.getWidth(), parentLocation[1] + parent.getHeight());
		populateActions();
        showAtLocation(view, popupGravity, viewLocation[0], mRect.bottom);
	}
	
	/**
	 * 设置菜单列表
	 */
	private void populateActions() {
		// Attaching the adapter again on every show makes the list rebuild its rows from the
		// current data.
		mListView.setAdapter(adapter); 
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The adapter's item is the JSON object itself; the popup passes itself as the callback's
		// source.
		JSONObject json = (JSONObject) parent.getAdapter().getItem(position);

		if (json != null && popupItemCallback != null) {
			popupItemCallback.onCallback(this, json);
		}
	}

	class TitleAdapter extends BaseAdapter {
		
		Context context;
		List<JSONObject> data ;
		
		public TitleAdapter(Context mContext){
			context = mContext;
		}
		
		public void setDatas(List<JSONObject> datas){
			data = datas ;
			// Entries whose CHECKED flag is true are reported to the callback at once, with the
			// adapter as source, but only when a last location is available.
			LocationInfo locationInfo = MainApp.getLocationMgr().getLastLocationInfo();
			if (locationInfo != null && datas != null) {
				for (JSONObject jo :datas){
					boolean checked = jo.getBooleanValue("CHECKED");
					if (checked) {
						popupItemCallback.onCallback(this, jo);
					}
				}
			}
			notifyDataSetChanged() ;
		};
		
		@Override
		public int getCount() {
			// Reports no rows until data has been set.
			return data==null ? 0 : data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return (long)position;
		}

		@Override
		public View getView(int position, View convert, ViewGroup group) {
			TextView textView = null ;
			// Builds a styled single-line row only when there is no recycled view; a recycled one
			// is reused as is and only its text changes.
			if (null == convert) {
				textView = new TextView(context);
				textView.setTextColor(context.getResources().getColor(R.color.theme_font_black));
				textView.setTextSize(14.0f);
				textView.setGravity(Gravity.LEFT) ;
				textView.setPadding(DisplayUtils.dip2px(context, 16.0f), DisplayUtils.dip2px(context, 15.0f), 0
						, DisplayUtils.dip2px(context, 15.0f));
				textView.setSingleLine(true) ;
			}else{
				textView = (TextView) convert ;
			}
			JSONObject json = (JSONObject) getItem(position);
			String cityName = json.getString("CITYNAME");
			textView.setText(cityName);
			return textView;
		}
	}
}
