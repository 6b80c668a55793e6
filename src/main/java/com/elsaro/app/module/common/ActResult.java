/*
 * Shared integer codes that activities exchange as request and result codes, so a caller can tell
 * which screen answered and how.
 */
package com.elsaro.app.module.common;

/**
 * <p>Title: 记录Activity传递信息的requestCode与resultCode</p>
 * <p>Package: com.elsaro.app.module.common</p>
 */
public class ActResult {
	
	public static final int CarRequestCode = 10000;
	/**
	 * CarResultCode has the same value as CarSelectAct.CAR_SELECT_RESULT, 20000, so a caller may
	 * compare against either.
	 */
	public static final int CarResultCode = 20000;
	
	public static final int REQ_BONUS_SELECT=10001;
	public static final int REQ_ORDER_DETAIL=10002;
	/**
	 * Result codes derive from the request code: 10001*10+1 = 100011 for OK and 10001*10+2 =
	 * 100012 for cancel.
	 */
	public static final int RES_BONUS_SELECT_OK= 10001*10+1;
	public static final int RES_BONUS_SELECT_CANCEL= 10001*10+2;
	
	public static final int SelfHelpModifyGoodsRequestCode = 10100;	
	public static final int SelfHelpModifyGoodsResultCode = 10101;
	
	public static final int DistrictSelectRequestCode = 10300;	
	public static final int DistrictSelectResultCode = 10301;
	
	public static final int SelfHelpManualViewRequestCode = 10200;
	public static final int SelfHelpManualViewRequestCode_1 = 10210;
	public static final int SelfHelpManualViewResultCode = 10201;
	public static final int SelfHelpManuaAllItemsResultCode = 10202;
	
	public static final int CHECK_ORDER_RESPONE = 10401;
	public static final int CHECK_ORDER_RESULT = 10401;
	public static final int Mine_ORDER_RESULT = 10601;
	
	public static final int MineAddressFormActRequestCode = 10500;	
	public static final int MineAddressFormActResultCode = 10501;

}
