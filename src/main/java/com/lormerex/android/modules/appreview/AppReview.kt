package com.lormerex.android.modules.appreview

import android.content.Context

import com.lormerex.android.modules.data.remote.RDHAttributes
import com.lormerex.android.modules.data.remote.RemoteDataHandler
import com.lormerex.android.modules.data.shared.SDHAttributes
import com.lormerex.android.modules.data.shared.SharedDataHandler

class AppReview {
    companion object {
        /**
         * Copies the user's review count kept on the server into the local value, so the two can
         * be compared. Without a signed-in user the server is not asked and 0 is stored.
         */
        fun updateLocalReviewRemoteCount(context: Context) {
            RemoteDataHandler.getIntValue(context, RDHAttributes.AppReviewRemoteCount, { value ->
                SharedDataHandler.setIntValue(context, SDHAttributes.AppReviewRemoteCount, value)
            })
        }

        fun resetLocalReviewRemoteCount(context: Context) {
            SharedDataHandler.setIntValue(context, SDHAttributes.AppReviewRemoteCount, 0)
        }
    }
}
