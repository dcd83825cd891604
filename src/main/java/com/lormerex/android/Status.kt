/*
 * Lists the three stages an ApiResponseProfileImage can report.
 */
package com.lormerex.android

enum class Status {
    LOADING,
    SUCCESS,
    ERROR
}
