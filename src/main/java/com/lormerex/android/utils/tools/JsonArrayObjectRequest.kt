/*
 * This is a Volley request that sends a JSON object as its body but expects a JSON array in reply.
 * The JsonRequest base class turns the object into the body string. parseNetworkResponse decodes
 * the reply bytes and builds the array that goes to the listener.
 */
package com.lormerex.android.utils.tools

import com.android.volley.NetworkResponse
import com.android.volley.ParseError
import com.android.volley.Response
import com.android.volley.toolbox.HttpHeaderParser
import com.android.volley.toolbox.JsonRequest

import java.io.UnsupportedEncodingException
import java.nio.charset.Charset

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class JsonArrayObjectRequest(method: Int,
                             url: String?,
                             jsonRequest: JSONObject?,
                             listener: Response.Listener<JSONArray>,
                             errorListener: Response.ErrorListener?)
        : JsonRequest<JSONArray>(method, url, jsonRequest?.toString(), listener, errorListener) {

    override fun parseNetworkResponse(response: NetworkResponse): Response<JSONArray> {
        try {
            // The charset comes from the response headers, and PROTOCOL_CHARSET is used when they
            // name none.
            val jsonString = String(response.data,
                    Charset.forName(HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET)))
            return Response.success(JSONArray(jsonString), HttpHeaderParser.parseCacheHeaders(response))
        } catch (e: UnsupportedEncodingException) {
            // A decoding or JSON failure becomes a ParseError, which Volley hands to the error
            // listener instead of the listener.
            return Response.error(ParseError(e))
        } catch (je: JSONException) {
            return Response.error(ParseError(je))
        }
    }
}
