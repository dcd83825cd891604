package com.lormerex.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.login.LoginClient;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.auth.api.signin.internal.SignInConfiguration;
import com.google.android.gms.auth.api.signin.internal.zbn;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.Collections;
import java.util.Date;
import java.util.UUID;

/**
 * Part of the phone stand-in: the sign-in services around the app (Google Play services' account
 * sign-in, Facebook's login page). When an activity has started the Google sign-in Intent
 * (GoogleSignInClient.getSignInIntent) or Facebook's login activity for a result, answer() gives
 * it the result those services give for a test account, or the one for a cancelled sign-in. The
 * SDKs in the app (play-services-auth 21.1.1, facebook-login 16.0.0) read the answers.
 */
public final class SignIn {

    private static final String GOOGLE = "com.google.android.gms.auth.api.signin.internal.SignInHubActivity";
    private static final String FACEBOOK = "com.facebook.FacebookActivity";

    private SignIn() {
    }

    /** Whether intent starts a Google or Facebook sign-in. */
    public static boolean isRequest(Intent intent) {
        String cls = intent == null || intent.getComponent() == null ? "" : intent.getComponent().getClassName();
        return cls.equals(GOOGLE) || cls.equals(FACEBOOK);
    }

    /**
     * Answers the sign-in Intent that activity started last: signed in as the test account (the
     * token the app receives is returned: Google's id token, null when the app asked for none, or
     * Facebook's access token), or cancelled (null).
     */
    public static String answer(Activity activity, boolean signedIn) throws Exception {
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        if (!isRequest(request)) {
            throw new IllegalStateException("no sign-in Intent started: " + request);
        }
        boolean google = request.getComponent().getClassName().equals(GOOGLE);
        Intent result = new Intent();
        String token = null;
        if (google && signedIn) {
            Bundle config = request.getBundleExtra("config");
            config.setClassLoader(SignInConfiguration.class.getClassLoader());
            GoogleSignInOptions options = ((SignInConfiguration) config.getParcelable("config")).zba();
            GoogleSignInAccount account = googleAccount(options);
            // What the SDK's hub activity does with the service's answer: it keeps the account as
            // the signed-in one (GoogleSignIn.getLastSignedInAccount).
            zbn.zbc(activity).zbe(options, account);
            result.putExtra("googleSignInAccount", account);
            token = account.getIdToken();
        } else if (google) {
            result.putExtra("googleSignInStatus", new Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED));
        } else {
            Bundle extras = request.getBundleExtra("com.facebook.LoginFragment:Request");
            extras.setClassLoader(LoginClient.Request.class.getClassLoader());
            LoginClient.Request login = extras.getParcelable("request");
            LoginClient.Result outcome;
            if (signedIn) {
                long now = System.currentTimeMillis();
                AccessToken accessToken = new AccessToken("EAA" + UUID.randomUUID().toString().replace("-", ""),
                        login.getApplicationId(), "100000000000001", login.getPermissions(),
                        Collections.emptyList(), Collections.emptyList(), AccessTokenSource.WEB_VIEW,
                        new Date(now + 60L * 86400000), new Date(now), new Date(now + 90L * 86400000));
                outcome = LoginClient.Result.createTokenResult(login, accessToken);
                token = accessToken.getToken();
            } else {
                outcome = LoginClient.Result.createCancelResult(login, "User canceled log in.");
            }
            result.putExtra("com.facebook.LoginFragment:Result", outcome);
        }
        shadowOf(activity).receiveResult(request, signedIn ? Activity.RESULT_OK : Activity.RESULT_CANCELED, result);
        return token;
    }

    /**
     * The test account as Google hands it over: the scopes asked for, the e-mail address when it
     * was asked for, an id token (a JWT for the app's server client id) when one was asked for.
     */
    private static GoogleSignInAccount googleAccount(GoogleSignInOptions options) throws Exception {
        String id = "100000000000000000001";
        String email = "test.user@example.com";
        long now = System.currentTimeMillis() / 1000;
        JSONArray scopes = new JSONArray();
        for (Scope scope : options.getScopes()) {
            scopes.put(scope.getScopeUri());
        }
        JSONObject account = new JSONObject().put("id", id).put("displayName", "Test User")
                .put("expirationTime", String.valueOf(now + 3600)).put("obfuscatedIdentifier", id)
                .put("grantedScopes", scopes);
        if (options.isIdTokenRequested()) {
            JSONObject claims = new JSONObject().put("iss", "https://accounts.google.com")
                    .put("aud", options.getServerClientId()).put("sub", id).put("iat", now).put("exp", now + 3600);
            if (scopes.toString().contains("\"email\"")) {
                claims.put("email", email);
            }
            String signed = base64("{\"alg\":\"RS256\",\"typ\":\"JWT\"}".getBytes("UTF-8")) + "."
                    + base64(claims.toString().getBytes("UTF-8"));
            account.put("tokenId", signed + "." + base64(MessageDigest.getInstance("SHA-256").digest(signed.getBytes("UTF-8"))));
        }
        if (scopes.toString().contains("\"email\"")) {
            account.put("email", email);
        }
        return GoogleSignInAccount.zab(account.toString());
    }

    private static String base64(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
