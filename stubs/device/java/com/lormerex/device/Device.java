package com.lormerex.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.lormerex.android.eemobileplayer.CommonHelper;
import com.lormerex.android.eemobileplayer.BrowserActivity;
import com.lormerex.android.eoncreatoravr.CreatorAvrApplication;
import com.lormerex.android.modules.auth.Auth;
import com.lormerex.android.modules.auth.data.AuthType;
import com.lormerex.android.modules.data.shared.SDHAttributes;
import com.lormerex.android.modules.data.shared.SharedDataHandler;
import com.lormerex.flavor.ConstantCommons;
import com.lormerex.platform.PlatformServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the phone around the app (not a test: surefire runs it only when asked, through
 * stubs/device/start). It starts a component by Intent as Android would, under the real
 * CreatorAvrApplication, follows every activity that gets started, saves a PNG of each screen to
 * target/screens/ and prints the chain with what each screen shows.
 *
 * System properties: device.activity (a class; default: the manifest's launcher), device.extras
 * (key=value pairs separated by \u001f; "true"/"false" and whole numbers become booleans and ints,
 * the key "data" sets the Intent's Uri; "{server}/" in a value stands for the server's address; a
 * FirebaseMessagingService gets them as a push's data, and device.tap taps the notifications it
 * shows), device.then (an activity the user opens next, e.g. after a service has run),
 * device.offline (no connected network), device.signedIn (a test account is signed in),
 * device.click (the user taps the first view of the started screen showing this text),
 * device.server (a
 * platform server's URL, ending in "/"; default: the platform stand-in, serving
 * stubs/platform-server/files), device.signin (Google or Facebook: the online screen's Auth signs
 * in; ":cancel" after it: the user cancels). A Google or Facebook sign-in Intent is answered by SignIn.
 */
@RunWith(DeviceTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Device {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String server = System.getProperty("device.server", "");
        if (server.isEmpty()) {
            server = new PlatformServer(new File("stubs/platform-server/files")).url();
            ConstantCommons.setCDN_URL(server.substring(0, server.length() - 1));
            ConstantCommons.setLOCALE_FONT_URL(server + "Fonts/");
        }
        // What a custom server setting does: the app reads it when the server is reset.
        SharedDataHandler.Companion.setStringValue(app, SDHAttributes.CustomServerUrl, server);
        ((CreatorAvrApplication) app).resetServer();
        System.out.println("[device] platform server " + server);
        // the phone's id; with device.signedIn, the test account signed in as the web app stores it
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-stand-in");
        if (Boolean.getBoolean("device.signedIn")) {
            CommonHelper.setUserInfo(app, "7", "1", "DEVICE-USER-GUID", "device-user-token");
        }
        if (Boolean.getBoolean("device.offline")) {
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        }

        Intent intent = new Intent();
        String name = System.getProperty("device.activity", "");
        if (name.isEmpty()) {
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            ResolveInfo launcher = app.getPackageManager().queryIntentActivities(main, 0).get(0);
            name = launcher.activityInfo.name;
            intent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        }
        intent.setClassName(app, name);
        for (String pair : System.getProperty("device.extras", "").split("\u001f")) {
            if (pair.contains("=")) {
                putExtra(intent, pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1).replace("{server}/", server));
            }
        }

        List<Activity> screens = new ArrayList<>();
        String signIn = System.getProperty("device.signin", "");
        Class<?> cls = Class.forName(name);
        if (Service.class.isAssignableFrom(cls)) {
            Service service = Robolectric.buildService(cls.asSubclass(Service.class), intent).create().startCommand(0, 1).get();
            System.out.println("[device] service " + cls.getSimpleName() + " started");
            if (service instanceof FirebaseMessagingService) { // a push whose data are the extras
                RemoteMessage.Builder push = new RemoteMessage.Builder("device@fcm.googleapis.com");
                for (String key : intent.getExtras() == null ? new ArrayList<String>() : intent.getExtras().keySet()) {
                    push.addData(key, String.valueOf(intent.getExtras().get(key)));
                }
                ((FirebaseMessagingService) service).onMessageReceived(push.build());
                settle();
            } else {
                for (int i = 0; i < 20 && !shadowOf(service).isStoppedBySelf(); i++) {
                    settle();
                }
                System.out.println("[device] service " + cls.getSimpleName() + (shadowOf(service).isStoppedBySelf() ? " stopped itself" : " still running"));
            }
            for (Notification shown : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
                System.out.print("[device] notification: " + shown.extras.get(Notification.EXTRA_TITLE) + " | " + shown.extras.get(Notification.EXTRA_TEXT));
                for (Notification.Action action : shown.actions == null ? new Notification.Action[0] : shown.actions) {
                    System.out.print(" [" + action.title + "]");
                }
                System.out.println();
                if (Boolean.getBoolean("device.tap")) {
                    shown.contentIntent.send();
                }
            }
        } else {
            screens.add(Robolectric.buildActivity(cls.asSubclass(Activity.class), intent).setup().get());
            settle();
            View button = find(screens.get(0).getWindow().getDecorView(), System.getProperty("device.click", ""));
            if (button != null) { // device.click: the user taps the view showing this text
                button.performClick();
                settle();
            }
            signIn(screens.get(0), signIn);
        }
        if (!System.getProperty("device.then", "").isEmpty()) {
            app.startActivity(new Intent().setClassName(app, System.getProperty("device.then")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        Intent next;
        while (screens.size() < 20 && (next = shadowOf(app).getNextStartedActivity()) != null) {
            if (SignIn.isRequest(next)) {
                // The screen in front started it.
                String token = SignIn.answer(screens.get(screens.size() - 1), !signIn.endsWith(":cancel"));
                System.out.println("[device] sign-in answered: " + (token == null ? "cancelled" : "test account, token " + token));
                settle();
                continue;
            }
            if (next.getComponent() == null || !next.getComponent().getPackageName().equals(app.getPackageName())) {
                System.out.println("[device] outside the app: " + next);
                continue;
            }
            Class<?> nextCls = Class.forName(next.getComponent().getClassName());
            screens.add(Robolectric.buildActivity(nextCls.asSubclass(Activity.class), next).setup().get());
            settle();
            signIn(screens.get(screens.size() - 1), signIn);
        }

        File dir = new File(System.getProperty("device.screens", "target/screens"));
        dir.mkdirs();
        for (int i = 0; i < screens.size(); i++) {
            Activity activity = screens.get(i);
            File png = new File(dir, (i + 1) + "-" + activity.getClass().getSimpleName() + ".png");
            View root = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("[device] " + (i == 0 ? "" : "-> ") + activity.getClass().getName()
                    + (activity.isFinishing() ? " (finished, result " + shadowOf(activity).getResultCode() + ")" : "") + "  " + png.getPath());
            describe(root, "    ");
            if (shadowOf(activity).getLastRequestedPermission() != null) {
                System.out.println("    permission asked: " + String.join(", ", shadowOf(activity).getLastRequestedPermission().requestedPermissions));
            }
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("[device] toast: " + ShadowToast.getTextOfLatestToast());
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("[device] dialog: " + shadowOf(dialog).getMessage());
        }
    }

    private static void putExtra(Intent intent, String key, String value) {
        if (key.equals("data")) {
            intent.setData(Uri.parse(value));
        } else if (value.equals("true") || value.equals("false")) {
            intent.putExtra(key, Boolean.parseBoolean(value));
        } else if (value.matches("-?\\d{1,9}")) {
            intent.putExtra(key, Integer.parseInt(value));
        } else {
            intent.putExtra(key, value);
        }
    }

    /** Signs in through the online screen's Auth, in place of the web app (the stand-in page runs no script). */
    private static void signIn(Activity screen, String how) {
        if (!how.isEmpty() && screen instanceof BrowserActivity) {
            ((Auth) ReflectionHelpers.getField(screen, "mAuth")).signIn(AuthType.valueOf(how.split(":")[0]));
        }
    }

    /** Runs the main looper while background work (network, disk) finishes. */
    private static void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + Long.getLong("device.wait", 1500);
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS); // the phone's clock runs too
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
    }

    /** The first view showing this text, or null. */
    private static View find(View view, String text) {
        if (view instanceof TextView && !text.isEmpty() && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Prints the visible texts and web pages of a screen. */
    private static void describe(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof WebView) {
            System.out.println(indent + "web page: " + shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
