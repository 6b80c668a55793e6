/*
 * Shows one service item at one service station, prices it against the user's bonuses, and lets
 * the user either book a time or buy it. initAct reads the extras and starts refreshData. Every
 * request goes through HttpUtils with a what code, and the single handler dispatches on that code
 * to fill the detail view, open the payment screen, or show the booking-done dialog. The fields
 * datas, bounsList and cost are shared state: the detail response sets them, the bonus callback
 * recomputes cost from them, and buyItems sends the bonuses checked in the detail view.
 */
package com.elsaro.app.module.station.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.R;
import com.elsaro.app.activity.ActivityHelper;
import com.elsaro.app.activity.BaseActionBarReturnAct;
import com.elsaro.app.common.MainApp;
import com.elsaro.app.manager.EnvMgr;
import com.elsaro.app.manager.LogMgr;
import com.elsaro.app.module.common.activity.RegisterAct;
import com.elsaro.app.module.home.activity.HomeAct;
import com.elsaro.app.module.home.view.SelectDialogView;
import com.elsaro.app.module.serviceschedule.activity.ServiceScheduleAct;
import com.elsaro.app.module.shop.activity.PayAct;
import com.elsaro.app.module.station.view.StationServiceDetailView;
import com.elsaro.app.util.DateTimePickDialogUtil;
import com.welriza.android.common.develop.ICallback;
import com.welriza.android.common.http.HttpReq;
import com.welriza.android.common.pojo.LocationInfo;
import com.welriza.android.common.request.DialogReq;
import com.welriza.android.common.utils.DialogUtils;
import com.welriza.android.common.utils.HttpUtils;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class StationServiceAct extends BaseActionBarReturnAct implements
		View.OnClickListener {

	/**
	 * What codes passed to HttpReq.setWhat and read back as msg.what in handler: the detail lookup
	 * here, the purchase and the booking below.
	 */
	private static final int STATION_ASK_INFO = 111;

	/**
	 * Request code used when onClick opens the register screen because no user is logged in.
	 */
	public static final int STATION_CLEAN_ITEM_BUY = 1;
	private static final int STATION_TO_BUY_ITEMS = 222;
	private static final int STATION_TO_SCHEDULE = 333;

	private String cuid;
	private int type;
	private String serviceItemId;
	private String serviceItemName;
	/**
	 * Defaults to true; initAct turns it off only when the extra holds a non-blank value other
	 * than "true" in any letter case.
	 */
	private boolean isScheduleEnable = true;
	/**
	 * A value of "MemberShipSchedule" in any case marks a membership booking: the price is shown
	 * as zero and saveSchedule adds isMemberShip=1. It starts non-null so the equalsIgnoreCase
	 * calls need no null check.
	 */
	private String toDetailActionType = "";

	private Button buyItem;
	private RelativeLayout btnLayout;
	private StationServiceDetailView view;
	/**
	 * Service items whose price is shown; the detail response fills it with one item and the cost
	 * loops read it.
	 */
	private Set<JSONObject> datas;
	private EditText scheduleTime;
	/**
	 * Bonus list from the detail response; each entry's USE_SERVICE_ID lists the item ids it
	 * applies to, and MONEY is the price it sets.
	 */
	private JSONArray bounsList;

	private Button scheduleItem;

	LocationInfo info;

	/**
	 * Current time in the same pattern that saveSchedule parses, used as the picker's starting
	 * value.
	 */
	private String initDateTime = "";

	DecimalFormat df = new DecimalFormat("0.00");
	/**
	 * Price shown on the buy button; when datas holds several items, the last one iterated wins,
	 * since each pass overwrites it.
	 */
	private float cost = 0f;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initAct();

	}

	/**
	 * Exits with a missing-parameter toast before any view setup if the extras or cuid are absent,
	 * so later code can rely on cuid being set.
	 */
	private void initAct() {
		setContentView(R.layout.station_service_act_view);
		setTitle(R.string.service_station);
		final Bundle bundle = getIntent().getExtras();
		if (null == bundle
				|| StringUtils.isBlank(bundle.getString("cuid"))) {
			Toast.makeText(StationServiceAct.this, "缺少参数", Toast.LENGTH_SHORT)
					.show();
			finish();
			return;
		}

		cuid = bundle.getString("cuid");
		type = bundle.getInt("type");
		serviceItemId = bundle.getString("serviceItemId");

		if (StringUtils.isNotBlank(bundle.getString("serviceItemName"))) {
			serviceItemName = bundle.getString("serviceItemName");
		}

		if (StringUtils.isNotBlank(bundle.getString("toDetailActionType"))) {
			toDetailActionType = bundle.getString("toDetailActionType");
		}

		if (StringUtils.isNotBlank(bundle.getString("isScheduleEnable"))) {
			if (bundle.getString("isScheduleEnable").equalsIgnoreCase("true")) {
				isScheduleEnable = true;
			} else {
				isScheduleEnable = false;
			}
		}

		scheduleTime = (EditText) findViewById(R.id.shedule_datetime);
		view = (StationServiceDetailView) findViewById(R.id.station_service_detail_view);
		// The detail view gets the station type and calls bounsCallback when the user taps a
		// bonus; it stays hidden until the detail response succeeds.
		view.setType(type);
		view.setBonusClick(bounsCallback);
		view.setVisibility(View.GONE);

		btnLayout = (RelativeLayout) findViewById(R.id.bblinear_layout);

		buyItem = (Button) findViewById(R.id.buy_items_view);
		scheduleItem = (Button) findViewById(R.id.schedule_items_view);

		if (isScheduleEnable) {
			scheduleItem.setVisibility(View.VISIBLE);
		} else {
			scheduleItem.setVisibility(View.GONE);
		}

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
		Date nowTime = new Date();
		initDateTime = sdf.format(nowTime);

		// The picked string comes back in the picker's pattern and goes straight to saveSchedule.
		scheduleItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(
						com.elsaro.app.module.station.activity.StationServiceAct.this,
						initDateTime);
				dateTimePicKDialog
						.setonClick(new DateTimePickDialogUtil.ICoallBack() {
							@Override
							public void onClickButton(String arg) {
								saveSchedule(arg);
							}
						});
				dateTimePicKDialog.show();
			}
		});

		// Read before refreshData so the detail request can include the last known position.
		info = MainApp.getLocationMgr().getLastLocationInfo();

		btnLayout.setVisibility(View.VISIBLE);
		refreshData(cuid, serviceItemId, toDetailActionType);
	}

	/**
	 * Books the chosen time for the user's current car at this station and item; the reply arrives
	 * in handler as STATION_TO_SCHEDULE.
	 */
	private void saveSchedule(String scheduleTime) {
		String url = new StringBuilder(String.valueOf(EnvMgr.getAppCtx())).append(
				"/ServiceScheduleAction/saveServiceSchedule.do").toString();
		Map<String, String> params = new HashMap<String, String>();
		params.put("myCarsId", String.valueOf(MainApp.getCarMgr()
				.getMyCarInfo().getMycarsId()));
		params.put("serviceStationId", cuid);
		params.put("serviceItemId", serviceItemId);
		// Falls back to the name shown in the detail view when no name came in the extras.
		if (StringUtils.isBlank(serviceItemName)) {
			serviceItemName = (String) view.ServiceItemName.getText();
		}
		params.put("serviceItemName", serviceItemName);
		if (toDetailActionType.equalsIgnoreCase("MemberShipSchedule")) {
			params.put("isMemberShip", "1");
		}

		// Converts the picker format to the server format, e.g. a time of 09:30 becomes 09:30:00.
		// If parsing fails, the request is still sent without scheduleTime.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date dateScheduleTime = sdf.parse(scheduleTime);
			String formattedTimeStr = sdf2.format(dateScheduleTime);
			params.put("scheduleTime", formattedTimeStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		params.put("emm", LogMgr.getInstance(this).getModelPath(
				"StationServiceAct"));

		HttpReq req = new HttpReq(url, params);
		req.setWhat(STATION_TO_SCHEDULE);
		req.setShowMask(true);
		HttpUtils.get(this, req, handler);
	}

	/**
	 * Asks for the station detail for one item; the parameters shadow the fields of the same name,
	 * and the reply is handled as STATION_ASK_INFO.
	 */
	private void refreshData(String cuid, String serviceItemId,
			String toDetailActionType) {

		String url = new StringBuilder(String.valueOf(EnvMgr.getAppCtx())).append(
				"/StationAction/getStationDetailBySingleItem.do").toString();
		Map<String, String> params = new HashMap<String, String>();
		params.put("serviceId", cuid);
		params.put("serviceItemId", serviceItemId);
		params.put("emm", LogMgr.getInstance(this).getModelPath(
				"StationServiceAct"));
		// Location is sent as a JSON string with long and lat keys, and is left out when no fix is
		// known.
		if(info!=null) {
			JSONObject location=new JSONObject();
			location.put("long", info.getLongitude());
			location.put("lat", info.getLatitude());
			params.put("locationInfo",location.toString());
		}

		HttpReq req = new HttpReq(url, params);
		req.setWhat(STATION_ASK_INFO);
		req.setShowMask(true);
		HttpUtils.get(this, req, handler);
	}

	/**
	 * Each response is parsed as JSON with a success flag; on failure every case toasts the
	 * server's msg.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String rp = msg.getData().getString("response");
			JSONObject data = JSON.parseObject(rp);
			switch (msg.what) {
			case STATION_ASK_INFO:
				if (data.getBooleanValue("success")) {
					JSONObject result = data.getJSONObject("result");
					view.setViewData(result);
					// Saved so that bounsCallback can reprice when the user picks a bonus.
					bounsList = result.getJSONArray("bonusList");
					view.setVisibility(View.VISIBLE);

					// Membership bookings are free here: cost is zero and the button shows a
					// confirmation label instead of a price.
					if (toDetailActionType
							.equalsIgnoreCase("MemberShipSchedule")) {
						cost = 0f;
						buyItem.setText("会员服务确认");
					} else {
						JSONObject serviceItemDetail = result
								.getJSONObject("serviceItemDetail");
						datas = new HashSet<JSONObject>();
						datas.add(serviceItemDetail);
						view.addCheckData(datas);

						if (null != datas && datas.size() != 0) {
							// Price rule: start from SERVICE_ITEM_COST and take MONEY from the
							// first bonus whose USE_SERVICE_ID contains the item's id. E.g. a cost
							// of 120 with a matching bonus of MONEY 80 shows 80.00; with no match
							// it shows 120.00, since df always prints two decimals.
							for (JSONObject object : datas) {
								float cost_ = object
										.getFloatValue("SERVICE_ITEM_COST");
								if (null != bounsList) {
									for (int i = 0; i < bounsList.size(); i++) {
										JSONObject bouns = bounsList
												.getJSONObject(i);
										List itemsIds = (List) bouns
												.get("USE_SERVICE_ID");
										if (itemsIds
												.contains(object
														.getIntValue("SERVICE_ITEM_ID"))) {
											cost_ = bouns.getFloatValue("MONEY");
											break;
										}
									}
								}
								cost = cost_;
							}
						}
						buyItem.setText("支付" + df.format(cost) + "元");
					}
					// The buy button only becomes active after a successful detail load.
					buyItem.setClickable(true);
					buyItem.setOnClickListener(StationServiceAct.this);
				} else {
					view.setVisibility(View.GONE);
					Toast.makeText(StationServiceAct.this,
							data.getString("msg"), Toast.LENGTH_SHORT).show();
				}
				break;
			case STATION_TO_BUY_ITEMS:
				if (data.getBooleanValue("success")) {
					// A created order moves on to the payment screen, which replaces this one and
					// is keyed by ORDER_ID.
					String orderId = data.getJSONObject("result").getString(
							"ORDER_ID");
					Bundle bundle = new Bundle();
					bundle.putString("orderId", orderId);
					bundle.putString("from", "orderForm");
					ActivityHelper.replaceAct(StationServiceAct.this,
							PayAct.class, bundle);
				} else {
					Toast.makeText(StationServiceAct.this,
							data.getString("msg"), Toast.LENGTH_SHORT).show();
				}
				break;
			case STATION_TO_SCHEDULE:
				if (data.getBooleanValue("success")) {
					showScheduleFinishedDialog();
				} else {
					Toast.makeText(StationServiceAct.this,
							data.getString("msg"), Toast.LENGTH_SHORT).show();
				}
				break;
			}
		};
	};

	private ICallback cleanListClick = new ICallback() {

		@SuppressWarnings("unused")
		@Override
		public void onCallback(Object... objects) {
			datas = (Set<JSONObject>) objects[1];
			view.addCheckData(datas);
			if (null != datas && datas.size() != 0) {
				for (JSONObject object : datas) {
					float cost_ = object.getFloatValue("SERVICE_ITEM_COST");

					if (null != bounsList) {
						for (int i = 0; i < bounsList.size(); i++) {
							JSONObject bouns = bounsList.getJSONObject(i);
							List itemsIds = (List) bouns.get("USE_SERVICE_ID");
							if (itemsIds.contains(object
									.getIntValue("SERVICE_ITEM_ID"))) {
								cost_ = bouns.getFloatValue("MONEY");
								break;
							}
						}
					}
					cost = cost_;
				}
				buyItem.setText("支付" + df.format(cost) + "元");

				buyItem.setClickable(true);
				buyItem.setOnClickListener(StationServiceAct.this);
				buyItem.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.button_press_anim));
			} else {
				cost = 0f;
				buyItem.setClickable(false);

				buyItem.setText("未选择任何服务项");
				buyItem.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.button_unclick_draw));
			}

		}
	};

	/**
	 * Called by the detail view with the tapped bonus and its selected set. Tapping the selected
	 * bonus clears the selection, and tapping another makes it the only selection. The price is
	 * then recomputed as in handler, but only against the selected bonus, so deselecting restores
	 * SERVICE_ITEM_COST.
	 */
	private ICallback bounsCallback = new ICallback() {
		@Override
		public void onCallback(Object... objects) {

			JSONObject obj = (JSONObject) objects[0];
			Set<JSONObject> objs = (Set<JSONObject>) objects[1];
			if (objs.contains(obj)) {
				objs.clear();
			} else {
				objs.clear();
				objs.add(obj);
			}
			if (null != datas && datas.size() != 0) {
				for (JSONObject object : datas) {
					float cost_ = object.getFloatValue("SERVICE_ITEM_COST");
					if (objs != null && objs.size() != 0) {
						for (JSONObject bouns : objs) {
							List itemsIds = (List) bouns.get("USE_SERVICE_ID");
							if (itemsIds.contains(object
									.getIntValue("SERVICE_ITEM_ID"))) {
								cost_ = bouns.getFloatValue("MONEY");
								break;
							} else {
								view.getCheckData().clear();
							}
						}
					}
					cost = cost_;
				}
				buyItem.setText("支付" + df.format(cost) + "元");

				buyItem.setClickable(true);
				buyItem.setOnClickListener(StationServiceAct.this);
				buyItem.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.bbuton_theme_light));
			} else {
				cost = 0f;
				buyItem.setClickable(false);

				buyItem.setText("未选择任何服务项");
				buyItem.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.button_unclick_draw));
			}
		}
	};

	@Override
	public void onClick(View view) {
		if (view == buyItem) {
			// Buying needs a logged-in user; without one, the register screen opens for a result.
			if (MainApp.getUserMgr().getUserInfo() != null) {
				showDialog();
			} else {
				ActivityHelper.toActForResult(this, RegisterAct.class, null,
						STATION_CLEAN_ITEM_BUY);
			}
		}

	}

	/**
	 * After a booking succeeds, offers the booking list or the home screen; either choice
	 * dismisses the dialog and replaces this screen.
	 */
	private void showScheduleFinishedDialog() {
		final SelectDialogView scheduledialog = new SelectDialogView(this);
		final DialogReq schedulereq = new DialogReq(scheduledialog);

		scheduledialog.setTitle("服务预约成功。");
		scheduledialog.setLeftText("查看预约记录");
		scheduledialog.setRightText("返回主页");

		scheduledialog.setLeftCallBack(new ICallback() {
			@Override
			public void onCallback(Object... arg0) {
				if (schedulereq != null) {
					schedulereq.dismiss();
					ActivityHelper.replaceAct2Top(StationServiceAct.this,
							ServiceScheduleAct.class, null);
				}
			}
		});

		scheduledialog.setRightCallBack(new ICallback() {
			@Override
			public void onCallback(Object... arg0) {
				if (schedulereq != null) {
					schedulereq.dismiss();
					ActivityHelper.replaceAct2Top(StationServiceAct.this,
							HomeAct.class, null);
				}
			}
		});

		DialogUtils.showDialog(this, schedulereq);
	}

	/**
	 * Confirmation before paying; only the right-hand button goes on to buyItems.
	 */
	private void showDialog() {
		final SelectDialogView dialog = new SelectDialogView(this);
		final DialogReq req = new DialogReq(dialog);

		dialog.setTitle("请到店后，再支付！更好保障您的服务。");
		dialog.setLeftText("取消");
		dialog.setRightText("继续支付");

		dialog.setLeftCallBack(new ICallback() {
			@Override
			public void onCallback(Object... arg0) {
				if (req != null) {
					req.dismiss();
				}
			}
		});

		dialog.setRightCallBack(new ICallback() {
			@Override
			public void onCallback(Object... arg0) {
				buyItems();
				if (req != null) {
					req.dismiss();
				}
			}
		});

		DialogUtils.showDialog(this, req);
	}

	/**
	 * Sends the purchase: the BONUS_ID of each bonus checked in the detail view and this one item
	 * id, both as JSON arrays, posted to confirmBuy. The reply is handled as STATION_TO_BUY_ITEMS.
	 */
	private void buyItems() {
		List<String> bonusS = new ArrayList<String>();
		Set<JSONObject> checkData = view.getCheckData();
		for (JSONObject jsonObject : checkData) {
			bonusS.add(jsonObject.getString("BONUS_ID"));
		}
		List<String> serviceItemIds = new ArrayList<String>();
		serviceItemIds.add(serviceItemId);
		String url = new StringBuilder(String.valueOf(EnvMgr.getAppCtx())).append(
				"/CuringAction/auth/confirmBuy.do").toString();
		Map<String, String> params = new HashMap<String, String>();
		params.put("serviceId", cuid);
		params.put("serviceList", JSONObject.toJSONString(serviceItemIds));
		params.put("bonusList", JSONObject.toJSONString(bonusS));
		params.put("emm", LogMgr.getInstance(this).getModelPath(
				"StationCleanAct_pay"));
		HttpReq req = new HttpReq(url, params);
		req.setWhat(STATION_TO_BUY_ITEMS);
		HttpUtils.post(this, req, handler);
	}
}
