/*
 * Robolectric tests of the register, find-password, change-password and payment screens, run
 * against the local PlatformServer. Each screen is reached from the login screen or from a Lua
 * call. Results are read from the toast each server answer shows, from which screen starts next,
 * and from what Lua or a pay callback is handed.
 */
package com.renvarex.platform.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.renvarex.platform.SwiPlatform;
import com.vellezo.DragonCall2.GameRun;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import platformserver.PlatformServer;

public class SdkScreensTest extends GameRun {

	/**
	 * Types the account on a fresh login screen and clicks a button. waitFor covers buttons that
	 * start their screen only after a server answer; next then builds that screen from its intent.
	 */
	private static <T extends SWIAsynBaseActivity> T openFromLogin(String button, String account, Class<T> type)
			throws Exception {
		SWILoginActivity login = openLogin();
		type(login, "swi_account_input_edit", account);
		click(login, button);
		waitFor(() -> shadowOf(login.getApplication()).peekNextStartedActivity() != null);
		return next(type);
	}

	@Test
	public void registeredAccountIsHandedToLoginAndLogsIn() throws Exception {
		SWIRegisterActivity register = openFromLogin("swi_btn_register", "", SWIRegisterActivity.class);
		type(register, "swi_account_input_edit_register", "phoenix");
		type(register, "swi_pwd_input_edit_register", "fire77");
		assertEquals("注册成功", clickForToast(register, "swi_btn_register_comm"));
		assertTrue(register.isFinishing());

		// The register screen started login with the new account already in its field, and that
		// account then logs in with the new password.
		SWILoginActivity login = next(SWILoginActivity.class);
		assertEquals("phoenix", ((TextView) view(login, "swi_account_input_edit")).getText().toString());
		assertTrue(login(login, "phoenix", "fire77").contains("\"userName\":\"phoenix\""));
	}

	@Test
	public void takenNameIsRefusedAndBackReturnsToLogin() throws Exception {
		SWIRegisterActivity register = openFromLogin("swi_btn_register", "", SWIRegisterActivity.class);
		type(register, "swi_account_input_edit_register", "dragon");
		type(register, "swi_pwd_input_edit_register", "x");
		// dragon is a seeded account, so the server refuses it and its message follows the fail
		// prefix. The screen stays open. Back reopens login because this screen was opened with
		// fromLoginFirst false.
		assertEquals("注册失败,帐号已存在", clickForToast(register, "swi_btn_register_comm"));
		assertFalse(register.isFinishing());

		register.onBackPressed();
		assertTrue(register.isFinishing());
		next(SWILoginActivity.class);
	}

	@Test
	public void boundPhoneGetsACodeThatResetsThePassword() throws Exception {
		SWIFindPwdActivity find = openFromLogin("swi_btn_forgot_pwd", "dragon", SWIFindPwdActivity.class);
		assertEquals(View.GONE, view(find, "swi_layout_service").getVisibility());
		assertEquals("当前绑定手机：13800000000", ((TextView) view(find, "swi_tv_bind")).getText().toString());
		assertEquals("验证码已发送", clickForToast(find, "swi_btn_code"));

		type(find, "swi_code", "wrong");
		type(find, "swi_new_pwd", "newpass");
		assertEquals("重置失败,验证码错误", clickForToast(find, "swi_btn_modify_pwd"));
		// sentCode reads the code the server stored for dragon, and the successful reset then
		// removes it.
		type(find, "swi_code", PlatformServer.sentCode("dragon"));
		assertEquals("密码重置成功", clickForToast(find, "swi_btn_modify_pwd"));

		SWILoginActivity login = next(SWILoginActivity.class);
		// The reset replaced the seeded password, so the old one now fails.
		assertEquals("登录失败,帐号或密码错误", login(login, "dragon", "123456"));
		assertTrue(login(login, "dragon", "newpass").startsWith("7 "));
	}

	@Test
	public void unboundAccountShowsTheContactText() throws Exception {
		SWIFindPwdActivity find = openFromLogin("swi_btn_forgot_pwd", "knight", SWIFindPwdActivity.class);
		// knight has no bound phone, so the phone layout is hidden and only the contact text
		// shows.
		assertEquals(View.GONE, view(find, "swi_layout_phone").getVisibility());
		assertEquals(View.VISIBLE, view(find, "swi_fp_tel").getVisibility());
		assertEquals("该帐号未绑定手机，请联系客服找回密码", ((TextView) view(find, "swi_fp_tel")).getText().toString());
		find.onBackPressed();
		next(SWILoginActivity.class);
	}

