/*
 * Performs one HTTP GET per instance, opened in the constructor, and reads the body into memory or
 * into a file while an HttpConnectionProgress callback reports progress and can cancel.
 * downloadToCache builds a file name from an MD5 hex of the URL plus a guessed filename.
 * downloadToFile writes through a temporary file that is renamed only when the download completes.
 * Both read paths share the private readData loop, which also records the time that getLoadTime
 * returns.
 */
package com.lormerex.android.net;

import android.util.Log;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HttpConnectionImpl extends HttpConnection {
	private static final String LOGTAG = "EON.Java";

	private static final int INTERMEDIATE_STRING_DATA_SIZE = 500;
	private static final int INTERMEDIATE_BINARY_DATA_SIZE = 4*1024;

    private String mUrl;
	private String mDownloadDir;
    private HttpURLConnection mConnection;
	private long mLoadTime = -1;

	public HttpConnectionImpl(String url) {
        mUrl = url;
		mDownloadDir = "";
        connect();
	}

	public HttpConnectionImpl(String url, String cacheDir) {
		mUrl = url;
		mDownloadDir = cacheDir;
		connect();
	}

	/**
	 * Uses a 10 s read timeout and a 15 s connect timeout. Any exception is only logged, so the
	 * constructor finishes even when no connection was made.
	 */
	private void connect()
	{
		try {
			URL url = new URL(mUrl);
			mConnection = (HttpURLConnection) url.openConnection();
			mConnection.setReadTimeout(10000 /* milliseconds */);
			mConnection.setConnectTimeout(15000 /* milliseconds */);
			mConnection.setRequestMethod("GET");
			mConnection.setDoInput(true);

			mConnection.connect();
		}
		catch (MalformedURLException e) {
			Log.e(LOGTAG,e.toString());
		}
		catch (IOException e) {
			Log.e(LOGTAG,e.toString());
		}
		catch (Exception e) {
			Log.e(LOGTAG,e.toString());
		}
	}

	public void disconnect()
	{
		mConnection.disconnect();
	}

	/**
	 * Returns 0 instead of throwing when the status code cannot be read.
	 */
	public int getResponseCode()
	{
		try {
			return mConnection.getResponseCode();
		}
		catch (IOException e) {
			Log.e(LOGTAG,e.toString());
			return 0;
		}
	}
	
    public byte[] readData(HttpConnectionProgress cb) {
        // The 4 KiB size is only the starting capacity and the stream grows as data arrives. A
        // failed or cancelled read returns whatever bytes arrived before it stopped.
        ByteArrayOutputStream bo = new ByteArrayOutputStream(INTERMEDIATE_BINARY_DATA_SIZE);
        readData(bo,cb);
        return bo.toByteArray();
    }

	public String downloadToCache(HttpConnectionProgress cb) {
		File dir = new File(mDownloadDir);
		dir.mkdirs();

		// For example, a URL ending in /a.png with no Content-Disposition header gives a name like
		// <hex>-a.png, where hex comes from MD5Hash. Because downloadToFile skips a path that
		// already exists, a URL already fetched into this directory is not downloaded again.
		String fn = guessFilename(mUrl,mConnection.getHeaderField("Content-Disposition"));
		fn = mDownloadDir+"/"+MD5Hash(mUrl)+"-"+fn;
		downloadToFile(fn,cb);
		return fn;
	}

	public void downloadToFile(String path, final HttpConnectionProgress cb) {
		File f = new File(path);
		if (f.exists()) return;

		File temp = null;
		try {
			new File(mDownloadDir).mkdirs();
			// The temporary name begins with the target's name and ends in .downloading, so a
			// partial download never sits at the final path.
			temp = File.createTempFile(f.getName(), ".downloading", new File(mDownloadDir));

			OutputStream os = new FileOutputStream(temp);
			boolean complete = readData(os,cb);

			os.flush();
			os.close();
			// Renames only a complete download, and only if nothing created f meanwhile. After a
			// successful rename, the delete finds no temp file.
			if (complete && !f.exists()) {
				temp.renameTo(f);
			}
			temp.delete();
		}
		catch (IOException e) {
			e.printStackTrace();
			if (temp != null) {
				temp.delete();
			}
		}
	}

	public long getLoadTime() { return mLoadTime; }

    /**
     * Reads until end of stream or until cb returns PROGRESSCANCEL. mLoadTime is set only if no
     * IOException occurs. Returns true only when the stream was read to its end.
     */
    private boolean readData(OutputStream os, final HttpConnectionProgress cb) {
        try {
			long t0 = System.currentTimeMillis();

			InputStream in = mConnection.getInputStream();
			BufferedInputStream buf = new BufferedInputStream(in);

			byte[] data = new byte[INTERMEDIATE_BINARY_DATA_SIZE];

			long accum = 0;
			// Is -1 when the server sends no length, which the progress callback treats as
			// unknown.
			long contentLength = mConnection.getContentLength();
			long read = 0;
			HttpConnectionProgressResponse rc;
			do {
				read = buf.read(data,0,data.length);
				if (read > 0) {
					accum += read;
					os.write(data,0,(int)read);
				}
				// The callback runs after every read, including the last one that returns -1, so
				// at the end it sees the full total once more.
				rc = cb != null?cb.progress(accum,contentLength):HttpConnectionProgressResponse.PROGRESSOK;
				// Setting read to -1 ends the loop, and since rc stays PROGRESSCANCEL the method
				// returns false.
				if (rc == HttpConnectionProgressResponse.PROGRESSCANCEL) read = -1;
			}
			while (read >= 0);
			long t1 = System.currentTimeMillis();
			mLoadTime = t1-t0;
			return rc != HttpConnectionProgressResponse.PROGRESSCANCEL;
		}
		catch (IOException e) {
			e.printStackTrace();
			return false;
		}
    }

	private static String MD5Hash(String str)
	{
		//	FOR CACHING.
		//	RETURN MD5 OF URL

		MessageDigest md5 = null;
		try {
			md5 = MessageDigest.getInstance("MD5");
		}
		catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// getBytes uses the platform default charset.
		byte[] bytes = str.getBytes();
		md5.update(bytes,0,bytes.length);
		// Signum 1 keeps the value positive. toString(16) drops leading zeros, so the result can
		// be shorter than 32 hex characters.
		BigInteger i = new BigInteger(1,md5.digest());
		return i.toString(16);
	}

	private static String guessFilename(String url, String cd) {
		String ext = MimeTypeMap.getFileExtensionFromUrl(url);
		// URLUtil takes the name from the Content-Disposition value when it holds one, and
		// otherwise from the URL and the extension.
		String fn = URLUtil.guessFileName(url, cd, ext);
		return fn;
	}

	@SuppressWarnings("unused")
	private static Boolean needUpdate(String path, HttpURLConnection conn) {
		long lastMod = Math.max(conn.getHeaderFieldDate("Last-Modified", 0), conn.getHeaderFieldDate("Date", 0));
		if (lastMod == 0) return Boolean.valueOf(true);	//	we don't have date, re-load

		File file = new File(path);
		if (file.exists()) {
			if (lastMod < file.lastModified()) {
				Log.i(LOGTAG,"skip update");
				return Boolean.valueOf(false);
			}
			Log.i(LOGTAG,"need update");
		}
		return Boolean.valueOf(true);
	}
}
