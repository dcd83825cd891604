/*
 * Uploads a list of 360 images one at a time. For each image, createAssets registers an asset with
 * the server and builds storage keys from the returned id. It then uploads the original and then
 * the thumbnail through beginUpload, and moves on to the next index only after the thumbnail
 * succeeds. The model is updated in place with its name, asset id, keys and URLs, and the caller's
 * UploadComplete hears each start and result. Any failure reports that image and ends the chain,
 * and progress for each file goes to the shared UploadProgress.
 */
package com.lormerex.android.modules._360lesson.services;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.event.ProgressEvent;
import com.amazonaws.event.ProgressListener;
import com.amazonaws.mobileconnectors.s3.transfermanager.TransferManager;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.android.volley.Request;
import com.lormerex.android.eemobileplayer.CommonHelper;
import com.lormerex.android.modules._360lesson.data.UploadCallback;
import com.lormerex.android.modules._360lesson.data.UploadComplete;
import com.lormerex.android.modules._360lesson.data.UploadProgress;
import com.lormerex.android.modules._360lesson.data._360ImageModel;
import com.lormerex.android.utils.managers.ApiManager;
import com.lormerex.flavor.ConstantCommons;

import java.io.File;
import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class _360ImagesUploadTask extends AsyncTask<Object, Void, JSONObject>
{
    /**
     * Arguments go by position: context, model list, progress listener, completion listener; a
     * wrong order or type fails at the casts. Processing starts at index 0 and this returns null,
     * so results arrive only through the listeners.
     */
    @Override
    protected JSONObject doInBackground(Object... objects)
    {
        createAssets((Context)objects[0], (ArrayList<_360ImageModel>)objects[1], (UploadProgress)objects[2], (UploadComplete)objects[3], 0);
        return null;
    }


    /**
     * Handles models[index] and, on full success, calls itself with index + 1. An index past the
     * end stops with no final callback, so an empty list reports nothing and the last image's
     * success report is the only sign the chain is done.
     */
    private void createAssets(final Context context, final ArrayList<_360ImageModel> models, final UploadProgress progress, final UploadComplete complete, final int index)
    {
        if (index >= models.size())
        {
            return;
        }

        final _360ImageModel model = models.get(index);

        File file = new File(model.path);
        File thumbnailFile = new File(model.thumbnailPath);

        // A missing file stops the chain and is reported as a failure of this image.
        if ((!file.exists()) || (!thumbnailFile.exists()))
        {
            complete.onComplete(true, model, index);
            return;
        }
        String fileFullName = file.getName();
        String thumbnailFileFullName = thumbnailFile.getName();
        String fileName = fileFullName;
        // Strips the last extension for the display name: "pano.final.jpg" gives "pano.final". A
        // name with no dot, or only a leading one such as ".jpg", stays whole.
        if (fileFullName.indexOf(".") > 0)
        {
            fileName = fileFullName.substring(0, fileFullName.lastIndexOf("."));
        }
        // The name is set before the server call, so a failed image still carries its display
        // name.
        model.name = fileName;
        final String institutionId = CommonHelper.getInstituteId(context);
        final String userId = CommonHelper.getUserId(context);

        ApiManager api = new ApiManager();
        JSONObject jsonObject = new JSONObject();

        // Request body for the asset-creation call. It sends file names, not paths, and puts the
        // user id and the institution id each under two different keys.
        try {
            jsonObject.put("Process", "ADD");
            jsonObject.put("InstitutionID", institutionId);
            jsonObject.put("CategoryIDs", "122");
            jsonObject.put("Name", fileName);
            jsonObject.put("Image360Url", fileFullName);
            jsonObject.put("Image360Thumbnail", thumbnailFileFullName);
            jsonObject.put("AuditUser", userId);
            jsonObject.put("AuditID", "12");
            jsonObject.put("TimeZone", "-8");

            jsonObject.put("UserID", userId);
            jsonObject.put("InstituteID", institutionId);
        } catch (JSONException e) {
        }

        api.setup(context, "/Common/AdminMaintainEon360Content", jsonObject, Request.Method.POST);
        api.call(new Function2<JSONArray, Boolean, Unit>() {
            @Override
            public Unit invoke(JSONArray jsonArray, Boolean isError) {
                // Success needs no error flag, a non-null array and a positive Eon360ContentID in
                // its first object. An empty array throws at getJSONObject(0) and lands in the
                // catch. Every other branch reports this image as failed at its zero-based index
                // and stops the chain.
                if (!isError && jsonArray != null)
                {
                    try
                    {
                        JSONObject response = jsonArray.getJSONObject(0);
                        if (response.has("Eon360ContentID"))
                        {
                            final int assetId = response.getInt("Eon360ContentID");
                            if (assetId > 0)
                            {
                                // Both keys share the asset's folder: institution "7", asset 42
                                // and "pano.jpg" give "Institution/7/360Objects/42/pano.jpg".
                                model.s3Path = "Institution/" + institutionId + "/360Objects/" + assetId + "/" + fileFullName;
                                model.s3ThumbnailPath = "Institution/" + institutionId + "/360Objects/" + assetId + "/" + thumbnailFileFullName;
                                model.assetId = String.valueOf(assetId);
                                // Start and success reports carry index + 1, a one-based position
                                // (the first image is 1), while failure reports carry the
                                // zero-based index.
                                complete.uploadOriginalStarted(index + 1);
                                // The thumbnail upload starts only inside the original's success
                                // callback, so the two files never upload at once and model.url is
                                // set first.
                                beginUpload(context, model.s3Path, model.path, new UploadCallback() {
                                    @Override
                                    public void onComplete(String url) {
                                        model.url = url;
                                        complete.uploadThumbnailStarted(index + 1);
                                        beginUpload(context, model.s3ThumbnailPath, model.thumbnailPath, new UploadCallback() {
                                            @Override
                                            public void onComplete(String url) {
                                                model.thumbnailUrl = url;
                                                Log.e("360Test", "onComplete 1st");
                                                complete.onComplete(false, model,index + 1);
                                                // The next image starts only after this one's
                                                // thumbnail succeeds, from inside the transfer
                                                // callback rather than a loop.
                                                createAssets(context, models, progress, complete, index + 1);
                                            }

                                            @Override
                                            public void onError() {
                                                Log.e("360Test", "onComplete 2nd");
                                                complete.onComplete(true, model,index);
                                            }
                                        }, progress);
                                    }

                                    @Override
                                    public void onError() {
                                        Log.e("360Test", "onComplete 3rd");
                                        complete.onComplete(true, model,index);
                                    }
                                }, progress);
                            }
                            else
                            {
                                Log.e("360Test", "onComplete 4th");
                                complete.onComplete(true, model,index);
                            }
                        }
                        else
                        {
                            Log.e("360Test", "onComplete 5th");
                            complete.onComplete(true, model,index);
                        }
                    }
                    catch (JSONException e)
                    {
                        Log.e("360Test", "onComplete 6th");
                        complete.onComplete(true, model,index);
                    }
                }
                else
                {
                    Log.e("360Test", "onComplete 7th");
                    complete.onComplete(true, model,index);
                }
                return null;
            }
        });
    }

    /**
     * Starts a public-read upload of srcPath to key s3Path in the configured bucket and returns
     * without waiting. The listener later fires the callback with ConstantCommons.getCDN_URL() +
     * "/" + key.
     */
    private void beginUpload(Context context, final String s3Path, String srcPath, final UploadCallback callback, final UploadProgress progress)
    {
        File file = new File(srcPath);

        // A new client and transfer manager are built for each file, with credentials from a
        // caching Cognito provider.
        TransferManager manager = new TransferManager(new AmazonS3Client(new CognitoCachingCredentialsProvider( context.getApplicationContext(), "us-east-1:00000000-0000-0000-0000-000000000000", Regions.US_EAST_1), Region.getRegion(Regions.US_WEST_1)));
        final PutObjectRequest request = new PutObjectRequest(ConstantCommons.get_360_AWS_BUCKET_NAME(), s3Path, file);
        request.withCannedAcl(CannedAccessControlList.PublicRead);

        // When the path has an extension, the content type is looked up from it; an unknown
        // extension leaves the content type null.
        String extension = MimeTypeMap.getFileExtensionFromUrl(srcPath);
        if (extension != null)
        {
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            ObjectMetadata metadata = new ObjectMetadata();
            metadata.setContentType(mimeType);
            request.setMetadata(metadata);
        }

        // [0] = bytes transferred so far, [1] = completion already reported
        final long[] bytesUploaded = new long[] {0, 0};
        final long fileSize = file.length();
        request.setGeneralProgressListener(new ProgressListener()
        {
            @Override
            public void progressChanged(ProgressEvent progressEvent)
            {
                bytesUploaded[0] += progressEvent.getBytesTransferred();
                // A failed transfer (network loss, rejected by the server) ends with a failed event.
                if (progressEvent.getEventCode() == ProgressEvent.FAILED_EVENT_CODE)
                {
                    callback.onError();
                }
                else if (bytesUploaded[0] > 0)
                {
                    // The percentage comes from the accumulated bytes: 500 of 2000 gives 25.0.
                    // Events that carry no bytes still report the current total.
                    double rate = ((double)bytesUploaded[0] / (double)fileSize) * 100;
                    progress.onProgress(rate);
                    // Completion is the transfer's completed event, not the byte count reaching the
                    // file size, which a server may still refuse. The flag makes onComplete fire
                    // once. A zero-byte file never passes the check above, so its callback is never
                    // reached.
                    if (progressEvent.getEventCode() == ProgressEvent.COMPLETED_EVENT_CODE && bytesUploaded[1] == 0)
                    {
                        bytesUploaded[1] = 1;
                        callback.onComplete(ConstantCommons.getCDN_URL() + "/" + s3Path);
                    }
                }
            }
        });
        // The returned upload handle is not kept, so completion and failure are known only through
        // the listener.
        manager.upload(request);
    }
}
