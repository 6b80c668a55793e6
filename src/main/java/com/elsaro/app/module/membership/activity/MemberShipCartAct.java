/*
 * Shows the membership purchase confirmation by building a MemberShipCartView in code and having
 * it load the memberTypeId extra, which is null when the extra is absent.
 */
package com.elsaro.app.module.membership.activity;

import android.os.Bundle;

import com.elsaro.app.R;
import com.elsaro.app.activity.BaseActionBarReturnAct;
import com.elsaro.app.module.membership.view.MemberShipCartView;

/**
 * 会员购买确认：会员类型ID由"memberTypeId"传入
 */
public class MemberShipCartAct extends BaseActionBarReturnAct {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.membership_cart_title);
		String typeId = getIntent().getStringExtra("memberTypeId");
		MemberShipCartView view = new MemberShipCartView(this);
		setContentView(view);
		view.refreshData(typeId);
	}
}
