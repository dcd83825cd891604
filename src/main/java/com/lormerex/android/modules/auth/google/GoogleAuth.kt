/*
 * Wraps Google Sign-In for the Auth delegate. The constructor builds a client that asks for an ID
 * token for the configured web client and for the email, and it silently restores an earlier
 * session. signIn opens the sign-in screen under request code GOOGLE_SIGN_IN. onActivityResult
 * acts only on that code: it reads the account and hands its ID token to the delegate. A missing
 * account, a missing token or an ApiException becomes signInError. signOut does nothing when no
 * account has signed in before.
 */
package com.lormerex.android.modules.auth.google

import android.app.Activity
import android.content.Context
import android.content.Intent

import com.lormerex.android.eemobileplayer.CommonHelper
import com.lormerex.android.modules.auth.Auth
import com.lormerex.android.modules.auth.data.AuthType
import com.lormerex.creatoravr.R
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException

class GoogleAuth {

    val context : Context
    val activity : Activity
    val delegate : Auth

    /**
     * Any forwarded activity result carrying 2890 is treated as a Google sign-in result.
     */
    val GOOGLE_SIGN_IN = 2890

    var mGoogleSignInClient : GoogleSignInClient?

    constructor(context : Context, activity : Activity, delegate : Auth) {
        this.context = context
        this.activity = activity
        this.delegate = delegate

        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(context.getString(R.string.default_web_client_id))
            .requestEmail()
            .build()
        mGoogleSignInClient = GoogleSignIn.getClient(context, gso)

        // Restore an existing Google session without user interaction
        if (GoogleSignIn.getLastSignedInAccount(context) != null) {
            // The returned task is not observed, so this path never reports anything to the
            // delegate.
            mGoogleSignInClient!!.silentSignIn()
        }
    }

    fun signIn() {
        val signInIntent = mGoogleSignInClient!!.signInIntent
        activity.startActivityForResult(signInIntent, GOOGLE_SIGN_IN)
    }

    fun signOut() {
        // With no previously signed-in account there is nothing to sign out, so the client is not
        // called.
        if (GoogleSignIn.getLastSignedInAccount(context) == null) {
            return
        }

        mGoogleSignInClient!!.signOut()
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results with other request codes, such as Facebook's, are ignored here.
        if (requestCode == GOOGLE_SIGN_IN) {
            val task = GoogleSignIn.getSignedInAccountFromIntent(data);

            try {
                // getResult throws ApiException on failure or cancel; that path shows a toast and
                // tells the delegate of the error.
                val account = task.getResult(ApiException::class.java)
                if (account != null) {
                    // Only the ID token is passed on, and a null token counts as a failed sign-in.
                    val idToken = account.idToken
                    if (idToken != null) {
                        delegate.signInComplete(AuthType.Google, idToken);
                    } else {
                        delegate.signInError(AuthType.Google);
                    }
                } else {
                    delegate.signInError(AuthType.Google);
                }
            } catch (e: ApiException) {
                CommonHelper.makeToast(context, R.string.label_google_sign_in_error)
                delegate.signInError(AuthType.Google)
            }
        }
    }
}
