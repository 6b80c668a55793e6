/*
 * Holds a preference key name and four numeric type codes, 1 to 4, for string, color, JSON and
 * bitmap data.
 */
package com.elsaro.app.manager;

import android.content.Context;

import com.welriza.android.common.manager.BaseMgr;

public class DataMgr extends BaseMgr {

	public static final String SHARESTORE_DATA="SHARESTORE_DATA";
	public static int TypeString=1;
	public static int TypeColor=2;
	public static int TypeJSON=3;
	public static int TypeBitmap=4;
	public DataMgr(Context context) {
		super(context);
	}

	
	public void get(int key,int type){
		
	}
	
}
