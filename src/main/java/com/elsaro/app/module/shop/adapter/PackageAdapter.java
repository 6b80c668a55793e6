/*
 * Binds package rows from a list of fastjson objects. setData keeps the caller's list and redraws.
 * getView reuses rows through ItemHolder and fills in the name, thumbnail, struck-through original
 * price, sale price, sold and remaining counts, and up to three item lines. Rows whose
 * STOCK_NUMBER is zero or less get a gray price and the sold-out image.
 */
package com.elsaro.app.module.shop.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.R;
import com.elsaro.app.manager.EnvMgr;
import com.welriza.android.common.http.ImageReq;
import com.welriza.android.common.utils.ImageUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

//套餐的适配器
public class PackageAdapter extends BaseAdapter {
	private DecimalFormat df;
	private List<JSONObject> datas;
	private Context  context;
	public PackageAdapter(Context context) {
		super();
		 df = new DecimalFormat("0.00");
		 this.context =context;
	}
	
	/**
	 * Stores the given list itself rather than a copy, so later changes to it and cleanDatas act
	 * on that same list.
	 */
	public void setData(List<JSONObject> data){
		this.datas = data;
		notifyDataSetChanged();
	}
	
	/**
	 * Never returns null: before setData it returns a new empty list, and adding to that list adds
	 * no rows.
	 */
	public List<JSONObject> getData(){
		return datas == null ? new ArrayList<JSONObject>() : datas;
	}
	
	@Override
	public int getCount() {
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
	public View getView(int position, View view, ViewGroup parent) {
		ItemHolder holder = null;
		 Double mtprice;
		 Double saprice;
		// The sold-out image is hidden when the row is created; after that, each bind sets it
		// according to stock.
		if(view==null){
			holder = new ItemHolder();
			view = LayoutInflater.from(context).inflate(R.layout.shop_package_item, null);
			holder.packageName = (TextView)view.findViewById(R.id.package_name);
			holder.marketPrice = (TextView)view.findViewById(R.id.market_price);
			holder.salePrice = (TextView)view.findViewById(R.id.sale_price);
			holder.saledCount = (TextView)view.findViewById(R.id.saledcount);
			holder.leftCount = (TextView)view.findViewById(R.id.leftcount);
			holder.menuOne = (TextView)view.findViewById(R.id.menu1);
			holder.menuTwo = (TextView)view.findViewById(R.id.menu2);
			holder.menuThree = (TextView)view.findViewById(R.id.menu3);
			holder.packageImage = (ImageView)view.findViewById(R.id.package_image);
			holder.emptyImage = (ImageView)view.findViewById(R.id.saled_empty);
			holder.emptyImage.setVisibility(View.GONE);
			view.setTag(holder);
		}else{
			holder = (ItemHolder)view.getTag();
		}
		JSONObject jsonObject =  (JSONObject) getItem(position);
		// The thumbnail URL is always the image server context, a slash and GOODS_THUMB;
		// ico_err_picture is shown when loading fails.
		ImageReq req = new ImageReq(holder.packageImage, EnvMgr.getImageServerCtx() +"/"+ jsonObject.getString("GOODS_THUMB"));
		req.setFailedBitmap(R.drawable.ico_err_picture);
		ImageUtils.get(context, req);
		holder.packageName.setText(jsonObject.getString("GOODS_NAME"));
		// MARKET_PRICE and SHOP_PRICE are read as strings, parsed, and formatted with two
		// decimals, e.g. "128.5" shows as 原价：￥128.50.
		mtprice = Double.valueOf(jsonObject.getString("MARKET_PRICE"));
		holder.marketPrice.setText("原价：￥"+df.format(mtprice));
		holder.marketPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			 
		
		holder.saledCount.setText("已售 "+ jsonObject.getIntValue("DISPLAY_SALEDNUM")+"份");
		saprice = Double.valueOf(jsonObject.getString("SHOP_PRICE"));
		// Example: STOCK_NUMBER 5 gives "还剩 5 份" with the sold-out image hidden; 0 gives "还剩0 份",
		// a gray price and the sold-out image.
		if (jsonObject.getIntValue("STOCK_NUMBER")>0) {
			holder.salePrice.setText("￥"+df.format(saprice));
			holder.leftCount.setText("还剩 "+jsonObject.getIntValue("STOCK_NUMBER")+" 份");
			holder.emptyImage.setVisibility(View.GONE);
		}else {
			holder.salePrice.setTextColor(view.getResources().getColor(R.color.theme_font_gray));
			holder.salePrice.setText("￥"+df.format(saprice));
			holder.leftCount.setText("还剩"+jsonObject.getIntValue("STOCK_NUMBER")+" 份");
			holder.emptyImage.setVisibility(View.VISIBLE);
		}
		// Only the first three ITEMS entries are shown; menu texts are cleared first, so a recycled
		// row with fewer entries shows none of the old ones.
		List<String> contents = 	(List<String>) jsonObject.get("ITEMS");
		holder.menuOne.setText("");
		holder.menuTwo.setText("");
		holder.menuThree.setText("");
		if (contents!=null && contents.size()>0) {
			holder.menuOne.setText(contents.get(0));
			if (contents.size()>1) {
				holder.menuTwo.setText(contents.get(1));
			}
			if (contents.size()>2) {
				holder.menuThree.setText(contents.get(2));
			}
		}
		return view;
	}
	/**
	 * Clears the list held since setData, which is the caller's own list.
	 */
	public void cleanDatas(){
		if(datas!=null){
			datas.clear();
		}
	}
	
/**
 * Child views of one package row, kept as the row's tag.
 */
class ItemHolder{
	TextView packageName;
	TextView marketPrice;
	TextView salePrice;
	TextView saledCount;
	TextView leftCount;
	TextView menuOne;
	TextView menuTwo;
	TextView menuThree;
	ImageView packageImage;
	ImageView emptyImage;//卖完了
}
}
