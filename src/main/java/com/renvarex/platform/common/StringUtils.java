package com.renvarex.platform.common;

public class StringUtils {

	/**
	 * True for null, "" and text of blanks only.
	 */
	public static boolean isEmpty(String input) {
		return input == null || input.trim().length() == 0;
	}
}
