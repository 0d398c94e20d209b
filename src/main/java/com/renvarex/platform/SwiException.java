/*
 * Sorts each failed platform server call into one of five kinds and turns it into a toast.
 * PlatformInternal.post builds one through http for a status other than 200, through io for an
 * IOException, or through parse for a JSONException. makeToast then picks a string resource by
 * kind and formats it with the status code.
 */
package com.renvarex.platform;

import android.content.Context;

import com.renvarex.platform.common.ResourceUtils;
import com.renvarex.platform.common.UIHelper;

import org.json.JSONException;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * A failure to talk to the platform server.
 */
public class SwiException extends Exception {
	/**
	 * Kinds of failure. io picks network, socket or plain io by the exception's class, and
	 * makeToast maps each kind to a string resource name.
	 */
	private static final byte TYPE_NETWORK = 1;
	private static final byte TYPE_HTTP_CODE = 2;
	private static final byte TYPE_IO = 3;
	private static final byte TYPE_SOCKET = 4;
	private static final byte TYPE_PARSE = 5;

	private final byte type;
	/**
	 * The HTTP status for TYPE_HTTP_CODE, and 0 for every other kind.
	 */
	private final int code;

	private SwiException(byte type, int code, Exception cause) {
		super(cause);
		this.type = type;
		this.code = code;
	}

	public static SwiException http(int code) {
		return new SwiException(TYPE_HTTP_CODE, code, null);
	}

	public static SwiException io(IOException e) {
		// ConnectException is itself a SocketException, so this test must come first; otherwise a
		// refused connection would be reported as a socket error.
		if (e instanceof ConnectException || e instanceof UnknownHostException) {
			return new SwiException(TYPE_NETWORK, 0, e);
		}
		if (e instanceof SocketException || e instanceof SocketTimeoutException) {
			return new SwiException(TYPE_SOCKET, 0, e);
		}
		return new SwiException(TYPE_IO, 0, e);
	}

	public static SwiException parse(JSONException e) {
		return new SwiException(TYPE_PARSE, 0, e);
	}

	public void makeToast(Context ctx) {
		String message;
		switch (type) {
		case TYPE_NETWORK:
			message = "swi_network_not_connected";
			break;
		case TYPE_HTTP_CODE:
			message = "swi_http_status_code_error";
			break;
		case TYPE_SOCKET:
			message = "swi_socket_exception_error";
			break;
		case TYPE_PARSE:
			message = "swi_xml_parser_failed";
			break;
		// TYPE_IO lands here, as would any unknown kind.
		default:
			message = "swi_io_exception_error";
			break;
		}
		// Only the http status message shows the code.
		UIHelper.ToastMessage(ctx, ctx.getString(ResourceUtils.getStringId(ctx, message), code));
	}
}
