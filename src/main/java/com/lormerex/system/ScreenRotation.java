/*
 * Display rotation in quarter turns, mapped from Android's Surface rotation constants.
 */
package com.lormerex.system;

public enum ScreenRotation {
    ROTATION0,
    ROTATION90,
    ROTATION180,
    ROTATION270,
}
