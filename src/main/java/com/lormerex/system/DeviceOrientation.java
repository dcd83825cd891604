/*
 * Screen orientation reported by PlatformAccessor; anything not landscape is reported as PORTRAIT.
 */
package com.lormerex.system;

public enum DeviceOrientation {
    LANDSCAPE,
    PORTRAIT
}
