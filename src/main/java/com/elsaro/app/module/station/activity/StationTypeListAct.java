/*
 * Lists service stations and opens the matching screen for a tapped one. onCreate reads the extras
 * and asks StationListView either for the stations of a type or for the stations offering one
 * service item. The list then calls onCallback, which forwards the station's ids together with
 * either the service item extras, to StationServiceAct, or the type, to a per-type screen.
 */
package com.elsaro.app.module.station.activity;

import android.os.Bundle;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.activity.ActivityHelper;
import com.elsaro.app.activity.BaseActionBarReturnAct;
import com.elsaro.app.module.station.view.StationListView;
import com.welriza.android.common.develop.ICallback;

import org.apache.commons.lang3.StringUtils;

public class StationTypeListAct extends BaseActionBarReturnAct implements ICallback{
	
	private StationListView listView;
	private int stationType=0;
	private String serviceItemId;
	private String serviceItemName;
	private String toDetailActionType;
	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        // type may arrive as a string or an int extra: a blank string falls back to the int, and
        // any other string is parsed.
        if(StringUtils.isBlank(bundle.getString("type"))) {
        	stationType=bundle.getInt("type");
        }else{
        	stationType=Integer.parseInt(bundle.getString("type"));
        }
		if(StringUtils.isNotBlank(bundle.getString("serviceItemId"))) {
			serviceItemId=bundle.getString("serviceItemId");
		}
		
		if(StringUtils.isNotBlank(bundle.getString("serviceItemName"))) {
			serviceItemName=bundle.getString("serviceItemName");
		}
		if(StringUtils.isNotBlank(bundle.getString("toDetailActionType"))) {
			toDetailActionType=bundle.getString("toDetailActionType");
		}
        String title = bundle.getString("title");

        // Without a service item the list is filtered by type; a zero type or a blank title only
        // shows a toast, and the list loads anyway.
        if(StringUtils.isBlank(serviceItemId)) {

            if(stationType==0 || StringUtils.isBlank(title)) {
                Toast.makeText(this, "缺少参数", Toast.LENGTH_SHORT).show();
            }
            setTitle(title);
            listView = new StationListView(this);
            listView.refreshData("", stationType);
        }else{
            setTitle(title);
            listView = new StationListView(this);
            // serviceItemId must be numeric here, since it is parsed to int.
            listView.refreshDataByServiceItem("",Integer.parseInt(serviceItemId));
        }

        listView.setOnItemClick(this);
        setContentView(listView);
    }

	@Override
	public void onCallback(Object... objects) {
		// objects[1] is the tapped station row; its CUID becomes the cuid that StationServiceAct
		// requires.
		JSONObject data = (JSONObject) objects[1];
		Bundle bundle = new Bundle();
		bundle.putString("cuid", data.getString("CUID"));
		bundle.putString("labelCn", data.getString("LABELCN"));
		bundle.putString("bmClassId", data.getString("bmClassId"));
		if (StringUtils.isNotBlank(serviceItemId)) {
			bundle.putString("serviceItemId", serviceItemId);
			bundle.putString("serviceItemName", serviceItemName);
			bundle.putString("toDetailActionType", toDetailActionType);
			ActivityHelper.toAct(this, StationServiceAct.class, bundle);
		} else {
			bundle.putInt("type", stationType);
			// Type 1 opens the station detail and type 2 the clean screen; any other type opens
			// nothing.
			if (stationType == 1) {
				ActivityHelper.toAct(this, StationDetailAct.class, bundle);
			} else if (stationType == 2) {
				ActivityHelper.toAct(this, StationCleanAct.class, bundle);
			}
		}
	}
}
