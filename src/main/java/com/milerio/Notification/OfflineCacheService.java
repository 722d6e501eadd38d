/*
 * Fetches a per-user offline code cache from a remote endpoint and stores it locally. The public
 * entry point records the context, device id and app version, creates a client, and reads the
 * current user's openid and code from the user store. Only when both values are non-blank does it
 * call the private overload. That overload sends the identity and a saved device token as headers.
 * On success it replaces the check-code store's contents with the response's results field. Static
 * fields carry the context and identity between the two methods, so the public one must run first.
 */
package com.milerio.Notification;

import android.content.Context;

import com.milerio.SQLiteManager.CheckCodeSQLiteManager;
import com.milerio.SQLiteManager.UserSQLiteManager;
import com.milerio.utils.NetUtil;
import com.milerio.utils.PreferenceUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.SyncHttpClient;

import cz.msebera.android.httpclient.Header;

import java.util.Map;

import org.json.JSONObject;

public class OfflineCacheService {

    private static final String HOST = "https://api.service.example/v2";

	private static AsyncHttpClient m_client;

	private static String imei = "";

	private static String appVersion = "";

	private static Context ct;

	public static void getOfflineCodeCache(Context ct) {
		OfflineCacheService.ct = ct;
		imei = NetUtil.getImei();
		appVersion = NetUtil.appVersion();

		// A fresh client on each call means the headers added below don't pile up across calls;
		// SyncHttpClient runs the request on the calling thread.
		m_client = new SyncHttpClient();

		UserSQLiteManager s = UserSQLiteManager.getInstance();
		if (s == null) {
			return;
		}
		Map<String, Object> myAuth = s.getUserInfo();
		if (myAuth == null) {
			return;
		}
		String openid = (String) myAuth.get("openid");
		String code = (String) myAuth.get("code");
		if (m_client == null) {
			return;
		}

		// Whitespace-only values count as blank, so a user with openid "  " triggers no request.
		if (openid != null && !"".equals(openid.trim()) && code != null
				&& !"".equals(code.trim())) {
			getOfflineCodeCache(openid, code);
		}
	}

	private static void getOfflineCodeCache(final String openid,
			final String code) {
		try {

			// Falls back to an empty token header when none was saved.
			String devToken = PreferenceUtils.getPrefString(ct, "devToken", "");

			final JSONObject myAuth = new JSONObject();
			myAuth.put("openid", openid);
			myAuth.put("code", code);

			m_client.addHeader("milerioClient", "android");
			m_client.addHeader("milerioVer", appVersion);
			m_client.addHeader("UUIDIMEI", imei);
			// The header value is the JSON text, e.g. {"openid":"a","code":"b"}.
			m_client.addHeader("myAuth", myAuth.toString());
			m_client.addHeader("devToken", devToken);

			// The system property "milerio.host" points the requests at another server.
			m_client.get(System.getProperty("milerio.host", HOST) + "/offlineCodeCache",
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							try {
								String result = new String(responseBody, "utf-8");
								JSONObject ret = new JSONObject(result);
								// Replace the whole local cache with the server's results,
								// once they are there
								String results = ret.get("results").toString();
								CheckCodeSQLiteManager s = CheckCodeSQLiteManager.getInstance();
								s.delete();
								// The same auth JSON sent as a header is stored alongside the
								// results.
								s.insertAll(myAuth.toString(), results);
							} catch (Exception ex) {

							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {

						}

					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
