/*
 * Shows the selected car's image and name above a pull-to-refresh list of maintenance schedule
 * entries, fetched from the server in pages of 10. init loads the first page, pulling down reloads
 * from 0, and pulling up requests from lastIndex. Each response reaches handler, is parsed, and
 * goes to setDatas. setDatas clears the adapter when the server-echoed start is 0 and moves
 * lastIndex forward by the echoed limit. Tapping an entry's button returns its mileage to the
 * calling Activity and finishes that Activity.
 */
package com.elsaro.app.module.shop.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.R;
import com.elsaro.app.common.CarInfo;
import com.elsaro.app.common.MainApp;
import com.elsaro.app.manager.EnvMgr;
import com.elsaro.app.manager.LogMgr;
import com.welriza.android.common.develop.ICallback;
import com.welriza.android.common.http.HttpReq;
import com.welriza.android.common.http.ImageReq;
import com.welriza.android.common.utils.HttpUtils;
import com.welriza.android.common.utils.ImageUtils;
import com.welriza.android.common.widget.list.MyPullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.HashMap;
import java.util.Map;

public class SelfHelpManualView extends FrameLayout
{
	private MyPullToRefreshListView listView;
	private ImageView carImg;
	private TextView carName;
	private TextView maintainTime;
	private MyAdapter myadapter;
	private Context context;
	private Animation outAnimation;
	private Animation inAnimation;
	private ICallback listClick;
	/**
	 * The request code attached to each fetch; handler routes WHAT_INIT responses to setDatas,
	 * while LIST_INIT is matched but does nothing.
	 */
	private static final int WHAT_INIT = 1;
	private static final int LIST_INIT = 2;
	/**
	 * The start offset for the next pull-up page, taken from the server's echoed params rather
	 * than from a row count; for example, echoed start 10 and limit 10 give 20. It stays 0 until a
	 * successful response carries params.
	 */
	int lastIndex;
	private int index = 0;

