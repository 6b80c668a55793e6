/*
 * Wraps a fragment's content in a layout that carries a no-network banner, and shows or hides that
 * banner from the current connectivity. Subclasses pass their built view through getView, which
 * keeps the banner reference so later focus changes can refresh it. Resume and pause report page
 * start and end to the manager from MainApp.getUmengMgr().
 */
package com.elsaro.app.fragement;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.elsaro.app.R;
import com.elsaro.app.common.MainApp;
import com.elsaro.app.view.NotNetworkView;
import com.welriza.android.common.manager.NetworkMgr;

public class BaseFragment extends Fragment {

	private View layout;
	private NotNetworkView notNetworkView;
	/**
	 * Rechecks connectivity so the banner matches the network state; before getView has run, no
	 * banner exists and nothing changes.
	 */
	public void onWindowFocusChanged(boolean hasFocus) {
		setNetworkViewShow();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	/**
	 * Puts the given view inside the wrapper's default_view frame and returns the wrapper; if any
	 * step throws, the caller's view comes back unwrapped.
	 */
	protected View getView(View view){
		try {
			layout = LayoutInflater.from(getActivity()).inflate(
					R.layout.home_not_network_view, null);
			
			notNetworkView = (NotNetworkView)layout.findViewById(R.id.network_view);
			
			// The banner state is set before the content is attached, so the wrapper is correct
			// when first shown.
			setNetworkViewShow();
			
			FrameLayout fl = (FrameLayout)layout.findViewById(R.id.default_view);
			fl.addView(view);
			view = layout;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return view;
	}
	
	/**
	 * The null checks cover calls made before getView has created the banner.
	 */
	private void setNetworkViewShow() {
		try {
			if (!NetworkMgr.isNetworkAvailable(getActivity())) {
				if(notNetworkView != null){
					notNetworkView.setVisibility(View.VISIBLE);
				}
			}else{
				if(notNetworkView != null){
					notNetworkView.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		try {
			MainApp.getUmengMgr().onPageEnd();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		
		try {
			MainApp.getUmengMgr().onPageStart();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
