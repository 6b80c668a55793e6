/*
 * Collects free-text feedback and a contact field, which is prefilled with the signed-in user's
 * mobile number, and posts both to the feedback endpoint. A submit click runs isEmpty and then
 * doSumbit, which refuses text containing emoji before sending. The server's reply comes back
 * through handler, which closes the screen on success or shows a failure toast.
 */
package com.elsaro.app.module.mine.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.R;
import com.elsaro.app.activity.BaseActionBarReturnAct;
import com.elsaro.app.common.MainApp;
import com.elsaro.app.common.UserInfo;
import com.elsaro.app.manager.EnvMgr;
import com.welriza.android.common.http.HttpReq;
import com.welriza.android.common.utils.EmojiFilter;
import com.welriza.android.common.utils.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class MineFeedBackAct extends BaseActionBarReturnAct{
	private EditText content;
	private EditText phone; 
	private Button sumbit;
	private UserInfo userInfo;
	private View contactView;
	/**
	 * Expects a "response" string in the message bundle holding JSON with a boolean success flag;
	 * getBooleanValue yields false when that key is absent.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			String rp = msg.getData().getString("response");
			JSONObject response=JSONObject.parseObject(rp);
			boolean scc=response.getBooleanValue("success");
			if (scc) {
				Toast.makeText(MineFeedBackAct.this, "提交成功", Toast.LENGTH_SHORT).show();
				MineFeedBackAct.this.finish();
			} else {
				Toast.makeText(MineFeedBackAct.this, "提交失败",Toast.LENGTH_SHORT).show();
			}

		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_usetseting_feedback);
		setTitle("意见反馈");
		content=(EditText) findViewById(R.id.feed_content);
		contactView=findViewById(R.id.contact_view);
		sumbit=(Button) findViewById(R.id.sumbit);
		sumbit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isEmpty()) {
					doSumbit();
				}
			}
		});
		phone=(EditText)findViewById(R.id.contacter_name);
		userInfo = MainApp.getUserMgr().getUserInfo();
		if (userInfo != null) {
		   this.phone.setText(userInfo.getMobilephone());
		}
	}
	
	/**
	 * Returns true after showing a prompt when the content is blank after trimming, so
	 * whitespace-only text counts as empty; the contact field is not checked.
	 */
	private Boolean isEmpty(){
		Boolean flag=false;
		if (content.getText().toString().trim().equals("")) {
			Toast.makeText(this, "请完善内容...", Toast.LENGTH_SHORT).show();
			flag=true;
		} 
			return flag;
	}
	
	private void doSumbit(){
		String feedbackContent=content.getText().toString().trim();
		// The contact value is sent under the userName key and is an empty string if the user
		// cleared it.
		String userName=phone.getText().toString().trim();
		if(EmojiFilter.containsEmoji(feedbackContent)){
			Toast.makeText(this, "暂不支持表情反馈", Toast.LENGTH_SHORT).show();
		}else{
			Map<String, String> map=new HashMap<String, String>();
			map.put("feedbackContent", feedbackContent);
			map.put("userName", userName);
			// Both trimmed values travel as form parameters, and the reply is delivered to
			// handler.
			HttpReq req=new HttpReq(EnvMgr.getAppCtx()+"/UserAction/feedbackPost.do",map);
			req.setShowMask(true);
			HttpUtils.post(this, req, handler);
		}
	}

}
