/*
 * Abstract handle for one request: body chunks are written and end() sends it; abort and socket
 * options are exposed too.
 */
package com.lormerex.net;

public abstract class HttpRequest {
    public abstract void abort();
    public abstract long aborted();
    public abstract void end();
    public abstract void setNoDelay(Boolean noDelay);
    public abstract void setSocketKeepAlive(Boolean enable, Integer initialDelay);
    public abstract HttpRequest setTimeout(long timeout);
    public abstract void writeString(String chunk, String encoding);
    public abstract void writeBinary(byte[] chunk);
}
