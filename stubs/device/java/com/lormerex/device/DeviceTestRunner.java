package com.lormerex.device;

import com.google.firebase.FirebaseApp;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.bytecode.Sandbox;

import java.lang.reflect.Method;

/**
 * Part of the phone stand-in: Robolectric's runner, starting the app's content providers before
 * Application.onCreate, as Android does (Firebase and the Facebook SDK initialise themselves in
 * theirs). Robolectric has the step but leaves it off. Each test runs the app as a new process
 * would, so Firebase's default app of an earlier test (bound to that test's files) is dropped
 * first; Robolectric keeps static state between tests. It also installs the phone's encoders and
 * microphone (Encoders) before each test.
 */
public class DeviceTestRunner extends RobolectricTestRunner {

    public DeviceTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        Object environment = ((AndroidSandbox) sandbox).getTestEnvironment();
        environment.getClass().getMethod("setInstallContentProviders", boolean.class).invoke(environment, true);
        sandbox.bootstrappedClass(FirebaseApp.class).getMethod("clearInstancesForTest").invoke(null);
        super.beforeTest(sandbox, method, bootstrappedMethod);
        // The phone's encoders and microphone, in the sandbox's Robolectric state.
        bootstrappedMethod.getDeclaringClass().getClassLoader().loadClass(Encoders.class.getName()).getMethod("install").invoke(null);
    }
}
