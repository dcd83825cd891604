/*
 * Tests the Java services an App's EONView hands the runtime, calling them as the runtime would.
 * It covers HTTP requests and downloads against a local PlatformServer that serves a temporary
 * folder. It also covers device and memory queries, permission requests, the popup keyboard, the
 * Vuforia licence check and analytics. Each test gets a fully set-up App and a new server, which
 * is stopped afterwards. The HTTP tests share two callback objects. They append what they hear to
 * one list, collect the body, and open a latch when the body ends or fails, so a test waits on the
 * latch before checking.
 */
package com.lormerex.eon.embedding;

import static android.Manifest.permission.CAMERA;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.lormerex.android.net.HttpConnection;
import com.lormerex.android.net.HttpConnectionFactory;
import com.lormerex.android.net.HttpConnectionProgress;
import com.lormerex.android.net.HttpConnectionProgressResponse;
import com.lormerex.app.App;
import com.lormerex.device.DeviceTestRunner;
import com.lormerex.net.Http;
import com.lormerex.net.HttpRequest;
import com.lormerex.net.HttpRequestCallback;
import com.lormerex.net.HttpRequestOptions;
import com.lormerex.net.HttpResponse;
import com.lormerex.net.HttpResponseCallback;
import com.lormerex.platform.PlatformServer;
import com.lormerex.system.DeviceOrientation;
import com.lormerex.system.PermissionProvider;
import com.lormerex.system.PermissionProviderImpl;
import com.lormerex.system.PlatformAccessor;
import com.lormerex.system.ScreenRotation;
import com.lormerex.virtualkeyboard.EventType;
import com.lormerex.virtualkeyboard.Events;
import com.lormerex.virtualkeyboard.InputType;
import com.lormerex.virtualkeyboard.Keyboard;
import com.lormerex.virtualkeyboard.Options;
import com.lormerex.vuforiaprovider.InitiateCallback;
import com.lormerex.vuforiaprovider.VuforiaProvider;
import com.lormerex.vuforiaprovider.VuforiaProviderImpl;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import eonruntime.EonRuntime;

/** The runtime's calls into the Java objects an EONView (here the App's) hands it. */
@RunWith(DeviceTestRunner.class)
public class RuntimeServicesTest {
    @Rule
    public TemporaryFolder files = new TemporaryFolder();

    private App app;
    private PlatformServer server;
    /**
     * Appended to by the callbacks, which the tests wait for through a latch, and then read by the
     * test thread; hence the synchronized list.
     */
    private final List<String> heard = Collections.synchronizedList(new ArrayList<>());
    private final ByteArrayOutputStream body = new ByteArrayOutputStream();
    /**
     * Opened once, by either onEnd or the body's onError.
     */
    private final CountDownLatch ended = new CountDownLatch(1);
    private HttpResponse response;

    /**
     * Records each request event by name and keeps the response for the test to inspect.
     */
    private final HttpRequestCallback request = new HttpRequestCallback() {
        @Override public void onAbort() { heard.add("abort"); }
        @Override public void onAborted() { heard.add("aborted"); }
        @Override public void onContinue() { heard.add("continue"); }
        @Override public void onResponse(HttpResponse r) { heard.add("response"); response = r; }
        @Override public void onError(String error) { heard.add("error"); }
        @Override public void onWriteComplete() { heard.add("written"); }
    };
    /**
     * Binary chunks go into body. After setEncoding, text chunks are added to heard, one entry per
     * chunk.
     */
    private final HttpResponseCallback reader = new HttpResponseCallback() {
        @Override public void onBinaryData(byte[] data) { body.write(data, 0, data.length); }
        @Override public void onStringData(String data) { heard.add(data); }
        @Override public void onEnd() { heard.add("end"); ended.countDown(); }
        @Override public void onError(String error) { heard.add("error"); ended.countDown(); }
    };

