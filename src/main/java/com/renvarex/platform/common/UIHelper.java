/*
 * Shows text as a short toast, which is how the SDK reports status and errors.
 */
package com.renvarex.platform.common;

import android.content.Context;
import android.widget.Toast;

public class UIHelper {

	public static void ToastMessage(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
