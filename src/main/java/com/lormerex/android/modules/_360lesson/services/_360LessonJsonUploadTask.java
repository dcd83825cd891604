/*
 * Saves a lesson made of 360 images that are already uploaded. createJson turns the models into an
 * ordered entry list, has Utils write it to a local file, and asks the server to create the lesson
 * with the asset ids. Once a positive lesson id returns, it uploads the file under that lesson's
 * folder through a blocking beginUpload. The caller's JsonUploadComplete gets stage messages
 * through onStatus, then onComplete with the lesson id and URL on success, or a failure with id 0
 * and a null URL.
 */
package com.lormerex.android.modules._360lesson.services;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.amazonaws.AmazonClientException;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.event.ProgressEvent;
import com.amazonaws.event.ProgressListener;
import com.amazonaws.mobileconnectors.s3.transfermanager.TransferManager;
import com.amazonaws.mobileconnectors.s3.transfermanager.Upload;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.android.volley.Request;
import com.lormerex.android.eemobileplayer.CommonHelper;
import com.lormerex.android.modules._360lesson.data.JsonUploadComplete;
import com.lormerex.android.modules._360lesson.data.UploadCallback;
import com.lormerex.android.modules._360lesson.data._360ImageModel;
import com.lormerex.android.modules._360lesson.supports.Utils;
import com.lormerex.android.utils.managers.ApiManager;
import com.lormerex.creatoravr.R;
import com.lormerex.flavor.ConstantCommons;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class _360LessonJsonUploadTask extends AsyncTask<Object, Void, JSONObject>
{
    /**
     * Arguments go by position: context, image models, lesson name, completion listener. This
     * returns null, so results arrive only through the listener.
     */
    @Override
    protected JSONObject doInBackground(Object... objects)
    {
        createJson((Context)objects[0], (ArrayList<_360ImageModel>)objects[1], (String)objects[2], (JsonUploadComplete)objects[3]);
        return null;
    }


    /**
     * The models should already carry assetId, url and name from the image upload. A null url or
     * name makes JSONObject.put drop that key from the entry.
     */
    private void createJson(final Context context, final ArrayList<_360ImageModel> models, final String lessonName, final JsonUploadComplete complete)
    {
        // These are read once and reused in the entries, the request body and the storage key.
        final String institutionId = CommonHelper.getInstituteId(context);
        final String userId = CommonHelper.getUserId(context);

        List assetIds = new ArrayList();
        int i = 0;

        ArrayList<JSONObject> jsonArray = new ArrayList<>();
        try
        {
            // Entries keep list order, and sequence is the zero-based position, so three models
            // get 0, 1 and 2.
            for (_360ImageModel m : models)
            {
                assetIds.add(m.assetId);

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("id",           m.assetId);
                jsonObject.put("institutionId", institutionId);
                jsonObject.put("type",         1);
                jsonObject.put("url",          m.url);
                jsonObject.put("uri",          "");
                jsonObject.put("displayName",  m.name);
                // The metadata field holds the four-letter string "null", not a JSON null.
                jsonObject.put("metadata",     "null");
                jsonObject.put("sequence",     i);

                jsonArray.add(jsonObject);
                i++;
            }
        }
        catch (Exception e) {}

        // Utils builds and stores the file and returns its path. Only the file's existence is
        // checked here, and its name becomes both the URL field and the last key segment.
        final String jsonPath = Utils.createLessonJsonFile(context, jsonArray);
        File file = new File(jsonPath);

        // Without the file, the save is reported as failed.
        if (!file.exists())
        {
            complete.onComplete(true, 0, null);
            return;
        }
        String fileFullName = file.getName();
        // Ids are joined in list order with commas: "42" and "43" give "42,43".
        String assetIDList = TextUtils.join(",", assetIds.toArray());
        ApiManager api = new ApiManager();
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("Process", "ADD360LESSON");
            jsonObject.put("UserID", userId);
            jsonObject.put("Name", lessonName);
            jsonObject.put("InstituteID", institutionId);
            jsonObject.put("TimeZone", "-8");
            jsonObject.put("LessonType", "4");
            jsonObject.put("CategoryIds", "10");
            jsonObject.put("Environment", ConstantCommons.getBASE_URL_KEY());
            jsonObject.put("Eon360ContentIDs", assetIDList);
            jsonObject.put("URL", fileFullName);
        } catch (JSONException e) {
        }

        // Status messages mark the stages: one before the create call, one before the file upload,
        // one after the upload succeeds.
        complete.onStatus(R.string._360lesson_creator_status_2);
        api.setup(context, "/Common2/AdminMaintain360ImageLesson", jsonObject, Request.Method.POST);
        api.call(new Function2<JSONArray, Boolean, Unit>() {
            @Override
            public Unit invoke(JSONArray jsonArray, Boolean isError) {
                // Success needs no error flag, a non-null array and a positive LessonID in its
                // first object. An empty array throws at getJSONObject(0) and is caught below, and
                // every failure reports id 0 and a null URL.
                if (!isError && jsonArray != null)
                {
                    try
                    {
                        JSONObject response = jsonArray.getJSONObject(0);
                        if (response.has("LessonID"))
                        {
                            final int lessonID = response.getInt("LessonID");
                            if (lessonID > 0)
                            {
                                complete.onStatus(R.string._360lesson_creator_status_3);
                                // The lesson folder key: institution "7", lesson 15 and
                                // "lesson.json" give "Institution/7/Lessons/15/lesson.json".
                                final String s3Path = "Institution/" + institutionId + "/Lessons/" + lessonID + "/" + fileFullName;
                                // Because beginUpload waits for the transfer, the final status and
                                // onComplete are sent before this server callback returns.
                                beginUpload(context, s3Path, jsonPath, new UploadCallback() {
                                    @Override
                                    public void onComplete(String url) {
                                        complete.onStatus(R.string._360lesson_creator_status_4);
                                        // The lesson id passed on is the one the server returned,
                                        // not a value from the upload.
                                        complete.onComplete(false, lessonID, url);
                                    }

                                    @Override
                                    public void onError() {
                                        Log.e("360Test", "onComplete 3rd");
                                        complete.onComplete(true, 0, null);
                                    }
                                });
                            }
                            else
                            {
                                Log.e("360Test", "onComplete 4th");
                                complete.onComplete(true, 0, null);
                            }
                        }
                        else
                        {
                            Log.e("360Test", "onComplete 5th");
                            complete.onComplete(true, 0, null);
                        }
                    }
                    catch (JSONException e)
                    {
                        Log.e("360Test", "onComplete 6th");
                        complete.onComplete(true, 0, null);
                    }
                }
                else
                {
                    Log.e("360Test", "onComplete 7th");
                    complete.onComplete(true, 0, null);
                }
                return null;
            }
        });
    }

    /**
     * Uploads the JSON file as public-read with an application/json content type. It then reports
     * ConstantCommons.getCDN_URL() + "/" + key, or an error.
     */
    private void beginUpload(Context context, final String s3Path, String srcPath, final UploadCallback callback)
    {
        File file = new File(srcPath);

        // A fresh client and transfer manager are built for each call, with credentials from a
        // caching Cognito provider.
        TransferManager manager = new TransferManager(new AmazonS3Client(new CognitoCachingCredentialsProvider( context.getApplicationContext(), "us-east-1:00000000-0000-0000-0000-000000000000", Regions.US_EAST_1), Region.getRegion(Regions.US_WEST_1)));
        final PutObjectRequest request = new PutObjectRequest(ConstantCommons.get_360_AWS_BUCKET_NAME(), s3Path, file);
        request.withCannedAcl(CannedAccessControlList.PublicRead);

        ObjectMetadata metadata = new ObjectMetadata();
        metadata.setContentType("application/json");
        request.setMetadata(metadata);

        final long[] bytesUploaded = new long[] {0};
        final long fileSize = file.length();
        // Progress here is only logged as a percentage of the file size; nothing is passed to the
        // caller.
        request.setGeneralProgressListener(new ProgressListener()
        {
            @Override
            public void progressChanged(ProgressEvent progressEvent)
            {
                bytesUploaded[0] += progressEvent.getBytesTransferred();
                if (bytesUploaded[0] > 0)
                {
                    double rate = ((double)bytesUploaded[0] / (double)fileSize) * 100;
                    Log.e("Transferred bytes: " ,"rate : " + rate);
                }
                else {
                    Log.e("Transferred bytes: " ,"rates : 0");

                }
            }
        });
        Upload upload = manager.upload(request);

        try {
            // Unlike the image task, this blocks until the transfer ends, so the callback runs on
            // this thread. A failed transfer or an interrupt is mapped to onError.
            upload.waitForCompletion();
            callback.onComplete(ConstantCommons.getCDN_URL() + "/" + s3Path);
        } catch (AmazonClientException | InterruptedException e) {
            Log.e("360Test", "onProgress error " + e.getLocalizedMessage());
            callback.onError();
        }
    }
}
