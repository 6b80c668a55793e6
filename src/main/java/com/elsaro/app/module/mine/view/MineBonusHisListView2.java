/*
 * Shows a plain ListView of entries loaded in a single, unpaged request, with an optional message
 * line above them. initView builds the hidden header and installs the adapter. refreshData sends
 * the GET whose reply reaches handler. onInit then fills the header text and passes the result
 * list to the callback and then to the adapter. The adapter delegates row drawing to
 * getGroupItemView, which reads the adapter's array directly, so rows exist only after setDatas
 * has installed one.
 */
package com.elsaro.app.module.mine.view;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.R;
import com.elsaro.app.manager.EnvMgr;
import com.welriza.android.common.develop.ICallback;
import com.welriza.android.common.http.HttpReq;
import com.welriza.android.common.utils.DisplayUtils;
import com.welriza.android.common.utils.HttpUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 我的优惠券使用失效的list 的view
 *
 */
public class MineBonusHisListView2 extends ListView{

	public MineBonusHisListView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public MineBonusHisListView2(Context context) {
		super(context);
		initView();
	}
	
	/**
	 * The header is a vertical LinearLayout holding the message TextView, inset 16dp left and
	 * right and 4dp top and bottom, above a divider line. It starts GONE and is added before
	 * setAdapter, which older platform versions require for header views.
	 */
	protected void initView(){
		
		headView = new TextView(getContext());
		headLayout = new LinearLayout(getContext());
		
		headLayout.setOrientation(LinearLayout.VERTICAL);
		
		LinearLayout.LayoutParams headViewPs = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		headViewPs.gravity = Gravity.CENTER_HORIZONTAL;
		headViewPs.leftMargin = DisplayUtils.dip2px(getContext(), 16);
		headViewPs.rightMargin = DisplayUtils.dip2px(getContext(), 16);
		headViewPs.topMargin = DisplayUtils.dip2px(getContext(), 4);
		headViewPs.bottomMargin = DisplayUtils.dip2px(getContext(), 4);
		headLayout.addView(headView, headViewPs);
		
		View headBottomView = new View(getContext());
		headBottomView.setBackgroundResource(R.color.theme_border);
		// The height of 1 is in raw pixels, not dp.
		LinearLayout.LayoutParams headBottomViewPs = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
		headLayout.addView(headBottomView, headBottomViewPs);
		
		headLayout.setVisibility(View.GONE);
		
		// Passing false makes the header unselectable. ListView wraps the adapter, so
		// getGroupItemView still receives 0 for the first data row.
		this.addHeaderView(headLayout, null, false);
		
		adapter = new MyAdapter();
		this.setAdapter(adapter);
	}
	
	
	protected MyAdapter adapter;
	private TextView headView;
	private LinearLayout headLayout;
	
	protected View getGroupItemView(int position, View convertView, ViewGroup parent){
		
		ViewHolder holder;
		
		if (convertView == null) {
			holder = new ViewHolder();
			
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.mine_bonus_his_list_item2, null);
			
			holder.moneyView1 = convertView.findViewById(R.id.mine_bonus_list_item_money_view);
			holder.moneyView2 = convertView.findViewById(R.id.mine_bonus_list_item_money_view1);
			holder.typeMoney = (TextView) convertView.findViewById(R.id.mine_bonus_list_item_money);
			holder.typeMoney2 = (TextView) convertView.findViewById(R.id.mine_bonus_list_item_money1);
			holder.typeMoneyText = (TextView) convertView.findViewById(R.id.mine_bonus_list_item_money_text);
			holder.typeMoneyText.setTypeface(Typeface.MONOSPACE, Typeface.BOLD_ITALIC);
			holder.typeName = (TextView) convertView.findViewById(R.id.mine_bonus_list_item_typeName);
			holder.bonusMemo = (TextView) convertView.findViewById(R.id.mine_bonus_list_item_bonusMemo);
			holder.expiryDate = (TextView) convertView.findViewById(R.id.mine_bonus_list_item_expiryDate);
			holder.icon = (ImageView) convertView.findViewById(R.id.mine_bonus_list_item_icom);
			
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Reads the adapter's array directly; position is the adapter's own index, with the header
		// already excluded.
		JSONObject jo = adapter.datas.getJSONObject(position);
		
		// getIntValue gives 0 for a missing key, so entries without showType take the else branch.
		int showType = jo.getIntValue("showType");
		
		String money = jo.getString("typeMoney");
		
		// showType 1 shows the second money block with its caption; any other value shows the
		// first block with the amount only. Both visibilities are set on every call because a
		// recycled row may still show the other block.
		if(showType == 1){
			
			
			holder.moneyView2.setVisibility(View.VISIBLE);
			holder.moneyView1.setVisibility(View.GONE);
			
			holder.typeMoney2.setText(money);
			holder.typeMoneyText.setText(jo.getString("typeMoneyText"));
			
			
		}else{
			holder.moneyView2.setVisibility(View.GONE);
			holder.moneyView1.setVisibility(View.VISIBLE);
			
			holder.typeMoney.setText(money);
		}
		
		holder.typeName.setText(jo.getString("typeName"));
		holder.bonusMemo.setText(jo.getString("bonusMemo"));
		
		holder.expiryDate.setText(jo.getString("expiryDate"));
		
		
		
		// useType 1 picks the usable icon; 0, a missing key or any other value picks the overdue
		// icon.
		int useType = jo.getIntValue("useType");
		
		if(useType == 1){
			//可以使用
			holder.icon.setImageResource(R.drawable.mine_bonus_icon_use);
		}else{
			holder.icon.setImageResource(R.drawable.mine_bonus_icon_overdue);
		}
		
        return convertView;
	}
	
