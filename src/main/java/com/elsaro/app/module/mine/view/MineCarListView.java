/*
 * Shows the user's cars as a list, marks the current default car with a check image, and offers
 * actions for each car in a popup. refreshData fetches the list from the server, and setInfos
 * turns the response into adapter rows; when the car manager holds no car yet, setInfos also makes
 * the first row the default. Tapping a row opens one of two dialogs built on the same layout. With
 * several cars the dialog sets the default or deletes; with one car it changes the model or adds a
 * car. The dialog request is kept in a field so the click listeners can dismiss it, and the
 * default and delete calls update the shared car manager and then redraw or reload the list.
 */
package com.elsaro.app.module.mine.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.R;
import com.elsaro.app.activity.ActivityHelper;
import com.elsaro.app.common.CarInfo;
import com.elsaro.app.common.MainApp;
import com.elsaro.app.common.UserCarInfo;
import com.elsaro.app.manager.EnvMgr;
import com.elsaro.app.module.common.activity.CarSelectAct;
import com.welriza.android.common.develop.ICallback;
import com.welriza.android.common.http.HttpReq;
import com.welriza.android.common.http.ImageReq;
import com.welriza.android.common.request.DialogReq;
import com.welriza.android.common.utils.DialogUtils;
import com.welriza.android.common.utils.HttpUtils;
import com.welriza.android.common.utils.ImageUtils;
import com.welriza.android.common.widget.list.NestListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 我的车库
 *
 */
public class MineCarListView extends NestListView implements AdapterView.OnItemClickListener{
	/**
	 * Message code that routes the list query's response, in the shared handler, to setInfos.
	 */
	private static final int WHAT_GETINFOS = 1;
	private CarAdapter adapter;

	public MineCarListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public MineCarListView(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {
		// The adapter is created before setAdapter so that setCarData and setInfos can push rows
		// into it at any time.
		adapter = new CarAdapter();
		setDividerHeight(1);
		setSelector(R.drawable.view_theme3);
		setOnItemClickListener(this);
		setAdapter(adapter);
	}

	/**
	 * 设置数据
	 *
	 * @param data
	 */
	public void setCarData(List<JSONObject> data) {
		adapter.setData(data);
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View convertView, int position, long id) {
		// The parameter named adapter hides the field, so this.adapter is needed to fetch the
		// row's JSON object.
		JSONObject obj =(JSONObject)this.adapter.getItem(position);
		// Here getCount is the AdapterView's row count. For example, two cars open the set-default
		// and delete dialog, and a single car opens the change-model and add-car dialog.
		if (adapter.getCount()>1) {
			showDialog(obj);
		}else{
			showOneDialog(obj);
		}
	}

	private class CarAdapter extends BaseAdapter {
		/**
		 * Rows as received; this stays null until setData is called, and until then getCount
		 * reports 0 so no row is requested.
		 */
		private List<JSONObject> datas;

		public void setData(List<JSONObject> data) {
			this.datas = data;
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return datas == null ? 0 : datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}


		@Override
		public View getView(int position, View convertView, ViewGroup paramViewGroup) {
			// Row views are recycled: a new row is inflated and its children are cached in a
			// Holder tag, otherwise the cached Holder is reused. Every field set below is
			// therefore set on both branches, so no state from a previous row survives.
			Holder holder = null;
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.mine_car_list_item, null);
				holder.carBrand = (TextView) convertView.findViewById(R.id.mine_car_list_item_barndname);
				holder.carName = (TextView) convertView.findViewById(R.id.mine_carlist_item_carname);
				holder.carLicense = (TextView) convertView.findViewById(R.id.mine_car_list_item_carLicense);
				holder.carImg = (ImageView) convertView.findViewById(R.id.mine_car_list_item_img);
				holder.checked = (ImageView) convertView.findViewById(R.id.mine_car_list_item_checked);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// 判断是否为默认车辆
			boolean isDefault = false;
			JSONObject obj = (JSONObject) getItem(position);
			String brandName = obj.getString("BRAND_NAME");//品牌
			String typeName = obj.getString("TYPE_NAME");//型号
			String carName = obj.getString("CAR_NAME");//名称
			String carId = obj.getString("CAR_ID");//用户的车id
			String carLicenseId = obj.getString("CAR_LISENCE");//车牌
			UserCarInfo defaultCar = MainApp.getCarMgr().getMyCarInfo();
			// The default car's cuid holds a CAR_ID, because DefaultListener and setInfos store
			// CAR_ID there, so it is compared with this row's CAR_ID. For example, a default cuid
			// of "12" checks only the row whose CAR_ID is "12".
			if (defaultCar != null && defaultCar.getCuid().equals(carId)) {
				isDefault = true;
			}
			if (isDefault) {
				holder.checked.setVisibility(View.VISIBLE);
			} else {
				holder.checked.setVisibility(View.GONE);
			}
			// 车牌
			if (StringUtils.isNotBlank(carLicenseId)) {
				holder.carLicense.setText(carLicenseId);
				holder.carLicense.setVisibility(View.VISIBLE);
			} else {
				holder.carLicense.setVisibility(View.GONE);
			}
			holder.carBrand.setText(brandName);
			holder.carName.setText(typeName + " " + carName);
			// 车图片
			String img = obj.getString("IMG");
			// Relative paths get the image server root as a prefix, so "car/a.png" becomes that
			// root plus "/car/a.png". Absolute http or https URLs and blank values pass through
			// unchanged.
			if (StringUtils.isNotBlank(img) && !img.startsWith("http://") && !img.startsWith("https://")) {
				img = EnvMgr.getImageServerCtx() + "/" + img;
			}
			ImageReq req = new ImageReq(holder.carImg, img);
			req.setFailedBitmap(R.drawable.ico_err_picture);
			ImageUtils.get(convertView.getContext(), req);
			return convertView;
		}

	}

