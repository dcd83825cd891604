package com.lormerex.android.modules._360lesson.supports;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Files of the 360 lesson creator: picked images as local paths, their thumbnails, and the
 * lesson's JSON file.
 */
public class Utils
{
    /**
     * A file:// Uri is its own path. A content:// Uri is copied into the cache, in a folder of its
     * own under its display name, so two picks with one name stay apart and keep that name.
     */
    public static String getPath(Context context, Uri uri) throws IOException
    {
        if ("file".equals(uri.getScheme()))
        {
            return uri.getPath();
        }
        ContentResolver resolver = context.getContentResolver();
        String name = uri.getLastPathSegment();
        try (Cursor cursor = resolver.query(uri, new String[] {OpenableColumns.DISPLAY_NAME}, null, null, null))
        {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null)
            {
                name = cursor.getString(0);
            }
        }
        File folder = new File(context.getCacheDir(), "360images/" + UUID.randomUUID());
        folder.mkdirs();
        File file = new File(folder, name);
        try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(file))
        {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; )
            {
                out.write(buffer, 0, n);
            }
        }
        return file.getPath();
    }

    /**
     * Writes the image at path, scaled and cropped to width x height, beside it as
     * "name_thumbnail" (PNG for a .png image, else JPEG) and returns that path. The name differs
     * from the image's, as both are uploaded into one folder.
     */
    public static String createThumbnail(int width, int height, String path) throws IOException
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // Decodes no more pixels than needed: a 360 image can be far larger than memory allows.
        int sample = 1;
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height)
        {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap image = BitmapFactory.decodeFile(path, options);
        if (image == null)
        {
            throw new IOException("Not an image: " + path);
        }
        File source = new File(path);
        String name = source.getName();
        boolean png = name.toLowerCase().endsWith(".png");
        if (name.indexOf(".") > 0)
        {
            name = name.substring(0, name.lastIndexOf("."));
        }
        File thumbnail = new File(source.getParentFile(), name + "_thumbnail" + (png ? ".png" : ".jpg"));
        try (OutputStream out = new FileOutputStream(thumbnail))
        {
            ThumbnailUtils.extractThumbnail(image, width, height).compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        }
        return thumbnail.getPath();
    }

    /**
     * Writes the lesson's images as a JSON array to a file of a new name in the cache and returns
     * its path. If it cannot be written, no file is left at that path.
     */
    public static String createLessonJsonFile(Context context, ArrayList<JSONObject> images)
    {
        File file = new File(context.getCacheDir(), "360lesson_" + UUID.randomUUID() + ".json");
        try (OutputStream out = new FileOutputStream(file))
        {
            out.write(new JSONArray(images).toString().getBytes(StandardCharsets.UTF_8));
        }
        catch (IOException e)
        {
            Log.e("360Test", "lesson file not written: " + e.getLocalizedMessage());
            file.delete();
        }
        return file.getPath();
    }
}
