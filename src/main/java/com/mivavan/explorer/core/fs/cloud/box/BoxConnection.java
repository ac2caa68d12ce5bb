/*
 * Static helpers that call the object returned by b_2.a with an entry's access token. Each call
 * yields a status string, and any status other than the expected success value becomes an
 * IOException. Two permission checks read the entry's permission string.
 */
package com.mivavan.explorer.core.fs.cloud.box;

import android.text.TextUtils;

import com.a.a.a.d;
import com.a.a.b_2;
import com.a.a.d.f;
import com.a.a.d.g;
import com.mivavan.explorer.core.util.MiscUtils;

import java.io.IOException;

public class BoxConnection {

	/**
	 * Only the source entry's token is used for both nodes, and the node kind passed ("folder" or
	 * "file") follows whether the source is a directory.
	 */
	static void move(BoxEntry source, BoxEntry dest) throws IOException {
		BoxAuthenTokenHolder authen = source.mAuthen;

		String status = "";
		if (source.isDirectory()) {
			status = b_2.a("YOUR_BOX_API_KEY").b(
					authen.getAccessToken(), "folder", source.mBoxId,
					dest.mBoxId);
		} else {
			status = b_2.a("YOUR_BOX_API_KEY").b(
					authen.getAccessToken(), "file", source.mBoxId,
					dest.mBoxId);
		}

		if (!"s_move_node".equals(status))
			throw new IOException("Error: " + status);
	}

	static void copy(BoxEntry source, BoxEntry dest) throws IOException {
		BoxAuthenTokenHolder authen = source.mAuthen;

		String status = b_2.a("YOUR_BOX_API_KEY").a(
				authen.getAccessToken(), "file", source.mBoxId,
				dest.mBoxId);

		if (!"s_copy_node".equals(status))
			throw new IOException("Error: " + status);
	}

	/**
	 * Returns the value only when the status is get_auth_token_ok and that value is non-null. An
	 * unknown HTTP response code is reported with its status as the bare message, and every other
	 * failure gets an "Error: " prefix.
	 */
	public static d getAccessToken(String code)
			throws IOException {
		g info = b_2.a(
				"YOUR_BOX_API_KEY").b(code);

		String status = info.b();
		d access = info.a();
		if (status.equals("get_auth_token_ok") && access != null) {
			return access;
		} else {
			if (status.equals("error_unknown_http_response_code"))
				throw new IOException("error_unknown_http_response_code");
			else
				throw new IOException("Error: " + info.b());
		}
	}

	/**
	 * The ticket string is returned only for status get_ticket_ok.
	 */
	public static String getTicket() throws IOException {
		f info = b_2.a(
				"YOUR_BOX_API_KEY").a();
		if (!info.b().equals("get_ticket_ok")) {
			throw new IOException("Error: " + info.b());
		}

		return info.a();
	}
	
	/**
	 * A null or empty permission string counts as full permission. Otherwise the answer comes from
	 * MiscUtils.contains with the letter 'e'.
	 */
	static boolean isDeletable(BoxEntry entry) {
		String OriginPermission = entry.getPermission();
		if(TextUtils.isEmpty(OriginPermission))
			return true;
		else
			return MiscUtils.contains(OriginPermission, 'e');
	}
	
	/**
	 * Same rule as isDeletable, but it tests for the letter 'n'.
	 */
	static boolean isRenamable(BoxEntry entry) {
		String OriginPermission = entry.getPermission();
		if(TextUtils.isEmpty(OriginPermission))
			return true;
		else
			return MiscUtils.contains(OriginPermission, 'n');
	}
}
