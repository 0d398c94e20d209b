/*
 * Reads one server JSON reply into final fields. PlatformInternal wraps every call's reply in it,
 * and the screens test OK before reading the rest.
 */
package com.renvarex.platform.bean;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * The platform server's answer: code 0 is success, else message tells why.
 */
public class Result implements Serializable {
	private final int code;
	private final String message;
	private final String mobNum;
	private final boolean paid;
	private final String orderId;

	public Result(JSONObject json) {
		// A reply without code gives -1, so it counts as a failure rather than success.
		code = json.optInt("code", -1);
		// Absent keys give empty strings and paid false, so these getters do not return null for
		// missing keys.
		message = json.optString("message");
		mobNum = json.optString("mobNum");
		paid = json.optBoolean("paid");
		orderId = json.optString("orderId");
	}

	public boolean OK() {
		return code == 0;
	}

	public String getErrorMessage() {
		return message;
	}

	public String getMobNum() {
		return mobNum;
	}

	public boolean isPaid() {
		return paid;
	}

	public String getOrderId() {
		return orderId;
	}
}
