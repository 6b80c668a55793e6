// Stand-in for xUtils (com.lidroid.xutils, not served): only the request methods.
package com.lidroid.xutils.http.client;

public class HttpRequest {
	public enum HttpMethod {
		/**
		 * Only GET and POST exist here, while the xUtils enum also has PUT, DELETE, HEAD and other
		 * verbs.
		 */
		GET, POST
	}
}
