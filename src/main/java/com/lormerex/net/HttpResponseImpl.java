/*
 * Streams an HttpURLConnection response body to an HttpResponseCallback, and answers header and
 * status queries from the same connection. registerResponseCallback stores the callback and starts
 * readSync on the executor. readSync reads blocks of up to 512 bytes and hands each to
 * onChunkComplete. That method passes raw bytes to onBinaryData or, once an encoding is set,
 * decoded text to onStringData. onEnd follows the last block, and I/O failures go to onError. Call
 * setEncoding before registerResponseCallback so the mode applies from the first block.
 */
package com.lormerex.net;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

class HttpResponseImpl extends HttpResponse {
    public static final String TAG = "HttpResponse";
    /**
     * Upper bound on the size of each block handed to the callback.
     */
    private static final int CHUNK_SIZE = 512;
    private final HttpURLConnection connection;
    private byte[] chunk = new byte[CHUNK_SIZE];
    private String encoding = "";
    /**
     * Decodes string data across chunks; the bytes of a character cut at a chunk's end wait in
     * undecoded for the next chunk.
     */
    private final CharsetDecoder decoder = Charset.defaultCharset().newDecoder()
            .onMalformedInput(CodingErrorAction.REPLACE).onUnmappableCharacter(CodingErrorAction.REPLACE);
    private ByteBuffer undecoded = ByteBuffer.allocate(0);
    private ExecutorService executorService = null;
    private HttpResponseCallback responseCallback;

    HttpResponseImpl(HttpURLConnection connection, ExecutorService executorService) {
        this.connection = connection;
        this.executorService = executorService;
    }

    /**
     * Runs the whole read on the executor, so every body callback arrives on an executor thread;
     * executorService must be non-null.
     */
    void readAsync() {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                readSync();
            }
        });
    }

    void readSync() {
        // The outer try catches failures opening or closing the stream, such as HttpURLConnection
        // throwing on an error status. The inner one catches read failures. Both report through
        // onError. A read failure skips onEnd, but a close failure can come after it.
        try (InputStream inputStream = connection.getInputStream()) {
            try {
                BufferedInputStream bis = new BufferedInputStream(inputStream);
                int readSize;
                while ((readSize = bis.read(chunk)) != -1) {
                    // A short read of, say, 300 bytes is copied into a 300-byte array, so the
                    // receiver never sees stale bytes left from an earlier block.
                    if (readSize != chunk.length) {
                        byte[] sub_chunk = new byte[readSize];
                        System.arraycopy(chunk, 0, sub_chunk, 0, readSize);
                        onChunkComplete(sub_chunk);
                        continue;
                    }

                    // A full block passes the shared chunk array itself, which the next read
                    // overwrites, so receivers must copy any data they keep.
                    onChunkComplete(chunk);
                }

                onDownloadComplete();
            } catch (IOException e) {
                Log.e(TAG, e.toString());
                responseCallback.onError(e.toString());
            }
        } catch (IOException e) {
            Log.e(TAG, e.toString());
            responseCallback.onError(e.toString());
        }
    }

    private void onChunkComplete(byte[] download_chunk) {
        // An empty encoding means binary mode. Any other value switches to text decoded with the
        // platform default charset, whatever the value names.
        if (encoding.isEmpty()) {
            responseCallback.onBinaryData(download_chunk);
        } else {
            // Leftover bytes go first: with 2 bytes of a split character carried over and a
            // 512-byte block, the buffer holds 514 bytes.
            ByteBuffer in = ByteBuffer.allocate(undecoded.remaining() + download_chunk.length);
            in.put(undecoded).put(download_chunk).flip();
            CharBuffer out = CharBuffer.allocate(in.remaining());
            // endOfInput is false, so an incomplete sequence at the end stays unconsumed in in
            // rather than being replaced.
            decoder.decode(in, out, false);
            out.flip();
            // in now sits just past the decoded bytes, so its remaining bytes are the carry
            // counted by undecoded.remaining() on the next block.
            undecoded = in;
            responseCallback.onStringData(out.toString());
        }
    }

    private void onDownloadComplete() {
        responseCallback.onEnd();
    }

    @Override
    public void registerResponseCallback(HttpResponseCallback responseCallback) {
        // The callback is stored before reading starts because the reading thread uses it at once.
        this.responseCallback = responseCallback;
        readAsync();
    }

    @Override
    public HashMap<String, ArrayList<String>> headers() {
        // Copies each header's values into a new ArrayList. HttpURLConnection's null key for the
        // status line is copied too, which HashMap allows.
        HashMap<String, ArrayList<String>> headers = new HashMap<>();
        Map<String, List<String>> headerFields = connection.getHeaderFields();
        for (String key : headerFields.keySet()) {
            List<String> headerFieldValue = headerFields.get(key);
            headers.put(key, new ArrayList<>(headerFieldValue));
        }

        return headers;
    }

    @Override
    public ArrayList<String> rawHeaders() {
        return null;
    }

    @Override
    public String httpVersion() {
        // Field 0 is the status line: for "HTTP/1.1 200 OK" the slash is at index 4, and
        // characters 5 to 7 give "1.1".
        String firstHeaderField = connection.getHeaderField(0);
        int index = firstHeaderField.indexOf("/");

        return firstHeaderField.substring(index + 1, index + 4);
    }

    @Override
    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    @Override
    public void setTimeout(int ms) {
        // Not implemented yet
    }

    @Override
    public int statusCode() {
        // Stays 0 if the response code cannot be read; the failure is also passed to onError.
        int statusCode = 0;

        try {
            statusCode = connection.getResponseCode();
        } catch (IOException e) {
            responseCallback.onError(e.toString());
        }

        return statusCode;
    }

    @Override
    public String statusMessage() {
        // Stays null if the message cannot be read, with the failure passed to onError.
        String statusMessage = null;

        try {
            statusMessage = connection.getResponseMessage();
        } catch (IOException e) {
            responseCallback.onError(e.toString());
        }

        return statusMessage;
    }
}
