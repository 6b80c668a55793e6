/*
 * Renders a dialog body with an image, HTML title and text, and two buttons whose actions come
 * from the JSON, plus an embedded PaySelectShareView. setData fills the fields and passes the same
 * JSON and order id down to the select view. Each button's action string ("LClick" or "RClick")
 * chooses finish, which calls lListener; share, which shows the select panel; or jump, which opens
 * "jumpData" through JSMgr. The select panel answers through selectCallback: 1 hides it and 2
 * fires rListener.
 */
package com.elsaro.app.module.shop.view;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.R;
import com.elsaro.app.manager.JSMgr;
import com.elsaro.app.util.UrlUtils;
import com.welriza.android.common.develop.ICallback;
import com.welriza.android.common.http.ImageReq;
import com.welriza.android.common.request.DialogReq;
import com.welriza.android.common.utils.ImageUtils;

import org.apache.commons.lang3.StringUtils;

public class PayShareView extends FrameLayout implements View.OnClickListener {

	private DialogReq req;
	private TextView title, body, lBtn, rBtn;
	private ImageView img;
	private PaySelectShareView mPaySelectShareView;
	private JSONObject data;
	/**
	 * lListener runs for a "finish" action from either button. rListener runs only after the
	 * embedded share succeeds, not on right-button clicks.
	 */
	private OnClickListener rListener, lListener;
	private String orderId;

	public PayShareView(Context context) {
		super(context);
		init();
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.pay_share_view, this);
		img = (ImageView) findViewById(R.id.pay_share_dialog_img);
		title = (TextView) findViewById(R.id.pay_share_dialog_title);
		body = (TextView) findViewById(R.id.pay_share_dialog_body);
		lBtn = (TextView) findViewById(R.id.pay_share_dialog_lbtn);
		rBtn = (TextView) findViewById(R.id.pay_share_dialog_rbtn);
		lBtn.setOnClickListener(this);
		rBtn.setOnClickListener(this);
		// The layout must hold a PaySelectShareView under this id, or the cast fails while the
		// view is being built.
		mPaySelectShareView = (PaySelectShareView) findViewById(R.id.pay_share_select_view);
		mPaySelectShareView.setrListener(selectCallback);
	}

	public void setData(JSONObject data, String orderId) {
		try {
			this.orderId = orderId;
			this.data = data;
			// With null data the fields keep their layout values. Buttons must not be clicked
			// before non-null data is set, because onClick reads the action keys from it.
			if (data != null) {
				String url = data.getString("IMG");
				url = UrlUtils.getImgUrl(url);
				ImageReq req = new ImageReq(img, url);
				ImageUtils.get(getContext(), req);
				String title = data.getString("TITLE");
				// TITLE and BODY go through Html.fromHtml, so they may carry simple markup.
				this.title.setText(Html.fromHtml(title));
				String body = data.getString("BODY");
				this.body.setText(Html.fromHtml(body));
				this.lBtn.setText(data.getString("LTEXT"));
				this.rBtn.setText(data.getString("RTEXT"));
				// The select view gets the whole JSON and reads "shareData" from it, so the share
				// fields must be nested under that key of this same object.
				mPaySelectShareView.setData(data, orderId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View v) {
		// For example, LClick "finish" with RClick "share" makes the left button close through
		// lListener and the right button open the share panel.
		if (v == lBtn) {
			click(data.getString("LClick"), v);
		} else if (v == rBtn) {
			click(data.getString("RClick"), v);
		}
	}

	private void click(String key, View v) {
		try {
			// Blank or unknown action strings do nothing, and matching ignores case, so "Share"
			// also opens the panel.
			if (StringUtils.isNotBlank(key)) {
				if ("finish".equalsIgnoreCase(key)) {
					if (lListener != null)
						lListener.onClick(v);
				} else if ("share".equalsIgnoreCase(key)) {
					mPaySelectShareView.setVisibility(View.VISIBLE);
				} else if ("jump".equalsIgnoreCase(key)) {
					JSONObject jump;
					jump = data.getJSONObject("jumpData");
					// A missing "jumpData" does nothing; otherwise PATH picks the target and the
					// whole jump object is passed along to it.
					if (jump != null) {
						String path = jump.getString("PATH");
						JSMgr js = new JSMgr(getContext());
						js.toAct(path, jump);
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private ICallback selectCallback = new ICallback() {

		@Override
		public void onCallback(Object... objects) {
			try {
				if (objects != null && objects.length > 0) {
					// The code is parsed from its text form, so a non-numeric value throws and is
					// swallowed by the catch below.
					int code = Integer.parseInt("" + objects[0]);
					if (code == 1) {
						mPaySelectShareView.setVisibility(View.GONE);
					} else if (code == 2) {
						if (rListener != null)
							rListener.onClick(new View(getContext()));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	public void setlListener(OnClickListener lListener) {
		this.lListener = lListener;
	}

	public void setrListener(OnClickListener rListener) {
		this.rListener = rListener;
	}
}
