/*
 * Shows a slide-in panel for picking an invoice title and an invoice content, plus a subpanel for
 * adding a new title. Two MyAdapter instances hold the lists. adapter holds titles, loaded from
 * shared preferences under SHARESTORE_INVOICE or from built-in defaults. cAdapter holds content
 * entries that setDatas builds from a result object. Each adapter keeps one selection in its
 * select set, with the first item preselected on every load. getInvoiceInfo turns both selections
 * and the first invoice type into a JSON object, so setDatas must run before it because only
 * setDatas assigns invoiceTypeList. showView and closeView animate the panel and report (1, true)
 * or (1, false) to mainCallback.
 */
package com.elsaro.app.module.shop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.R;
import com.elsaro.app.common.MainApp;
import com.welriza.android.common.develop.ICallback;
import com.welriza.android.common.utils.SpUtils;

import java.util.HashSet;
import java.util.Set;

public class InvoiceView extends FrameLayout implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	/**
	 * Preferences key under which the title list is stored as a JSON array string.
	 */
	public static final String SHARESTORE_INVOICE = "sharestore_invoice";

	private LayoutInflater mInflater;
	private View selectView;
	private TextView invoiceHint;
	private ListView invoiceList;
	private ListView contentList;
	private TextView addBtn;
	private View addView;
	private TextView saveBtn;
	private EditText edit;
	private View button;
	private MyAdapter adapter;
	private MyAdapter cAdapter;
	/**
	 * Only its first element is read, by getInvoiceInfo, and it is never shown in a list here.
	 */
	JSONArray invoiceTypeList;
	JSONArray invoiceContentList;
	JSONObject invoice;

	private Context context;
	private ICallback mainCallback;

	public InvoiceView(Context context) {
		this(context, null);
	}

	public InvoiceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	private void init() {
		mInflater = LayoutInflater.from(context);
		mInflater.inflate(R.layout.invoice_view, this);
		selectView = findViewById(R.id.invoice_view);
		invoiceHint = (TextView) findViewById(R.id.invoice_hint);
		invoiceList = (ListView) findViewById(R.id.invoice_info_list);
		contentList = (ListView) findViewById(R.id.invoice_content_list);
		addBtn = (TextView) findViewById(R.id.invoice_add);
		addView = findViewById(R.id.invoice_save_view);
		saveBtn = (TextView) findViewById(R.id.invoice_save);
		edit = (EditText) findViewById(R.id.invoice_save_view_edit);
		button = findViewById(R.id.invoice_save_btn);
		button.setOnClickListener(this);
		addBtn.setOnClickListener(this);
		saveBtn.setOnClickListener(this);
		// The hint text comes from the string manager under this key, with the literal as its
		// fallback.
		String hint = MainApp
				.getStringMgr()
				.get("InvoiceView_hint",
						"温馨提示：发票的开票金额不包括礼物卡、优惠券和积分支付部分");
		invoiceHint.setText(hint);
		adapter = new MyAdapter();
		// Titles are loaded at construction, so the first title is already selected before any
		// setDatas call.
		adapter.setDatas(getDatas());
		invoiceList.setAdapter(adapter);
		invoiceList.setOnItemClickListener(this);

		cAdapter = new MyAdapter();
		// Content rows hide their checkboxes, but the row that was tapped is still tracked in
		// select and read by getInvoiceInfo.
		cAdapter.isSelect = false;
		contentList.setAdapter(cAdapter);
		contentList.setOnItemClickListener(cItemClickListener);
		// A clickable root consumes touches, so taps on empty parts of the overlay don't reach
		// views beneath it.
		setClickable(true);
	}

	public JSONObject getInvoiceInfo() {
		JSONObject invoice = new JSONObject();
		// select holds at most one entry, because setDatas and both click handlers clear it before
		// adding.
		if (!adapter.select.isEmpty()) {
			JSONObject obj = adapter.select.iterator().next();
			invoice.put("INV_PAYEE", obj.getString("title"));
			// getString gives the stored flag as text, for example "true" for a title added by
			// save.
			invoice.put("needInvoice", obj.getString("needInvoice"));
		} else {
			invoice.put("INV_PAYEE",
					getResources().getString(R.string.shop_order_form_un_invoice));
			invoice.put("needInvoice", false);
		}
		if (!cAdapter.select.isEmpty()) {
			invoice.put("INV_CONTENT", cAdapter.select.iterator().next()
					.getString("title"));
		} else {
			invoice.put("INV_CONTENT", getResources().getString(
					R.string.shop_order_form_invoice_content_default));
		}
		// With an empty or missing server list, setDatas has put the default type string here.
		invoice.put("INV_TYPE", invoiceTypeList.getString(0));
		return invoice;
	}

	// 点击事件
	@Override
	public void onClick(View v) {
		// addBtn swaps the list panel for the add panel; button closes the whole view.
		if (v == addBtn) {
			selectView.setVisibility(View.GONE);
			addView.setVisibility(View.VISIBLE);
		} else if (v == saveBtn) {
			save();
		} else if (v == button) {
			closeView();
		}
	}

	private void save() {
		// The new title goes onto a freshly loaded copy of the saved list, which is written back
		// to preferences.
		String iText = edit.getText().toString().trim();
		if (!iText.isEmpty()) {
			JSONArray ja = getDatas();
			JSONObject jo = new JSONObject();
			jo.put("title", iText);
			jo.put("needInvoice", true);
			// Titles aren't checked for duplicates, so saving an existing title adds a second
			// entry.
			ja.add(jo);
			SpUtils.putString(context, SHARESTORE_INVOICE, ja.toJSONString());
			// Reloading resets the selection to the first title, not the one just added.
			adapter.setDatas(ja);
			selectView.setVisibility(View.VISIBLE);
			addView.setVisibility(View.GONE);
		} else {
			Toast.makeText(getContext(), "发票抬头不能为空！", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes the adapter's data directly, since no headers are added to this
		// ListView.
		JSONObject jo = adapter.getDatas(position);
		adapter.select.clear();
		adapter.select.add(jo);
		adapter.notifyDataSetChanged();
	}

	// 公共方法
	public void showView() {
		if (mainCallback != null) {
			mainCallback.onCallback(1, true);
		}
		// Reopening always starts on the list panel, even if the view was closed from the add
		// panel.
		selectView.setVisibility(View.VISIBLE);
		addView.setVisibility(View.GONE);
		Animation anima = AnimationUtils.loadAnimation(getContext(),
				R.anim.activity_in);
		setVisibility(View.VISIBLE);
		startAnimation(anima);
	}

	public void closeView() {
		if (mainCallback != null) {
			mainCallback.onCallback(1, false);
		}
		Animation anima = AnimationUtils.loadAnimation(getContext(),
				R.anim.activity_out);
		this.startAnimation(anima);
		// Visibility turns GONE only when the animation ends, so the panel stays drawn while it
		// slides out.
		anima.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				setVisibility(View.GONE);
			}
		});

	}

	/**
	 * Missing or empty invoiceTypeList and invoiceContentList are each replaced by one default
	 * string from resources. Then the content list goes to cAdapter, which preselects its first
	 * entry.
	 */
	public void setDatas(JSONObject result) {
		invoiceTypeList = result.getJSONArray("invoiceTypeList");
		if (invoiceTypeList == null || invoiceTypeList.isEmpty()) {
			invoiceTypeList = new JSONArray();
			invoiceTypeList.add(getResources().getString(
					R.string.shop_order_form_invoice_type_default));
		}
		invoiceContentList = result.getJSONArray("invoiceContentList");
		if (invoiceContentList == null || invoiceContentList.isEmpty()) {
			invoiceContentList = new JSONArray();
			invoiceContentList
					.add(getResources()
							.getString(
									R.string.shop_order_form_invoice_content_default));
		}
		setContentDatas(invoiceContentList);
	}

	/**
	 * Each string is wrapped as {"title": s} so MyAdapter can show content entries the same way it
	 * shows titles.
	 */
	private void setContentDatas(JSONArray icl) {
		JSONArray datas = new JSONArray();
		for (int i = 0; i < icl.size(); i++) {
			String s = icl.getString(i);
			JSONObject jo = new JSONObject();
			jo.put("title", s);
			datas.add(jo);
		}
		cAdapter.setDatas(datas);
	}

	/**
	 * The built-in titles: the first carries needInvoice false and the second true.
	 */
	private JSONArray defaultData() {
		JSONArray datas = new JSONArray();
		String[] ts = { "不开发票", "个人" };
		for (int i = 0; i < ts.length; i++) {
			JSONObject jo = new JSONObject();
			jo.put("title", ts[i]);
			if (i == 0) {
				jo.put("needInvoice", false);
			} else {
				jo.put("needInvoice", true);
			}
			datas.add(jo);
		}
		return datas;
	}

	private JSONArray getDatas() {

		JSONArray datas = new JSONArray();

		String ja = SpUtils.getString(context, SHARESTORE_INVOICE);
		// Both a missing value and unparseable JSON fall back to the defaults, which are written
		// to preferences only when save runs.
		if (ja == null || ja.isEmpty()) {
			datas = defaultData();
		} else {
			try {
				datas = JSONArray.parseArray(ja);
			} catch (Exception e) {

				datas = defaultData();
			}
		}
		return datas;
	}

	/**
	 * Rows are JSONObjects with a "title" key; isSelect controls only whether the checkbox is
	 * shown.
	 */
	class MyAdapter extends BaseAdapter {
		JSONArray datas = new JSONArray();
		private Set<JSONObject> select = new HashSet<JSONObject>();
		public boolean isSelect = true;

		public void setDatas(JSONArray datas) {
			select.clear();
			this.datas = datas;
			if (datas != null && datas.size() > 0) {
				// The first row becomes the selection on every load, and an empty or null list
				// leaves nothing selected.
				select.add(datas.getJSONObject(0));
			}
			notifyDataSetChanged();
		}

		public JSONObject getDatas(int position) {
			return datas.getJSONObject(position);
		}

		@Override
		public int getCount() {
			return datas != null ? datas.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return datas != null ? datas.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are reused through the ViewHolder stored as the row's tag, so only new rows are
			// inflated.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.invoice_list_item,
						null);
				holder.title = (TextView) convertView
						.findViewById(R.id.invoice_list_item_title);
				holder.checkBox = (CheckBox) convertView
						.findViewById(R.id.invoice_list_item_check);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			JSONObject jo = datas.getJSONObject(position);
			holder.title.setText(jo.getString("title"));
			// The check state is reset on every bind, because a reused row still shows its
			// previous state.
			holder.checkBox.setChecked(select.contains(jo));
			if (isSelect) {
				holder.checkBox.setVisibility(View.VISIBLE);
			} else {
				holder.checkBox.setVisibility(View.GONE);
			}
			return convertView;
		}

		class ViewHolder {
			TextView title;
			CheckBox checkBox;
		}
	}

	AdapterView.OnItemClickListener cItemClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Same single-selection update as onItemClick, applied to the content list.
			JSONObject jo = cAdapter.getDatas(position);
			cAdapter.select.clear();
			cAdapter.select.add(jo);
			cAdapter.notifyDataSetChanged();

		}
	};

	/**
	 * Optional; showView and closeView skip the report when it is null.
	 */
	public void setMainCallback(ICallback mainCallback) {
		this.mainCallback = mainCallback;
	}
}
