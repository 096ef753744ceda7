/*
 * get and post each call getInstance first, which builds the single client on first use under the
 * class lock, so callers need no setup.
 */
package com.zenretec.tool;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/** One loopj client for the whole app. */
public class AsyncHttpClientUtils {
	private static AsyncHttpClientUtils instance;
	private static AsyncHttpClient client;

	public static synchronized AsyncHttpClientUtils getInstance() {
		if (instance == null) {
			instance = new AsyncHttpClientUtils();
			// client is only assigned together with instance, so a non-null instance means the
			// client exists.
			client = new AsyncHttpClient();
		}
		return instance;
	}

	public static void post(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		getInstance();
		client.post(url, params, handler);
	}

	public static void get(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		getInstance();
		client.get(url, params, handler);
	}
}
