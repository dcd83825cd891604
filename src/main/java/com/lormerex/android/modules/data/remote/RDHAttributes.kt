/*
 * Keys for remote app-review settings. toString appends "-Android", so interpolation yields, for
 * example, "AppReviewRemoteCount-Android".
 */
package com.lormerex.android.modules.data.remote

enum class RDHAttributes {
    AppReviewRemoteCountConstraint,
    AppReviewRemoteCount;

    override fun toString(): String {
        return when(this) {
            AppReviewRemoteCountConstraint -> "AppReviewRemoteCountConstraint-Android"
            AppReviewRemoteCount -> "AppReviewRemoteCount-Android"
        }
    }
}
