/*
 * Shows the signed-in user's membership and the services it includes. refreshData requests the
 * user's memberships, and the handler hands the parsed reply to onInit. onInit shows the first
 * membership's name and note, then passes its MEMBERSHIP_ID to the embedded service list, which
 * loads its own rows. Tapping a service row opens the station list activity with that service's id
 * and name. Every reply arrives on the handler as a JSON string and is routed by its what code.
 */
package com.elsaro.app.module.membership.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.R;
import com.elsaro.app.activity.ActivityHelper;
import com.elsaro.app.common.MainApp;
import com.elsaro.app.manager.EnvMgr;
import com.elsaro.app.manager.JSMgr;
import com.elsaro.app.module.common.activity.RegisterAct;
import com.elsaro.app.module.home.activity.HomeAct;
import com.elsaro.app.module.mine.view.MineCartListTwoView;
import com.elsaro.app.module.shop.activity.PayAct;
import com.welriza.android.common.http.HttpReq;
import com.welriza.android.common.pojo.LocationInfo;
import com.welriza.android.common.request.DialogReq;
import com.welriza.android.common.utils.HttpUtils;

import org.apache.commons.lang3.StringUtils;

public class MemberShipHomeView extends LinearLayout
		implements View.OnClickListener {
	/**
	 * Request codes carried back in Message.what. The handler acts only on WHAT_INIT and
	 * WHAT_CONFIRM.
	 */
	private static final int WHAT_INIT = 0x001;
	private static final int WHAT_CONFIRM = 0x002;
	private static final int WHAT_CART_DELETE = 0x003;
	private static final int WHAT_COST = 0x004;

	private View bbarLayout;
	private View listLayout;
	private View emptyLayout;

	private TextView goodsNumView;
	private TextView totalPriceView;
	private Button confirmBtn;
	private Button rtnBtn;
	private MineCartListTwoView listView;

	private JSMgr jsMgr;
	private DialogReq dialogReq;
	private PopupWindow popp;

	private boolean isMask = false;
	private boolean isLoad=false;
	private String memberTypeId = "";
	private ImageView bgImage;
	private TextView memberTitle;
	private TextView memberMemo;
	private TextView memberNamelbl;
	private TextView memberPricelbl;
	private LocationInfo info;
	MembershipHomeServiceListView servicelist;
	long getTime = 0L;
	long refTime = 100L;
	/**
	 * Sent as "toDetailActionType" when a service row opens the station list.
	 */
	public static final String toServiceDetailForMemberShipSchedule = "MemberShipSchedule";
	public MemberShipHomeView(Context context) {
		super(context);
		initView();
	}

	public MemberShipHomeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	/**
	 * The layout is inflated with attachToRoot true, so its children belong to this view and the
	 * findViewById calls below can find them. The location is read once here, at construction.
	 */
	private void initView() {
		LayoutInflater.from(getContext()).inflate(
				R.layout.membership_home_view, this, true);
		setOrientation(VERTICAL);

		jsMgr = new JSMgr(getContext());

		memberTitle = (TextView) findViewById(R.id.membership_home_view_title);
		memberMemo = (TextView) findViewById(R.id.membership_home_view_memo);

		servicelist = (MembershipHomeServiceListView) findViewById(R.id.membership_home_view_servicelist);
		// The adapter listener is set right after the list is found, so row taps reach mListener.
		servicelist.getMyAdapter().Setlistener(mListener);

		info = MainApp.getLocationMgr().getLastLocationInfo();
	}

	@Override
	public void onClick(View v) {
		// Registration is opened only when no user info is present. A signed-in user gets no
		// further action in this branch.
		if (v == confirmBtn) {
			if (MainApp.getUserMgr().getUserInfo() == null) {
				login();
				return;
			}
		}  else if (v == rtnBtn) {
			// The context is cast to Activity, so this view must be hosted directly in an
			// Activity.
			ActivityHelper.toAct((Activity) getContext(), HomeAct.class, null);
		}
	}

	private void login() {
		ActivityHelper.toAct((Activity) getContext(), RegisterAct.class, null);
	}

	/**
	 * Sends an uncached GET that shows a loading mask and is tagged WHAT_INIT, so the reply is
	 * routed to onInit. Any exception while building or sending the request is printed and
	 * swallowed.
	 */
	public void refreshData() {
		try {
			String url = EnvMgr.getAppCtx() + "/MemberShipAction/queryUserMemberShip.do";
			HttpReq req = new HttpReq(url);
			req.setWhat(WHAT_INIT);
			req.setShouldCache(false);
			req.setShowMask(true);

			isMask = true;
			HttpUtils.get(getContext(), req, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The reply text is stored under "response" in the message data. It is parsed once,
			// before the switch, for whichever code arrived.
			String rp = msg.getData().getString("response");
			JSONObject jo = JSONObject.parseObject(rp);
			switch (msg.what) {
			case WHAT_INIT:
				onInit(jo);
				break;
			case WHAT_CONFIRM:
				onSubmit(jo);
				break;

			}
		}
	};


	/**
	 * On success, "result" is itself a JSON string and is parsed again to read ORDER_ID. PayAct
	 * then replaces the current activity with orderId and from="orderForm". On failure, the
	 * server's "msg" is shown as a short toast.
	 */
	private void onSubmit(JSONObject jo) {
		if (jo.getBooleanValue("success")) {

			JSONObject orderInfo = JSONObject.parseObject(jo.getString("result"));

			Bundle bundle = new Bundle();
			bundle.putString("orderId", orderInfo.getString("ORDER_ID"));
			bundle.putString("from", "orderForm");
			ActivityHelper.replaceAct((Activity) getContext(), PayAct.class,
					bundle);
		} else {
			Toast.makeText(getContext(), jo.getString("msg"),
					Toast.LENGTH_SHORT).show();
		}

	}


	// 初始化会员数据
	private void onInit(JSONObject jo) {
		// Only the first membership in result is shown; later entries are ignored. An empty array
		// leaves the view as it is.
		if(jo.getBooleanValue("success")){
			JSONArray membership = jo.getJSONArray("result");
			if (membership.isEmpty()) return;
			memberMemo.setText(membership.getJSONObject(0).getString("TYPE_NOTE"));
			memberTitle.setText(membership.getJSONObject(0).getString("TYPE_NAME"));
			// The service list makes its own request with this id and fills itself when that reply
			// arrives.
			servicelist.refreshData(membership.getJSONObject(0).getString("MEMBERSHIP_ID"));
		}else{
			Toast.makeText(getContext(), jo.getString("msg"),
					Toast.LENGTH_SHORT).show();
		}

	}


	/**
	 * Looks up the tapped row by position in the service list's adapter and builds the bundle for
	 * the station list.
	 */
	private MemberShipHomeServiceAdapter.ListClickListener mListener = new MemberShipHomeServiceAdapter.ListClickListener(){
		@Override
		public void myOnClick(int position, View v) {
			JSONObject object = (JSONObject)servicelist.getAdapter().getItem(position);
			Bundle bundle = new Bundle();
			object.getIntValue("DETAIL_ID");
			object.getString("SERVICE_ITEM_TYPE");
			// String.valueOf turns a missing SERVICE_ITEM_ID into the text "null", which still
			// passes the isNotBlank check.
			String serviceItemId = String.valueOf(object.getString("SERVICE_ITEM_ID"));
			String serviceItemName = String.valueOf(object.getString("MEMBER_SERVICE_NAME"));
			if (StringUtils.isNotBlank(serviceItemId)) {
				bundle.putString("serviceItemId", serviceItemId);
				bundle.putString("serviceItemName", serviceItemName);
				bundle.putString("toDetailActionType", toServiceDetailForMemberShipSchedule);
				bundle.putString("title", "选择服务门店");
				// The target activity is named by its class name string, and JSMgr starts it.
				jsMgr.toAct("com.elsaro.app.module.station.activity.StationTypeListAct", bundle);
			}
		}
	};

}
