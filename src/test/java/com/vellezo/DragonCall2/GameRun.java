package com.vellezo.DragonCall2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.renvarex.platform.ui.SWILoginActivity;

import java.lang.reflect.Method;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import platformserver.PlatformServer;

/**
 * Starts the platform server stand-in and the game as its launcher starts it, and drives the
 * screens the way the Lua side and a player do.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameRun {
	protected ActivityController<DragonCall2> game;

	@Before
	public void startGame() throws Exception {
		PlatformServer.start();
		game = Robolectric.buildActivity(DragonCall2.class).setup();
	}

	@After
	public void stopServer() {
		PlatformServer.stop();
	}

	/** Calls one of the activity's static methods, as the Lua side does. */
	protected static void lua(String name, Object... args) throws Exception {
		for (Method m : DragonCall2.class.getDeclaredMethods()) {
			if (m.getName().equals(name)) {
				m.setAccessible(true);
				m.invoke(null, args);
				return;
			}
		}
		fail("no method " + name);
	}

	/** The activity that the app has just started, run from its intent. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Class<T> type) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("nothing started", intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return (T) Robolectric.buildActivity(type, intent).setup().get();
	}

	protected static SWILoginActivity openLogin() throws Exception {
		lua("accountLogin", 7);
		return next(SWILoginActivity.class);
	}

	protected static <T extends View> T view(Activity activity, String idName) {
		return activity.findViewById(activity.getResources().getIdentifier(idName, "id", activity.getPackageName()));
	}

	protected static void type(Activity activity, String idName, String text) {
		((TextView) view(activity, idName)).setText(text);
	}

	protected static void click(Activity activity, String idName) {
		view(activity, idName).performClick();
	}

	/** Runs the main looper until the background call's answer has arrived. */
	protected static void waitFor(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Clicks, then waits for the toast that tells the answer. */
	protected static String clickForToast(Activity activity, String idName) throws InterruptedException {
		ShadowToast.reset();
		click(activity, idName);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/** What the game's Lua side was handed, one "id value" a call. */
	protected static List<String> luaCalls() {
		return ShadowLog.getLogsForTag("Cocos2dxLuaJavaBridge").stream()
				.map(l -> l.msg.replace("callLuaFunctionWithString ", "")).toList();
	}

	/** Logs in on the login screen: what Lua was handed, else the toast that tells why not. */
	protected static String login(SWILoginActivity login, String account, String pwd) throws InterruptedException {
		type(login, "swi_account_input_edit", account);
		type(login, "swi_pwd_input_edit", pwd);
		int before = luaCalls().size();
		ShadowToast.reset();
		click(login, "swi_btn_login");
		waitFor(() -> luaCalls().size() > before || ShadowToast.getTextOfLatestToast() != null);
		return luaCalls().size() > before ? luaCalls().get(before) : ShadowToast.getTextOfLatestToast();
	}
}