    @Before
    public void startApp() throws Exception {
        app = Robolectric.buildActivity(App.class, new Intent(RuntimeEnvironment.getApplication(), App.class)).setup().get();
        // Serves files from this test's own temporary folder.
        server = new PlatformServer(files.getRoot());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** A file of n bytes counting 0, 1, 2, ... served by the platform server; its URL. */
    private String serve(String name, int n) throws Exception {
        // Each byte is its index cut to 8 bits, so the content repeats every 256 bytes; for
        // example, byte 300 holds 44.
        byte[] data = new byte[n];
        for (int i = 0; i < n; i++) data[i] = (byte) i;
        Files.write(new File(files.getRoot(), name).toPath(), data);
        return server.url() + name;
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Tries up to 500 rounds of 10 ms, about 5 s, and runs the main looper's work each round.
        // It returns quietly if time runs out, so callers still assert afterwards.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void runtimeGetsAFileOverHttp() throws Exception {
        String url = serve("model.bin", 1500);

        // The status checks below expect onResponse to have run by the time end() returns.
        EonRuntime.handed(Http.class).requestWithURLString(url, request).end();
        assertEquals(200, response.statusCode());
        assertEquals("OK", response.statusMessage());
        // The header is looked up as "Content-length" and must hold the 1500-byte file size.
        assertEquals(Arrays.asList("1500"), response.headers().get("Content-length"));
        assertEquals("1.1", response.httpVersion());
        response.registerResponseCallback(reader);

        // The body callback is registered after the response arrived, yet it must still receive
        // all 1500 bytes and then the end.
        assertTrue(ended.await(5, TimeUnit.SECONDS));
        assertArrayEquals(Files.readAllBytes(Paths.get(files.getRoot().getPath(), "model.bin")), body.toByteArray());
        assertEquals(Arrays.asList("response", "end"), heard);
    }

    @Test
    public void runtimePostsABodyAndReadsTheAnswerAsText() throws Exception {
        List<JSONObject> posted = new ArrayList<>();
        server.service("Echo", json -> {
            posted.add(json);
            return new JSONArray().put(json.optString("name"));
        });
        HashMap<String, ArrayList<String>> headers = new HashMap<>();
        headers.put("Content-Type", new ArrayList<>(Arrays.asList("application/json")));
        // The port is taken from the server URL, because the options give the host and the port
        // separately.
        int port = java.net.URI.create(server.url()).getPort();

        // A POST with a JSON content type to the server's Echo service. The query string is part
        // of the request path.
        HttpRequest post = EonRuntime.handed(Http.class).requestWithOptions(new HttpRequestOptions(
                "http:", "127.0.0.1", 4, port, null, "POST", "/AVRCMSService/Echo?lesson=1", headers, ""), request);
        // The write is reported as "written" before the response. The service echoes the name back
        // inside a JSON array.
        post.writeString("{\"name\":\"Zoë\"}", null);
        post.end();
        response.setEncoding("utf8");
        response.registerResponseCallback(reader);

        assertTrue(ended.await(5, TimeUnit.SECONDS));
        assertEquals("Zoë", posted.get(0).getString("name"));
        // With utf8 set, the body arrives as text, and "Zoë" survives the trip both ways.
        assertEquals(Arrays.asList("written", "response", "[\"Zoë\"]", "end"), heard);
    }

    @Test
    public void textCutBetweenChunksKeepsItsCharacters() throws Exception {
        // 511 one-byte 'a's followed by 'ë', which is two bytes in UTF-8. The file is therefore
        // 513 bytes, and 'ë' spans offsets 511 and 512, so a read boundary at 512 would split it.
        String text = new String(new char[511]).replace('\0', 'a') + "ë";
        Files.write(new File(files.getRoot(), "text.txt").toPath(), text.getBytes("UTF-8"));

        EonRuntime.handed(Http.class).requestWithURLString(server.url() + "text.txt", request).end();
        response.setEncoding("utf8");
        response.registerResponseCallback(reader);

        assertTrue(ended.await(5, TimeUnit.SECONDS));
        // Drops "response" at the front and "end" at the back. The text pieces between them must
        // join back into the original, with no broken character.
        assertEquals(text, String.join("", heard.subList(1, heard.size() - 1)));
    }

    @Test
    public void anUnreachableHostOrAnUnknownSchemeEndsInOnError() throws Exception {
        int port;
        // Binding port 0 picks a free loopback port. Closing the socket leaves nothing listening
        // there, so connecting to it fails.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = closed.getLocalPort();
        }
        EonRuntime.handed(Http.class).requestWithURLString("http://127.0.0.1:" + port + "/x", request).end();
        // A request with the "htp" scheme also fails on end(). abort() then reports "abort", not
        // "aborted".
        HttpRequest unknown = EonRuntime.handed(Http.class).requestWithURLString("htp://127.0.0.1:" + port + "/x", request);
        unknown.end();
        unknown.abort();
        assertEquals(Arrays.asList("error", "error", "abort"), heard);
    }

