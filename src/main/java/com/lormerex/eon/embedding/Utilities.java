/*
 * Reflection and native-loading helpers that turn each failure into a log line plus a null or
 * false result, so callers can reach optional classes without catching exceptions.
 */
package com.lormerex.eon.embedding;

import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

class Utilities {

    private static final String LOGTAG = "EON.Java.Utilities";

    /**
     * Returns null for any failure, such as a class that is not present; the reason is logged only
     * at debug level.
     */
    public static Class getClass(String clazz) {
        try {
            return Class.forName(clazz);
        } catch (Exception e) {
            Log.d(LOGTAG, String.format("Utilities.getClass: failed to get class %s %s", clazz, e.toString()));
            return null;
        }
    }

    /**
     * getConstructor finds only a public constructor whose parameter types match paramTypes
     * exactly. Any failure, including one thrown inside the constructor, yields null.
     */
    public static Object createObject(String clazz, Class<?>[] paramTypes, Object ... args) {
        try {
            final Class<?> cls = Class.forName(clazz);
            Constructor<?> constructor = cls.getConstructor(paramTypes);
            return constructor.newInstance(args);
        } catch (Exception e) {
            Log.d(LOGTAG, String.format("Utilities.createObject: failed to create %s %s", clazz, e.toString()));
            return null;
        }
    }

    /**
     * Pass a null instance for a static method. getDeclaredMethod finds only methods declared on
     * that class itself, not inherited ones. A null result can mean failure or a void method.
     */
    public static Object invoke(Object instance, String clazz, String method, Class<?>[] paramTypes, Object ... args) {
        try {
            final Class<?> cls = Class.forName(clazz);
            final Method m = cls.getDeclaredMethod(method, paramTypes);
            return m.invoke(instance, args);
        } catch (InvocationTargetException e) {
            Log.d(LOGTAG, String.format("Utilities.invoke: exception occurred while invoking %s.%s: %s (cause:%s)", clazz, method, e.getTargetException(), e.getCause()));
            return null;
        } catch (Exception e) {
            Log.d(LOGTAG, String.format("Utilities.invoke: failed to call %s.%s: %s", clazz, method, e.toString()));
            return null;
        }
    }

    /**
     * Takes the bare name, so "foo" loads libfoo.so. Returns false instead of throwing when the
     * library is missing or loading is forbidden.
     */
    public static boolean tryLoadLibrary(String libName) {
        try {
            System.loadLibrary(libName);
            Log.i(LOGTAG, "Native library lib" + libName
                    + ".so loaded");
            return true;
        } catch (UnsatisfiedLinkError ex) {
            Log.e(LOGTAG, "The library lib" + libName
                    + ".so could not be loaded");
        } catch (SecurityException ex) {
            Log.e(LOGTAG, "The library lib" + libName
                    + ".so was not allowed to be loaded");
        }
        return false;
    }

}
