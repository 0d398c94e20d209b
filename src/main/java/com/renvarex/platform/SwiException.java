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
	private static final byte TYPE_NETWORK = 1;
	private static final byte TYPE_HTTP_CODE = 2;
	private static final byte TYPE_IO = 3;
	private static final byte TYPE_SOCKET = 4;
	private static final byte TYPE_PARSE = 5;

	private final byte type;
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
		switch (type) {
		case TYPE_NETWORK:
			UIHelper.ToastMessage(ctx, ctx.getString(ResourceUtils.getStringId(ctx, "swi_network_not_connected")));
			break;
		case TYPE_HTTP_CODE:
			UIHelper.ToastMessage(ctx, ctx.getString(ResourceUtils.getStringId(ctx, "swi_http_status_code_error"), code));
			break;
		case TYPE_SOCKET:
			UIHelper.ToastMessage(ctx, ctx.getString(ResourceUtils.getStringId(ctx, "swi_socket_exception_error")));
			break;
		case TYPE_PARSE:
			UIHelper.ToastMessage(ctx, ctx.getString(ResourceUtils.getStringId(ctx, "swi_xml_parser_failed")));
			break;
		default:
			UIHelper.ToastMessage(ctx, ctx.getString(ResourceUtils.getStringId(ctx, "swi_io_exception_error")));
			break;
		}
	}
}
