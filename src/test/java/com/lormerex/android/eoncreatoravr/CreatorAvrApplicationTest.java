/*
 * Exercises how CreatorAvrApplication switches servers and handles languages. The first test
 * points the custom server URL at one host, caches both service URLs, then repoints it. It checks
 * that the base URL, its host key, the stored host preference and both service URLs follow the new
 * host. The other tests show that changeLanguage stores a well-formed tag and applies it to the
 * default locale and to an open activity. An empty tag or one joined by an underscore returns null
 * and leaves the stored language at "en".
 */
package com.lormerex.android.eoncreatoravr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.preference.PreferenceManager;

import com.lormerex.android.eemobileplayer.CommonHelper;
import com.lormerex.android.modules.data.shared.SDHAttributes;
import com.lormerex.android.modules.data.shared.SharedDataHandler;
import com.lormerex.creatoravr.R;
import com.lormerex.flavor.ConstantCommons;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.lormerex.device.DeviceTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

@RunWith(DeviceTestRunner.class)
public class CreatorAvrApplicationTest {
    private final CreatorAvrApplication app = (CreatorAvrApplication) RuntimeEnvironment.getApplication();

    @Test
    public void customServerUrlRepointsTheAppAndItsServiceUrls() {
        SharedDataHandler.Companion.setStringValue(app, SDHAttributes.CustomServerUrl, "http://localhost:8123/");
        app.resetServer();
        CreatorAvrApplication.getMobileBaseURL(); // both service URLs cached for the earlier server
        CreatorAvrApplication.getClientServiceURL();
        SharedDataHandler.Companion.setStringValue(app, SDHAttributes.CustomServerUrl, "http://127.0.0.1:8123/");
        app.resetServer();

        assertEquals("http://127.0.0.1:8123/", ConstantCommons.getBASE_URL());
        assertEquals("127.0.0.1", ConstantCommons.getBASE_URL_KEY());
        assertEquals("127.0.0.1", PreferenceManager.getDefaultSharedPreferences(app)
                .getString(CreatorAvrApplication.SHAREDPREFERENCES_HOSTNAME_KEY, null));
        assertEquals("https://127.0.0.1/MobileService_V2/MobileService.svc", CreatorAvrApplication.getMobileBaseURL());
        assertEquals("https://127.0.0.1/MobileService_V2/ClientService.svc", CreatorAvrApplication.getClientServiceURL());
    }

    @Test
    public void changeLanguageStoresTheTagAndRelocalisesTheActivities() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals("en", app.getLanguage());
        assertNull(app.changeLanguage("", false, activity));

        app.changeLanguage("fr", false, activity);

        assertEquals("fr", app.getLanguage());
        assertEquals("fr", Locale.getDefault().getLanguage());
        assertEquals("fr", activity.getResources().getConfiguration().locale.getLanguage());
        // Once changeLanguage has relocalised the activity, syncWithDefaultLocale returns an empty
        // collection for it.
        assertEquals(0, CreatorAvrApplication.syncWithDefaultLocale(activity).size());
    }

    @Test
    public void illFormedTagIsNotStoredAndStringsStillResolve() {
        // The tag uses an underscore where the accepted form uses a hyphen.
        assertNull(app.changeLanguage("en_US", false));

        assertEquals("en", app.getLanguage());
        // getStringByResource still resolves under the unchanged language and gives the same text
        // as the application's own getString.
        assertEquals(app.getString(R.string.app_name), CommonHelper.getStringByResource(app, R.string.app_name));
    }
}
