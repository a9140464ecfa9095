/*
 * Robolectric tests of the ticket flow: from the menu to CreateTicketActivity, then loading
 * request titles and address-based serial and asset lists. They also cover attaching a camera
 * picture or a picked file, adding stored resolutions, taking a location fix and submitting to the
 * customer's server. Each test starts with a fresh ANDROID_ID, a stored customer marked Registered
 * and fine location granted. All waiting goes through TestSupport.waitUntil. The end-to-end test
 * reads back the ticket files the server wrote under target and compares each field and the
 * attachment.
 */
package com.welmeto.unopointcustsupport;

import static com.welmeto.unopointcustsupport.TestSupport.ACME_URL;
import static com.welmeto.unopointcustsupport.TestSupport.prefs;
import static com.welmeto.unopointcustsupport.TestSupport.text;
import static com.welmeto.unopointcustsupport.TestSupport.toastIs;
import static com.welmeto.unopointcustsupport.TestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Menu, ticket screen, address lookup, attachment, resolutions, location, submit. */
@RunWith(RobolectricTestRunner.class)
public class TicketTest {
    /**
     * Typed in full to pick the one suggestion the server returns for "harb", which then loads its
     * serial and asset lists.
     */
    private static final String ADDRESS = "12 Harbour Road, Pune";

    @Before
    public void setUp() {
        TestSupport.newDevice();
        TestSupport.storeCustomer(ACME_URL, "Registered");
        // Granted before any activity starts, so the ticket screen can request location updates.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private static CreateTicketActivity openTicket() throws InterruptedException {
        CreateTicketActivity activity = Robolectric.buildActivity(CreateTicketActivity.class).setup().get();
        // Ready once the title spinner holds more than its leading Select row.
        waitUntil(() -> spinner(activity, R.id.spinSelectresolutiontitle).getCount() > 1);
        return activity;
    }

    private static Spinner spinner(Activity activity, int id) {
        return activity.findViewById(id);
    }

    /**
     * Reads each row through toString, which for MyData rows is the typevalue.
     */
    private static String[] items(Spinner spinner) {
        String[] items = new String[spinner.getCount()];
        for (int i = 0; i < items.length; i++) {
            items[i] = spinner.getItemAtPosition(i).toString();
        }
        return items;
    }

    private static void typeAddress(CreateTicketActivity activity) throws InterruptedException {
        AutoCompleteTextView address = activity.findViewById(R.id.autoCompleteTextView1);
        // A short prefix fills the suggestion adapter first. Setting the full address then loads
        // the serial list: Select plus two serials, hence 3.
        address.setText("harb");
        waitUntil(() -> address.getAdapter() != null);
        address.setText(ADDRESS);
        waitUntil(() -> spinner(activity, R.id.spinSelectSerialNo).getCount() == 3);
    }

