/*
 * Bound service whose binder hands clients the service instance itself, so callers in the same
 * process can call its methods directly.
 */
package com.elsaro.app.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * 主服务
 * 
 */
public class NorteViaService extends Service {

	private NetServerBinder myBinder = new NetServerBinder();

	@Override
	public IBinder onBind(Intent intent) {
		return myBinder;
	}

	public class NetServerBinder extends Binder {

		public NorteViaService getService() {
			return NorteViaService.this;
		}
	}
	
}
