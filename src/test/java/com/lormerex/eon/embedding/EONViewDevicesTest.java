/*
 * Tests the device objects an App's EONView hands to the runtime: rotation sensors, cameras, media
 * players, the voice recorder and location. Each test fakes the hardware with Robolectric shadows,
 * then gets the handed object through EonRuntime.handed and calls it as the runtime would. The
 * callbacks the runtime received are read from EonRuntime.calls. The sensor, camera, recorder and
 * location tests need start() so the activity exists. The media player tests build their own
 * NativeMediaPlayerManager and move time forward with the main looper. Permissions are granted on
 * the shadow application, and requested() checks that the permission provider made a request.
 */
package com.lormerex.eon.embedding;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Looper;

import com.lormerex.android.camera.CameraManager;
import com.lormerex.android.media.IVoiceRecorder;
import com.lormerex.android.media.NativeMediaPlayer;
import com.lormerex.android.media.NativeMediaPlayerManager;
import com.lormerex.android.media.RecordingStatus;
import com.lormerex.android.sensors.GameRotationSensor;
import com.lormerex.android.sensors.GyroFusionGameRotation;
import com.lormerex.android.sensors.GyroFusionRotation;
import com.lormerex.android.sensors.RotationSensor;
import com.lormerex.app.App;
import com.lormerex.device.DeviceTestRunner;
import com.lormerex.system.PlatformAccessor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import eonruntime.EonRuntime;

/** The device objects that EONView creates for the runtime, called as the runtime calls them. */
@RunWith(DeviceTestRunner.class)
public class EONViewDevicesTest {
    private ActivityController<App> controller;

    /**
     * setup() runs the whole create, start, resume and visible lifecycle, so the runtime has its
     * device objects when this returns. The controller is kept so a test can pause the activity
     * later.
     */
    private App start() {
        controller = Robolectric.buildActivity(App.class,
                new Intent(RuntimeEnvironment.getApplication(), App.class)).setup();
        return controller.get();
    }

    /**
     * Registers fake sensors of the given types on the application's SensorManager. The tests call
     * this before start() so the sensor objects find their hardware.
     */
    private static SensorManager sensors(int... types) {
        SensorManager manager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        for (int type : types) shadowOf(manager).addSensor(ShadowSensor.newInstance(type));
        return manager;
    }

    /**
     * Builds one event for the default sensor of the type, with a timestamp in nanoseconds, and
     * delivers it to every registered listener.
     */
    private static void send(SensorManager manager, int type, long time, float... values) {
        shadowOf(manager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(manager.getDefaultSensor(type)).setTimestamp(time).setValues(values).build());
    }

    /** Rotation vector of a turn about z by twice the half angle. */
    private static float[] turn(double half) {
        // Android rotation vectors are ordered x, y, z, w. A turn of angle 2h about z is (0, 0,
        // sin h, cos h), so turn(π/4) is a 90° turn.
        return new float[]{0, 0, (float) Math.sin(half), (float) Math.cos(half)};
    }

