/*
 * Keeps the last known location in memory and as JSON in shared preferences, and requests fresh
 * fixes from the Baidu location helper. Reads fall back from the field to the stored string, and
 * setLocationInfo updates both. The constructor must run before any request, since it initializes
 * the helper with the key passed in. Callers choose whether a new fix replaces the cache, only
 * patches its coordinates, or just reaches a listener.
 */
package com.welriza.android.common.manager;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.baidu.location.BDLocation;
import com.welriza.android.common.gps.AbstractBDLocListener;
import com.welriza.android.common.gps.BdLocUtils;
import com.welriza.android.common.gps.OnLocationChangeListener;
import com.welriza.android.common.pojo.LocationInfo;
import com.welriza.android.common.utils.SpUtils;

import org.apache.commons.lang3.StringUtils;

public class LocationMgr extends BaseMgr {

    public final static String SHARESTORE_LOCATION = "sharestore_location";

    private LocationInfo locationInfo;

    public LocationMgr(Context context, String ak) {
        super(context);
        // Passes the key to the location helper before any fix is requested.
        BdLocUtils.init(myContext, ak);
    }

    public LocationInfo getLastLocationInfo() {
        // 处理位置
        if (locationInfo == null) {
            // Storage is read only while the field is null; after a successful parse, later calls
            // return the cached object directly.
            String locStr = SpUtils.getString(myContext, SHARESTORE_LOCATION);
            if (StringUtils.isNotBlank(locStr)) {
                try {
                    // A parse failure is swallowed and leaves the result null, the same as a blank
                    // or absent string.
                    locationInfo = JSONObject.parseObject(locStr,
                            LocationInfo.class);
                } catch (Exception e) {
                }
            }
        }
        return locationInfo;
    }

    /**
     * 获取当前位置，不缓存
     */
    public void getCurLocationInfo(
            OnLocationChangeListener onLocationChangeListener) {
        getCurLocationInfo(onLocationChangeListener, false);
    }

    /**
     * 更新位置并且缓存位置
     */
    public void updateLocationInfo(
            OnLocationChangeListener onLocationChangeListener) {
        getCurLocationInfo(onLocationChangeListener, true);
    }

    /**
     * @param onLocationChangeListener
     * @param update 是否更新位置信息
     */
    private void getCurLocationInfo(
            final OnLocationChangeListener onLocationChangeListener,
            final boolean update) {
        BdLocUtils.getLoc(new AbstractBDLocListener() {
            @Override
            public boolean onReceiveBdPoi(BDLocation poiLocation) {
                // POI callbacks are acknowledged and otherwise ignored.
                return true;
            }

            @Override
            public boolean onReceiveBdLoc(BDLocation location) {
                LocationInfo locationInfo = null;
                // Only network and GPS locations build a LocationInfo; any other type reaches the
                // listener as null and never updates the cache.
                if (location.getLocType() == BDLocation.TypeNetWorkLocation || location.getLocType() == BDLocation.TypeGpsLocation) {
                    locationInfo = new LocationInfo();
                    locationInfo.setLatitude(location.getLatitude());
                    locationInfo.setLongitude(location.getLongitude());
                    locationInfo.setDirect(location.getDerect());
                    locationInfo.setPoi(location.getPoi());
                    // Removes every occurrence of the character 市 from the city name before
                    // storing it.
                    locationInfo.setCityName(location.getCity().replace("市", ""));
                    locationInfo.setCityCode(location.getCityCode());
                    locationInfo.setAddress(location.getAddrStr());
                    // 是否更新位置
                    if (update) {
                        // Only the caching variant writes storage; both variants pass the object
                        // to the listener.
                        setLocationInfo(locationInfo);
                    }
                }
                if (onLocationChangeListener != null) {
                    onLocationChangeListener.locationChanged(locationInfo);
                }
                return true;
            }
        });
    }

    /**
     * Refreshes the cached location: with no cache it stores the result, which may be null;
     * otherwise only latitude and longitude of the cached object change when a new fix arrives.
     */
    public void updataLocation() {
        try {
            // This is the cached field object itself, so patching it changes memory only; the
            // stored JSON keeps the old coordinates until setLocationInfo runs again.
            final LocationInfo li = getLastLocationInfo();
            // Uses the non-caching request so that this callback decides between replacing and
            // patching.
            getCurLocationInfo(new OnLocationChangeListener() {
                @Override
                public void locationChanged(LocationInfo locationInfo) {
                    if (li == null) {
                        setLocationInfo(locationInfo);
                    } else if (locationInfo != null) {
                        li.setLatitude(locationInfo.getLatitude());
                        li.setLongitude(locationInfo.getLongitude());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setLocationInfo(LocationInfo locationInfo) {
        this.locationInfo = locationInfo;
        SpUtils.putString(myContext, SHARESTORE_LOCATION, JSONObject
                .toJSONString(locationInfo,
                        SerializerFeature.UseISO8601DateFormat));
    }

    /**
     * Fills a missing or zero coordinate from the cache, or with 0 when there is no cache, then
     * stores the result. Example: incoming latitude 0 and longitude 120.1, with a cached latitude
     * of 30.2, stores 30.2 and 120.1.
     */
    public void updateLocationInfo(LocationInfo locationInfo) {
        // Any exception, including one from a null argument, is printed and nothing is stored.
        try {
            double latitude = 0;
            double longitude = 0;

            LocationInfo li = getLastLocationInfo();

            if (li != null) {
                latitude = li.getLatitude() == null ? 0 : li.getLatitude();
                longitude = li.getLongitude() == null ? 0 : li.getLongitude();
            }

            // A value of exactly 0 counts as missing, just like null.
            if (locationInfo.getLatitude() == null || locationInfo.getLatitude() == 0) {
                locationInfo.setLatitude(latitude);
            }

            if (locationInfo.getLongitude() == null || locationInfo.getLongitude() == 0) {
                locationInfo.setLongitude(longitude);
            }

            setLocationInfo(locationInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
