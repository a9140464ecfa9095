/*
 * Runs the app's opening screen, which links the device to a customer and checks whether that
 * device is registered with the customer's server. The customer mapping, registration status and
 * logo path live in one SharedPreferences file. Submitting a Customer ID starts mappingChecker,
 * which downloads a customer list, saves the matching record and then starts
 * SendResponseAsyncTask. SendResponseAsyncTask posts the device ID and app version to the stored
 * CustUrl, records the outcome in preferences and in the field l_strServerReply. ServerReplyAction
 * then shows or hides the Register and Menu buttons on the UI thread. The background tasks and the
 * UI thread share the fields server_ipname, l_strServerReply, pd and progressdetails.
 */
package com.welmeto.unopointcustsupport;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.ParseException;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the state shared between the UI thread and the inner AsyncTasks; the tasks write these
 * fields in doInBackground and read them again in onPostExecute.
 */
public class MainNewActivity extends Activity {
	/**
	 * Static, so it outlives one activity instance; each call to initViews rebinds it to the
	 * current layout's logo view.
	 */
	private static ImageView imageView;
	/**
	 * The one preferences file used throughout, holding CustID, CustName, CustUrl, Custimageurl,
	 * LocalImgUrl, RegisterStatus and DeviceRegistrationTS among others.
	 */
	public static final String PREFS_NAME = "UnoPointGeoPosition";
	public static Handler mUiHandler = null;
	private SlidingUpPanelLayout mLayout;
	private LinearLayout linearLayout;
	/**
	 * pd is created just before each SendResponseAsyncTask starts and is dismissed in
	 * ServerReplyAction; progressdetails is shown on Customer ID submit and closed by
	 * mappingChecker or passed on to DownloadTask.
	 */
	ProgressDialog pd, progressdetails;
	ProgressBar progressBar;
	// server details start
	String server_ipname = "",l_strCustID = "",
			l_strCustName = "", l_strCustUrl = "", l_strCustimageurl = "" ,
			l_strLocImgurlFromInternalstorage ="",l_strServerReply = "", app_version="";
	// server details end
	// Android stuffs start
	String m_strIMEI = "";

