/*
 * Fragment whose view is a new InfomationView built on the host activity and passed through the
 * inherited getView; window focus changes go unchanged to BaseFragment.
 */
package com.elsaro.app.module.infomation.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elsaro.app.fragement.BaseFragment;
import com.elsaro.app.module.infomation.view.InfomationView;

public class InfomationFrag extends BaseFragment {

	private InfomationView infomationView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A new view is built on each onCreateView call, so the page reloads whenever the
		// fragment's view is recreated.
		infomationView = new InfomationView(getActivity());
		 
		return getView(infomationView);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		
		super.onWindowFocusChanged(hasFocus);
	}

   

   
}
