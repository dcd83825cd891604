/*
 * Downloads a URI to a local path on a background thread through the system DownloadManager,
 * skipping the transfer when the existing file is at least as new as the server copy.
 * doInBackground takes the source Uri as its first argument and the destination path as its
 * second, and reads the server's Last-Modified time. DownloadManager then writes into a uniquely
 * named file under the app's external files directory, and doInBackground polls its status to
 * publish percentage progress. On success copy moves that file onto the destination. Weakly held
 * TaskListener objects receive progress, completion and cancellation on the main thread.
 */
package com.lormerex.android.eemobileplayer;

import android.app.DownloadManager;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.lormerex.android.modules.firebase.crashlytics.Crashlytics;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class DownloadAsyncTask extends AsyncTask<Object, Object, Object> {

    /**
     * Static Variable Declaration
     */
    public static final String LOG_TAG = DownloadAsyncTask.class.getSimpleName();
    /**
     * Size of the read buffer copy uses, so files move in chunks of 1024 bytes.
     */
    public static final int MAXIMUM_BYTES_READ = 1024;
    public static final int BUFFER_ARRAY_SIZE = 1024 * 32;
    /**
     * Keys under which doInBackground stores its arguments in mParams; the class-name prefix keeps
     * them apart from other keys.
     */
    public static final String TASK_PARAMETER_URI_DATA = DownloadAsyncTask.class.getCanonicalName() + ".TASK_PARAMETER_URI_DATA";
    public static final String TASK_PARAMETER_STRING_DESTINATION = DownloadAsyncTask.class.getCanonicalName() + ".TASK_PARAMETER_STRING_DESTINATION";
    public static final String TASK_PARAMETER_VARIADIC_ARGS = DownloadAsyncTask.class.getCanonicalName() + ".TASK_PARAMETER_VARIADIC_ARGS";

    /**
     * Context Variable Declaration
     */
    protected WeakReference<Context> mContext = null;
    /**
     * List Variable Declaration
     */
    protected List<WeakReference<TaskListener>> mListeners = new ArrayList<>();
    /**
     * HashTable Variable Declaration
     */
    protected Hashtable<String, Object> mParams = new Hashtable<>();

    /**
     * DownloadAsyncTask Constructor
     */
    public DownloadAsyncTask(Context context) {
        mContext = new WeakReference<>(context);
    }

    @Override
    protected Object doInBackground(Object... params) {
        // If the context has already been collected, the task ends with a null result before
        // reading any argument.
        if (mContext.get() == null)
            return null;
        mParams.put(TASK_PARAMETER_VARIADIC_ARGS, params);
        if (params.length > 0) mParams.put(TASK_PARAMETER_URI_DATA, params[0]);
        if (params.length > 1) mParams.put(TASK_PARAMETER_STRING_DESTINATION, params[1]);

        String destination = null;
        // A missing or non-String second argument is logged and leaves destination null, and the
        // check below then returns null.
        try {
            destination = (String) params[1];
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(destination))
            return null;
        final File downloadFile = new File(destination);
        File parentFile = downloadFile.getParentFile();
        if (parentFile != null)
            parentFile.mkdirs();

        Uri downloadUri = null;
        try {
            downloadUri = (Uri) params[0];
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
        // With no source URI the task only reports the destination: an existing file at 100
        // percent, or null when there is none.
        if (downloadUri == null) {
            if (!downloadFile.exists())
                return null;
            publishProgress(100.0f);
            return downloadFile.toURI();
        }

        long externalLastModified = 0;
        HttpURLConnection connection = null;
        try {
            URL url = new URL(downloadUri.toString());
            connection = (HttpURLConnection) url.openConnection();
            // getLastModified connects implicitly and yields 0 when the header is absent; a
            // failure here also leaves 0.
            externalLastModified = connection.getLastModified();
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        // A missing server time leaves 0, so any existing file passes this check and nothing is
        // downloaded. Example: a local time of 1,700 ms against a server time of 1,500 ms returns
        // the local file; a server time of 2,000 ms goes on to download.
        if (downloadFile.exists() && downloadFile.lastModified() >= externalLastModified) {
            publishProgress(100.0f);
            return downloadFile.toURI();
        }

        File tempFile = null;
        DownloadManager.Request request = null;
        try {
            // Only the unique name is kept: the empty file is deleted at once and its path becomes
            // the download destination.
            tempFile = File.createTempFile(downloadFile.getName(), null, mContext.get().getExternalFilesDir(null));
            tempFile.delete();
            request = getDefaultDownloadRequest(downloadUri);
            request.setDestinationUri(Uri.fromFile(tempFile));
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }

        // If the request or the temp path could not be built, an existing destination is still
        // returned as complete.
        if (request == null || tempFile == null) {
            if (!downloadFile.exists())
                return null;
            publishProgress(100.0f);
            return downloadFile.toURI();
        }

        final DownloadManager downloadManager = DownloadAsyncTask.getDownloadManager(mContext.get());
        if (downloadManager == null) {
            if (!downloadFile.exists())
                return null;
            publishProgress(100.0f);
            return downloadFile.toURI();
        } else {

            Log.d(LOG_TAG, "Download src URL: " + downloadUri.toString());
            Log.d(LOG_TAG, "Download dest URL: " + downloadFile.getAbsolutePath());

            // The download runs in the system service, and this id is the only link the code below
            // uses to query and remove it.
            final long downloadId = downloadManager.enqueue(request);
            boolean isRunning = true;
            boolean isSuccessful = false;
            // Poll the download manager until the download ends or the task is cancelled
            while (isRunning) {
                // Cancellation is checked once per poll, so the loop ends on the next pass after a
                // cancel and the download is then removed.
                if (isCancelled()) {
                    isRunning = false;
                    continue;
                }
                Cursor cursor = null;
                try {
                    // The filter limits the query to this download; an empty cursor leaves every
                    // flag unchanged and the loop polls again.
                    cursor = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
                    if (cursor.moveToFirst()) {

                        int state = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                        switch (state) {
                            // Paused and pending downloads keep the loop polling without
                            // publishing progress.
                            case DownloadManager.STATUS_PAUSED: {
                                break;
                            }
                            case DownloadManager.STATUS_PENDING:
                                break;
                            case DownloadManager.STATUS_RUNNING: {
                                long totalBytes = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                                // The total is -1 until the size is known, and no progress is sent
                                // then. Example: 512 of 2,048 bytes publishes 25.0.
                                if (totalBytes >= 0) {
                                    long downloadedBytes = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                                    publishProgress(downloadedBytes * 100.0f / totalBytes);
                                }
                                break;
                            }
                            case DownloadManager.STATUS_SUCCESSFUL: {
                                isSuccessful = true;
                                isRunning = false;
                                publishProgress(100.0f);
                                break;
                            }
                            // A failure ends the loop with isSuccessful false, so the download is
                            // removed below.
                            case DownloadManager.STATUS_FAILED: {
                                isRunning = false;
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                    Crashlytics.logException(e);
                    e.printStackTrace();
                    isRunning = false;
                } finally {
                    if (cursor != null)
                        cursor.close();
                }
            }
            if (isSuccessful) {
                // The temp file is stamped with the server time so copy() carries it to the
                // destination. The freshness check above then compares against it on the next run.
                tempFile.setLastModified(externalLastModified);
                copy(tempFile, downloadFile, mContext.get(), true);
            } else {
                // A cancelled or failed download is dropped with its temp file.
                downloadManager.remove(downloadId);
            }
            // If copy() failed, it removed the destination and this returns null.
            return downloadFile.exists() ? downloadFile.toURI() : null;
        }
    }

    @Override
    protected void onProgressUpdate(Object... progress) {
        // Progress arrives as one Float percentage from 0 to 100; nothing is forwarded once the
        // task is cancelled.
        if (isCancelled())
            return;

        super.onProgressUpdate(progress);

        for (WeakReference<TaskListener> reference : mListeners) {
            final TaskListener listener = reference.get();
            if (listener != null) {
                listener.onTaskProgressUpdate(this, progress);
            }
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        // Listeners get the file URI or null as the first argument and mParams as the second; a
        // cancelled task reports through onCancelled instead.
        if (isCancelled())
            return;

        super.onPostExecute(result);

        for (WeakReference<TaskListener> reference : mListeners) {
            final TaskListener listener = reference.get();
            if (listener != null) {
                listener.onTaskCompleted(this, result, mParams);
            }
        }
    }

    @Override
    protected void onCancelled(Object result) {
        // Runs instead of onPostExecute after a cancel and passes listeners the same arguments.
        super.onCancelled(result);

        for (WeakReference<TaskListener> reference : mListeners) {
            final TaskListener listener = reference.get();
            if (listener != null) {
                listener.onTaskCancelled(this, result, mParams);
            }
        }
    }

    /**
     * Task Listener Addition
     */
    public void addListener(TaskListener listener) {
        mListeners.add(new WeakReference<>(listener));
    }

    /**
     * Task Listeners Addition
     */
    public void addListeners(List<TaskListener> listeners) {
        for (TaskListener listener : listeners) {
            addListener(listener);
        }
    }

    /**
     * Download Manager
     */
    public static DownloadManager getDownloadManager(Context context) {
        if (context == null)
            return null;
        return (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    /**
     * Default Download Request
     */
    protected DownloadManager.Request getDefaultDownloadRequest(Uri downloadUri) {
        DownloadManager.Request request = null;
        try {
            request = new DownloadManager.Request(Uri.parse(encodeUri(downloadUri)));
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
            request.setAllowedOverRoaming(false);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
        return request;
    }

    /**
     * Encoding Uri
     */
    public static String encodeUri(Uri uri) throws Exception {
        ArrayList<String> segments = new ArrayList<>(uri.getPathSegments());

        Uri.Builder builder = new Uri.Builder();
        builder.scheme(uri.getScheme())
                .encodedAuthority(uri.getEncodedAuthority());
        builder.encodedQuery(uri.getEncodedQuery());

        for (String segment : segments) {
            builder.appendPath(segment);
        }

        return builder.build().toString();
    }

    /**
     * A communication interface for deferred action.
     */
    public interface TaskListener {
        /**
         * Called on the main thread, with the task itself as sender.
         */
        void onTaskProgressUpdate(Object sender, Object... args);

        void onTaskCompleted(Object sender, Object... args);

        void onTaskCancelled(Object sender, Object... args);
    }

    /**
     * Copy Method
     */
    public static boolean copy(File src, File dst, Context context, boolean deleteSource) {
        try {

            Log.d(LOG_TAG, "copy src = " + src);
            Log.d(LOG_TAG, "copy dst = " + dst);

            Crashlytics.log("DownloadAsyncTask copy src=[" + src + "] dst=[" + dst + "]");

            File parent = dst.getParentFile();
            if (parent != null)
                parent.mkdirs();
            if (dst.exists())
                dst.delete();
            dst.createNewFile();
            ContentResolver resolver = context.getContentResolver();
            try (InputStream is = resolver.openInputStream(Uri.fromFile(src)); OutputStream os = resolver.openOutputStream(Uri.fromFile(dst))) {
                byte[] buffer = new byte[MAXIMUM_BYTES_READ];
                int length;
                // read returns -1 at end of stream, and each pass writes only the bytes it read.
                while ((length = is.read(buffer)) != -1) {
                    os.write(buffer, 0, length);
                }
                dst.setLastModified(src.lastModified());
            }
            if (deleteSource)
                src.delete();

        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
            // An empty or partial destination would later count as an up-to-date download.
            dst.delete();
            return false;
        }
        return true;
    }
}
