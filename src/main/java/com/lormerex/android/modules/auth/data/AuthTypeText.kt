/*
 * Names sign-in and register variants for the Google and Facebook providers.
 */
package com.lormerex.android.modules.auth.data

enum class AuthTypeText {
    GoogleSignIn,
    GoogleRegister,
    FacebookSignIn,
    FacebookRegister
}
