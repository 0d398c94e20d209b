/*
 * Robolectric tests of the game activity itself. They cover what its start sets up, the browser
 * call Lua uses, and the network-watch service. They also check that exit closes the SDK screens
 * and that both R classes agree with the resources packed into the app.
 */
package com.vellezo.DragonCall2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.renvarex.platform.SwiPlatform;
import com.renvarex.platform.ui.SWILoginActivity;
import com.vellezo.DragonCall2.util.ViewUtil;
import com.vellezo.DragonCall2.util.WifiAndNetUtil;
import com.vellezo.DragonCall2.view.LuaGLSurfaceView;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

public class GameTest extends GameRun {

	@Test
	public void startShowsTheEngineViewAndStartsTheSdkAndNetworkWatch() {
		DragonCall2 activity = game.get();
		// android.R.id.content holds the view given to setContentView, so its first child is the
		// one onCreateView returned.
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof LuaGLSurfaceView);
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(WifiAndNetUtil.class.getName(), service.getComponent().getClassName());
		// Window flags form a bit set, so the keep-screen-on bit is tested with a mask.
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertEquals("35i", SwiPlatform.getInstance().getSettings().getPlatfromId());
		assertEquals("8", SwiPlatform.getInstance().getSettings().getGameId());
		assertEquals("12", SwiPlatform.getInstance().getSettings().getChannelId());
	}

	@Test
	public void openBrowserFromLuaStartsAViewIntent() {
		ViewUtil.openBrowser("http://example.com/news");
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://example.com/news", intent.getDataString());
	}

	@Test
	public void losingTheNetworkTellsThePlayer() {
		// create() runs onCreate, which registers the receiver. An active network of null then
		// counts as disconnected.
		ServiceController<WifiAndNetUtil> service = Robolectric.buildService(WifiAndNetUtil.class).create();
		Context app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		ShadowToast.reset();
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Broadcasts are delivered on the main looper, so it is run before the toast is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.swi_net_disconnect), ShadowToast.getTextOfLatestToast());

		// After destroy the receiver is unregistered, so the same broadcast shows no toast.
		service.destroy();
		ShadowToast.reset();
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(null, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void exitClosesTheOpenSdkScreens() throws Exception {
		SWILoginActivity login = openLogin();
		// Pausing, stopping and destroying the game activity also finishes the login screen it
		// opened.
		game.pause().stop().destroy();
		assertTrue(login.isFinishing());
	}

	@Test
	public void shippedResourcesHaveTheIdsOfBothRClasses() throws Exception {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		int shipped = 0;
		for (Class<?> r : new Class<?>[] { R.class, com.renvarex.platform.R.class }) {
			for (Class<?> type : r.getClasses()) {
				for (Field field : type.getFields()) {
					// getIdentifier returns 0 for a name the app's resources lack. Those names and
					// non-int fields are skipped, so only ids shipped in the app are compared and
					// counted.
					int id = res.getIdentifier(field.getName(), type.getSimpleName(), "com.vellezo.DragonCall2");
					if (field.getType() == int.class && id != 0) {
						assertEquals(field.getName(), field.getInt(null), id);
						shipped++;
					}
				}
			}
		}
		// 90 in the game's R, of which app_name and icon are not in the SDK's
		assertEquals(90 + 88, shipped);
	}
}
