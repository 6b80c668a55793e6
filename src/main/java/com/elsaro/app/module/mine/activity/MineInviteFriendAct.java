/*
 * Shows an invite-a-friend page: the rule text, the user's invite code, a bonus count and an
 * expandable list of friends' rewards, with buttons to share through WeChat, send an SMS or copy
 * the code. refreshData first looks for a JSON object cached per user in SpUtils and requests one
 * only when none is cached. handler renders a successful reply through initView and then caches
 * it. initView fills the share fields that onClick and sentMsg read later. The WeChat API object
 * is created and registered with the weixin.key property in onCreate, before any share.
 */
package com.elsaro.app.module.mine.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.beardedhen.androidbootstrap.FontAwesomeText;
import com.elsaro.app.R;
import com.elsaro.app.activity.BaseActionBarReturnAct;
import com.elsaro.app.common.MainApp;
import com.elsaro.app.common.UserInfo;
import com.elsaro.app.manager.EnvMgr;
import com.elsaro.app.util.SystemUtils;
import com.welriza.android.common.http.HttpReq;
import com.welriza.android.common.utils.HttpUtils;
import com.welriza.android.common.utils.SpUtils;
import com.welriza.android.common.utils.Utils;
import com.welriza.android.common.widget.list.NestListView;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class MineInviteFriendAct extends BaseActionBarReturnAct implements View.OnClickListener{
	/**
	 * Suffix appended to the user id to form the SpUtils cache key, so each user has a separate
	 * cached entry.
	 */
	private static final String ACTIVITY_RULE = "activity_rule";
	private View bonusView;
	private TextView activityRule;
	private TextView inivteCode;
	private TextView bonusNum;
	private FontAwesomeText angle;
	private View friendView,circleView,smsView,copyView;
	private NestListView bonusList;
	private BonusAdapter adater;
	private String copyText="";
	private IWXAPI api;
	/**
	 * Edge length in pixels of the square thumbnail attached to WeChat shares.
	 */
	private static final int THUMB_SIZE = 150;
	/**
	 * Read when the activity object is constructed; refreshData and initCache call getUserId on
	 * it, so a signed-in user is assumed.
	 */
	private UserInfo info=MainApp.getUserMgr().getUserInfo();
	private String description;
	private String title;
	private String webPageURL;
	private String confluence;
	private String inviteCode;
	private ClipboardManager clip;
	private String copyShopText;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("邀请好友");
		setContentView(R.layout.mine_activity_ack_friend);
		activityRule=(TextView) findViewById(R.id.activity_rule_view);
		inivteCode=(TextView) findViewById(R.id.invite_code);
		bonusNum=(TextView) findViewById(R.id.mine_bonus_got_number);
		//展开收起图标
		angle=(FontAwesomeText) findViewById(R.id.ask_friend_angle);
		friendView=findViewById(R.id.weixin_friend);
		friendView.setOnClickListener(this);
		circleView=findViewById(R.id.friend_circle);
		circleView.setOnClickListener(this);
		smsView=findViewById(R.id.sms_ask);
		smsView.setOnClickListener(this);
		copyView=findViewById(R.id.copy_btn);
		copyView.setOnClickListener(this);
		bonusView=findViewById(R.id.check_btn);
		bonusView.setOnClickListener(this);
		adater=new BonusAdapter(this);
		bonusList= (NestListView) findViewById(R.id.ask_friend_list);
		// The reward list starts collapsed, and the check button toggles it.
		bonusList.setVisibility(View.GONE);
		bonusList.setAdapter(adater);
		//获取剪贴板
		clip=(ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
		//注册微信API
		api=WXAPIFactory.createWXAPI(this,EnvMgr.getEnvProp("weixin.key", ""),true);
		api.registerApp(EnvMgr.getEnvProp("weixin.key", ""));
		refreshData();
	}

	private void refreshData() {
		// Once an object is cached, it is used as is and no request is made.
		JSONObject object = (JSONObject) SpUtils.getJson(this, info.getUserId()+ACTIVITY_RULE);
		if (object==null) {
			refreshAct();
		} else {
			initView(object);
		}
	}

	private void refreshAct() {
		String url=EnvMgr.getAppCtx()+"";
		HttpReq req=new HttpReq(url);
		HttpUtils.get(this, req, handler);
	}

	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			String rp = msg.getData().getString("response");
			JSONObject object=JSONObject.parseObject(rp);
			// On failure the server's msg text is shown and nothing is cached, so the next visit
			// requests again.
			if (object.getBooleanValue("success")) {
				initView(object);
				// The reply is rendered first and then stored, so the cache only holds replies
				// whose success flag was true.
				initCache(object);
			} else {
				Toast.makeText(MineInviteFriendAct.this, object.getString("msg"), Toast.LENGTH_SHORT).show();
			}
		}
	};

	private void initView(JSONObject object){
		activityRule.setText(object.getString("RULE"));//规则
		inviteCode=object.getString("INVITE_CODE");
		inivteCode.setText(inviteCode);//邀请码
		title=object.getString("SHARE_TITLE");
		confluence=object.getString("SHARE_DESC");
		webPageURL=object.getString("SHARE_URL");
		// SMS_TEXT becomes the prefilled SMS body.
		copyText=object.getString("SMS_TEXT");
		bonusNum.setText(object.getString("BONUS_NUMBER"));//奖励
		JSONArray bonusDatas=object.getJSONArray("FRIEND_BONUS_LIST");//好友奖励列表
		// With no friend rewards the toggle button is hidden, so the list cannot be expanded, and
		// the adapter keeps whatever data it had before.
		if (bonusDatas == null||bonusDatas.size()==0) {
			bonusView.setVisibility(View.GONE);
		} else {
			bonusView.setVisibility(View.VISIBLE);
			adater.setDatas(bonusDatas);
		}
	}

	private void initCache(JSONObject object){
		SpUtils.putJson(this, info.getUserId()+ACTIVITY_RULE, object);
	}

	@Override
	public void onClick(View v) {
		if (v==friendView) {
			// 0 and 1 go straight into SendMessageToWX.Req.scene; in the WeChat SDK these are the
			// chat-session and timeline scenes.
			sentMsg(0);
		} else if (v==circleView){
			sentMsg(1);
		} else if (v==smsView){
			// smsto: with no number opens the messaging app with the body prefilled and the
			// recipient left for the user to choose.
			Uri uri = Uri.parse("smsto:");
			Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
			intent.putExtra("sms_body", copyText);
			startActivity(intent);
		} else if (v==copyView){
			SystemUtils.copyToSystem(this, inviteCode);
		}else if (v==bonusView){
			// The arrow points down while the list is open and up while it is closed.
			if (bonusList.getVisibility()==View.GONE) {
				bonusList.setVisibility(View.VISIBLE);
				angle.setIcon("fa-angle-down");
			} else {
				bonusList.setVisibility(View.GONE);
				angle.setIcon("fa-angle-up");
			}
		}
	}
	
	/**
	 * Builds a web-page share from the fields initView filled: SHARE_URL, SHARE_TITLE and
	 * SHARE_DESC.
	 */
	private void sentMsg(int scene){
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = this.webPageURL;
		WXMediaMessage msgs = new WXMediaMessage(webpage);
		msgs.title = this.title;
        msgs.description = this.confluence;
        // The logo is scaled to a 150x150 thumbnail, and the source bitmap is recycled right after
        // because only the scaled copy is needed.
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.logo);
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
        bmp.recycle();
        msgs.thumbData = Utils.bmpToByteArray(thumbBmp, true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msgs;
        req.scene = scene;
        api.sendReq(req);
	}
	
	/**
	 * Tags the request with the type followed by the current millisecond count, e.g. "webpage"
	 * plus that number, so requests sent at different times get distinct ids; a null type yields
	 * just the time.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	
	
	/**
	 * Backs the nested reward list with a JSONArray whose elements are JSON objects carrying
	 * USER_NAME, USER_REWARD and USER_ORDER_STR.
	 */
	private class BonusAdapter extends BaseAdapter{
		private Context context;
		private JSONArray datas;
		public BonusAdapter(Context context) {
			this.context=context;
		}
		
		public void setDatas(JSONArray datas){
			this.datas=datas;
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount(){
		    // Reports zero rows until setDatas supplies an array.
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
			ItemHolder holder;
			if (convertView == null) {
				holder = new ItemHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.mine_ask_friend_list_item, null);
				holder.userName=(TextView) convertView.findViewById(R.id.user_friend_name);
				holder.userReward=(TextView) convertView.findViewById(R.id.user_friend_reward);
				holder.userOrder=(TextView) convertView.findViewById(R.id.user_friend_order);
				convertView.setTag(holder);
			} else {
			    holder = (ItemHolder) convertView.getTag();
			}
			JSONObject object=(JSONObject) getItem(position);
			holder.userName.setText(object.getString("USER_NAME"));
			holder.userReward.setText(object.getString("USER_REWARD"));
			holder.userOrder.setText(object.getString("USER_ORDER_STR"));
			return convertView;
		}
	}
	
	/**
	 * Holder kept in each row's tag, so getView finds the three text views only when it inflates a
	 * new row.
	 */
	private class ItemHolder {
		TextView userName;//名称
		TextView userReward;//奖励
		TextView userOrder;
	}
}