	private class Holder {
		ImageView carImg;// 车型图
		TextView carBrand;// 品牌名称
		TextView carName;// 车型名称
		TextView carLicense;// 车牌
		ImageView checked;// 车型默认图
	}

	/**
	 * Shared by both dialogs and all listeners. Each showDialog or showOneDialog call replaces it,
	 * and a listener click dismisses whichever dialog it currently holds.
	 */
	private DialogReq req;

	private void showDialog(JSONObject object){
		View dialog = LayoutInflater.from(getContext()).inflate(R.layout.mine_car_operation_dialog_view, null);
		//设置默认车辆
		View defaultView = dialog.findViewById(R.id.default_car_view);
		defaultView.setOnClickListener(new DefaultListener(object));
		//删除车辆
		View deleteView = dialog.findViewById(R.id.delete_car_view);
		deleteView.setOnClickListener(new DeleteListener(object));
		
		req = new DialogReq(dialog);
		req.setClickBackgroundClose(true);
		DialogUtils.showDialog(getContext(), req);
	}

	private void showOneDialog(JSONObject object){
		View dialog = LayoutInflater.from(getContext()).inflate(R.layout.mine_car_operation_dialog_view, null);
		//更换车型
		View defaultView = dialog.findViewById(R.id.default_car_view);
		defaultView.setOnClickListener(new ChangeListener(object));
		//新增车型
		View deleteView = dialog.findViewById(R.id.delete_car_view);
		deleteView.setOnClickListener(new AddCarListener(object));
		
		// The two-option layout is reused as it is; only its two labels are swapped for the
		// change-model and add-car texts.
		TextView oT = (TextView) dialog.findViewById(R.id.default_car_text);
		TextView tT = (TextView) dialog.findViewById(R.id.delete_car_text);
		oT.setText(MainApp.getStringMgr().get("MineCarListView_GHCX","更换车型"));
		tT.setText(MainApp.getStringMgr().get("MineCarListView_XZCX","新增车型"));
		
		req = new DialogReq(dialog);
		req.setClickBackgroundClose(true);
		DialogUtils.showDialog(getContext(), req);
	}
	
	private class AddCarListener implements android.view.View.OnClickListener{
		private JSONObject object;
		
		public AddCarListener(JSONObject object){
			this.object = object;
		}
		
		@Override
		public void onClick(View view) {
			// The cast needs the view to live in an Activity context. Request code 1 tells this
			// launch apart from code 22, which ChangeListener uses.
			ActivityHelper.toActForResult((Activity)getContext(),CarSelectAct.class,null, 1);
			req.dismiss();
		}
		
	}
	
	/**
	 * 更换车型
	 *
	 */
	private class ChangeListener implements android.view.View.OnClickListener{

		private JSONObject object;
		
		public ChangeListener(JSONObject object){
			this.object = object;
		}
		
		@Override
		public void onClick(View view) {
			// Passes the row's CUID, not its CAR_ID, to the car selection screen under the key
			// "cuid".
			String cuid = object.getString("CUID");
			Bundle bundle = new Bundle();
			bundle.putString("cuid", cuid);
			ActivityHelper.toActForResult((Activity)getContext(),CarSelectAct.class,bundle, 22);
			req.dismiss();
		}
		
	}
	
	/**
	 * 删除车辆事件
	 *
	 */
	private class DeleteListener implements OnClickListener{
		JSONObject obj;
		
		public DeleteListener(JSONObject obj){
			this.obj = obj;
		}
		