	public SelfHelpManualView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		init();
	}

	public SelfHelpManualView(Context context)
	{
		this(context, null);
	}

	private void init()
	{
		LayoutInflater.from(context).inflate(R.layout.selfhelp_manual_view, this);
		listView = (MyPullToRefreshListView) findViewById(R.id.selfhelp_manual_list);
		myadapter = new MyAdapter(context);
		listView.setAdapter(myadapter);
		carImg = (ImageView) findViewById(R.id.selfhelp_manual_car_img);
		carName = (TextView) findViewById(R.id.selfhelp_manual_car_name);
		maintainTime = (TextView) findViewById(R.id.selfhelp_manual_car_maintain);
		listClick = new ICallback()
		{

			@Override
			public void onCallback(Object... objects)
			{
			}
		};
		// BOTH enables pull-down and pull-up, which onRefreshListener routes to doRefresh and
		// loadMore.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(onRefreshListener);
		refreshData(0, 10);
		CarInfo carInfo = MainApp.getCarMgr().getCarInfo();
		if (carInfo != null)
		{
			String img = carInfo.getImg();
			if (img != null)
			{
				// Relative paths get the image server root as a prefix; anything starting with
				// "http", including "https", is used as is.
				if (!img.startsWith("http"))
				{
					img = EnvMgr.getImageServerCtx() + img;
				}
				ImageReq req = new ImageReq(carImg, img);
				ImageUtils.get(getContext(), req);
			}
			carName.setText(carInfo.getCarName());
		}
	}

	private PullToRefreshBase.OnRefreshListener2<ListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>()
	{

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
		{
			doRefresh();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
		{
			loadMore();
		}
	};

	private void doRefresh()
	{
		refreshData(0, 10);
	}

	private void loadMore()
	{
		refreshData(lastIndex, 10);
	}

	/**
	 * With no car selected, no request is sent and only a toast is shown, so the list and
	 * lastIndex stay unchanged.
	 */
	public void refreshData(int start, int limit)
	{
		CarInfo carInfo = MainApp.getCarMgr().getCarInfo();
		if (carInfo != null)
		{
			String url = EnvMgr.getAppCtx() + "/SelfHelpAction/queryMaintainManual.do";
			Map<String, String> params = new HashMap<String, String>();
			params.put("carId", carInfo.getCuid());
			params.put("start", start + "");
			params.put("limit", limit + "");
			params.put("emm", LogMgr.getInstance(getContext()).getModelPath("SelfHelpManualView"));
			HttpReq req = new HttpReq(url, params);
			req.setWhat(WHAT_INIT);
			req.setShowMask(true);
			HttpUtils.get(context, req, handler);
		} else
		{
			Toast.makeText(getContext(), "请选择车型！", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * jo must be non-null; a null parse result from handler would throw before onRefreshComplete
	 * is reached.
	 */
	private void setDatas(JSONObject jo)
	{
		if (jo.getBooleanValue("success"))
		{
			try
			{
				String paramsStr = jo.getString("params");
				if (paramsStr != null)
				{
					JSONObject params = JSONObject.parseObject(paramsStr);
					int start = params.getIntValue("start");
					// Only a page starting at 0 clears the old rows; later pages append, because
					// the adapter's setDatas adds to what it already holds.
					if (start == 0)
						myadapter.clearDatas();
					lastIndex = start + params.getIntValue("limit");
				}
				// A missing "result" throws inside the try; the exception is printed and skipped,
				// and onRefreshComplete still runs.
				JSONObject obj = jo.getJSONObject("result");
				JSONArray ja = obj.getJSONArray("items");
				if (ja != null)
					myadapter.setDatas(ja);
				String carInfo = obj.getString("carInfo");
				maintainTime.setText(carInfo);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		} else
		{
			Toast.makeText(getContext(), jo.getString("msg"), Toast.LENGTH_SHORT).show();
		}
		// Runs after success, after a server failure and after a caught exception, so the pull
		// indicator is reset in each case.
		listView.onRefreshComplete();
	}

	public class MyAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater;
		/**
		 * Accumulates every loaded page; clearDatas empties it without notifying, so the list
		 * redraws at the next setDatas call.
		 */
		private JSONArray json = new JSONArray();

		public MyAdapter(Context context)
		{
			mInflater = LayoutInflater.from(context);
		}

		public void setDatas(JSONArray json)
		{
			this.json.addAll(json);
			notifyDataSetChanged();
		}

		public void clearDatas()
		{
			json.clear();
		}

		@Override
		public int getCount()
		{
			return json != null ? json.size() : 0;
		}

		@Override
		public Object getItem(int position)
		{
			// Returns the position itself rather than the row's JSON.
			return position;
		}

		@Override
		public long getItemId(int i)
		{
			return 0;
		}

		@Override
		public View getView(final int position, View view, ViewGroup viewgroup)
		{
			ViewHolder holder;
			// Recycled rows reuse the holder stored in the view tag instead of calling
			// findViewById again.
			if (view == null)
			{
				holder = new ViewHolder();
				view = mInflater.inflate(R.layout.selfhelp_manual_item, null);
				holder.kmText = (TextView) view.findViewById(R.id.selfhelp_manual_kmtext);
				holder.month = (TextView) view.findViewById(R.id.selfhelp_manual_month);
				holder.content = (TextView) view.findViewById(R.id.selfhelp_manual_content);
				holder.btn = (TextView) view.findViewById(R.id.selfhelp_manual_button);
				view.setTag(holder);
			} else
			{
				holder = (ViewHolder) view.getTag();
			}
			final JSONObject jo = json.getJSONObject(position);
			holder.kmText.setText(jo.getString("RULEMILEAGE"));
			holder.month.setText(jo.getString("RULEMONTH"));
			holder.content.setText(jo.getString("RULESTAT"));
			// A new listener is attached on every bind and captures this row's own jo, so a
			// recycled row never opens the entry it showed before.
			holder.btn.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View view)
				{
					toDetails(jo);
				}
			});
			return view;
		}
	}

	/**
	 * Cuts "KM" and everything after it from the mileage, so "5000KM" becomes "5000"; text without
	 * "KM" or a null value is passed unchanged. It then sets result code 10201 and finishes the
	 * host, which must be an Activity.
	 */
	private void toDetails(JSONObject jo)
	{
		Intent data = new Intent();
		String km = jo.getString("RULEMILEAGE");
		if (km != null)
		{
			int end = km.indexOf("KM");
			if (end >= 0)
				km = km.substring(0, end);
		}
		data.putExtra("km", km);
		((Activity) getContext()).setResult(10201, data);
		((Activity) getContext()).finish();
	}

	private void showListView(View view)
	{
		inAnimation = AnimationUtils.loadAnimation(context, R.anim.activity_in);
		view.clearAnimation();
		view.setVisibility(View.VISIBLE);
		view.setAnimation(inAnimation);
	}

	private void closeListView(final View view)
	{
		outAnimation = AnimationUtils.loadAnimation(context, R.anim.activity_out);
		view.clearAnimation();
		// The view is set to GONE only in onAnimationEnd, so it stays visible while the out
		// animation plays.
		view.setAnimation(outAnimation);
		outAnimation.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				view.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that builds this view.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// The body is read from the "response" key and parsed before the switch, so every
			// message is parsed whatever its what value.
			String rp = msg.getData().getString("response");
			JSONObject jo = JSONObject.parseObject(rp);
			switch (msg.what)
			{
			case WHAT_INIT:
				setDatas(jo);
				break;
			case LIST_INIT:
				break;
			default:
				break;
			}
		}
	};

	public final class ViewHolder
	{
		public TextView month;
		public TextView content;
		public TextView kmText;
		public TextView btn;
	}
}
