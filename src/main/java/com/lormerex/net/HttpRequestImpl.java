/*
 * Buffers a request body in memory and sends it all at once in end(). The constructor builds and
 * configures an HttpURLConnection without opening it. writeString and writeBinary append to
 * outputBuffer. end() then connects with the buffered length, writes the bytes, reports
 * onWriteComplete, wraps the connection in an HttpResponseImpl and reports onResponse. Failures
 * reach the caller through the request callback, not as exceptions.
 */
package com.lormerex.net;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class HttpRequestImpl extends HttpRequest {

    private static final String TAG = "HttpRequest";

    /**
     * Timeouts are in milliseconds: 15 s to set up the connection and 10 s between reads.
     */
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 10000;

    private HttpResponseImpl response;
    private URI uri;
    private HttpRequestOptions options;
    private HttpRequestCallback requestCallback;
    private HttpURLConnection connection;
    /**
     * Created for each request; this class never submits work to it and only hands it to
     * HttpResponseImpl.
     */
    private final ExecutorService executorService = Executors.newCachedThreadPool();
    /**
     * Stays null until the first write; end() reads null as "no body was written".
     */
    private ByteArrayOutputStream outputBuffer = null;

    /**
     * The connection is only configured here, not opened. If that fails, the callback gets onError,
     * connection stays null and end() later does nothing.
     */
    HttpRequestImpl(URI uri, HttpRequestOptions httpRequestOptions, HttpRequestCallback requestCallback) {

        this.uri = uri;
        this.options = httpRequestOptions;
        this.requestCallback = requestCallback;

        try{
            connection = getConnection();
        } catch (IOException e) {
            Log.e(TAG, e.toString());
            requestCallback.onError(e.getMessage());
        }
    }

    private boolean connect(int contentLength) {

        try {

            // The fixed length must equal the number of body bytes and be set before connect(), so
            // the body is not sent chunked. Only a request with output enabled may stream one.
            if (connection.getDoOutput()) connection.setFixedLengthStreamingMode(contentLength);
            connection.connect();

        } catch (IOException e) {
            requestCallback.onError(e.getMessage());
            return false;
        }

        return true;
    }
    
    private HttpURLConnection getConnection() throws IOException {
        
        HttpURLConnection conn = (HttpURLConnection) uri.toURL().openConnection();
        conn.setRequestMethod(options.getMethod());
        
        conn.setConnectTimeout(CONNECT_TIMEOUT);
        conn.setReadTimeout(READ_TIMEOUT);
        
        // Only POST, PUT and PATCH enable output, so only they can send a body; any other method,
        // GET included, leaves doOutput false.
        switch (options.getMethod()) {
        
            case "POST" :
            case "PUT"  :
            case "PATCH":
                conn.setDoOutput(true);
                break;
        }
            
        if(options.headers != null) {
            
            for (String s : options.headers.keySet()) {
                String value = StringUtils.join(options.headers.get(s).iterator());
                conn.addRequestProperty(s, value);
            }
        }

        return conn;
    }

    @Override
    public void abort() {
        // The callback hears onAbort before the connection closes; if the constructor failed, only
        // the callback runs.
        requestCallback.onAbort();
        disconnect();
    }

    @Override
    public long aborted() {
        // Only reports onAborted: nothing is disconnected and the result is always 0.
        requestCallback.onAborted();
        return 0;
    }

    @Override
    public void end() {

        if(connection != null) {

            if(this.outputBuffer != null) {
                
                // For example, writes of 3 and 5 bytes give a fixed length of 8, which matches the
                // bytes written next. A failed connect has already sent onError, so the method
                // just returns.
                if(connect(outputBuffer.size())) {
                    try (DataOutputStream dos = new DataOutputStream(connection.getOutputStream())) {

                        outputBuffer.writeTo(dos);
                        dos.flush();
                        requestCallback.onWriteComplete();
                        
                    } catch (IOException e) {
                        requestCallback.onError(e.getMessage());
                        return;
                    }
                } else {
                    return;
                }
            } else {
                // With no body, a POST still connects with a fixed length of 0, while other
                // methods connect without one.
                if(!connect(0)) {
                    return;
                }
            }

            response = new HttpResponseImpl(connection, executorService);

            requestCallback.onResponse(response);
        }
    }

    private void disconnect() {
        if (connection != null) connection.disconnect();
    }

    @Override
    public void setNoDelay(Boolean noDelay) {
        // Unsupported options are reported through onError instead of being thrown; setTimeout
        // also returns null, so its result cannot be chained.
        requestCallback.onError("Method request.setNoDelay is not implemented.");
    }

    @Override
    public void setSocketKeepAlive(Boolean enable, Integer initialDelay) {
        requestCallback.onError("Method request.setSocketKeepAlive is not implemented.");
    }

    @Override
    public HttpRequest setTimeout(long timeout) {
        requestCallback.onError("Method request.setTimeout is not implemented.");
        return null;
    }

    @Override
    public void writeString(String chunk, String encoding) {
        try {
            // A null or empty encoding means UTF-8; an unknown encoding name reports onError and
            // drops the chunk.
            if(encoding == null || encoding.isEmpty()) {
                writeBinary(chunk.getBytes("UTF-8"));
            } else {
                writeBinary(chunk.getBytes(encoding));
            }
        } catch (UnsupportedEncodingException e) {
            requestCallback.onError(e.getMessage());
        }
    }

    @Override
    public void writeBinary(byte[] chunk) {
        if(outputBuffer == null) {
            outputBuffer = new ByteArrayOutputStream();
        }
        outputBuffer.write(chunk, 0, chunk.length);
    }
}
