/*
 * Abstract view of a received response: status, headers and HTTP version, encoding and timeout
 * settings, plus a registered callback that receives the body.
 */
package com.lormerex.net;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class HttpResponse {
    public abstract void registerResponseCallback(HttpResponseCallback responseCallback);
    public abstract int statusCode();
    public abstract String statusMessage();
    public abstract ArrayList<String> rawHeaders();
    public abstract HashMap<String, ArrayList<String>> headers();
    public abstract String httpVersion();
    public abstract void setEncoding(String encoding);
    public abstract void setTimeout(int ms);
}
