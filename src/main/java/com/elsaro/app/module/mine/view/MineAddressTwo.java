/*
 * Address-list panel that loads the user's addresses over HTTP and shows them through
 * MineAddressAdapter, with delete, row-tap and add actions. refreshData sends a GET whose response
 * reaches setInfos through a lazily created Handler routed by WHAT_GETINFOS. The adapter reports
 * its list back through callback, which toggles the empty-state panel. Deleting asks for
 * confirmation, posts the request, and reloads the list on success. A row tap depends on num from
 * setNum: 1 opens the address form for result, and 2 returns the address to the hosting activity
 * and finishes it. Nothing loads until the owner calls refreshData.
 */
package com.elsaro.app.module.mine.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.R;
import com.elsaro.app.activity.ActivityHelper;
import com.elsaro.app.manager.EnvMgr;
import com.elsaro.app.manager.LogMgr;
import com.elsaro.app.module.mine.activity.MineAddressFormAct;
import com.elsaro.app.module.mine.adapter.MineAddressAdapter;
import com.welriza.android.common.develop.ICallback;
import com.welriza.android.common.http.HttpReq;
import com.welriza.android.common.utils.HttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MineAddressTwo extends FrameLayout implements MineAddressAdapter.onRightItemClickListener,AdapterView.OnItemClickListener,View.OnClickListener{

	/**
	 * Tags the query request so the shared handler can route its response to setInfos.
	 */
	private static final int  WHAT_GETINFOS = 1;
	
	private ListView myListView;
	private MineAddressAdapter adapter;
	private Handler handler;
	private View btn,empty;
	private final String modelName="MineAddressAct";
    private final String MineAddressDelete="MineAddressDelete";
	/**
	 * Defaults to 0, in which case a row tap does nothing until setNum supplies 1 or 2.
	 */
	private int num=0;
	
	// 这个num代表从哪个界面传过来的，如果num=1,不做任何返回
	
	public MineAddressTwo(Context context) {
		super(context);
		initView(context);
	}

	public MineAddressTwo(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.mine_address_two,this,true);
		myListView=(ListView) findViewById(R.id.mine_address_list);
		adapter=new MineAddressAdapter(context);
		adapter.setICallback(callback);
		adapter.setOnRightItemClickListener(this);
		myListView.setAdapter(adapter);
		myListView.setOnItemClickListener(this);
		LinearLayout emptyView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.widget_list_emptyview, null);
	    emptyView.setVisibility(View.GONE);
		myListView.setEmptyView(emptyView);
		// The visible empty state is this layout child, which starts hidden and is shown or hidden
		// by callback once data is reported.
		empty=findViewById(R.id.mine_address_empty_view);
		empty.setVisibility(View.GONE);
		btn=empty.findViewById(R.id.mine_address_empry_btn);
		btn.setOnClickListener(this);
		LogMgr.getInstance(getContext()).logClientInfo("收货地址管理");
	}
	
	public void setNum(int num){
		this.num=num;
	}
	
	/**
	 * Reads the adapter's list from objects[0]; a null or empty list shows the empty panel with
	 * its add button, and any other list hides it.
	 */
	private ICallback callback = new ICallback() {
		@Override
		public void onCallback(Object... objects) {
			@SuppressWarnings("unchecked")
			List<JSONObject> datas = (List<JSONObject>) objects[0];
			if (datas != null && datas.size() != 0) {
				empty.setVisibility(View.GONE);
			}else{
				empty.setVisibility(View.VISIBLE);
			}
		}

	};


	/**
	 * 设置收货地址
	 */
	private void setInfos(JSONObject jo) {
		// On success, copies each element of "result" into a new list and hands it to the adapter.
		// On failure, it shows the server's "msg" and leaves the current list untouched.
		List<JSONObject> datas = new ArrayList<JSONObject>();
		if (jo.getBooleanValue("success")) {
			JSONArray array = jo.getJSONArray("result");
			for (int i = 0; i < array.size(); i++) {
				datas.add(array.getJSONObject(i));
			}
			adapter.setDatas(datas);
		} else {
			Toast.makeText(getContext(), jo.getString("msg"), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 *	右侧的删除按钮
	 */
	@Override
	public void onRightItemClick(View v, int position) {
		JSONObject obj = (JSONObject) adapter.getItem(position);
		// The row's CUID identifies which address the server deletes.
		final String cuid = obj.getString("CUID");
		delAddress(cuid,position);
	};  
	
	private void delAddress(final String cuid,final int position) {
		new AlertDialog.Builder(getContext())
		.setTitle("删除收货地址？")
		.setMessage("确认删除该收货地址")
		.setPositiveButton("是",new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Map<String, String> params = new HashMap<String, String>();	
                // The "emm" parameter carries the log module path for the delete action, while the
                // cuid travels in the query string.
                params.put("emm", LogMgr.getInstance(getContext()).getModelPath("删除"));
				HttpReq req = new HttpReq(EnvMgr.getAppCtx() + "/UserAction/auth/delUserAddress.do" + "?cuid=" + cuid);
				req.setParams(params);
				HttpUtils.post(getContext(), req, new Handler() {
					@Override
					public void handleMessage(Message msg) {
						String rp = msg.getData().getString("response");
						JSONObject jo = JSONObject.parseObject(rp);
						// On success, the whole list is fetched again rather than the row being
						// removed locally, so the display matches the server.
						if (jo.getBooleanValue("success")) {
							adapter.notifyDataSetChanged();
							refreshData();
						} else {
							Toast.makeText(getContext(), jo.getString("msg"), Toast.LENGTH_LONG).show();
						}
					}
				});
				
			}
		})
		.setNegativeButton("否",new DialogInterface.OnClickListener() {
			
			// Choosing "否" only closes the dialog, and no request is sent.
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		})
		.show();
	};
	
	/**
	 * listView点击进入收货详情
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int index, long id) {
		// getContext() must be the hosting Activity, or this cast throws ClassCastException.
		Activity mActivity=(Activity)getContext();
		JSONObject userAddressObj = (JSONObject) adapter.getItem(index);
		if (num==1) {
			// With num 1, the row is passed as a JSON string under "params" to the form, which is
			// started for result with request code 1.
			Bundle bundle = new Bundle();
			bundle.putString("params", userAddressObj.toJSONString());
			ActivityHelper.toActForResult((Activity)getContext(), MineAddressFormAct.class, bundle, 1);
		}
		else if(num==2) {
			// With num 2, the address is returned as a JSON string in the "data" extra with result
			// code 1, and the hosting activity finishes.
			Intent intent = new Intent();
			userAddressObj.put("userAddress", userAddressObj);
			intent.putExtra("data", userAddressObj.toJSONString());
			mActivity.setResult(1, intent);
			mActivity.finish();
		}
	}
	/**
	 * 获取收货地址数据
	 */
	private void getInfos() {
		// Sends a GET with no parameters; the WHAT_GETINFOS tag routes its response to setInfos.
		Map<String, String> params = new HashMap<String, String>();		
		HttpReq req = new HttpReq(EnvMgr.getAppCtx() +"/UserAction/auth/queryUserAddress.do");
		req.setParams(params);
		req.setWhat(WHAT_GETINFOS);
		HttpUtils.get(getContext(), req,getMyHandler());
	}
	
	private Handler getMyHandler(){
		// Created once and reused, so every refresh shares the same handler.
		if(handler==null){
			handler=new Handler(){
				@Override
				public void handleMessage(Message msg) {
					String rp = msg.getData().getString("response");
					// The response is parsed before the switch; a what code other than
					// WHAT_GETINFOS is parsed and then ignored.
					JSONObject jo = JSONObject.parseObject(rp);
					switch (msg.what) {
						case WHAT_GETINFOS:	//获取收货地址数据
							setInfos(jo);
							break;
					}
				}
			};
		}
		return handler;
	}
	
	/**
	 * Public entry point for loading; neither constructor triggers a load, so the owner must call
	 * this.
	 */
	public void refreshData(){
		getInfos();
	}

	@Override
	public void onClick(View v) {
		if(v==btn){
			// The empty panel's button opens a blank address form for result with request code 1.
			ActivityHelper.toActForResult((Activity)getContext(), MineAddressFormAct.class, null,1);
		}
	}
}
