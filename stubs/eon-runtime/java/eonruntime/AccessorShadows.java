/*
 * Stand-in for the native side of the EON runtime's NativeAccessor classes (libEONRuntime):
 * Robolectric shadows of each onCreate, which keep the Java object the app hands to the runtime,
 * so EonRuntime.handed(type) returns it and a test can call it as the runtime would.
 */
package eonruntime;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

public final class AccessorShadows {
    private AccessorShadows() { }

    @Implements(com.lormerex.system.NativeAccessor.class)
    public static class SystemAccessor {
        @Implementation
        protected static void onCreate(com.lormerex.system.PlatformAccessor instance) { EonRuntime.hand(instance); }
    }

    @Implements(com.lormerex.sensors.NativeAccessor.class)
    public static class SensorsAccessor {
        @Implementation
        protected static void onCreate(com.lormerex.sensors.PlatformAccessor instance) { EonRuntime.hand(instance); }

        @Implementation
        protected static void initializeLooper() { EonRuntime.record("initializeLooper"); }
    }

    @Implements(com.lormerex.net.NativeAccessor.class)
    public static class NetAccessor {
        @Implementation
        protected static void onCreate(com.lormerex.net.Http instance) { EonRuntime.hand(instance); }
    }

    @Implements(com.lormerex.android.net.HttpConnectionNativeAccessor.class)
    public static class HttpConnectionAccessor {
        @Implementation
        protected static void onCreate(com.lormerex.android.net.HttpConnectionFactory factory) { EonRuntime.hand(factory); }
    }

    @Implements(com.lormerex.android.location.NativeAccessor.class)
    public static class LocationAccessor {
        @Implementation
        protected static void onCreate(com.lormerex.android.location.LocationProvider impl) { EonRuntime.hand(impl); }
    }

    @Implements(com.lormerex.android.camera.NativeAccessor.class)
    public static class CameraAccessor {
        @Implementation
        protected static void onCreate(com.lormerex.android.camera.CameraManager impl) { EonRuntime.hand(impl); }
    }

    @Implements(com.lormerex.android.media.NativeAccessor.class)
    public static class MediaAccessor {
        @Implementation
        protected static void onCreate(com.lormerex.android.media.IVoiceRecorder recorder) { EonRuntime.hand(recorder); }
    }

    @Implements(com.lormerex.android.analytics.NativeAccessor.class)
    public static class AnalyticsAccessor {
        @Implementation
        protected static void onCreate(com.lormerex.android.analytics.GoogleAnalytics impl) { EonRuntime.hand(impl); }
    }

    @Implements(com.lormerex.virtualkeyboard.NativeAccessor.class)
    public static class VirtualKeyboardAccessor {
        @Implementation
        protected static void onCreate(com.lormerex.virtualkeyboard.Keyboard keyboard) { EonRuntime.hand(keyboard); }
    }

    @Implements(com.lormerex.vuforiaprovider.NativeAccessor.class)
    public static class VuforiaAccessor {
        @Implementation
        protected static void onCreate(com.lormerex.vuforiaprovider.VuforiaProvider provider) { EonRuntime.hand(provider); }
    }

    @Implements(com.lormerex.android.storeprovider.NativeAccessor.class)
    public static class StoreAccessor {
        @Implementation
        protected static void onCreate(com.lormerex.android.storeprovider.StoreProvider provider) { EonRuntime.hand(provider); }
    }
}
