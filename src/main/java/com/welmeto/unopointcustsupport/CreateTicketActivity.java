/*
 * Lets a user raise a support ticket: pick a serial number or asset ID and a request title from
 * spinners filled from a local database, type a description, optionally attach a JPEG, and post it
 * all as a multipart HTTPS request along with the latest location. onCreate reads the server URL
 * from shared preferences and starts a masters download. That task rewrites the database tables in
 * the background and then refills the spinners on the UI thread. Typing an address drives a
 * separate task that fetches suggestions for the auto-complete box. Fused location callbacks keep
 * l_strLat and l_strLon current between onStart and onPause; the submit task reads them, leaves
 * its parsed reply in l_strServerReply, and ServerReplyAction turns that into a stored reply, a
 * toast and a return to the main menu.
 */
package com.welmeto.unopointcustsupport;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.ParseException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.SecureRandom;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for creating a support ticket with an optional attachment and the current location.
 */
public class CreateTicketActivity extends Activity implements
    LocationListener,
    GoogleApiClient.ConnectionCallbacks,
    GoogleApiClient.OnConnectionFailedListener {

    /**
     * Path of the file uploaded with the ticket. An empty string means the multipart body gets no
     * file part. onActivityResult sets it from either the picture screen or a picker.
     */
    String l_strFilePathName = "";
    /**
     * Size text such as "2500kb", which onActivityResult derives from the file length divided by
     * 1000.
     */
    String l_strFileSize= "";
    /**
     * Path returned by the picture screen or the KitKat picker; onActivityResult copies it into
     * l_strFilePathName while TakePicfilenamefordisplay is non-empty.
     */
    String l_strTakePicFilePath = "";
    /**
     * Name shown for a taken picture. Any successful browse clears it, and onActivityResult uses
     * that to decide which label to show.
     */
    String TakePicfilenamefordisplay = "";
    String Browsefilenamefordisplay = "";
    /**
     * Base URL read from the "CustUrl" preference; each request appends an endpoint path to it, so
     * an empty preference yields a URL with no scheme and the request fails inside the tasks'
     * catch blocks.
     */
    String server_ipname = "";
    String app_version = "";
    /**
     * Reply text shared between the background tasks and ServerReplyAction: the submit task writes
     * the parsed reply here, and the masters task resets it to empty when its postData finishes.
     */
    String l_strServerReply = "";
    ProgressBar progressBar;
    ProgressDialog progressUpdateData;
    /**
     * Request codes for picker results. 0 is also the code onClickTakePic uses, so picture-screen
     * results go through the same branch as pre-KitKat browsing.
     */
    private static final int GALLERY_INTENT_CALLED = 0;
    private static final int GALLERY_KITKAT_INTENT_CALLED = 1;
    /**
     * PopulateResolutionDescList reassigns this field; the time spinner keeps the adapter it was
     * given in onCreate.
     */
    ArrayAdapter<String> adapter;
    AlertDialog alertDialogStores;
    /**
     * Holds the type id of whichever master spinner last reported a selection, not only the title
     * spinner.
     */
    String l_strResolutionTitleTypeID = "";
    private ProgressBar mLoadingIndicator;
    /**
     * True while no suggestion request is pending. updateAutoSuggestAdapter clears it when it
     * sends one and sets it back only when the text drops to three characters or fewer while a
     * request is pending.
     */
    boolean l_blnAutoSuggestAsyncRequestCompleted = true;
    private static final String TAG = "LocationActivity";
    /**
     * Stays null when Google Play services are missing; the lifecycle methods that use it catch
     * the resulting exception.
     */
    GoogleApiClient mGoogleApiClient;

    // string for holding resolution Longitude and latitude
    String l_strLat = "";
    /**
     * Both stay empty until the first location fix and are sent as the Lat and Lon fields of the
     * ticket.
     */
    String l_strLon = "";

    /**
     * Shared preferences file that holds the server URL, the logo path, the registration status
     * and the last ticket reply.
     */
    public static final String PREFS_NAME = "UnoPointGeoPosition";

    /**
     * Update interval and fastest interval in milliseconds, 10 s and 5 s, used by
     * createLocationRequest.
     */
    private static final long INTERVAL = 10000L;
    private static final long FASTEST_INTERVAL = 5000L;

    LocationRequest mLocationRequest;
    /**
     * Latest fix from onLocationChanged; updateUI copies its coordinates into l_strLat and
     * l_strLon.
     */
    Location mCurrentLocation;
    String mLastUpdateTime;

    /**
     * Sets up the logo, location client, time spinner, masters download and address watcher. The
     * masters task starts here, so the spinners fill only after its reply has been stored.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_ticket);

        try
        {
            // Get logo file path from settings file
            SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
            // Read before any task starts, because every task builds its URL from server_ipname.
            server_ipname = settings.getString("CustUrl", "");
            app_version = getString(R.string.app_version);
            // A logo path that does not exist falls back to the bundled logo. Any exception in
            // this block is swallowed and leaves the layout's own image.
            String l_strLocalImageURL = settings.getString("LocalImgUrl", "");
            ImageView myImageView = (ImageView)findViewById(R.id.logo);

            //get the file from the path
            File file=new File(l_strLocalImageURL);

            //check if file exist
            if(file.exists()) {
                //decode the file into a bitmap
                Bitmap myBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());

                //set the bitmap in the imageview
                myImageView.setImageBitmap(myBitmap);
            }
            else
            {
                //set the bitmap in the imageview, set it to default UnoPoint logo
                myImageView.setImageResource(R.drawable.unopoint_logo);
            }
        }
        catch (Exception e)
        {
            // do nothing
        }

        // Shared progress bar: the submit task drives it from 0 to 100, and the masters task's
        // onProgressUpdate also writes to it.
        progressBar = (ProgressBar)findViewById(R.id.progressbar_Horizontal);
        progressBar.setProgress(0);


        // When Play services are unavailable, an error dialog is shown and mGoogleApiClient stays
        // null, so no location is attached to tickets.
        if (!isGooglePlayServicesAvailable())
        {
            Log.e("TAG", "unable to connect to google play services.");
        }
        else
        {
            //Google api for location
            createLocationRequest();

            // The client is built but not connected here; onStart connects it and onConnected
            // starts location updates.
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(AppIndex.API).build();
        }

        //Display the time options in the spinner
        Spinner spinplanOption = (Spinner) findViewById(R.id.spinSelectAppointmentTime);

        // Index 0 "Select" is a placeholder. Submit does not validate this spinner, so an
        // untouched choice is sent as the text "Select".
        String[] strplan = {"Select", "Any Time","7am - 9am", "9am - 11am","11am - 1pm", "1pm - 3pm", "3pm - 5pm" ,"5pm - 7pm", "7pm - 9pm","9pm - 11pm"};

        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, strplan);
        spinplanOption.setAdapter(adapter);


        //getting the mobile device id
        String android_id = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);

        ////////////  Populate Masters
        //Building rest api call
        HashMap<String, String> l_TableReqParams = new HashMap<String, String>();
        // Device id and app version go with every request in this activity; criteria names the
        // master the server should return, here the title master.
        l_TableReqParams.put("imei", android_id);
        l_TableReqParams.put("ver", app_version);
        l_TableReqParams.put("criteria", "resolutiontitlemaster_rtm");

        // Runs off the UI thread. When the table name read back from these params is the title
        // master, its onPostExecute refills the title spinner from the freshly written table.
        new GetMastersDataAsyncTask().execute(l_TableReqParams);

        //Progress bar for Auto Suggest address
        mLoadingIndicator = (ProgressBar) findViewById(R.id.pb_loading_indicator);
        // Hidden until updateAutoSuggestAdapter sends a request.
        mLoadingIndicator.setVisibility(View.GONE);
        AutoCompleteTextView autoCompleteTextView = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextView1);

        // For each edit onTextChanged runs before afterTextChanged, so one keystroke can start
        // both a suggestion request and a masters request.
        autoCompleteTextView.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateAutoSuggestAdapter();
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Posts the whole current text under SelectedCustomerAddress with no criteria key;
            // which spinners the masters task then refills depends on the table name getTableName
            // derives from this map.
            public void afterTextChanged(Editable s) {
                AutoCompleteTextView actv = (AutoCompleteTextView)findViewById(R.id.autoCompleteTextView1);
                String strCustomerAddress = actv.getText().toString();

                String android_id = Settings.Secure.getString(getContentResolver(),
                        Settings.Secure.ANDROID_ID);

                //Building rest api call
                HashMap<String, String> l_TableReqParams = new HashMap<String, String>();
                l_TableReqParams.put("imei", android_id);
                l_TableReqParams.put("ver", app_version);
                l_TableReqParams.put("SelectedCustomerAddress", strCustomerAddress);

                new GetMastersDataAsyncTask().execute(l_TableReqParams);
            }
        });
    }

    /**
     * Chooses by text length and the pending flag whether to send a suggestion request. Example:
     * typing a, ab, abc sends one request at abc; typing abcd while it is pending does nothing;
     * deleting back to abc clears the flag so a later edit can send again.
     */
    public void updateAutoSuggestAdapter() {
        AutoCompleteTextView actv = (AutoCompleteTextView)findViewById(R.id.autoCompleteTextView1);
        String strCustomerAddress = actv.getText().toString();

        // Five or more characters never start a request, and the adapter from the last reply stays
        // in place.
        if(strCustomerAddress.length()> 4)
        {
            return;
        }
        else if(strCustomerAddress.length() <= 3 && !l_blnAutoSuggestAsyncRequestCompleted)
        {
            l_blnAutoSuggestAsyncRequestCompleted = true;
            mLoadingIndicator.setVisibility(View.GONE);
        }
        else if (strCustomerAddress.length() >= 3 && l_blnAutoSuggestAsyncRequestCompleted)
        {
            Toast.makeText(this, strCustomerAddress, Toast.LENGTH_LONG).show();
            mLoadingIndicator.setVisibility(View.VISIBLE);

            // Cleared before the task starts so further keystrokes do not start a second request;
            // the reply handler does not set it back.
            l_blnAutoSuggestAsyncRequestCompleted = false;

            String android_id = Settings.Secure.getString(getContentResolver(),
                    Settings.Secure.ANDROID_ID);

            //Building rest api call
            HashMap<String, String> l_TableReqParams = new HashMap<String, String>();
            l_TableReqParams.put("imei", android_id);
            l_TableReqParams.put("ver", app_version);
            l_TableReqParams.put("criteria", "CustomerAddress");
            l_TableReqParams.put("CustomerAddress", strCustomerAddress);

            // Uses the suggestion task, whose completion hands the parsed address list to
            // PopulateAutoSuggestAdapter on the UI thread.
            new GetMastersDataSSLAsyncTask().execute(l_TableReqParams);
        }
    }

    /**
     * Called on the UI thread by the suggestion task. An empty reply string means the JSON was not
     * fully parsed, whatever the cause, and only a toast is shown; otherwise the list becomes the
     * box's adapter and the drop-down opens at once.
     */
    private void PopulateAutoSuggestAdapter(final List<String> l_Address, String l_strRestAPIReply)
    {
        try {
            // turn off loading indication on autosuggest
            mLoadingIndicator.setVisibility(View.GONE);

            if(l_strRestAPIReply.equals("")) {    // usually problem with either authentication or internet connection
                Toast.makeText(this, "Internet connection seems to be disconnected, Please check and try again", Toast.LENGTH_LONG).show();
                return;
            }

            AutoCompleteTextView textView = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextView1);

            // A new adapter per reply replaces the old suggestions entirely. With threshold 3, the
            // box filters them once at least three characters are typed.
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, l_Address);
            textView.setAdapter(adapter);
            textView.setThreshold(3);
            adapter.notifyDataSetChanged();
            textView.showDropDown();

            // turn off loading indication on autosuggest
            mLoadingIndicator.setVisibility(View.GONE);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the picture screen with request code 0, which onActivityResult handles in the
     * GALLERY_INTENT_CALLED branch; that branch expects the path in a File_Path extra.
     */
    public void onClickTakePic(View view)
    {
        Intent iTakePic = new Intent(getBaseContext(), PhotoIntentV3Activity.class);
        startActivityForResult(iTakePic, 0);
    }

    /**
     * Resolves the chosen file's path, decides whether a taken picture or a browsed file is
     * current, and shows its name and size. Cancelled results and results without an intent change
     * nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        String l_strFilePath = "";

        // Make sure the request was successful
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (imageReturnedIntent == null) {
            return;
        }
        if (requestCode == GALLERY_INTENT_CALLED)
        {
            // For request code 0 both sources are tried in turn: first the File_Path extra from
            // the picture screen, then the data Uri from a picker.
            Uri l_Path = imageReturnedIntent.getData();

            try {
                // A picker result has no File_Path extra, so new File(null) throws and this block
                // is skipped; a picture-screen result fills both take-picture fields.
                l_strFilePath = imageReturnedIntent.getStringExtra("File_Path");
                l_strTakePicFilePath = l_strFilePath;
                File jFile = new File(l_strFilePath);
                TakePicfilenamefordisplay = jFile.getName();
                l_strFilePathName = l_strFilePath;
            }
            catch (Exception e)
            {
                // do nothing
            }

            try {
                // When the intent has no data Uri, getPath throws on it and the taken-picture
                // values survive. A resolvable Uri overwrites them and clears the taken-picture
                // name.
                l_strFilePath = getPath(this, l_Path);
                l_strFilePathName = l_strFilePath;
                File jFile = new File(l_strFilePath);
                Browsefilenamefordisplay = jFile.getName();
                TakePicfilenamefordisplay = "";
            }
            catch (Exception e)
            {
                // do nothing
            }

        }
        else if (requestCode == GALLERY_KITKAT_INTENT_CALLED)
        {
            try {
                Uri fileUri = imageReturnedIntent.getData();
                // Asks to keep access to the chosen document beyond this result; only
                // SecurityException is caught around this block.
                getContentResolver().takePersistableUriPermission(fileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                // FilePickUtils turns the document Uri into a filesystem path. The result is
                // treated as a browsed file, so the taken-picture name is cleared.
                l_strTakePicFilePath = FilePickUtils.getSmartFilePath(this, fileUri);
                l_strFilePathName = l_strTakePicFilePath;
                File jFile = new File(l_strTakePicFilePath);
                Browsefilenamefordisplay = jFile.getName();
                TakePicfilenamefordisplay = "";
            }
            catch (SecurityException e)
            {
                // do nothing
            }
        }

        TextView lblfilename = (TextView)findViewById(R.id.lblfilename);
        TextView lblfilesize = (TextView)findViewById(R.id.lblfilesize);

        // A taken picture's display name is cleared by a later browse, so this branch shows the
        // picture only while it is the latest attachment.
        if(!TakePicfilenamefordisplay.equals(""))
        {
            lblfilename.setText("File/Picture Name: " + TakePicfilenamefordisplay);

            File jFile = new File(l_strTakePicFilePath);
            // Integer division by 1000: 2,500,000 bytes shows as 2500kb, any file under 1000 bytes
            // as 0kb, and a missing file has length 0.
            long file_size = jFile.length()/1000;
            lblfilesize.setText("File/Picture Size: " + String.valueOf(file_size) + "kb");

            // Points the upload back at the taken picture in case the Uri step changed
            // l_strFilePathName.
            l_strFilePathName = l_strTakePicFilePath;
            l_strFileSize = String.valueOf(file_size) + "kb";
        }
        else
        {
            // A browsed file is current here, so its name is shown and the size is taken from
            // l_strFilePathName.
            lblfilename.setText("File/Picture Name: " + Browsefilenamefordisplay);

            File jFile = new File(l_strFilePathName);
            long file_size = jFile.length()/1000;
            lblfilesize.setText("File/Picture Size: " + String.valueOf(file_size) + "kb");
            l_strFileSize = String.valueOf(file_size) + "kb";
        }

    }

    /**
     * Get a file path from a Uri. For content Uris this reads the _data column,
     * for file Uris it returns the path.
     *
     * @param context The context.
     * @param uri The Uri to query.
     */
    public static String getPath(final Context context, final Uri uri) throws URISyntaxException

    {
        // Only the first row's _data column is used. A failed query or a missing column is
        // swallowed and falls through to return null, and finally closes the cursor in every case.
        if ("content".equalsIgnoreCase(uri.getScheme()))
        {
            String[] projection = {
                    MediaStore.Images.Media.DATA
            };
            Cursor cursor = null;

            try
            {
                cursor = context.getContentResolver()
                        .query(uri, projection, null, null, null);
                int column_index = cursor
                        .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                if (cursor.moveToFirst())
                {
                    return cursor.getString(column_index);
                }
            }
            catch (Exception e)
            {
                // Eat it
            }
            finally
            {
                if (cursor != null) cursor.close();
            }
        }

        // File
        else if ("file".equalsIgnoreCase(uri.getScheme()))
        {
            return uri.getPath();
        }

        // Other schemes, and content Uris that yielded no row, return null.
        return null;
    }

    /**
     * Before KitKat a generic get-content chooser is used with code 0; from KitKat on,
     * ACTION_OPEN_DOCUMENT is used with code 1, whose result branch takes a persistable
     * permission. Both limit choices to image/jpeg, the content type the upload writes for the
     * file part.
     */
    public void onClickFileUpload(View view)
    {
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
        {
            Intent photoPickerIntent = new Intent();
            photoPickerIntent.setType("image/jpeg");
            photoPickerIntent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(photoPickerIntent, "Select File"), GALLERY_INTENT_CALLED);
        }
        else    // For Kitkat and above
        {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/jpeg");
            startActivityForResult(intent, GALLERY_KITKAT_INTENT_CALLED);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        String path = "";

        try {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                path = extras.getString("File_Path");
            }

            File jFile = new File(path);
            jFile.length();

        }
        catch (Exception e)
        {
            // do nothing
        }

    }

    /**
     * Stores and shows the raw reply, then maps it to a user message: empty becomes a connection
     * error, and UpdateApp and Unregister mark the device unregistered. Once the empty case is
     * replaced the message is never empty, so the main menu is always started and the toast always
     * shown.
     */
    public void ServerReplyAction(String strServerReply)
    {
        // Get the settings file editor
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        // Called before the reply is rewritten, so the stored and displayed reply is the server's
        // own text, even when it is empty, not the substitute message.
        ServerReplyStore(strServerReply);

        if(l_strServerReply.equals(""))
        {
            l_strServerReply = "Error Connecting Server, Check internet connection";
        }

        // commit writes synchronously, so the status is saved before the main menu starts.
        if(l_strServerReply.equals("UpdateApp"))
        {
            editor.putString("RegisterStatus", "UnRegistered");
            editor.commit();

            l_strServerReply = "Please Update Application";

        }

        // Unregister keeps its own text as the toast message.
        if(l_strServerReply.equals("Unregister"))
        {
            editor.putString("RegisterStatus", "UnRegistered");
            editor.commit();
        }

        if(!l_strServerReply.equals("")) {
            Intent i = new Intent(this, MainMenuActivity.class);
            // CLEAR_TOP with SINGLE_TOP reuses an existing main menu instance and finishes the
            // activities above it in the task.
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(i);
        }

        Toast.makeText(this, l_strServerReply, Toast.LENGTH_LONG).show();
    }

    /**
     * Shows the reply on screen and saves it under ServerReplyStoreCreateTicket; commit writes it
     * before returning.
     */
    public void ServerReplyStore(String strServerReply)
    {
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        // Show server reply
        TextView lblServerReply = (TextView)findViewById(R.id.lblServerReply);
        lblServerReply.setText("Last Server Reply: " + strServerReply);

        editor.putString("ServerReplyStoreCreateTicket", strServerReply);
        editor.commit();
    }

    /**
     * Validates the form before any network work: exactly one of serial number and asset ID, a
     * title, and a non-blank description. Position 0 of each master spinner counts as no choice.
     * Example: serial at 2 and asset at 0 passes; both at 1, or both at 0, is rejected with the
     * same message.
     */
    public void onClickSubmitResponse(View view)
    {
        // Collect serial No
        Spinner spinSerialNo = (Spinner) findViewById(R.id.spinSelectSerialNo);
        int l_intSerialNo = spinSerialNo.getSelectedItemPosition();

        Spinner spinAssetID = (Spinner) findViewById(R.id.spinSelectAssetID);
        int l_intassetid = spinAssetID.getSelectedItemPosition();

        //Neither Serial no nor Asset ID has been selected
        if((l_intSerialNo <= 0) && (l_intassetid <= 0))
        {
            Toast.makeText(getApplicationContext(),
                    "Please Select Either Serial No or Asset ID",
                    Toast.LENGTH_LONG).show();
            return;
        }

        //Both Serial no and Asset ID has been selected
        if( (l_intSerialNo >= 1) && (l_intassetid >= 1) )
        {
            Toast.makeText(getApplicationContext(),
                    "Please Select Either Serial No or Asset ID",
                    Toast.LENGTH_LONG).show();
            return;
        }

        Spinner spinSelectresolutiontitle = (Spinner) findViewById(R.id.spinSelectresolutiontitle);
        int l_intResolutionTitle = spinSelectresolutiontitle.getSelectedItemPosition();
        if(l_intResolutionTitle <= 0)
        {
            Toast.makeText(getApplicationContext(),
                    "Please select Request Title",
                    Toast.LENGTH_LONG).show();
            return;
        }

        EditText txt_resolution = ((EditText) findViewById(R.id.txt_resolution));
        // trim plus matches("") rejects text made only of spaces or line breaks.
        if(txt_resolution.getText().toString().trim().matches(""))
        {
            Toast.makeText(getApplicationContext(),
                    "Request Description cannot be blank",
                    Toast.LENGTH_LONG).show();
            return;
        }

        // The values sent are read again in the Yes handler at the moment of confirmation, not
        // taken from the checks above.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Confirm Details");
        alertDialogBuilder.setMessage("Click yes to continue").setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                // send response
                String strResolutionTitle = "";
                String strSerialNo = "";
                String strAssetID = "";
                String strResolution = "";
                String strAppointmentTime = "";
                String strLocalContactName = "";
                String strLocalContactNumber = "";
                String strEmailAddress = "";

                ///////////  Collect all details from windows ///////////////////////////////////////////////////
                // Collect request title
                Spinner spinSelectresolutiontitle = (Spinner)findViewById(R.id.spinSelectresolutiontitle);
                // getSelectedItem returns the spinner's MyData entry, so the title sent is
                // whatever its toString gives.
                strResolutionTitle = spinSelectresolutiontitle.getSelectedItem().toString();

                Spinner spinSerialNo = (Spinner) findViewById(R.id.spinSelectSerialNo);
                // Position 0 is sent as an empty string, so only the chosen one of serial number
                // and asset ID carries a value.
                if (spinSerialNo.getSelectedItemPosition() <= 0) {
                    strSerialNo = "";
                } else {
                    strSerialNo = spinSerialNo.getSelectedItem().toString();
                }

                Spinner spinAssetID = (Spinner) findViewById(R.id.spinSelectAssetID);
                if (spinAssetID.getSelectedItemPosition() <= 0) {
                    strAssetID = "";
                } else {
                    strAssetID = spinAssetID.getSelectedItem().toString();
                }

                EditText txt_resolution = ((EditText) findViewById(R.id.txt_resolution));

                strResolution = txt_resolution.getText().toString();

                Spinner spinSelectappointmenttime = (Spinner) findViewById(R.id.spinSelectAppointmentTime);
                strAppointmentTime = spinSelectappointmenttime.getSelectedItem().toString();

                EditText txt_LocalContactName = ((EditText) findViewById(R.id.txt_LocalContactName));
                strLocalContactName = txt_LocalContactName.getText().toString();

                EditText txt_LocalContactNumbner = ((EditText) findViewById(R.id.txt_LocalContactNumber));
                strLocalContactNumber = txt_LocalContactNumbner.getText().toString();

                EditText txt_LocalEmailAddress = ((EditText) findViewById(R.id.txt_LocalEmailAddress));
                strEmailAddress = txt_LocalEmailAddress.getText().toString();
                ///////////////////////////////////////////////////////////////////////////////////

                String android_id = Settings.Secure.getString(getContentResolver(),
                        Settings.Secure.ANDROID_ID);

                // Start lengthy operation in a background thread
                progressUpdateData = new ProgressDialog(CreateTicketActivity.this);
                progressUpdateData.setMessage("Please Wait While Submitting Details");
                progressUpdateData.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressUpdateData.setIndeterminate(true);
                progressUpdateData.setProgress(0);
                progressUpdateData.setCancelable(false);
                progressUpdateData.setCanceledOnTouchOutside(false);
                progressUpdateData.show();

                // Parameter order is fixed and must match the params[0..11] indexes read in
                // SendResponseAsyncTask.doInBackground. Lat and Lon are empty strings until the
                // first location fix.
                new SendResponseAsyncTask().execute(android_id, strSerialNo, strAssetID, strResolutionTitle, strResolution, strAppointmentTime, strLocalContactName, strLocalContactNumber, strEmailAddress, l_strFilePathName, l_strLat, l_strLon);
            }
        })

        .setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Toast.makeText(getApplicationContext(),
                        "Sending cancelled",
                        Toast.LENGTH_LONG).show();
                dialog.cancel();
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    //Import the data from REST API to DB
    private class GetMastersDataAsyncTask extends AsyncTask<HashMap<String, String>, Integer, Double> {
        /**
         * m_strTableName decides both which arrays postData reads and which spinners onPostExecute
         * refills.
         */
        String m_strIMEI = "";
        String m_strTableName = "";
        int myProgress;

        @Override
        protected void onPreExecute() {
            myProgress = 0;
        }

        /**
         * The table name is computed before posting; if getTableName throws, the name stays empty,
         * and onPostExecute treats that like the serial and asset case.
         */
        @Override
        protected Double doInBackground(HashMap<String, String>... params) {

            CommonUtils cu = new CommonUtils();

            try {
                m_strTableName = cu.getTableName(params[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            postData(params[0]);
            return null;
        }

        /**
         * Runs on the UI thread after postData and reads the database, so the spinners show
         * whatever rows the tables hold, including old rows when the download failed.
         */
        protected void onPostExecute(Double result) {
            if (m_strTableName.equals("resolutiontitlemaster_rtm")) {
                PopulateSpinner(m_strTableName);
            } else {
                // /////////  Populate page with Serial number and asset ID masters
                PopulateSpinner("serialmaster_sm");
                PopulateSpinner("assetidmaster_am");
            }
        }

        protected void onProgressUpdate(Integer... progress) {
            progressBar.setProgress(progress[0]);
        }

        /**
         * Posts the form-encoded params to the ticket-log endpoint and rewrites the local master
         * tables from the JSON reply. A status other than 200, or any exception, leaves the reply
         * empty, and parsing an empty string throws JSONException before any table is cleared.
         */
        public void postData(HashMap<String, String> l_RestApiReqParam) {
            String strRespJsonData = "";

            try {

                // Build resource url
                String strResourceURL = server_ipname + "/MDCustomerLogTicket.do";

                URL url = new URL(strResourceURL);

                // Open Connection
                HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();

                // Create a new SSLContext
                SSLContext sslcontext = null;

                try {
                    // Null key and trust managers select the defaults, with a fresh SecureRandom.
                    // A failure here is only printed, and the connection keeps its default socket
                    // factory.
                    sslcontext = SSLContext.getInstance("TLS");
                    sslcontext.init(null, null, new SecureRandom());

                    // Set the SSL socket factory for this connection
                    conn.setSSLSocketFactory(sslcontext.getSocketFactory());

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // 15 s connect and read timeouts bound how long an unresponsive server can hold
                // the background thread.
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                CommonUtils cu = new CommonUtils();
                // CommonUtils builds the request body from the map. The writer is closed before
                // getResponseCode, so the whole body is sent first.
                String l_strRestParams = cu
                        .getPostDataString(l_RestApiReqParam);
                writer.write(l_strRestParams);

                writer.flush();
                writer.close();
                os.close();

                int responseCode = conn.getResponseCode();

                if (responseCode == HttpsURLConnection.HTTP_OK) {

                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(conn.getInputStream()));

                    String line;

                    // Lines are joined without separators, which does not affect JSON parsing.
                    while ((line = in.readLine()) != null)
                        strRespJsonData += line;
                    in.close();
                } else {
                    strRespJsonData = "";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            JSONObject jsonObject = null;
            String str_sr_no = "";
            String str_asset_id = "";

            String str_table_typeid = "";
            String str_table_typevalue = "";

            JSONArray jsonSerialNoArray = null;
            JSONArray jsonAssetID = null;
            JSONArray jsontypeid = null;

            try {
                jsonObject = new JSONObject(strRespJsonData);

                // Each table is cleared as soon as its array has been found and before any rows
                // are added, so the new rows replace the old ones instead of merging with them.
                if (m_strTableName == "resolutiontitlemaster_rtm") {
                    // getting JSON Array with the node name results
                    jsontypeid = jsonObject
                            .getJSONArray("CustomerRequestTitle");

                    ///////////////////  Delete all records from DB for this table
                    DeleteFromDB(m_strTableName);

                } else {
                    // getting JSON Array with the node name results
                    jsonSerialNoArray = jsonObject
                            .getJSONArray("CustomerSerialNumber");

                    ///////////////////  Delete all records from DB for this table
                    DeleteFromDB("serialmaster_sm");

                    jsonAssetID = jsonObject
                            .getJSONArray("CustomerAssetID");

                    ///////////////////  Delete all records from DB for this table
                    DeleteFromDB("assetidmaster_am");
                }

                if (m_strTableName == "resolutiontitlemaster_rtm") {
                    // Every element needs typeid and typevalue. A missing key throws JSONException
                    // and stops the loop, and rows already added stay in the table.
                    for (int i = 0; i < jsontypeid.length(); i++) {
                        str_table_typeid = ""
                                + jsontypeid.getJSONObject(i).getString(
                                "typeid");

                        str_table_typevalue = ""
                                + jsontypeid.getJSONObject(i).getString(
                                "typevalue");

                        // adding the records into the DB;
                        addRecordToDB(str_table_typeid, str_table_typevalue, m_strTableName);
                    }
                } else {
                    // Serial rows are written first, then asset rows; each addRecordToDB call
                    // opens its own database connection.
                    for (int i = 0; i < jsonSerialNoArray.length(); i++) {
                        str_sr_no = ""
                                + jsonSerialNoArray.getJSONObject(i)
                                .getString("typeid");

                        str_table_typevalue = ""
                                + jsonSerialNoArray.getJSONObject(i)
                                .getString("typevalue");

                        // adding the records into the DB; sending typeid and
                        // typevalue
                        addRecordToDB(str_sr_no, str_table_typevalue,
                                "serialmaster_sm");
                    }

                    for (int i = 0; i < jsonAssetID.length(); i++) {
                        str_asset_id = ""
                                + jsonAssetID.getJSONObject(i).getString(
                                "typeid");

                        str_table_typevalue = ""
                                + jsonAssetID.getJSONObject(i).getString(
                                "typevalue");

                        // adding the records into the DB; sending typeid and
                        // typevalue
                        addRecordToDB(str_asset_id, str_table_typevalue,
                                "assetidmaster_am");
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // clear the last server reply
            l_strServerReply = "";
        }
    }

    /**
     * Suggestion task: posts the criteria map and hands the parsed addresses, plus an OK marker,
     * to PopulateAutoSuggestAdapter on the UI thread.
     */
    private class GetMastersDataSSLAsyncTask extends AsyncTask<HashMap<String, String>, Integer, Double> {
        String m_strIMEI = "";
        String m_strTableName = "";
        /**
         * Filled in reply order; each task instance has its own list, so replies never mix.
         */
        List<String> m_lstAddress = new ArrayList<String>();
        String m_strReply = "";

        @Override
        protected Double doInBackground(HashMap<String, String>... params) {
            postData(params[0]);
            return null;
        }

        protected void onPostExecute(Double result) {
            PopulateAutoSuggestAdapter(m_lstAddress, m_strReply);
        }

        protected void onProgressUpdate(Integer... progress) {
        }

        /**
         * Same request as the masters task, with different parsing: results must be an array of
         * objects that each have a CustomerAddress key.
         */
        public void postData(HashMap<String, String> l_RestApiReqParam) {
            String strRespJsonData = "";

            try {

                // Build resource url
                String strResourceURL = server_ipname + "/MDCustomerLogTicket.do";

                URL url = new URL(strResourceURL);

                // Open Connection
                HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();

                // Create a new SSLContext
                SSLContext sslcontext = null;

                try {
                    sslcontext = SSLContext.getInstance("TLS");
                    sslcontext.init(null, null, new SecureRandom());

                    // Set the SSL socket factory for this connection
                    conn.setSSLSocketFactory(sslcontext.getSocketFactory());

                } catch (Exception e) {
                    e.printStackTrace();
                }

                conn.setReadTimeout(15000);
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                CommonUtils cu = new CommonUtils();
                String l_strRestParams = cu
                        .getPostDataString(l_RestApiReqParam);
                writer.write(l_strRestParams);

                writer.flush();
                writer.close();
                os.close();

                int responseCode = conn.getResponseCode();

                if (responseCode == HttpsURLConnection.HTTP_OK) {

                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(conn.getInputStream()));

                    String line;

                    while ((line = in.readLine()) != null)
                        strRespJsonData += line;
                    in.close();
                } else {
                    strRespJsonData = "";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            JSONObject jsonObject = null;
            JSONArray jsonCustomerAddresses = null;

            try {
                jsonObject = new JSONObject(strRespJsonData);

                jsonCustomerAddresses = jsonObject.getJSONArray("results");

                // read list of addresses
                for (int i = 0; i < jsonCustomerAddresses.length(); i++)
                {
                    // add(i, …) on a list that grows by one on each pass appends at the end.
                    m_lstAddress.add(i, jsonCustomerAddresses.getJSONObject(i).getString("CustomerAddress"));
                }

                // This is set only after every address entry is read. A parse failure leaves this
                // task's reply empty.
                m_strReply = "OK" ;

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Button handler that opens the stored-resolution picker.
     */
    public void onClickShowResolutionDialog(View view)
    {
        PopulateResolutionDescList();
    }

    // Show all available stored resolutions stored in DB as dialog box
    private void PopulateResolutionDescList() {

        // Reads every row of resolutiondescmaster_rdm; column 1 holds the text shown. No rows
        // gives an empty list and an empty dialog.
        try {
            // fetch the data from DB and display
            SQLConCMDBMasters cntcmdb = new SQLConCMDBMasters(this);
            cntcmdb.open();
            // Read cursor
            Cursor cursor = cntcmdb.readEntry("resolutiondescmaster_rdm");

            int noOfRows = cursor.getCount();

            ArrayList<String> savedData = new ArrayList<String>();

            for (int i = 0; i < noOfRows; ++i) {
                savedData.add(cursor.getString(1));
                cursor.moveToNext();
            }
            cursor.close();
            cntcmdb.close();

            // array adapter to bring the string data to list view
            adapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_list_item_multiple_choice,
                    savedData);

            // Multiple-choice list. Each tap rewrites the description box from all items checked
            // at that moment, so unchecking an item removes its entry.
            final ListView lv = new ListView(this);
            lv.setAdapter(adapter);
            lv.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);

            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {

                    SparseBooleanArray checked = lv
                            .getCheckedItemPositions();
                    ArrayList<String> selectedItems = new ArrayList<String>();
                    // checked can also hold positions whose value is false; only true ones are
                    // kept, in ascending position order.
                    for (int i = 0; i < checked.size(); i++) {
                        // Item position in adapter
                        int intposition = checked.keyAt(i);
                        // Add selected item to selected items array.
                        if (checked.valueAt(i))
                            selectedItems
                                    .add(adapter.getItem(intposition));
                    }

                    // Convert to string array.
                    String selectedResult[] = new String[selectedItems.size()];
                    for (int i = 0; i < selectedItems.size(); i++) {
                        selectedResult[i] = selectedItems.get(i);
                    }

                    // Example: A and B checked gives "[A, B]", the brackets are cut to "A, B", and
                    // each comma becomes a line break, so the box holds " A" and " B" on two
                    // lines. With nothing checked the box becomes a single space, and a comma
                    // inside an entry also splits that entry.
                    String strResolutionEntries = Arrays
                            .toString(selectedResult);
                    strResolutionEntries = " "
                            + strResolutionEntries.substring(1,
                            strResolutionEntries.length() - 1)
                            .replaceAll(",", "\n");

                    EditText txt_resolution = ((EditText) findViewById(R.id.txt_resolution));
                    txt_resolution.setText(strResolutionEntries);
                }
            });

            alertDialogStores = new AlertDialog.Builder(this).setView(lv)
                    .setTitle("Select Resolution:").show();

        } catch (Exception exp) {
            exp.printStackTrace();
        }

    }

    /**
     * Submit task: receives the twelve form values as positional strings, posts them as multipart
     * form data with the optional file, and leaves the parsed reply in l_strServerReply for
     * onPostExecute.
     */
    private class SendResponseAsyncTask extends AsyncTask<String, Integer, Double> {

        String m_strIMEI = "";
        String m_strSerialNo = "";
        String m_strAssetID = "";
        String m_strResolutionTitle = "";
        String m_strResolution = "";
        String m_strAppointmentTime = "";
        String m_StrLocalContactName = "";
        String m_StrLocalContactNumber = "";
        String m_strLocalEmailAddress = "";
        String m_strFilePathName = "";
        /**
         * These shadow the activity's l_strLat and l_strLon; doInBackground fills them from params
         * 10 and 11, the values captured when Yes was pressed.
         */
        String l_strLat = "";
        String l_strLon = "";

        int myProgress;

        @Override
        protected void onPreExecute() {
            myProgress = 0;
        }

        @Override
        protected Double doInBackground(String... params) {

            // Progress jumps to 40 at once. The bar then moves through 60, 90 and 100 at fixed
            // stages of postData.
            while (myProgress < 40) {
                myProgress++;
                publishProgress(myProgress);
            }

            // call REST API and send response;
            m_strIMEI = params[0];
            m_strSerialNo = params[1];
            m_strAssetID = params[2];
            m_strResolutionTitle = params[3];
            m_strResolution = params[4];
            m_strAppointmentTime = params[5];
            m_StrLocalContactName = params[6];
            m_StrLocalContactNumber = params[7];
            m_strLocalEmailAddress = params[8];
            m_strFilePathName = params[9];
            l_strLat = params[10];
            l_strLon = params[11];

            postData(params[0]);
            return null;
        }

        protected void onPostExecute(Double result) {

            // Runs on the UI thread after postData has set l_strServerReply, so ServerReplyAction
            // sees this submission's outcome text.
            ServerReplyAction(l_strServerReply);

            // Dismisses the dialog created in the Yes handler; by this point ServerReplyAction has
            // already started the main menu.
            progressUpdateData.dismiss();
        }

        protected void onProgressUpdate(Integer... progress) {
            progressBar.setProgress(progress[0]);
        }

        /**
         * Builds one multipart body: the file part first when a path was chosen, then one text
         * part per message field, then the closing boundary. HTTP failures end as an empty reply;
         * exceptions outside the inner blocks set the connection error text and return before
         * progress reaches 100.
         */
        public void postData(String MdevID) {

            // REST API Parameters
            String message =  "action=RecordTicket" +
                    "&imei=" + m_strIMEI +
                    "&ver=" + app_version +
                    "&SerialNumber=" + Uri.encode(m_strSerialNo) +
                    "&AssetID=" + Uri.encode(m_strAssetID) +
                    "&MDRequestTitle=" + Uri.encode(m_strResolutionTitle) +
                    "&MDRequestDesc=" + Uri.encode(m_strResolution) +
                    "&appointmenttime=" + Uri.encode(m_strAppointmentTime) +
                    "&LocalContactName=" + Uri.encode(m_StrLocalContactName) +
                    "&LocalContactNumber=" + Uri.encode(m_StrLocalContactNumber) +
                    "&EmailAddress=" + Uri.encode(m_strLocalEmailAddress) +
                    "&Lat=" + l_strLat +
                    "&Lon=" + l_strLon;

            // The current time in milliseconds between asterisks forms the part separator; the
            // same string goes in the Content-Type header and in every boundary line.
            String boundary = "*****" + Long.toString(System.currentTimeMillis()) + "*****" ;
            String exsistingFileName = m_strFilePathName;

            try
            {
                int bytesRead, bytesAvailable, bufferSize;
                byte[] buffer;
                String urlString = server_ipname + "/MDCustomerCreateTicket.do";
                // Files are copied in chunks of at most 1,048,576 bytes.
                int maxBufferSize = 1024*1024;

                HttpsURLConnection con = (HttpsURLConnection) ( new URL(urlString).openConnection());

                // Create a new SSLContext
                SSLContext sslcontext= null;

                try {
                    sslcontext = SSLContext.getInstance("TLS");
                    sslcontext.init(null, null, new SecureRandom());

                    // Set the SSL socket factory for this connection
                    con.setSSLSocketFactory(sslcontext.getSocketFactory());

                }
                catch (Exception e) {
                    e.printStackTrace();
                }

                con.setRequestMethod("POST");
                con.setDoOutput(true); // indicates POST method
                con.setDoInput(true);
                con.setUseCaches(false);

                con.setRequestProperty("Connection", "Keep-Alive");
                con.setRequestProperty("User-Agent", "Android Multipart HTTPS Client 1.0");
                // The boundary declared here must match the one written before every part, or the
                // server cannot split the fields.
                con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

                DataOutputStream request = null;
                FileInputStream fileInputStream = null;
                boolean l_blnConnectSuccess = false;

                // retry opening the output stream until progress reaches 60
                while (myProgress < 60) {
                    myProgress++;
                    publishProgress(myProgress);

                    try {
                        request= new DataOutputStream(con.getOutputStream());
                        l_blnConnectSuccess = true;
                        break;
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }

                try {
                    // With no stream, this throw skips the file part; the later writes then fail
                    // on the null stream, the reply stays empty, and ServerReplyAction reports a
                    // connection error.
                    if(l_blnConnectSuccess == false) throw new IOException("Server Connect not possible");

                    if(!m_strFilePathName.equals("")) {
                        // opening stream to read the file and switching into variable;
                        File existingfile = new File(exsistingFileName);

                        fileInputStream = new FileInputStream(existingfile);

                        // The part's filename is the last segment after '/', so /sdcard/DCIM/a.jpg
                        // gives a.jpg; the content type is always image/jpeg.
                        String[] words=m_strFilePathName.split("/");
                        String l_strFileName=words[words.length-1];

                        request.writeBytes("--" + boundary + "\r\n");
                        request.writeBytes("Content-Disposition: form-data; name=\"thefile\"; filename=\""+ l_strFileName +"\"" + "\r\n");
                        request.writeBytes("Content-Type: image/jpeg" + "\r\n");
                        request.writeBytes("Content-Transfer-Encoding: binary" + "\r\n");
                        request.writeBytes("\r\n");

                        // Chunk size follows available(), capped at maxBufferSize. The loop stops
                        // when read returns 0 or -1, which includes the case where available()
                        // reports 0 and a zero-length read is requested.
                        bytesAvailable = fileInputStream.available();
                        bufferSize = Math.min(bytesAvailable, maxBufferSize);
                        buffer = new byte[bufferSize];

                        bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                        while (bytesRead > 0)
                        {
                            request.write(buffer, 0, bufferSize);
                            bytesAvailable = fileInputStream.available();
                            bufferSize = Math.min(bytesAvailable, maxBufferSize);
                            bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                        }
                        fileInputStream.close();

                        // The CRLF ends the file part before the next boundary line.
                        request.writeBytes("\r\n");
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                String strRespJsonData = "";

                try {
                    // Each field is cut at '&' and then at '='. The values were encoded into the
                    // message, so neither character of theirs is cut at, and each is decoded as it
                    // is written.
                    String attributes[] = message.split("&");

                    // Example: "SerialNumber=" splits to one element because split drops trailing
                    // empty strings, so index 1 throws and the catch writes an empty part.
                    for (int i = 0; i < attributes.length; i++)
                    {
                        request.writeBytes("--" + boundary + "\r\n");

                        String [] namevaluearray = attributes[i].split("=");

                        request.writeBytes("Content-Disposition: form-data; name=\""+ namevaluearray[0] +"\"" + "\r\n");
                        request.writeBytes("Content-Type: text/plain" + "\r\n");
                        request.writeBytes("\r\n");


                        try
                        {
                            request.writeBytes(Uri.decode(namevaluearray[1]));  // value is missing when the parameter is empty
                        }
                        catch (Exception e)
                        {
                            request.writeBytes("");
                        }
                        request.writeBytes("\r\n");
                    }
                    // A trailing -- on the boundary ends the body. Only after it does
                    // getResponseCode send the request and wait for the reply.
                    request.writeBytes("--" + boundary + "--" + "\r\n");

                    while (myProgress < 90) {
                        myProgress++;
                        publishProgress(myProgress);
                    }

                    InputStream responseStream;

                    int responseCode = con.getResponseCode();

                    // A non-200 status leaves the reply empty. When no file was attached, the
                    // fileInputStream close below throws on null and is caught.
                    if (responseCode == HttpsURLConnection.HTTP_OK) {

                        responseStream = con.getInputStream();
                        strRespJsonData = convertStreamToString(responseStream);

                        try {
                            fileInputStream.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        responseStream.close();
                    } else {
                        strRespJsonData = "";
                    }
                    // Write and close stream
                    request.flush();
                    request.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                JSONObject jsonObject = null;
                JSONArray jsonReply = null;
                String l_strReply = "";

                try {
                    // The reply must be an object with a results array. When it holds several
                    // entries the last Reply wins; for example, two entries give the second one's
                    // text.
                    jsonObject = new JSONObject(strRespJsonData);

                    // getting JSON Array with the node name results
                    jsonReply = jsonObject.getJSONArray("results");

                    for (int i = 0; i < jsonReply.length(); i++) {
                        l_strReply  = jsonReply.getJSONObject(i).getString("Reply");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // Set even when parsing failed, so an empty string here means no usable reply.
                l_strServerReply = l_strReply;

                while (myProgress < 100) {
                    myProgress++;
                    publishProgress(myProgress);
                }

            }
            catch (Exception e)
            {
                // Reached by failures outside the inner blocks, such as a malformed URL built from
                // an empty server_ipname, or a failed openConnection.
                Log.e("MultipartRequest","Multipart Form Upload Error");
                e.printStackTrace();
                l_strServerReply = "Error Connecting Server";
                return;
            }
        }

        /**
         * Joins lines without separators and closes is on every path, including read errors; a
         * partial read returns what was read so far.
         */
        private String convertStreamToString(InputStream is) {

        /*
         * To convert the InputStream to String we used the
         * BufferedReader.readLine() method. We iterate until the BufferedReader
         * return null which means there's no more data to read. Each line will
         * appended to a StringBuilder and returned as String.
         */
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            StringBuilder sb = new StringBuilder();

            String line = null;
            try {
                while ((line = reader.readLine()) != null) {
                    sb.append(line );
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            return sb.toString();
        }

    }

    //  ////////////////////////  populate spinner variables with values ////////////////////
    private void PopulateSpinner(final String strTableName) {
        // typeid =0; typevalue =1, table_name = 2

        Spinner tempSpinner = null;

        // Maps the table name to its spinner. An unknown name leaves it null, and setAdapter below
        // then throws into the catch after the rows have been read.
        if (strTableName.equals("resolutiontitlemaster_rtm")) {
            tempSpinner = (Spinner) findViewById(R.id.spinSelectresolutiontitle);

        }

        if (strTableName.equals("serialmaster_sm")) {
            tempSpinner = (Spinner) findViewById(R.id.spinSelectSerialNo);
        }

        if (strTableName.equals("assetidmaster_am")) {
            tempSpinner = (Spinner) findViewById(R.id.spinSelectAssetID);

        }

        final Spinner finalSpinner = tempSpinner;
        try {

            // fetch the data from DB and display
            SQLConCMDBMasters cntcmdb = new SQLConCMDBMasters(this);
            cntcmdb.open();
            // Read cursor
            Cursor cursor = cntcmdb.readEntry(strTableName);

            int noOfRows = cursor.getCount();

            // One MyData per row, built from column 0 (type id) and column 1 (type value) as the
            // cursor advances.
            final MyData[] items = new MyData[noOfRows];

            for (int i = 0; i < noOfRows; ++i) {

                items[i] = new MyData(cursor.getString(0),
                        cursor.getString(1));
                cursor.moveToNext();
            }
            cursor.close();
            cntcmdb.close();

            ArrayAdapter<MyData> adapter = new ArrayAdapter<MyData>(this,
                    android.R.layout.simple_spinner_item, items);

            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            finalSpinner.setAdapter(adapter);

            // Each selection looks up the MyData at that position and passes its type id to
            // spinnerCommonListner.
            finalSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    MyData tempDataObj = items[position];
                    String li_strTypeID = tempDataObj.getTypeid();
                    String li_strTypeValue = tempDataObj.getTypevalue();
                    Log.d(TAG, "typeid:" +  li_strTypeID);
                    Log.d(TAG, "typevalue:" +  li_strTypeValue);
                    Log.d(TAG, "strTableName:" +  strTableName);
                    spinnerCommonListner(li_strTypeID, li_strTypeValue, strTableName);
                }

                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

        } catch (Exception exp) {
            exp.printStackTrace();
        }

    }

    /**
     * Every master spinner routes here, so l_strResolutionTitleTypeID ends up with the type id of
     * the last selection in any of them; the value and table name are not used.
     */
    private void spinnerCommonListner(String li_strTypeID, String li_strTypeValue, String strTableName) {
        l_strResolutionTitleTypeID = li_strTypeID;
    }

    // function deletes all records from DB
    public float DeleteFromDB(String strTableName) {

        // Each call opens its own connection and closes it again.
        SQLConCMDBMasters cntcmdb = new SQLConCMDBMasters(this);
        cntcmdb.open();
        cntcmdb.deleteAllRecords(strTableName);
        cntcmdb.close();
        // The return value is always 0 and carries no status.
        return 0;
    }

    /**
     * Opens and closes a connection per row, so loading 50 rows means 50 open and close pairs; it
     * always returns 0.
     */
    public float addRecordToDB(String dbstr1, String dbstr2, String strTableName) {
        // call the constructor and instantise it
        SQLConCMDBMasters cntcmdb = new SQLConCMDBMasters(this);
        cntcmdb.open();

        SQLDataMasters data = new SQLDataMasters(dbstr1, dbstr2);
        cntcmdb.addRecord(data, strTableName);
        cntcmdb.close();

        return 0;
    }

    // ////////////////////////////////////  Functions for Google api GPS begins here
    private boolean isGooglePlayServicesAvailable()
    {
        // check if google play services is installed on the device
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode == ConnectionResult.SUCCESS) {
            return true;
        } else {

            // Shows the Play services error dialog with request code 0 and reports false, so
            // onCreate skips building the client.
            GooglePlayServicesUtil.getErrorDialog(resultCode, this, 0).show();

            return false;
        }
    }

    /**
     * High accuracy with a 10 s interval; fixes arrive no more often than every 5 s.
     */
    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(INTERVAL);
        mLocationRequest.setFastestInterval(FASTEST_INTERVAL);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart fired ..............");
        try
        {
            // Throws NullPointerException when the client was never built; the catch lets onStart
            // continue.
            mGoogleApiClient.connect();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "onStop fired ..............");
        try
        {
            // Same null-client case as onStart; the log line reports the state after disconnect.
            mGoogleApiClient.disconnect();
            Log.d(TAG, "isConnected ...............: " + mGoogleApiClient.isConnected());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        Log.d(TAG, "onConnected - isConnected ...............: " + mGoogleApiClient.isConnected());
        // Location updates start only once the client is connected, and they are delivered to this
        // activity's onLocationChanged.
        startLocationUpdates();
    }

    protected void startLocationUpdates() {

        LocationServices.FusedLocationApi.requestLocationUpdates(
                mGoogleApiClient, mLocationRequest, this);
        Log.d(TAG, "Location update started ..............: ");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d(TAG, "Connection failed: " + connectionResult.toString());
    }

    @Override
    public void onLocationChanged(Location location) {
        Log.d(TAG, "Firing onLocationChanged..............................................");
        // mLastUpdateTime records the local time of this fix; updateUI then publishes the
        // coordinates for the next submission.
        mCurrentLocation = location;
        mLastUpdateTime = DateFormat.getTimeInstance().format(new Date());
        updateUI();
    }

    @Override
    public void onConnectionSuspended(int i) {
        // No need to write anything here
    }

    private void updateUI() {
        Log.d(TAG, "UI update initiated .............");
        if (null != mCurrentLocation) {
            String lat = String.valueOf(mCurrentLocation.getLatitude());
            String lon = String.valueOf(mCurrentLocation.getLongitude());

            // Written on the UI thread and read by the Yes handler when it builds the task
            // parameters; a latitude of 12.5 becomes the string "12.5".
            l_strLat = lat;
            l_strLon = lon;

            TextView lblcurrentlocation = (TextView)findViewById(R.id.lblcurrentlocation);
            lblcurrentlocation.setText("Location: " + lat + "," + lon);
        } else {
            Log.d(TAG, "location is null ...............");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stop location updates, but don't disconnect the GoogleApiClient object.
        try
        {
            // Updates stop on pause while the client stays connected; onStop disconnects it.
            stopLocationUpdates();
        }
        catch (Exception e)
        {
            // do nothing
        }
    }

    protected void stopLocationUpdates() {

        // Remove location requests while the activity is paused.
        try
        {
            // Any failure here, such as a client that was never built, is ignored.
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        }
        catch (Exception e)
        {
            // do nothing
        }

        Log.d(TAG, "Location update stopped .......................");
    }

    //////////////////////////////  Function for Google api GPS ends here
}
