/*
 * Routes sign-in requests to a Facebook or Google provider and relays each outcome back to the
 * BrowserActivity delegate. Both providers are built in the constructor with a reference to this
 * object, and they answer through signInComplete or signInError. They only see sign-in results if
 * the host activity passes its results through onActivityResult. signOut signs out of both
 * providers whatever was used to sign in.
 */
package com.lormerex.android.modules.auth

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent

import com.lormerex.android.eemobileplayer.BrowserActivity
import com.lormerex.android.modules.auth.data.AuthType
import com.lormerex.android.modules.auth.facebook.FacebookAuth
import com.lormerex.android.modules.auth.google.GoogleAuth

class Auth {

    val context : Context
    val activity: Activity
    val app : Application
    val delegate : BrowserActivity

    private val facebookAuth : FacebookAuth
    private val googleAuth: GoogleAuth

    constructor(context : Context, activity: Activity, app : Application, delegate : BrowserActivity) {
        this.context = context
        this.activity = activity
        this.app = app
        this.delegate = delegate

        // Each provider keeps this instance so that its callbacks can later reach signInComplete
        // and signInError.
        facebookAuth = FacebookAuth(context, app, this)
        googleAuth = GoogleAuth(context, activity, this)
    }

    fun signIn(type: AuthType) {
        // The when is exhaustive over AuthType, so adding a provider needs a branch here.
        when (type) {
            AuthType.Facebook -> {
                facebookAuth.signIn()
            }
            AuthType.Google -> googleAuth.signIn()
        }
    }

    fun signOut() {
        facebookAuth.signOut()
        googleAuth.signOut()
    }

    fun signInComplete(type: AuthType, token: String) {
        println("Facebook success")
        delegate.handleAuthSignInSuccessResult(type, token)
    }

    fun signInError(type: AuthType) {
        println("Facebook error")
        delegate.handleAuthSignInError(type)
    }

    /**
     * Both providers receive every result and each decides by request code whether it belongs to
     * it.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        facebookAuth.onActivityResult(requestCode, resultCode, data)
        googleAuth.onActivityResult(requestCode, resultCode, data)
    }
}
