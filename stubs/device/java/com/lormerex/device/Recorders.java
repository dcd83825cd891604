package com.lormerex.device;

import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Part of the phone stand-in: the MediaRecorder's checks that Robolectric's recorder leaves out.
 * prepare() opens the output path as Android does, creating the still empty file, and throws the
 * IOException when it cannot; start() on a recorder that is not prepared throws
 * IllegalStateException, as on a device.
 */
@Implements(MediaRecorder.class)
public class Recorders extends ShadowMediaRecorder {

    @Implementation
    @Override
    protected void prepare() {
        try {
            new RandomAccessFile(getOutputPath(), "rw").close();
        } catch (IOException e) {
            Recorders.<RuntimeException>rethrow(e);
        }
        super.prepare();
    }

    @Implementation
    @Override
    protected void start() {
        if (getState() != STATE_PREPARED) {
            throw new IllegalStateException("start called in state " + getState());
        }
        super.start();
    }

    /** Throws a checked exception where the shadowed method may throw it but the shadow cannot say so. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void rethrow(Throwable e) throws T {
        throw (T) e;
    }
}
