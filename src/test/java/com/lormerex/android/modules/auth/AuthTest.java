/*
 * Robolectric tests for Auth as BrowserActivity creates it. Each test builds the activity, takes
 * its private mAuth field by reflection, and starts a Google or Facebook sign-in. SignIn.answer
 * completes or cancels the pending sign-in, and the tests check what the activity's WebView loads.
 * A successful sign-in must load the provider's SignIn page with the returned token as idToken. A
 * cancelled one must fall back to BrowserActivity.START_URL. Sign-out must clear both SDKs'
 * current accounts, and the @After method signs out of both SDKs for every test.
 */
package com.lormerex.android.modules.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.lormerex.android.eemobileplayer.BrowserActivity;
import com.lormerex.android.modules.auth.data.AuthType;
import com.lormerex.device.DeviceTestRunner;
import com.lormerex.device.SignIn;
import com.lormerex.flavor.ConstantCommons;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(DeviceTestRunner.class)
public class AuthTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private BrowserActivity browser;

    /** The online screen, started as the app starts it, and the Auth it made. */
    private Auth open() {
        browser = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        // The Auth is read from BrowserActivity's field named mAuth, so renaming that field breaks
        // every test here.
        return ReflectionHelpers.getField(browser, "mAuth");
    }

    private String page() {
        shadowOf(Looper.getMainLooper()).idle();
        // The main looper is idled first so that pending loads are applied. The WebView is taken
        // as the first child of the activity's content view.
        return shadowOf((WebView) ((ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0)).getLastLoadedUrl();
    }

    private String signInUrl(String provider, String token) {
        // The expected URL is built from ConstantCommons.getBASE_URL_KEY() as the host, with the
        // provider name placed before "SignIn".
        return "https://" + ConstantCommons.getBASE_URL_KEY() + "/CAVRNUI/Account/" + provider + "SignIn?idToken=" + token;
    }

    @Test
    public void googleSignInLoadsTheGoogleSignInPageWithTheIdToken() throws Exception {
        open().signIn(AuthType.Google);
        // The Google sign-in must be started for result with request code 2890.
        assertEquals(2890, shadowOf(browser).peekNextStartedActivityForResult().requestCode);

        String token = SignIn.answer(browser, true);
        assertNotNull(token);
        assertEquals(signInUrl("Google", token), page());
    }

    @Test
    public void cancelledGoogleSignInShowsTheErrorToastAndTellsTheBrowser() throws Exception {
        open().signIn(AuthType.Google);
        SignIn.answer(browser, false);

        assertEquals("Google sign-in failed", ShadowToast.getTextOfLatestToast());
        // Besides the toast and the log line, the WebView is expected to show START_URL after the
        // cancel.
        assertEquals(BrowserActivity.START_URL, page());
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.equals("Sign in with Google failed")));
    }

    @Test
    public void facebookSignInLoadsTheFacebookSignInPageWithTheAccessToken() throws Exception {
        open().signIn(AuthType.Facebook);

        String token = SignIn.answer(browser, true);
        assertEquals(signInUrl("Facebook", token), page());
    }

    @Test
    public void cancelledFacebookSignInLeavesTheWebApp() throws Exception {
        open().signIn(AuthType.Facebook);
        SignIn.answer(browser, false);

        assertEquals(BrowserActivity.START_URL, page());
        // A cancelled Facebook login must leave no current access token.
        assertNull(AccessToken.getCurrentAccessToken());
    }

    @Test
    public void signOutEndsTheSessionOfEachProviderUsed() throws Exception {
        Auth auth = open();
        auth.signIn(AuthType.Google);
        SignIn.answer(browser, true);
        auth.signIn(AuthType.Facebook);
        SignIn.answer(browser, true);
        // Both providers' sessions are confirmed live before signOut, so the nulls that follow
        // come from signOut itself.
        assertNotNull(GoogleSignIn.getLastSignedInAccount(app));
        assertNotNull(AccessToken.getCurrentAccessToken());

        auth.signOut();
        assertNull(GoogleSignIn.getLastSignedInAccount(app));
        assertNull(AccessToken.getCurrentAccessToken());
    }

    @After
    public void signedOutEverywhere() {
        // The SDKs keep the signed-in accounts in statics that outlive a test.
        LoginManager.getInstance().logOut();
        GoogleSignIn.getClient(app, GoogleSignInOptions.DEFAULT_SIGN_IN).signOut();
    }
}
