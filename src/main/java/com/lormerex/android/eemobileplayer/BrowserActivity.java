package com.lormerex.android.eemobileplayer;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.lormerex.android.eoncreatoravr.CreatorAvrApplication;
import com.lormerex.android.eonutils.Util;
import com.lormerex.android.modules.auth.Auth;
import com.lormerex.android.modules.auth.data.AuthType;
import com.lormerex.android.modules.firebase.messaging.CMManager;
import com.lormerex.android.modules.spinner.SpinnerView;
import com.lormerex.android.utils.managers.AppActionsManager;
import com.lormerex.flavor.ConstantCommons;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The online screen: the platform's web app in a web view, with the loading spinner over it. A
 * tapped notification's extras are handed to CMManager, and sign-in results are loaded back into
 * the web app.
 */
public class BrowserActivity extends AppCompatActivity {

    private static final String LOGTAG = "BrowserActivity";

    /**
     * The web app's start page under the current server. Set in onCreate, after the application
     * has applied any custom server URL.
     */
    public static String START_URL = ConstantCommons.getBASE_URL() + "cavrnui/";

    private KeyboardDetectorWebView mWebView;
    private SpinnerView mSpinner;
    private Auth mAuth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        START_URL = ConstantCommons.getBASE_URL() + "cavrnui/";

        // The web view reads both on its first measure.
        CommonHelper.currentActivity = this;
        CommonHelper.IsKeyboardShownStatus = false;

        mWebView = new KeyboardDetectorWebView(this);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (mSpinner.isLoading()) {
                    mSpinner.hide(true);
                }
            }
        });
        setContentView(mWebView);

        mSpinner = new SpinnerView(this);
        mSpinner.init();

        mAuth = new Auth(this, this, getApplication(), this);

        mWebView.loadUrl(START_URL);
        handleNotification(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleNotification(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        CommonHelper.currentActivity = this;
        AppActionsManager.Companion.browserOnResume(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mAuth.onActivityResult(requestCode, resultCode, data);
    }

    private void handleNotification(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
            CMManager.Companion.handleRedirects(this, extras, mWebView, mSpinner);
        }
    }

    public void handleAuthSignInSuccessResult(AuthType type, String token) {
        mWebView.loadUrl(Util.buildAuthSignInUrl(token, false, type));
    }

    public void handleAuthSignInError(AuthType type) {
        Log.e(LOGTAG, "Sign in with " + type + " failed");
    }

    /**
     * The query of url as name to decoded values, in their order; a name without "=" gets "".
     * For "a?x=1&x=b%20c&y" that is {x=[1, b c], y=[""]}.
     */
    public static Map<String, List<String>> getUrlParameters(String url) throws UnsupportedEncodingException {
        Map<String, List<String>> params = new LinkedHashMap<>();
        String[] urlParts = url.split("\\?", 2);
        if (urlParts.length > 1) {
            for (String param : urlParts[1].split("&")) {
                String[] pair = param.split("=", 2);
                String key = URLDecoder.decode(pair[0], "UTF-8");
                String value = pair.length > 1 ? URLDecoder.decode(pair[1], "UTF-8") : "";
                List<String> values = params.get(key);
                if (values == null) {
                    values = new ArrayList<>();
                    params.put(key, values);
                }
                values.add(value);
            }
        }
        return params;
    }

    /**
     * The signed-in user's GUID, "0" when nobody is signed in.
     */
    public static String getCameraUserGUID() {
        return CommonHelper.getUserGuid(CreatorAvrApplication.getAppContext());
    }
}
