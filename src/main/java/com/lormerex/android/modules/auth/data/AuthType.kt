/*
 * Identifies which provider, Google or Facebook, a sign-in belongs to.
 */
package com.lormerex.android.modules.auth.data

enum class AuthType {
    Google,
    Facebook
}
