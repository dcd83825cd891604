package com.lormerex.device;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.display.VirtualDisplay;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import android.view.View;
import android.view.WindowManagerGlobal;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.lang.reflect.Proxy;
import java.util.List;

/**
 * Part of the phone stand-in: screen capture, which Robolectric leaves out. consent() is what the
 * system's capture consent screen answers when the user agrees: the token of a media projection of
 * the screen, which MediaProjectionManager.getMediaProjection turns into a MediaProjection.
 * Display (a shadow of VirtualDisplay) mirrors the screen into the surface it is given, as the
 * compositor does: at the frame rate of the encoder behind the surface, when the top window has new
 * content (invalidated or redrawn since the last frame), it draws the window into the surface.
 */
public class ScreenCapture {

    /** The capture consent screen's result data when the user starts capturing. */
    public static Intent consent() {
        Binder token = new Binder();
        IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "asBinder":
                            return token;
                        case "isValid":
                        case "canProjectVideo":
                            return true;
                        case "applyVirtualDisplayFlags":
                            return args[0];
                        default:
                            return method.getReturnType() == boolean.class ? false : method.getReturnType() == int.class ? 0 : null;
                    }
                });
        token.attachInterface(projection, IMediaProjection.class.getName());
        Bundle extras = new Bundle();
        extras.putBinder(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, token);
        return new Intent().putExtras(extras);
    }

    @Implements(VirtualDisplay.class)
    public static class Display {
        @RealObject
        private VirtualDisplay display;
        private volatile Surface surface;
        private View lastWindow;
        private long lastDrawingTime;

        @Implementation
        protected void setSurface(Surface surface) {
            reflector(VirtualDisplayReflector.class, display).setSurface(surface);
            this.surface = surface;
            lastWindow = null;
            new Handler(Looper.getMainLooper()).post(() -> compose(surface));
        }

        private void compose(Surface target) {
            Encoders.Codec encoder = Encoders.Codec.of(target);
            if (surface != target || encoder == null) {
                return;
            }
            List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
            View top = windows.isEmpty() ? null : windows.get(windows.size() - 1);
            // A window has new content when it was invalidated or redrawn since the last frame.
            if (top != null && top.getWidth() > 0 && top.getHeight() > 0
                    && (top != lastWindow || top.isDirty() || top.getDrawingTime() != lastDrawingTime)) {
                lastWindow = top;
                lastDrawingTime = top.getDrawingTime();
                Bitmap screen = Bitmap.createBitmap(top.getWidth(), top.getHeight(), Bitmap.Config.ARGB_8888);
                top.draw(new Canvas(screen));
                encoder.draw(screen, SystemClock.uptimeMillis() * 1000);
            }
            new Handler(Looper.getMainLooper()).postDelayed(() -> compose(target), 1000 / encoder.frameRate());
        }
    }

    @ForType(VirtualDisplay.class)
    interface VirtualDisplayReflector {
        @Direct
        void setSurface(Surface surface);
    }
}
