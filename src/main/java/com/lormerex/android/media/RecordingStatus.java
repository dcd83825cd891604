/*
 * Enumerates the four status values a recording can report.
 */
package com.lormerex.android.media;

public enum RecordingStatus {
    RECORDING,
    NOSPACELEFT,
    FILEERROR,
    PERMISSIONDENIED
}
