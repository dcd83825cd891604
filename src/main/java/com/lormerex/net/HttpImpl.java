/*
 * Turns either a URL string or an HttpRequestOptions into a URI plus options, then hands both to
 * HttpRequestImpl, which configures the connection. The URL path builds the options itself. The
 * options path rebuilds a URI from the option fields after splitting the path into path, query and
 * fragment. A parse error ends in a null request.
 */
package com.lormerex.net;

import android.util.Log;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;

public class HttpImpl extends Http {

    public static final String LOG_TAG = "Http";

    private static final String USER_AGENT = "Mozilla/5.0";

    @Override
	public HttpRequest requestWithOptions(HttpRequestOptions options, final HttpRequestCallback requestCallback) {

		return request(options, requestCallback);
	}

    @Override
	public HttpRequest requestWithURLString(String url, final HttpRequestCallback requestCallback) {

        return request(url, requestCallback);
	}

    @Override
	public HttpRequest getWithOptions(HttpRequestOptions options, final HttpRequestCallback requestCallback) {
		if(!options.getMethod().equals("GET")) {
			requestCallback.onError("Method must be 'GET' and not " + options.getMethod() + ".");
		}

		return request(options, requestCallback);
	}

    @Override
	public HttpRequest getWithURLString(String url, final HttpRequestCallback requestCallback) {

        return request(url, requestCallback);
	}

	/**
	 * Options built from a URL string always use GET and carry a multipart Content-Type and a
	 * fixed User-Agent. On a malformed URL the callback gets onError and null is returned.
	 */
	private HttpRequest request(String urlString, HttpRequestCallback requestCallback) {

		try {

			HashMap<String, ArrayList<String>> headers = new HashMap<String, ArrayList<String>>();

			ArrayList<String> arrayList = new ArrayList<String>();
			// The boundary is the current time in milliseconds written as hex; for example, 255 ms
			// gives boundary=ff.
			arrayList.add("multipart/form-data; boundary=" + Long.toHexString(System.currentTimeMillis()));
			headers.put("Content-Type", arrayList);

			arrayList = new ArrayList<String>();
			arrayList.add(USER_AGENT);
			headers.put("User-Agent", arrayList);

			URI uri = new URI(urlString);
			// family is 0 and localAddress is null. The port is -1 when the URL has none. Path,
			// query and fragment are joined by "?" and "#", each only when present.
			HttpRequestOptions options = new HttpRequestOptions(
					uri.getScheme(),
					uri.getHost(),
					0,
					uri.getPort(),
					null,
					"GET",
					uri.getPath() + (uri.getQuery() != null ? "?" + uri.getQuery() : "") + (uri.getFragment() != null ? "#" + uri.getFragment() : ""),
					headers,
					uri.getAuthority()
			);

			return new HttpRequestImpl(uri, options, requestCallback);
		} catch (URISyntaxException e) {
			requestCallback.onError(e.getMessage());
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * On a malformed URI this path only logs and returns null; the callback is not told.
	 */
	private HttpRequest request(HttpRequestOptions httpRequestOptions, HttpRequestCallback requestCallback) {

		try {

			String path [] = extractParts(httpRequestOptions.getPath());

			URI uri = new URI(
					httpRequestOptions.getProtocol().replace(":",""),
					httpRequestOptions.getAuth().isEmpty()? null : httpRequestOptions.getAuth(),
					httpRequestOptions.getHostname(),
					httpRequestOptions.getPort(),
					path[0],
					path[1],
					path[2]
			);

			return new HttpRequestImpl(uri, httpRequestOptions, requestCallback);

		} catch (URISyntaxException e) {
			Log.e(LOG_TAG, e.toString());
		}

		return null;
	}

	/**
	 * Splits at the first "?" and the first "#" into path, query and fragment; missing pieces stay
	 * null, which the URI constructor treats as absent. For example, "/a?b=1#top" gives "/a",
	 * "b=1", "top", and "/a" gives "/a", null, null.
	 */
	private String [] extractParts(String path) {

		String [] parts = new String[3];

		if(!hasQuery(path) && !hasFragment(path)) {
			parts[0] = path;

		} else if(hasQuery(path) && !hasFragment(path)) {

			int pos = path.indexOf("?");

			parts[0] = path.substring(0, pos);
			parts[1] = path.substring(pos + 1);

		} else if(!hasQuery(path) && hasFragment(path)) {

			int fra = path.indexOf("#");

			parts[0] = path.substring(0, fra);
			parts[2] = path.substring(fra + 1);

		} else if(hasQuery(path) && hasFragment(path)) {

			int pos = path.indexOf("?");
			int fra = path.indexOf("#");

			parts[0] = path.substring(0, pos);
			parts[1] = path.substring(pos + 1, fra);
			parts[2] = path.substring(fra + 1);
		}

		return parts;
	}

	private boolean hasQuery(String path) {
		return path.contains("?");

	}

	private boolean hasFragment(String path) {
		return path.contains("#");
	}
}
