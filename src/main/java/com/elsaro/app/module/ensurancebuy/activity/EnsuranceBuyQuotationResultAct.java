/*
 * Shows the quotation for the items chosen on the previous screen, along with a summary of the
 * car's policy and claim history. onCreate hands the car id and JSON item list from the intent to
 * the quotation list view. If a current car is known, it then posts a summary request and fills
 * three text fields from the reply via refreshEnSummary.
 */
package com.elsaro.app.module.ensurancebuy.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.R;
import com.elsaro.app.activity.BaseActionBarReturnAct;
import com.elsaro.app.common.MainApp;
import com.elsaro.app.common.UserCarInfo;
import com.elsaro.app.manager.EnvMgr;
import com.elsaro.app.module.common.view.CarInfoBarView;
import com.elsaro.app.module.ensurancebuy.view.EnsuranceBuyQuotationListView;
import com.welriza.android.common.http.HttpReq;
import com.welriza.android.common.utils.HttpUtils;

import org.apache.commons.lang3.StringUtils;

public class EnsuranceBuyQuotationResultAct extends BaseActionBarReturnAct {
	private final String modelName = EnsuranceBuyQuotationResultAct.class.getSimpleName();
	private JSONObject obj = new JSONObject();
	private String errorMsg;
	private CarInfoBarView carInfoBar;
	private TextView enexpiredate,ensum,paysum;
	private EnsuranceBuyQuotationListView quotalist;
	private EditText carLisenceField;
	private Button buyBtn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.ensurance_buy_quotation);
		setTitle(getResources().getString(R.string.ensurance_buy_quotation_title));
		carInfoBar=(CarInfoBarView)findViewById(R.id.ensurance_quotation_carinfobar);
		
		//取得组件
		enexpiredate=(TextView)findViewById(R.id.ensurance_buy_quotation_enexpiredate);
		ensum=(TextView)findViewById(R.id.ensurance_buy_quotation_ensum);
		paysum=(TextView)findViewById(R.id.ensurance_buy_quotation_paysum);
		quotalist = (EnsuranceBuyQuotationListView) findViewById(R.id.ensurance_buy_quotation_list);
		quotalist.setSelector(R.color.white);	
		buyBtn=(Button)findViewById(R.id.ensurance_buy_quotation_next_btn);
		//获取请求参数
		Bundle bundle = getIntent().getExtras();
		String mycarsId="";
		if(bundle!=null){
			mycarsId=bundle.getString("mycarsId");
			String bxItemsStr=bundle.getString("bxitems");
			// Without extras no quotation query runs, and mycarsId stays empty for the summary
			// request.
			quotalist.doQuery(mycarsId,bxItemsStr);
		}
		errorMsg = "";
		//显示基本信息
		// 获取车辆信息
		UserCarInfo carInfo = MainApp.getCarMgr().getMyCarInfo();
		// The summary is fetched only when a current car exists, but the URL uses the id from the
		// intent, not from carInfo.
		if (carInfo != null) {
			carInfoBar.setData(carInfo);
			//获取保险汇总信息
					HttpReq reqSum = new HttpReq(EnvMgr.getWebShopCtx()
							+ "/ensurance.php?act=EnsuranceSummaryApp&mycars_id="+mycarsId);
					reqSum.setShowMask(true);
					HttpUtils.post(EnsuranceBuyQuotationResultAct.this, reqSum,
							new Handler() {
								@Override
								public void handleMessage(Message msg) {
									String rp = msg.getData().getString(
											"response");
									
									JSONObject jo = JSONObject.parseObject(rp);
									// A reply without myCarID leaves the summary fields unchanged.
									if(StringUtils.isNotBlank(jo.getString("myCarID")))
									{
										refreshEnSummary(jo);
									}
								}
							});
		}
	}
	//用于刷新保险概况
	private void refreshEnSummary(JSONObject jo){
		// Every field read here must be present; a missing one gives null, and the equals or
		// compareTo below would throw.
		String forceexpireddate=jo.getString("forcedEnsuranceEndDate");
		String busiexpireddate=jo.getString("busiEnsuranceEndDate");
		
		String EnTotalCount=jo.getString("ensuranceFormCount");
		String busiEnCount=jo.getString("busiEnFormCount");
		String forceEnCount=jo.getString("forcedEnFormCount");
		
		String totalPayCount=jo.getString("totalReply");
		String totalPayMoney=jo.getString("totalPaid");
		
		// Counts arrive as text, so the check is against the string "0".
		if(EnTotalCount.equals("0")){
			ensum.setText("没有找到历史保单");
			enexpiredate.setText("无历史保单");
		}else{
			// The dates are compared as strings and the smaller one is shown. This follows date
			// order only when both use the same fixed-width, most-significant-first format.
			if(busiexpireddate.compareTo(forceexpireddate)>0){
				enexpiredate.setText(forceexpireddate);
			}else{
				enexpiredate.setText( busiexpireddate);
			}
			ensum.setText(EnTotalCount+"张 "
					+"交强险"+forceEnCount+"张 商业险"+busiEnCount+"张");
		}
		if(totalPayCount.equals("0")){
			paysum.setText("您是安全行车小标兵，没有任何保险理赔记录");
		}else{
			paysum.setText(totalPayCount+"次 "
					+"共"+totalPayMoney+"元");
		}
	}

}
