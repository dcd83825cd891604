package com.lormerex.device;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Part of the phone stand-in: binding to a service of a package that the phone does not have
 * fails, as on Android. Robolectric answers true and never connects, which leaves a caller waiting
 * for the connection for good (the Facebook SDK asks Play services, which this phone lacks, for
 * the advertising id on a shared AsyncTask thread).
 */
@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class DeviceContext extends ShadowContextImpl {

    @RealObject private Context realContext;

    @Implementation
    @Override
    protected boolean bindService(Intent service, ServiceConnection conn, int flags) {
        String pkg = service.getPackage() != null ? service.getPackage()
                : service.getComponent() != null ? service.getComponent().getPackageName() : null;
        try {
            if (pkg != null) {
                realContext.getPackageManager().getPackageInfo(pkg, 0);
            }
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return super.bindService(service, conn, flags);
    }
}