		@Override
		public void onClick(View view) {
			if (req != null) {
				// The server call uses CUID, while CAR_ID is passed along so that delCar can
				// compare it with the held car after success.
				String cuid = obj.getString("CUID");
				String carId = obj.getString("CAR_ID");
				delCar(carId,cuid);
				req.dismiss();
			}
		}
	}
	
	/**
	 * 默认车辆事件
	 *
	 */
	private class DefaultListener implements OnClickListener{
		JSONObject item;
		
		public DefaultListener(JSONObject obj){
			item = obj;
		}
		
		@Override
		public void onClick(View view) {
			// CAR_ID serves as both the cuid and the numeric car id, so parseInt needs a decimal
			// integer string or it throws NumberFormatException. Integer fields missing from the
			// row read as 0 through getIntValue.
			String carId = item.getString("CAR_ID");
			UserCarInfo carInfo = new UserCarInfo();
			carInfo.setBrandName(item.getString("BRAND_NAME")); 
			carInfo.setBrandImg(item.getString("BRAND_LOGO"));
			carInfo.setTypeName(item.getString("TYPE_NAME"));
			carInfo.setCuid(carId);
			carInfo.setCarId(Integer.parseInt(carId));  //所选车型的ID
			carInfo.setLabelCn(item.getString("CAR_NAME"));
			carInfo.setImg(item.getString("IMG"));
			carInfo.setCylinderCount(item.getIntValue("CYLINDER_COUNT"));
			carInfo.setFirstMaintenanceKm(item.getIntValue("FIRST_MAINTENANCE_KM"));
			carInfo.setPeriodMaintenanceKm(item.getIntValue("PERIOD_MAINTENANCE_KM"));
			carInfo.setPeriodMaintenanceMonth(item.getIntValue("PERIOD_MAINTENANCE_MONTH"));
			carInfo.setMycarsId(item.getIntValue("MYCARS_ID"));
			carInfo.setCarLisence(item.getString("CAR_LISENCE"));
			carInfo.setCarFrameNo(item.getString("CAR_FRAME_NO"));
			carInfo.setCarEngineNo(item.getString("CAR_ENGINE_NO"));
			carInfo.setCarRegTime(item.getDate("CAR_REG_TIME"));
			
			// The car becomes the stored default only once the server confirms, inside
			// defaultCar's handler.
			defaultCar(carInfo);
			req.dismiss();
		}
	}

	public void refreshData() {
		getInfos();
	}

	private Handler handler;
	private ICallback callback;

	/**
	 * 获取我的车库中的车辆
	 */
	private void getInfos() {
		Map<String, String> params = new HashMap<String, String>();
		// The query takes no parameters. A mask shows while it loads, and caching is off so each
		// refresh reaches the server.
		HttpReq req = new HttpReq(EnvMgr.getAppCtx() + "/CarAction/queryUserCar.do");
		req.setShowMask(true);
		req.setWhat(WHAT_GETINFOS);
		req.setShouldCache(false);
		HttpUtils.get(getContext(), req, getMyHandler());
	}

