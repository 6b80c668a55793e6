/*
 * Hosts the user-info view and a logout button, and routes activity results back into that view.
 * The camera, crop, gallery, phone-change and district requests use request codes from
 * MineUserInfoView and ActResult, and each result is handed to the matching view method. Logout
 * asks for confirmation, then sends the logout request without handling any reply, clears the
 * local user and returns to HomeAct.
 */
package com.elsaro.app.module.mine.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.R;
import com.elsaro.app.activity.ActivityHelper;
import com.elsaro.app.activity.BaseActionBarReturnAct;
import com.elsaro.app.common.MainApp;
import com.elsaro.app.manager.EnvMgr;
import com.elsaro.app.manager.LogMgr;
import com.elsaro.app.module.common.ActResult;
import com.elsaro.app.module.home.activity.HomeAct;
import com.elsaro.app.module.mine.view.MineUserInfoView;
import com.elsaro.app.view.dialog.MyDialog;
import com.welriza.android.common.http.HttpReq;
import com.welriza.android.common.pojo.LocationInfo;
import com.welriza.android.common.request.DialogReq;
import com.welriza.android.common.utils.DialogUtils;
import com.welriza.android.common.utils.HttpUtils;

import java.util.Date;

public class MineUserInfoAct extends BaseActionBarReturnAct implements View.OnClickListener {

    private MineUserInfoView infoView;
    private View loginView;
    private Button loginOutBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.user_info);
        setContentView(R.layout.mine_user_info_act_view);

        infoView = (MineUserInfoView) findViewById(R.id.info_view);
        loginView = findViewById(R.id.login_view);
        loginOutBtn = (Button) findViewById(R.id.user_setting_login);
        loginOutBtn.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A camera result starts cropping, and a crop result passes its Intent on for upload; both
        // are ignored unless the result is RESULT_OK.
        if (requestCode == MineUserInfoView.WHAT_CAMERA) {
            if (resultCode == Activity.RESULT_OK) {
                infoView.startPicClip();
            }
        } else if (requestCode == MineUserInfoView.WHAT_CLIP) {
            if (resultCode == Activity.RESULT_OK) {
                infoView.startUploadImg(data);
            }
        } else if (requestCode == MineUserInfoView.SELECT_PIC_BY_PICK_PHOTO) {
            // resultCode is not checked here, so a cancelled pick with no data shows the error
            // toast instead of silently returning.
            if (data == null) {
                Toast.makeText(MineUserInfoAct.this, "选择图片文件出错", Toast.LENGTH_SHORT).show();
                return;
            }
            Uri photoUri = data.getData();
            if (photoUri == null) {
                Toast.makeText(MineUserInfoAct.this, "选择图片文件出错", Toast.LENGTH_SHORT).show();
                return;
            }
            infoView.startPicClip(photoUri);
        } else if (requestCode == MineUserInfoView.CHANGE_PHONE) {
            // The mobile number is refreshed whatever the result code is.
            infoView.refreshMobile();
        } else if (requestCode == ActResult.DistrictSelectRequestCode && resultCode == ActResult.DistrictSelectResultCode) {
            // The city and the update time are stored only for a non-empty district string, but
            // the city view is refreshed either way; a null Intent or bad JSON is caught and
            // printed.
            try {
                String districtStr = data.getStringExtra("district");
                if (districtStr != null && !districtStr.isEmpty()) {
                    JSONObject district = JSON.parseObject(districtStr);
                    LocationInfo locationInfo = new LocationInfo();
                    locationInfo.setCityCode(district.getString("CITY"));
                    locationInfo.setCityName(district.getString("CITY_NAME"));
                    locationInfo.setUpdateTime(new Date());
                    MainApp.getLocationMgr().updateLocationInfo(locationInfo);
                }

                infoView.refreshCity();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == loginOutBtn) {
            showDialog();
        }
    }

    private void showDialog() {
        MyDialog dialog = new MyDialog(this);
        final DialogReq req = new DialogReq(dialog);
        dialog.setTitle("退出登录");
        dialog.setBody(getResources()
                .getString(R.string.ask_to_loginout));
        // In this dialog the left button confirms logout and the right button cancels.
        dialog.setLeftButtonText(
                getResources().getString(R.string.button_ok),
                new android.view.View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        LoginOut();
                    }
                });
        dialog.setRightButtonText(
                getResources().getString(R.string.button_cancel),
                new android.view.View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        req.dismiss();
                    }
                });
        DialogUtils.showDialog(this, req);
    }

    private void LoginOut() {
        // The "emm" query value comes from LogMgr and is tagged with the settings-screen logout
        // name.
        HttpReq req = new HttpReq(
                EnvMgr.getAppCtx()
                        + "/json/loginout.do?emm="
                        + LogMgr.getInstance(this).getModelPath("MineUserSettingAct_LoginOut"));
        req.setShowMask(false);
        req.setShouldCache(false);
        // With a null handler the reply is ignored, so the local logout and the navigation below
        // happen at once, whether or not the server request succeeds.
        HttpUtils.get(MineUserInfoAct.this, req, null);
        MainApp.getUserMgr().logOut();
        loginView.setVisibility(View.GONE);
        ActivityHelper.replaceAct2Top(this, HomeAct.class, null);
    }

}
