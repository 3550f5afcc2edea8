package sk.alvinex.dvideo2;

import android.os.Build;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host quirk: RxJava reads Build.VERSION through the system class loader, whose copy of Android is
 * not Robolectric's and cannot start. It reads the sandbox's instead.
 */
@Implements(className = "rx.internal.util.PlatformDependent")
public class ShadowRxPlatformDependent {

    @Implementation
    protected static int resolveAndroidApiVersion() {
        // Answers with the SDK level that Robolectric runs the test as.
        return Build.VERSION.SDK_INT;
    }
}