	// Android stuffs end
	protected void onCreate(Bundle savedInstanceState) {
		// Restores the saved customer mapping and chooses between the first-run panel and the
		// registration buttons.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mainnew);
		progressBar = (ProgressBar) findViewById(R.id.progressbar_Horizontal);
		progressBar.setProgress(0);
		// Must run before mLayout, linearLayout or imageView are used below, since it is what
		// binds them.
		initViews();
		
		SharedPreferences LocPreferences = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		l_strCustID = LocPreferences.getString("CustID", "");
		l_strCustName = LocPreferences.getString("CustName", "");
		server_ipname = LocPreferences.getString("CustUrl", "");
		l_strCustimageurl = LocPreferences.getString("Custimageurl", "");
		// Default version sent to the server; onClickRegisterDevice may replace it with a stored
		// "Appver" value.
		app_version = getString(R.string.app_version);
		// The ANDROID_ID from Settings.Secure is what this screen shows as the IMEI and later
		// sends as the "imei" parameter.
		try {			
			// Android stuffs starts
			String strDeviceId = android.provider.Settings.Secure.getString(getContentResolver(),
		            android.provider.Settings.Secure.ANDROID_ID);
			// Android stuffs ends

			((TextView)findViewById(R.id.lblimeino)).setText("IMEI No:"+strDeviceId);
			((TextView)findViewById(R.id.CompanyName)).setText("Licensed To "+l_strCustName);

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		l_strLocImgurlFromInternalstorage = LocPreferences.getString("LocalImgUrl", "");
		
		// All of these empty means no customer has been mapped yet, so the panel opens for
		// entering a Customer ID and the menu stays hidden.
		if(l_strCustID.equals("")&& l_strCustName.equals("")&& l_strCustUrl.equals("")&& l_strCustimageurl.equals(""))
		{
			mLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
			linearLayout.setVisibility(View.VISIBLE);
			// hiding the menu display
			Button l_btnShowMenu = (Button) findViewById(R.id.menu_but);
			l_btnShowMenu.setVisibility(View.GONE);
		}else{
			// Uses the logo saved at the stored local path when that file exists, otherwise the
			// bundled drawable.
			File imgFile = new  File(l_strLocImgurlFromInternalstorage);
			if(imgFile.exists())
			{
			    Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
			    imageView.setImageBitmap(myBitmap);
			} else{
				imageView.setImageResource(R.drawable.unopoint_service);
			}
		// Shared preference trigger if already registered trigger appropriate button
			String strDeivceInfoRegistrationDetails = LocPreferences.getString("RegisterStatus", "");
		  try {
			  // "Registered" is the status the registration tasks store on success; a registered
			  // device has no Register button, while an unregistered one has no Menu button until
			  // it registers.
			  if(strDeivceInfoRegistrationDetails.equals("Registered")) {
				Button l_btnRegisterDevice = (Button) findViewById(R.id.register_but);
				l_btnRegisterDevice.setVisibility(View.GONE); 	
				progressBar.setVisibility(View.GONE);
			 }
			 else {
				Button l_btnShowMenu = (Button) findViewById(R.id.menu_but);
				l_btnShowMenu.setVisibility(View.GONE); 		
			}
		 } 	catch (SecurityException se) {
			 // A permission failure while reading the status or touching the buttons becomes a
			 // toast instead of a crash.
			 Toast.makeText(this, "Check incomplete Permission for UnoPoint", Toast.LENGTH_LONG).show();			
			}
		}

	}

	// Returns true if the device offers a GPS location provider
	public boolean hasGPSDevice(Context context) {
		final LocationManager mgr = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		if (mgr == null)
			return false;
		// getAllProviders lists providers whether or not they are enabled, so this reports that
		// GPS exists rather than that it is switched on.
		final List<String> providers = mgr.getAllProviders();
		if (providers == null)
			return false;
		return providers.contains(LocationManager.GPS_PROVIDER);
	}

	/**
	 * Binds the views that onCreate, onClickRegisterDevice and mappingChecker all use;
	 * setContentView must already have run.
	 */
	private void initViews() {
		imageView = (ImageView) findViewById(R.id.logo);
		mLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
		linearLayout = (LinearLayout) findViewById(R.id.dragView);
	}

	/**
	 * Checking whether the active network is connected
	 * **/
	private boolean isConnectingToInternet() {
		ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivity.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when there is no default network, and that case counts
		// as not connected.
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	/**
	 * Validates the Customer ID, shows the progressdetails spinner and starts the lookup; the
	 * spinner is closed later by mappingChecker or DownloadTask, not here.
	 */
	public void onClickSubmitResponse(View v) {
		final EditText custNameView = (EditText) findViewById(R.id.txtCustName);
	
	// Store values at the time of the Submit attempt.
	String cName = custNameView.getText().toString().trim();
	
	// Customer ID must not be empty
	if (cName.equals("")) {
		custNameView.setError("Please Enter Customer ID");
		return;
	}
	
		progressdetails = new ProgressDialog(this);
		progressdetails.setMessage("Please Wait...");
		progressdetails.setProgressStyle (ProgressDialog.STYLE_SPINNER);
		progressdetails.setIndeterminate(true);
		progressdetails.setProgress (0);
		progressdetails.show();		
		// The trimmed ID is the task's only argument and is read back as cname[0] in
		// doInBackground.
		new mappingChecker().execute(cName);
	}

	/**
	 * When offline, asks SettingsHelper to turn mobile data on, then opens MainMenuActivity
	 * whatever the network state turns out to be.
	 */
	public void onClickShowMenu(View v) {
		if (!isNetworkAvailable()) {
			
			SettingsHelper setting=new SettingsHelper();
			setting.setMobileDataEnabled(this, true);
		} 
		startActivity(new Intent(getBaseContext(), MainMenuActivity.class));

	}
	
	/**
	 * Same connectivity test as isConnectingToInternet: connected only when a default network
	 * exists and reports isConnected.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}	

	/**
	 * Runs on the UI thread from onPostExecute and acts on the field l_strServerReply, which the
	 * background task has just set, toasting it first.
	 */
	public void ServerReplyAction(String l_strReply) {
		Toast.makeText(this,l_strServerReply, Toast.LENGTH_LONG).show();
		if(l_strServerReply.equals("Successfully Registered")){
		Button l_btnRegisterDevice = (Button) findViewById(R.id.register_but);
		l_btnRegisterDevice.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
		Button MenuBut = (Button) findViewById(R.id.menu_but);
		MenuBut.setVisibility(View.VISIBLE);
		
		}
		// "Registered" (the message SendResponseAsyncTask sets on success) hides the Register
		// button and progress bar and shows the menu; any other text shows Register and hides the
		// menu.
		if(l_strServerReply.equals("Registered")){
			Button l_btnRegisterDevice = (Button) findViewById(R.id.register_but);
			Button l_btnShowMenu = (Button) findViewById(R.id.menu_but);
			l_btnRegisterDevice.setVisibility(View.GONE);
			l_btnShowMenu.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			}
		else{
			
			Button l_btnRegisterDevice = (Button) findViewById(R.id.register_but);
			l_btnRegisterDevice.setVisibility(View.VISIBLE);
            Button l_btnShowMenu = (Button) findViewById(R.id.menu_but);
			l_btnShowMenu.setVisibility(View.GONE);
	}
		// Every path that starts SendResponseAsyncTask creates pd first, which this dismissal
		// relies on.
		pd.dismiss();	
	}

	/**
	 * Reloads CustUrl from preferences; with no customer mapped it reopens the Customer ID panel,
	 * otherwise it opens RegisterUserActivity.
	 */
	public void onClickRegisterDevice(View v) {
		// Get CustInfo From SharedPreference_Start

		SharedPreferences geopositionInfoDetails = getSharedPreferences(
				PREFS_NAME, MODE_PRIVATE);
		server_ipname = geopositionInfoDetails.getString("CustUrl", "");
		// The stored "Appver" wins when present; otherwise the current app_version is kept as the
		// default.
		app_version = geopositionInfoDetails.getString("Appver", app_version);
		
		if (server_ipname.equals("")) {
			mLayout.setVisibility(View.VISIBLE);
			mLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
			Toast.makeText(getApplicationContext(), "Please Enter CustID ",
					Toast.LENGTH_LONG).show();

		} else {
			startActivity(new Intent(getBaseContext(),
					RegisterUserActivity.class));
		}
	}

	/**
	 * Builds a display name from Build fields, e.g. "samsung" and "SM-G900" give "Samsung
	 * SM-G900", while a model "Google Pixel" from "Google" is returned alone, capitalized.
	 */
	public static String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		if (model.startsWith(manufacturer)) {
			return capitalize(model);
		}
		// Kept in capitals because capitalize would turn "htc" into "Htc".
		if (manufacturer.equalsIgnoreCase("HTC")) {
			return "HTC " + model;
		}
		return capitalize(manufacturer) + " " + model;
	}

	// Upper-cases the first letter of every whitespace-separated word
	private static String capitalize(String s) {
		if (TextUtils.isEmpty(s)) {
			return s;
		}
		char[] chars = s.toCharArray();
		String result = "";
		boolean capitalizeNext = true;
		for (char c : chars) {
			// Only a letter uses up the capitalize flag, so digits pass through unchanged: "4g
			// phone" becomes "4G Phone".
			if (capitalizeNext && Character.isLetter(c)) {
				result = result + Character.toUpperCase(c);
				capitalizeNext = false;
			} else {
				if (Character.isWhitespace(c)) {
					capitalizeNext = true;
				}
				result = result + c;
			}
		}
		return result;
	}

	public void onStart() {
		super.onStart();
	}

	public void onStop() {
		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs after onCreate and again whenever the screen returns to the front, such as after
		// RegisterUserActivity, so the registration status is rechecked each time.
		m_strIMEI = android.provider.Settings.Secure.getString(getContentResolver(),
				android.provider.Settings.Secure.ANDROID_ID);
		server_ipname = getSharedPreferences(PREFS_NAME, MODE_PRIVATE).getString("CustUrl", "");
		// With no customer mapped there is no server to ask, so no check runs and pd is not
		// created.
		if (server_ipname != null && !server_ipname.equals("")) {
			pd = ProgressDialog.show(this, "", "Loading...", true);
			pd.setContentView(R.layout.custom_progress_dialog);
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("action", "Checkimei");
			params.put("imei", m_strIMEI);
			params.put("ver", app_version);
			new SendResponseAsyncTask().execute(params);
		}
	}

	/**
	 * Sends a Checkimei request to the customer's server off the UI thread, stores the
	 * registration outcome in preferences and leaves a message in l_strServerReply for
	 * ServerReplyAction.
	 */
	private class SendResponseAsyncTask extends
			AsyncTask<HashMap<String, String>, Integer, Double> {
		String m_strIMEI = "";
		String m_strMessage = "";
		String m_strLat = "";
		String m_strLon = "";

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Double doInBackground(HashMap<String, String>... params) {
			postData(params[0]);
			// The Double result carries nothing; the outcome travels through l_strServerReply and
			// preferences.
			return null;
		}

		@Override
		protected void onPostExecute(Double result) {
			// Runs on the UI thread after postData has finished setting l_strServerReply.
			ServerReplyAction(l_strServerReply);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		public void postData(HashMap<String, String> params) {
			// server_ipname is the stored CustUrl base; the endpoint path is appended to it.
			String path = server_ipname + "/MDCustomerRegisterApp.do";
			String l_strJSonData = "", l_strReply = "";

			try {
				URL url = new URL(path);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();

				conn.setRequestMethod("POST");

				conn.setDoInput(true);
				conn.setDoOutput(true);

				OutputStream os = conn.getOutputStream();
				BufferedWriter writer = new BufferedWriter(
						new OutputStreamWriter(os, "UTF-8"));
				// The params map, encoded by CommonUtils.getPostDataString, is sent as the UTF-8
				// request body.
				writer.write(new CommonUtils().getPostDataString(params));

				writer.flush();
				writer.close();
				os.close();
				int responseCode = conn.getResponseCode();
				// Any status other than 200 leaves the body empty, so JSON parsing below fails and
				// l_strReply stays empty.
				if (responseCode == HttpsURLConnection.HTTP_OK) {
					String line;
					BufferedReader br = new BufferedReader(
							new InputStreamReader(conn.getInputStream()));
					while ((line = br.readLine()) != null) {
						l_strJSonData += line;
					}
					br.close();
				} else {
					l_strJSonData = "";
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				// Creating a JSONObject to allow json data to be parsed and
				// extracted
				JSONObject object = new JSONObject(l_strJSonData);

				// Extracting the JSON array represented by the string "results"
				JSONArray resultJsonArray = object.getJSONArray("results");

				// Only the last element's Reply survives: for
				// [{"Reply":"A"},{"Reply":"UpdateApp"}] the result is "UpdateApp".
				for (int i = 0; i < resultJsonArray.length(); i++) {
					l_strReply = resultJsonArray.getJSONObject(i).getString(
							"Reply");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ParseException pe) {
				pe.printStackTrace();

			}
			// StorePreferenceLocally
			SharedPreferences RegisterStatusSharedPreferences = getSharedPreferences(
					PREFS_NAME, MODE_PRIVATE);
			SharedPreferences.Editor geopositionInfo = RegisterStatusSharedPreferences
					.edit();
			// "Registered successfully." marks the device registered with a timestamp;
			// "Unregister" and "UpdateApp" clear the status and set fixed messages; anything else,
			// including an empty reply, clears the status and passes the reply on unchanged.
			if (l_strReply.equals("Registered successfully.")) {
				try {
					// Timestamp.toString gives the form yyyy-mm-dd hh:mm:ss.fffffffff.
					geopositionInfo.putString("DeviceRegistrationTS", new Timestamp(System.currentTimeMillis()).toString());
					geopositionInfo.putString("RegisterStatus", "Registered");
					// commit writes synchronously, so onCreate sees the new status on the next
					// launch.
					geopositionInfo.commit();
					l_strServerReply = "Registered";

				} catch (Exception e) {
					e.printStackTrace();
				}
			}  else if (l_strReply.equals("Unregister")) {
				geopositionInfo.putString("RegisterStatus", "");
				geopositionInfo.commit();
				l_strServerReply = "Server unable to register device, Please contact admin";
			} else if (l_strReply.equals("UpdateApp")) {
				geopositionInfo.putString("RegisterStatus", "");
				geopositionInfo.commit();
				l_strServerReply = "Please Update Application.";
			}else {
				geopositionInfo.putString("RegisterStatus", "");
				geopositionInfo.commit();
				l_strServerReply = l_strReply;

			}
		}
	}

	/**
	 * Posts the params to GeoLocRegAction.do over HTTPS and moves progressBar in stages: to 60
	 * before connecting, 80 once the connection is set up, and 100 at the end.
	 */
	private class RegisterDeviceAsyncTask extends
			AsyncTask<HashMap<String, String>, Integer, Double> {
		int myProgress;
		String m_strIMEI = "";
		String m_strModelInfo = "";

		@Override
		protected void onPreExecute() {
			myProgress = 0;

		}

		@Override
		protected Double doInBackground(HashMap<String, String>... params) {
			// Progress is published in a tight loop with no waiting, so the bar jumps straight to
			// 60 before any network work.
			while (myProgress < 60) {
				myProgress++;
				publishProgress(myProgress);
			}

			postData(params[0]);
			return null;
		}

		@Override
		protected void onPostExecute(Double result) {
			// An empty message means no UI update is made and pd is left as it is.
			if (!l_strServerReply.equals("")) {
				ServerReplyAction(l_strServerReply);
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// Runs on the UI thread; values[0] is the latest myProgress.
			progressBar.setProgress(values[0]);
		}

		public void postData(HashMap<String, String> params) {
			String path = server_ipname + "/GeoLocRegAction.do";
			String l_strJSonData = "", l_strReply = "";

			try {
				CommonUtils cutils = new CommonUtils();
				URL url = new URL(path);
				// The cast means server_ipname must be an https URL; any other scheme throws here,
				// is caught below, and leaves l_strReply empty.
				HttpsURLConnection connection = (HttpsURLConnection) url
						.openConnection();
				try {
					// init with null managers uses the platform's default key and trust managers.
					SSLContext sc = SSLContext.getInstance("TLS");
					sc.init(null, null, new java.security.SecureRandom());
					connection.setSSLSocketFactory(sc.getSocketFactory());
				} catch (Exception e) {
					e.printStackTrace();
				}
				connection.setRequestMethod("POST");

				connection.setDoInput(true);
				connection.setDoOutput(true);

				while (myProgress < 80) {
					myProgress++;
					publishProgress(myProgress);
				}

				OutputStream os = connection.getOutputStream();

				BufferedWriter writer = new BufferedWriter(
						new OutputStreamWriter(os, "UTF-8"));
				
				writer.write(cutils.getPostDataString(params));
				writer.flush();
				writer.close();
				os.close();
				int responseCode = connection.getResponseCode();
				if (responseCode == HttpsURLConnection.HTTP_OK) {
					String line;
					BufferedReader br = new BufferedReader(
							new InputStreamReader(connection.getInputStream()));

					while ((line = br.readLine()) != null) {
						l_strJSonData += line;
					}
				} else {
					l_strJSonData = "";
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				// Creating a JSONObject to allow json data to be parsed and
				// extracted
				JSONObject object = new JSONObject(l_strJSonData);

				// Extracting the JSON array represented by the string "results"
				JSONArray resultJsonArray = object.getJSONArray("results");

				for (int i = 0; i < resultJsonArray.length(); i++) {
					l_strReply = resultJsonArray.getJSONObject(i).getString(
							"Reply");
				}
			} catch (JSONException e) {
				// an unparsable reply leaves l_strReply empty
			} catch (ParseException pe) {
				pe.printStackTrace();

			}

			// This endpoint answers "Registered", not the "Registered successfully." that
			// SendResponseAsyncTask expects, and only this reply stores the status and timestamp.
			if (l_strReply.equals("Registered")) {
				SharedPreferences RegisterStatusSharedPreferences = getSharedPreferences(
						PREFS_NAME, MODE_PRIVATE);
				SharedPreferences.Editor geopositionInfo = RegisterStatusSharedPreferences
						.edit();
				try {
					geopositionInfo.putString("DeviceRegistrationTS", new Timestamp(System.currentTimeMillis()).toString());
					geopositionInfo.putString("RegisterStatus", "Registered");
					geopositionInfo.commit();
					l_strServerReply = "Successfully Registered";

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Unlike SendResponseAsyncTask, these replies set a message but leave RegisterStatus
			// as it is.
			if (l_strReply.equals("Unregister")) {
				l_strServerReply = "Server unable to register device, Please contact admin";
			}
			if (l_strReply.equals("UpdateApp")) {
				l_strServerReply = "Please Update Application.";
			}
			
			// The bar is finished at 100 whatever the reply was.
			while (myProgress < 100) {
				myProgress++;
				publishProgress(myProgress);
			}

		}
	}
	/**
	 * Looks up the entered Customer ID in a downloaded customer list, saves the matching record to
	 * preferences and, if one matched, loads the logo and starts the registration check.
	 */
	public class mappingChecker extends AsyncTask<String, Integer, Double> {
		  String l_strServerConnectionReply="" ,m_strCustId="", m_strCustimageUrl= "" ;
		  @Override
		  protected void onPreExecute() {
		  }

		  @Override
		  protected Double doInBackground(String... cname) {
		   // Saved before postData because postData matches each record's CustId against this
		   // field.
		   m_strCustId = cname[0];
		   
		   postData(cname[0]);
		   return null;
		  }

		  @Override
		  protected void onPostExecute(Double result) {
		
		   // The field still holds its initial empty value when no record matched or the list
		   // could not be fetched or parsed.
		   if(m_strCustimageUrl == "")
		   {
		    progressdetails.dismiss();
		    Toast.makeText(MainNewActivity.this, "Invalid Customer ID Please Enter Valid Customer ID",
		      Toast.LENGTH_LONG).show();
		   }else{
		    //retrieving data from shared preference
		    SharedPreferences mappinginfoDetails = getSharedPreferences(PREFS_NAME,MODE_PRIVATE);
		    SharedPreferences.Editor Mappingupdate = mappinginfoDetails.edit();

		    // Read back from preferences, where postData wrote the matched record's CustName.
		    l_strCustName = mappinginfoDetails.getString("CustName", "");

		    ((TextView)findViewById(R.id.CompanyName)).setText("Licensed To "+l_strCustName);
		
		    // DownloadTask receives the logo URL, the views, the preferences editor and
		    // progressdetails; this path does not dismiss progressdetails itself.
		    new DownloadTask(MainNewActivity.this,mLayout,imageView,linearLayout,m_strCustimageUrl,Mappingupdate,progressdetails);
		   
		    m_strIMEI = android.provider.Settings.Secure.getString(getContentResolver(),
		         android.provider.Settings.Secure.ANDROID_ID);
		    // reading data from preference

		    server_ipname = mappinginfoDetails.getString("CustUrl", "");

		    // Starts the same Checkimei request as onResume, now against the newly saved CustUrl.
		    if (server_ipname != null && !server_ipname.equals("")) {
		    
		     pd = ProgressDialog.show(MainNewActivity.this, "",
		       "Loading...", true);
		     pd.setContentView(R.layout.custom_progress_dialog);
		    
		     HashMap<String, String> params = new HashMap<String, String>();
		     params.put("action", "Checkimei");
		     params.put("imei", m_strIMEI);
		     params.put("ver", app_version);
		   
		     SendResponseAsyncTask sendServer = new SendResponseAsyncTask();
		     sendServer.execute(params);
		    }
		  
		   }

		  }

		  /**
		   * Fetches the customer list from a fixed HTTPS address and stores the record whose
		   * CustId equals m_strCustId.
		   */
		  public void postData(String cname) {
		   String l_strJSonData = "";
		   String path = "https://service.example/upsdinf/jsp/MDMappingNew.html";

		   try {
		    URL url = new URL(path);
		    HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
		    try {
				SSLContext sc = SSLContext.getInstance("TLS");
				sc.init(null, null, new java.security.SecureRandom());
				conn.setSSLSocketFactory(sc.getSocketFactory());
			} catch (Exception e) {
				e.printStackTrace();
			}

		    conn.setRequestMethod("GET");

		    conn.setDoInput(true);
		    conn.setDoOutput(true);

		    OutputStream os = conn.getOutputStream();
		    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os,
		      "UTF-8"));
		    // Nothing is written, so the request is sent with an empty body.
		    writer.flush();
		    writer.close();
		    os.close();
		   
		    int responseCode = conn.getResponseCode();
		    if (responseCode == HttpsURLConnection.HTTP_OK) {
		     String line;
		     BufferedReader br = new BufferedReader(new InputStreamReader(
		       conn.getInputStream()));
		     while ((line = br.readLine()) != null) {
		      l_strJSonData += line;
		     }
		     br.close();
		    } else {
		     l_strJSonData = "";
		    }
		   } catch (Exception e) {
		    e.printStackTrace();
		   }

		   try {
		    // Expects
		    // {"CustomerDetails":[{"CustId":...,"CustName":...,"CustUrl":...,"Custimageurl":...},
		    // ...]}.
		    JSONObject object = new JSONObject(l_strJSonData);

		    // Extracting the JSON array represented by the string "CustomerDetails"
		    JSONArray resultJsonArray = object
		      .getJSONArray("CustomerDetails");
		    for (int subcategory = 0; subcategory < resultJsonArray
		      .length(); subcategory++) {
		     // Store the details of the matching customer
		     if (resultJsonArray.getJSONObject(subcategory)
		       .getString("CustId").equals(m_strCustId)) {
		      // Set before the preferences writes, so onPostExecute counts the ID as found even if
		      // those writes fail.
		      m_strCustimageUrl = resultJsonArray.getJSONObject(subcategory).getString("Custimageurl");
		    
		      SharedPreferences CustInfoSharedPreferences = getSharedPreferences(
								PREFS_NAME, MODE_PRIVATE);
		      SharedPreferences.Editor CustInfo = CustInfoSharedPreferences.edit();
		    
		      try {
		      
		       CustInfo.putString("CustID", resultJsonArray.getJSONObject(subcategory).getString("CustId"));
		       CustInfo.putString("CustName", resultJsonArray.getJSONObject(subcategory).getString("CustName"));
		      
		       CustInfo.putString("CustUrl", resultJsonArray.getJSONObject(subcategory).getString("CustUrl"));
		       CustInfo.putString("Custimageurl", resultJsonArray.getJSONObject(subcategory).getString("Custimageurl"));
		      // getString throws when a key is absent, so a missing optional field skips the rest
		      // of this block while the four core keys are still committed.
		      try {
		       CustInfo.putString("ProjectCustUrl", resultJsonArray.getJSONObject(subcategory).getString("ProjectCustUrl"));
		       CustInfo.putString("ProjectAppver", resultJsonArray.getJSONObject(subcategory).getString("ProjectAppver"));
		       CustInfo.putString("Serviceflag", resultJsonArray.getJSONObject(subcategory).getString("Serviceflag"));
		       CustInfo.putString("Projectflag", resultJsonArray.getJSONObject(subcategory).getString("Projectflag"));
		       try
		       {
		    	   // A missing compatibilityflag is stored as an empty string instead.
		    	   CustInfo.putString("compatibilityflag", resultJsonArray.getJSONObject(subcategory).getString("compatibilityflag"));
		       }catch(Exception e)
		       {CustInfo.putString("compatibilityflag", "");
		    	e.printStackTrace();
		      }
		      } catch(Exception e)
		      { e.printStackTrace();
					      }
		     
		       // Reached only if the four core keys were all present; otherwise none of this
		       // record's values are saved.
		       CustInfo.commit();
		       
		      } catch (Exception e) {
					e.printStackTrace();
				 }
		     }
		    }
		   } catch (JSONException e) { 
		   }

		  }
	 }
}
