/*
 * Empty abstract type that the sensors NativeAccessor.onCreate takes as its argument.
 */
package com.lormerex.sensors;

public abstract class PlatformAccessor {
}