    @Test
    public void menuOpensEvenWithoutNetworkAndLeadsToTicket() {
        // With no active network the menu button must still start MainMenuActivity.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainNewActivity main = Robolectric.buildActivity(MainNewActivity.class).setup().get();
        main.findViewById(R.id.menu_but).performClick();
        Intent menuIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(MainMenuActivity.class.getName(), menuIntent.getComponent().getClassName());
        // The menu is built from the intent the main screen started, and its create button must
        // start the ticket screen.
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class, menuIntent).setup().get();
        menu.findViewById(R.id.create_ticket_but).performClick();
        assertEquals(CreateTicketActivity.class.getName(),
                shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void ticketScreenLoadsTitlesAndAddressLists() throws Exception {
        CreateTicketActivity activity = openTicket();
        // The server's titles follow a leading Select row; the appointment list's second row is
        // Any Time.
        assertArrayEquals(new String[] {"Select", "Printer not working", "Network down", "New installation"},
                items(spinner(activity, R.id.spinSelectresolutiontitle)));
        assertEquals("Any Time", spinner(activity, R.id.spinSelectAppointmentTime).getItemAtPosition(1));

        typeAddress(activity);
        AutoCompleteTextView address = activity.findViewById(R.id.autoCompleteTextView1);
        // The lookup suggests exactly the typed address, and each list it loads keeps Select at
        // index 0.
        assertEquals(1, address.getAdapter().getCount());
        assertEquals(ADDRESS, address.getAdapter().getItem(0));
        assertArrayEquals(new String[] {"Select", "SN-HP-4410", "SN-CS-2290"}, items(spinner(activity, R.id.spinSelectSerialNo)));
        assertArrayEquals(new String[] {"Select", "AST-0091"}, items(spinner(activity, R.id.spinSelectAssetID)));
    }

    @Test
    public void takenPictureThenBrowsedFileShowNameAndSize() throws Exception {
        CreateTicketActivity activity = openTicket();
        // The picture comes through PhotoIntentV3Activity, whose camera request is answered here
        // with a 400x300 bitmap in the data extra.
        activity.onClickTakePic(null);
        Intent photoIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        Activity photo = Robolectric.buildActivity(PhotoIntentV3Activity.class, photoIntent).setup().get();
        Intent camera = shadowOf(photo).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Bitmap picture = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        shadowOf(photo).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", picture));
        assertEquals(Activity.RESULT_OK, shadowOf(photo).getResultCode());
        File taken = new File(shadowOf(photo).getResultIntent().getStringExtra("File_Path"));
        assertTrue(taken.isFile());
        // Passing the photo activity's result back shows the file name and its size in whole
        // kilobytes, length / 1000 rounded down.
        shadowOf(activity).receiveResult(photoIntent, Activity.RESULT_OK, shadowOf(photo).getResultIntent());
        assertEquals("File/Picture Name: " + taken.getName(), text(activity, R.id.lblfilename));
        assertEquals("File/Picture Size: " + taken.length() / 1000 + "kb", text(activity, R.id.lblfilesize));

        File browsed = new File(Environment.getExternalStorageDirectory(), "Pictures/site.jpg");
        browsed.getParentFile().mkdirs();
        // 2500 zero bytes, so the size label reads 2500 / 1000 = 2kb.
        Files.write(browsed.toPath(), new byte[2500]);
        activity.onClickFileUpload(null);
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        // An external-storage document Uri with id primary:Pictures/site.jpg is the case that
        // FilePickUtils maps to Pictures/site.jpg under the external storage directory.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(DocumentsContract
                .buildDocumentUri("com.android.externalstorage.documents", "primary:Pictures/site.jpg")));
        assertEquals("File/Picture Name: site.jpg", text(activity, R.id.lblfilename));
        assertEquals("File/Picture Size: 2kb", text(activity, R.id.lblfilesize));

