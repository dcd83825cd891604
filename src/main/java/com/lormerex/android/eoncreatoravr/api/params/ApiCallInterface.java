/*
 * Retrofit turns each annotated method into an HTTP POST to its path. getLessonAssetVersion
 * returns a Call that the caller executes or enqueues, and Gson decodes the response as a list.
 * uploadProfileImage returns an RxJava Observable of the raw body.
 */
package com.lormerex.android.eoncreatoravr.api.params;

import com.lormerex.android.eoncreatoravr.api.data.LessonAssetVersionData;
import com.lormerex.android.eoncreatoravr.api.data.ProfileImage;

import java.util.List;

import io.reactivex.Observable;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Retrofit calls to the platform's AVRCMSService, relative to ConstantCommons.BASE_URL. Bodies are
 * sent as JSON.
 */
public interface ApiCallInterface
{
    @POST("AVRCMSService/Common/AdminMaintainLessonAssetVersion")
    Call<List<LessonAssetVersionData>> getLessonAssetVersion(@Body AdminMaintainLessonAssetVersion assetVersion);

    /**
     * No request is sent until the Observable is subscribed.
     */
    @POST("AVRCMSService/Mobile/UploadProfileImage")
    Observable<ResponseBody> uploadProfileImage(@Body ProfileImage profileImage);
}
