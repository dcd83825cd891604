/*
 * Gathers app-wide helpers in one companion object: font lookup with a default fallback, UTC
 * timestamp parsing and relative-time text, modal dialogs, device and window queries, and a
 * throttled sender of string events to the EONViewer simulation. The helpers are independent,
 * except that timeAgo builds on dateFormat and sendToSim keeps its previous call time in
 * latestSimSentEventTime, which every caller shares. The dialog and window helpers touch views, so
 * they belong on the main thread with a live Activity, or with a context that can host a dialog.
 */
package com.lormerex.android.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.graphics.Typeface
import android.os.Build
import android.provider.Settings
import android.text.format.DateUtils
import android.util.Log
import android.view.WindowManager
import androidx.core.content.res.ResourcesCompat
import com.lormerex.android.eemobileplayer.CommonHelper
import com.lormerex.android.eonviewer.EONViewer
import com.lormerex.android.modules.firebase.crashlytics.Crashlytics
import com.lormerex.creatoravr.R
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class Functions
{
    // Kotlin callers write Functions.font(...), while Java callers go through Functions.Base,
    // except for the @JvmStatic sendToSim.
    companion object Base
    {
        // Wall-clock time of the previous sendToSim call, in milliseconds; it is null until the
        // first call.
        var latestSimSentEventTime: Long? = null

        // Mutable integer request codes, each with its own value; ShareUrlRequestCode below is a
        // compile-time constant instead.
        var NotificationRequestCode = 10001

        var OfflineRequestCode = 10002

        var _360LessonCreateRequestCode = 10003

        const val ShareUrlRequestCode = 2894

        fun font(ctx: Context, type: Fonts): Typeface
        {
            // Stays null if getFont returns null, and the elvis at the end then maps it to the
            // default typeface.
            var font: Typeface? = null
            try
            {
                when (type)
                {
                    Fonts.Black -> font = ResourcesCompat.getFont(ctx, R.font.titillium_web_black)
                    Fonts.Bold -> font = ResourcesCompat.getFont(ctx, R.font.titillium_web_bold)
                    Fonts.BoldItalic -> font = ResourcesCompat.getFont(ctx, R.font.titillium_web_bold_italic)
                    Fonts.ExtraLight -> font = ResourcesCompat.getFont(ctx, R.font.titillium_web_extra_light)
                    Fonts.Italic -> font = ResourcesCompat.getFont(ctx, R.font.titillium_web_italic)
                    Fonts.LightItalic -> font = ResourcesCompat.getFont(ctx, R.font.titillium_web_light_italic)
                    Fonts.Light -> font = ResourcesCompat.getFont(ctx, R.font.titillium_web_light)
                    Fonts.Regular -> font = ResourcesCompat.getFont(ctx, R.font.titillium_web_regular)
                    Fonts.SemiBoldItalic -> font = ResourcesCompat.getFont(ctx, R.font.titillium_web_semi_bold_italic)
                    Fonts.SemiBold -> font = ResourcesCompat.getFont(ctx, R.font.titillium_web_semi_bold)
                }
            }
            catch (ex: Exception)
            {
                // A missing or unloadable font resource falls back to the system default instead
                // of propagating.
                return Typeface.DEFAULT
            }
            return font ?: Typeface.DEFAULT
        }

        fun startOfDay(): Long
        {
            val time = System.currentTimeMillis();
            val cal = Calendar.getInstance();
            // Uses the device's default time zone, so the result is local midnight in Unix
            // seconds.
            cal.setTimeInMillis(time)
            cal.set(Calendar.HOUR_OF_DAY, 0); //set hours to zero
            cal.set(Calendar.MINUTE, 0); // set minutes to zero
            cal.set(Calendar.SECOND, 0); //set seconds to zero
            // MILLISECOND is never cleared, but the integer division by 1000 drops it; midnight
            // plus 437 ms still yields the exact midnight second.
            return cal.getTimeInMillis() / 1000
        }

        fun dateFormat(): SimpleDateFormat
        {
            // Builds a fresh formatter per call, since SimpleDateFormat keeps mutable parse state
            // and is not safe to share across threads.
            val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH)
            // The pattern has no zone field, so input strings are read as UTC.
            formatter.timeZone = TimeZone.getTimeZone("UTC")
            return formatter
        }

        fun timeAgo(datetime: String): String
        {
            val format = dateFormat()
            try
            {
                // Parsing ends after the seconds field, and parse(String) ignores any trailing
                // text after it.
                val datetimeVal = format.parse(datetime)

                val now = System.currentTimeMillis()

                // Spans are rounded to whole minutes, and a timestamp later than now is phrased as
                // a future time.
                return DateUtils.getRelativeTimeSpanString(datetimeVal.time, now, DateUtils.MINUTE_IN_MILLIS).toString()
            }
            catch (e: ParseException)
            {
                // Unparseable input shows this fixed text instead of throwing.
                return "a moment ago"
            }
        }

        fun log(code: LogCode, message: String)
        {
            // Logs at error level with the enum's toString as the tag.
            Log.e(code.toString(), message)
        }

        fun showAlert(
            context: Context, title: String, message: String,
            action_ok: (() -> Unit),
            action_no: (() -> Unit)?,
            text_ok: Int = R.string.common_yes_text,
            text_no: Int = R.string.common_no_text
        )
        {
            // Builds a modal two-button dialog in which each callback runs before the dialog is
            // dismissed.
            val builder = AlertDialog.Builder(context)
            builder.setTitle(title)
            builder.setMessage(message)
            builder.setPositiveButton(
                CommonHelper.getStringByResource(context, text_ok)
            ) { dialog, _ ->
                action_ok()
                dialog.dismiss()
            }
            builder.setNegativeButton(
                CommonHelper.getStringByResource(context, text_no)
            ) { dialog, _ ->
                action_no?.invoke()
                dialog.dismiss()
            }
            val alertDialog = builder.create()
            // Back press and outside taps are both disabled, so the dialog closes only through a
            // button; a null action_no just closes it.
            alertDialog.setCancelable(false)
            alertDialog.setCanceledOnTouchOutside(false)
            alertDialog.show()
        }

        fun showConfirm(
            context: Context,
            title: Int = R.string.app_label, message: String,
            action_ok: (() -> Unit)?,
            text_ok: Int = R.string.label_ok
        )
        {
            // Single-button variant: the title is a string resource id rather than text, and a
            // null action_ok only closes the dialog.
            val builder = AlertDialog.Builder(context)
            builder.setTitle(CommonHelper.getStringByResource(context, title))
            builder.setMessage(message)
            builder.setPositiveButton(CommonHelper.getStringByResource(context, text_ok))
            { dialog, _ ->
                action_ok?.invoke()
                dialog.dismiss()
            }
            val alertDialog = builder.create()
            alertDialog.setCancelable(false)
            alertDialog.setCanceledOnTouchOutside(false)
            alertDialog.show()
        }

        @SuppressLint("HardwareIds")
        fun getDeviceId(context: Context): String
        {
            // Reads Settings.Secure.ANDROID_ID; the annotation above silences the lint warning
            // about hardware identifiers.
            return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        }

        fun hasNotch(activity: Activity): Boolean
        {
            // Display cutouts are only queried from API 28, so older devices always report no
            // notch.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            {
                // Root insets come from the attached decor view, so call this after the window is
                // attached.
                if (activity.getWindow().getDecorView().getRootWindowInsets().getDisplayCutout() != null)
                {
                    return true;
                }
            }
            return false
        }

        fun hideStatusBar(activity: Activity)
        {
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN) //show the activity in full screen
            // Lets the layout draw under the status bar area while it is hidden.
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }

        fun showStatusBar(activity: Activity)
        {
            // Clears both flags that hideStatusBar sets.
            activity.window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            activity.window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            {
                // Lets the window lay out into the cutout area along the short screen edges.
                activity.window.attributes.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            }
        }

        // Events sent less than two seconds after the previous one are delayed
        @JvmStatic
        fun sendToSim(value: String)
        {
            // Logged locally and to Crashlytics on every call, including calls whose send is
            // delayed.
            Log.e("EONViewer", "SEND event to sim: name=[WEBEvents], value=[${value}]")
            Crashlytics.log("SEND event to sim: name=[WEBEvents], value=[${value}]")

            val now = System.currentTimeMillis()
            if (latestSimSentEventTime != null)
            {
                // Integer division truncates: a 1999 ms gap gives 1 and is delayed, while a 2000
                // ms gap gives 2 and is sent at once.
                val seconds = (now - latestSimSentEventTime!!) / 1000
                if (seconds < 2)
                {
                    // Sleeps 1.5 s on a background coroutine thread and then sends, so the caller
                    // is not blocked.
                    GlobalScope.launch {
                        Thread.sleep(1500)
                        EONViewer.mEONView.sendStringEventToSimulation("WEBEvents", value)
                    }
                }
                else
                {
                    Log.e("EONViewer", "Normal : $seconds, value=[${value}]")
                    EONViewer.mEONView.sendStringEventToSimulation("WEBEvents", value)
                }
            }
            else
            {
                Log.e("EONViewer", "Normal, value=[${value}]")
                EONViewer.mEONView.sendStringEventToSimulation("WEBEvents", value)
            }
            // Records the call time rather than the actual send time, so later calls measure their
            // gap from this call.
            latestSimSentEventTime = now
        }
    }
}
