/*
 * Shows a customer-service screen with two tabs: contact details and a service-process web page.
 * initView finds the views, wires clicks, shows the contact tab first, fills the service and phone
 * numbers from the app's string manager and loads the web page; onClick then toggles tabs, copies
 * the service number or dials the phone number, and a long press saves the service image.
 */
package com.elsaro.app.module.common.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elsaro.app.R;
import com.elsaro.app.activity.BaseActionBarReturnAct;
import com.elsaro.app.common.MainApp;
import com.elsaro.app.manager.EnvMgr;
import com.elsaro.app.manager.StringMgr;
import com.elsaro.app.module.station.view.StationButton;
import com.elsaro.app.util.SystemUtils;
import com.elsaro.app.view.MyWebView;
import com.welriza.android.common.utils.SpUtils;

import org.apache.commons.lang3.StringUtils;

public class CustomServiceAct extends BaseActionBarReturnAct implements View.OnClickListener,View.OnLongClickListener{
	private TextView number;
	private View copyService;
	private TextView scNumText;
	private ImageView service;
	private View callView;
	private StringMgr stringMgr;
	/**
	 * serviceNum and phoneNum are set in initActData and read by the click handlers.
	 */
	private String serviceNum;
	private String phoneNum;
	private View cSView;
	private View sPView;
	private MyWebView myWebView;
	private StationButton customServiceTab;
	private StationButton serviceProcessTab;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("客服中心");
		setContentView(R.layout.common_custom_service);
		initView();
	}

	private void initView() {
		cSView=findViewById(R.id.custom_service_layout);
		sPView=findViewById(R.id.service_process_layout);
		
		
		number = (TextView)findViewById(R.id.service_number);
		number.setOnClickListener(this);
		copyService=findViewById(R.id.weixin_service_number);
		copyService.setOnClickListener(this);
		
		service=(ImageView)findViewById(R.id.service_img);
		service.setOnLongClickListener(this);
		
		callView = findViewById(R.id.call_phone);
		callView.setOnClickListener(this);
		scNumText = (TextView)findViewById(R.id.service_num);
		customServiceTab=(StationButton)findViewById(R.id.custom_service_tab);
		customServiceTab.setOnClickListener(this);
		serviceProcessTab=(StationButton)findViewById(R.id.custom_service_process_tab);
		serviceProcessTab.setOnClickListener(this);
		
		//服务流程标签名称设置
		String spTabText=SpUtils.getString(CustomServiceAct.this, "CustomService_spTabText");
		if (StringUtils.isBlank(spTabText)) {
			spTabText=this.getResources().getString(R.string.custom_service_process);
		}
		serviceProcessTab.setText(spTabText);
		myWebView=(MyWebView)findViewById(R.id.service_process_webview);
		
		//默认首先显示客服中心布局
		showCustomService();
		// initActData writes into scNumText and number, so it must follow their lookups above.
		initActData();
		//如果服务流程html页面url不存储，则加载默认的
		String url  = SpUtils.getString(CustomServiceAct.this, "CustomService_sPUrl");
		// A blank stored URL loads the default page; a relative one is prefixed with the image
		// server root, so "a/b.html" becomes that root plus "a/b.html"; anything starting with
		// http, including https, is used as is.
		if (StringUtils.isBlank(url)) {
			url=EnvMgr.getImageServerCtx()+"appHtml/serviceProcessNoTitle.html";
		}else if (!url.startsWith("http")) {
			url=EnvMgr.getImageServerCtx()+url;
		}
		myWebView.loadUrl(url);
	}

	@Override
	public void onClick(View view) {
		if (view == copyService) {
			SystemUtils.copyToSystem(CustomServiceAct.this, serviceNum);
		} else if (view == number ) {
			SystemUtils.callPhone(CustomServiceAct.this, phoneNum);
		}else if (view == callView) {
			SystemUtils.callPhone(CustomServiceAct.this, phoneNum);
		}else if (view==customServiceTab) {
			showCustomService();
		}else if (view==serviceProcessTab) {
			showServiceProcess();
		}
	}
	//显示服务流程布局
	private void showServiceProcess() {
		setTitle("服务流程");
		// Tab switching only flips visibility and tab styles; the web view keeps its loaded page.
		serviceProcessTab.setActiveStyle(true);
		customServiceTab.setActiveStyle(false);
		cSView.setVisibility(View.GONE);
		sPView.setVisibility(View.VISIBLE);
	}

	private void showCustomService() {
		setTitle("客服中心");
		serviceProcessTab.setActiveStyle(false);
		customServiceTab.setActiveStyle(true);
		cSView.setVisibility(View.VISIBLE);
		sPView.setVisibility(View.GONE);
	}

	@Override
	public boolean onLongClick(View view) {
		// Returns true only for the service image, consuming the long press so no click follows.
		boolean flag=false;
		if (view==service) {
			SystemUtils.saveImageToLocal(CustomServiceAct.this, service);
			flag=true;
		}
		return flag;
	}
	
	private void initActData(){
		stringMgr = MainApp.getStringMgr();
		serviceNum = stringMgr.get("CustomServiceAct_SERVICE_NUMBER", "example_service");
		phoneNum = stringMgr.get("CustomServiceAct_PHONE", "4000000000");
		// Both labels show exactly the strings that the copy and dial actions use.
		scNumText.setText(serviceNum);
		number.setText(phoneNum);
	}
	
}
