/*
 * Stand-in for the native receivers of device data in the EON runtime (libEONRuntime, and the
 * runtime's VoIP glue): Robolectric shadows of the rotation sensors', the location provider's, the
 * camera's and the SIP client's native methods. Each records what it receives in EonRuntime under
 * "<Class>.<method>" (e.g. "RotationSensor.rotationChanged": timestamp, w, x, y, z). A sensor's
 * cacheJNIVars hands the sensor to the runtime (EonRuntime.handed), as the native side keeps it.
 * PortImpl's loading of libEONVoIP is replaced by these shadows; the SIP client is handed on
 * Initialize.
 */
package eonruntime;

import com.lormerex.android.camera.CameraManagerImpl;
import com.lormerex.android.location.LocationProviderImpl;
import com.lormerex.android.sensors.GameRotationSensor;
import com.lormerex.android.sensors.GyroFusionGameRotation;
import com.lormerex.android.sensors.GyroFusionRotation;
import com.lormerex.android.sensors.RotationSensor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

public final class DeviceNativeShadows {
    private DeviceNativeShadows() { }

    private static void rotation(String sensor, long timestamp, float w, float x, float y, float z) {
        EonRuntime.record(sensor + ".rotationChanged", timestamp, w, x, y, z);
    }

    @Implements(RotationSensor.class)
    public static class Rotation {
        @RealObject private RotationSensor sensor;

        @Implementation protected void cacheJNIVars() { EonRuntime.hand(sensor); }

        @Implementation protected void rotationChanged(long timestamp, float w, float x, float y, float z) {
            rotation("RotationSensor", timestamp, w, x, y, z);
        }
    }

    @Implements(GameRotationSensor.class)
    public static class GameRotation {
        @RealObject private GameRotationSensor sensor;

        @Implementation protected void cacheJNIVars() { EonRuntime.hand(sensor); }

        @Implementation protected void rotationChanged(long timestamp, float w, float x, float y, float z) {
            rotation("GameRotationSensor", timestamp, w, x, y, z);
        }
    }

    @Implements(GyroFusionRotation.class)
    public static class GyroFusion {
        @RealObject private GyroFusionRotation sensor;

        @Implementation protected void cacheJNIVars() { EonRuntime.hand(sensor); }

        @Implementation protected void rotationChanged(long timestamp, float w, float x, float y, float z) {
            rotation("GyroFusionRotation", timestamp, w, x, y, z);
        }
    }

    @Implements(GyroFusionGameRotation.class)
    public static class GyroFusionGame {
        @RealObject private GyroFusionGameRotation sensor;

        @Implementation protected void cacheJNIVars() { EonRuntime.hand(sensor); }

        @Implementation protected void rotationChanged(long timestamp, float w, float x, float y, float z) {
            rotation("GyroFusionGameRotation", timestamp, w, x, y, z);
        }
    }

    @Implements(LocationProviderImpl.class)
    public static class Location {
        @Implementation protected void locationChanged(long time, double latitude, double longitude, double altitude, float accuracy) {
            EonRuntime.record("LocationProviderImpl.locationChanged", time, latitude, longitude, altitude, accuracy);
        }
    }

    @Implements(CameraManagerImpl.class)
    public static class Camera {
        /** The frame buffer is reused by the camera, so a copy is kept. */
        @Implementation protected static void onData(String cameraID, byte[] frameData) {
            EonRuntime.record("CameraManagerImpl.onData", cameraID, frameData.clone());
        }
    }

    @Implements(com.lormerex.android.voip.SIPClient.class)
    public static class Sip {
        @RealObject private Object client;

        /** The runtime keeps the client it is initialised with: EonRuntime.handed(SIPClient.class). */
        @Implementation protected int Initialize() { EonRuntime.record("SIPClient.Initialize"); EonRuntime.hand(client); return 0; }
        @Implementation protected void OnlineSuccess() { EonRuntime.record("SIPClient.OnlineSuccess"); }
        @Implementation protected void OnlineFailure(int error) { EonRuntime.record("SIPClient.OnlineFailure", error); }
        @Implementation protected void InviteRinging() { EonRuntime.record("SIPClient.InviteRinging"); }
        @Implementation protected void InviteAnswered() { EonRuntime.record("SIPClient.InviteAnswered"); }
        @Implementation protected void InviteFailure() { EonRuntime.record("SIPClient.InviteFailure"); }
        @Implementation protected void InviteIncoming(String caller) { EonRuntime.record("SIPClient.InviteIncoming", caller); }
        @Implementation protected void InviteClosed() { EonRuntime.record("SIPClient.InviteClosed"); }
        @Implementation protected void InviteConnected() { EonRuntime.record("SIPClient.InviteConnected"); }
    }

    /** PortImpl's static block loads libEONVoIP, the runtime's VoIP glue that Sip stands for. */
    @Implements(className = "com.lormerex.android.voip.PortImpl")
    public static class VoIPLibrary {
        @Implementation protected static void __staticInitializer__() { }
    }
}
