/*
 * Shows a car's insurance history, with policy expiry and a claims summary at the top and the list
 * of past claims below. onCreate reads the car id from the intent extras and starts the claim list
 * query through EnsuranceRecordListView. If a current car is known, it fills the car bar and posts
 * a summary request, whose handler passes the parsed reply to refreshEnSummary. The two requests
 * run independently of each other.
 */
package com.elsaro.app.module.ensurancerecord.activity;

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
import com.elsaro.app.module.ensurancerecord.view.EnsuranceRecordListView;
import com.welriza.android.common.http.HttpReq;
import com.welriza.android.common.utils.HttpUtils;

import org.apache.commons.lang3.StringUtils;

public class EnsuranceRecordResultAct extends BaseActionBarReturnAct {
	private final String modelName = "EnsuranceRecordResultAct";

	private JSONObject obj = new JSONObject();// 历史保单及理赔数据

	private CarInfoBarView carInfoBar;
	private TextView enexpiredate,paysum,ensum;

	private EnsuranceRecordListView paylist;

	private EditText carLisenceField;	//车牌号
	
	private Button queryBtn;
	private String errorMsg;

	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ensurance_record_result);
		setTitle(getResources().getString(R.string.ensurance_record_result_title));

		carInfoBar = (CarInfoBarView) findViewById(R.id.ensurance_result_view_carinfobar);
		enexpiredate = (TextView) findViewById(R.id.ensurance_record_result_enexpiredate);
		paysum = (TextView) findViewById(R.id.ensurance_record_result_paysum);
		
		paylist = (EnsuranceRecordListView) findViewById(R.id.ensurance_record_result_paylist);
		
		Bundle bundle = this.getIntent().getExtras();
		// Stays empty when no extras were passed; the claim list is then not queried, but the
		// summary request below still sends this empty id.
		String mycarsId="";
		if (bundle != null) {
			mycarsId = bundle.getString("mycarsId");
			paylist.doQuery(mycarsId);
		}

		errorMsg = "";

		// Without a current car, the info bar and the summary fields keep what the layout gives
		// them.
		UserCarInfo carInfo = MainApp.getCarMgr().getMyCarInfo();
		if (carInfo != null) {
			// 设置车辆数据
			carInfoBar.setData(carInfo);
			
			// 查询保单及理赔汇总数据
			HttpReq reqSum = new HttpReq(EnvMgr.getWebShopCtx()
					+ "/ensurance.php?act=EnsuranceSummaryApp&mycars_id=" + mycarsId);
			reqSum.setShowMask(true);
			HttpUtils.post(this, reqSum, new Handler(){
				@Override
				public void handleMessage(Message msg) {
					String rp = msg.getData().getString("response");
					JSONObject jo = JSONObject.parseObject(rp);
					// 车辆id不为空时表示查询到了保单或理赔信息
					if(StringUtils.isNotBlank(jo.getString("myCarID"))){
						refreshEnSummary(jo);
					}
				}
			});
		}
	}

	/**
	 * All counts are read as strings and tested with equals("0"), so a count sent with spaces or
	 * leading zeros takes the non-zero path.
	 */
	private void refreshEnSummary(JSONObject jo) {
		String forceexpireddate = jo.getString("forcedEnsuranceEndDate");
		String busiexpireddate = jo.getString("busiEnsuranceEndDate");
		
		String EnTotalCount = jo.getString("ensuranceFormCount");
		String enbusiform = jo.getString("busiEnFormCount");
		String enforceform = jo.getString("forcedEnFormCount");
		String totalPayCount = jo.getString("totalReply");
		String totalPayMoney = jo.getString("totalPaid");
		
		if(EnTotalCount.equals("0")){
			paysum.setText("没有找到历史保单");
			enexpiredate.setText("无历史保单");
		}else{
			// Compares the two end dates as strings and shows the smaller one, which is the
			// earlier date when both use the same fixed-width format such as yyyy-MM-dd.
			if(busiexpireddate.compareTo(forceexpireddate) > 0){	//比较大小
				enexpiredate.setText(forceexpireddate);
			}else{
				enexpiredate.setText(busiexpireddate);
			}
		}
		if(totalPayCount.equals("0")){
				paysum.setText("您是安全行车小标兵，没有任何保险理赔记录");
		}else{
			// For example, 3 claims paying 4500 in total read "3次 共4500元".
			paysum.setText(totalPayCount + "次 共" + totalPayMoney + "元");
		}
	}
	

}
