/*
 * Robolectric tests of the login screen. They run against the local PlatformServer that GameRun
 * restarts for each test with its seeded accounts, among them dragon/123456 with a bound phone and
 * knight with none. openLogin calls accountLogin(7), so a successful login shows up as a Lua call
 * "7 {json}". The login helper returns that call, or the toast text when no call was made.
 */
package com.renvarex.platform.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.renvarex.platform.SwiPlatform;
import com.renvarex.platform.common.SQLiteManager;
import com.vellezo.DragonCall2.GameRun;

import java.time.Duration;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import platformserver.PlatformServer;

public class LoginTest extends GameRun {

	private static String text(SWILoginActivity login, String idName) {
		return ((EditText) view(login, idName)).getText().toString();
	}

	@Test
	public void loginHandsLuaTheStoredNameAndSession() throws Exception {
		SWILoginActivity login = openLogin();
		String call = login(login, "dragon", "123456");

		// The call has the form "id value": the id 7 that openLogin passed, then the JSON handed
		// to Lua, which starts at index 2.
		assertTrue(call, call.startsWith("7 "));
		JSONObject param = new JSONObject(call.substring(2));
		assertEquals("dragon", param.getString("userName"));
		assertEquals(SwiPlatform.getInstance().swiGetLoginSessionId(), param.getString("sessionId"));
		// The server makes the session id from a random UUID with its dashes removed: 36
		// characters less 4 dashes gives 32.
		assertEquals(32, param.getString("sessionId").length());
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertTrue(login.isFinishing());
		SharedPreferences auth = RuntimeEnvironment.getApplication().getSharedPreferences("swiUserAuth", Context.MODE_PRIVATE);
		assertNotEquals("", auth.getString("loginMarkTime", ""));
		assertFalse(auth.contains("password"));
	}

	@Test
	public void opensWithoutExtrasOrWithAnEmptyList() {
		// One intent has no list extra and the other has an empty list. Neither gives an account
		// to drop down, so the fold arrow stays gone in both cases.
		for (Intent intent : new Intent[] { new Intent(),
				new Intent().putExtra("list", new ArrayList<Object>()) }) {
			intent.setClass(RuntimeEnvironment.getApplication(), SWILoginActivity.class);
			SWILoginActivity login = Robolectric.buildActivity(SWILoginActivity.class, intent).setup().get();
			assertEquals(View.GONE, view(login, "swi_account_pop_fold_unfold").getVisibility());
		}
	}

	@Test
	public void badInputAndFailedLoginsAreToasted() throws Exception {
		SWILoginActivity login = openLogin();
		assertEquals("帐号不能为空", login(login, "", "123456"));
		assertEquals("密码不能为空", login(login, "dragon", ""));
		assertEquals("登录失败,帐号或密码错误", login(login, "dragon", "wrong"));
		assertEquals(0, luaCalls().size());
		PlatformServer.stop();
		// With the server stopped the call cannot connect. The network toast shows and the screen
		// stays open for another try.
		assertEquals("网络连接失败，请检查网络设置", login(login, "dragon", "123456"));
		assertFalse(login.isFinishing());
	}

	@Test
	public void rememberedAccountFillsTheFormAndAutoLogsInUnlessCancelled() throws Exception {
		login(openLogin(), "dragon", "123456");

		SWILoginActivity login = openLogin();
		assertEquals("dragon", text(login, "swi_account_input_edit"));
		assertEquals("123456", text(login, "swi_pwd_input_edit"));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// Advances the main looper's clock by two seconds so the delayed auto-login runs. waitFor
		// then waits for its server answer, which is the second Lua call after the manual one.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		waitFor(() -> luaCalls().size() == 2);
		assertTrue(luaCalls().get(1).contains("\"userName\":\"dragon\""));

		login = openLogin();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(login.getResources().getIdentifier("swi_auto_cancel", "id", login.getPackageName())).performClick();
		// After cancel, the clock runs past when the auto-login would fire. The sleep gives any
		// background call time to answer, and the next idle runs what it posted. The count staying
		// at two proves no login went out.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertEquals(2, luaCalls().size());
	}

