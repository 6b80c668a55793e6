/*
 * Shows a pull-to-refresh list of rows fetched page by page from a server endpoint. Pulling down,
 * or calling refreshData, resets paging to the first ten rows. Pulling up asks for the next five
 * after those already requested. Both paths go through doLoad, which sends a GET whose reply
 * arrives on handler and is passed to onInit. onInit hands the new page to an optional callback,
 * then replaces or extends the adapter's rows depending on start, the paging state shared with
 * doLoad.
 */
package com.elsaro.app.module.mine.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.R;
import com.elsaro.app.manager.EnvMgr;
import com.elsaro.app.manager.LogMgr;
import com.welriza.android.common.develop.ICallback;
import com.welriza.android.common.http.HttpReq;
import com.welriza.android.common.http.ImageReq;
import com.welriza.android.common.utils.DateUtils;
import com.welriza.android.common.utils.HttpUtils;
import com.welriza.android.common.utils.ImageUtils;
import com.welriza.android.common.widget.list.MyPullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

@SuppressWarnings("deprecation")
public class MineBonusHisListView extends MyPullToRefreshListView {

	public MineBonusHisListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public MineBonusHisListView(Context context) {
		super(context);
		initView();
	}
	
	protected MyAdapter myAdapter;
	/**
	 * Mode.BOTH enables pulling from either end: pulling down maps to a refresh and pulling up to
	 * the next page.
	 */
	private void initView(){
		this.setMode(Mode.BOTH);
		
		myAdapter = new MyAdapter();
		this.setAdapter(myAdapter);
		
		this.setOnPull2RefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				//下拉
				doRefresh();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				//上拉加载更多
				loadMore();
			}

		});
		
	}
	
	/**
	 * Passed to LogMgr to build the emm request parameter.
	 */
	private final String modelName = "MineBonusHisListView";
	/**
	 * Offset of the page being requested; with limit it is the paging state that doLoad sends and
	 * onInit reads.
	 */
	private int start = 0;
	private int limit = 10;
	
	/**
	 * Restart at offset 0 with a page of ten, so the reply replaces the current rows rather than
	 * adding to them.
	 */
	private void doRefresh(){
		start = 0;
		limit = 10;
		doLoad();
	}
	
	private void loadMore(){
		// 尚未加载到数据时，上拉即重新加载第一页
		if (myAdapter.getCount() == 0) {
			doRefresh();
			return;
		}
		// Advance past the rows just requested, then switch to pages of five: after a refresh
		// (start 0, limit 10) the first pull-up asks for start 10, limit 5, and the next for start
		// 15, limit 5.
		start += limit;
		limit = 5;
		doLoad();
	}
	
	/**
	 * Every load, refresh or page, is tagged WHAT_INIT; onInit tells a first page from a later one
	 * by start.
	 */
	private void doLoad(){
		setInitMsg();
		String url = EnvMgr.getAppCtx()+"/UserAction/auth/findUserBonusHisList.do";
		Map<String, String> params = new HashMap<String, String>();
		params.put("start", start+"");
		params.put("limit", limit+"");
		params.put("emm", LogMgr.getInstance(getContext()).getModelPath(modelName));
		HttpReq req = new HttpReq(url, params);
		// The request shows no mask, and its reply is routed back to handler with what set to
		// WHAT_INIT.
		req.setShowMask(false);
		req.setWhat(WHAT_INIT);
		HttpUtils.get(getContext(), req, handler);
	}
	
	public void refreshData(){
		doRefresh();
	}

	protected static final int WHAT_INIT = 1;
    /**
     * Handler() binds to the Looper of the thread that built this view. The response and the
     * echoed params arrive as JSON strings in the message data and are parsed before dispatching
     * on msg.what.
     */
    protected Handler handler = new Handler() {
    	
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
     * On success, result is read as a JSON array of rows, and the callback sees only the newly
     * fetched page before any merge. On failure, the server's msg is toasted and the pull
     * indicator is released.
     */
    protected void onInit(JSONObject response, JSONObject params){
        if (response.getBooleanValue("success")) {
        	
        	JSONArray datas = response.getJSONArray("result");
        	
        	if(null != callback){
        		callback.onCallback(datas);
        	}
        	
        	// A refresh (start 0) replaces the adapter's rows; a pull-up page is added to them.
        	if (start > 0) {
        		// The new page is appended in place to the adapter's array, and that same array is
        		// passed to setDatas so the list gets notified.
        		myAdapter.datas.addAll(datas);
        		datas = myAdapter.datas;
        	}
        	myAdapter.setDatas(datas);
           
        } else {
            Toast.makeText(getContext(), response.getString("msg"), Toast.LENGTH_SHORT).show();
            onRefreshComplete();
        }
    }

    @SuppressWarnings("unused")
	private class MyAdapter extends BaseAdapter {
    	
    	private JSONArray datas;
    	
    	@Override
		public int getCount() {
    		// A null array, as before the first successful load, counts as empty; this is the
    		// count loadMore checks before falling back to a refresh.
    		return datas == null ? 0 : datas.size();
		}
		@Override
		public Object getItem(int position) {
			return datas.getJSONObject(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemHolder itemHolder;
			// A row is inflated and set up only when no recycled view is offered; the holder kept
			// in the tag spares the findViewById calls on reuse.
			if(convertView == null){
				itemHolder = new ItemHolder();
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.mine_bonus_list_child_item, null);
				itemHolder.iconImg = (ImageView) convertView.findViewById(R.id.bonus_img);
				itemHolder.bonusName = (TextView) convertView.findViewById(R.id.bonus_name_view);
				itemHolder.bonusNote = (TextView) convertView.findViewById(R.id.bonus_note_view);
				itemHolder.bonusDate = (TextView) convertView.findViewById(R.id.bonus_date_view);
				itemHolder.activeView = (TextView) convertView.findViewById(R.id.bonus_use_view);
				
				// The status badge is styled and given its fixed label only at inflation and is
				// never changed per row, so every row shows the same label.
				itemHolder.activeView.setBackgroundColor(getResources().getColor(R.color.theme_main));
				itemHolder.activeView.setTextColor(getResources().getColor(R.color.theme_font_thin3));
				itemHolder.activeView.setText("已过期");
				
				itemHolder.activeView.setTag(itemHolder);
				convertView.setTag(itemHolder);
			}else{
				itemHolder = (ItemHolder) convertView.getTag();
			}
			
			JSONObject data = (JSONObject) getItem(position);
			
			String timeText = "";
			
			// getLongValue yields 0 for a missing key, so the period is shown only when both ends
			// are positive. The values are treated as seconds and multiplied by 1000 for
			// DateUtils, e.g. 86400 becomes 86400000 ms.
			long startTime = data.getLongValue("USE_START_TIME");
			long endTime = data.getLongValue("USE_END_TIME");
			
			
			if(startTime > 0 && endTime > 0){
				timeText += DateUtils.getDate(startTime*1000) + "~" + DateUtils.getDate(endTime*1000);
			}
			
			
			
			itemHolder.bonusDate.setText("有效期："+timeText);
			
			String imgSrc = data.getString("BONUS_IMG");
			if(StringUtils.isNotBlank(imgSrc)){
				// Relative image paths get the image server base prefixed; http or https URLs are
				// used as they are, and a failed load shows ico_err_picture.
				if(!imgSrc.startsWith("http://") && !imgSrc.startsWith("https://"))imgSrc = EnvMgr.getImageServerCtx()+imgSrc;
				ImageReq req = new ImageReq(itemHolder.iconImg, imgSrc);
				req.setFailedBitmap(R.drawable.ico_err_picture);
				ImageUtils.get(getContext(), req);
			}
			
			itemHolder.bonusName.setText(data.getString("TYPE_NAME"));
			itemHolder.bonusNote.setText(data.getString("NOTE"));
			return convertView;
		}
		
		/**
		 * Replaces the backing array and redraws the list; onInit also passes back the same array
		 * after appending to it.
		 */
		public void setDatas(JSONArray datas) {
			this.datas = datas;
			notifyDataSetChanged();
		}
		
	}
    
    /**
     * Optional listener; when set, onInit gives it each successful page's raw array.
     */
    private ICallback callback;
    
    public void setICallback(ICallback callback){
    	this.callback = callback;
    }
    
    private class ItemHolder{
    	ImageView iconImg;
		TextView bonusName;
		TextView bonusNote;
		TextView bonusDate;
		TextView activeView;
    }
}
