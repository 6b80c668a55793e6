/*
 * Shows a pull-to-refresh expandable list that fetches one page of orders of a given type over
 * HTTP, groups the orders by car name and hands the groups to the adapter. Pull-down and
 * refreshData reload from start 0, while pull-up continues from lastIndex. Pull gestures reuse the
 * last type passed to refreshData(String). Every request replies to one shared Handler, which
 * dispatches on msg.what. Confirm-receipt and cancel come from adapter callbacks: each opens a
 * confirmation dialog and sends its own request, and the reply shows the server's message and
 * reloads page one.
 */
package com.elsaro.app.module.mine.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.R;
import com.elsaro.app.common.MainApp;
import com.elsaro.app.manager.EnvMgr;
import com.elsaro.app.manager.LogMgr;
import com.elsaro.app.module.mine.adapter.OrderAdapter;
import com.elsaro.app.view.dialog.MyDialog;
import com.welriza.android.common.develop.ICallback;
import com.welriza.android.common.http.HttpReq;
import com.welriza.android.common.request.DialogReq;
import com.welriza.android.common.utils.DialogUtils;
import com.welriza.android.common.utils.HttpUtils;
import com.welriza.android.common.widget.list.MyPullToRefreshExpandableListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 订单列表，按 type 加载并按车辆分组显示
 */
public class OrderTypeListView extends MyPullToRefreshExpandableListView implements ICallback {
	/**
	 * Request codes set with HttpReq.setWhat and read back as msg.what in the shared handler;
	 * WHAT_NO_DATA is handled there but no request in this class sends it.
	 */
	public static final int WHAT_GETORDERS = 1;
	private OrderAdapter adapter;
	/**
	 * Start offset for the next pull-up page, set to the reply's start plus limit; a reply with
	 * start 10 and limit 10 sets it to 20.
	 */
	private int lastIndex;
	private String type;
	private int orderCountNum;
	public static final int WHAT_RECEIVE = 2;

	/**
	 * Kept in a field so the cancel dialog's button listeners can dismiss it; each showDialog call
	 * replaces it.
	 */
	private DialogReq dialogReq;

	public static final int WHAT_NO_DATA = 5;
	public static final int WHAT_CANCLE_ORDER = 6;

