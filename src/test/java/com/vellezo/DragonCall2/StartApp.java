/*
 * Finds the launcher activity through queryIntentActivities and calls its accountLogin by
 * reflection. It then prints the new screen by walking its view tree depth first. The finally
 * block stops the server even when a step throws.
 */
package com.vellezo.DragonCall2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import platformserver.PlatformServer;

/**
 * The start command (README): starts the platform server stand-in, launches the launcher activity
 * that the manifest names, logs in from "Lua" as the game does, and prints the screen it then shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		PlatformServer.start();
		try {
			Application app = RuntimeEnvironment.getApplication();
			Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
			// The first match is taken. With no launcher activity, get(0) throws and the finally
			// block still stops the server.
			String launcher = app.getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo.name;
			Class<? extends Activity> game = Class.forName(launcher).asSubclass(Activity.class);
			Robolectric.buildActivity(game, main).setup();
			System.out.println("Started " + launcher + "; the Lua side calls accountLogin(1)");

			// getDeclaredMethod also finds a non-public method, and invoke gets null because the
			// method is static.
			Method accountLogin = game.getDeclaredMethod("accountLogin", int.class);
			accountLogin.setAccessible(true);
			accountLogin.invoke(null, 1);
			Intent next = shadowOf(app).getNextStartedActivity();
			Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			Activity shown = Robolectric.buildActivity(screen, next).setup().get();
			System.out.println("The screen now shows " + screen.getName() + ":");
			print(shown.findViewById(android.R.id.content), "");
		} finally {
			PlatformServer.stop();
		}
	}

	/**
	 * Prints one line per view and recurses into a group's children with two more spaces. A view
	 * two levels below the content root gets four spaces before its class name.
	 */
	private static void print(View view, String indent) {
		StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
		if (view.getId() != View.NO_ID) {
			// getResourceEntryName gives the bare name, such as swi_btn_login, without package or
			// type.
			line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			line.append(" \"").append(text.getText()).append('"');
			if (text.getHint() != null) {
				line.append(" hint \"").append(text.getHint()).append('"');
			}
		}
		// Both INVISIBLE and GONE are marked as hidden.
		if (view.getVisibility() != View.VISIBLE) {
			line.append(" (hidden)");
		}
		System.out.println(line);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