        // A picture again, then a file from the older gallery picker, which shares request code 0.
        activity.onActivityResult(0, Activity.RESULT_OK, shadowOf(photo).getResultIntent());
        // Request code 0 takes both a File_Path result and a file Uri result, and the later one
        // replaces the labels.
        activity.onActivityResult(0, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(browsed)));
        assertEquals("File/Picture Name: site.jpg", text(activity, R.id.lblfilename));
        assertEquals("File/Picture Size: 2kb", text(activity, R.id.lblfilesize));
    }

    @Test
    public void pickedStoredResolutionsFillTheDescription() throws Exception {
        String[] shipped = RuntimeEnvironment.getApplication().getResources()
                .getStringArray(R.array.stored_resolutions);
        CreateTicketActivity activity = openTicket();
        // The dialog must list as many rows as the shipped array, which SQLConCMDBMasters also
        // seeds into resolutiondescmaster_rdm.
        activity.onClickShowResolutionDialog(null);
        ListView list = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertTrue(shipped.length >= 3);
        assertEquals(shipped.length, list.getCount());
        // Picking rows 0 and then 2 appends each as its own line with a leading space: " first\n
        // third".
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 2, 2);
        assertEquals(" " + shipped[0] + "\n " + shipped[2], text(activity, R.id.txt_resolution));
    }

    @Test
    public void submitChecksEachRequiredChoice() throws Exception {
        CreateTicketActivity activity = openTicket();
        // Checks run in order: exactly one of serial or asset, then a title, then a non-blank
        // description. Each failure only toasts, and no confirmation dialog appears.
        activity.onClickSubmitResponse(null);
        assertTrue(toastIs("Please Select Either Serial No or Asset ID"));
        typeAddress(activity);
        spinner(activity, R.id.spinSelectSerialNo).setSelection(1);
        spinner(activity, R.id.spinSelectAssetID).setSelection(1);
        activity.onClickSubmitResponse(null);
        assertTrue(toastIs("Please Select Either Serial No or Asset ID"));
        spinner(activity, R.id.spinSelectAssetID).setSelection(0);
        activity.onClickSubmitResponse(null);
        assertTrue(toastIs("Please select Request Title"));
        spinner(activity, R.id.spinSelectresolutiontitle).setSelection(1);
        ((EditText) activity.findViewById(R.id.txt_resolution)).setText("   ");
        // A description of only spaces counts as blank.
        activity.onClickSubmitResponse(null);
        assertTrue(toastIs("Request Description cannot be blank"));
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void ticketScreenStopsOnADeviceWithoutPlayServices() {
        // Only create runs before the client is cleared, so start, resume, pause, stop and destroy
        // must cope with a null Play services client.
        ActivityController<CreateTicketActivity> controller = Robolectric.buildActivity(CreateTicketActivity.class).create();
        controller.get().mGoogleApiClient = null;
        controller.start().resume().pause().stop().destroy();
    }

    /**
     * Fills in a valid ticket with the second serial and no asset, then confirms it. Earlier
     * toasts are cleared first, so the returned text is the first toast after sending.
     */
    private static String submit(CreateTicketActivity activity) throws InterruptedException {
        typeAddress(activity);
        spinner(activity, R.id.spinSelectSerialNo).setSelection(2);
        spinner(activity, R.id.spinSelectresolutiontitle).setSelection(1);
        ((EditText) activity.findViewById(R.id.txt_resolution)).setText("Paper jams & toner=low");
        ((EditText) activity.findViewById(R.id.txt_LocalContactName)).setText("Ravi");
        activity.onClickSubmitResponse(null);
        ShadowToast.reset();
        // Submit asks for confirmation; the positive button sends the ticket.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void locationFixShowsAndCompleteTicketReachesTheServer() throws Exception {
        // Registered first; without this the server answers Unregister, as the last test shows.
        TestSupport.registerDevice();
        CreateTicketActivity activity = openTicket();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(18.52);
        fix.setLongitude(73.85);
        // A simulated GPS fix at 18.52, 73.85 shows as "Location: lat,lon" and is sent as Lat and
        // Lon.
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        waitUntil(() -> text(activity, R.id.lblcurrentlocation).length() > 0);
        assertEquals("Location: 18.52,73.85", text(activity, R.id.lblcurrentlocation));

        File attachment = new File(activity.getFilesDir(), "meter.jpg");
        Files.write(attachment.toPath(), new byte[] {(byte) 0xff, (byte) 0xd8, 13, 10, 0, 45, 45, (byte) 0xd9});
        // Attaches a file through a File_Path result, the way PhotoIntentV3Activity returns one.
        activity.onActivityResult(0, Activity.RESULT_OK, new Intent().putExtra("File_Path", attachment.getPath()));

        String reply = submit(activity);
        // The reply carries the ticket number, which names the folder the server wrote the ticket
        // into.
        Matcher number = Pattern.compile("Ticket No. (\\d+) logged successfully").matcher(reply);
        assertTrue(reply, number.matches());
        assertEquals("Last Server Reply: " + reply, text(activity, R.id.lblServerReply));
        // The reply is shown, stored under ServerReplyStoreCreateTicket, and the screen returns to
        // the menu.
        assertEquals(reply, prefs().getString("ServerReplyStoreCreateTicket", ""));
        assertEquals(MainMenuActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        File ticketDir = new File("target/stubserver/tickets/" + number.group(1));
        Properties ticket = new Properties();
        try (FileInputStream in = new FileInputStream(new File(ticketDir, "ticket.properties"))) {
            ticket.load(in);
        }
        // The description must arrive with its & and = intact through the form encoding, and the
        // unchosen asset arrives empty.
        assertEquals("SN-CS-2290", ticket.getProperty("SerialNumber"));
        assertEquals("", ticket.getProperty("AssetID"));
        assertEquals("Printer not working", ticket.getProperty("MDRequestTitle"));
        assertEquals("Paper jams & toner=low", ticket.getProperty("MDRequestDesc"));
        assertEquals("Ravi", ticket.getProperty("LocalContactName"));
        assertEquals("18.52", ticket.getProperty("Lat"));
        assertEquals("73.85", ticket.getProperty("Lon"));
        // The stored attachment must match the local file byte for byte.
        assertArrayEquals(Files.readAllBytes(attachment.toPath()), Files.readAllBytes(new File(ticketDir, "meter.jpg").toPath()));
    }

    @Test
    public void unregisterReplyMarksTheDeviceUnregistered() throws Exception {
        CreateTicketActivity activity = openTicket();
        // Without registering, the server answers Unregister, and the app stores RegisterStatus as
        // UnRegistered.
        assertEquals("Unregister", submit(activity));
        assertEquals("UnRegistered", prefs().getString("RegisterStatus", ""));
        assertEquals("Last Server Reply: Unregister", text(activity, R.id.lblServerReply));
    }
}
