/*
 * Static entry points for a device identifier and an aid. The aid calls forward appkey, authCode
 * and the utdid from getUtdid, either blocking or through the callback.
 */
package com.ut.device;

import android.content.Context;

import com.ta.utdid2.aid.a_2;

import d.d.a.c.c_2;

public class UTDevice {

	public static String getUtdid(Context context){
		return c_2.a(context);
	}
	
	public static String getAid(String appkey,String authCode,Context context){
		return a_2.b(context).c(
				appkey, 
				authCode, 
				getUtdid(context));
	}
	
	public static void getAidAsync(String appkey, String authCode , Context context , AidCallback aidCallback){
		a_2.b(context).d(
				appkey,
				authCode,
				getUtdid(context),
				aidCallback);
	}
	
}
