// Stand-in for the xUtils HTTP library (com.lidroid.xutils), which no registry here serves.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Runs each request on its own new thread over HttpURLConnection, sending and storing cookies in
 * the shared store, and posts onStart, then onLoading and onSuccess, or else onFailure, to the
 * main looper; any status of 300 or more ends in onFailure. Unlike xUtils, where send and download
 * return an HttpHandler that can cancel the request, these methods return nothing.
 */
public class HttpUtils {

	// One cookie store for the whole process: the server keeps the login session in a cookie.
	private static final CookieManager COOKIES = new CookieManager();

	// Callbacks run on the main thread.
	private Handler handler = new Handler(Looper.getMainLooper());

	// xUtils caches GET answers only; every call here is a POST or a download, so nothing is cached.
	public HttpUtils configCurrentHttpCacheExpiry(long currRequestExpiry) {
		return this;
	}

	public void send(HttpRequest.HttpMethod method, String url, RequestCallBack<String> callBack) {
		send(method, url, null, callBack);
	}

	public void send(HttpRequest.HttpMethod method, String url, RequestParams params, RequestCallBack<String> callBack) {
		request(method.name(), params == null ? url : params.appendTo(url), params == null ? "" : params.getBody(), null, callBack);
	}

	// The callers pass false for resuming and renaming: the file is always written anew at target.
	public void download(String url, String target, boolean autoResume, boolean autoRename, RequestCallBack<File> callback) {
		request("GET", url, "", new File(target), callback);
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void request(final String method, final String url, final String form, final File target, final RequestCallBack callBack) {
		new Thread() {
			@Override
			public void run() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						callBack.onStart();
					}
				});
				try {
					URI uri = new URL(url).toURI();
					HttpURLConnection conn = (HttpURLConnection) uri.toURL().openConnection();
					conn.setRequestMethod(method);
					Map<String, List<String>> cookies = COOKIES.get(uri, Collections.<String, List<String>>emptyMap());
					for (Map.Entry<String, List<String>> header : cookies.entrySet()) {
						for (String value : header.getValue()) {
							conn.addRequestProperty(header.getKey(), value);
						}
					}
					if ("POST".equals(method)) {
						conn.setDoOutput(true);
						conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
						OutputStream body = conn.getOutputStream();
						body.write(form.getBytes("UTF-8"));
						body.close();
					}
					int code = conn.getResponseCode();
					COOKIES.put(uri, conn.getHeaderFields());
					if (code >= 300) {
						conn.disconnect();
						fail(callBack, new HttpException(code, conn.getResponseMessage()));
						return;
					}
					OutputStream out;
					if (target == null) {
						out = new ByteArrayOutputStream();
					} else {
						target.getParentFile().mkdirs();
						out = new FileOutputStream(target);
					}
					InputStream in = conn.getInputStream();
					byte[] buffer = new byte[4096];
					long count = 0;
					for (int n; (n = in.read(buffer)) > 0; count += n) {
						out.write(buffer, 0, n);
					}
					in.close();
					out.close();
					final long total = conn.getContentLength() < 0 ? count : conn.getContentLength();
					final long current = count;
					final Object result = target == null ? ((ByteArrayOutputStream) out).toString("UTF-8") : target;
					handler.post(new Runnable() {
						@Override
						public void run() {
							// Progress is reported only once, after the whole answer has been
							// read, with total taken from the bytes read when the server gives no
							// length. xUtils instead calls onLoading repeatedly while the transfer
							// runs.
							callBack.onLoading(total, current, false);
							callBack.onSuccess(new ResponseInfo(result));
						}
					});
				} catch (Exception e) {
					fail(callBack, new HttpException(e));
				}
			}
		}.start();
	}

	@SuppressWarnings("rawtypes")
	private void fail(final RequestCallBack callBack, final HttpException error) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(error, error.getMessage());
			}
		});
	}
}
