/*
 * Stores and reads per-user key/value pairs on a remote server, using RDHAttributes names
 * optionally suffixed with "-" plus the device id as keys. Companion helpers build the key
 * strings, encode booleans as "1"/"0" and ints as decimal strings, then create a fresh
 * RemoteDataHandler for each call. That handler's private set, get or getMulti posts a JSON body
 * with token and key through the inherited setup-then-call sequence. Every request first needs a
 * non-empty notification token and a logged-in state, or it completes at once with false or null.
 * Multi-key reads send one comma-joined key list and map the returned keys back to attributes
 * through processKeys and findKey.
 */
package com.lormerex.android.modules.data.remote

import android.content.Context

import com.android.volley.Request
import com.lormerex.android.eemobileplayer.CommonHelper
import com.lormerex.android.utils.Functions
import com.lormerex.android.utils.managers.ApiManager

import org.json.JSONException
import org.json.JSONObject

class RemoteDataHandler(val context: Context): ApiManager() {

    companion object {
        /**
         * Compares the plain name with toString of the two recognized attributes; any other
         * string, including one that still carries a device suffix, gives null.
         */
        fun findKey(key: String): RDHAttributes? {
            if (key == RDHAttributes.AppReviewRemoteCountConstraint.toString())
                return RDHAttributes.AppReviewRemoteCountConstraint
            else
                if (key == RDHAttributes.AppReviewRemoteCount.toString())
                    return RDHAttributes.AppReviewRemoteCount
            return null
        }
        @Throws(Throwable::class)
        fun processKeys(context: Context, values: HashMap<String, String>, withDeviceId: Boolean): HashMap<RDHAttributes, String> {
            val returnList = hashMapOf<RDHAttributes, String>()

            for ((key, value) in values) {
                // With a device id of "d1", a returned key "X-d1" becomes "X" below; replace
                // removes every occurrence of the suffix, not only a trailing one.
                val deviceId = if (withDeviceId) "-" + Functions.Base.getDeviceId(context) else ""

                try {
                    // Strip the device id suffix to get the plain attribute name
                    val cleanKey = key.replace(deviceId, "")

                    val attribute = findKey(cleanKey)

                    // Unrecognized names are dropped silently, so the map can hold fewer entries
                    // than the server returned.
                    if (attribute != null && attribute.toString().isNotEmpty()) {
                        returnList[attribute] = value
                    }
                } catch (e: Exception) {
                    // A failing entry is skipped and the rest of the map is still processed.
                    continue
                }
            }

            return returnList
        }

        /**
         * With a device id of "d1", the key becomes the attribute name followed by "-d1", matching
         * the suffix that processKeys strips.
         */
        fun getKey(context: Context, key: RDHAttributes, withDeviceId: Boolean): String {
            var value = key.toString()

            if (withDeviceId) {
                value += "-" + Functions.Base.getDeviceId(context)
            }

            return value
        }

        fun getKeys(context: Context, keys: ArrayList<RDHAttributes>, withDeviceId: Boolean): String {
            val values = arrayListOf<String>()

            for (key in keys) {
                var value = key.toString()

                if (withDeviceId) {
                    value += "-" + Functions.Base.getDeviceId(context)
                }

                values.add(value)
            }

            // The result is one comma-separated string with no spaces, sent as a single Key value
            // by getMulti.
            return values.joinToString(",")
        }

        fun setBooleanValue(context: Context, key: RDHAttributes, value: Boolean, complete: ((success: Boolean) -> Unit)?, withDeviceId: Boolean = false) {
            val attribute = getKey(context, key, withDeviceId)

            // getBooleanValue treats only an exact "1" as true, so values written here round-trip.
            val stringValue = if (value) "1" else "0"

            RemoteDataHandler(context).set(attribute, stringValue, complete)
        }

        @Throws(JSONException::class)
        fun getBooleanValue(context: Context, key: RDHAttributes, complete: (value: Boolean) -> Unit, withDeviceId: Boolean = false) {
            val attribute = getKey(context, key, withDeviceId)

            RemoteDataHandler(context).get(attribute) { value ->
                if (value.equals("1")) {
                    complete(true)
                }
                else {
                    complete(false)
                }
            }
        }

        fun setIntValue(context: Context, key: RDHAttributes, value: Int, complete: ((success: Boolean) -> Unit)?, withDeviceId: Boolean = false) {
            val attribute = getKey(context, key, withDeviceId)

            val stringValue = value.toString()

            RemoteDataHandler(context).set(attribute, stringValue, complete)
        }

        @Throws(JSONException::class)
        fun getIntValue(context: Context, key: RDHAttributes, complete: (value: Int) -> Unit, withDeviceId: Boolean = false) {
            val attribute = getKey(context, key, withDeviceId)

            RemoteDataHandler(context).get(attribute) { value ->
                if (value != null && value.isNotEmpty()) {
                    complete(value.toInt())
                }
                else {
                    complete(0)
                }
            }
        }

        fun getIntValues(context: Context, keys: ArrayList<RDHAttributes>, complete: (value: HashMap<RDHAttributes, Int>) -> Unit, withDeviceId: Boolean = false) {
            val attribute = getKeys(context, keys, withDeviceId)

            RemoteDataHandler(context).getMulti(attribute, withDeviceId) { values ->
                val returnList = hashMapOf<RDHAttributes, Int>()

                // A null map means the request failed or no token or login was present; every
                // requested key then falls through to 0 below.
                if (values != null && values.isNotEmpty()) {
                    for ((key, value) in values) {
                        if (value.isNotEmpty()) {
                            returnList[key] = value.toInt()
                        }
                    }
                }

                val allKeys = returnList.keys

                // Every requested attribute ends up in the result. For example, requesting A and B
                // when the server returns only A="3" gives {A=3, B=0}.
                for (key in keys) {
                    if (key !in allKeys) {
                        returnList[key] = 0
                    }
                }

                complete(returnList)
            }
        }
    }