	private class ViewHolder{
		View moneyView1;
		TextView typeMoney;
		View moneyView2;
		TextView typeMoneyText;
		TextView typeMoney2;
		TextView typeName;
		TextView bonusMemo;
		TextView expiryDate;
		ImageView icon;
	}
	
	public void refreshData(){
		refreshListData();
	}
	
	@SuppressWarnings("deprecation")
	private void refreshListData(){
		Map<String, String> params = new HashMap<String, String>();
		params.put("type", "1");
		String url = EnvMgr.getAppCtx() + "/BonusAction/auth/queryUserBonusList.do";
		HttpReq req = new HttpReq(url, params);
		req.setShouldCache(false);
		req.setShowMask(true);
		req.setWhat(WHAT_INIT);
		HttpUtils.get(getContext(), req, handler);
	}
	
	private class MyAdapter extends BaseAdapter{
		
		private JSONArray datas;
		
		/**
		 * Replaces the array and notifies the list; getGroupItemView reads this same field.
		 */
		public void setDatas(JSONArray groupData) {
			this.datas = groupData;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// A null array, before the first successful load, counts as empty.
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
	        return getGroupItemView(position, convertView, parent);
        }
	}
	
	protected static final int WHAT_INIT = 1;
	
	/**
	 * Same dispatch as a message-driven reply handler: the response and params strings in the
	 * message data are parsed as JSON, and WHAT_INIT replies go to onInit.
	 */
	protected Handler handler = new Handler() {
        @SuppressWarnings("deprecation")
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String rp = msg.getData().getString("response");
            String pr = msg.getData().getString("params");
            JSONObject response = JSONObject.parseObject(rp);
            JSONObject params = JSONObject.parseObject(pr);
            switch (msg.what) {
                case WHAT_INIT:
                	onInit(response, params);
                    break;

                default:
                    break;
            }
        };
    };
    
    /**
     * On success, result is an object rather than an array: a non-blank message fills and reveals
     * the header, and its list becomes the rows. A blank message leaves the header as it was, so
     * once shown it stays on later loads. The callback receives the list before the adapter does.
     * On failure, only a toast is shown and the current rows are kept.
     */
    protected void onInit(JSONObject response, JSONObject params){
        if (response.getBooleanValue("success")) {
           
        	JSONObject result = response.getJSONObject("result");
        	
        	
        	
        	String message = result.getString("message");
        	
        	if(StringUtils.isNotBlank(message)){
        		headView.setText(message);
        		headLayout.setVisibility(View.VISIBLE);
        	}
        	
        	JSONArray datas = result.getJSONArray("list");
        	
        	if(null != callback){
        		callback.onCallback(datas);
        	}
        	
        	adapter.setDatas(datas);
           
        } else {
            Toast.makeText(getContext(), response.getString("msg"), Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * Optional listener; when set, onInit gives it the raw list from each successful reply.
     */
    private ICallback callback;
    
    public void setICallback(ICallback callback){
    	this.callback = callback;
    }
}
