/*
 * Presents the native EON runtime to Java as an abstract API, and its nested CppProxy subclass
 * forwards every method to a private native method, passing a handle to native memory first.
 * Callers push settings and callbacks, then drive the simulation through load, start, resume and
 * pause, stop and unload, and the four void lifecycle calls report completion through the
 * RuntimeResultCallback they are given. Surface, activity, back-button, topic-event and input
 * calls are relayed the same way. The Java object keeps only the handle and a destroyed flag, and
 * loaded, started and resumed state and progress are read back from native code on each query.
 */
package com.lormerex.eon.embedding;

import android.view.Surface;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Bridge to the native EON runtime, implemented in C++ behind CppProxy.
 */
public abstract class NativeAndroidBridge
{
    /**
     * Implemented natively, so the runtime's native library has to be loaded before the first
     * call, or the call throws UnsatisfiedLinkError.
     */
    public static native NativeAndroidBridge create();

    /**
     * Shutdown the EON instance.
     */
    public abstract void shutdown();

    /**
     * Settings pass-in routines for the runtime settings.
     */
    public abstract void setRuntimeSettingBool(String key, boolean value);
    /**
     * RuntimeSettings.transferToNative picks among the Bool, Int and String setters from the text
     * of each value, so any one key reaches native code through exactly one of them.
     */
    public abstract void setRuntimeSettingInt(String key, int value);
    public abstract void setRuntimeSettingString(String key, String value);

    public abstract void setShowSplashScreen(boolean value);

    public abstract void setAutoResume(boolean autoResume);


    /**
     * Each setter hands the callback object to native code as the same reference, with no null
     * check on the Java side.
     */
    public abstract void setUpdateCallback(UpdateCallback callback);
    public abstract void setAutoPauseCallback(AutoPauseCallback callback);
    public abstract void setRenderReadyCallback(RenderReadyCallback callback);
    public abstract void setSimulationEventCallback(SimulationEventCallback callback);
    /**
     * Unlike the set methods above, this one also takes a topic, so native code receives a topic
     * and a callback as a pair.
     */
    public abstract void registerTopicEventCallback(String topic, TopicEventCallback callback);


    /**
     * Load a simulation from the given config path.
     */
    public abstract void load(String configPath, RuntimeResultCallback finishedCallback);

    /**
     * Calls unload on a loaded simulation.
     */
    public abstract void unload(RuntimeResultCallback finishedCallback);

    /**
     * Check if a simulation is currently loaded
     * @return True if the simulation is loaded.
     */
    public abstract boolean isLoaded();

    /**
     * Start the EON runtime.
     */
    public abstract void start(RuntimeResultCallback finishedCallback);

    /**
     * Stop the EON runtime.
     */
    public abstract void stop(RuntimeResultCallback finishedCallback);

    /**
     * Check if a simulation is currently running.
     * @return True if the simulation is running.
     */
    public abstract boolean isStarted();

    /**
     * Resume or pause the simulation.
     */
    public abstract void resume();
    public abstract void pause();

    /**
     * Check if a simulation is currently resumed.
     * @return True if the simulation is resumed.
     */
    public abstract boolean isResumed();

    /**
     * Only surfaceCreated passes a Surface; surfaceChanged and surfaceDestroyed send just the
     * handle, so no new Surface or size reaches native code on those events.
     */
    public abstract void surfaceCreated(Surface surface);
    public abstract void surfaceChanged();
    public abstract void surfaceDestroyed();

    /**
     * Activity callback used from the top-level activity/application.
     */
    public abstract void onWindowFocusChanged(boolean hasFocus);
    /**
     * onActivityResumed and onActivityPaused carry nothing beyond the handle, while onBackPressed
     * hands the native boolean back to its caller unchanged.
     */
    public abstract void onActivityResumed();
    public abstract void onActivityPaused();
    public abstract boolean onBackPressed();

    /*
     * Send String event data between the simulation/C++ world and
     * the Java Activity world.
     */
    public abstract void onStringEventToSimulation(String topic, String value);
    /**
     * Has the same topic and value shape as onStringEventToSimulation but maps to a separate
     * native method.
     */
    public abstract void onSendTopicEvent(String topic, String value);

    /*
     * Get the loading progress.
     */
    public abstract int getProgress();

    /**
     * Mouse/touch/buttons events.
     */
    public abstract void injectMouseEvent(int actionType, float x, float y, int buttonState);
    /**
     * Touch events carry a pointerId in the position where mouse events carry a button state.
     */
    public abstract void injectTouchEvent(int actionType, float x, float y, int pointerId);
    /**
     * Each gamepad method takes a playerId first, then a button code with an action, an x and y
     * pair for a joystick, or a single trigger value.
     */
    public abstract void injectGamepadButtonEvent(int playerId, int action, int button);
    public abstract void injectGamepadLeftJoystickEvent(int playerId, float x, float y);
    public abstract void injectGamepadRightJoystickEvent(int playerId, float x, float y);
    public abstract void injectGamepadLeftTriggerEvent(int playerId, float trigger);
    public abstract void injectGamepadRightTriggerEvent(int playerId, float trigger);

