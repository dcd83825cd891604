package com.lormerex.android.eonviewer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lormerex.android.ActivityEventsListener;
import com.lormerex.android.ActivityEventsSubscription;
import com.lormerex.android.modules.screenrecord.ScreenRecordController;
import com.lormerex.creatoravr.R;
import com.lormerex.eon.embedding.EONView;
import com.lormerex.system.PermissionProviderImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays a lesson. The extras of the lesson reach the simulation as string events, named by the
 * last part of their keys (".../SIMULATION_FILE" gives "SIMULATION_FILE"), once its simulation
 * file is loaded; then it starts. The view is kept in mEONView so the app can message the
 * simulation. Activity results go to the screen recorder and the subscribed modules (the store's
 * purchase flow); permission results to the runtime's permission provider and the screen recorder.
 */
public class EONViewer extends Activity implements ActivityEventsSubscription {

    public static EONView mEONView;
    private final List<ActivityEventsListener> mActivityEventsListeners = new ArrayList<>();
    /** Records the screen; a recording starts at requestMediaProjection(). */
    public ScreenRecordController mScreenRecordController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eon_viewer);
        mEONView = findViewById(R.id.eonView);
        mScreenRecordController = new ScreenRecordController(this, this);

        final Bundle extras = getIntent().getExtras();
        if (extras == null) {
            return;
        }
        mEONView.load(extras.getString("com.lormerex.android.eonviewer.SIMULATION_FILE"), new EONView.ResultCallback() {
            @Override
            public void onResult(boolean success) {
                if (!success) {
                    return;
                }
                for (String key : extras.keySet()) {
                    mEONView.sendStringEventToSimulation(key.substring(key.lastIndexOf('.') + 1), String.valueOf(extras.get(key)));
                }
                mEONView.start(null);
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (!mEONView.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionProviderImpl.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mScreenRecordController.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void subscribe(ActivityEventsListener listener) {
        mActivityEventsListeners.add(listener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mScreenRecordController.onActivityResult(requestCode, resultCode, data);
        for (ActivityEventsListener listener : mActivityEventsListeners) {
            if (listener.onActivityResult(requestCode, resultCode, data)) {
                return;
            }
        }
    }
}
