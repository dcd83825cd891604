/*
 * Stand-in for the native EON runtime (libEONRuntime and the libraries loaded with it: a renderer,
 * not rebuilt here). Robolectric shadows (listed in src/test/resources/robolectric.properties)
 * replace the project's native methods; this class keeps what they receive for the current run:
 * the Java objects handed over through the NativeAccessor.onCreate methods (so a test can call
 * them as the runtime would), every call recorded by name, and the last bridge created.
 * The state belongs to one application: a new Robolectric application starts it empty.
 */
package eonruntime;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class EonRuntime {
    private static Application sApplication;
    private static final List<Object> sHanded = new ArrayList<>();
    private static final Map<String, List<Object[]>> sCalls = new HashMap<>();
    private static StandInBridge sBridge;

    private EonRuntime() { }

    private static void forCurrentApplication() {
        Application application = RuntimeEnvironment.getApplication();
        if (application != sApplication) {
            sApplication = application;
            sHanded.clear();
            sCalls.clear();
            sBridge = null;
        }
    }

    /** The object last handed to the runtime that is a {@code type}, or null. */
    public static synchronized <T> T handed(Class<T> type) {
        forCurrentApplication();
        for (int i = sHanded.size() - 1; i >= 0; i--) {
            if (type.isInstance(sHanded.get(i))) return type.cast(sHanded.get(i));
        }
        return null;
    }

    /** The arguments of each call of {@code name} so far, oldest first. */
    public static synchronized List<Object[]> calls(String name) {
        forCurrentApplication();
        List<Object[]> calls = sCalls.get(name);
        return calls == null ? Collections.<Object[]>emptyList() : new ArrayList<>(calls);
    }

    /** The bridge that NativeAndroidBridge.create() returned last, or null. */
    public static synchronized StandInBridge bridge() {
        forCurrentApplication();
        return sBridge;
    }

    static synchronized void hand(Object object) {
        forCurrentApplication();
        sHanded.add(object);
    }

    static synchronized void record(String name, Object... args) {
        forCurrentApplication();
        sCalls.computeIfAbsent(name, k -> new ArrayList<>()).add(args);
    }

    static synchronized StandInBridge newBridge() {
        forCurrentApplication();
        sBridge = new StandInBridge();
        return sBridge;
    }
}