    /**
     * Holds one native handle for its whole life and forwards each abstract method to a private
     * native method whose first argument is that handle; the forwarding methods do no checks or
     * conversions of their own.
     */
    private static final class CppProxy extends NativeAndroidBridge
    {
        /**
         * Set once in the constructor and never reassigned, and since zero is refused there, every
         * live proxy carries a nonzero handle.
         */
        private final long nativeRef;
        /**
         * Shared by destroy and finalize so that nativeDestroy runs at most once per proxy,
         * whichever of the two gets there first.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);
        /**
         * Private, so a proxy can only be created from NativeAndroidBridge itself or from native
         * code through JNI.
         */
        private CppProxy(long nativeRef)
        {
            // A zero handle would be passed to every native call, so it is refused with a
            // RuntimeException before the proxy exists.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        public void destroy() {
            // Example: if app code and the finalizer call destroy at the same moment, getAndSet
            // lets exactly one of them read false and call nativeDestroy, and the other reads true
            // and does nothing.
            if (!this.destroyed.getAndSet(true))
                nativeDestroy(this.nativeRef);
        }
        /**
         * Runs on the garbage collector's finalizer thread once the proxy is unreachable,
         * releasing native memory if destroy was never called; after an explicit destroy it does
         * nothing more.
         */
        protected void finalize() throws java.lang.Throwable {
            destroy();
            super.finalize();
        }


        @Override
        public void shutdown()
        {
            // Changes no Java state: the destroyed flag stays false, so destroy or finalization
            // still calls nativeDestroy afterwards.
            native_shutdown(nativeRef);
        }

        @Override
        public void setRuntimeSettingBool(String key, boolean value)
        {
            native_setRuntimeSettingBool(nativeRef, key, value);
        }

        @Override
        public void setRuntimeSettingInt(String key, int value)
        {
            native_setRuntimeSettingInt(nativeRef, key, value);
        }

        @Override
        public void setRuntimeSettingString(String key, String value)
        {
            native_setRuntimeSettingString(nativeRef, key, value);
        }

        @Override
        public void setShowSplashScreen(boolean value)
        {
            native_setShowSplashScreen(nativeRef, value);
        }

        @Override
        public void setAutoResume(boolean autoResume)
        {
            native_setAutoResume(nativeRef, autoResume);
        }

        @Override
        public void setUpdateCallback(UpdateCallback callback)
        {
            native_setUpdateCallback(nativeRef, callback);
        }

        @Override
        public void setAutoPauseCallback(AutoPauseCallback callback)
        {
            native_setAutoPauseCallback(nativeRef, callback);
        }

        @Override
        public void setRenderReadyCallback(RenderReadyCallback callback)
        {
            native_setRenderReadyCallback(nativeRef, callback);
        }

        @Override
        public void setSimulationEventCallback(SimulationEventCallback callback)
        {
            native_setSimulationEventCallback(nativeRef, callback);
        }

        @Override
        public void registerTopicEventCallback(String topic,TopicEventCallback callback)
        {
            native_registerTopicEventCallback(nativeRef, topic, callback);
        }

        @Override
        public void load(String configPath, RuntimeResultCallback finishedCallback)
        {
            // load, unload, start and stop report their outcome through finishedCallback rather
            // than a return value, which is why they return void while isLoaded and isStarted
            // return booleans.
            native_load(nativeRef, configPath, finishedCallback);
        }

        @Override
        public void unload(RuntimeResultCallback finishedCallback)
        {
            native_unload(nativeRef, finishedCallback);
        }

        @Override
        public boolean isLoaded()
        {
            // Each query goes to native code, and the loaded, started and resumed states are never
            // cached in Java.
            return native_isLoaded(nativeRef);
        }

        @Override
        public void start(RuntimeResultCallback finishedCallback)
        {
            native_start(nativeRef, finishedCallback);
        }

        @Override
        public void stop(RuntimeResultCallback finishedCallback)
        {
            native_stop(nativeRef, finishedCallback);
        }

        @Override
        public boolean isStarted()
        {
            return native_isStarted(nativeRef);
        }

        @Override
        public void resume()
        {
            native_resume(nativeRef);
        }

        @Override
        public void pause()
        {
            native_pause(nativeRef);
        }

        @Override
        public boolean isResumed()
        {
            return native_isResumed(nativeRef);
        }

        @Override
        public void surfaceCreated(Surface surface)
        {
            native_surfaceCreated(nativeRef, surface);
        }

        @Override
        public void surfaceChanged()
        {
            native_surfaceChanged(nativeRef);
        }

        @Override
        public void surfaceDestroyed()
        {
            native_surfaceDestroyed(nativeRef);
        }

        @Override
        public void onWindowFocusChanged(boolean hasFocus)
        {
            native_onWindowFocusChanged(nativeRef, hasFocus);
        }

        @Override
        public void onActivityResumed()
        {
            native_onActivityResumed(nativeRef);
        }

        @Override
        public void onActivityPaused()
        {
            native_onActivityPaused(nativeRef);
        }

