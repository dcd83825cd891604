/*
 * Reads and writes typed values in a single private SharedPreferences file, named by
 * SDHAttributes.SharedData, with each SDHAttributes constant's string as the entry key. Every call
 * opens the file by name through the given Context, so callers need no instance and share no state
 * beyond the file itself. Setters write through an editor with apply. Getters return a fixed
 * default when the key is absent. A key must be read with the same type it was written with,
 * because SharedPreferences throws ClassCastException on a type mismatch.
 */
package com.lormerex.android.modules.data.shared

import android.content.Context
import android.content.SharedPreferences

class SharedDataHandler {
    companion object {
        /**
         * This is the preferences file name, not the key of any stored entry.
         */
        val prefKey: String = SDHAttributes.SharedData.toString()

        fun setIntValue(context: Context, key: SDHAttributes, value: Int) {
            val prefs: SharedPreferences = context.getSharedPreferences(prefKey, Context.MODE_PRIVATE)
            val editor: SharedPreferences.Editor = prefs.edit()
            editor.putInt(key.toString(), value)
            // apply updates the in-memory copy at once and writes to disk in the background, so a
            // getter called right after sees the new value, but no write result is returned.
            editor.apply()
        }

        fun getIntValue(context: Context, key: SDHAttributes): Int {
            val prefs: SharedPreferences = context.getSharedPreferences(prefKey, Context.MODE_PRIVATE)
            // A missing key yields 0, which cannot be told apart from a stored 0. For example,
            // NotificationIsJustOpened reads as 0 until the first notification is handled.
            return prefs.getInt(key.toString(), 0)
        }

        fun setLongValue(context: Context, key: SDHAttributes, value: Long) {
            val prefs: SharedPreferences = context.getSharedPreferences(prefKey, Context.MODE_PRIVATE)
            val editor: SharedPreferences.Editor = prefs.edit()
            editor.putLong(key.toString(), value)
            editor.apply()
        }

        fun getLongValue(context: Context, key: SDHAttributes): Long {
            val prefs: SharedPreferences = context.getSharedPreferences(prefKey, Context.MODE_PRIVATE)
            return prefs.getLong(key.toString(), 0)
        }

        fun setBooleanValue(context: Context, key: SDHAttributes, value: Boolean) {
            val prefs: SharedPreferences = context.getSharedPreferences(prefKey, Context.MODE_PRIVATE)
            val editor: SharedPreferences.Editor = prefs.edit()
            editor.putBoolean(key.toString(), value)
            editor.apply()
        }

        fun getBooleanValue(context: Context, key: SDHAttributes): Boolean {
            val prefs: SharedPreferences = context.getSharedPreferences(prefKey, Context.MODE_PRIVATE)
            // A missing key yields false.
            return prefs.getBoolean(key.toString(), false)
        }

        fun setStringValue(context: Context, key: SDHAttributes, value: String) {
            val prefs: SharedPreferences = context.getSharedPreferences(prefKey, Context.MODE_PRIVATE)
            val editor: SharedPreferences.Editor = prefs.edit()
            editor.putString(key.toString(), value)
            editor.apply()
        }

        fun getStringValue(context: Context, key: SDHAttributes): String {
            val prefs: SharedPreferences = context.getSharedPreferences(prefKey, Context.MODE_PRIVATE)
            // The elvis operator turns the nullable platform return into a non-null String, so
            // callers always get a String and an absent key reads as empty.
            return prefs.getString(key.toString(), "") ?: ""
        }
    }
}
