/*
 * Coordinates screen recording from static entry points. show opens the recording screen once
 * after a stored flag is set. connect asks the server whether video recording is enabled and, if
 * it is, turns the start button on. The other calls either send button states and messages to the
 * sim as JSON strings or mute the microphone. Only connect and show read or write stored state,
 * through the connected flag and the shared WasScreenRecorded value.
 */
package com.lormerex.android.modules.screenrecord

import android.content.Context
import android.content.Intent
import android.media.AudioManager

import com.android.volley.Request
import com.lormerex.android.eemobileplayer.CommonHelper
import com.lormerex.android.modules.data.shared.SDHAttributes
import com.lormerex.android.modules.data.shared.SharedDataHandler
import com.lormerex.android.utils.Functions.Base
import com.lormerex.android.utils.managers.ApiManager

import org.json.JSONException
import org.json.JSONObject

class ScreenRecorderTool {

    companion object {

        /**
         * Set by the first connect call, so later calls return at once for the life of the
         * process.
         */
        var connected = false;

        @JvmStatic
        fun show(context: Context) {

            if (SharedDataHandler.getBooleanValue(context, SDHAttributes.WasScreenRecorded)) {

                // Clearing the flag before starting the activity means each stored true opens the
                // screen only once.
                SharedDataHandler.setBooleanValue(context,
                    SDHAttributes.WasScreenRecorded,
                    false);

                context.startActivity(Intent(context, ScreenRecordActivity::class.java))
            }
        }

        @JvmStatic
        @Throws(JSONException::class)
        fun connect(context: Context) {

            if (connected) {

                return;
            }
            connected = true;

            val instituteId = CommonHelper.getInstituteId(context);
            if (instituteId != null) {

                val apiManager = ApiManager();
                val js = JSONObject()

                js.put("Key", "multiUser-videoRecording-isEnabled");
                js.put("InstituteId", instituteId);

                apiManager.setup(context, "/Common/AdminGetConfig", js, Request.Method.POST);

                apiManager.call { response, error ->

                    if (!error && response != null) {

                        // The response is read as an array whose first entry carries the setting;
                        // a missing Value counts as false.
                        val item = response.getJSONObject(0)
                        val value = item.has("Value") && item.getBoolean("Value");

                        if (value) {

                            val js = JSONObject()

                            js.put("name", "ScreenRecordButtonState");
                            js.put("button", "StartRecord");
                            js.put("value", "on");

                            Base.sendToSim(js.toString());
                        }
                    }
                }
            }
        }

        @JvmStatic
        fun stop(context: Context) {

            val js = JSONObject()

            js.put("name", "ScreenRecordButtonState");
            js.put("button", "StartRecord");
            js.put("value", "on");

            Base.sendToSim(js.toString());
        }

        @JvmStatic
        fun blink(context: Context) {

            val js = JSONObject()

            js.put("name", "ScreenRecordButtonState");
            js.put("button", "StopRecord");
            js.put("value", "blink");

            Base.sendToSim(js.toString());
        }

        @JvmStatic
        fun sendMessage(context: Context, text: String, duration: Double) {

            val js = JSONObject()

            js.put("name", "ScreenRecordMessage");
            // Spaces are sent encoded, so "Save now" becomes "Save%20now"; other characters are
            // left as they are.
            js.put("text", text.replace(" ", "%20"));
            js.put("duration", duration);

            Base.sendToSim(js.toString());
        }

        @JvmStatic
        fun mic(context: Context, mute: Boolean) {

            val am = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            // This sets the device-wide microphone mute on the AudioManager, not just for this
            // app.
            am.isMicrophoneMute = mute
        }
    }
}
