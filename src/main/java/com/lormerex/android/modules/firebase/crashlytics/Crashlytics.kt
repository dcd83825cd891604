/*
 * Static wrappers that forward exceptions, log lines and a user id to the FirebaseCrashlytics
 * singleton. @JvmStatic lets Java callers invoke them as ordinary static methods.
 */
package com.lormerex.android.modules.firebase.crashlytics

import com.google.firebase.crashlytics.FirebaseCrashlytics

class Crashlytics {
    companion object {
        /**
         * Has an empty body, so calling it has no effect.
         */
        @JvmStatic fun init() {
        }

        @JvmStatic fun logException(e: java.lang.Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }

        @JvmStatic fun log(message: String) {
            FirebaseCrashlytics.getInstance().log(message)
        }

        @JvmStatic fun setUserIdentifier (id: String) {
            FirebaseCrashlytics.getInstance().setUserId(id)
        }
    }
}
