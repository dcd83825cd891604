package com.lormerex.device;

import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;

/**
 * Part of the phone stand-in: a SurfaceView's surface is created once its window is attached, as
 * the phone's compositor does, and the holder's callbacks hear surfaceCreated. Robolectric's
 * SurfaceView never creates one, so a view that waits for its surface (the EON runtime's, which
 * autostarts its simulation on the first ready render) would never start.
 */
@Implements(SurfaceView.class)
public class Surfaces extends ShadowSurfaceView {

    @Implementation
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        FakeSurfaceHolder holder = getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
    }
}
