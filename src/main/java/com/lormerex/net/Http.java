/*
 * Abstract entry point for starting requests, either from a full option set or from a URL string;
 * HttpImpl is the implementation shown here.
 */
package com.lormerex.net;

public abstract class Http {
    public abstract HttpRequest requestWithOptions(HttpRequestOptions options, HttpRequestCallback requestCallback);
    public abstract HttpRequest requestWithURLString(String url, HttpRequestCallback requestCallback);
    public abstract HttpRequest getWithOptions(HttpRequestOptions options, HttpRequestCallback requestCallback);
    public abstract HttpRequest getWithURLString(String url, HttpRequestCallback requestCallback);
}
