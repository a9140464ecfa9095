/*
 * Robolectric tests that drive MainNewActivity and RegisterUserActivity against the server at
 * ACME_URL. They cover the customer ID panel, the device registration check with its toasts, and
 * the registration flow. Each test first gives the device a fresh ANDROID_ID that the server does
 * not know, and writes customer data straight into the shared preferences through TestSupport.
 * Background requests are awaited with waitUntil, which runs the main looper until a toast or
 * preference appears.
 */
package com.welmeto.unopointcustsupport;

import static com.welmeto.unopointcustsupport.TestSupport.ACME_URL;
import static com.welmeto.unopointcustsupport.TestSupport.prefs;
import static com.welmeto.unopointcustsupport.TestSupport.text;
import static com.welmeto.unopointcustsupport.TestSupport.toastIs;
import static com.welmeto.unopointcustsupport.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/** Launch, customer ID, device check, registration, public calls. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Runs create, start and resume, so any request the activity starts in those steps is already
     * under way when this returns.
     */
    private static MainNewActivity launch() {
        return Robolectric.buildActivity(MainNewActivity.class).setup().get();
    }

    private static int visibility(MainNewActivity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void launchWithoutCustomerOpensTheIdPanelAndHidesTheMenu() {
        String device = TestSupport.newDevice();
        MainNewActivity activity = launch();
        // The label shows the ANDROID_ID after an IMEI caption, and with no stored customer the
        // licensee name is empty.
        assertEquals("IMEI No:" + device, text(activity, R.id.lblimeino));
        assertEquals("Licensed To ", text(activity, R.id.CompanyName));
        assertEquals(View.VISIBLE, visibility(activity, R.id.dragView));
        assertEquals(View.GONE, visibility(activity, R.id.menu_but));
    }

    @Test
    public void launchWithRegisteredCustomerShowsTheMenuAfterTheCheck() throws Exception {
        TestSupport.newDevice();
        TestSupport.storeCustomer(ACME_URL, "");
        TestSupport.registerDevice();
        MainNewActivity activity = launch();
        // With a stored customer the panel is closed and the menu shown before the server answers;
        // the later Registered reply keeps the menu and stores the status.
        assertEquals(View.GONE, visibility(activity, R.id.dragView));
        assertEquals(View.GONE, visibility(activity, R.id.register_but));
        assertEquals(View.VISIBLE, visibility(activity, R.id.menu_but));
        waitUntil(() -> toastIs("Registered"));
        assertEquals(View.VISIBLE, visibility(activity, R.id.menu_but));
        assertEquals("Registered", prefs().getString("RegisterStatus", ""));
    }

    @Test
    public void customerIdIsCheckedAgainstTheMappingPage() throws Exception {
        TestSupport.newDevice();
        MainNewActivity activity = launch();
        EditText custId = activity.findViewById(R.id.txtCustName);
        // Called directly with a null View; an empty ID only sets an error on the field.
        activity.onClickSubmitResponse(null);
        assertEquals("Please Enter Customer ID", String.valueOf(custId.getError()));

        custId.setText("C9999");
        activity.onClickSubmitResponse(null);
        // An ID the server does not know leaves CustUrl unset.
        waitUntil(() -> toastIs("Invalid Customer ID Please Enter Valid Customer ID"));
        assertTrue(toastIs("Invalid Customer ID Please Enter Valid Customer ID"));
        assertEquals("", prefs().getString("CustUrl", ""));

        custId.setText("C1001");
        activity.onClickSubmitResponse(null);
        // DownloadTask writes LocalImgUrl only after the logo file is saved, so this waits for the
        // download to finish.
        waitUntil(() -> !prefs().getString("LocalImgUrl", "").isEmpty());
        assertEquals("Licensed To Acme Facilities", text(activity, R.id.CompanyName));
        assertEquals("C1001", prefs().getString("CustID", ""));
        assertEquals(ACME_URL, prefs().getString("CustUrl", ""));
        assertTrue(new File(prefs().getString("LocalImgUrl", "")).length() > 0);
        assertEquals(View.GONE, visibility(activity, R.id.dragView));
        // the device check starts at once: this device is not registered yet
        waitUntil(() -> toastIs("Server unable to register device, Please contact admin"));
        assertEquals(View.VISIBLE, visibility(activity, R.id.register_but));
    }

    @Test
    public void deviceCheckRepliesSetStatusToastAndButtons() throws Exception {
        TestSupport.newDevice();
        // A stored Registered status is rechecked: the server's Unregister reply clears it to
        // empty and brings back the register button.
        TestSupport.storeCustomer(ACME_URL, "Registered");
        MainNewActivity activity = launch();
        waitUntil(() -> toastIs("Server unable to register device, Please contact admin"));
        assertEquals("", prefs().getString("RegisterStatus", "none"));
        assertEquals(View.VISIBLE, visibility(activity, R.id.register_but));
        assertEquals(View.GONE, visibility(activity, R.id.menu_but));

        // Globex's server wants another app version than this one
        TestSupport.storeCustomer("https://service.example/globex", "Registered");
        // The second customer URL's server answers UpdateApp, which also clears the status and
        // keeps the menu hidden.
        activity = launch();
        waitUntil(() -> toastIs("Please Update Application."));
        assertEquals("", prefs().getString("RegisterStatus", "none"));
        assertEquals(View.GONE, visibility(activity, R.id.menu_but));
    }

    @Test
    public void registerDeviceNeedsACustomerThenRegistersIt() throws Exception {
        TestSupport.newDevice();
        MainNewActivity activity = launch();
        // Without a customer the register button only toasts, and the ID panel stays open.
        activity.findViewById(R.id.register_but).performClick();
        assertTrue(toastIs("Please Enter CustID "));
        assertEquals(View.VISIBLE, visibility(activity, R.id.dragView));

        TestSupport.storeCustomer(ACME_URL, "");
        activity.findViewById(R.id.register_but).performClick();
        // With a customer it starts RegisterUserActivity. The started intent is not run, so
        // registration goes through a separate instance.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(RegisterUserActivity.class.getName(), started.getComponent().getClassName());
        TestSupport.registerDevice();
        assertTrue(toastIs("Successfully Registered"));
        assertEquals("Registered", prefs().getString("RegisterStatus", ""));

        // Calling onResume again reruns the device check, which now gets Registered and replaces
        // the register button with the menu.
        activity.onResume();
        waitUntil(() -> toastIs("Registered"));
        assertEquals(View.VISIBLE, visibility(activity, R.id.menu_but));
        assertEquals(View.GONE, visibility(activity, R.id.register_but));
    }

    @Test
    public void publicCalls() throws Exception {
        // Build fields are overwritten by reflection; the three pairs pin how getDeviceName joins
        // and capitalises manufacturer and model.
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "LGE");
        ReflectionHelpers.setStaticField(Build.class, "MODEL", "nexus 5");
        assertEquals("LGE nexus 5", MainNewActivity.getDeviceName());
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "htc");
        ReflectionHelpers.setStaticField(Build.class, "MODEL", "One");
        assertEquals("HTC One", MainNewActivity.getDeviceName());
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "samsung");
        ReflectionHelpers.setStaticField(Build.class, "MODEL", "samsung galaxy s4");
        assertEquals("Samsung Galaxy S4", MainNewActivity.getDeviceName());

        assertTrue(launch().hasGPSDevice(RuntimeEnvironment.getApplication()));
        // getPath returns the path of a file Uri and null for an http Uri.
        assertEquals("/sdcard/a.jpg", CreateTicketActivity.getPath(RuntimeEnvironment.getApplication(), Uri.parse("file:///sdcard/a.jpg")));
        assertNull(CreateTicketActivity.getPath(RuntimeEnvironment.getApplication(), Uri.parse("http://x/a.jpg")));
    }
}
