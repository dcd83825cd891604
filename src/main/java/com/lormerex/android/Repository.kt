/*
 * Hands a profile image upload straight to ApiCallInterface and returns its Observable of the raw
 * response body, adding no caching or mapping of its own.
 */
package com.lormerex.android

import com.lormerex.android.eoncreatoravr.api.data.ProfileImage
import com.lormerex.android.eoncreatoravr.api.params.ApiCallInterface

import io.reactivex.Observable

import okhttp3.ResponseBody

class Repository(private val apiCallInterface: ApiCallInterface) {
    fun postProfileImage(image: ProfileImage): Observable<ResponseBody> = apiCallInterface.uploadProfileImage(image)
}