    @Test
    public void runtimeDownloadsToMemoryCacheAndFileAndCancels() throws Exception {
        String url = serve("scene.glb", 10000);
        // The served bytes, read back, are the expected content for every kind of download.
        byte[] data = Files.readAllBytes(Paths.get(files.getRoot().getPath(), "scene.glb"));
        HttpConnectionFactory factory = EonRuntime.handed(HttpConnectionFactory.class);
        List<String> progress = new ArrayList<>();
        HttpConnectionProgress record = new HttpConnectionProgress() {
            @Override
            public HttpConnectionProgressResponse progress(long bytesRead, long bytesTotal) {
                // Each report is recorded as "read/total".
                progress.add(bytesRead + "/" + bytesTotal);
                return HttpConnectionProgressResponse.PROGRESSOK;
            }
        };

        File file = new File(app.getFilesDir(), "scene.glb");
        factory.createHttpConnection(url).downloadToFile(file.getPath(), record);
        assertArrayEquals(data, Files.readAllBytes(file.toPath()));
        // The last progress report has all 10,000 of the 10,000 bytes.
        assertEquals("10000/10000", progress.get(progress.size() - 1));

        HttpConnection connection = factory.createHttpConnection(url);
        assertEquals(200, connection.getResponseCode());
        // Without a progress callback, readData still returns the whole file.
        assertArrayEquals(data, connection.readData(null));
        assertTrue(connection.getLoadTime() >= 0);

        String cached = factory.createHttpConnection(url).downloadToCache(null);
        // Cache downloads go into a session_downloads folder under the app's cache directory, and
        // the returned path names the file.
        assertTrue(cached.startsWith(app.getCacheDir().getAbsolutePath() + "/session_downloads/"));
        assertArrayEquals(data, Files.readAllBytes(Paths.get(cached)));

        List<Long> reads = new ArrayList<>();
        byte[] read = factory.createHttpConnection(url).readData(new HttpConnectionProgress() {
            @Override
            public HttpConnectionProgressResponse progress(long bytesRead, long bytesTotal) {
                reads.add(bytesRead);
                // Cancelling at the first report stops the read. There is exactly one report, and
                // the bytes returned equal those read so far, fewer than 10,000.
                return HttpConnectionProgressResponse.PROGRESSCANCEL;
            }
        });
        assertEquals(1, reads.size());
        assertEquals((long) reads.get(0), read.length);
        assertTrue(read.length < 10000);
    }

