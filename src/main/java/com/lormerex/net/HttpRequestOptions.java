/*
 * Holds the settings for one request in final fields, set once by the constructor and read through
 * getters or, inside the package, directly. HttpImpl reads protocol, auth, hostname, port and path
 * from it to rebuild a URI, and HttpRequestImpl reads method and headers to configure the
 * connection. toString prints every field.
 */
package com.lormerex.net;

import java.util.ArrayList;
import java.util.HashMap;

public final class HttpRequestOptions {
    final String protocol;
    final String hostname;
    final int    family;
    /**
     * A port of -1 means none was given; HttpImpl passes it on to the URI unchanged.
     */
    final int    port;
    final String localAddress;
    final String method;
    final String path;
    /**
     * Each header name maps to a list of values. The map is stored as passed, not copied, so later
     * changes made by the caller show through.
     */
    final HashMap<String, ArrayList<String>> headers;
    /**
     * HttpImpl treats an empty auth as no user info when it rebuilds the URI.
     */
    final String auth;

    public HttpRequestOptions(
        String protocol,
        String hostname,
        int family,
        int port,
        String localAddress,
        String method,
        String path,
        HashMap<String, ArrayList<String>> headers,
        String auth
    ) {
        this.protocol = protocol;
        this.hostname = hostname;
        this.family = family;
        this.port = port;
        this.localAddress = localAddress;
        this.method = method;
        this.path = path;
        this.headers = headers;
        this.auth = auth;
    }

    public String getProtocol() {
        return protocol;
    }

    public String getHostname() {
        return hostname;
    }

    public int getFamily() {
        return family;
    }

    public int getPort() {
        return port;
    }

    public String getLocalAddress() {
        return localAddress;
    }

    public String getMethod() {
        return method;
    }

    public String getPath() {
        return path;
    }

    public HashMap<String, ArrayList<String>> getHeaders() {
        return headers;
    }

    public String getAuth() {
        return auth;
    }

    @Override
    public String toString() {
        return "HttpRequestOptions{" +
                "protocol=" + protocol +
                ",hostname=" + hostname +
                ",family=" + family +
                ",port=" + port +
                ",localAddress=" + localAddress +
                ",method=" + method +
                ",path=" + path +
                ",headers=" + headers +
                ",auth=" + auth +
                "}";
    }

}
