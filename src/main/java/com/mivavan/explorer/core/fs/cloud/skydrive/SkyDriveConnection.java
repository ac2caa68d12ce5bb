/*
 * Keeps one auth helper per account key in memory and loads the token from SkyDriveCacheDb on the
 * first request. It also holds the permission scopes used at login. ExcuteHelper wraps each remote
 * call, turning the library exception into an IOException and treating any JSON reply with an
 * "error" key as a failure. Callers fetch a helper with getAuthen, connect it, then pass its
 * client to ExcuteHelper.
 */
package com.mivavan.explorer.core.fs.cloud.skydrive;

import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;

import com.c.a.aq;
import com.c.a.bg;
import com.c.a.bi;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONObject;

public class SkyDriveConnection extends ContextWrapper {
	/**
	 * These are the permission scopes requested by both login paths in SkyDriveAuthenHelper.
	 */
	public static final String[] SCOPES = {
			"wl.signin",
			"wl.basic",
			"wl.offline_access",
			"wl.skydrive_update"

	};

	/**
	 * Maps an account key to its SkyDriveAuthenHelper. It is filled by getAuthen and
	 * putSkydriveAuthen.
	 */
	private HashMap mAuthenHash;
	private static SkyDriveConnection instance;

	private SkyDriveConnection(Context con) {
		// Only the application context is kept, whichever context the first caller passes.
		super(con.getApplicationContext());

		mAuthenHash = new HashMap();
	}

	public static SkyDriveConnection getInstance(Context context) {
		// Locking on the class makes concurrent first calls share a single instance.
		synchronized (SkyDriveConnection.class) {
			if (instance == null) {
				instance = new SkyDriveConnection(context);
			}
		}
		return instance;
	}

	/**
	 * Returns the cached helper, or builds one from the stored token and caches it. If no token is
	 * stored (null or empty), it returns null and caches nothing, so the next call reads the
	 * database again.
	 */
	public SkyDriveAuthenHelper getAuthen(String email) {
		SkyDriveAuthenHelper entry = (SkyDriveAuthenHelper) mAuthenHash
				.get(email);
		if (entry == null) {
			String token = SkyDriveCacheDb.getInstance(this)
					.getSkyDriveRefreshToken(email);

			if (!TextUtils.isEmpty(token)) {
				// Passing this gives the helper a non-null context, so its initSyncronyous does
				// not take the no-context early return.
				entry = new SkyDriveAuthenHelper(this, email, token);
				mAuthenHash.put(email, entry);
			}
		}
		return entry;
	}

	public void putSkydriveAuthen(String email, SkyDriveAuthenHelper authen) {
		mAuthenHash.put(email, authen);
	}

	static class ExcuteHelper {

		/**
		 * For example, a reply of {"error":{"message":"not found"}} ends in IOException("not
		 * found"). Any reply without an "error" key is returned as it is.
		 */
		public static JSONObject get(aq client, String path) throws IOException {
			bg operation;
			try {
				operation = client.c(path);
			} catch (bi e) {
				throw new IOException(e.getMessage());
			}

			JSONObject jsonObj = operation.a();
			if (jsonObj.has("error")) {
				String error = jsonObj.optJSONObject("error").optString(
						"message");
				throw new IOException(error);
			}

			return jsonObj;
		}

		public static JSONObject post(aq client, String path, JSONObject createFolderData)
				throws IOException {
			bg operation;
			try {
				operation = client.a(path,
						createFolderData);
			} catch (bi e) {
				throw new IOException(e.getMessage());
			}

			JSONObject jsonObj = operation.a();
			if (jsonObj.has("error")) {
				String error = jsonObj.optJSONObject("error").optString(
						"message");
				throw new IOException(error);
			}

			return jsonObj;
		}

		/**
		 * put, move, copy and delete check the reply the same way but return nothing.
		 */
		public static void put(aq client, String path, JSONObject putData) throws IOException {
			bg operation;
			try {
				operation = client.b(path, putData);
			} catch (bi e) {
				throw new IOException(e.getMessage());
			}

			JSONObject jsonObj = operation.a();
			if (jsonObj.has("error")) {
				String error = jsonObj.optJSONObject("error").optString(
						"message");
				throw new IOException(error);
			}
		}

		public static void move(aq client, String from, String to) throws IOException {
			bg operation;
			try {
				operation = client.b(from,
						to);
			} catch (bi e) {
				throw new IOException(e.getMessage());
			}

			JSONObject jsonObj = operation.a();
			if (jsonObj.has("error")) {
				String error = jsonObj.optJSONObject("error").optString(
						"message");
				throw new IOException(error);
			}
		}

		public static void copy(aq client, String from, String to) throws IOException {
			bg operation;
			try {
				operation = client.a(from,
						to);
			} catch (bi e) {
				throw new IOException(e.getMessage());
			}

			JSONObject jsonObj = operation.a();
			if (jsonObj.has("error")) {
				String error = jsonObj.optJSONObject("error").optString(
						"message");
				throw new IOException(error);
			}
		}

		public static void delete(aq client, String path) throws IOException {
			bg operation;
			try {
				operation = client.a(path);
			} catch (bi e) {
				throw new IOException(e.getMessage());
			}

			JSONObject jsonObj = operation.a();
			if (jsonObj.has("error")) {
				String error = jsonObj.optJSONObject("error").optString(
						"message");
				throw new IOException(error);
			}
		}
	}
}