    @Test
    public void aDownloadCutOffOrCancelledLeavesNoFile() throws Exception {
        HttpConnectionFactory factory = EonRuntime.handed(HttpConnectionFactory.class);
        File file = new File(app.getFilesDir(), "scene.glb");
        // A one-shot server on a free port that drops the connection part way through a chunk.
        try (ServerSocket cut = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try (Socket socket = cut.accept()) { // half of a 10000-byte chunk, then the line drops
                    // Reads the request once, without parsing it, before answering.
                    socket.getInputStream().read(new byte[4096]);
                    socket.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n2710\r\n".getBytes());
                    // Leaving the try block closes the socket, which ends the body in the middle
                    // of the chunk.
                    socket.getOutputStream().write(new byte[5000]);
                } catch (Exception ignored) {
                }
            }).start();
            factory.createHttpConnection("http://127.0.0.1:" + cut.getLocalPort() + "/scene.glb").downloadToFile(file.getPath(), null);
        }
        // A download that fails must not leave a partial file behind.
        assertFalse(file.exists());

        // Cancelling at the first progress report must also leave no file.
        factory.createHttpConnection(serve("scene.glb", 10000)).downloadToFile(file.getPath(), new HttpConnectionProgress() {
            @Override
            public HttpConnectionProgressResponse progress(long bytesRead, long bytesTotal) {
                return HttpConnectionProgressResponse.PROGRESSCANCEL;
            }
        });
        assertFalse(file.exists());
    }

    @Test
    public void platformQueriesAnswerFromTheDevice() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // Sets 4 GiB total, 1 GiB free and a 256 MiB threshold, flagged as low. The accessor must
        // pass each value through unchanged.
        memory.totalMem = 4L << 30;
        memory.availMem = 1L << 30;
        memory.threshold = 1L << 28;
        memory.lowMemory = true;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        PlatformAccessor platform = EonRuntime.handed(PlatformAccessor.class);

        // The folder queries return the absolute paths of the app's own folders, or the public
        // Pictures and Movies folders.
        assertEquals(app.getFilesDir().getAbsolutePath(), platform.getFilesDir());
        assertEquals(app.getCacheDir().getAbsolutePath(), platform.getCacheDir());
        assertEquals(app.getExternalFilesDir(null).getAbsolutePath(), platform.getExternalFilesDir());
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath(), platform.getPicturesFolder());
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getPath(), platform.getMoviesFolder());
        // True because the shadow storage state was set to mounted above.
        assertTrue(platform.getExternalStorageState());
        assertEquals(app.getResources().getDisplayMetrics().densityDpi, platform.getPixelDensity());
        assertEquals(Build.MODEL, platform.getBuildModel());
        assertEquals(4L << 30, platform.getSystemMemory());
        assertEquals(1L << 30, platform.getFreeSystemMemory());
        assertEquals(1L << 28, platform.getLowMemThreshold());
        assertTrue(platform.isLowMemory());
        assertEquals(35, platform.getSdkVersion());
        // The display has not been rotated here, so the checks expect rotation 0 and portrait,
        // both now and as the natural orientation.
        assertEquals(ScreenRotation.ROTATION0, platform.getScreenRotation());
        assertEquals(DeviceOrientation.PORTRAIT, platform.getDeviceOrientation());
        assertEquals(DeviceOrientation.PORTRAIT, platform.getDeviceDefaultOrientation());
    }

    @Test
    public void aPhoneTurnedOnItsSideIsLandscapeButNaturallyPortrait() {
        // Landscape qualifiers together with a display rotated 90° make the current orientation
        // landscape. The natural orientation is still reported as portrait.
        RuntimeEnvironment.setQualifiers("+land");
        shadowOf(app.getWindowManager().getDefaultDisplay()).setRotation(android.view.Surface.ROTATION_90);
        PlatformAccessor platform = EonRuntime.handed(PlatformAccessor.class);

        assertEquals(ScreenRotation.ROTATION90, platform.getScreenRotation());
        assertEquals(DeviceOrientation.LANDSCAPE, platform.getDeviceOrientation());
        assertEquals(DeviceOrientation.PORTRAIT, platform.getDeviceDefaultOrientation());
    }

    @Test
    public void aPermissionIsAskedOnceAndFollowsTheUsersGrant() throws Exception {
        // the runtime's requests are kept for the process: forget those of earlier tests
        Field requests = PermissionProviderImpl.class.getDeclaredField("permissionRequests");
        // The field is static, so it is read with get(null) and its map is emptied.
        requests.setAccessible(true);
        ((Map<?, ?>) requests.get(null)).clear();
        PermissionProvider permissions = EonRuntime.handed(PlatformAccessor.class).getPermissionProvider();
        assertFalse(permissions.hasPermission(CAMERA));

        // Asking again for the same permission sends no new request: the activity's last request
        // stays the same object.
        permissions.requestPermission(CAMERA, "scan");
        ShadowActivity.PermissionsRequest asked = shadowOf(app).getLastRequestedPermission();
        permissions.requestPermission(CAMERA, "scan");
        assertSame(asked, shadowOf(app).getLastRequestedPermission());
        assertArrayEquals(new String[]{CAMERA}, asked.requestedPermissions);
        // The result stays null until the activity receives the user's answer.
        assertNull(permissions.getPermissionRequest(CAMERA).getResult());

        // The permission is granted first so hasPermission sees it. The answer is then delivered
        // with the request's own code, as the system would send it.
        shadowOf(app.getApplication()).grantPermissions(CAMERA);
        app.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(permissions.getPermissionRequest(CAMERA).getResult());
        assertTrue(permissions.hasPermission(CAMERA));
    }

    private static AlertDialog popup(Keyboard keyboard, String label, boolean asciiOnly) {
        // The dialog is shown through the main looper, so the looper is idled before the latest
        // alert is taken. The field starts with the label as its text.
        keyboard.popupKeyboard(label, new Options(asciiOnly, InputType.NORMAL));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(label, field(dialog).getText().toString());
        return dialog;
    }

    /** What the runtime's keyboard events handler receives, as "TYPE text". */
    private static List<String> events(Keyboard keyboard) {
        List<String> events = new ArrayList<>();
        // Collects the events into a list that the test reads after acting on the dialog.
        keyboard.setEventHandler(new Events() {
            @Override
            public void onTextChanged(String text, EventType type) {
                events.add(type + " " + text);
            }
        });
        return events;
    }

    private static EditText field(AlertDialog dialog) {
        // The dialog's custom view is the text field itself.
        return (EditText) shadowOf(dialog).getView();
    }

    @Test
    public void virtualKeyboardReportsEditsEnterAndCancel() {
        Keyboard keyboard = EonRuntime.handed(Keyboard.class);
        List<String> events = events(keyboard);

        AlertDialog dialog = popup(keyboard, "Name", false);
        // Typing raises EDITING with the text, and the positive button raises ENTER with it and
        // closes the dialog. The negative button raises CANCEL with the label given to the popup,
        // not with "Bob".
        field(dialog).setText("Ann");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());
        dialog = popup(keyboard, "Name", false);
        field(dialog).setText("Bob");
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(Arrays.asList("EDITING Ann", "ENTER Ann", "EDITING Bob", "CANCEL Name"), events);

        // With asciiOnly set, typing "Zoë" adds no event. Confirming leaves the dialog open and
        // shows a toast instead of raising ENTER.
        dialog = popup(keyboard, "Name", true);
        field(dialog).setText("Zoë");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, events.size());
        assertTrue(dialog.isShowing());
        assertEquals("Sorry, only ASCII characters supported!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void nextPopupRaisesNoEditOfTheTextTypedBefore() {
        Keyboard keyboard = EonRuntime.handed(Keyboard.class);
        List<String> events = events(keyboard);

        AlertDialog dialog = popup(keyboard, "City", false);
        field(dialog).setText("Zürich");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Opening the PIN popup, once the looper has run, must add no event; setting up its field
        // does not count as an edit.
        keyboard.popupKeyboard("PIN", new Options(false, InputType.PASSWORD));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("EDITING Zürich", "ENTER Zürich"), events);
    }

    @Test
    public void vuforiaStartUpStaysBehindItsLicenceCheck() throws Exception {
        List<Integer> ready = new ArrayList<>();
        InitiateCallback callback = new InitiateCallback() {
            @Override
            public void onInitiateReady(int result) {
                ready.add(result);
            }
        };
        // The app's own provider shows a dialog saying the key is missing.
        EonRuntime.handed(VuforiaProvider.class).initiateVuforia(callback);
        // The dialog appears only after main-looper work, so this waits for it.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Vuforia App key is missing."));

        Properties keyed = new Properties();
        keyed.setProperty("VuforiaKey", "not-a-vuforia-licence");
        // A provider built with a key that is not a valid licence shows an invalid-key dialog
        // instead. In neither case is the callback called.
        new VuforiaProviderImpl(app, keyed).initiateVuforia(callback);
        waitFor(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Invalid Key used."));
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Invalid Key used."));
        assertTrue(ready.isEmpty());
    }

    @Test
    public void analyticsSendsOneScreenViewToTheTracker() throws Exception {
        // No analytics object is handed out until GoogleAnalyticsWrapper.onCreate runs with
        // GoogleAnalyticsEnabled set to true.
        assertNull(EonRuntime.handed(com.lormerex.android.analytics.GoogleAnalytics.class));
        Properties enabled = new Properties();
        enabled.setProperty("GoogleAnalyticsEnabled", "true");
        GoogleAnalyticsWrapper.onCreate(app, enabled);

        // The first argument is the tracker id and the second is the screen name.
        EonRuntime.handed(com.lormerex.android.analytics.GoogleAnalytics.class).sendEvent("UA-1-1", "LessonOpened");
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(app);
        waitFor(() -> !analytics.getHits().isEmpty());
        Map<String, String> hit = new HashMap<>();
        // Exactly one screenview hit is expected: &t holds the hit type, &tid the tracker id and
        // &cd the screen name.
        hit.put("&t", "screenview");
        hit.put("&tid", "UA-1-1");
        hit.put("&cd", "LessonOpened");
        assertEquals(Collections.singletonList(hit), analytics.getHits());
    }
}