        @Override
        public boolean onBackPressed()
        {
            return native_onBackPressed(nativeRef);
        }

        @Override
        public void onStringEventToSimulation(String topic, String value)
        {
            native_onStringEventToSimulation(nativeRef, topic, value);
        }

        @Override
        public void onSendTopicEvent(String topic, String value)
        {
            native_onSendTopicEvent(nativeRef, topic, value);
        }

        @Override
        public int getProgress()
        {
            // Returned as the native int, with no clamping or scaling on the Java side.
            return native_getProgress(nativeRef);
        }

        @Override
        public void injectMouseEvent(int actionType, float x, float y, int buttonState)
        {
            // Coordinates and codes pass through without conversion or validation, so the caller
            // must already supply the values native code expects.
            native_injectMouseEvent(nativeRef, actionType, x, y, buttonState);
        }

        @Override
        public void injectTouchEvent(int actionType, float x, float y, int pointerId)
        {
            native_injectTouchEvent(nativeRef, actionType, x, y, pointerId);
        }

        @Override
        public void injectGamepadButtonEvent(int playerId, int action, int button)
        {
            // playerId is forwarded as given, so the caller decides which controller counts as
            // which player.
            native_injectGamepadButtonEvent(nativeRef, playerId, action, button);
        }

        @Override
        public void injectGamepadLeftJoystickEvent(int playerId, float x, float y)
        {
            native_injectGamepadLeftJoystickEvent(nativeRef, playerId, x, y);
        }

        @Override
        public void injectGamepadRightJoystickEvent(int playerId, float x, float y)
        {
            native_injectGamepadRightJoystickEvent(nativeRef, playerId, x, y);
        }

        @Override
        public void injectGamepadLeftTriggerEvent(int playerId, float trigger)
        {
            native_injectGamepadLeftTriggerEvent(nativeRef, playerId, trigger);
        }

        @Override
        public void injectGamepadRightTriggerEvent(int playerId, float trigger)
        {
            native_injectGamepadRightTriggerEvent(nativeRef, playerId, trigger);
        }

        /**
         * JNI binds each native method by class and method name unless it is registered
         * explicitly, so renaming one of these, or the CppProxy class, needs a matching native
         * change.
         */
        private native void nativeDestroy(long nativeRef);
        private native void native_shutdown(long nativeRef);
        private native void native_setRuntimeSettingBool(long nativeRef, String key, boolean value);
        private native void native_setRuntimeSettingInt(long nativeRef, String key, int value);
        private native void native_setRuntimeSettingString(long nativeRef, String key, String value);
        private native void native_setShowSplashScreen(long nativeRef, boolean value);
        private native void native_setAutoResume(long nativeRef, boolean autoResume);
        private native void native_setUpdateCallback(long nativeRef, UpdateCallback callback);
        private native void native_setAutoPauseCallback(long nativeRef, AutoPauseCallback callback);
        private native void native_setRenderReadyCallback(long nativeRef, RenderReadyCallback callback);
        private native void native_setSimulationEventCallback(long nativeRef, SimulationEventCallback callback);
        private native void native_registerTopicEventCallback(long nativeRef, String topic, TopicEventCallback callback);
        private native void native_load(long nativeRef, String configPath, RuntimeResultCallback finishedCallback);
        private native void native_unload(long nativeRef, RuntimeResultCallback finishedCallback);
        private native boolean native_isLoaded(long nativeRef);
        private native void native_start(long nativeRef, RuntimeResultCallback finishedCallback);
        private native void native_stop(long nativeRef, RuntimeResultCallback finishedCallback);
        private native boolean native_isStarted(long nativeRef);
        private native void native_resume(long nativeRef);
        private native void native_pause(long nativeRef);
        private native boolean native_isResumed(long nativeRef);
        private native void native_surfaceCreated(long nativeRef, Surface surface);
        private native void native_surfaceChanged(long nativeRef);
        private native void native_surfaceDestroyed(long nativeRef);
        private native void native_onWindowFocusChanged(long nativeRef, boolean hasFocus);
        private native void native_onActivityResumed(long nativeRef);
        private native void native_onActivityPaused(long nativeRef);
        private native boolean native_onBackPressed(long nativeRef);
        private native void native_onStringEventToSimulation(long nativeRef, String topic, String value);
        private native void native_onSendTopicEvent(long nativeRef, String topic, String value);
        private native int native_getProgress(long nativeRef);
        private native void native_injectMouseEvent(long nativeRef, int actionType, float x, float y, int buttonState);
        private native void native_injectTouchEvent(long nativeRef, int actionType, float x, float y, int pointerId);
        private native void native_injectGamepadButtonEvent(long nativeRef, int playerId, int action, int button);
        private native void native_injectGamepadLeftJoystickEvent(long nativeRef, int playerId, float x, float y);
        private native void native_injectGamepadRightJoystickEvent(long nativeRef, int playerId, float x, float y);
        private native void native_injectGamepadLeftTriggerEvent(long nativeRef, int playerId, float trigger);
        private native void native_injectGamepadRightTriggerEvent(long nativeRef, int playerId, float trigger);

    }
}
