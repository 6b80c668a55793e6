/*
 * Builds the maintenance screen from two stacked panels and relays events between them. The top
 * panel reports an entered mileage, which is stored and passed to the body to load items, and its
 * scan event starts the body's mask animation. The body's up and down events move the top panel,
 * and its error event retries. Items chosen on the all-items screen replace the body's data.
 */
package com.elsaro.app.module.shop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONArray;
import com.elsaro.app.R;
import com.elsaro.app.activity.BaseActionBarReturnAct;
import com.elsaro.app.module.common.ActResult;
import com.elsaro.app.module.shop.view.ShopSelfHelpBody;
import com.elsaro.app.module.shop.view.ShopSelfHelpNavigate;
import com.welriza.android.common.develop.ICallback;

/**
 * 自助保养：点击顶部检测输入里程，列出该里程需保养的项目
 */
public class ShopSelfHelpAct extends BaseActionBarReturnAct {
	private ShopSelfHelpNavigate navigate;
	private ShopSelfHelpBody body;
	/**
	 * Null until the first mileage arrives; the error callback uses it to choose between reloading
	 * and asking for a mileage.
	 */
	private String mileage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.shop_self_help_title);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		navigate = new ShopSelfHelpNavigate(this);
		body = new ShopSelfHelpBody(this);
		layout.addView(navigate, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		// A height of 0 with weight 1 lets the body fill whatever height the top panel leaves.
		layout.addView(body, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(layout);
		navigate.setKmCallback(new ICallback() {
			@Override
			public void onCallback(Object... objects) {
				// The first callback argument is cast to String, so the top panel must send the
				// mileage as text.
				mileage = (String) objects[0];
				body.refreshData(mileage);
			}
		});
		navigate.setScanCallback(new ICallback() {
			@Override
			public void onCallback(Object... objects) {
				body.maskAnima();
			}
		});
		body.setUpCallback(new ICallback() {
			@Override
			public void onCallback(Object... objects) {
				navigate.upMove();
			}
		});
		body.setDownCallback(new ICallback() {
			@Override
			public void onCallback(Object... objects) {
				navigate.downMove();
			}
		});
		body.setErrorCallback(new ICallback() {
			@Override
			public void onCallback(Object... objects) {
				// 重试：有里程就重新加载，否则重新输入
				if (mileage != null) {
					body.refreshData(mileage);
				} else {
					navigate.shoeInKmDialog();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 全部保养项目页返回所选项目
		if (requestCode == ActResult.SelfHelpManualViewRequestCode_1 && resultCode == ActResult.SelfHelpManuaAllItemsResultCode) {
			body.setDatas(JSONArray.parseArray(data.getStringExtra("data")));
		}
	}
}
