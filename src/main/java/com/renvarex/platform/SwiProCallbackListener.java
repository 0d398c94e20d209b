/*
 * Holds the game's login and charge listeners in static fields, set by SwiPlatform just before it
 * opens the matching screen. The public relay methods pass results on to them. Each setter
 * replaces the previous listener, so only the latest call is told, and with none set a result is
 * dropped.
 */
package com.renvarex.platform;

/**
 * The game's listeners, and the calls that hand the SDK's results on to them.
 */
public class SwiProCallbackListener {
	/**
	 * The setters are package-private so only SwiPlatform registers listeners, while the ui
	 * package calls the public relays.
	 */
	private static OnLoginProcessListener loginListener;
	private static OnExitChargeCenterListener chargeListener;

	public interface OnLoginProcessListener {
		void onLoginProcess(int code);
	}

	public interface OnUserLogoutLister {
		void onUserLogout();
	}

	public interface OnExitChargeCenterListener {
		void doOrderCheck(boolean isChargeSuc, String orderId);
	}

	static void setOnLoginProcessListener(OnLoginProcessListener listener) {
		loginListener = listener;
	}

	static void setOnExitChargeCenterListener(OnExitChargeCenterListener listener) {
		chargeListener = listener;
	}

	/**
	 * 1001: logged in; 1002: login cancelled.
	 */
	public static void onLoginProcess(int code) {
		if (loginListener != null) {
			loginListener.onLoginProcess(code);
		}
	}

	/**
	 * Called by SWIPaymentCenterActivity.exitChargeCenter, whose reported flag limits this to one
	 * call per screen.
	 */
	public static void onExitChargeCenter(boolean isChargeSuc, String orderId) {
		if (chargeListener != null) {
			chargeListener.doOrderCheck(isChargeSuc, orderId);
		}
	}
}
