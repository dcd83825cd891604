/*
 * Hands out HTTP connections that all share one per-session download directory under the
 * activity's cache directory, and wipes that directory both when the factory is built and whenever
 * deleteSessionDownloads is called.
 */
package com.lormerex.eon.embedding;

import android.app.Activity;

import com.lormerex.android.net.HttpConnection;
import com.lormerex.android.net.HttpConnectionFactory;
import com.lormerex.android.net.HttpConnectionImpl;

import java.io.File;

public class HttpConnectionFactoryImpl extends HttpConnectionFactory
{
    private static final String LOGTAG = "HttpConnectionFactoryImpl";
    private String mSessionDownloadsDir;

    HttpConnectionFactoryImpl(Activity activity)
    {
        mSessionDownloadsDir = activity.getCacheDir().getAbsolutePath() + "/" + "session_downloads";
        // Clearing at construction means files left by an earlier session are gone before the
        // first connection is created.
        DeleteRecursive(new File(mSessionDownloadsDir));
    }

    @Override
    public HttpConnection createHttpConnection(String url)
    {
        return new HttpConnectionImpl(url, mSessionDownloadsDir);
    }

    public void deleteSessionDownloads()
    {
        DeleteRecursive(new File(mSessionDownloadsDir));
    }

    /**
     * Depth-first: a directory's children are removed before the directory itself, because
     * File.delete fails on a non-empty directory; a plain file skips the loop and is deleted
     * directly.
     */
    private void DeleteRecursive(File fileOrDirectory)
    {
        if (fileOrDirectory.isDirectory())
        {
            for (File child : fileOrDirectory.listFiles())
            {
                DeleteRecursive(child);
            }
        }

        fileOrDirectory.delete();
    }
}
