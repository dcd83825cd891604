/*
 * Sends one JSON request to a service path and returns either a non-empty JSON array or an error
 * flag. setup must run before call, because it stores the full URL, method and body and makes a
 * fresh Volley queue. Both the success and error listeners stop that queue before they run the
 * callback.
 */
package com.lormerex.android.utils.managers

import android.content.Context
import android.util.Log

import com.android.volley.Response
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley
import com.lormerex.android.utils.tools.JsonArrayObjectRequest
import com.lormerex.flavor.ConstantCommons

import org.json.JSONArray
import org.json.JSONObject

open class ApiManager {
    private var queue: RequestQueue? = null
    private var apiUrl: String? = null
    private var apiMethod: Int = 0
    private val baseUrl: String = ConstantCommons.BASE_URL + "AVRCMSService"
    private var apiParams: JSONObject = JSONObject()

    fun setup(context: Context, url: String, params : JSONObject, method : Int) {
        // Each setup builds a new request queue; call stops it once its request is answered.
        queue = Volley.newRequestQueue(context)
        // The path is added straight onto a base that ends in "AVRCMSService", so it should begin
        // with a slash.
        apiUrl = baseUrl + url
        apiMethod = method
        apiParams = params
    }

    fun call(complete: (jsonArray: JSONArray?, error: Boolean) -> Unit) {
        // If setup was never called, no request is sent and the callback never runs.
        if (queue != null && apiUrl != null) {
            val requestQueue = queue!!
            val listener = Response.Listener<JSONArray> { response ->
                requestQueue.stop()

                Log.e("APIMANAGER", "Response is: $response")
                // An empty array counts as an error, so a caller that gets error=false always has
                // at least one element.
                if (null != response) {
                    if (response.length() > 0) {
                        complete(response, false)
                    } else {
                        complete(null, true)
                    }
                } else {
                    complete(null, true)
                }
            }

            val errorListener = Response.ErrorListener {
                error ->
                requestQueue.stop()
                Log.e("APIMANAGER", "That didn't work! " + error.message)
                complete(null, true)
            }

            val jsonArrayObjectRequest = JsonArrayObjectRequest(apiMethod, apiUrl!!, apiParams, listener, errorListener)
            queue!!.add(jsonArrayObjectRequest)
        }
    }
}
