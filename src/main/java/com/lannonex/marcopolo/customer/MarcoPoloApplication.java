package com.lannonex.marcopolo.customer;

import android.app.Application;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.lannonex.marcopolo.customer.util.LogInUtils;

public class MarcoPoloApplication extends Application {
	private static final String TAG = MarcoPoloApplication.class.getSimpleName();

	@Override
	public void onCreate() {
		Log.d(TAG, "onCreate()");
		super.onCreate();
		
		//remove all cookies from WebView
		CookieSyncManager syncManager = CookieSyncManager.createInstance(getApplicationContext());
		CookieManager.getInstance().removeAllCookie();
		syncManager.sync();
		
		//if we want to remember user after closing the app
		//keep the login data and delete only the customer ids
		if(!LogInUtils.isRememberMeOptionOn(this)){
			Log.d(TAG, "onCreate(), deleting all user login data");
			LogInUtils.deleteAllUserLogInData(this);
		}else{
			Log.d(TAG, "onCreate(), deleting only user ids");
			LogInUtils.deleteCustomerIds(this);
		}
	}
}
