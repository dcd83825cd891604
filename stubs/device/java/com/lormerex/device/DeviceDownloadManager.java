package com.lormerex.device;

import android.app.DownloadManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Part of the phone stand-in: the system's DownloadManager, which really downloads (Robolectric's
 * only records requests). Each enqueued request is fetched on its own thread to the request's
 * destination file; status (running, then successful or failed), total size and bytes so far are
 * reported through the normal queries. Listed in robolectric.properties.
 */
@Implements(DownloadManager.class)
public class DeviceDownloadManager extends ShadowDownloadManager {

    @Implementation
    @Override
    protected long enqueue(DownloadManager.Request request) {
        long id = super.enqueue(request);
        ShadowRequest shadow = Shadow.extract(request);
        new Thread(() -> fetch(shadow), "download-" + id).start();
        return id;
    }

    private static void fetch(ShadowRequest request) {
        int status = DownloadManager.STATUS_FAILED;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(request.getUri().toString()).openConnection();
            if (connection.getResponseCode() < 400) {
                update(request, DownloadManager.STATUS_RUNNING, connection.getContentLengthLong(), 0);
                try (InputStream in = connection.getInputStream();
                     OutputStream out = new FileOutputStream(new File(request.getDestination().getPath()))) {
                    byte[] buffer = new byte[8192];
                    long done = 0;
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                        done += n;
                        update(request, DownloadManager.STATUS_RUNNING, request.getTotalSize(), done);
                    }
                }
                status = DownloadManager.STATUS_SUCCESSFUL;
            }
            connection.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
        update(request, status, request.getTotalSize(), request.getBytesSoFar());
    }

    /** Under the lock that query() takes, so a poller sees each state whole. */
    private static void update(ShadowRequest request, int status, long total, long done) {
        synchronized (ShadowDownloadManager.class) {
            request.setStatus(status);
            request.setTotalSize(total);
            request.setBytesSoFar(done);
        }
    }
}
