/*
 * Registration screen that takes an account and password, checks them, and asks the platform to
 * register the account. On success it goes back to the login screen with the new account filled
 * in. A click passes two checks, then callServer runs register as the ServerCall and hands its
 * Result to the OnServerResult. Back goes through backToLogin unless the intent's fromLoginFirst
 * extra is true.
 */
package com.renvarex.platform.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.renvarex.platform.SwiException;
import com.renvarex.platform.bean.Result;
import com.renvarex.platform.bean.User;
import com.renvarex.platform.common.PlatformInternal;
import com.renvarex.platform.common.ResourceUtils;
import com.renvarex.platform.common.UIHelper;


/**
 * Register a new account
 */
public class SWIRegisterActivity extends SWIAsynBaseActivity implements View.OnClickListener {
	private EditText mAccount;
	private EditText mPwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtils.getLayoutId(this, "swi_user_register"));

		mAccount = (EditText) findViewById(ResourceUtils.getId(this, "swi_account_input_edit_register"));
		mPwd = (EditText) findViewById(ResourceUtils.getId(this, "swi_pwd_input_edit_register"));
		findViewById(ResourceUtils.getId(this, "swi_btn_register_comm")).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// replaceAll with a single space removes every space character anywhere, so " dra gon "
		// becomes "dragon". Tabs and other whitespace are kept.
		final String account = mAccount.getText().toString().replaceAll(" ", "");
		final String pwd = mPwd.getText().toString().replaceAll(" ", "");

		// && short-circuits, so the password is checked only once the account has passed.
		if (checkNotEmpty(account, getString(ResourceUtils.getStringId(this, "swi_username_null")))
				&& checkPassword(pwd)) {
			callServer("正在注册...", new ServerCall() {
				@Override
				public Result call() throws SwiException {
					return PlatformInternal.getInstance().register(account, pwd);
				}
			}, new OnServerResult() {
				@Override
				public void onResult(Result result) {
					if (result.OK()) {
						UIHelper.ToastMessage(SWIRegisterActivity.this, "注册成功");
						// Back to login with the new account filled in
						backToLogin(new User(account, pwd));
					} else {
						// On failure the server's message follows the comma. For a taken name the
						// toast ends with the server's text.
						UIHelper.ToastMessage(SWIRegisterActivity.this, "注册失败," + result.getErrorMessage());
					}
				}
			});
		}
	}

	@Override
	public void onBackPressed() {
		// The login screen closed itself when it opened this one.
		if (!getIntent().getBooleanExtra("fromLoginFirst", false)) {
			// getBooleanExtra defaults to false, so an intent without the extra also takes this
			// path and reopens login with no user. The login screen puts the extra as false when
			// it opens this screen.
			backToLogin(null);
		} else {
			super.onBackPressed();
		}
	}
}
