/*
 * Hosts the runtime view from the main layout and drives a loading bar from it. A runnable posted
 * on the main thread reads the view's progress every 200 ms, until the progress reaches 100 or
 * turns negative. Activity results are offered to subscribed listeners in order, and permission
 * results go to the static permission provider. onDestroy cancels the polling before it clears the
 * fields that the polling reads.
 */
package com.lormerex.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;

import com.lormerex.android.ActivityEventsListener;
import com.lormerex.android.ActivityEventsSubscription;
import com.lormerex.creatoravr.R;
import com.lormerex.eon.embedding.EONView;
import com.lormerex.system.PermissionProviderImpl;

import java.util.ArrayList;
import java.util.List;

public class App
    extends Activity
    implements EONView.OnEventListener, ActivityEventsSubscription
{
    private static final String LOGTAG = "EON.Java.EONView";

    private EONView mEONView;
    private Handler mProgressBarHandler;
    private Runnable mProgressUpdater;
    /**
     * Kept in subscription order, which is the order results are offered in; adding the same
     * listener twice makes it see each result twice.
     */
    private final List<ActivityEventsListener> mActivityEventsListeners = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_layout);

        mEONView = findViewById(R.id.eonView);
        // Simulation string events reach onStringEventFromSimulation on the UI thread, because the
        // view re-posts them there.
        mEONView.setOnEventListener(this);

        mProgressBarHandler = new Handler();
        mProgressUpdater = new Runnable() {
            @Override
            public void run() {
                ProgressBar progressBar = App.this.findViewById(R.id.loadingProgressBar);
                if (null != progressBar) {
                    // setProgress clamps into the bar's range, so the negative case is read from
                    // the view rather than the bar. Example: 40 re-checks in 200 ms, 100 hides the
                    // bar, and -1 paints it red, hides the view and stops polling.
                    progressBar.setProgress(mEONView.getLoadingProgress());
                    if (progressBar.getProgress() >= 100) {
                        progressBar.setVisibility(View.GONE);
                    } else if (mEONView.getLoadingProgress() < 0) {
                        progressBar.setBackgroundColor(Color.RED);
                        mEONView.setVisibility(View.INVISIBLE);
                    } else {
                        mProgressBarHandler.postDelayed(this, 200);
                    }
                }
            }
        };
        mProgressBarHandler.post(mProgressUpdater);
    }

    @Override
    public void subscribe(ActivityEventsListener listener)
    {
        mActivityEventsListeners.add(listener);
    }

    /**
     * Results go to the subscribed modules until one of them handles it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        for (ActivityEventsListener listener : mActivityEventsListeners) {
            if (listener.onActivityResult(requestCode, resultCode, data)) {
                return;
            }
        }
    }

    @Override
    protected void onDestroy()
    {
        // The pending runnable is removed first, so it cannot run after the fields below are
        // cleared.
        mProgressBarHandler.removeCallbacks(mProgressUpdater);
        mProgressUpdater = null;
        mProgressBarHandler = null;
        mEONView = null;
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionProviderImpl.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onStringEventFromSimulation(String key, String value)
    {
    }
}
