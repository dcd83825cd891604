/*
 * Checks VoIPWrapper against the SIPClient it hands to EonRuntime. An App host is built, VoIP is
 * enabled through properties, and the client is driven online and offline while the runtime's
 * recorded calls are read back.
 */
package com.lormerex.eon.embedding;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.lormerex.android.voip.SIPClient;
import com.lormerex.app.App;
import com.lormerex.device.DeviceTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Properties;

import eonruntime.EonRuntime;

@RunWith(DeviceTestRunner.class)
public class VoIPWrapperTest {

    /**
     * The first argument of each recorded SIPClient.OnlineFailure call, in order; the test expects
     * 1 for each attempt.
     */
    private static Object[] failures() {
        return EonRuntime.calls("SIPClient.OnlineFailure").stream().map(call -> call[0]).toArray();
    }

    @Test
    public void goingOnlineEndsInTheRefusedLicenceAndOfflineReleasesTheSdk() {
        App host = Robolectric.buildActivity(App.class, new Intent(RuntimeEnvironment.getApplication(), App.class)).setup().get();
        assertNull(EonRuntime.handed(SIPClient.class)); // the app ships VoIP disabled
        Properties properties = new Properties();
        properties.setProperty("VoIPEnabled", "true");
        VoIPWrapper voip = new VoIPWrapper(host, properties);
        SIPClient sip = EonRuntime.handed(SIPClient.class);

        sip.online(true); // no account yet: nothing is tried
        assertArrayEquals(new Object[0], failures());

        sip.setinfo("alice", "secret", "127.0.0.1", 5060, 0);
        sip.online(true);
        sip.online(false);
        sip.online(true);
        voip.Offline();

        // LicenseFalse each time: going offline hung up, unregistered and released the SDK
        assertArrayEquals(new Object[] { 1, 1 }, failures());
        // Expects a single Initialize, although two attempts reached the SDK with online(false)
        // called between them.
        assertEquals(1, EonRuntime.calls("SIPClient.Initialize").size());
    }
}
