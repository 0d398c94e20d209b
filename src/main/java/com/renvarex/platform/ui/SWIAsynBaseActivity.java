package com.renvarex.platform.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.renvarex.platform.SwiException;
import com.renvarex.platform.SwiManager;
import com.renvarex.platform.SwiPlatform;
import com.renvarex.platform.bean.Result;
import com.renvarex.platform.bean.User;
import com.renvarex.platform.common.ResourceUtils;
import com.renvarex.platform.common.StringUtils;
import com.renvarex.platform.common.UIHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the SDK's screens: joins the stack of open SDK screens, shows progress,
 * checks input, and runs the platform server's calls off the main thread.
 */
public class SWIAsynBaseActivity extends Activity {
	private ProgressDialog progress;

	/**
	 * A platform server call, run in the background.
	 */
	protected interface ServerCall {
		Result call() throws SwiException;
	}

	/**
	 * The server's answer, back on the main thread.
	 */
	protected interface OnServerResult {
		void onResult(Result result);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SwiManager.getAppManager().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		hideProgress();
		SwiManager.getAppManager().removeActivity(this);
		super.onDestroy();
	}

	protected void showProgress(String message) {
		hideProgress();
		progress = ProgressDialog.show(this, null, message, true, false);
	}

	protected void hideProgress() {
		if (progress != null) {
			progress.dismiss();
			progress = null;
		}
	}

	/**
	 * Toasts message when value is empty.
	 */
	protected boolean checkNotEmpty(String value, String message) {
		if (StringUtils.isEmpty(value)) {
			UIHelper.ToastMessage(this, message);
			return false;
		}
		return true;
	}

	protected boolean checkPassword(String pwd) {
		return checkNotEmpty(pwd, getString(ResourceUtils.getStringId(this, "swi_password_null")));
	}

	/**
	 * Runs call in the background with a progress dialog; a network failure is toasted,
	 * an answer goes to onResult.
	 */
	protected void callServer(String message, final ServerCall call, final OnServerResult onResult) {
		showProgress(message);
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				hideProgress();
				if (msg.obj instanceof SwiException) {
					((SwiException) msg.obj).makeToast(SWIAsynBaseActivity.this);
				} else {
					onResult.onResult((Result) msg.obj);
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					msg.obj = call.call();
				} catch (SwiException e) {
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Leaves this screen for the login screen, handing it user to fill in, if any.
	 */
	protected void backToLogin(User user) {
		List<User> users = new ArrayList<User>();
		if (user != null) {
			users.add(user);
		}
		SwiPlatform.getInstance().showLogin(this, users, false);
		finish();
	}
}
