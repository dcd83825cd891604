package com.lormerex.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Part of the phone stand-in: the Play Store's install service, which the ARCore SDK binds to
 * learn whether the device supports AR (Robolectric would hand it a null binder). This phone is
 * not an ARCore device, so every availability request (call 2: the asking package, a Bundle and
 * a callback) is answered through the callback's call 2 with error.code -5, "device not
 * supported". A test installs it with {@link #install}.
 */
public class PlayStoreInstallService extends Binder {

    private static final String SERVICE = "com.google.android.play.core.install.protocol.IInstallService";
    private static final String CALLBACK = "com.google.android.play.core.install.protocol.IInstallServiceCallback";
    private static final int REQUEST_INFO = 2;
    private static final int ON_REQUEST_INFO = 2;
    private static final int DEVICE_NOT_SUPPORTED = -5;

    public static void install(Application app) {
        PackageInfo playStore = new PackageInfo();
        playStore.packageName = "com.android.vending";
        shadowOf(app.getPackageManager()).installPackage(playStore);
        Intent bind = new Intent("com.google.android.play.core.install.BIND_INSTALL_SERVICE").setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "InstallService"), new PlayStoreInstallService());
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code != REQUEST_INFO) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(SERVICE);
        data.readString();
        if (data.readInt() != 0) {
            Bundle.CREATOR.createFromParcel(data);
        }
        IBinder callback = data.readStrongBinder();
        Bundle answer = new Bundle();
        answer.putInt("error.code", DEVICE_NOT_SUPPORTED);
        Parcel out = Parcel.obtain();
        out.writeInterfaceToken(CALLBACK);
        out.writeInt(1);
        answer.writeToParcel(out, 0);
        callback.transact(ON_REQUEST_INFO, out, null, FLAG_ONEWAY);
        out.recycle();
        return true;
    }
}
