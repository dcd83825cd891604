/*
 * Static helpers used across the app: strings and toasts in the language the app has chosen,
 * reading a cookie from the WebView cookie store, fetching a bitmap over HTTP, and keeping the
 * signed-in user's ids and notification token in the private "UserDetails" preferences.
 * setUserInfo writes those keys with fallback values, the getters read them back with their own
 * defaults, and isLoggedIn decides from the stored userId alone. The static fields are
 * process-wide state that KeyboardDetectorWebView reads and writes while measuring, so
 * currentActivity has to be set before such a view is measured.
 */
package com.lormerex.android.eemobileplayer;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.webkit.CookieManager;
import android.widget.Toast;

import com.lormerex.android.eoncreatoravr.CreatorAvrApplication;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

public class CommonHelper {

    /**
     * Activity from which KeyboardDetectorWebView gets the input method manager.
     */
    public static Activity currentActivity;
    public static Activity spinnerActivity;

    /**
     * Last keyboard state KeyboardDetectorWebView reported to its listeners; checked on each
     * measure pass so that shown is announced once per change.
     */
    public static Boolean IsKeyboardShownStatus;
    /**
     * Set once the SM-G950 measure path has stored viewHeightSpec, so later passes keep the first
     * recorded value.
     */
    public static Boolean s8eventsFlag = false;
    public static int viewHeightSpec;

    /**
     * "default" means the language the app has stored, or the device locale when that is empty;
     * any other value is read as a BCP 47 tag, so "fr" gives French resources. Locale.Builder
     * throws on a malformed tag.
     */
    public static Resources getLocalizedResources(Context context, String language) {
        Locale locale;
        if (language.equals("default")) {
            String selectedLanguage = CreatorAvrApplication.getStaticLanguage(context);
            if (selectedLanguage.isEmpty()) {
                locale = Locale.getDefault();
            } else {
                locale = new Locale.Builder().setLanguageTag(selectedLanguage).build();
            }
        } else {
            locale = new Locale.Builder().setLanguageTag(language).build();
        }

        Resources resources = context.getResources();
        // The configuration is copied, so the caller's context and its resources keep their locale
        // and only the new configuration context is localized.
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);

        Context localizedContext = context.createConfigurationContext(configuration);
        return localizedContext.getResources();
    }

    public static String getStringByResource(Context context, int resourceId) {
        Resources resources = getLocalizedResources(context, "default");
        return resources.getString(resourceId);
    }

    public static void makeToast(Context context, int resourceId) {
        Resources resources = getLocalizedResources(context, "default");
        String msg = resources.getString(resourceId);
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * True when the tag builds a Locale other than the device default, e.g. "de" on an en_US
     * device; "en-US" on that device gives false.
     */
    public static Boolean differsFromDefaultLocale(String locale) {
        Locale selectedLanguage= new Locale.Builder().setLanguageTag(locale).build();
        if(!selectedLanguage.equals(Locale.getDefault())){
            return true;
        }
        else return false;
    }

    /**
     * Returns the value of the last cookie piece that contains cookieName, or null when the site
     * has no cookies or nothing matches. For "a=1; b=2" and "b" the result is "2". The match uses
     * contains, so a name that is a substring of another can match it.
     */
    public static String getCookie(String siteName, String cookieName) {
        String cookieValue = null;

        CookieManager cookieManager = CookieManager.getInstance();
        String cookies = cookieManager.getCookie(siteName);
        if (cookies != null) {
            String[] cookiePieces = cookies.split(";");
            for (String cookiePiece : cookiePieces) {
                if (cookiePiece.contains(cookieName)) {
                    String[] nameAndValue = cookiePiece.split("=", 2);
                    cookieValue = nameAndValue[1];
                }
            }
        }
        return cookieValue;
    }

    /**
     * Every key is always written: a null or "0" id and a null or empty token are replaced by a
     * fallback. instituteId falls back to "1" here, while getInstituteId returns "0" only when the
     * key was never written.
     */
    public static boolean setUserInfo(Context context, String userId, String instituteId, String userGuid, String ntfToken) {
        boolean isLoggedIn = false;
        SharedPreferences.Editor editor = context.getSharedPreferences("UserDetails", Context.MODE_PRIVATE)
                .edit();
        if (userId != null && !userId.equals("0")) {
            isLoggedIn = true;
            editor.putString("userId", userId);
        } else {
            editor.putString("userId", "0");
        }

        if (instituteId != null && !instituteId.equals("0"))
            editor.putString("instituteId", instituteId);
        else
            editor.putString("instituteId", "1");

        if (userGuid != null && !userGuid.equals("0"))
            editor.putString("userGuid", userGuid);
        else
            editor.putString("userGuid", "0");

        if (ntfToken != null && !ntfToken.equals(""))
            editor.putString("ntfToken", ntfToken);
        else
            editor.putString("ntfToken", "");

        // apply writes to disk in the background, but the in-memory preferences change at once, so
        // the getters below see the new values right after this call.
        editor.apply();

        // True only when a userId that is neither null nor "0" was stored.
        return isLoggedIn;

    }

    /**
     * A key that was never written reads as "0", so a user never stored counts as logged out, as
     * does an empty or "0" id.
     */
    public static Boolean isLoggedIn(Context context) {
        String userId = getUserId(context);

        if (userId == null || userId.isEmpty() || userId.equals("0"))
            return false;
        else
            return true;
    }

     public static String getUserId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("UserDetails", Context.MODE_PRIVATE);
        return preferences.getString("userId", "0");
    }

    public static String getInstituteId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("UserDetails", Context.MODE_PRIVATE);
        return preferences.getString("instituteId", "0");
    }

    public static String getUserGuid(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("UserDetails", Context.MODE_PRIVATE);
        return preferences.getString("userGuid", "0");
    }

    public static String getNTFToken(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("UserDetails", Context.MODE_PRIVATE);
        return preferences.getString("ntfToken", "");
    }

    public static Boolean isFcmTokenSet(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("UserDetails", Context.MODE_PRIVATE);
        return preferences.getBoolean("fcmTokenSet", false);
    }

    public static void fcmTokenSet(Context context, Boolean fcmTokenSet) {
        SharedPreferences.Editor editor = context.getSharedPreferences("UserDetails", Context.MODE_PRIVATE)
                .edit();
        editor.putBoolean("fcmTokenSet", fcmTokenSet);
        editor.apply();
    }

    /**
     * Blocks on the network, so it has to run off the main thread. Returns null when connecting or
     * reading throws an IOException, and also when the body cannot be decoded as an image.
     */
    public static Bitmap getBitmapFromURL(String src) {
        try {
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            try (InputStream input = connection.getInputStream()) {
                return BitmapFactory.decodeStream(input);
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

}
