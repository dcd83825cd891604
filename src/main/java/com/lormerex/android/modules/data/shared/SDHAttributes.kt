/*
 * Defines the fixed names used for the app's private preferences: one constant names the
 * preferences file and the rest name entries inside it, all read and written through
 * SharedDataHandler. Each toString returns a literal string that equals the constant's name.
 * Stored data is keyed by that literal, so renaming a constant without changing its literal keeps
 * reading the existing entry.
 */
package com.lormerex.android.modules.data.shared

enum class SDHAttributes {
    /**
     * Used only as the file name in SharedDataHandler.prefKey, not as an entry key.
     */
    SharedData {
        override fun toString(): String {
            return "SharedData"
        } },
    AppReviewCountConstraint {
        override fun toString(): String {
            return "AppReviewCountConstraint"
        } },
    AppReviewDateConstraint {
        override fun toString(): String {
            return "AppReviewDateConstraint"
        } },
    AppReviewRemoteCount {
        override fun toString(): String {
            return "AppReviewRemoteCount"
        } },
    AppReviewIsJustFinishedLesson {
        override fun toString(): String {
            return "AppReviewIsJustFinishedLesson"
        } },
    /**
     * Holds the id of the last notification that CMManager.handleRedirects acted on, so that the
     * same notification is not handled twice.
     */
    NotificationIsJustOpened {
        override fun toString(): String {
            return "NotificationIsJustOpened"
        } },
    WasScreenRecorded {
        override fun toString(): String {
            return "WasScreenRecorded"
        } },
    ScreenRecordedFile {
        override fun toString(): String {
            return "ScreenRecordedFile"
        } },
    IsAdmin {
        override fun toString(): String {
            return "IsAdmin"
        } },
    IsTeacher {
        override fun toString(): String {
            return "IsTeacher"
        } },
    CustomServerUrl {
        override fun toString(): String {
            return "CustomServerUrl"
        } }
}
