/*
 * Wraps a grouped, checkable service list with a confirm button, an all-items link, a gifted-items
 * entry and an error panel. Callers pass group data to setDatas, which filters each group's items
 * before handing them to the inner SelfHelpGroupListView. setError instead hides the extra
 * sections and disables the button. Clicks go through onClick to callbacks the host registers, and
 * the confirm button hands over the currently checked items. Only the one-argument setDatas
 * re-enables the button and registers this view as its click listener.
 */
package com.elsaro.app.module.shop.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.R;
import com.elsaro.app.activity.ActivityHelper;
import com.elsaro.app.common.MainApp;
import com.elsaro.app.module.shop.activity.GiveItemListAct;
import com.welriza.android.common.develop.ICallback;

public class SelfHelpListView extends FrameLayout implements View.OnClickListener
{
	private View detailLayout;
	private View buttoutLayout;
	private Button button;
	private ICallback buttonCallback;
	private ICallback itemsViewCallback;
	private TextView hint;
	private SelfHelpGroupListView selfHelpGroupListView;
	private Context context;
	private View allItems;
	private View giveView;
	private View giveItems;
	private View errorView;
	private TextView errorText;
	private Button errorBtn;
	private ICallback errorCallback;
	private TextView setviceiItem25;

	public SelfHelpListView(Context context)
	{
		this(context, null);
	}

