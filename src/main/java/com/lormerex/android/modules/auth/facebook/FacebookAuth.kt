/*
 * Wraps the Facebook login SDK for the Auth delegate. The constructor registers one callback on
 * the shared LoginManager, and that callback turns success, cancel and error into signInComplete
 * or signInError. signIn starts the login flow. Its outcome only reaches the callback when the
 * host activity's result is fed through onActivityResult into the CallbackManager. signOut logs
 * out only while a current, unexpired access token exists.
 */
package com.lormerex.android.modules.auth.facebook

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent

import com.lormerex.android.modules.auth.Auth
import com.lormerex.android.modules.auth.data.AuthType
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.appevents.AppEventsLogger
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult

class FacebookAuth {

    val context : Context
    val app : Application
    val loginManager : LoginManager
    val callbackManager : CallbackManager
    val delegate : Auth

    constructor(context : Context, app : Application, delegate : Auth) {
        this.context = context
        this.app = app
        this.delegate = delegate

        // The callback registered below is bound to this manager, so results must be forwarded to
        // this same instance.
        callbackManager = CallbackManager.Factory.create()
        loginManager = LoginManager.getInstance()

        AppEventsLogger.activateApp(app)
        loginManager.registerCallback(callbackManager,
            object : FacebookCallback<LoginResult> {
                override fun onSuccess(loginResult: LoginResult) {
                    if (loginResult != null) {
                        // The access token string is what the delegate receives as the token.
                        delegate.signInComplete(AuthType.Facebook, loginResult.accessToken.token)
                    } else {
                        delegate.signInError(AuthType.Facebook)
                    }
                }

                override fun onCancel() {
                    // Cancelling is reported exactly like an error, so the delegate cannot tell
                    // the two apart.
                    delegate.signInError(AuthType.Facebook)
                }

                override fun onError(exception: FacebookException) {
                    delegate.signInError(AuthType.Facebook)
                }
            })
    }

    fun signIn() {
        // The context must really be an Activity, or this cast throws ClassCastException.
        loginManager.logInWithReadPermissions(context as Activity, listOf("email"))
    }

    fun signOut() {
        val accessToken = AccessToken.getCurrentAccessToken()

        // With no token, or an expired one, nothing is logged out.
        if (accessToken != null && !accessToken.isExpired) {
            loginManager.logOut()
        }
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        callbackManager.onActivityResult(requestCode, resultCode, data)
    }
}