	private OnRefreshListener2<ExpandableListView> onRefreshListener = new OnRefreshListener2<ExpandableListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
			doRefresh();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
			loadMore();
		}
	};
	private Handler handler;

	public OrderTypeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public OrderTypeListView(Context context) {
		super(context);
		initView();
	}

	private void initView() {
		getRefreshableView().setGroupIndicator(null);
		getRefreshableView().setDividerHeight(0);
		getRefreshableView().setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// BOTH enables pull-down (reload page one) and pull-up (next page).
		this.setMode(Mode.BOTH);
		// 分组不响应点击（不折叠）
		getRefreshableView().setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView arg0, View arg1, int arg2, long arg3) {
				return true;
			}
		});
		adapter = new OrderAdapter(getContext(), this.getRefreshableView());
		// Receipt confirmations call back into this view's onCallback; cancellations go through
		// cancleCallback.
		adapter.setRecevierCallback(this);
		adapter.setCancleCallback(cancleCallback);
		setNoDateText(getContext().getString(R.string.order_no_orders));
		setErrorText(getContext().getString(R.string.order_to_get_failed));
		setOnRefreshListener(onRefreshListener);
	}

	private void doRefresh() {
		doLoad(type, 0, 10);
	}

	private void loadMore() {
		doLoad(type, lastIndex, 10);
	}

	private void refreshData() {
		doLoad(type, 0, 10);
	}

	public void refreshData(String type) {
		doLoad(type, 0, 10);
	}

	/**
	 * Stores type for later pulls, then sends a GET to myOrders with type in the query string and
	 * start/limit as params; the reply reaches the shared handler as WHAT_GETORDERS.
	 */
	private void doLoad(String type, int start, int limit) {
		this.setInitMsg();
		this.type = type;
		HttpReq req = new HttpReq(EnvMgr.getAppCtx() + "/OrderAction/auth/myOrders.do?type=" + type);
		req.setWhat(WHAT_GETORDERS);
		req.setShouldCache(false);
		req.setShowMask(true);
		Map<String, String> params = new HashMap<String, String>();
		params.put("start", new StringBuilder().append(start).toString());
		params.put("limit", new StringBuilder().append(limit).toString());
		req.setParams(params);
		HttpUtils.get(getContext(), req, getMyHandler());
	}

	/**
	 * Created lazily once and shared by all requests. Each reply first ends the refresh animation,
	 * then parses the response string as JSON before dispatching on msg.what. setCompleteMsg runs
	 * on every call, even when the handler already exists.
	 */
	public Handler getMyHandler() {
		if (handler == null) {
			handler = new Handler() {
				public void handleMessage(Message msg) {
					refreshComplete();
					String rp = msg.getData().getString("response");
					JSONObject jo = JSONObject.parseObject(rp);
					switch (msg.what) {
					case WHAT_GETORDERS:
						setDatas(jo);
						break;
					case WHAT_RECEIVE:
						DialogUtils.showError(getContext(), jo);
						// Reloads page one so the order's new state is shown.
						refreshData();
						break;
					case WHAT_NO_DATA:
						refreshComplete();
						break;
					case WHAT_CANCLE_ORDER:
						DialogUtils.showError(getContext(), jo);
						refreshData();
						break;
					default:
						refreshComplete();
						break;
					}
				}
			};
		}
		this.setCompleteMsg();
		return handler;
	}

	/**
	 * Groups the page's rows by CAR_NAME, putting rows without one under a localized fallback
	 * name, and merges them into the adapter's groups. The page offset is read from the echoed
	 * params, which arrive as a JSON string. With start 0 the old groups are cleared (pull-down);
	 * otherwise they are kept and extended. On failure the server's msg becomes the error text.
	 * When result is absent, the adapter is left unchanged.
	 */
	private void setDatas(JSONObject obj) {
		refreshComplete();
		boolean success = obj.getBooleanValue("success");
		if (success) {
			JSONArray result = obj.getJSONArray("result");
			String jpStr = obj.getString("params");
			JSONObject jp = JSONObject.parseObject(jpStr);
			Map<String, List<JSONObject>> dataMap = new HashMap<String, List<JSONObject>>();
			if (result != null) {
				for (int i = 0; i < result.size(); i++) {
					JSONObject data = result.getJSONObject(i);
					String carName = data.getString("CAR_NAME");
					if (carName == null) {
						carName = MainApp.getStringMgr().get("ORDERTYPELISTVIEW_CARNAME",
								"其他");
					}
					List<JSONObject> list = dataMap.get(carName);
					if (list == null) {
						list = new ArrayList<JSONObject>();
						dataMap.put(carName, list);
					}
					list.add(data);
				}
				// This is the adapter's own list; it is changed in place and then passed back.
				List<JSONObject> datas = adapter.getDatas();
				int start = jp.getIntValue("start");
				if (start == 0) {// 下拉刷新
					datas.clear();
				}
				// Maps each existing car name to the same items list its group holds, so adding to
				// a list here also grows that group in the adapter.
				Map<String, List<JSONObject>> datasMap = new HashMap<String, List<JSONObject>>();
				for (int i = 0; i < datas.size(); i++) {
					JSONObject data = datas.get(i);
					String group = data.getString("carName");
					List<JSONObject> items = ((List<JSONObject>) data.get("items"));
					datasMap.put(group, items);
				}
				// The next pull-up starts where this page ends, for example start 0 and limit 10
				// give 10.
				lastIndex = start + jp.getIntValue("limit");
				// Each car in this page is merged into its existing group, or else appended as a
				// new group with keys "carName" and "items", the shape the adapter reads.
				for (String car : dataMap.keySet()) {
					List<JSONObject> items = dataMap.get(car);
					List<JSONObject> existing = datasMap.get(car);
					if (existing != null) {
						existing.addAll(items);
						continue;
					}
					JSONObject data = new JSONObject();
					data.put("carName", car);
					data.put("items", items);
					datas.add(data);
				}
				adapter.setData(datas);
			}
		} else {
			String msg = obj.getString("msg");
			setErrorMsg(msg);
		}
	}

	private void refreshComplete() {
		this.onRefreshComplete();
	}

	@Override
	public void onCallback(Object... objects) {
		// The receive callback passes the order JSON as its second argument, which is cast
		// directly.
		JSONObject object = (JSONObject) objects[1];
		queryRecever(object);
	}

	/**
	 * Only the confirm button sends the receive request; both buttons close the dialog.
	 */
	private void queryRecever(final JSONObject obj) {
		MyDialog dialog = new MyDialog(getContext());
		final DialogReq req = new DialogReq(dialog);
		dialog.setTitle("确认收货");
		dialog.setBody("确认您已经收到商品？");
		dialog.setLeftButtonText("取消", new OnClickListener() {
			@Override
			public void onClick(View view) {
				req.dismiss();
			}
		});
		dialog.setRightButtonText("确认", new OnClickListener() {
			@Override
			public void onClick(View view) {
				recever(obj);
				req.dismiss();
			}
		});
		DialogUtils.showDialog(getContext(), req);
	}

	private void recever(JSONObject obj) {
		Map<String, String> params = new HashMap<String, String>();
		String orderId = obj.getString("ORDER_ID");
		HttpReq req = new HttpReq(EnvMgr.getAppCtx() + "/OrderAction/auth/receive.do?orderId=" + orderId);
		req.setParams(params);
		req.setWhat(WHAT_RECEIVE);
		req.setShouldCache(false);
		req.setShowMask(true);
		HttpUtils.get(getContext(), req, getMyHandler());
	}

	/**
	 * Reads the order from the first argument; if that fails, for example on a wrong type, the
	 * exception is printed and no dialog opens.
	 */
	private ICallback cancleCallback = new ICallback() {
		@Override
		public void onCallback(Object... objects) {
			try {
				if (objects != null && objects.length > 0) {
					JSONObject obj = (JSONObject) objects[0];
					showDialog(obj);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Sends orderId and a logging path as params to the cancel endpoint; the reply arrives as
	 * WHAT_CANCLE_ORDER, which shows the message and reloads page one.
	 */
	private void cancelOrder(JSONObject obj) {
		String url = EnvMgr.getAppCtx() + "/OrderAction/auth/cancle.do";
		Map<String, String> params = new HashMap<String, String>();
		String orderId = obj.getString("ORDER_ID");
		params.put("orderId", new StringBuilder().append(orderId).toString());
		params.put("emm",LogMgr.getInstance(getContext()).getModelPath("MineOrderDetailAct_deleteOrder"));
		HttpReq req = new HttpReq(url, params);
		req.setWhat(WHAT_CANCLE_ORDER);
		req.setShouldCache(false);
		req.setShowMask(true);
		HttpUtils.get(getContext(), req, getMyHandler());
	}
	
	public void setICallback(ICallback callback){
		adapter.setICallback(callback);
	}

	private void showDialog(final JSONObject order) {
		// The field is assigned before the dialog is shown, because the button listeners dismiss
		// through the field, not a local.
		dialogReq = new DialogReq(creatView(order));
		DialogUtils.showDialog(getContext(), dialogReq);
	}

	/** 构建提示内容 **/
	private View creatView(final JSONObject order) {
		MyDialog dialog = new MyDialog(getContext());
		dialog.setTitle(MainApp.getStringMgr().get("OrderTypeListView_QXDD",
			"取消订单"));
		dialog.setBody(MainApp.getStringMgr().get("OrderTypeListView_QRQXDD",
				"确定取消当前订单"));

		// Here the left button confirms and cancels the order, and the right one only dismisses,
		// unlike the receipt dialog, where the right button confirms.
		dialog.setLeftButtonText(getContext().getString(R.string.button_ok),
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						cancelOrder(order);
						dialogReq.dismiss();
					}
				});

		dialog.setRightButtonText(MainApp.getStringMgr().get("OrderTypeListView_ZB",
		"暂不"), new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialogReq.dismiss();
			}
		});
		return dialog;
	}
}