	private Handler getMyHandler() {
		// Created once and reused by every list query. A no-argument Handler binds to the Looper
		// of the thread that first calls this method, and handleMessage runs on that thread.
		if (handler == null) {
			handler = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					Bundle bundle = msg.getData();
					String rp = bundle.getString("response");
					JSONObject jo = JSONObject.parseObject(rp);
					switch (msg.what) {
					case WHAT_GETINFOS:
						setInfos(jo);
						break;
					}
				}
			};
		}
		return handler;
	}

	private void setInfos(JSONObject jo) {
		// On success the list is rebuilt from scratch, so an empty result array clears it. On
		// failure the old rows stay and the server's msg is shown as a toast.
		List<JSONObject> datas = new ArrayList<JSONObject>();
		if (jo.getBooleanValue("success")) {
			JSONArray array = jo.getJSONArray("result");
			if (callback != null) {
				// The callback receives the raw array before any rows are built.
				callback.onCallback(array);
			}
			UserCarInfo carInfo;
			for (int i = 0; i < array.size(); i++) {
				JSONObject obj = array.getJSONObject(i);
				datas.add(obj);
				// Only the first row becomes the default, and only while the car manager's
				// getCarInfo is null. It is stored with setMyCarInfo at once and also sent to the
				// server, whose success handler stores it again and redraws the list.
				if (MainApp.getCarMgr().getCarInfo() == null && i == 0) {
					String carId = obj.getString("CAR_ID");
					carInfo = new UserCarInfo();
					carInfo.setBrandName(obj.getString("BRAND_NAME")); 
					carInfo.setBrandImg(obj.getString("BRAND_LOGO"));
					carInfo.setTypeName(obj.getString("TYPE_NAME"));
					carInfo.setCuid(carId);
					carInfo.setCarId(Integer.parseInt(carId));  //所选车型的ID
					carInfo.setLabelCn(obj.getString("CAR_NAME"));
					carInfo.setImg(obj.getString("IMG"));
					carInfo.setCylinderCount(obj.getIntValue("CYLINDER_COUNT"));
					carInfo.setFirstMaintenanceKm(obj.getIntValue("FIRST_MAINTENANCE_KM"));
					carInfo.setPeriodMaintenanceKm(obj.getIntValue("PERIOD_MAINTENANCE_KM"));
					carInfo.setPeriodMaintenanceMonth(obj.getIntValue("PERIOD_MAINTENANCE_MONTH"));
					carInfo.setMycarsId(obj.getIntValue("MYCARS_ID"));
					carInfo.setCarLisence(obj.getString("CAR_LISENCE"));
					carInfo.setCarFrameNo(obj.getString("CAR_FRAME_NO"));
					carInfo.setCarEngineNo(obj.getString("CAR_ENGINE_NO"));
					carInfo.setCarRegTime(obj.getDate("CAR_REG_TIME"));
					defaultCar(carInfo);
					MainApp.getCarMgr().setMyCarInfo(carInfo);
				}
			}
			adapter.setData(datas);
		} else {
			Toast.makeText(getContext(), jo.getString("msg"), Toast.LENGTH_SHORT).show();
		}
	}

	public void setICallback(ICallback callback) {
		this.callback = callback;
	}

	/**
	 * 默认车辆
	 * 
	 * @param carInfo
	 */
	private void defaultCar(UserCarInfo carInfo) {
		// Calls in this class pass a UserCarInfo, so they resolve to this overload. It sends the
		// cuid as a query parameter, and on success it stores the car as the user's car and
		// redraws the list so the check mark moves.
		Map<String, String> params = new HashMap<String, String>();
		HttpReq req = new HttpReq(EnvMgr.getAppCtx() + "/CarAction/defaultUserCar.do" + "?cuid=" + carInfo.getCuid());
		req.setParams(params);

		HttpUtils.get(getContext(), req, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String rp = msg.getData().getString("response");
				JSONObject jo = JSONObject.parseObject(rp);
				// getBooleanValue gives false when "success" is absent, so a missing flag takes
				// the toast branch.
				if (jo.getBooleanValue("success")) {
					MainApp.getCarMgr().setMyCarInfo(carInfo);
					adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(getContext(), jo.getString("msg"), Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	/**
	 * 默认车辆
	 * 
	 * @param carInfo
	 */
	private void defaultCar(CarInfo carInfo) {
		// Sends the same request as the UserCarInfo overload, but on success stores the car
		// through setCarInfo instead of setMyCarInfo.
		Map<String, String> params = new HashMap<String, String>();
		HttpReq req = new HttpReq(EnvMgr.getAppCtx() + "/CarAction/defaultUserCar.do" + "?cuid=" + carInfo.getCuid());
		req.setParams(params);

		HttpUtils.get(getContext(), req, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String rp = msg.getData().getString("response");
				JSONObject jo = JSONObject.parseObject(rp);
				if (jo.getBooleanValue("success")) {
					MainApp.getCarMgr().setCarInfo(carInfo);
					adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(getContext(), jo.getString("msg"), Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	/**
	 * 删除车辆
	 * 
	 * @param carId
	 * @param cuid
	 */
	private void delCar(final String carId, String cuid) {
		Map<String, String> params = new HashMap<String, String>();
		HttpReq req = new HttpReq(EnvMgr.getAppCtx() + "/CarAction/delUserCar.do" + "?cuid=" + cuid);
		req.setParams(params);
		HttpUtils.get(getContext(), req, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String rp = msg.getData().getString("response");
				JSONObject jo = JSONObject.parseObject(rp);
				if (jo.getBooleanValue("success")) {
					// The held car's cuid is compared with carId, not cuid. For example, deleting
					// the car whose CAR_ID "12" matches the held cuid clears the held car, so the
					// following setInfos makes the first remaining car the default.
					if (MainApp.getCarMgr().getCarInfo() != null && MainApp.getCarMgr().getCarInfo().getCuid().equals(carId)) {
						MainApp.getCarMgr().setCarInfo(null);
					}
					// Reloads the list from the server so the deleted row disappears.
					refreshData();
				} else {
					Toast.makeText(getContext(), jo.getString("msg"), Toast.LENGTH_SHORT).show();
				}

			}
		});

	}
	

	/**
	 * 删除车辆
	 * @param carId
	 * @param cuid
	 */
	public void delteCar(String carId,String cuid){
		// Public entry to the same delete flow that the dialog uses.
		delCar(carId, cuid);
	}
}
