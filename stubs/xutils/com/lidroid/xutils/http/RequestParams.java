// Stand-in for the xUtils HTTP library (com.lidroid.xutils), which no registry here serves.
package com.lidroid.xutils.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class RequestParams {

	private StringBuilder query = new StringBuilder();
	private StringBuilder body = new StringBuilder();

	public void addQueryStringParameter(String name, String value) {
		append(query, name, value);
	}

	// A POST sends these form-encoded in its body, out of the url.
	public void addBodyParameter(String name, String value) {
		append(body, name, value);
	}

	private static void append(StringBuilder params, String name, String value) {
		if (params.length() > 0) {
			params.append('&');
		}
		try {
			params.append(URLEncoder.encode(name, "UTF-8"));
			if (value != null) {
				params.append('=').append(URLEncoder.encode(value, "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	// The url with the parameters appended as its query string.
	public String appendTo(String url) {
		if (query.length() == 0) {
			return url;
		}
		return url + (url.indexOf('?') < 0 ? "?" : "&") + query;
	}

	// The form body of a POST, empty without body parameters.
	public String getBody() {
		return body.toString();
	}
}
