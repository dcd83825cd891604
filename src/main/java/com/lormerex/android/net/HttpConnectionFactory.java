/*
 * Abstract source of HttpConnection objects, one for each URL passed to createHttpConnection.
 */
package com.lormerex.android.net;

public abstract class HttpConnectionFactory {
	public abstract HttpConnection createHttpConnection(String url);
}
