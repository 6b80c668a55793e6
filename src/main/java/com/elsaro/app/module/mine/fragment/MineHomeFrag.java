/*
 * Builds the personal-center screen from a MineHomeView and turns taps on its five nav images into
 * navigation: index 0 opens the cart, and indexes 1–4 open the order list with a status string, or
 * the login screen when no user info exists. A clicked view's index comes from its position in
 * navImages, so the order in initImgList must match the cases in touchNavImgView. The view's data
 * is refreshed once when it is built and again each time the window regains focus.
 */
package com.elsaro.app.module.mine.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.elsaro.app.R;
import com.elsaro.app.activity.ActivityHelper;
import com.elsaro.app.common.MainApp;
import com.elsaro.app.fragement.BaseFragment;
import com.elsaro.app.module.common.activity.LoginAct;
import com.elsaro.app.module.common.activity.RegisterAct;
import com.elsaro.app.module.home.view.NavImageView;
import com.elsaro.app.module.mine.activity.MineCartAct;
import com.elsaro.app.module.mine.activity.MineOrderAct;
import com.elsaro.app.module.mine.view.MineHomeView;

import java.util.ArrayList;
import java.util.List;

public class MineHomeFrag extends BaseFragment implements View.OnClickListener, View.OnTouchListener {

	MineHomeView view;
	
	private NavImageView mineCart, toPay, toDelevery, toRecever, toComment; 
	
	/**
	 * List position is the index that touchNavImgView switches on: 0 cart, 1 to_pay, 2
	 * to_delevery, 3 to_recever, 4 to_comment.
	 */
	private List<NavImageView> navImages;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = new MineHomeView(getActivity());
		
		mineCart = (NavImageView) view.findViewById(R.id.mine_home_cart);
		mineCart.setOnClickListener(this);
		mineCart.setOnTouchListener(this);
		toPay = (NavImageView) view.findViewById(R.id.mine_home_topay);
		toPay.setOnClickListener(this);
		toPay.setOnTouchListener(this);
		toDelevery = (NavImageView) view.findViewById(R.id.mine_home_todeliver);
		toDelevery.setOnClickListener(this);
		toDelevery.setOnTouchListener(this);
		toRecever = (NavImageView) view.findViewById(R.id.mine_home_toreceive);
		toRecever.setOnClickListener(this);
		toRecever.setOnTouchListener(this);
		toComment = (NavImageView) view.findViewById(R.id.mine_home_tocomment);
		toComment.setOnClickListener(this);
		toComment.setOnTouchListener(this);
		
		// Must run after the five findViewById calls above, or the list would hold nulls and no
		// click could be matched by indexOf.
		initImgList();
		
		view.refreshData();
		
		return getView(view);
	}
	
	private void initImgList() {
		// Clearing a reused list keeps it at exactly five entries, so the freshly found views sit
		// at indexes 0–4 and stale views cannot shift them.
		if(navImages==null) navImages = new ArrayList<NavImageView>();
		else navImages.clear();
		navImages.add(mineCart);
		navImages.add(toPay);
		navImages.add(toDelevery);
		navImages.add(toRecever);
		navImages.add(toComment);
	}

	@Override
	public void onClick(View v) {
		if(v instanceof NavImageView){
			// indexOf matches by equals; a NavImageView not in the list yields -1, which reaches
			// the else branch and toOrderList(-1, "").
			touchNavImgView(navImages.indexOf(v));
		}
	}
	
	private void touchNavImgView(int index){
		if(0==index){
			ActivityHelper.toAct(getActivity(), MineCartAct.class,null);
		}else{
			// Stays empty only for indexes outside 1–4, because the default case leaves it
			// unchanged.
			String type="";
			switch (index) {
			case 1:
				type = "to_pay";
				break;
			case 2:
				type = "to_delevery";
				break;
			case 3:
				type = "to_recever";
				break;
			case 4:
				type = "to_comment";
				break;
			default:
				break;
			}
			toOrderList(index, type);
		}
	}
	
	/**
	 * The status string and index travel under the keys "type" and "curIdex", spelled exactly as
	 * here.
	 */
	private void toOrderList(int index, String type){
		if(MainApp.getUserMgr().getUserInfo()!=null){  //已经登录了
			Bundle bundle = new Bundle();
			bundle.putString("type", type);
			bundle.putInt("curIdex", index);
			ActivityHelper.toAct(getActivity(), MineOrderAct.class, bundle);
		}else{
			ActivityHelper.toAct(getActivity(), LoginAct.class,null);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(v instanceof NavImageView){
			if(event.getAction()==MotionEvent.ACTION_DOWN){
				((NavImageView)v).setActiveStyle(true);
			}else if(event.getAction()==MotionEvent.ACTION_UP || event.getAction()==MotionEvent.ACTION_CANCEL){
				((NavImageView)v).setActiveStyle(false);
			}
		}
		return false;
	}
	
	/**
	 * Returns true when user info exists; otherwise it opens the register screen, not the login
	 * screen, and returns false.
	 */
	private boolean isLogined() {
		boolean flag=false;
		if(MainApp.getUserMgr().getUserInfo()!=null){
			flag=true;
		}
		else{
			ActivityHelper.toAct(getActivity(),RegisterAct.class,null);
			flag=false;
		}
		return flag;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Reloads only on gaining focus, for example when coming back from the cart or order
		// screens, and only once the view has been created.
		if(hasFocus&&view!=null){
			view.refreshData();
		}
		super.onWindowFocusChanged(hasFocus);
	}
}
