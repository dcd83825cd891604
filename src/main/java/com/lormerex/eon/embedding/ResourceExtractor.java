/*
 * Copies the bundled assets into the app's internal files directory, but only when the package was
 * installed or updated after the last recorded extraction. extractResources compares the package
 * update time with a timestamp kept in the activity's private preferences, runs the nested
 * extractor, and saves the new timestamp only if no asset copy threw an IOException. The extractor
 * walks the asset tree recursively, leaves out assets matched by a pattern built from the
 * properties, and skips everything under the virtual texture directory except its description
 * file.
 */
package com.lormerex.eon.embedding;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Properties;
import java.util.regex.Pattern;

public class ResourceExtractor
{
    private static final String LOGTAG = "EON.Java";

    /**
     * Preferences key under which the package update time of the last successful extraction is
     * stored.
     */
    private static final String last_resource_extract_id = "LastExtractPackageTime";
    public static final String VIRTUAL_TEXTURE_DIRECTORY_NAME = "VirtualTexture";
    public static final String VIRTUAL_TEXTURE_DESCRIPTION_FILE_NAME = "VirtualTexture/VirtualTexture.json";

    public void extractResources(Activity activity, Properties properties)
    {
        // Get the last update time of this app.
        long lastUpdateTime = getLastUpdateTime(activity);
        Log.i(LOGTAG, "lastUpdateTime=" + lastUpdateTime);

        // Get the last time that the assets of this app were extracted.
        SharedPreferences settings = activity.getPreferences(Context.MODE_PRIVATE);
        // The -1 default makes a first launch always extract, because any update time, including
        // the 0 that getLastUpdateTime returns on failure, is greater.
        long lastExtractTime = settings.getLong(last_resource_extract_id, -1);
        Log.i(LOGTAG, "lastExtractTime=" + lastExtractTime);

        // Example: a stored value of 1000 with an update time of 1000 skips extraction; after an
        // update the time becomes 2000, which is greater than 1000, so extraction runs.
        if (lastUpdateTime > lastExtractTime)
        {
            Log.i(LOGTAG, "Package updated. Extract assets.");
            AssetManager assetManager = activity.getAssets();
            String targetDir = activity.getFilesDir().getPath();
            Log.i(LOGTAG, "FileDir for extracted assets=" + targetDir);
            ResourceFileExtractor resourceFileExtractor = new ResourceFileExtractor(assetManager, targetDir);
            try
            {
                resourceFileExtractor.execute(properties);

                SharedPreferences.Editor editor = settings.edit();
                // Stores the package update time rather than the current time, so the next launch
                // compares like with like and only a newer package triggers extraction again.
                editor.putLong(last_resource_extract_id, lastUpdateTime);
                editor.commit();
            }
            catch (IOException e)
            {

            }

        }
        else
        {
            Log.i(LOGTAG, "No need to extract assets.");
        }
    }

    /**
     * Returns PackageInfo.lastUpdateTime in milliseconds, or 0 when the package cannot be found.
     */
    public long getLastUpdateTime(Activity activity)
    {
        long lastUpdateTime = 0l;

        try
        {
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            lastUpdateTime = packageInfo.lastUpdateTime;
        }
        catch (PackageManager.NameNotFoundException e)
        {
        }

        return lastUpdateTime;
    }

    private class ResourceFileExtractor
    {
        private AssetManager assetManager;
        private String targetDir;

        public ResourceFileExtractor(AssetManager assetManager, String targetDir)
        {
            this.assetManager = assetManager;
            this.targetDir = targetDir;
        }

        /**
         * Example: 'VirtualTexture/a.png' has VirtualTexture as its first path segment and is
         * skipped, while 'Textures/a.png' and the description file itself are copied.
         */
        private void extractAsset(String sourceFileName) throws IOException
        {
            // Only the description file of the virtual texture directory is extracted.
            if (!sourceFileName.equals(VIRTUAL_TEXTURE_DESCRIPTION_FILE_NAME) && sourceFileName.contains("/")
                    && sourceFileName.split("/", 0)[0].equals(VIRTUAL_TEXTURE_DIRECTORY_NAME))
            {
                return;
            }

            InputStream inputStream = null;
            OutputStream outputStream = null;

            try
            {
                Log.i(LOGTAG, "Extracting asset " + sourceFileName);
                inputStream = assetManager.open(sourceFileName);

                if (inputStream != null)
                {
                    // The asset's relative path is kept under targetDir, so nested assets land in
                    // matching subdirectories.
                    File targetFile = new File(targetDir, sourceFileName);

                    // Ensure that the dir for the target file exists!
                    File dir = targetFile.getParentFile();
                    if (dir != null)
                    {
                        dir.mkdirs();
                    }
                    outputStream = new FileOutputStream(targetFile);
                    copyFile(inputStream, outputStream);
                }
            }
            catch (IOException e)
            {
                Log.e(LOGTAG, "Failed to copy asset file: " + sourceFileName, e);
                // Rethrown after logging so that execute stops and extractResources does not save
                // the timestamp.
                throw e;
            }
            finally
            {
                if (inputStream != null)
                {
                    try
                    {
                        inputStream.close();
                    }
                    catch (IOException e)
                    {
                        throw e;
                    }
                }
                if (outputStream != null)
                {
                    try
                    {
                        outputStream.close();
                    }
                    catch (IOException e)
                    {
                        throw e;
                    }
                }
            }
        }

        private void copyFile(InputStream in, OutputStream out) throws IOException
        {
            // Copies in 1 KB chunks until read returns -1, writing only the bytes actually read so
            // a short final chunk adds no stale bytes.
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1)
            {
                out.write(buffer, 0, read);
            }
        }

        /**
         * AssetManager.list returns no entries for a file, so an empty listing marks a leaf;
         * example: the root lists a, a lists x.txt, and x.txt lists nothing, which yields a/x.txt.
         */
        private ArrayList<String> getAssets(String path) throws IOException
        {
            ArrayList<String> ret = new ArrayList<String>();
            String[] list;
            list = assetManager.list(path);
            if (list.length == 0)
            {// for files
                ret.add(path);
            }
            else
            {// for folders
                for (String file : list)
                {
                    if (path != "")
                    {
                        file = path + File.separator + file;
                    }
                    ret.addAll(getAssets(file));
                }
            }

            return ret;
        }

        public void execute(Properties properties) throws IOException
        {
            // The exclusion pattern gains a term only when PocketSphinxEnabled is not "true", and
            // a missing property counts as false.
            String regex = "";

            if (!Boolean.parseBoolean(properties.getProperty("PocketSphinxEnabled", "false")))
            {
                regex += "PocketSphinxVoiceCommand";
            }

            Pattern excludePattern = Pattern.compile(regex);

            ArrayList<String> assets = getAssets("");
            for (String asset : assets)
            {
                // With PocketSphinx enabled the pattern stays empty, and find on an empty pattern
                // succeeds for every string, so this check stops all assets from being excluded;
                // otherwise any path containing PocketSphinxVoiceCommand is skipped.
                if (regex != "" && excludePattern.matcher(asset).find())
                {
                    Log.i(LOGTAG, "Not extracting asset: " + asset);
                    continue;
                }

                this.extractAsset(asset);
            }
        }
    }
}
