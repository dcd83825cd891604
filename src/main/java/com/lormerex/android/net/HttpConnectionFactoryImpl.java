/*
 * Creates HttpConnectionImpl objects that all share one session_downloads folder under the
 * activity's cache directory. The folder is emptied when the factory is built and again whenever
 * deleteSessionDownloads is called.
 */
package com.lormerex.android.net;

import android.app.Activity;

import java.io.File;

public class HttpConnectionFactoryImpl extends HttpConnectionFactory {
	private static final String LOGTAG = "HttpConnectionFactoryImpl";

	private String mSessionDownloadsDir;

    public HttpConnectionFactoryImpl(Activity activity) {
        mSessionDownloadsDir = activity.getCacheDir().getAbsolutePath()+"/session_downloads";
		DeleteRecursive(new File(mSessionDownloadsDir));
    }

	@Override
	public HttpConnection createHttpConnection(String url) {
		return new HttpConnectionImpl(url,mSessionDownloadsDir);
	}

	public void deleteSessionDownloads()
	{
		DeleteRecursive(new File(mSessionDownloadsDir));
	}

	/**
	 * Deletes children before their directory, because File.delete fails on a directory that is
	 * not empty.
	 */
	private void DeleteRecursive(File fileOrDirectory) {
		if (fileOrDirectory.isDirectory()) {
			for (File child : fileOrDirectory.listFiles()) {
				DeleteRecursive(child);
			}
		}
		fileOrDirectory.delete();
	}

}
