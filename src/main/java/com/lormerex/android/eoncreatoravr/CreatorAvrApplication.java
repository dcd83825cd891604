/*
 * Startup code for the Android application: it initialises crash reporting and app-event logging,
 * restores the saved language tag or seeds "en", and then calls resetServer to write the server
 * host and build appComponent. The class shares state with the rest of the program through static
 * fields: the application context, the current locale and a cached typeface. The keys in default
 * SharedPreferences hold the language tag, the host, and two service URLs that are derived from
 * the host and cached. The static URL getters need onCreate to have set context and written
 * HOSTNAME first. changeLanguage stores a new tag, updates the application resources, and then
 * syncs the given contexts through syncWithDefaultLocale.
 */
package com.lormerex.android.eoncreatoravr;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.multidex.MultiDexApplication;

import com.lormerex.android.Room.OfflineRepository;
import com.lormerex.android.di.AppComponent;
import com.lormerex.android.di.AppModule;
import com.lormerex.android.di.DaggerAppComponent;
import com.lormerex.android.di.UtilModule;
import com.lormerex.android.eemobileplayer.SaveOfflineEvent;
import com.lormerex.android.modules.data.shared.SDHAttributes;
import com.lormerex.android.modules.data.shared.SharedDataHandler;
import com.lormerex.android.modules.firebase.crashlytics.Crashlytics;
import com.lormerex.creatoravr.R;
import com.lormerex.flavor.ConstantCommons;
import com.facebook.appevents.AppEventsLogger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CreatorAvrApplication extends MultiDexApplication {

    public static final int LESSON_TYPE_NORMAL = 1;
    public static final int LESSON_TYPE_APPLICATION = 2;
    public static final int LESSON_TYPE_VIRTUAL_TRAINER = 3;

    /**
     * HOSTNAME holds only the host; MOBILESERVICEURL and CLIENTSERVICEURL cache full URLs built
     * from it and are dropped whenever HOSTNAME is rewritten.
     */
    public static final String SHAREDPREFERENCES_HOSTNAME_KEY = "HOSTNAME";
    public static final String SHAREDPREFERENCES_MOBILESERVICEURL_KEY = "MOBILESERVICEURL";
    public static final String SHAREDPREFERENCES_CLIENTSERVICEURL_KEY = "CLIENTSERVICEURL";
    public static final String scheme = "https";

    /**
     * Loaded lazily by getDefaultTypeface and set back to null by changeLanguage, so the next call
     * reads the font name from resources again under the new locale.
     */
    private static Typeface _DefaultTypeface = null;
    public static final String SHAREDPREFERENCES_LOCALE_KEY = "LOCALE";

    /**
     * Stays null until onCreate builds it, and stays null if the stored tag is malformed.
     */
    private static Locale mLocale = null;

    /* All are using this context */
    private static Context context;
    AppComponent appComponent;

    @Override
    public void onCreate() {
        super.onCreate();
        com.lormerex.android.modules.firebase.crashlytics.Crashlytics.init();
        AppEventsLogger.activateApp(this);

        context = getApplicationContext();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = preferences.edit();
        // On first launch "en" is saved, so later reads of the LOCALE key always find a value.
        String languageTag = "en";
        if (!preferences.contains(SHAREDPREFERENCES_LOCALE_KEY)) {
            editor.putString(SHAREDPREFERENCES_LOCALE_KEY, languageTag);
            editor.apply();
        }
        else {
            languageTag = preferences.getString(SHAREDPREFERENCES_LOCALE_KEY, languageTag);
        }

        try {
            // Locale.Builder throws on a malformed tag; mLocale then keeps its previous value,
            // which is null at startup.
            mLocale = new Locale.Builder().setLanguageTag(languageTag).build();
        }
        catch (Exception e) {
            com.lormerex.android.modules.firebase.crashlytics.Crashlytics.logException(e);
            e.printStackTrace();
        }

        // appComponent is built here, so getAppComponent returns null until onCreate reaches this
        // point.
        resetServer();
        EventBus.getDefault().register(this);
    }

    /**
     * Stores a lesson DownloadOfflineService saved for offline play. Received here because the
     * application outlives the service, whichever screen is open.
     */
    @Subscribe
    public void onSaveOffline(SaveOfflineEvent event) {
        // A new repository is made for each event.
        new OfflineRepository(this).setLesson(event.lesson);
    }

    /**
     * A non-empty custom server URL overrides ConstantCommons and forces HOSTNAME to be rewritten.
     * Otherwise HOSTNAME is written only when it is absent. Writing it drops the MOBILESERVICEURL
     * and CLIENTSERVICEURL entries built from the old one. appComponent is rebuilt on every call.
     */
    public void resetServer() {

        boolean forceOverwrite = false;
        // An empty value means no custom server is set and ConstantCommons keeps its own base URL.
        String url = SharedDataHandler.Companion.getStringValue(this, SDHAttributes.CustomServerUrl);
        if (!url.isEmpty()) {
            ConstantCommons.setServerUrl(url);
            forceOverwrite = true;
        }

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = preferences.edit();
        // Example: on first start with no custom URL, HOSTNAME is absent and is written; on later
        // starts it is left as it is, even if ConstantCommons now gives a different value.
        if (!preferences.contains(SHAREDPREFERENCES_HOSTNAME_KEY) || forceOverwrite) {
            editor.putString(SHAREDPREFERENCES_HOSTNAME_KEY, ConstantCommons.getBASE_URL_KEY());
            // Removing the cached URLs makes the getters rebuild them from the new host on their
            // next call.
            editor.remove(SHAREDPREFERENCES_MOBILESERVICEURL_KEY).remove(SHAREDPREFERENCES_CLIENTSERVICEURL_KEY);
            editor.apply();
        }

        // A new component replaces the previous one on each call, so it should be read through
        // getAppComponent after resetServer.
        appComponent = DaggerAppComponent.builder().appModule(new AppModule(this)).utilModule(new UtilModule()).build();
    }

    public AppComponent getAppComponent() {
        return appComponent;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    public static String getMobileBaseURL() {
        String baseurl = null;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        //if url is cached already, then use that
        if (preferences.contains(SHAREDPREFERENCES_MOBILESERVICEURL_KEY)) {
            baseurl = preferences.getString(SHAREDPREFERENCES_MOBILESERVICEURL_KEY, null);
        } else if(preferences.contains(SHAREDPREFERENCES_HOSTNAME_KEY)){ //Otherwise, get the master url,

            SharedPreferences.Editor editor = preferences.edit();
            baseurl = scheme + "://" + preferences.getString(SHAREDPREFERENCES_HOSTNAME_KEY, "") + "/MobileService_V2/MobileService.svc";
            //cache.
            editor.putString(SHAREDPREFERENCES_MOBILESERVICEURL_KEY, baseurl);
            editor.apply();
        }
        return  baseurl;
    }

    /**
     * Works the same way as getMobileBaseURL, but with the ClientService.svc path and its own
     * cache key.
     */
    public static String getClientServiceURL(){
        String baseurl = null;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        //if url is cached already, then use that
        if (preferences.contains(SHAREDPREFERENCES_CLIENTSERVICEURL_KEY)) {
            baseurl = preferences.getString(SHAREDPREFERENCES_CLIENTSERVICEURL_KEY, null);
        } else if(preferences.contains(SHAREDPREFERENCES_HOSTNAME_KEY)){ //Otherwise, get the master url,

            SharedPreferences.Editor editor = preferences.edit();
            baseurl = scheme + "://" + preferences.getString(SHAREDPREFERENCES_HOSTNAME_KEY, "") + "/MobileService_V2/ClientService.svc";
            //cache.
            editor.putString(SHAREDPREFERENCES_CLIENTSERVICEURL_KEY, baseurl);
            editor.apply();
        }
        return baseurl;
    }

    public static Context getAppContext(){
        return context;
    }

    /**
     * Only the language part is compared, so "en-US" and "en-GB" count as the same. Each
     * mismatching context has its existing Configuration changed in place and pushed back to its
     * Resources. The returned list holds only the contexts that were changed, and it is empty when
     * all already match.
     */
    public static List<ContextWrapper> syncWithDefaultLocale(ContextWrapper... activities) {
        List<ContextWrapper> syncList = new ArrayList<>();
        String currentLangStamp = mLocale.getLanguage();
        for (ContextWrapper activity : activities) {

            Context ctx = activity.getBaseContext();
            Resources res = ctx.getResources();
            Configuration config = res.getConfiguration();

            if (!config.locale.getLanguage().equalsIgnoreCase(currentLangStamp)) {
                config.setLocale(mLocale);

                res.updateConfiguration(config, res.getDisplayMetrics());
                syncList.add(activity);
            }
        }

        return syncList;
    }

    /**
     * Returns null for an empty tag or when applying the tag throws; otherwise it returns the
     * contexts that syncWithDefaultLocale changed.
     */
    public List<ContextWrapper> changeLanguage(String languageTag, Boolean bForce, ContextWrapper... activities) {

        if (TextUtils.isEmpty(languageTag)) {
            return null;
        }

        try {
            //if the selected language and current is not same, do something, otherwise do not change
            if (!getLanguage().equalsIgnoreCase(languageTag) || bForce) {
                mLocale = new Locale.Builder().setLanguageTag(languageTag).build();
                //store the selected locale
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString(SHAREDPREFERENCES_LOCALE_KEY, languageTag);
                editor.apply();
                // The JVM default locale, the saved preference and the application resources are
                // all updated together, so later reads agree.
                Locale.setDefault(mLocale);
                Configuration config = new Configuration();
                // From N on, setLocale is used; older versions assign the locale field directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    config.setLocale(mLocale);
                }
                else {
                    config.locale = mLocale;
                }
                getApplicationContext().getResources().updateConfiguration(config, getResources().getDisplayMetrics());
                _DefaultTypeface = null;
            }
        }
        catch (Exception e) {
            com.lormerex.android.modules.firebase.crashlytics.Crashlytics.logException(e);
            e.printStackTrace();
            return null;
        }

        // Runs even when the language did not change, so the passed contexts still catch up with
        // mLocale.
        return syncWithDefaultLocale(activities);
    }

    public String getLanguage() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Returns the whole stored tag, not just the language. The fallback is used only while the
        // LOCALE key is absent, which onCreate prevents.
        return preferences.getString(SHAREDPREFERENCES_LOCALE_KEY, null != mLocale ? mLocale.getLanguage() : "en-US");
    }

    /**
     * Static form of getLanguage for callers that have only a Context.
     */
    public static String getStaticLanguage(Context ctx) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        return preferences.getString(SHAREDPREFERENCES_LOCALE_KEY, null != mLocale ? mLocale.getLanguage() : "en-US");
    }

    public static Typeface getDefaultTypeface(Context ctx) {
        // Loaded once from the asset named by the default_typeface string resource, then reused
        // until changeLanguage clears it.
        if (null == _DefaultTypeface) {
            _DefaultTypeface = Typeface.createFromAsset(ctx.getAssets(), ctx.getResources().getString(R.string.default_typeface));
        }
        return _DefaultTypeface;
    }
}
