/*
 * Opens a URL in the browser from any thread by posting an ACTION_VIEW intent to the stored
 * activity's UI thread. setContext must be called first, as DragonCall2.onCreate does.
 */
package com.vellezo.DragonCall2.util;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import org.cocos2dx.lib.Cocos2dxActivity;

public class ViewUtil {
	private static Cocos2dxActivity context;
	
	public static void setContext(Cocos2dxActivity context) {
		ViewUtil.context = context;
	}
	
	public static void openBrowser(final String url) {
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.d("SDK", "打开浏览器："+url);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData( Uri.parse(url));
				context.startActivity(intent);
			}
		});
	}
}
