/*
 * Stand-in for the native EON runtime behind NativeAndroidBridge (its CppProxy): what
 * NativeAndroidBridge.create() returns under Robolectric. It keeps the runtime's state (loaded,
 * started, resumed, progress, settings), loads a simulation only when the file exists, answers
 * through the callbacks it was given and records every call in EonRuntime. Nothing is drawn.
 */
package eonruntime;

import android.view.Surface;

import com.lormerex.eon.embedding.AutoPauseCallback;
import com.lormerex.eon.embedding.NativeAndroidBridge;
import com.lormerex.eon.embedding.RenderReadyCallback;
import com.lormerex.eon.embedding.RuntimeResultCallback;
import com.lormerex.eon.embedding.SimulationEventCallback;
import com.lormerex.eon.embedding.TopicEventCallback;
import com.lormerex.eon.embedding.UpdateCallback;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class StandInBridge extends NativeAndroidBridge {
    private final Map<String, Object> mSettings = new HashMap<>();
    private RenderReadyCallback mRenderReady;
    private SimulationEventCallback mSimulationEvents;
    private boolean mLoaded, mStarted, mResumed, mBackAnswer;
    private int mProgress;

    StandInBridge() { }

    /** Settings as the runtime received them: Boolean, Integer or String values. */
    public Map<String, Object> settings() { return mSettings; }

    /** An event sent by the simulation, delivered on the caller's thread; dropped with no listener. */
    public void fireSimulationEvent(String key, String value) {
        if (mSimulationEvents != null) mSimulationEvents.onStringEventFromSimulation(key, value);
    }

    /** What the simulation answers to the next back presses (default: not handled). */
    public void answerBack(boolean handled) { mBackAnswer = handled; }

    private static void record(String name, Object... args) { EonRuntime.record(name, args); }

    private static void result(RuntimeResultCallback callback, boolean success) {
        if (callback != null) callback.onResult(success);
    }

    @Override public void shutdown() {
        record("shutdown");
        mLoaded = mStarted = mResumed = false;
    }

    @Override public void setRuntimeSettingBool(String key, boolean value) { mSettings.put(key, value); }
    @Override public void setRuntimeSettingInt(String key, int value) { mSettings.put(key, value); }
    @Override public void setRuntimeSettingString(String key, String value) { mSettings.put(key, value); }
    @Override public void setShowSplashScreen(boolean value) { record("setShowSplashScreen", value); }
    @Override public void setAutoResume(boolean autoResume) { record("setAutoResume", autoResume); }

    @Override public void setUpdateCallback(UpdateCallback callback) { record("setUpdateCallback", callback); }
    @Override public void setAutoPauseCallback(AutoPauseCallback callback) { record("setAutoPauseCallback", callback); }
    @Override public void setRenderReadyCallback(RenderReadyCallback callback) { mRenderReady = callback; }
    @Override public void setSimulationEventCallback(SimulationEventCallback callback) { mSimulationEvents = callback; }
    @Override public void registerTopicEventCallback(String topic, TopicEventCallback callback) {
        record("registerTopicEventCallback", topic, callback);
    }

    /** Succeeds only when configPath names a readable file: progress 100, else negative. */
    @Override public void load(String configPath, RuntimeResultCallback finishedCallback) {
        record("load", configPath);
        File file = configPath == null ? null : new File(configPath);
        mLoaded = file != null && file.isFile() && file.canRead();
        mStarted = mResumed = false;
        mProgress = mLoaded ? 100 : -1;
        result(finishedCallback, mLoaded);
    }

    @Override public void unload(RuntimeResultCallback finishedCallback) {
        record("unload");
        boolean wasLoaded = mLoaded;
        mLoaded = mStarted = mResumed = false;
        mProgress = 0;
        result(finishedCallback, wasLoaded);
    }

    @Override public boolean isLoaded() { return mLoaded; }

    /** Starts (and resumes) a loaded simulation; fails when none is loaded. */
    @Override public void start(RuntimeResultCallback finishedCallback) {
        record("start");
        mStarted = mResumed = mLoaded;
        result(finishedCallback, mStarted);
    }

    @Override public void stop(RuntimeResultCallback finishedCallback) {
        record("stop");
        boolean wasStarted = mStarted;
        mStarted = mResumed = false;
        result(finishedCallback, wasStarted);
    }

    @Override public boolean isStarted() { return mStarted; }
    @Override public void resume() { mResumed = mStarted; }
    @Override public void pause() { mResumed = false; }
    @Override public boolean isResumed() { return mResumed; }

    /** The surface is ready to render into as soon as it exists. */
    @Override public void surfaceCreated(Surface surface) {
        record("surfaceCreated", surface);
        if (mRenderReady != null) mRenderReady.onRenderReady(true);
    }

    @Override public void surfaceChanged() { record("surfaceChanged"); }
    @Override public void surfaceDestroyed() { record("surfaceDestroyed"); }
    @Override public void onWindowFocusChanged(boolean hasFocus) { record("onWindowFocusChanged", hasFocus); }

    /** The simulation runs only while its activity is resumed. */
    @Override public void onActivityResumed() {
        record("onActivityResumed");
        mResumed = mStarted;
    }

    @Override public void onActivityPaused() {
        record("onActivityPaused");
        mResumed = false;
    }

    @Override public boolean onBackPressed() {
        record("onBackPressed");
        return mBackAnswer;
    }

    @Override public void onStringEventToSimulation(String topic, String value) {
        record("onStringEventToSimulation", topic, value);
    }

    @Override public void onSendTopicEvent(String topic, String value) { record("onSendTopicEvent", topic, value); }

    @Override public int getProgress() { return mProgress; }

    @Override public void injectMouseEvent(int actionType, float x, float y, int buttonState) {
        record("injectMouseEvent", actionType, x, y, buttonState);
    }

    @Override public void injectTouchEvent(int actionType, float x, float y, int pointerId) {
        record("injectTouchEvent", actionType, x, y, pointerId);
    }

    @Override public void injectGamepadButtonEvent(int playerId, int action, int button) {
        record("injectGamepadButtonEvent", playerId, action, button);
    }

    @Override public void injectGamepadLeftJoystickEvent(int playerId, float x, float y) {
        record("injectGamepadLeftJoystickEvent", playerId, x, y);
    }

    @Override public void injectGamepadRightJoystickEvent(int playerId, float x, float y) {
        record("injectGamepadRightJoystickEvent", playerId, x, y);
    }

    @Override public void injectGamepadLeftTriggerEvent(int playerId, float trigger) {
        record("injectGamepadLeftTriggerEvent", playerId, trigger);
    }

    @Override public void injectGamepadRightTriggerEvent(int playerId, float trigger) {
        record("injectGamepadRightTriggerEvent", playerId, trigger);
    }
}
