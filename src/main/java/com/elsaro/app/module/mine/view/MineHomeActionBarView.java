/*
 * Action bar for the user's own page, with a fixed title and an optional right-hand image button
 * configured from data held by MineBarActionDB. That data decides whether the button appears and
 * which image it loads, with a bundled fallback. It also decides what a tap opens, because the
 * whole object is passed to JSMgr.toAct.
 */
package com.elsaro.app.module.mine.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.R;
import com.elsaro.app.db.MineBarActionDB;
import com.elsaro.app.manager.EnvMgr;
import com.elsaro.app.manager.JSMgr;
import com.elsaro.app.util.ResourcesUtil;
import com.elsaro.app.view.MyActionBarView;
import com.welriza.android.common.http.ImageReq;
import com.welriza.android.common.utils.ImageUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * 我的页面顶部描述
 *
 */

public class MineHomeActionBarView extends MyActionBarView implements View.OnClickListener{
	
	private View actionBarRightView;
	private JSMgr js = new JSMgr(this.getContext());
	private JSONObject data;
	
	private ImageView img;

	public MineHomeActionBarView(Context context) {
		super(context);
	}

	public MineHomeActionBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onCustTitleCreate(TextView myTitleView) {
		myTitleView.setText("我");
	}
	
	@Override
	protected void onCustRightViewCreate(LinearLayout parent) {
		// Read on every call, so onClick uses the latest stored data. A missing hide key reads as
		// false, so the button is shown by default.
		data = MineBarActionDB.getInstance().getData(getContext());
		boolean hide = data.getBooleanValue("hide");
		if(!hide){
	        // The button view is built and its image requested only once; later calls reuse it and
	        // only add it to the parent.
	        if (actionBarRightView == null) {
	            actionBarRightView = myInflater.inflate(R.layout.mine_actionbar_right, null);
	            img = (ImageView) actionBarRightView.findViewById(R.id.mine_actionbar_right_img);
	            actionBarRightView.setPadding(5, 5, 15, 5);
	            actionBarRightView.setClickable(true);
	            actionBarRightView.setOnClickListener(this);
				String imgSrc = data.getString("IMG");
				String localImg = data.getString("LOCAL_IMG");
				if(StringUtils.isNotBlank(imgSrc) && !imgSrc.startsWith("http://") && !imgSrc.startsWith("https://")){
					imgSrc = EnvMgr.getImageServerCtx()+imgSrc;
				}
				ImageReq req = new ImageReq(img, imgSrc);
	    		// LOCAL_IMG names a bundled image that is shown when the load fails.
	    		req.setFailedBitmap(ResourcesUtil.getImageResources(localImg));
				ImageUtils.get(getContext(), req);
	        }
	        LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
	        layout.gravity = Gravity.CENTER_VERTICAL;
	        parent.addView(actionBarRightView, layout);
		}
	}

	@Override
	public void onClick(View v) {
		js.toAct(data);
	}

}
