package com.vellezo.DragonCall2.util;

import android.content.Context;

/**
 * Keeps the context and the name of the R class that the game was started with.
 */
public class FactoryBean {
	private static Context context;
	private static String rClassName;

	public static void init(Context context, String rClassName) {
		FactoryBean.context = context;
		FactoryBean.rClassName = rClassName;
	}
}
