/*
 * Abstract permission API: check a permission, see whether requests are enabled, send a request,
 * and look up its recorded outcome.
 */
package com.lormerex.system;

public abstract class PermissionProvider {
    public PermissionProvider() { }

    abstract public boolean hasPermission(String permission);

    abstract public boolean isRequestPermissionEnabled();

    abstract public PermissionRequest getPermissionRequest(String permission);

    abstract public void requestPermission(String permission, String requestReason);
}
