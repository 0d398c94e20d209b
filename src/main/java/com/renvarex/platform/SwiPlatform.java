/*
 * Singleton facade that the game calls. init stores the application context and settings that
 * PlatformInternal later reads, so init must run before any other call. swiLogin and
 * swiUniPayForCoin each register the game's callback in SwiProCallbackListener and then start the
 * login or payment screen. The session name and id live in the swiUserAuth preferences, which
 * swiLogout wipes before it notifies the game.
 */
package com.renvarex.platform;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.renvarex.platform.bean.User;
import com.renvarex.platform.ui.SWILoginActivity;
import com.renvarex.platform.ui.SWIPaymentCenterActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's entry: login, logout, recharge and exit for the game.
 */
public class SwiPlatform {
	private static final SwiPlatform instance = new SwiPlatform();

	private Context applicationContext;
	private SwiPlatformSettings settings;
	private SwiProCallbackListener.OnUserLogoutLister logoutListener;
	// A logout in this run (since init) turns auto-login off
	private boolean loggedOut;

	public static SwiPlatform getInstance() {
		return instance;
	}

	public void init(Context context, SwiPlatformSettings settings) {
		// Keeps the application context rather than the caller's, so a passed activity is not held
		// past its life.
		this.applicationContext = context.getApplicationContext();
		this.settings = settings;
		// Each init allows auto-login again for the new run.
		this.loggedOut = false;
	}

	public Context getApplicationContext() {
		return applicationContext;
	}

	public SwiPlatformSettings getSettings() {
		return settings;
	}

	public void swiLogin(Context context, SwiProCallbackListener.OnLoginProcessListener listener) {
		SwiProCallbackListener.setOnLoginProcessListener(listener);
		// Starts with an empty account list. Auto-login is offered unless swiLogout has run since
		// init.
		showLogin(context, new ArrayList<User>(), !loggedOut);
	}

	/**
	 * Opens the login screen, handing it the accounts to fill in.
	 */
	public void showLogin(Context context, List<User> users, boolean canAutoLogin) {
		// The users list is wrapped as the single element of a Serializable ArrayList, which is
		// what the "list" extra carries.
		ArrayList<Object> list = new ArrayList<Object>();
		list.add(users);
		Intent intent = new Intent(context, SWILoginActivity.class);
		intent.putExtra("list", list);
		intent.putExtra("canAutoLogin", canAutoLogin);
		context.startActivity(intent);
	}

	private SharedPreferences getUserAuth() {
		// The same file that PlatformInternal.LoginComplete writes loginMarkTime to and that pay
		// reads the session from.
		return applicationContext.getSharedPreferences("swiUserAuth", Context.MODE_PRIVATE);
	}

	/**
	 * Null when no name is stored, as after swiLogout.
	 */
	public String swiGetLoginUserName() {
		return getUserAuth().getString("userName", null);
	}

	public String swiGetLoginSessionId() {
		return getUserAuth().getString("sessionId", null);
	}

	public void swiSetOnUserLogoutListener(SwiProCallbackListener.OnUserLogoutLister listener) {
		this.logoutListener = listener;
	}

	public void swiLogout(Context context) {
		// Clears every key, including the session id that PlatformInternal.pay sends. commit
		// finishes before the flag is set and the listener runs.
		getUserAuth().edit().clear().commit();
		loggedOut = true;
		if (logoutListener != null) {
			logoutListener.onUserLogout();
		}
	}

	/**
	 * Registers listener for the payment screen's exit report, then passes the order in extras.
	 * The screen shows amount and amount * rate.
	 */
	public void swiUniPayForCoin(Context context, int server, int rate, String moneyName, String orderSerial,
			int amount, String codeInfo, SwiProCallbackListener.OnExitChargeCenterListener listener) {
		SwiProCallbackListener.setOnExitChargeCenterListener(listener);
		Intent intent = new Intent(context, SWIPaymentCenterActivity.class);
		intent.putExtra("server", server);
		intent.putExtra("rate", rate);
		intent.putExtra("moneyName", moneyName);
		intent.putExtra("orderSerial", orderSerial);
		intent.putExtra("amount", amount);
		intent.putExtra("codeInfo", codeInfo);
		context.startActivity(intent);
	}

	public void swiExit(Context context) {
		// Closes only the SDK screens tracked by SwiManager; context is not used.
		SwiManager.getAppManager().finishAllActivity();
	}
}
