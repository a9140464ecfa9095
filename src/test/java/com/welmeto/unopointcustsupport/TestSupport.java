package com.welmeto.unopointcustsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;
import java.util.function.BooleanSupplier;

/** Shared steps of the tests; the stand-in server (stubs/start-server.sh) must be running. */
final class TestSupport {
    static final String ACME_URL = "https://service.example/acme";

    private TestSupport() {
    }

    static SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE, the same mode the app uses for this file.
        return RuntimeEnvironment.getApplication().getSharedPreferences(MainNewActivity.PREFS_NAME, 0);
    }

    /** Gives the device a new ANDROID_ID, unknown to the server, and returns it. */
    static String newDevice() {
        // Sixteen hex characters, the length of a real ANDROID_ID.
        String id = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, id);
        return id;
    }

    /** Runs the main thread until the app's background requests have made the condition true. */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 300 rounds of 50 ms, about 15 seconds. A timeout returns without failing, so the
        // assertion that follows reports it.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            // Background results are posted to the main looper, which Robolectric runs only when
            // it is idled. Without this, onPostExecute would never run.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static boolean toastIs(String text) {
        // Only the latest toast counts. An earlier toast with the same text is no longer seen once
        // another one shows.
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void storeCustomer(String custUrl, String registerStatus) {
        // The logo URL is custUrl with "/logo.png" appended.
        prefs().edit().putString("CustID", "C1001").putString("CustName", "Acme Facilities")
                .putString("CustUrl", custUrl).putString("Custimageurl", custUrl + "/logo.png")
                .putString("RegisterStatus", registerStatus).commit();
    }

    /** Registers the current device with the customer's server through RegisterUserActivity. */
    static void registerDevice() throws InterruptedException {
        RegisterUserActivity register = Robolectric.buildActivity(RegisterUserActivity.class).setup().get();
        register.findViewById(R.id.register_but).performClick();
        // finish is called only on a "Registered" reply, so a failed registration makes this wait
        // its full time.
        waitUntil(register::isFinishing);
    }
}
