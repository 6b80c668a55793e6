// Stand-in for the Baidu location SDK (com.baidu.location, a device service): reports the newest
// position Android's LocationManager holds (getLastKnownLocation of its providers), with the city
// and address that position carries in its extras ("city", "address"; else empty), to the
// registered listeners on the main thread.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Context context;
	private final Handler main = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started, pending;

	public LocationClient(Context context) {
		this.context = context;
	}

	/** The key is only checked by the real service. */
	public void setAK(String ak) {
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public LocationClientOption getLocOption() {
		return option;
	}

	public boolean isStarted() {
		return started;
	}

	public void start() {
		started = true;
		requestLocation();
	}

	public void stop() {
		started = false;
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (!listeners.contains(listener)) listeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	/** Does nothing unless started, or while a report is on its way. */
	public void requestLocation() {
		if (!started || pending) return;
		pending = true;
		new Thread(new Runnable() {
			public void run() {
				final BDLocation loc = locate();
				main.post(new Runnable() {
					public void run() {
						pending = false;
						if (!started) return;
						for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners))
							l.onReceiveLocation(loc);
						if (started && option.getScanSpan() >= 1000) {
							main.postDelayed(new Runnable() {
								public void run() {
									requestLocation();
								}
							}, option.getScanSpan());
						}
					}
				});
			}
		}).start();
	}

	private BDLocation locate() {
		BDLocation loc = new BDLocation();
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		for (String p : lm.getAllProviders()) {
			try {
				Location l = lm.getLastKnownLocation(p);
				if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
			} catch (SecurityException e) {
				e.printStackTrace();
			}
		}
		if (best == null) return loc;
		loc.locType = LocationManager.GPS_PROVIDER.equals(best.getProvider()) ? BDLocation.TypeGpsLocation
				: BDLocation.TypeNetWorkLocation;
		loc.latitude = best.getLatitude();
		loc.longitude = best.getLongitude();
		loc.derect = best.getBearing();
		if (best.getExtras() != null) {
			loc.city = best.getExtras().getString("city", "");
			loc.addrStr = best.getExtras().getString("address", "");
		}
		return loc;
	}
}
