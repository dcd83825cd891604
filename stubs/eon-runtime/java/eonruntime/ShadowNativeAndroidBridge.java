/*
 * Stand-in for the native factory of the EON runtime (NativeAndroidBridge.create in
 * libEONRuntime): a Robolectric shadow that returns a new StandInBridge.
 */
package eonruntime;

import com.lormerex.eon.embedding.NativeAndroidBridge;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NativeAndroidBridge.class)
public class ShadowNativeAndroidBridge {
    @Implementation
    protected static NativeAndroidBridge create() {
        return EonRuntime.newBridge();
    }
}
