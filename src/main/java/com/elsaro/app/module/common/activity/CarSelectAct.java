/*
 * Walks the user through a three-step car choice, brand then type then model, inside one activity
 * by swapping fragments in a single container, and saves the chosen model to the server.
 * setFragement hides every fragment already created, shows or lazily adds the one for the
 * requested index and records it in curIndex, which the back key and title-bar return use to step
 * back one level. Fragments report taps through ItemClickCallback, which tells the source apart by
 * comparing objects[0] with the fragment fields, and through SearchItemClickCallback, which skips
 * the steps. Both end in addCar, whose server reply stores the car in the app's car manager and
 * then finishes, replaces or redirects this activity.
 */
package com.elsaro.app.module.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.R;
import com.elsaro.app.activity.ActivityHelper;
import com.elsaro.app.activity.BaseActionBarReturnAct;
import com.elsaro.app.common.CarInfo;
import com.elsaro.app.common.MainApp;
import com.elsaro.app.manager.EnvMgr;
import com.elsaro.app.manager.LogMgr;
import com.elsaro.app.module.common.fragment.CarBrandFrag;
import com.elsaro.app.module.common.fragment.CarFrag;
import com.elsaro.app.module.common.fragment.CarTypeFrag;
import com.elsaro.app.module.home.activity.HomeAct;
import com.welriza.android.common.develop.ICallback;
import com.welriza.android.common.http.HttpReq;
import com.welriza.android.common.utils.HttpUtils;
import com.welriza.android.common.widget.list.PinySimpleData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class CarSelectAct extends BaseActionBarReturnAct {
	/**
	 * 车辆选择 -返回码
	 */
	public static final int CAR_SELECT_RESULT = 20000;
	/**
	 * 传入的cuid，选择成功后随结果返回
	 */
	private String carCuid;
	/**
	 * 带入的包名
	 */
	private String value = "";
	/**
	 * 车辆品牌选择
	 */
	private CarBrandFrag carBrandFrag;
	/**
	 * 车辆类型选择
	 */
	private CarTypeFrag carTypeFrag;
	/**
	 * 车辆选择
	 */
	private CarFrag carFrag;
	/**
	 * 局部碎片管理器
	 */
	FragmentManager fragmentManager;
	/**
	 * 碎片切换下标参数(0为初始化页面)
	 */
	private int curIndex = 0;
	/**
	 * 车选择成功后跳转的页面
	 */
	private String toActName;
	/**
	 * 编辑锁，防止保存事件重复提交
	 */
	private volatile boolean lock = false;
	/**
	 * 品牌数据缓存
	 */
	private List<PinySimpleData> brandData;
	/**
	 * Single instances shared by every fragment, so all three report taps to the same dispatcher.
	 */
	private ItemClickCallback itemClickCallback;
	private SearchItemClickCallback searchItemClickCallback;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null){
			// toAct holds a fully qualified class name that addCar loads with Class.forName after
			// a successful save.
			toActName = bundle.getString("toAct");
			bundle.getString("params");
			if (StringUtils.isNotBlank(bundle.getString("package"))) {
				value = bundle.getString("package");
			}
			// cuid is echoed back in the result intent, alongside the saved car id, when no toAct
			// is given.
			if (StringUtils.isNotBlank(bundle.getString("cuid"))) {
				carCuid = bundle.getString("cuid");
			}
		}
		setContentView(R.layout.common_fragment);
		itemClickCallback = new ItemClickCallback();
		searchItemClickCallback = new SearchItemClickCallback();
		// 装载碎片管理器
		fragmentManager = getSupportFragmentManager();
		LogMgr.getInstance(this).logClientInfo("1004");
		// curIndex already starts at 0, so this first call just adds the brand fragment; the null
		// array means no data is forwarded.
		setFragement(0, (Object[])null);
		LogMgr.getInstance(this).logClientInfo("车型选择");
	}

	/**
	 * 设置碎片
	 * @param index
	 * @param objects
	 */
	public void setFragement(int index, Object... objects) {
		if (index != curIndex) {
			if (curIndex == 0) {//车品牌
				
			} else if (curIndex == 1) {//车辆类型
				
			}else if (curIndex == 2&&objects!=null) {
				
			}
		}
		// Every existing fragment is hidden in the same transaction before the target is shown, so
		// only the target step stays visible after commit.
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		hideFragments(transaction);
		curIndex = index;
		if (curIndex == 0) {//车品牌

		} else if (curIndex == 1) {//车辆类型

		}else if (curIndex == 2&&objects!=null) {
			
		}
		switch (index) {
			case 0:
				setTitle(this.getResources().getString(R.string.common_carbrand_select));
				// Fragments are created once and then reused; callbacks are wired only at
				// creation, so later visits just show the existing instance.
				if (carBrandFrag == null) {
					carBrandFrag = new CarBrandFrag();
					carBrandFrag.setItemClickCallback(itemClickCallback);
					carBrandFrag.setSearchItemClickCallback(searchItemClickCallback);
					transaction.add(R.id.common_fragment_context, carBrandFrag);
				} else {
					transaction.show(carBrandFrag);
				}
				break;
			case 1:
				setTitle(this.getResources().getString(R.string.common_cartype_select));
				if (carTypeFrag == null) {
					carTypeFrag = new CarTypeFrag();
					carTypeFrag.setItemClickCallback(itemClickCallback);
					// A freshly added fragment gets its brand data through this callback, fired
					// once its view exists; a reused one is filled directly in the else branch.
					carTypeFrag.setViewCreatedCallBack(new ICallback() {
						@Override
						public void onCallback(Object... objs) {
							if(objects!=null){
								// objects is the array from the brand fragment's tap, where index
								// 1 is the chosen brand.
								JSONObject carBrand = (JSONObject)objects[1];
								carTypeFrag.initFrag(brandData,carBrand);
							}
						}
					});
					carTypeFrag.setSearchItemClickCallback(searchItemClickCallback);
					transaction.add(R.id.common_fragment_context, carTypeFrag);
				} else {
					transaction.show(carTypeFrag);
					// Back navigation passes a null array, so returning to this step keeps the
					// list it already shows.
					if(objects!=null){
						JSONObject carBrand = (JSONObject)objects[1];
						carTypeFrag.initFrag(brandData,carBrand);
					}
				}
				break;
			case 2:
				setTitle(this.getResources().getString(R.string.common_car_select));
				if (carFrag == null) {
					carFrag = new CarFrag();
					carFrag.setItemClickCallback(itemClickCallback);
					// The car fragment's own return action goes through onReturnClick, which steps
					// back to the type list.
					carFrag.setReturnCallback(new ICallback() {
						@Override
						public void onCallback(Object... objs) {
							CarSelectAct.this.onReturnClick(null);
						}
					});
					carFrag.setViewCreatedCallBack(new ICallback() {
						@Override
						public void onCallback(Object... objs) {
							if(objects!=null){
								// From the type fragment's tap, indexes 1 and 2 are handed to
								// refreshData as car and car type.
								JSONObject car = (JSONObject)objects[1];
								JSONObject carType = (JSONObject)objects[2];
								carFrag.refreshData(car ,carType);
							}
						}
					});
					transaction.add(R.id.common_fragment_context, carFrag);
				} else {
					transaction.show(carFrag);
					if(objects!=null){
						JSONObject car = (JSONObject)objects[1];
						JSONObject carType = (JSONObject)objects[2];
						carFrag.refreshData(car, carType);
					}
				}
				break;
			default:
				break;
		}
		transaction.commit();
	}

	/**
	 * 隐藏碎片
	 * @param transaction
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if (carBrandFrag != null) {
			transaction.hide(carBrandFrag);
		}
		if (carTypeFrag != null) {
			transaction.hide(carTypeFrag);
		}
		if (carFrag != null) {
			transaction.hide(carFrag);
		}
	}

	private class ItemClickCallback implements ICallback {
		@Override
		public void onCallback(Object... objects) {
			// objects[0] is the fragment that raised the tap; identity comparison picks the step,
			// and a source matching no field is ignored.
			Object obj = objects[0];
			if(obj==carBrandFrag){
				setFragement(1, objects);
				// objects[2] of a brand tap is the brand list, cached so the type fragment can be
				// initialised with it.
				brandData = (List<PinySimpleData>)objects[2];
			}else if(obj==carTypeFrag){
				setFragement(2, objects);
			}else if(obj==carFrag){
				// lock blocks a second save while one is in flight; it is cleared when addCar's
				// response handler runs, on success or failure.
				if(!lock){
					lock = true;
					// A model tap carries brand, type and model records at indexes 1 to 3; integer
					// fields missing from the model read as 0 through getIntValue.
					JSONObject carBrand = (JSONObject)objects[1];
					JSONObject carType = (JSONObject)objects[2];
					JSONObject car = (JSONObject)objects[3];
					CarInfo carInfo = new CarInfo();
					carInfo.setBrandName(carBrand.getString("LABEL_CN"));
					carInfo.setBrandImg(carBrand.getString("IMG"));
					carInfo.setTypeName(carType.getString("LABEL_CN"));
					carInfo.setCuid(car.getString("CUID"));
					carInfo.setLabelCn(car.getString("LABEL_CN"));
					carInfo.setCylinderCount(car.getIntValue("CYLINDER_COUNT"));
					carInfo.setFirstMaintenanceKm(car.getIntValue("FIRST_MAINTENANCE_KM"));
					carInfo.setPeriodMaintenanceKm(car.getIntValue("PERIOD_MAINTENANCE_KM"));
					carInfo.setPeriodMaintenanceMonth(car.getIntValue("PERIOD_MAINTENANCE_MONTH"));
					carInfo.setImg(car.getString("IMG"));
					addCar(carInfo);//添加车辆
				}
			}
		}
	}

	private class SearchItemClickCallback implements ICallback {
		@Override
		public void onCallback(Object... objects) {
			// A search hit is one flattened record holding brand, type and model fields, so the
			// brand and type steps and the lock are bypassed.
			JSONObject car = (JSONObject)objects[1];
			CarInfo carInfo = new CarInfo();
			carInfo.setBrandName(car.getString("CAR_BRAND"));
			carInfo.setBrandImg(car.getString("IMG"));
			carInfo.setTypeName(car.getString("CAR_TYPE"));
			carInfo.setCuid(car.getString("CUID"));
			carInfo.setLabelCn(car.getString("LABEL_CN"));
			carInfo.setImg(car.getString("IMG"));
			carInfo.setCylinderCount(car.getIntValue("CYLINDER_COUNT"));
			carInfo.setFirstMaintenanceKm(car.getIntValue("FIRST_MAINTENANCE_KM"));
			carInfo.setPeriodMaintenanceKm(car.getIntValue("PERIOD_MAINTENANCE_KM"));
			carInfo.setPeriodMaintenanceMonth(car.getIntValue("PERIOD_MAINTENANCE_MONTH"));
			addCar(carInfo);//添加车辆
		}
	}
	/**
	 * 添加车辆数据
	 * @param carInfo
	 */
	private void addCar(final CarInfo carInfo) {
		String url = EnvMgr.getAppCtx() + "/CarAction/saveUserCar.do";
		HttpReq req = new HttpReq(url);
		Map<String, Object> params = new HashMap<String, Object>();
		// Only the model CUID is sent, wrapped as JSON in the userCar form field; for a CUID of
		// "c1" the field holds {"CAR_ID":"c1"}.
		params.put("CAR_ID", carInfo.getCuid());

		Map<String, String> postParams = new HashMap<String, String>();
		String json = JSON.toJSONString(params);
		postParams.put("userCar",json);
		req.setParams(postParams);
		HttpUtils.post(this, req, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				lock = false;
				String rp = msg.getData().getString("response");
				JSONObject jo = JSONObject.parseObject(rp);
				if (jo.getBooleanValue("success")) { // 保存成功
					MainApp.getCarMgr().setCarInfo(carInfo);
					MainApp.getCarMgr().setJSONCarInfo(jo.getJSONObject("result"));
					setResult(CAR_SELECT_RESULT);
					// On the first visit the home screen replaces this activity and the visit flag
					// is set, and the toAct check below still runs afterwards.
					if (MainApp.isFirstVisit()) {
						ActivityHelper.replaceAct(CarSelectAct.this, HomeAct.class, null);
						MainApp.setVisited();
					}
					if(StringUtils.isNotBlank(toActName)){
						try {
							// The original extras, including toAct and cuid, are forwarded
							// unchanged to the redirected activity.
							ActivityHelper.replaceAct(CarSelectAct.this,Class.forName(toActName),getIntent().getExtras());
						} catch (ClassNotFoundException e) {
							e.printStackTrace();
							Toast.makeText(CarSelectAct.this, "参数错误！", Toast.LENGTH_SHORT).show();
							CarSelectAct.this.finish();
						}
					}else{
						// When the caller passed a cuid, it is returned with carId, the saved
						// model's CUID, so the caller can match the answer to its request.
						if (StringUtils.isNotBlank(carCuid)) {
							// 选择车型
							Intent intent = new Intent();
							intent.putExtra("cuid", carCuid);
							intent.putExtra("carId", carInfo.getCuid());
							setResult(CAR_SELECT_RESULT, intent);
						} else {
							setResult(CAR_SELECT_RESULT);
						}
						CarSelectAct.this.finish();
					}
				} else { // 保存失败
					// On failure the activity stays open on the model list showing the server's
					// message, and the cleared lock lets the user try again.
					Toast.makeText(CarSelectAct.this, jo.getString("msg"), Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 * 标题栏返回按钮被按
	 */
	@Override
	protected void onReturnClick(View v) {
		// Steps back one fragment level; only at the brand step does the return button close the
		// activity.
		if (curIndex > 0) {
			setFragement(curIndex - 1, (Object[])null);
		} else {
			this.finish();
		}
	}

	/**
	 * 按键处理
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps down a level and returns false, or finishes at the brand level and returns
		// true; other keys go to the superclass.
		boolean flag = true;
		// 点击返回键
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 判断是一级否还是二级页面，一级，退出，二级，返回上一页
			if (curIndex > 0) {
				// 返回上一页
				flag = false;
				setFragement(curIndex - 1, (Object[])null);
			} else {
				this.finish();
			}
			return flag;
		}
		return super.onKeyDown(keyCode, event);
	}

}
