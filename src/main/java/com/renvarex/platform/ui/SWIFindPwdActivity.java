/*
 * Resets a forgotten password for the account named in the intent. When the extras mark the
 * account as bound to a phone, the screen shows that number and wires two buttons: one asks the
 * server to send a code, and the other sends the code and a new password to resetPwd. A successful
 * reset returns to login with the new credentials. Unbound accounts see only the customer-service
 * section, with no click listeners set.
 */
package com.renvarex.platform.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renvarex.platform.SwiException;
import com.renvarex.platform.bean.Result;
import com.renvarex.platform.bean.User;
import com.renvarex.platform.common.PlatformInternal;
import com.renvarex.platform.common.ResourceUtils;
import com.renvarex.platform.common.UIHelper;


/**
 * Find the password: by a code sent to the bound phone, else the customer service's contact.
 */
public class SWIFindPwdActivity extends SWIAsynBaseActivity implements View.OnClickListener {
	private String userName;
	private EditText mCode;
	private EditText mNewPwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtils.getLayoutId(this, "swi_user_find_pwd"));

		Bundle bundle = getIntent().getExtras();
		// Expects the extras userName, isBind and, when bound, mobNum; a missing isBind reads as
		// false.
		userName = bundle.getString("userName");
		if (bundle.getBoolean("isBind")) {
			findViewById(ResourceUtils.getId(this, "swi_layout_service")).setVisibility(View.GONE);
			((TextView) findViewById(ResourceUtils.getId(this, "swi_tv_bind"))).setText(
					getString(ResourceUtils.getStringId(this, "swi_tv_string_cur_bind_phone")) + bundle.getString("mobNum"));
			mCode = (EditText) findViewById(ResourceUtils.getId(this, "swi_code"));
			mNewPwd = (EditText) findViewById(ResourceUtils.getId(this, "swi_new_pwd"));
			findViewById(ResourceUtils.getId(this, "swi_btn_code")).setOnClickListener(this);
			findViewById(ResourceUtils.getId(this, "swi_btn_modify_pwd")).setOnClickListener(this);
		} else {
			findViewById(ResourceUtils.getId(this, "swi_layout_phone")).setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// Only the code button is handled here. Every other click is taken as the reset button.
		if (v.getId() == ResourceUtils.getId(this, "swi_btn_code")) {
			callServer("正在发送...", new ServerCall() {
				@Override
				public Result call() throws SwiException {
					return PlatformInternal.getInstance().sendCode(userName);
				}
			}, new OnServerResult() {
				@Override
				public void onResult(Result result) {
					// The progress dialog cannot be cancelled, so further taps wait for this
					// answer.
					UIHelper.ToastMessage(SWIFindPwdActivity.this, result.OK() ? "验证码已发送" : result.getErrorMessage());
				}
			});
			return;
		}

		// Reached only from swi_btn_modify_pwd, whose listener is set only in the bound case, so
		// mCode and mNewPwd are set by then.
		final String code = mCode.getText().toString().replaceAll(" ", "");
		final String newPwd = mNewPwd.getText().toString().replaceAll(" ", "");
		// && stops at the first failed check, so at most one toast shows.
		if (checkNotEmpty(code, getString(ResourceUtils.getStringId(this, "swi_code_hint"))) && checkPassword(newPwd)) {
			callServer("正在通讯...", new ServerCall() {
				@Override
				public Result call() throws SwiException {
					return PlatformInternal.getInstance().resetPwd(userName, code, newPwd);
				}
			}, new OnServerResult() {
				@Override
				public void onResult(Result result) {
					if (result.OK()) {
						UIHelper.ToastMessage(SWIFindPwdActivity.this, "密码重置成功");
						// Passes the user with the new password to the login screen. Unlike
						// SWIEditPwdActivity, this path does not touch the saved account list.
						backToLogin(new User(userName, newPwd));
					} else {
						UIHelper.ToastMessage(SWIFindPwdActivity.this, "重置失败," + result.getErrorMessage());
					}
				}
			});
		}
	}

	@Override
	public void onBackPressed() {
		backToLogin(null);
	}
}