    private static void grant(String permission) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
    }

    private static boolean requested(String permission) {
        // A request object exists once the provider has asked for the permission; null means it
        // never asked.
        return EonRuntime.handed(PlatformAccessor.class).getPermissionProvider().getPermissionRequest(permission) != null;
    }

    @Test
    public void rotationSensorsHandTheDeviceRotationToTheRuntime() {
        // All three hardware types are present, so all four rotation objects report that they are
        // available, both gyro fusion ones included.
        SensorManager manager = sensors(Sensor.TYPE_ROTATION_VECTOR, Sensor.TYPE_GAME_ROTATION_VECTOR, Sensor.TYPE_GYROSCOPE);
        start();
        RotationSensor rotation = EonRuntime.handed(RotationSensor.class);
        GameRotationSensor game = EonRuntime.handed(GameRotationSensor.class);
        GyroFusionRotation fusion = EonRuntime.handed(GyroFusionRotation.class);
        GyroFusionGameRotation fusionGame = EonRuntime.handed(GyroFusionGameRotation.class);
        assertTrue(rotation.isAvailable() && game.isAvailable() && fusion.isAvailable() && fusionGame.isAvailable());
        rotation.setEnabled(true);
        game.setEnabled(true);
        fusion.setEnabled(true);
        fusionGame.setEnabled(true);

        // the device is turned 90 degrees about z, then turns at 10 rad/s for 0.1 s
        double half = Math.PI / 4 + 0.5;
        // The start is a half angle of π/4, a 90° turn. Turning at 10 rad/s for 0.1 s adds 1 rad,
        // which is 0.5 on the half angle. So every sensor should end at π/4 + 0.5 ≈ 1.285.
        for (int type : new int[]{Sensor.TYPE_ROTATION_VECTOR, Sensor.TYPE_GAME_ROTATION_VECTOR}) {
            // Both rotation vector sensors report the starting 90° turn at t = 1 s.
            send(manager, type, 1_000_000_000L, turn(Math.PI / 4));
        }
        // The gyro samples are 0.1 s apart at 10 rad/s about z. That gives the 1 rad the fusion
        // sensors must add to the 90° start.
        send(manager, Sensor.TYPE_GYROSCOPE, 1_000_000_000L, 0, 0, 10);
        for (int type : new int[]{Sensor.TYPE_ROTATION_VECTOR, Sensor.TYPE_GAME_ROTATION_VECTOR}) {
            // At 1.1 s the two rotation vector sensors report the final turn directly.
            send(manager, type, 1_100_000_000L, turn(half));
        }
        send(manager, Sensor.TYPE_GYROSCOPE, 1_100_000_000L, 0, 0, 10);
        for (String sensor : new String[]{"RotationSensor", "GameRotationSensor", "GyroFusionRotation", "GyroFusionGameRotation"}) {
            List<Object[]> calls = EonRuntime.calls(sensor + ".rotationChanged");
            // Only the latest call is checked, because earlier events also reached the runtime.
            // Its fields are the time, then w, x, y and z.
            Object[] wxyz = calls.get(calls.size() - 1);
            assertEquals(sensor, 1_100_000_000L, wxyz[0]);
            // Each sensor must end at the same quaternion in w, x, y, z order, within 1e-4 per
            // part. For example, w = cos 1.285 ≈ 0.28 and z = sin 1.285 ≈ 0.96.
            assertArrayEquals(sensor, new float[]{(float) Math.cos(half), 0, 0, (float) Math.sin(half)},
                    new float[]{(float) wxyz[1], (float) wxyz[2], (float) wxyz[3], (float) wxyz[4]}, 1e-4f);
        }

        // Disabling one sensor removes only that sensor's listener. Pausing the activity removes
        // every sensor listener.
        rotation.setEnabled(false);
        assertFalse(shadowOf(manager).hasListener(rotation));
        assertTrue(shadowOf(manager).hasListener(game));
        controller.pause();
        assertTrue(shadowOf(manager).getListeners().isEmpty());
    }

    @Test
    public void aSensorLackingItsHardwareIsUnavailableAndNeverListens() {
        // Only rotation vector hardware exists. Without a gyroscope or a game rotation vector, the
        // other three objects are unavailable.
        SensorManager manager = sensors(Sensor.TYPE_ROTATION_VECTOR);
        start();
        GyroFusionRotation fusion = EonRuntime.handed(GyroFusionRotation.class);
        assertTrue(EonRuntime.handed(RotationSensor.class).isAvailable());
        assertFalse(fusion.isAvailable() || EonRuntime.handed(GameRotationSensor.class).isAvailable()
                || EonRuntime.handed(GyroFusionGameRotation.class).isAvailable());
        // Enabling an unavailable sensor must not register a listener.
        fusion.setEnabled(true);
        assertFalse(shadowOf(manager).hasListener(fusion));
    }

    @Test
    public void cameraStreamsPreviewFramesToTheRuntime() {
        // Adds three cameras, each under the next free id. The second back camera is named with a
        // suffix, "Back Camera 1", and the first back camera is the default.
        for (int facing : new int[]{Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT, Camera.CameraInfo.CAMERA_FACING_BACK}) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            ShadowCamera.addCameraInfo(Camera.getNumberOfCameras(), info);
        }
        start();
        CameraManager cameras = EonRuntime.handed(CameraManager.class);
        assertEquals(new HashSet<>(Arrays.asList("Back Camera", "Front Camera", "Back Camera 1")),
                new HashSet<>(cameras.getAvailableCameras()));
        assertEquals("Back Camera", cameras.getDefaultCamera());

        // Without the camera permission, opening fails and a permission request is made. After the
        // permission is granted, the same call succeeds.
        assertFalse(cameras.openCamera("Back Camera"));
        assertTrue(requested(Manifest.permission.CAMERA));
        grant(Manifest.permission.CAMERA);
        assertTrue(cameras.openCamera("Back Camera"));
        assertTrue(cameras.getVideoSizes("Back Camera").contains(Arrays.asList(640, 480)));
        assertTrue(cameras.setVideoSize("Back Camera", 640, 480));
        assertTrue(cameras.setTextureID("Back Camera", 7));
        // Reaches through the manager's camera map to the android.hardware.Camera it opened. The
        // shadow can then confirm that the preview started and, later, that the camera was
        // released.
        Camera camera = ReflectionHelpers.getField(
                ((Map<?, ?>) ReflectionHelpers.getField(cameras, "mCameraMap")).get("Back Camera"), "mCamera");
        assertTrue(shadowOf(camera).isPreviewing());

        // update reports false until a preview frame arrives. After one frame it reports true, and
        // the frame has gone to the runtime's onData with the camera name and the bytes.
        assertFalse(cameras.update("Back Camera"));
        shadowOf(camera).invokePreviewCallback(new byte[]{1, 2, 3});
        assertTrue(cameras.update("Back Camera"));
        Object[] frame = EonRuntime.calls("CameraManagerImpl.onData").get(0);
        assertEquals("Back Camera", frame[0]);
        assertArrayEquals(new byte[]{1, 2, 3}, (byte[]) frame[1]);

        // Closing releases the camera, and its stream is no longer ready.
        cameras.close("Back Camera");
        assertTrue(shadowOf(camera).isReleased());
        assertFalse(cameras.isCameraStreamReady("Back Camera"));
    }

    private static void play(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    @Test
    public void mediaPlayerPlaysAVideoForTheRuntime() {
        String path = "/sdcard/lesson/intro.mp4";
        // Sets up a 10,000 ms clip with no preparation delay. At 100 ms into playback, the shadow
        // calls the player's own size listener, read from the MediaPlayer field, with 640×360.
        ShadowMediaPlayer.MediaInfo video = new ShadowMediaPlayer.MediaInfo(10_000, 0);
        video.scheduleEventAtOffset(100, (player, shadow) -> ((MediaPlayer.OnVideoSizeChangedListener)
                ReflectionHelpers.getField(player, "mOnVideoSizeChangedListener")).onVideoSizeChanged(player, 640, 360));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), video);
        // Using this path as the data source throws IOException, which the last part of the test
        // expects to see as MEDIA_ERROR_IO.
        ShadowMediaPlayer.addException(DataSource.toDataSource("/sdcard/none.mp4"), new IOException("not found"));
        MediaPlayer[] created = new MediaPlayer[1];
        // EMULATE makes calls in a wrong player state throw. Only the first player created is
        // kept, which is the one for the video.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE); // throws as a device does
            if (created[0] == null) created[0] = player;
        });

        NativeMediaPlayerManager players = new NativeMediaPlayerManager();
        int id = players.createPlayer(path, 1, 1);
        players.setTexture(id, 5);
        players.play(id);
        // update returns true here, and the player starts once the main looper has run its posted
        // work.
        assertTrue(players.update(id));
        play(Duration.ZERO);
        MediaPlayer player = created[0];
        assertTrue(player.isPlaying());
        // The 10,000 ms clip is reported as 10 seconds.
        assertEquals(10f, players.getDuration(id), 0);
        play(Duration.ofSeconds(1));
        players.update(id);
        // After 1 s of playback the reported time is 1 s, and the size event from 100 ms has
        // arrived.
        assertEquals(1f, players.getTime(id), 0.01f);
        assertArrayEquals(new int[]{640, 360}, players.getVideoSize(id));

        // Volume and seek take effect on update. The seek lands once the looper runs, so the
        // position is 3 s, or 3000 ms.
        players.setVolume(id, 0.5f);
        players.seekTo(id, 3f);
        players.update(id);
        assertEquals(0.5f, shadowOf(player).getLeftVolume(), 0);
        play(Duration.ZERO);
        assertEquals(3000, player.getCurrentPosition());
        assertTrue(players.pause(id));
        assertFalse(player.isPlaying());
        players.play(id);
        assertTrue(player.isPlaying());

        // played from 1 s to 5 s: looping goes back to 1 s, else it finishes at 5 s
        players.setLooping(id, true);
        // From 3 s, another 2.5 s reaches 5.5 s, past the 5 s stop. With looping on, the update
        // seeks back to the 1 s start, which is 1000 ms.
        players.setStartAndStopTime(id, true, 1f, true, 5f);
        play(Duration.ofMillis(2500));
        players.update(id);
        play(Duration.ZERO);
        assertEquals(1000, player.getCurrentPosition());
        // Without looping, 5 s more from 1 s reaches 6 s, past the stop, so the player counts as
        // finished. Deleting the player keeps that flag and leaves the MediaPlayer in the END
        // state.
        players.setLooping(id, false);
        play(Duration.ofSeconds(5));
        players.update(id);
        assertTrue(players.getFinishedPlaying(id));
        players.deletePlayer(id);
        assertTrue(players.getFinishedPlaying(id));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());

        // A player whose source cannot be opened reports MEDIA_ERROR_IO, and update then returns
        // false.
        int missing = players.createPlayer("/sdcard/none.mp4", 1, 1);
        players.setTexture(missing, 6);
        players.play(missing);
        players.update(missing);
        assertEquals(MediaPlayer.MEDIA_ERROR_IO, players.getLastErrorCode(missing));
        assertFalse(players.update(missing));
    }

    @Test
    public void aSoundPlayedTwiceEndsBufferingAndLoopsWithoutAStartTime() {
        String path = "/sdcard/lesson/narration.m4a";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(10_000, 0));
        MediaPlayer[] created = new MediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
            created[0] = player;
        });
        // Same clip setup as above, but here the latest player created is kept.
        NativeMediaPlayerManager players = new NativeMediaPlayerManager();
        int id = players.createPlayer(path, 1, 1);
        players.setTexture(id, 5);
        players.play(id);
        players.update(id);
        play(Duration.ofSeconds(1));

        // Calling play a second time on a player that is already playing must raise no error and
        // leave it not buffering.
        players.play(id);
        players.update(id);
        assertEquals(NativeMediaPlayer.LAST_ERROR_NOT_SET, players.getLastErrorCode(id));
        assertFalse(players.getBuffering(id));

        // looping with a stop time at 3 s and no start time goes back to the beginning
        players.setLooping(id, true);
        // Playback is at about 1 s. Another 2.5 s passes the 3 s stop, and with no start time the
        // loop seeks to 0.
        players.setStartAndStopTime(id, false, -1f, true, 3f);
        play(Duration.ofMillis(2500));
        players.update(id);
        play(Duration.ZERO);
        assertEquals(0, created[0].getCurrentPosition());
    }

    @Test
    public void voiceRecorderRecordsIntoTheVoiceRecordFolder() throws Exception {
        App app = start();
        grant(Manifest.permission.RECORD_AUDIO);
        // Recordings go into files/voiceRecord, and that folder's free space is faked through
        // StatFs.
        File folder = new File(app.getFilesDir(), "voiceRecord");
        ShadowStatFs.registerStats(folder, 100_000, 30_000, 30_000); // 117 MB free
        IVoiceRecorder recorder = EonRuntime.handed(IVoiceRecorder.class);

        // RECORDING means the recorder opened note.3gp in that folder and started.
        assertEquals(RecordingStatus.RECORDING, recorder.startRecording("note.3gp"));
        File file = new File(folder, "note.3gp");
        Files.write(file.toPath(), new byte[]{1}); // what the microphone gave
        // stopRecording returns the full path of the recorded file.
        assertEquals(file.getPath(), recorder.stopRecording());
    }

    @Test
    public void aRecordingThatCannotOpenItsFileOrEndsEmptyGivesTheMicrophoneBack() {
        App app = start();
        grant(Manifest.permission.RECORD_AUDIO);
        File folder = new File(app.getFilesDir(), "voiceRecord");
        ShadowStatFs.registerStats(folder, 100_000, 30_000, 30_000);
        IVoiceRecorder recorder = EonRuntime.handed(IVoiceRecorder.class);
        // A name whose folder does not exist under voiceRecord cannot be opened, which gives
        // FILEERROR.
        assertEquals(RecordingStatus.FILEERROR, recorder.startRecording("notes/note.3gp")); // no such folder

        assertEquals(RecordingStatus.RECORDING, recorder.startRecording("note.3gp"));
        // Kept so its state can be checked after the stop.
        MediaRecorder microphone = ReflectionHelpers.getField(recorder, "mRecorder");
        assertEquals(new File(folder, "note.3gp").getPath(), recorder.stopRecording()); // nothing recorded yet
        // Even when nothing was recorded, the MediaRecorder ends released, so the microphone is
        // free again.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(microphone).getState());
    }

    @Test
    public void voiceRecorderNeedsThePermissionAnd100MegabytesFree() {
        App app = start();
        IVoiceRecorder recorder = EonRuntime.handed(IVoiceRecorder.class);
        // Without RECORD_AUDIO, no recording starts and a permission request is made.
        assertEquals(RecordingStatus.PERMISSIONDENIED, recorder.startRecording("note.3gp"));
        assertTrue(requested(Manifest.permission.RECORD_AUDIO));

        grant(Manifest.permission.RECORD_AUDIO);
        // 25,599 free blocks of 4,096 bytes are 104,853,504 bytes. That is one block short of 100
        // MiB, which is 25,600 blocks, so the start is refused with NOSPACELEFT.
        ShadowStatFs.registerStats(new File(app.getFilesDir(), "voiceRecord"), 100_000, 25_599, 25_599);
        assertEquals(RecordingStatus.NOSPACELEFT, recorder.startRecording("note.3gp"));
    }

    @Test
    public void locationUpdatesReachTheRuntimeWhileTheActivityRuns() {
        App app = start();
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Starting the activity asks for fine location. Without that permission, no location
        // listener is registered.
        assertTrue(requested(Manifest.permission.ACCESS_FINE_LOCATION));
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());

        grant(Manifest.permission.ACCESS_FINE_LOCATION);
        controller.pause().resume(); // the permission dialog closes
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setTime(1000);
        here.setLatitude(1.29);
        here.setLongitude(103.85);
        here.setAltitude(15);
        here.setAccuracy(5);
        // The runtime must get exactly one call holding the time in ms, latitude, longitude,
        // altitude and accuracy, typed as long, double, double, double and float.
        shadowOf(locations).simulateLocation(here);
        play(Duration.ZERO);
        List<Object[]> calls = EonRuntime.calls("LocationProviderImpl.locationChanged");
        assertEquals(1, calls.size());
        assertArrayEquals(new Object[]{1000L, 1.29, 103.85, 15.0, 5f}, calls.get(0));

        // Once the activity is paused, the listener is gone, so a second fix does not reach the
        // runtime.
        controller.pause();
        shadowOf(locations).simulateLocation(here);
        play(Duration.ZERO);
        assertEquals(1, EonRuntime.calls("LocationProviderImpl.locationChanged").size());
    }
}
