/*
 * Embeds the native runtime in a SurfaceView. The constructor builds Android-side providers for
 * camera, location, sensors, networking, keyboard and more, registers each with its native
 * accessor, pushes the asset properties into a NativeAndroidBridge and reads the view's XML
 * attributes. Afterwards most public methods forward to that bridge, and most listener and result
 * callbacks are wrapped so they run on the activity's UI thread. Surface, focus, touch and gamepad
 * events and the application's activity resume and pause callbacks go to the bridge and the
 * sensors. onDetachedFromWindow shuts the bridge down and clears it, so no bridge-backed method
 * may be called after detach.
 */
package com.lormerex.eon.embedding;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.net.http.HttpResponseCache;
import android.os.Bundle;
import android.os.StatFs;
import android.util.AttributeSet;
import android.util.Log;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.lormerex.android.camera.CameraManagerImpl;
import com.lormerex.android.location.LocationProviderImpl;
import com.lormerex.android.media.IVoiceRecorderImpl;
import com.lormerex.android.sensors.GameRotationSensor;
import com.lormerex.android.sensors.GyroFusionGameRotation;
import com.lormerex.android.sensors.GyroFusionRotation;
import com.lormerex.android.sensors.RotationSensor;
import com.lormerex.net.HttpImpl;
import com.lormerex.virtualkeyboard.VirtualKeyboardImpl;

import java.io.File;
import java.util.Properties;

public class EONView extends SurfaceView implements SurfaceHolder.Callback, Application.ActivityLifecycleCallbacks
{
    public interface OnEventListener {
        void onStringEventFromSimulation(String key, String value);
    }

    public interface OnTopicEventListener {
        void onEvent(String data);
    }

    public interface OnUpdateListener {
        void onUpdate(double time);
    }

    public interface OnAutoPauseListener {
        void onAutoPause();
    }

    public interface ResultCallback {
        void onResult(boolean success);
    }


    /**
     * Runs once when the class is first initialised, before any constructor, requesting each
     * native library in this order through Utilities.tryLoadLibrary.
     */
    static
    {
        Utilities.tryLoadLibrary("EONRuntime");
        Utilities.tryLoadLibrary("v8_libbase.cr");
        Utilities.tryLoadLibrary("v8.cr");
        Utilities.tryLoadLibrary("v8_libplatform.cr");
        Utilities.tryLoadLibrary("pocketsphinx_jni");
        Utilities.tryLoadLibrary("Vuforia");
        Utilities.tryLoadLibrary("ARWrapper");
    }

    /**
     * Adapts an OnEventListener to the bridge's callback type and re-posts each event through
     * runOnUiThread, so the listener runs on the UI thread whichever thread raised the event. The
     * context must be an Activity, or the cast in the constructor fails.
     */
    private class SimulationEventCallbackImpl extends SimulationEventCallback {
        private OnEventListener mCallback;
        private Activity mActivity;

        public SimulationEventCallbackImpl(Context context, OnEventListener callback) {
            mActivity = (Activity) context;
            this.mCallback = callback;
        }

