/*
 * Membership tab that shows either a home view for members or a sale list for non-members, based
 * on the current user's isMember flag. refreshView always applies that choice and records it in
 * isMemberLastValue. refreshView2, run when the window gains focus, reapplies it only if the flag
 * has changed since then. Taps on the sale list go through two listeners that read TYPE_ID and
 * ADDBY_METHOD from the clicked JSONObject and open screens through JSMgr.
 */
package com.elsaro.app.module.membership.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.R;
import com.elsaro.app.activity.WebviewAct;
import com.elsaro.app.common.MainApp;
import com.elsaro.app.fragement.BaseFragment;
import com.elsaro.app.manager.JSMgr;
import com.elsaro.app.module.membership.view.MemberShipHomeView;
import com.elsaro.app.module.membership.view.MemberShipSaleAdapter;
import com.elsaro.app.module.membership.view.MemberShipSaleListView;

import org.apache.commons.lang3.StringUtils;

public class MemberFrag extends BaseFragment implements View.OnClickListener {
	private View contentView;
	private MemberShipSaleListView listview;
	private MemberShipHomeView homeview;
	private JSMgr jsMgr;
	/**
	 * Membership state at the last refresh, so regaining focus only rebuilds when it differs; for
	 * example, false before a purchase and true after it triggers the switch to the home view.
	 */
	private boolean isMemberLastValue;

	private AdapterView.OnItemClickListener cItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			JSONObject object = (JSONObject) parent.getAdapter().getItem(
					position);
			// Acts only when the clicked item view carries the buy-button id.
			if (view.getId() == R.id.memberhip_list_item_buybtn) {
				Bundle bundle = new Bundle();
				String memberTypeId = String.valueOf(object
						.getIntValue("TYPE_ID"));
				if (StringUtils.isNotBlank(memberTypeId)) {
					bundle.putString("memberTypeId", memberTypeId);
					jsMgr.toAct(
							"com.elsaro.app.module.membership.activity.MemberShipCartAct",
							bundle);
				}else{
					Toast.makeText(getActivity(), "您输入的车辆识别代码或车辆注册日期可能不正确，没有找到相关的信息，请检查。",Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	private MemberShipSaleAdapter.MyClickListener mListener = new MemberShipSaleAdapter.MyClickListener() {
		@Override
		public void myOnClick(int position, View v) {
			JSONObject object = (JSONObject) listview.getAdapter().getItem(
					position);
			Bundle bundle = new Bundle();
			// String.valueOf turns a missing ADDBY_METHOD into the text "null", which matches
			// neither branch, so the click does nothing instead of throwing.
			String memberTypeId = String.valueOf(object.getIntValue("TYPE_ID"));
			String addbyMethod = String.valueOf(object.getString("ADDBY_METHOD"));
			if(addbyMethod.equalsIgnoreCase("PaytoBuy")){
				if (StringUtils.isNotBlank(memberTypeId)) {
					bundle.putString("memberTypeId", memberTypeId);
					jsMgr.toAct("com.elsaro.app.module.membership.activity.MemberShipCartAct",bundle);
				}	
			}else if(addbyMethod.equalsIgnoreCase("ScanMemberCard")){
				// Card-scan route: builds a descriptor for jsMgr.toAct that names a capture
				// activity, a local icon, a params string carrying WebviewAct.REQUESTCODE, and a
				// login requirement.
				JSONObject object9 = new JSONObject();
				object9.put("IMG", "");
				object9.put("LOCAL_IMG", "qrcode_icon");
				object9.put("PATH", "com.nortevia.zxing.CaptureActivity");
				object9.put("PARAMS", "REPLACE=FORRESULT&FORRESULT=!!" + WebviewAct.REQUESTCODE);
				object9.put("LOGIN", true);
				jsMgr.toAct(object9);
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent; BaseFragment's getView wraps it before it is returned.
		contentView = inflater.inflate(R.layout.membership_frag, null);
		jsMgr = new JSMgr(getActivity().getBaseContext());
		listview = (MemberShipSaleListView) contentView
				.findViewById(R.id.membership_frag_listview);
		homeview = (MemberShipHomeView) contentView
				.findViewById(R.id.membership_frag_homeview);
		// Listeners and data are set up here, so the first view shown already matches the user's
		// state.
		refreshView();
		return getView(contentView);
	}

	public void refreshView() {
		if (contentView != null) {
			boolean ismember = false;
			// When no user is logged in, the user is treated as a non-member.
			if(MainApp.getUserMgr().getUserInfo()!=null){
				ismember=MainApp.getUserMgr().getUserInfo().getIsMember();
			}
			isMemberLastValue=ismember;
			if (ismember) {
				listview.setVisibility(View.GONE);
				homeview.setVisibility(View.VISIBLE);
				homeview.refreshData();
			} else {
				listview.setVisibility(View.VISIBLE);
				homeview.setVisibility(View.GONE);
				// Listeners are reattached on each switch to the list, before its data reloads.
				listview.setOnItemClickListener(cItemClickListener);
				listview.getMyAdapter().Setlistener(mListener);
				listview.refreshData();
			}
		}
	}

	public void refreshView2() {
		if (contentView != null) {
			boolean ismember = false;
			if(MainApp.getUserMgr().getUserInfo()!=null){
				ismember=MainApp.getUserMgr().getUserInfo().getIsMember();
			}
			if (isMemberLastValue != ismember) {
				isMemberLastValue = ismember;
				if (ismember) {
					listview.setVisibility(View.GONE);
					homeview.setVisibility(View.VISIBLE);
					homeview.refreshData();
				} else {
					homeview.setVisibility(View.GONE);
					listview.setVisibility(View.VISIBLE);
					listview.setOnItemClickListener(cItemClickListener);
					listview.getMyAdapter().Setlistener(mListener);
					listview.refreshData();
				}
			}
		}
	}
	
	
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		// Checked only when focus is gained, so membership changes made on another screen show up
		// once this one comes back to the front.
		if (hasFocus) {
			refreshView2();
		}
		
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public void onClick(View arg0) {

	}

}
