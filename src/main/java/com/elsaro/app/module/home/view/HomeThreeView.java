/*
 * Builds the home screen body: it inflates home_body, fills the menu grid and recommendation view
 * from locally held data, then loads banners, the advert list, the activity web banner and station
 * data through HomeAdvertDB and HomeStationDB callbacks. Stored advert data is shown first, and a
 * reload is requested when nothing is stored or the stored object is flagged isRefresh. Pulling
 * the scroll view down reruns loadDatas, and each load callback ends the pull-to-refresh indicator
 * in its finally block. Banner auto-scroll and the action bar's city, car and network state are
 * driven from outside through the public methods.
 */
package com.elsaro.app.module.home.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elsaro.app.R;
import com.elsaro.app.activity.ActivityHelper;
import com.elsaro.app.common.MainApp;
import com.elsaro.app.db.HomeAdvertDB;
import com.elsaro.app.db.HomeIconGridDB;
import com.elsaro.app.db.HomeStationDB;
import com.elsaro.app.manager.EnvMgr;
import com.elsaro.app.manager.JSMgr;
import com.elsaro.app.manager.LogMgr;
import com.elsaro.app.module.common.activity.CarSelectAct;
import com.elsaro.app.module.common.view.AdvertWall;
import com.elsaro.app.view.WebLayout;
import com.welriza.android.common.develop.ICallback;
import com.welriza.android.common.http.ImageReq;
import com.welriza.android.common.manager.NetworkMgr;
import com.welriza.android.common.utils.ImageUtils;
import com.welriza.android.common.widget.scrollView.MyPullToRefreshScrollView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class HomeThreeView extends FrameLayout implements View.OnClickListener {
    private HomeActionBarView barView;
    private AdvertWall advertWall;
    private MenuGridView homeIconGrid;
    private HomeAdvertListView homeAdvertListView;
    private HomeStationView homeStationView;
    private HomeRecommendView homeRecommendView;
    private JSMgr jsMgr;
    private MyPullToRefreshScrollView mPullRefreshScrollView;
    public final static int SELF_PACKAGE = 0x0000de;
    public final static int ALL_SELF = 0x00014d;
    private WebLayout webLayout;
    /**
     * Parses the activity STARTTIME and ENDTIME strings; text that does not match this pattern
     * makes parse throw, which loadActivity catches.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public HomeThreeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HomeThreeView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        jsMgr = new JSMgr(getContext());
        // Inflation must come before the findViewById calls, since every child looked up below
        // lives in home_body attached to this frame.
        LayoutInflater.from(getContext()).inflate(R.layout.home_body, this, true);
        barView = (HomeActionBarView) findViewById(R.id.homeactionview);
        advertWall = (AdvertWall) findViewById(R.id.adverwall);
        homeIconGrid = (MenuGridView) findViewById(R.id.home_icon_grid);
        homeAdvertListView = (HomeAdvertListView) findViewById(R.id.home_advert_list);
        homeStationView = (HomeStationView) findViewById(R.id.home_station_item);
        homeRecommendView = (HomeRecommendView) findViewById(R.id.home_recommend_view);
        webLayout = (WebLayout) findViewById(R.id.home_webview);
        LogMgr.getInstance(getContext()).logClientInfo("HomeThreeView");
        // The recommendation view and icon grid are filled synchronously from local data, so they
        // show content before any load callback arrives.
        homeRecommendView.setData(HomeAdvertDB.getInstance().getHemoLocatData());
        homeIconGrid.setDatas(getIconJSONDatas());
        mPullRefreshScrollView = (MyPullToRefreshScrollView) findViewById(R.id.main_refresh_view);
        // The listener is attached before refreshAllData, so a pull during the first load already
        // triggers loadDatas.
        mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                loadDatas();
            }
        });
        refreshAllData();
    }

    private List<JSONObject> getIconJSONDatas() {
        return HomeIconGridDB.getInstance().getHomeMenu(getContext());
    }

    public void setNetCallback(ICallback callback) {
        barView.setNetCallback(callback);
    }

    /**
     * Shows whatever HomeAdvertDB.getAdvert returns at once and asks for a reload only when it
     * returns null or the object has isRefresh true; a missing isRefresh reads as false, so no
     * reload happens. Any exception is printed and swallowed, leaving the views as they were.
     */
    private void refreshAdvert() {
        try {
            JSONObject data = HomeAdvertDB.getInstance().getAdvert(getContext());
            if (data != null) {
                loadAdvertData(data);
                if (data.getBooleanValue("isRefresh")) {
                    loadDatas();
                }
            } else {
                loadDatas();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Splits one advert payload three ways: the banner array goes to the advert wall, the advert
     * array to the list view and the activity object to the web banner.
     */
    private void loadAdvertData(JSONObject data) {
        JSONArray array = data.getJSONArray("banner");
        refreshData(array);
        JSONArray advert = data.getJSONArray("advert");
        refreshAdvert(advert);
        JSONObject activity = data.getJSONObject("activity");
        loadActivity(activity);
    }

    private void loadStationData(JSONObject data) {
        JSONObject station = data;
        homeStationView.loadData(station);
    }

    /**
     * Starts two independent loads, adverts and stations, whose callbacks can arrive in either
     * order. Each callback treats objects[0] as a success flag, read through its string form so
     * Boolean.TRUE or "true" in any case passes, and objects[1] as the JSONObject payload; a
     * payload of another type throws ClassCastException, which is printed.
     */
    public void loadDatas() {
        HomeAdvertDB.getInstance().loadDatas(getContext(), new ICallback() {
            @Override
            public void onCallback(Object... objects) {
                if (objects == null || objects.length <= 1) {
                    return;
                }
                try {
                    if (Boolean.parseBoolean("" + objects[0])) {
                        JSONObject jo = (JSONObject) objects[1];
                        loadAdvertData(jo);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs even after a failure, so the refresh indicator stops; with two loads it
                    // is called once per callback that reaches the try.
                    mPullRefreshScrollView.onRefreshComplete();
                }
            }
        });
        HomeStationDB.getInstance().loadDatas(getContext(), new ICallback() {
            @Override
            public void onCallback(Object... objects) {
                if (objects == null) {
                    return;
                }
                try {
                    if (Boolean.parseBoolean("" + objects[0])) {
                        JSONObject jo = (JSONObject) objects[1];
                        loadStationData(jo);
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                } finally {
                    mPullRefreshScrollView.onRefreshComplete();
                }
            }
        });
    }

    private void refreshAdvert(JSONArray advert) {
        homeAdvertListView.setDatas(advert);
    }

    /**
     * Order is city, car, adverts, stations; the first two only ask the action bar to update
     * itself.
     */
    public void refreshAllData() {
        refreshCity();
        refreshCar();
        refreshAdvert();
        refreshStation();
    }

    private void refreshCity() {
        barView.initLocation();
    }


    public void refreshAdvertChanged() {
        refreshAdvert();
    }

    private void refreshCar() {
        barView.refreshCarData();
    }

    /**
     * Loads only station data, with the same callback contract as the station half of loadDatas.
     */
    private void refreshStation() {
        HomeStationDB.getInstance().loadDatas(getContext(), new ICallback() {
            @Override
            public void onCallback(Object... objects) {
                if (objects == null) {
                    return;
                }
                try {
                    if (Boolean.parseBoolean("" + objects[0])) {
                        JSONObject jo = (JSONObject) objects[1];
                        loadStationData(jo);
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                } finally {
                    mPullRefreshScrollView.onRefreshComplete();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
    }

    /**
     * Returns true when a car is already set; otherwise it starts CarSelectAct for result under
     * requsetCode and returns false. The cast requires this view's context to be an Activity.
     */
    private boolean hasCar(int requsetCode) {
        boolean hasCar = false;
        if (MainApp.getCarMgr().getCarInfo() == null) {
            ActivityHelper.toActForResult((Activity) getContext(), CarSelectAct.class, null, requsetCode);
        } else {
            hasCar = true;
        }
        return hasCar;
    }

    public void stopAutoScroll() {
        advertWall.stopAutoScroll();
    }

    public void startAutoScroll() {
        advertWall.startAutoScroll();
    }

    /**
     * A null array leaves the wall unchanged. With exactly two banners the views are built twice,
     * so the wall gets four pages a, b, a, b and two is true; one or three banners give one page
     * each and false.
     */
    public void refreshData(JSONArray array) {
        ArrayList<View> datas = new ArrayList<View>();
        if (array != null) {
            boolean two = false;
            datas.addAll(createView(array));
            if (array.size() == 2) {
                datas.addAll(createView(array));
                two = true;
            }
            advertWall.setData(datas, two);
        }
    }

    /**
     * Each banner becomes a full-size RelativeLayout holding a FIT_CENTER ImageView, so the
     * layout's COLOR background shows wherever the image leaves space. The image URL is the image
     * server context plus IMG_URL, and a failed load shows ico_no_picture.
     */
    private ArrayList<View> createView(JSONArray array) {
        ArrayList<View> datas = new ArrayList<View>();
        for (int i = 0; i < array.size(); i++) {
            final JSONObject obj = array.getJSONObject(i);
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            ImageReq req = new ImageReq(imageView, EnvMgr.getImageServerCtx()
                    + obj.getString("IMG_URL"));
            req.setFailedBitmap(R.drawable.ico_no_picture);
            ImageUtils.get(getContext(), req);

            // obj is captured per banner, so each tap passes that banner's own PATH and item to
            // jsMgr.toAct.
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    String path = obj.getString("PATH");
                    jsMgr.toAct(path, obj);
                }

            });
            RelativeLayout rl = new RelativeLayout(getContext());
            android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            rl.addView(imageView, params);
            // A COLOR that Color.parseColor rejects is caught here, so the banner is still added,
            // just without a background.
            try {
                int color = Color.parseColor(obj.getString("COLOR"));
                rl.setBackgroundColor(color);
            } catch (Exception e) {
                e.printStackTrace();
            }
            datas.add(rl);
        }
        return datas;
    }

    public void changeCity(String cityName) {
        if (barView != null)
            barView.changeCity(cityName);
    }

    /**
     * The web banner is shown only when the network is available, activity is non-null, URL is
     * non-blank and the current time lies between STARTTIME and ENDTIME inclusive; every other
     * path falls through to GONE. If a time fails to parse, the exception skips both the show and
     * the hide, so the banner keeps its previous visibility.
     */
    private void loadActivity(JSONObject activity) {
        try {
            if (NetworkMgr.isNetworkAvailable(getContext()) && activity != null) {
                String url = activity.getString("URL");
                if (StringUtils.isNotBlank(url)) {
                    final String toUrl = activity.getString("TOURL");
                    // 活动开始时间
                    String startTime = activity.getString("STARTTIME");
                    // 活动结束时间
                    String endTime = activity.getString("ENDTIME");
                    Date startDate = sdf.parse(startTime);
                    Date endDate = sdf.parse(endTime);
                    Date date = new Date();
                    boolean isClick = activity.getBooleanValue("isClick");
                    if (date.getTime() >= startDate.getTime() && date.getTime() <= endDate.getTime()) {
                        webLayout.loadUrl(url);
                        // With isClick false the banner is made non-clickable; with true, a tap
                        // passes TOURL and the activity object to jsMgr.toAct.
                        webLayout.setClickable(isClick);
                        if (isClick) {
                            webLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    jsMgr.toAct(toUrl, activity);
                                }
                            });
                        }
                        webLayout.setVisibility(VISIBLE);
                        return;
                    }
                }
            }
            webLayout.setVisibility(GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