        @Override
        public void onStringEventFromSimulation(final String key, final String value) {
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    mCallback.onStringEventFromSimulation(key, value);
                }
            });
        }
    }

    /**
     * Same UI-thread re-posting as the simulation-event adapter, for one topic's listener.
     */
    private class TopicEventCallbackImpl extends TopicEventCallback {
        private OnTopicEventListener mCallback;
        private Activity mActivity;

        public TopicEventCallbackImpl(Context context, OnTopicEventListener callback) {
            mActivity = (Activity) context;
            this.mCallback = callback;
        }

        @Override
        public void onEvent(final String data) {
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    mCallback.onEvent(data);
                }
            });
        }
    }

    /**
     * Re-posts each simulation-time update to the UI thread; the time is captured per call, so
     * queued updates keep their own values.
     */
    private class UpdateCallbackImpl extends UpdateCallback {
        private OnUpdateListener mCallback;
        private Activity mActivity;

        public UpdateCallbackImpl(Context context, OnUpdateListener callback) {
            mActivity = (Activity) context;
            this.mCallback = callback;
        }

        @Override
        public void onUpdate(final double simTime) {
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    mCallback.onUpdate(simTime);
                }
            });
        }
    }

    /**
     * Unlike the other adapters, this one calls the listener directly on whatever thread the
     * bridge uses, with no UI-thread hop.
     */
    private class AutoPauseCallbackImpl extends AutoPauseCallback {
        private OnAutoPauseListener mCallback;

        public AutoPauseCallbackImpl(OnAutoPauseListener callback) {
            this.mCallback = callback;
        }

        @Override
        public void onAutoPause() {
            this.mCallback.onAutoPause();
        }
    }

    /**
     * Wraps the completion callback of load, unload, start and stop so that its success flag is
     * delivered on the UI thread.
     */
    private class RuntimeResultCallbackImpl extends RuntimeResultCallback {
        private ResultCallback mCallback;
        private Activity mActivity;

        public RuntimeResultCallbackImpl(Context context, ResultCallback callback) {
            mActivity = (Activity) context;
            this.mCallback = callback;
        }

        @Override
        public void onResult(final boolean success) {
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    mCallback.onResult(success);
                }
            });
        }
    }

    /**
     * Routes the bridge's render-ready notification back to onRenderReady on the owning view,
     * which drives autostart.
     */
    private class RenderReadyCallbackImpl extends RenderReadyCallback {

        EONView mView;
        Activity mActivity;

        public RenderReadyCallbackImpl(EONView view) {
            mView = view;
        }

        @Override
        public void onRenderReady(boolean isReady) {
            mView.onRenderReady(isReady);
        }
    }

    /**
     * Caps for the HTTP cache: at most 5% of the volume's total space and 70% of its free space,
     * whichever is smaller.
     */
    private final static float MAX_TOTAL_SPACE_PERCENTAGE = 0.05f;
    private final static float MAX_AVAILABLE_SPACE_PERCENTAGE = 0.7f;

    private static final String LOGTAG = "EON.Java.EONView";

    private HttpConnectionFactoryImpl mHttpConnectionFactory;
    private RotationSensor mRotationSensor;
    private GameRotationSensor mGameRotationSensor;
    private GyroFusionRotation mGyroFusionRotation;
    private GyroFusionGameRotation mGyroFusionGameRotation;
    private LocationProviderImpl mLocationProvider;
    private IVoiceRecorderImpl mIVoiceRecorderImpl;

    // Set in the XML
    private boolean mAutostart = true;
    /**
     * Cached copy of the splash flag; setShowSplashScreen keeps it and the bridge in step.
     */
    private boolean mShowSplashScreen;
    /**
     * Replaced only by a path that readAndSetCustomAttributes has checked to be an existing file;
     * autostart loads whatever value is held here.
     */
    private String mSimulationFile = "";

    private Context mContext;
    private NativeAndroidBridge mNativeBridge;
    private VoIPWrapper mVoIP;
    private Properties mProperties;

    /**
     * Cleared after the first ready notification that triggers autostart, so the simulation is
     * loaded and started at most once per view.
     */
    private boolean mFirstRenderReady = true;

    /**
     * The context is cast to Activity several times below, so the view must be inflated with an
     * Activity. Properties are read first because several providers take them. Settings go to the
     * native side only after every accessor is registered. Attributes are read last because
     * setShowSplashScreen needs the bridge. An invalid simulationFile attribute makes this
     * constructor throw.
     */
    public EONView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        SurfaceHolder holder = getHolder();
        // The surface lifecycle reaches the bridge through surfaceCreated, surfaceChanged and
        // surfaceDestroyed.
        holder.addCallback(this);
        setFocusable(true);

        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(this);

        mContext = context;

        RuntimeSettings settings = new RuntimeSettings();
        mProperties = settings.readFromAssetStore(mContext.getAssets(), "EONViewer.properties");

        com.lormerex.system.PlatformAccessor platformAccessor = new com.lormerex.system.PlatformAccessorImpl((Activity) mContext, mProperties);
        // Each provider is paired with its native accessor's static onCreate so that the native
        // side can reach it.
        com.lormerex.system.NativeAccessor.onCreate(platformAccessor);

        mNativeBridge = NativeAndroidBridge.create();

        mVoIP = new VoIPWrapper(mContext, mProperties);
        mIVoiceRecorderImpl = new IVoiceRecorderImpl(mContext, platformAccessor.getPermissionProvider());
        mHttpConnectionFactory = new HttpConnectionFactoryImpl((Activity) mContext);
        com.lormerex.android.net.HttpConnectionNativeAccessor.onCreate(mHttpConnectionFactory);
        mLocationProvider = new LocationProviderImpl(mContext, platformAccessor.getPermissionProvider());
        com.lormerex.android.location.NativeAccessor.onCreate(mLocationProvider);

        com.lormerex.android.camera.CameraManagerImpl camImpl = new CameraManagerImpl(mContext, platformAccessor.getPermissionProvider());
        com.lormerex.android.camera.NativeAccessor.onCreate(camImpl);

        IVoiceRecorderImpl voiceImpl = new IVoiceRecorderImpl(mContext, platformAccessor.getPermissionProvider());
        com.lormerex.android.media.NativeAccessor.onCreate(voiceImpl);

        HttpImpl httpImpl = new HttpImpl();
        com.lormerex.net.NativeAccessor.onCreate(httpImpl);

        GoogleAnalyticsWrapper.onCreate(mContext, mProperties);

        VirtualKeyboardImpl vkImpl = new VirtualKeyboardImpl(mContext);
        com.lormerex.virtualkeyboard.NativeAccessor.onCreate(vkImpl);

        StoreProviderWrapper.onCreate(mContext, mProperties);

        mRotationSensor = new RotationSensor(mContext);
        mGameRotationSensor = new GameRotationSensor(mContext);
        mGyroFusionRotation = new GyroFusionRotation(mContext);
        mGyroFusionGameRotation = new GyroFusionGameRotation(mContext);

        com.lormerex.sensors.PlatformAccessorImpl sensorAccessor = new com.lormerex.sensors.PlatformAccessorImpl((Activity) mContext, mProperties);
        com.lormerex.sensors.NativeAccessor.onCreate(sensorAccessor);
        sensorAccessor.initialize();

        com.lormerex.vuforiaprovider.VuforiaProviderImpl vuforiaImpl = new com.lormerex.vuforiaprovider.VuforiaProviderImpl((Activity) mContext, mProperties);
        com.lormerex.vuforiaprovider.NativeAccessor.onCreate(vuforiaImpl);

        // Transfers the asset properties to the native runtime through the bridge created above.
        settings.transferToNative(mProperties, mNativeBridge);

        // Render readiness arrives later through RenderReadyCallbackImpl and starts the autostart
        // path in onRenderReady.
        mNativeBridge.setRenderReadyCallback(new RenderReadyCallbackImpl(this));

        setupResponseCache();

        // Extract resources from the asset store
        ResourceExtractor extractor = new ResourceExtractor();
        extractor.extractResources((Activity) context, mProperties);

        readAndSetCustomAttributes(attrs);
    }

    /**
     * A null listener passes null to the bridge; otherwise a fresh UI-thread adapter is handed
     * over on each call. The same null rule holds for the other setters and for load, unload,
     * start and stop.
     */
    public void setOnEventListener(OnEventListener eventListener) {
        SimulationEventCallback realEventListener = (eventListener != null) ? new SimulationEventCallbackImpl(mContext, eventListener) : null;
        mNativeBridge.setSimulationEventCallback(realEventListener);
    }

    /**
     * Listeners are registered per topic name; the topic string is passed to the bridge unchanged.
     */
    public void registerOnTopicEventListener(String topic, OnTopicEventListener eventListener) {
        TopicEventCallback realTopicEventListener = (eventListener != null) ? new TopicEventCallbackImpl(mContext, eventListener) : null;
        mNativeBridge.registerTopicEventCallback(topic, realTopicEventListener);
    }

    public void setOnUpdateListener(OnUpdateListener updateListener) {
        UpdateCallback realUpdateListener = (updateListener != null) ? new UpdateCallbackImpl(mContext, updateListener) : null;
        mNativeBridge.setUpdateCallback(realUpdateListener);
    }

    /**
     * The auto-pause listener is wrapped without a UI-thread hop; see AutoPauseCallbackImpl.
     */
    public void setOnAutoPauseListener(OnAutoPauseListener autoPauseListener) {
        AutoPauseCallback callback = (autoPauseListener!= null) ? new AutoPauseCallbackImpl(autoPauseListener) : null;
        mNativeBridge.setAutoPauseCallback(callback);
    }

    public void sendStringEventToSimulation(String key, String value) {
        mNativeBridge.onStringEventToSimulation(key, value);
    }

    public void sendTopicEvent(String topic, String data) {
        mNativeBridge.onSendTopicEvent(topic, data);
    }

    /**
     * Returns the bridge's answer unchanged; the hosting activity decides what a false result
     * means.
     */
    public boolean onBackPressed() {
       return mNativeBridge.onBackPressed();
    }

    public boolean getAutostartSimulation() {
        return mAutostart;
    }

    public String getSimulationFile() {
        return mSimulationFile;
    }

    /**
     * Stores the flag and pushes it to the bridge; the constructor calls this with the XML value,
     * which defaults to true.
     */
    public void setShowSplashScreen(boolean splash) {
        mShowSplashScreen = splash;
        mNativeBridge.setShowSplashScreen(mShowSplashScreen);
    }

    public boolean getShowSplashScreen() {
        return mShowSplashScreen;
    }


    /**
     * The result callback, if any, fires on the UI thread with the load outcome; onRenderReady
     * calls this with the XML path and no callback.
     */
    public void load(String path, ResultCallback callback) {
        RuntimeResultCallback realCallback = (callback != null) ? new RuntimeResultCallbackImpl(mContext, callback) : null;
        mNativeBridge.load(path, realCallback);
    }

    public void unload(ResultCallback callback) {
        RuntimeResultCallback realCallback = (callback != null) ? new RuntimeResultCallbackImpl(mContext, callback) : null;
        mNativeBridge.unload(realCallback);
    }

    public boolean isLoaded() {
        return mNativeBridge.isLoaded();
    }

    public void start(ResultCallback callback) {
        RuntimeResultCallback realCallback = (callback != null) ? new RuntimeResultCallbackImpl(mContext, callback) : null;
        mNativeBridge.start(realCallback);
    }

    public void stop(ResultCallback callback) {
        RuntimeResultCallback realCallback = (callback != null) ? new RuntimeResultCallbackImpl(mContext, callback) : null;
        mNativeBridge.stop(realCallback);
    }

    public boolean isStarted() {
        return mNativeBridge.isStarted();
    }

    public void resume() {
        mNativeBridge.resume();
    }

    public void pause() {
        mNativeBridge.pause();
    }

    public boolean isResumed() {
        return mNativeBridge.isResumed();
    }

    /**
     * Forwards the bridge's progress value; App polls it, treating 100 or more as finished and a
     * negative value as an error state.
     */
    public int getLoadingProgress() {
        return mNativeBridge.getProgress();
    }

    /**
     * Order matters: the lifecycle and surface callbacks are removed before the bridge is shut
     * down and cleared, so no later resume, pause or surface event reaches a null bridge. The HTTP
     * response cache is process-wide, so it is only flushed here, not removed.
     */
    @Override
    protected void onDetachedFromWindow() {
        ((Application) mContext.getApplicationContext()).unregisterActivityLifecycleCallbacks(this);

        SurfaceHolder holder = getHolder();
        holder.removeCallback(this);

        mVoIP.Offline();

        mHttpConnectionFactory.deleteSessionDownloads();
        mNativeBridge.shutdown();
        mNativeBridge = null;

        flushResponseCache();
        mContext = null;
        super.onDetachedFromWindow();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility)
    {
        super.onWindowVisibilityChanged(visibility);
    }

    /**
     * Gamepad, joystick and D-pad motion is consumed here, with history samples replayed oldest
     * first and then the current sample. Example: a batch with history size 3 injects positions 0,
     * 1 and 2, then -1. Other sources fall through to the default handling.
     */
    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        if (isGameDeviceEvent(event.getSource())) {
            // Process all historical movement samples in the batch
            final int historySize = event.getHistorySize();

            // Process the movements starting from the
            // earliest historical position in the batch
            for (int i = 0; i < historySize; i++) {
                injectGamepadJoystickEvent(event, i);
            }

            // Process the current movement sample in the batch (position -1)
            injectGamepadJoystickEvent(event, -1);
            return true;
        }

        return super.onGenericMotionEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Only touchscreen and touchpad sources are forwarded; other sources get the default view
        // handling.
        if (isTouchDeviceEvent(event.getSource())) {
            final int action = event.getAction();
            final int actionMasked = action & MotionEvent.ACTION_MASK;

            switch (actionMasked) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_CANCEL:
                {
                    // The changed pointer's index sits in the action's upper bits. Example: a
                    // second finger going down gives action 0x0105, so the masked action is 5
                    // (ACTION_POINTER_DOWN) and the index is 1. The bridge then receives that
                    // pointer's coordinates and its id.
                    final int index = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    mNativeBridge.injectTouchEvent(actionMasked, event.getX(index), event.getY(index), event.getPointerId(index));
                    return true;
                }

                case MotionEvent.ACTION_MOVE:
                {
                    // A move event carries every pointer's position, so each pointer is injected
                    // with the same move action.
                    final int pointerCount = event.getPointerCount();
                    for (int i = 0; i < pointerCount; i++) {
                        mNativeBridge.injectTouchEvent(actionMasked, event.getX(i), event.getY(i), event.getPointerId(i));
                    }
                    return true;
                }

                default:
                    // Any other masked action is reported as not consumed.
                    return false;
            }
        }

        return super.onTouchEvent(event);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Hands the new Surface to the bridge; surfaceChanged below forwards only the event, not
        // the format or size.
        mNativeBridge.surfaceCreated(holder.getSurface());
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        mNativeBridge.surfaceChanged();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mNativeBridge.surfaceDestroyed();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Window focus is forwarded after the view's own handling.
        mNativeBridge.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    /**
     * Registered on the Application, so this fires for every activity in the app, not only the
     * hosting one, and the argument is ignored. The bridge resumes first and the sensors and
     * location start after it. onActivityPaused mirrors this by stopping them before it pauses the
     * bridge.
     */
    @Override
    public void onActivityResumed(Activity activity)
    {
        mNativeBridge.onActivityResumed();

        mGameRotationSensor.activityStart();
        mGyroFusionGameRotation.activityStart();
        mGyroFusionRotation.activityStart();
        mLocationProvider.activityStart();
        mRotationSensor.activityStart();
    }

    @Override
    public void onActivityPaused(Activity activity)
    {
        mGameRotationSensor.activityStop();
        mGyroFusionGameRotation.activityStop();
        mGyroFusionRotation.activityStop();
        mLocationProvider.activityStop();
        mRotationSensor.activityStop();

        mNativeBridge.onActivityPaused();
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    public void onRenderReady(boolean isReady) {
        // Example: with autoStart true, the first true notification loads and starts
        // mSimulationFile with no callbacks and clears the flag; later notifications and any false
        // one do nothing. With autoStart false the flag stays set, but nothing ever runs.
        if (isReady && mAutostart && mFirstRenderReady) {
            if (mAutostart) {
                load(mSimulationFile, null);
                start(null);
            }
            mFirstRenderReady = false;
        }
    }

    private void setupResponseCache() {
        // The cache is installed process-wide, so a second view finds the first one's cache and
        // only logs its size. If installation throws, the exception is printed and HTTP requests
        // run without this cache.
        HttpResponseCache cache = HttpResponseCache.getInstalled();
        if (null == cache) {
            File httpCacheDir = new File(mContext.getCacheDir(), "http");
            // The size is derived from the volume that holds the app cache directory; see
            // calculateCacheSize.
            long httpCacheSize = calculateCacheSize(mContext.getCacheDir());

            try {
                HttpResponseCache.install(httpCacheDir, httpCacheSize);
            }
            catch (Exception httpResponseCacheNotAvailable) {
                httpResponseCacheNotAvailable.printStackTrace();
            }

        } else {
            Log.i(LOGTAG, String.format("Cache already installed with size %d", cache.size()));
        }
    }

    /**
     * Takes the smaller of 70% of free space and 5% of total space on the volume holding dir.
     * Example: 10 GB free and 32 GB total give min(7 GB, 1.6 GB) = 1.6 GB. The products are
     * computed in float, so large sizes are approximate before the cast back to long.
     */
    static long calculateCacheSize(File dir) {
        long result = 0;
        try {
            StatFs blocks = new StatFs(dir.getAbsolutePath());
            long bytesPerBlock = blocks.getBlockSizeLong();

            long availableCacheSpace = blocks.getAvailableBlocksLong() * bytesPerBlock;

            long totalCacheSpace = blocks.getBlockCountLong() * bytesPerBlock;

            result = (long)Math.min(availableCacheSpace * MAX_AVAILABLE_SPACE_PERCENTAGE,
                                    totalCacheSpace * MAX_TOTAL_SPACE_PERCENTAGE);

            Log.d(LOGTAG, String.format("Using cache size of %d, based on %d available bytes and %d total bytes", result, availableCacheSpace, totalCacheSpace));

        } catch (java.lang.IllegalArgumentException e) {
            // Blocks aren't valid; fall back to a zero cache size.
        }
        return result;
    }

    /**
     * Forces buffered cache operations to the file system if a cache is installed; the cache
     * itself stays installed for the process.
     */
    protected void flushResponseCache() {
        HttpResponseCache cache = HttpResponseCache.getInstalled();
        if (null != cache) {
            cache.flush();
        }
    }

    /**
     * Treats magnitudes below 0.0001 as zero; this decides when a stick axis is idle and the hat
     * axis should be read instead.
     */
    boolean isFloatZero(float value)
    {
        return StrictMath.abs(value) < 1.0E-04;
    }

    /**
     * The left stick reads X and Y and falls back to the hat axes when the stick is centred, so a
     * D-pad hat drives the left stick. The right stick reads Z and RZ, falling back to RX and RY.
     * Example: stick X 0 with hat X -1 sends x = -1. Triggers are sent as read, and every event
     * targets controller 0.
     */
    void injectGamepadJoystickEvent(MotionEvent event, int historyPos)
    {
        float x = getCenteredAxis(event, MotionEvent.AXIS_X, historyPos);
        if (isFloatZero(x)) { x = getCenteredAxis(event, MotionEvent.AXIS_HAT_X, historyPos); }

        float y = getCenteredAxis(event, MotionEvent.AXIS_Y, historyPos);
        if (isFloatZero(y)) { y = getCenteredAxis(event, MotionEvent.AXIS_HAT_Y, historyPos); }

        mNativeBridge.injectGamepadLeftJoystickEvent(0, x, y);

        x = getCenteredAxis(event, MotionEvent.AXIS_Z, historyPos);
        if (isFloatZero(x)) { x = getCenteredAxis(event, MotionEvent.AXIS_RX, historyPos); }

        y = getCenteredAxis(event, MotionEvent.AXIS_RZ, historyPos);
        if (isFloatZero(y)) { y = getCenteredAxis(event, MotionEvent.AXIS_RY, historyPos); }

        mNativeBridge.injectGamepadRightJoystickEvent(0, x, y);

        x = getCenteredAxis(event, MotionEvent.AXIS_LTRIGGER, historyPos);
        mNativeBridge.injectGamepadLeftTriggerEvent(0, x);

        x = getCenteredAxis(event, MotionEvent.AXIS_RTRIGGER, historyPos);
        mNativeBridge.injectGamepadRightTriggerEvent(0, x);
    }

    /**
     * A negative historyPos selects the current sample, otherwise the given history entry; both
     * reads use pointer index 0.
     */
    float getAxisValue(MotionEvent event, int axis, int historyPos)
    {
        if (historyPos < 0) {
            return event.getAxisValue(axis, 0);
        } else {
            return event.getHistoricalAxisValue(axis, 0, historyPos);
        }
    }

    /**
     * Readings inside the axis's flat range, or on an axis the device does not report, come back
     * as 0. Example: a flat of 0.1 turns a reading of 0.05 into 0 but passes 0.3 through
     * unchanged.
     */
    private static float getCenteredAxis(MotionEvent event, int axis, int historyPos)
    {
        InputDevice device = event.getDevice();
        InputDevice.MotionRange range = device.getMotionRange(axis, event.getSource());

        if (null != range) {
            float flat = range.getFlat();
            float value = historyPos < 0
                    ? event.getAxisValue(axis)
                    : event.getHistoricalAxisValue(axis, historyPos);

            if (Math.abs(value) > flat) {
                return value;
            }
        }
        return 0;
    }

    /**
     * Reads autoStart and showSplashScreen, both defaulting to true, and simulationFile. A
     * relative simulationFile is resolved under the app's files directory, so scenes/a.x becomes
     * the files directory path plus /scenes/a.x. A path that is not an existing regular file
     * throws and fails view inflation, and the finally block still recycles the TypedArray.
     */
    private void readAndSetCustomAttributes(AttributeSet attrs) {
        TypedArray a = mContext.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.EONView,
                0, 0);

        try {
            mAutostart = a.getBoolean(R.styleable.EONView_autoStart, true);

            String simulationFile = a.getString(R.styleable.EONView_simulationFile);
            if (simulationFile != null) {
                String fullPath = simulationFile;
                if (!(new File(fullPath).isAbsolute())) {
                    fullPath = mContext.getFilesDir().getPath() + "/" + simulationFile;
                }

                File fd = new File(fullPath);
                if (fd.exists() && fd.isFile()) {
                    mSimulationFile = fullPath;
                }
                else {
                    throw new RuntimeException("Custom attribute simulationFile does not point to a valid file");
                }
            }

            setShowSplashScreen(a.getBoolean(R.styleable.EONView_showSplashScreen, true));
        }
        finally {
            a.recycle();
        }

    }

    boolean isGameDeviceEvent(int source)
    {
        // Each source constant combines a class bit with device bits, so all of its bits must be
        // present, not just any overlap.
        return (source & InputDevice.SOURCE_DPAD) == InputDevice.SOURCE_DPAD
                || (source & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK
                || (source & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD;
    }

    // For possible future use
    boolean isGearVrDeviceEvent(int source)
    {
        return (source & InputDevice.SOURCE_MOUSE) == InputDevice.SOURCE_MOUSE;
    }

    boolean isTouchDeviceEvent(int source)
    {
        // Same full-mask test for touchscreen and touchpad sources; onTouchEvent forwards only
        // events that pass it.
        return (source & InputDevice.SOURCE_TOUCHSCREEN) == InputDevice.SOURCE_TOUCHSCREEN
                || (source & InputDevice.SOURCE_TOUCHPAD) == InputDevice.SOURCE_TOUCHPAD;
    }
}
