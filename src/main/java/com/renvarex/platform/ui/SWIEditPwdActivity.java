/*
 * Changes an account's password. onCreate fills the account field with the remembered login name,
 * and onClick strips spaces, checks the four fields and then calls PlatformInternal.changePwd
 * through callServer. On success it moves the account to the top of the saved list, updates the
 * remembered password if it is that account, and returns to login with the new credentials filled
 * in. Back returns to login empty.
 */
package com.renvarex.platform.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.renvarex.platform.SwiException;
import com.renvarex.platform.SwiPlatform;
import com.renvarex.platform.bean.Result;
import com.renvarex.platform.bean.User;
import com.renvarex.platform.common.PlatformInternal;
import com.renvarex.platform.common.ResourceUtils;
import com.renvarex.platform.common.SPManager;
import com.renvarex.platform.common.SQLiteManager;
import com.renvarex.platform.common.UIHelper;


/**
 * Change the password of an account
 */
public class SWIEditPwdActivity extends SWIAsynBaseActivity implements View.OnClickListener {
	private EditText mAccount;
	private EditText mOldPwd;
	private EditText mNewPwd;
	private EditText mConfirmPwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtils.getLayoutId(this, "swi_user_edit_pwd"));

		mAccount = (EditText) findViewById(ResourceUtils.getId(this, "swi_account_modify"));
		mOldPwd = (EditText) findViewById(ResourceUtils.getId(this, "swi_pwd_modify"));
		mNewPwd = (EditText) findViewById(ResourceUtils.getId(this, "swi_new_pwd_modify"));
		mConfirmPwd = (EditText) findViewById(ResourceUtils.getId(this, "swi_confirm_pwd_modify"));
		findViewById(ResourceUtils.getId(this, "swi_btn_commit_modify_pwd")).setOnClickListener(this);

		// Read from the application context's preferences. A null name leaves the field blank.
		String remembered = SPManager.getLoginUser(SwiPlatform.getInstance().getApplicationContext(), "userName");
		if (remembered != null) {
			mAccount.setText(remembered);
		}
	}

	@Override
	public void onClick(View v) {
		// replaceAll removes ASCII spaces only, not tabs or other blanks. The values are final so
		// the background call and the result handler can capture them.
		final String account = mAccount.getText().toString().replaceAll(" ", "");
		final String oldPwd = mOldPwd.getText().toString().replaceAll(" ", "");
		final String newPwd = mNewPwd.getText().toString().replaceAll(" ", "");
		String confirmPwd = mConfirmPwd.getText().toString().replaceAll(" ", "");

		// The || chain stops at the first failed check, so only one toast shows; an empty account
		// with an empty old password toasts only the account message.
		if (!checkNotEmpty(account, getString(ResourceUtils.getStringId(this, "swi_username_null")))
				|| !checkPassword(oldPwd) || !checkNotEmpty(newPwd, "请输入新密码")
				|| !checkNotEmpty(confirmPwd, "请确认新密码")) {
			return;
		}
		// Compared after space removal, so "ab c" and "abc" count as equal.
		if (!newPwd.equals(confirmPwd)) {
			UIHelper.ToastMessage(this, "两次输入的新密码不一致");
			return;
		}
		callServer("正在通讯...", new ServerCall() {
			@Override
			public Result call() throws SwiException {
				return PlatformInternal.getInstance().changePwd(account, oldPwd, newPwd);
			}
		}, new OnServerResult() {
			@Override
			public void onResult(Result result) {
				if (result.OK()) {
					UIHelper.ToastMessage(SWIEditPwdActivity.this, "密码修改成功");
					User user = new User(account, newPwd);
					// updateOrInsert stores no password; the call only refreshes the account's
					// place in the list.
					new SQLiteManager(SWIEditPwdActivity.this).updateOrInsert(user);
					Context appContext = SwiPlatform.getInstance().getApplicationContext();
					// Only the remembered account's stored password is replaced, so remember-me
					// keeps working for it.
					if (account.equals(SPManager.getLoginUser(appContext, "userName"))) {
						SPManager.setLoginUser(appContext, "password", newPwd);
					}
					// Starts the login screen with auto-login off and finishes this one.
					backToLogin(user);
				} else {
					// A reply without a message leaves only the fixed prefix.
					UIHelper.ToastMessage(SWIEditPwdActivity.this, "修改失败," + result.getErrorMessage());
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Back opens a fresh login screen instead of leaving the player on whatever lies beneath.
		backToLogin(null);
	}
}