    /**
     * Reports success for any response except an error with no data, so an error that carries data
     * still counts as success.
     */
    private fun set(key: String, value: String, complete: ((success: Boolean) -> Unit)?) {
        val ntfToken = CommonHelper.getNTFToken(context)

        if (ntfToken == null || ntfToken.isEmpty() || !CommonHelper.isLoggedIn(context)) {
            complete?.invoke(false)
            return
        }

        val postData = JSONObject()
        postData.put("Token", ntfToken)
        postData.put("Key", key)
        postData.put("Value", value)

        // setup must come before call, because it fixes the endpoint path, the JSON body and the
        // POST method that call sends.
        setup(context, "/Mobile/SetAppKeyValuePair", postData, Request.Method.POST)
        call { data, error ->
            if (error && data == null)
                complete?.invoke(false)
            else
                complete?.invoke(true)
        }
    }

    @Throws(JSONException::class)
    private fun get(key: String, complete: (value: String?) -> Unit) {
        val ntfToken = CommonHelper.getNTFToken(context)

        if (ntfToken == null || ntfToken.isEmpty() || !CommonHelper.isLoggedIn(context)) {
            complete(null)
            return
        }

        val postData = JSONObject()
        postData.put("Token", ntfToken)
        postData.put("Key", key)

        setup(context, "/Mobile/GetAppKeyValuePair", postData, Request.Method.POST)
        call { data, error ->
            if (error && data == null)
                complete(null)
            else if (data != null && data.length() > 0) {
                // Only the first element of the response array is read; any further elements are
                // ignored.
                val response = data.getJSONObject(0)

                if (response.has("Value") && !response.isNull("Value"))
                    complete(response.getString("Value"))
                else
                    complete(null)
            }
            else {
                complete(null)
            }
        }
    }

    /**
     * The server is expected to answer with an array of objects holding Key and Value; objects
     * missing either field, or with a null one, are skipped.
     */
    private fun getMulti(key: String, withDeviceId: Boolean, complete: (value: HashMap<RDHAttributes, String>?) -> Unit) {
        val ntfToken = CommonHelper.getNTFToken(context)

        if (ntfToken == null || ntfToken.isEmpty() || !CommonHelper.isLoggedIn(context)) {
            complete(null)
            return
        }

        val postData = JSONObject()
        postData.put("Token", ntfToken)
        postData.put("Key", key)

        setup(context, "/Mobile/GetAppKeyValuePair", postData, Request.Method.POST)
        call { data, error ->
            if (error && data == null)
                complete(null)
            else if (data != null && data.length() > 0) {
                val returnList = HashMap<String, String>()
                val itemCount = data.length()

                for (i in 0..itemCount - 1) {
                    val response = data.getJSONObject(i)

                    if (response.has("Key") && !response.isNull("Key")) {
                        if (response.has("Value") && !response.isNull("Value")) {
                            returnList[response.getString("Key")] = response.getString("Value")
                        }
                    }
                }

                // The map is passed through processKeys, which strips the device suffix and turns
                // the string keys back into attributes before the caller sees them.
                complete(Companion.processKeys(context, returnList, withDeviceId))
            }
            else {
                complete(null)
            }
        }
    }
}