	@Test
	public void changedPasswordIsStoredAndLogsIn() throws Exception {
		// Logging in first remembers dragon, so the change screen opens with the account filled
		// in.
		login(openLogin(), "dragon", "123456");
		SWIEditPwdActivity edit = openFromLogin("swi_btn_edit_pwd", "", SWIEditPwdActivity.class);
		assertEquals("dragon", ((TextView) view(edit, "swi_account_modify")).getText().toString());
		type(edit, "swi_pwd_modify", "123456");
		type(edit, "swi_new_pwd_modify", "abc");
		type(edit, "swi_confirm_pwd_modify", "abd");
		ShadowToast.reset();
		// This is a plain click with no wait, because the mismatch toast comes straight from the
		// screen without a server call.
		click(edit, "swi_btn_commit_modify_pwd");
		assertEquals("两次输入的新密码不一致", ShadowToast.getTextOfLatestToast());

		type(edit, "swi_confirm_pwd_modify", "abc");
		assertEquals("密码修改成功", clickForToast(edit, "swi_btn_commit_modify_pwd"));
		SWILoginActivity login = next(SWILoginActivity.class);
		assertEquals("abc", ((TextView) view(login, "swi_pwd_input_edit")).getText().toString());
		assertTrue(login(login, "dragon", "abc").startsWith("7 "));
	}

	@Test
	public void wrongOldPasswordIsRefused() throws Exception {
		SWIEditPwdActivity edit = openFromLogin("swi_btn_edit_pwd", "", SWIEditPwdActivity.class);
		// No earlier login in this test, so the account is typed. The server checks oldPassword
		// against the seeded password.
		type(edit, "swi_account_modify", "dragon");
		type(edit, "swi_pwd_modify", "nope");
		type(edit, "swi_new_pwd_modify", "abc");
		type(edit, "swi_confirm_pwd_modify", "abc");
		assertEquals("修改失败,原密码错误", clickForToast(edit, "swi_btn_commit_modify_pwd"));
	}

	@Test
	public void rechargeShowsTheOrderAndCallsLuaBackWhenLeft() throws Exception {
		login(openLogin(), "dragon", "123456");
		// The Lua arguments "10", "s1" and 5 open the payment screen. 5 is the Lua function later
		// handed the result, as the last assert shows. For an amount of 10 the screen shows 100 of
		// the game currency.
		lua("recharge", "10", "s1", 5);
		SWIPaymentCenterActivity pay = next(SWIPaymentCenterActivity.class);
		assertEquals("龙币", ((TextView) view(pay, "swi_product_name")).getText().toString());
		assertEquals("10元", ((TextView) view(pay, "swi_pay_amount")).getText().toString());
		assertEquals("100龙币", ((TextView) view(pay, "swi_pay_tv_exchange_ratio")).getText().toString());

		String orderId = pay.getIntent().getStringExtra("orderSerial");
		// No order serial came from Lua, yet the intent carries one of 32 characters.
		assertEquals(32, orderId.length());
		// The server answers paid false unless setPaying(true) was called. So the unpaid toast
		// names the order, the screen closes, and Lua function 5 is handed "1".
		assertEquals("充值未成功，订单号：" + orderId, clickForToast(pay, "swi_btn_pay"));
		assertTrue(pay.isFinishing());
		assertEquals("5 1", luaCalls().get(luaCalls().size() - 1));
	}

	@Test
	public void paidOrderIsReportedOnceWithItsId() throws Exception {
		login(openLogin(), "dragon", "123456");
		// Turns the server's pay answer to paid for this test only, since start() resets it.
		PlatformServer.setPaying(true);
		final List<String> checks = new ArrayList<String>();
		SwiPlatform.getInstance().swiUniPayForCoin(game.get(), 2, 10, "龙币", "order42", 6, "s1",
				(paid, orderId) -> checks.add(paid + " " + orderId));
		SWIPaymentCenterActivity pay = next(SWIPaymentCenterActivity.class);
		assertEquals("充值成功，订单号：order42", clickForToast(pay, "swi_btn_pay"));
		pay.onBackPressed();
		// List equality shows the callback ran exactly once, with true and the order serial that
		// was passed in.
		assertEquals(List.of("true order42"), checks);
	}

	@Test
	public void payWithoutLoginIsRefusedAndBackReportsUnpaid() throws Exception {
		final List<String> checks = new ArrayList<String>();
		SwiPlatform.getInstance().swiUniPayForCoin(game.get(), 2, 10, "龙币", "order7", 6, "s1",
				(paid, orderId) -> checks.add(paid + " " + orderId));
		SWIPaymentCenterActivity pay = next(SWIPaymentCenterActivity.class);
		// Without a login the server knows no session id, so pay is refused and the screen stays
		// open. Back then reports unpaid with the order serial.
		assertEquals("请先登录", clickForToast(pay, "swi_btn_pay"));
		assertFalse(pay.isFinishing());
		pay.onBackPressed();
		assertTrue(pay.isFinishing());
		assertEquals(List.of("false order7"), checks);
	}
}
