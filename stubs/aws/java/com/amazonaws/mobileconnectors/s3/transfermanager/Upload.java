package com.amazonaws.mobileconnectors.s3.transfermanager;

import com.amazonaws.AmazonClientException;
import com.amazonaws.event.ProgressEvent;
import com.amazonaws.event.ProgressListener;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.lormerex.flavor.ConstantCommons;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Stand-in for an S3 upload (stubs/aws). The bucket is the platform stand-in's: the file is PUT to
 * the server the app's own server setting names (ConstantCommons.BASE_URL, set from
 * SDHAttributes.CustomServerUrl) under the request's key, which then serves it at
 * ConstantCommons.CDN_URL + "/" + key. The bucket name is not part of the address (the platform
 * stand-in holds one bucket). Each part written reports its bytes to the request's progress
 * listener, on the upload's thread, as the SDK reports them while sending; then the end of the
 * upload is reported to it as a completed or failed event.
 */
public class Upload {

    private final Thread thread;
    private volatile Exception failure;

    Upload(final PutObjectRequest request) {
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                ProgressListener listener = request.getGeneralProgressListener();
                try {
                    put(request);
                } catch (Exception e) {
                    failure = e;
                }
                if (listener != null) {
                    listener.progressChanged(new ProgressEvent(failure == null ? ProgressEvent.COMPLETED_EVENT_CODE : ProgressEvent.FAILED_EVENT_CODE, 0));
                }
            }
        }, "s3-upload " + request.getKey());
        thread.start();
    }

    /** Waits for the upload to end; a failed upload throws, as the SDK's client exception does. */
    public void waitForCompletion() throws InterruptedException {
        thread.join();
        if (failure != null) {
            throw new AmazonClientException("Upload of " + thread.getName() + " failed", failure);
        }
    }

    private static void put(PutObjectRequest request) throws IOException {
        String url = ConstantCommons.getBASE_URL()
                + URLEncoder.encode(request.getKey(), "UTF-8").replace("+", "%20").replace("%2F", "/");
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("PUT");
        connection.setDoOutput(true);
        connection.setFixedLengthStreamingMode(request.getFile().length());
        if (request.getMetadata() != null && request.getMetadata().getContentType() != null) {
            connection.setRequestProperty("Content-Type", request.getMetadata().getContentType());
        }
        if (request.getCannedAcl() != null) {
            connection.setRequestProperty("x-amz-acl", request.getCannedAcl().toString());
        }
        ProgressListener listener = request.getGeneralProgressListener();
        try (InputStream in = new FileInputStream(request.getFile()); OutputStream out = connection.getOutputStream()) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
                if (listener != null) {
                    listener.progressChanged(new ProgressEvent(n));
                }
            }
        }
        int status = connection.getResponseCode();
        connection.disconnect();
        if (status / 100 != 2) {
            throw new IOException("HTTP " + status + " for " + url);
        }
    }
}
