/*
 * Shows a goods list with a row of sort tabs above it, and passes item taps to an outside
 * callback. Construction inflates R.layout.shop, wires up the GoodsListView and collects the top
 * bar's children in layout order, so a tab's position in topbarItems is its sort index. Tab clicks
 * and doBrandFilterQuery both change the list's GoodsQueryParam and then ask the list to reload.
 * lastSortIdx, shared between doSortQuery calls, decides whether a repeat tap reloads or flips the
 * price direction.
 */
package com.elsaro.app.module.shop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.R;
import com.elsaro.app.common.CarInfo;
import com.elsaro.app.common.MainApp;
import com.elsaro.app.module.shop.pojo.GoodsQueryParam;
import com.welriza.android.common.develop.ICallback;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 商品列表
 */
public class ShopView extends FrameLayout implements AdapterView.OnItemClickListener, View.OnClickListener {
	private GoodsListView resultList;
	private LinearLayout topbarView;
	private List<LinearLayout> topbarItems;
	
	/**
	 * Index given to the last doSortQuery call. It is -1 until the first call, so the first tap on
	 * any tab counts as a change.
	 */
	private int lastSortIdx = -1;
	
	/**
	 * Handed to the list in initView. The first argument is unboxed from a Boolean: true shows the
	 * no_able_txt view and false hides it.
	 */
	private ICallback iCallback = new ICallback() {
		
		@Override
		public void onCallback(Object... objects) {
			Boolean isAble = (Boolean) objects[0];
			if (isAble) {
				//可品牌为空
				unAbleText.setVisibility(View.VISIBLE);
			} else {
				unAbleText.setVisibility(View.GONE);
			}
		}
	};
	private View unAbleText;

	/**
	 * Receives this view and the tapped row's JSONObject. While it is unset, item taps do nothing.
	 */
	private ICallback itemClickCallback;
	public void setItemClickCallback(ICallback itemClickCallback) {
		this.itemClickCallback = itemClickCallback;
	}
	
	public ShopView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public ShopView(Context context) {
		super(context);
		initView();
	}

	private void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.shop, this, true);
		
		resultList = (GoodsListView) findViewById(R.id.shop_list);
		resultList.setOnItemClickListener(this);
		resultList.setICallback(iCallback);
		unAbleText = findViewById(R.id.no_able_txt);
		initTbar();
	}

	/**
	 * 初始化TopBar
	 */
	private void initTbar(){
		topbarView = (LinearLayout) findViewById(R.id.shop_list_topbar);
		//为了按顺序
		topbarItems = new ArrayList<LinearLayout>();
		// Each top-bar child must be a LinearLayout whose child 0 is an ImageView, because
		// doSortQuery reads it that way.
		for (int i = 0; i < topbarView.getChildCount() ; i++) {
			LinearLayout btnView =  (LinearLayout) topbarView.getChildAt(i);
			topbarItems.add(btnView);
			// The tag lets onClick tell tab views apart from any other view this listener
			// receives.
			btnView.setTag("topbar");
			btnView.setClickable(true);
			btnView.setOnClickListener(this);
		}
	}
	
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	Adapter listAdapter = (Adapter) parent.getAdapter();
    	JSONObject data = (JSONObject) listAdapter.getItem(position);
    	
    	if (itemClickCallback != null) {
    		itemClickCallback.onCallback(ShopView.this, data);
    	}
    }

	@Override
	public void onClick(View v) {
		if ("topbar".equals(v.getTag())) {
			doSortQuery(topbarItems.indexOf(v));
		}
	}

	/**
	 * 切换品牌
	 */
	public void doBrandFilterQuery(int brandId) {
		// Changes the list's own param object in place, so the current sort order survives the
		// refresh.
		GoodsQueryParam queryParam = (GoodsQueryParam) resultList.getQueryParam();
		// A brandId of 0 or less clears the brand filter. A positive id filters on that single
		// brand.
		if (brandId > 0) {
			List<Integer> brandIds = new ArrayList<Integer>();
			brandIds.add(brandId);
			queryParam.setBrandIds(brandIds);
		} else {
			queryParam.setBrandIds(null);
		}
		
		resultList.doRefresh();
	}
	
	public void doSortQuery(int idx) {
		doSortQuery((GoodsQueryParam)resultList.getQueryParam(), idx);
	}
	
	/**
	 * 排序查询
	 * @param queryParam
	 * @param idx
	 */
	public void doSortQuery(GoodsQueryParam queryParam, int idx) {
		// The chosen tab gets the theme background and a visible icon. Every other tab goes
		// transparent, and its icon turns INVISIBLE so it still keeps its space.
		for (int i = 0; i < topbarItems.size(); i++) {
			LinearLayout item = topbarItems.get(i);
			ImageView icon = (ImageView) item.getChildAt(0);
			if (idx == i) {
				boolean needLoad = false;
				
				item.setBackgroundColor(getResources().getColor(R.color.theme_main));
				icon.setVisibility(VISIBLE);
				
				List<String> sortList = new ArrayList<String>();
				// The combined tab (index 0) adds no sort field of its own, so the order is only
				// the two extra terms added below.
				if (idx == 0) {//综合：默认值
					//重复点击此按钮  不刷新
					if(lastSortIdx != idx) {
						needLoad = true;
					}
				} else if (idx == 1) {//价格
					String sortParam = "SHOP_PRICE";
					// The first price tap sorts descending, and each repeat tap flips the
					// direction stored in the icon's tag. For example, the first tap gives
					// "SHOP_PRICE desc,IS_NEW desc,IS_HOT desc" and the next gives "SHOP_PRICE
					// asc,IS_NEW desc,IS_HOT desc".
					if(lastSortIdx != idx) {
						icon.setImageResource(R.drawable.ico_arrow_down_small);
						icon.setTag("desc");
						sortParam += " desc";
					} else {
						String sort = (String) icon.getTag();
						if ("desc".equals(sort)) {
							icon.setImageResource(R.drawable.ico_arrow_up_small);
							icon.setTag("asc");
							sortParam += " asc";
						} else {
							icon.setImageResource(R.drawable.ico_arrow_down_small);
							icon.setTag("desc");
							sortParam += " desc";
						}
					}
					sortList.add(0, sortParam);
					needLoad = true;
				} else if (idx == 2) {
					// Sales sort loads only when switching to it. A repeat tap neither reloads nor
					// changes the order.
					if(lastSortIdx != idx) {
						needLoad = true;
						//销量
						String sortParam = "SALESNUM desc";
						sortList.add(0, sortParam);
					}
				} 
				
				//商品加载
				if(needLoad) {
					// With no param, a new one is built from the current car's cuid parsed as an
					// integer, or 0 when there is no car.
					if (queryParam == null) {
						CarInfo carInfo = MainApp.getCarMgr().getCarInfo();
						int cuid = 0;
						if (carInfo != null) {
							cuid = Integer.parseInt(carInfo.getCuid());
						}
						queryParam = new GoodsQueryParam(cuid);
					}
					
					/** 额外两个排序条件：
						IS_NEW新品优先，IS_HOT热销其次，其他随后；*/
					sortList.add("IS_NEW desc");
					sortList.add("IS_HOT desc");
					queryParam.setOrderBy(StringUtils.join(sortList, ","));
					
					resultList.doQuery(queryParam);
				}
				
			} else {
				item.setBackgroundColor(getResources().getColor(android.R.color.transparent));
				icon.setVisibility(INVISIBLE);
			}
		}	
		// Stored even when nothing was loaded, so the next tap compares against this tab.
		lastSortIdx = idx;
	}

}
