/*
 * Checks whether location is on and, if it is not, asks the user in a dialog whether to open the
 * system location settings. askOpenGPS calls isOpenGPS with the network provider counted and then
 * shows the dialog. Its confirm button calls openGPS, and both buttons close the dialog through
 * the request held in dlgReq.
 */
package com.elsaro.app.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;

import com.elsaro.app.common.MainApp;
import com.elsaro.app.view.dialog.MyDialog;
import com.welriza.android.common.request.DialogReq;
import com.welriza.android.common.utils.DialogUtils;

public class GPSUtil {
	
	/**
	 * Shared by every askOpenGPS call, and each call overwrites it, so the button handlers close
	 * whichever dialog was shown last.
	 */
	private static DialogReq dlgReq;

	/**
	 * 是否开启GPS 弹出框
	 * @param context 上下文
	 */
	public static void askOpenGPS(final Context context){
		// Passing true means an enabled network provider alone is enough to skip the dialog.
		if(isOpenGPS(context, true)){
			return ;
		}
		MyDialog dlg = new MyDialog(context);
        dlg.setTitle(MainApp.getStringMgr().get("GPSUTIL_DLGTITLE", "GPS"));
        dlg.setBody(MainApp.getStringMgr().get("GPSUTIL_DLGBODY", "是否打开GPS"));
        dlg.setLeftButtonText(MainApp.getStringMgr().get("GPSUTIL_DLGLTEXT", "否"), 
        		new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dlgReq.getDialogUtils().closeDialog();
					}
				});
        dlg.setRightButtonText(MainApp.getStringMgr().get("GPSUTIL_DLGRTEXT", "是"), 
        		new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openGPS(context);
						dlgReq.getDialogUtils().closeDialog();
					}
				});
        // Assigned before the dialog is shown, so it is set by the time either handler runs.
        dlgReq = new DialogReq(dlg);
        DialogUtils.showDialog(context, dlgReq);
	}
	
	/**
     * 判定系统是否开启了GPS或者网络定位功能。
     */  
    public final static boolean isOpenGPS(Context context,boolean net) {  
        LocationManager locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);  
        // gps位置提供器
        boolean gps = locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);  
        // With net true, either provider counts; with net false, only the GPS provider does.
        if(net){ //是否检验网络
        	//network位置提供器
            boolean network = locationManager
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            if (gps || network) {  
                return true;  
            }
        }else{
        	if (gps) {  
                return true;  
            } 
        }
        return false;  
    }  
    
    /**
     * <p>打开系统定位设置页面
     * @param context
     */
    public final static void openGPS(Context context) {  
        Intent GPSIntent = new Intent();  
        GPSIntent.setAction("android.settings.LOCATION_SOURCE_SETTINGS");  
        // Needed because the context may not be an Activity, and starting an activity from any
        // other context requires a new task.
        GPSIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
        try {  
        	context.startActivity(GPSIntent);
        } catch (ActivityNotFoundException ex) {  
            // The location settings activity may not be found.
            // In that case show the general settings.
            GPSIntent.setAction(Settings.ACTION_SETTINGS);  
            try {  
            	context.startActivity(GPSIntent);  
            } catch (Exception e) {  
                e.printStackTrace();
            }  
        }  
    }  
}