	@Test
	public void dropDownSelectsAndDeletesLocalAccounts() throws Exception {
		for (String[] account : new String[][] { { "knight", "654321" }, { "dragon", "123456" } }) {
			SWILoginActivity login = openLogin();
			((CheckBox) view(login, "swi_user_login_checkbox")).setChecked(false);
			login(login, account[0], account[1]);
		}
		SWILoginActivity login = openLogin();
		assertEquals("", text(login, "swi_account_input_edit"));

		click(login, "swi_account_pop_fold_unfold");
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ListView list = (ListView) popup.getContentView();
		ListAdapter adapter = list.getAdapter();
		assertEquals(2, adapter.getCount());
		// Row 1 holds knight, the earlier of the two logins. Picking it fills only the account,
		// since no password was remembered.
		View knight = adapter.getView(1, null, list);
		click(knight, "swi_adapter_item_textview");
		assertEquals("knight", text(login, "swi_account_input_edit"));
		assertEquals("", text(login, "swi_pwd_input_edit"));
		assertFalse(popup.isShowing());

		// Deleting the selected account clears the field. With one row left the arrow still shows;
		// deleting the last row hides it and empties the local database.
		click(adapter.getView(1, null, list), "swi_adaper_item_delete");
		assertEquals("", text(login, "swi_account_input_edit"));
		assertEquals(1, adapter.getCount());
		assertEquals(View.VISIBLE, view(login, "swi_account_pop_fold_unfold").getVisibility());
		click(adapter.getView(0, null, list), "swi_adaper_item_delete");
		assertEquals(View.GONE, view(login, "swi_account_pop_fold_unfold").getVisibility());
		assertEquals(0, new SQLiteManager(login).getUserList().size());
	}

	/**
	 * Unlike GameRun.click, this resolves the id against the given view, such as an adapter row.
	 * It then runs the main looper so that work posted by the click is done before the asserts.
	 */
	private static void click(View row, String idName) {
		row.findViewById(row.getResources().getIdentifier(idName, "id", row.getContext().getPackageName())).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void forgotPasswordAsksWhetherAPhoneIsBound() throws Exception {
		SWILoginActivity login = openLogin();
		ShadowToast.reset();
		click(login, "swi_btn_forgot_pwd");
		assertEquals("请输入帐号", ShadowToast.getTextOfLatestToast());

		type(login, "swi_account_input_edit", "dragon");
		click(login, "swi_btn_forgot_pwd");
		// The button starts the next screen only after the server answers whether the account has
		// a phone, hence the wait.
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(SWIFindPwdActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("dragon", intent.getStringExtra("userName"));
		assertTrue(intent.getBooleanExtra("isBind", false));
		assertEquals("13800000000", intent.getStringExtra("mobNum"));
		assertTrue(login.isFinishing());
	}

	@Test
	public void editPasswordAndRegisterOpenTheirScreens() throws Exception {
		SWILoginActivity login = openLogin();
		click(login, "swi_btn_edit_pwd");
		next(SWIEditPwdActivity.class);
		assertTrue(login.isFinishing());

		login = openLogin();
		click(login, "swi_btn_register");
		// getBooleanExtra defaults to true here, so a false result proves the login screen put the
		// extra and set it to false.
		assertFalse(next(SWIRegisterActivity.class).getIntent().getBooleanExtra("fromLoginFirst", true));
	}

	@Test
	public void backCancelsTheLogin() throws Exception {
		SWILoginActivity login = openLogin();
		login.onBackPressed();
		assertEquals("用户取消登录", ShadowToast.getTextOfLatestToast());
		assertTrue(login.isFinishing());
	}

	@Test
	public void accountCenterLogsOutAndTurnsAutoLoginOff() throws Exception {
		login(openLogin(), "dragon", "123456");
		final boolean[] loggedOut = { false };
		SwiPlatform.getInstance().swiSetOnUserLogoutListener(() -> loggedOut[0] = true);

		lua("accountCenter");
		assertTrue(loggedOut[0]);
		assertEquals(null, SwiPlatform.getInstance().swiGetLoginSessionId());
		Dialog progress = ShadowDialog.getLatestDialog();
		SWILoginActivity login = openLogin();
		assertFalse(login.getIntent().getBooleanExtra("canAutoLogin", true));
		assertEquals("dragon", text(login, "swi_account_input_edit"));
		// The latest dialog is still the one from before the open. So the login screen showed no
		// new dialog, such as the auto-login one.
		assertEquals(progress, ShadowDialog.getLatestDialog());
	}
}
