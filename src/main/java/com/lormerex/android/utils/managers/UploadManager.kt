/*
 * Posts lesson composition data through ApiManager and reduces the reply to a single error flag
 * for the caller.
 */
package com.lormerex.android.utils.managers

import android.content.Context

import com.android.volley.Request

import org.json.JSONObject

class UploadManager {
    companion object {
        fun uploadLessonComposition(context: Context, params: JSONObject, complete: (error: Boolean) -> Unit) {
            val apiManager = ApiManager()
            apiManager.setup(context, "/Common2/AdminMaintainLessonComposition", params, Request.Method.POST)
            apiManager.call{
                responseArray, error ->
                if (!error && null != responseArray) {
                    // Only the first element is read, and ApiManager makes sure it exists. Success
                    // needs an ID greater than zero, so a missing ID, 0 or -1 all report an error.
                    val json = responseArray.getJSONObject(0)
                    if (json.has("ID")) {
                        if (json.getInt("ID") > 0) {
                            complete(false)
                        } else {
                            complete(true)
                        }
                    } else {
                        complete(true)
                    }
                } else {
                    complete(true)
                }
            }
        }
    }
}
