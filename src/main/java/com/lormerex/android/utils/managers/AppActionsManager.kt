/*
 * These companion functions keep the stored role flags and review counts in step with the login
 * state. onLaunch clears the screen-recorded flag and then calls signInData with no user, so only
 * the review count is refreshed, and only when the user is logged in. signInData acts only while
 * logged in, and signOutData acts only once logged out.
 */
package com.lormerex.android.utils.managers

import android.content.Context

import com.lormerex.android.eemobileplayer.CommonHelper
import com.lormerex.android.modules.appreview.AppReview
import com.lormerex.android.modules.data.shared.SDHAttributes
import com.lormerex.android.modules.data.shared.SharedDataHandler
import com.lormerex.android.modules.screenrecord.ScreenRecorderTool
import com.lormerex.android.utils.data.User
import com.lormerex.android.utils.types.WebValues

class AppActionsManager {

    companion object {
        fun onLaunch(context: Context) {
            // Reset Screen Recorded
            SharedDataHandler.setBooleanValue(context, SDHAttributes.WasScreenRecorded, false)
            signInData(context, null)
        }

        fun signInData(context: Context, user: User?) {
            // Store role flags for a logged-in user
            if (CommonHelper.isLoggedIn(context)) {
                if (null != user) {
                    // A flag is stored as true only when the string exactly equals the text of
                    // WebValues.JSTrue, so the default value stores false.
                    SharedDataHandler.setBooleanValue(context, SDHAttributes.IsAdmin, user.IsAdmin == WebValues.JSTrue.toString())
                    SharedDataHandler.setBooleanValue(context, SDHAttributes.IsTeacher, user.IsTeacher == WebValues.JSTrue.toString())
                }
                // Update values for local and cloud compare
                AppReview.updateLocalReviewRemoteCount(context)
            }
        }

        fun signOutData(context: Context) {
            // This must be called after the login state is cleared, because while still logged in
            // nothing is reset.
            if (!CommonHelper.isLoggedIn(context)) {
                SharedDataHandler.setBooleanValue(context, SDHAttributes.IsAdmin, false)
                SharedDataHandler.setBooleanValue(context, SDHAttributes.IsTeacher, false)
                // Update values for local and cloud compare
                AppReview.resetLocalReviewRemoteCount(context)
            }
        }

        fun browserOnResume(context: Context) {
            ScreenRecorderTool.show(context)
        }
    }
}
