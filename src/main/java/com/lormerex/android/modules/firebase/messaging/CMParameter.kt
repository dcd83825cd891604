/*
 * Names the keys used inside a notification's JSON payload, and each toString returns the exact
 * key string. In CMManager, only RedirectUrl and Primary are looked up. RedirectUrl is read at the
 * top level of the "data" JSON, and Primary inside the RedirectUrl object.
 */
package com.lormerex.android.modules.firebase.messaging

enum class CMParameter {
    Title {
        override fun toString(): String {
            return "Title"
        } },
    Body {
        override fun toString(): String {
            return "Body"
        } },
    Category {
        override fun toString(): String {
            return "Category"
        } },
    ImageUrl {
        override fun toString(): String {
            return "ImageUrl"
        } },
    Parameter {
        override fun toString(): String {
            return "Parameter"
        } },
    /**
     * Its value is an object or a plain URL string, depending on the notification category.
     */
    RedirectUrl {
        override fun toString(): String {
            return "RedirectUrl"
        } },
    /**
     * Holds a path that CMManager appends to BrowserActivity.START_URL before loading it.
     */
    Primary {
        override fun toString(): String {
            return "Primary"
        } },
    Badge {
        override fun toString(): String {
            return "Badge"
        } },
    UserGuid {
        override fun toString(): String {
            return "UserGuid"
        } },
    NotificationId {
        override fun toString(): String {
            return "NotificationId"
        } },
    MessageMobile {
        override fun toString(): String {
            return "MessageMobile"
        } }
}
