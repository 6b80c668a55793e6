/*
 * Shows one package's details and lets a logged-in user buy it at once. onCreate reads goodsId and
 * categoryId from the intent extras. initAct then resolves the city and car, builds the layout and
 * has the detail view load the package. A tap on the buy button checks the login: with no user it
 * offers the registration screen, otherwise toBuy posts a one-item cart under a mask. A returned
 * orderId is passed on, with categoryId, to PackageOrderFormAct.
 */
package com.elsaro.app.module.shop.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.R;
import com.elsaro.app.activity.ActivityHelper;
import com.elsaro.app.activity.BaseActionBarReturnAct;
import com.elsaro.app.common.CarInfo;
import com.elsaro.app.common.MainApp;
import com.elsaro.app.common.UserInfo;
import com.elsaro.app.manager.EnvMgr;
import com.elsaro.app.manager.LogMgr;
import com.elsaro.app.module.common.activity.RegisterAct;
import com.elsaro.app.module.mine.pojo.CartInfo;
import com.elsaro.app.module.shop.pojo.GoodsInfo;
import com.elsaro.app.module.shop.view.PackageDetailView;
import com.welriza.android.common.http.HttpReq;
import com.welriza.android.common.mask.MaskHelper;
import com.welriza.android.common.pojo.LocationInfo;
import com.welriza.android.common.utils.HttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class PackageDetailAct extends BaseActionBarReturnAct implements
	View.OnClickListener {
    private final String modelName = "packageRigthnow";

    private PackageDetailView pkDetailView;// 套餐详情面板
    private String goodsId;// 商品ID
    private String categoryId;// 分类ID
    private String city;// 所在城市
    private String carId;// 车辆ID
    private RelativeLayout bbarLayout;// 底部按钮栏

    private Button toBuy;
    /**
     * Created only when the intent has extras, so it stays null otherwise; holds the package id
     * under "packageId".
     */
    Map<String, Object> ext;// 统计数据

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setTitle("套餐详情");
	// Both ids come from the launching intent; without extras the user is told there is no detail
	// and the activity finishes.
	if (getIntent().getExtras() != null) {
	    Bundle bundle = getIntent().getExtras();
	    goodsId = bundle.getString("goodsId");
	    categoryId = bundle.getString("categoryId");
	    // 将统计信息放入extension中
	    ext = new HashMap<String, Object>();
	    ext.put("packageId", goodsId);
	} else {
	    Toast.makeText(PackageDetailAct.this, "没有当前该套餐的详情...",
		    Toast.LENGTH_SHORT).show();
	    finish();
	}
	initAct();
    }

    private void initAct() {
	// city stays null when no location fix exists yet.
	LocationInfo info = MainApp.getLocationMgr().getLastLocationInfo();
	if (null != info) {
	    city = info.getCityName();
	}
	CarInfo carInfo = MainApp.getCarMgr().getCarInfo();
	if (null != carInfo) {
	    carId = carInfo.getCuid();
	} else {
	    carId = "0";
	}

	setContentView(R.layout.shop_package_detail_act);
	pkDetailView = (PackageDetailView) findViewById(R.id.package_detail_info);
	// 绑定底部按钮栏
	bbarLayout = (RelativeLayout) this
		.findViewById(R.id.shop_package_detail_bbar);
	toBuy = (Button) findViewById(R.id.tobuy);
	toBuy.setOnClickListener(this);
	// The detail view fetches and renders its own content from the two ids.
	pkDetailView.refreshData(goodsId, categoryId);
    }

    private void toBuy() {
	// City and car are read again here so that changes made while the page was open reach the
	// purchase request.
	LocationInfo info = MainApp.getLocationMgr().getLastLocationInfo();
	if (null != info) {
	    city = info.getCityName();
	}
	CarInfo carInfo = MainApp.getCarMgr().getCarInfo();
	if (null != carInfo) {
	    carId = carInfo.getCuid();
	} else {
	    carId = "0";
	}
	
	// The cart always holds exactly one entry: quantity 1, with only the goods id set.
	List<CartInfo> cartList = new ArrayList<CartInfo>();
	CartInfo cart = new CartInfo();
	cart.setNum(1);
	GoodsInfo goods = new GoodsInfo();
	goods.setGoodsId(goodsId);
	cart.setGoods(goods);
	cartList.add(cart);
	// The mask stays up until the response handler runs, and the handler removes it first.
	MaskHelper.mask(PackageDetailAct.this, "正在提交...");
	String url = new StringBuilder().append(EnvMgr.getAppCtx())
		.append("/PackageAction/auth/panicBuying.do").toString();
	Map<String, String> params = new HashMap<String, String>();
	params.put("city", city);
	params.put("carId", carId);
	params.put("categoryId", categoryId);
	params.put("cartList", JSON.toJSONString(cartList));
	// "emm" carries the log module path for the "立即抢购" action.
	params.put("emm", LogMgr.getInstance(this).getModelPath("立即抢购"));
	HttpReq req = new HttpReq(url, params);
	// The anonymous Handler is built on the UI thread, so the response is handled there; the body
	// arrives under the "response" key of the message data.
	HttpUtils.post(PackageDetailAct.this, req, new Handler() {

	    @Override
	    public void handleMessage(Message msg) {
		MaskHelper.unmask(PackageDetailAct.this);
		String rp = msg.getData().getString("response");
		JSONObject json = JSONObject.parseObject(rp);
		if (json.getBooleanValue("success")) {
		    JSONObject result = json.getJSONObject("result");
		    doBuy(result);
		} else {
		    // A generic busy message is the fallback, replaced by the server's "msg" only when
		    // that is non-blank.
		    String reason = "服务器繁忙，请稍候再试一下！";
		    if(StringUtils.isNotBlank(json.getString("msg"))){
			reason = json.getString("msg");
		    }
		    Toast.makeText(PackageDetailAct.this, reason,
			    Toast.LENGTH_SHORT).show();
		}
	    }
	});
    }

    /**
     * Navigates only when the result has a non-blank orderId; otherwise nothing happens and no
     * message is shown. The "data" extra is a JSON string that PackageOrderFormAct parses for
     * orderId and categoryId.
     */
    private void doBuy(JSONObject obj) {
	if (null != obj && StringUtils.isNotBlank(obj.getString("orderId"))) {
	    Bundle bundle = new Bundle();
	    JSONObject data = new JSONObject();
	    data.put("orderId", obj.getString("orderId"));
	    data.put("categoryId", categoryId);
	    bundle.putString("data", data.toJSONString());
	    ActivityHelper.toAct(this, PackageOrderFormAct.class, bundle);
	}
    }

    @Override
    public void onClick(View view) {
	// Login is checked on every click; a null user means not logged in.
	UserInfo info = MainApp.getUserMgr().getUserInfo();
	if (view == toBuy) {
	    if (info != null) {
		toBuy();
	    } else {
		// Only a positive button exists; after logging in, the purchase is not resumed, and the
		// buy button must be tapped again.
		new AlertDialog.Builder(PackageDetailAct.this)
			.setTitle("您当前尚未登录，是否登录购买？")
			.setPositiveButton("登录", new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int which) {
				ActivityHelper.toAct(PackageDetailAct.this,
					RegisterAct.class, null);
			    }
			}).show();
	    }
	}
    }

    @Override
    protected void onResume() {
	super.onResume();
    }

    @Override
    protected void onDestroy() {
	super.onDestroy();

    }
}
