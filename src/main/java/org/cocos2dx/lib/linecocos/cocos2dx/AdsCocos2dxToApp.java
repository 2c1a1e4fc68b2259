/*
 * Keeps the activity passed to initWithActivity in a static field used by this class's static
 * entry points.
 */
package org.cocos2dx.lib.linecocos.cocos2dx;

import android.app.Activity;

public class AdsCocos2dxToApp {
	
	private static Activity mActivity = null;
	
	public static void initWithActivity(Activity activity) {
		mActivity = activity;
		
	}
	
	public static void openOfferwall(String notiName, String param) {

	}
	
	public static void requestAction(String notiName, String param) {
		
	}
	
	

}
