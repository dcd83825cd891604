/*
 * Carries one upload result: its Status plus either a response body or an error.
 */
package com.lormerex.android

import okhttp3.ResponseBody

data class ApiResponseProfileImage(var status: Status?, var body: ResponseBody?, var error: Throwable?)
