/*
 * Runs the SDK's server calls as blocking form-encoded POSTs, so callers run them off the main
 * thread, as SWIAsynBaseActivity.callServer does. Each public method names an action, passes its
 * fields to post as name/value pairs, and wraps the JSON reply in a Result. post reports I/O
 * errors, non-200 statuses and unparsable replies as SwiException, so callers handle only that
 * type. SwiPlatform.init must have run first, since post reads its settings and context.
 */
package com.renvarex.platform.common;

import android.content.Context;
import android.content.pm.PackageManager;

import com.renvarex.platform.SwiException;
import com.renvarex.platform.SwiPlatform;
import com.renvarex.platform.SwiPlatformSettings;
import com.renvarex.platform.bean.Result;
import com.renvarex.platform.bean.User;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * The platform server's calls. The server's address is the manifest meta-data SWI_SERVER_URL;
 * every request carries the platform, game and channel ids given to SwiPlatform.init.
 */
public class PlatformInternal {
	private static final PlatformInternal instance = new PlatformInternal();

	public static PlatformInternal getInstance() {
		return instance;
	}

	/**
	 * The User is returned even when the login is refused. Callers test getValidate().OK(), and
	 * sessionId is empty when the reply has none.
	 */
	public User loginVerify(String account, String pwd) throws SwiException {
		JSONObject json = post("login", "userName", account, "password", pwd);
		User user = new User(account, pwd);
		user.setSessionId(json.optString("sessionId"));
		user.setValidate(new Result(json));
		return user;
	}

	public Result checkMobile(String account) throws SwiException {
		return new Result(post("checkMobile", "userName", account));
	}

	public Result register(String account, String pwd) throws SwiException {
		return new Result(post("register", "userName", account, "password", pwd));
	}

	public Result sendCode(String account) throws SwiException {
		return new Result(post("sendCode", "userName", account));
	}

	public Result resetPwd(String account, String code, String newPwd) throws SwiException {
		return new Result(post("resetPwd", "userName", account, "code", code, "password", newPwd));
	}

	public Result changePwd(String account, String oldPwd, String newPwd) throws SwiException {
		return new Result(post("changePwd", "userName", account, "oldPassword", oldPwd, "password", newPwd));
	}

	public Result pay(String orderSerial, int amount, int rate, int server, String codeInfo) throws SwiException {
		// Null before login or after swiLogout, and then sent as an empty string.
		String sessionId = SwiPlatform.getInstance().swiGetLoginSessionId();
		return new Result(post("pay", "orderSerial", orderSerial, "amount", String.valueOf(amount),
				"rate", String.valueOf(rate), "server", String.valueOf(server), "codeInfo", codeInfo,
				"sessionId", sessionId == null ? "" : sessionId));
	}

	/**
	 * Marks the time of the login that has just completed.
	 */
	public void LoginComplete() {
		// Writes into the swiUserAuth file that SwiPlatform reads and swiLogout clears.
		SwiPlatform.getInstance().getApplicationContext().getSharedPreferences("swiUserAuth", Context.MODE_PRIVATE)
				.edit().putString("loginMarkTime", String.valueOf(System.currentTimeMillis())).commit();
	}

	/**
	 * params alternate name and value and must have even length. For example, post("sendCode",
	 * "userName", "u1") sends platformId=…&gameId=…&channelId=…&userName=u1.
	 */
	private JSONObject post(String action, String... params) throws SwiException {
		SwiPlatformSettings settings = SwiPlatform.getInstance().getSettings();
		StringBuilder body = new StringBuilder();
		try {
			body.append("platformId=").append(URLEncoder.encode(settings.getPlatfromId(), "UTF-8"));
			body.append("&gameId=").append(URLEncoder.encode(settings.getGameId(), "UTF-8"));
			body.append("&channelId=").append(URLEncoder.encode(settings.getChannelId(), "UTF-8"));
			for (int i = 0; i < params.length; i += 2) {
				// Only values are encoded; names go in as written. The leading '&' joins them onto
				// the three ids.
				body.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
			}
			// The action is appended directly, so the meta-data URL must end where an action name
			// can follow; a base ending "/api/" gives "/api/login".
			HttpURLConnection conn = (HttpURLConnection) new URL(getServerUrl() + action).openConnection();
			// Ten-second limits for connecting and for each read. A timeout arrives as
			// SocketTimeoutException, so it becomes a socket-kind SwiException.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// Enabling output makes HttpURLConnection send a POST.
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			// Reading the status sends the request. The SwiException thrown here is neither
			// IOException nor JSONException, so it passes the catches below unchanged.
			int status = conn.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				throw SwiException.http(status);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			// Collects the whole body in 1 KB chunks and then decodes it once as UTF-8, so a
			// multi-byte character split between chunks stays whole.
			for (int n; (n = in.read(buf)) != -1;) {
				data.write(buf, 0, n);
			}
			in.close();
			// A body that is not a JSON object throws JSONException and is reported as a parse
			// failure.
			return new JSONObject(data.toString("UTF-8"));
		} catch (IOException e) {
			throw SwiException.io(e);
		} catch (JSONException e) {
			throw SwiException.parse(e);
		}
	}

	private String getServerUrl() {
		Context context = SwiPlatform.getInstance().getApplicationContext();
		try {
			// Reads the manifest meta-data on every call. A missing SWI_SERVER_URL gives null, and
			// concatenation turns that into a URL starting "null".
			return context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData.getString("SWI_SERVER_URL");
		} catch (PackageManager.NameNotFoundException e) {
			// Wraps the checked exception for the app's own package name as an unchecked one.
			throw new IllegalStateException(e);
		}
	}
}
