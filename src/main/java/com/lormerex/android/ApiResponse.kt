/*
 * Builds the three ApiResponseProfileImage states, setting body only on success and error only on
 * failure.
 */
package com.lormerex.android

import okhttp3.ResponseBody

fun profileImageLoading() = ApiResponseProfileImage(Status.LOADING, null ,null)

fun profileImageSuccess(body: ResponseBody) = ApiResponseProfileImage(Status.SUCCESS, body, null)

fun profileImageError(error: Throwable) = ApiResponseProfileImage(Status.ERROR, null, error)
