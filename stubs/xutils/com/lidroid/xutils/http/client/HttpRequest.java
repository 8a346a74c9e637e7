// Stand-in for the xUtils HTTP library (com.lidroid.xutils), which no registry here serves.
package com.lidroid.xutils.http.client;

public class HttpRequest {

	public enum HttpMethod {
		POST
	}
}