	public SelfHelpListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		init();
	}

	private void init()
	{
		LayoutInflater.from(context).inflate(R.layout.selfhelp_list_view, this);
		detailLayout = findViewById(R.id.selfhelp_list_detail);
		buttoutLayout = findViewById(R.id.selfhelp_list_button_layout);
		allItems = findViewById(R.id.to_all_items);
		allItems.setOnClickListener(this);
		// The all-items link starts hidden and is shown only by setDatas(JSONArray).
		allItems.setVisibility(View.GONE);
		giveItems = findViewById(R.id.give_items_layout);
		giveItems.setOnClickListener(this);
		hint = (TextView) findViewById(R.id.selfhelp_list_detail_hint);
		button = (Button) findViewById(R.id.selfhelp_list_button);
		selfHelpGroupListView = (SelfHelpGroupListView) findViewById(R.id.selfhelp_list_detail_grouplist);
		selfHelpGroupListView.setAllService(false);
		errorView = findViewById(R.id.selfhelf_data_error_view);
		errorText = (TextView) errorView.findViewById(R.id.selfhelp_data_error_text);
		errorBtn = (Button) errorView.findViewById(R.id.selfhelp_data_error_btn);
		errorBtn.setOnClickListener(this);
		giveView = findViewById(R.id.give_view);
		setviceiItem25 = (TextView) findViewById(R.id.setviceitem_25);
		setviceiItem25.setText(MainApp.getStringMgr().get("SelfHelpListView_25service", "25项定期检查项目(示例商家赠送)"));
	}

	@Override
	public void onClick(View v)
	{
		// The button reaches this branch only after setDatas(JSONArray) has registered this view
		// as its listener; a listener set through setButtonClick replaces it, and buttonCallback
		// is then not called.
		if (v == button)
		{
			if (buttonCallback != null)
			{
				buttonCallback.onCallback(selfHelpGroupListView.getCheckData());
			}
		} else if (v == allItems)
		{
			if (itemsViewCallback != null)
			{
				itemsViewCallback.onCallback(allItems);
			}
		} else if (v == giveItems)
		{
			// Casts the context to Activity, so this view must be inflated with an Activity
			// context or a ClassCastException is thrown.
			ActivityHelper.toAct((Activity) getContext(), GiveItemListAct.class, null);
		} else if (v == errorBtn)
		{
			if (errorCallback != null)
			{
				// The cast passes a null varargs array, not an array holding one null element.
				errorCallback.onCallback((Object[]) null);
			}
		}
	}

	/**
	 * A listener set here is replaced by the next setDatas(JSONArray) call, which sets this view
	 * as the button's listener again.
	 */
	public void setButtonClick(android.view.View.OnClickListener click)
	{
		if (button != null)
			button.setOnClickListener(click);
	}

	public void setItemCallback(ICallback callback)
	{
		selfHelpGroupListView.setCallback(callback);
	}

	public void setItemViewCallback(ICallback callback)
	{
		itemsViewCallback = callback;
	}

	public void setButtonCallback(ICallback buttonCallback)
	{
		this.buttonCallback = buttonCallback;
	}

	public void setButtonText(String text)
	{
		button.setText(text);
	}

	public void setTitle(String text)
	{
		hint.setText(text);
	}

	/**
	 * Disables the confirm button and hides the all-items and gift sections; the list's current
	 * contents are left as they are.
	 */
	public void setError(String text)
	{
		errorView.setVisibility(View.VISIBLE);
		errorText.setText(text);
		allItems.setVisibility(View.GONE);
		giveView.setVisibility(View.GONE);
		button.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_unclick_draw));
		button.setClickable(false);
	}

	public void setDatas(JSONArray json)
	{
		errorView.setVisibility(View.GONE);
		allItems.setVisibility(View.VISIBLE);
		giveView.setVisibility(View.VISIBLE);
		button.setBackgroundResource(R.drawable.button_press_anim);
		button.setClickable(true);
		button.setOnClickListener(this);
		JSONArray json_ = formatData(json);
		selfHelpGroupListView.setDatas(json_);
	}

	/**
	 * Does not touch the error panel, section visibility or button state, so those keep whatever
	 * setDatas(JSONArray) or setError last set.
	 */
	public void setDatas(JSONArray json, JSONArray select)
	{
		JSONArray json_ = formatData(json, select);
		selfHelpGroupListView.setDatas(json_, select);
	}

	/**
	 * 第一组显示推荐的以及勾选的项目，第二组只显示勾选的项目（没有勾选时显示推荐的），其余组不显示
	 */
	private JSONArray formatData(JSONArray json, JSONArray select)
	{
		// A null input yields an empty array rather than an error.
		JSONArray ja = new JSONArray();
		if (json == null)
			return ja;
		for (int i = 0; i < json.size(); i++)
		{
			JSONObject jo = json.getJSONObject(i);
			// Only the first two groups are kept; groups from index 2 on are dropped.
			if (i == 0)
			{
				JSONObject group = jo.getJSONObject("group");
				JSONArray items = jo.getJSONArray("items");
				JSONArray it = new JSONArray();
				for (int j = 0; j < items.size(); j++)
				{
					JSONObject o = items.getJSONObject(j);
					// contains relies on JSONObject equality, so an item matches when its fields
					// equal those of a selected entry; select must not be null. For example, items
					// A (recommended), B and C with select [C] give [A, C].
					if (o.getBooleanValue("recommend") || select.contains(o))
					{
						it.add(o);
					}
				}
				JSONObject newJson = new JSONObject();
				newJson.put("group", group);
				newJson.put("items", it);
				ja.add(newJson);
			} else if (i == 1)
			{
				JSONObject group = jo.getJSONObject("group");
				JSONArray items = jo.getJSONArray("items");
				JSONArray it = new JSONArray();
				for (int j = 0; j < items.size(); j++)
				{
					JSONObject o = items.getJSONObject(j);
					if (select.contains(o))
					{
						it.add(o);
					}
				}
				// If nothing in the second group is selected, the group falls back to its
				// recommended items only.
				if (it.isEmpty())
					ja.add(formatDataTow(jo));
				else
				{
					JSONObject newJson = new JSONObject();
					newJson.put("group", group);
					newJson.put("items", it);
					ja.add(newJson);
				}
			}
		}
		return ja;
	}

	/**
	 * Keeps every group but reduces each one to its recommended items.
	 */
	private JSONArray formatData(JSONArray json)
	{
		JSONArray ja = new JSONArray();
		if (json == null)
			return ja;
		for (int i = 0; i < json.size(); i++)
		{
			JSONObject jo = json.getJSONObject(i);
			ja.add(formatDataTow(jo));
		}
		return ja;
	}

	/**
	 * getBooleanValue treats a missing "recommend" as false, so unflagged items are dropped; the
	 * result holds the same group object as the input.
	 */
	private JSONObject formatDataTow(JSONObject jo)
	{
		JSONObject group = jo.getJSONObject("group");
		JSONArray items = jo.getJSONArray("items");
		JSONArray it = new JSONArray();
		for (int j = 0; j < items.size(); j++)
		{
			JSONObject o = items.getJSONObject(j);
			if (o.getBooleanValue("recommend"))
			{
				it.add(o);
			}
		}
		JSONObject newJson = new JSONObject();
		newJson.put("group", group);
		newJson.put("items", it);
		return newJson;
	}

	/**
	 * Returns the same checked data that the confirm button passes to buttonCallback.
	 */
	public JSONArray getSelectList()
	{
		return selfHelpGroupListView.getCheckData();
	}

	public ICallback getButtonCallback()
	{
		return buttonCallback;
	}

	public void setErrorCallback(ICallback callback)
	{
		errorCallback = callback;
	}
}
