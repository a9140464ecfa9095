/*
 * Posts this device's ANDROID_ID, model and app version, with action RegisterDevice, to
 * GeoLocRegAction.do under the stored customer URL, then shows a toast with the outcome.
 * RegisterAsyncTask sends the request and reads the reply off the main thread. On a "Registered"
 * reply it stores the registration time and status in the shared preferences before returning.
 * Only in that case does the activity finish.
 */
package com.welmeto.unopointcustsupport;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Timestamp;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers this device with the customer's server (GeoLocRegAction.do).
 */
public class RegisterUserActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_user);
	}

	/**
	 * Each click builds a fresh parameter map and starts a new request task.
	 */
	public void onClickRegister(View v) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("action", "RegisterDevice");
		params.put("imei", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
		params.put("model", MainNewActivity.getDeviceName());
		params.put("ver", getString(R.string.app_version));
		new RegisterAsyncTask().execute(params);
	}

	private class RegisterAsyncTask extends AsyncTask<HashMap<String, String>, Integer, String> {
		/**
		 * Read when the task object is built, so it uses whatever CustUrl holds at that click. An
		 * empty value makes the URL lack a protocol, and the reply then stays empty.
		 */
		private final String server_ipname = getSharedPreferences(MainNewActivity.PREFS_NAME, MODE_PRIVATE)
				.getString("CustUrl", "");

		// Returns the server's last Reply, or "" when none arrived.
		@Override
		protected String doInBackground(HashMap<String, String>... params) {
			String l_strReply = "";
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(server_ipname + "/GeoLocRegAction.do")
						.openConnection();
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				OutputStream os = conn.getOutputStream();
				Writer writer = new OutputStreamWriter(os, "UTF-8");
				// The body is form-encoded, as in action=RegisterDevice&ver=..., in the HashMap's
				// iteration order.
				writer.write(new CommonUtils().getPostDataString(params[0]));
				writer.close();
				StringBuilder l_strJSonData = new StringBuilder();
				BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
				String line;
				while ((line = br.readLine()) != null) {
					l_strJSonData.append(line);
				}
				// Expects an object whose "results" array holds entries with a "Reply". With
				// several entries the last Reply wins, and any network or parse error leaves the
				// reply empty.
				JSONArray results = new JSONObject(l_strJSonData.toString()).getJSONArray("results");
				for (int i = 0; i < results.length(); i++) {
					l_strReply = results.getJSONObject(i).getString("Reply");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Saved with commit on the background thread, so the status is on disk before
			// onPostExecute can finish the activity.
			if (l_strReply.equals("Registered")) {
				SharedPreferences.Editor geopositionInfo = getSharedPreferences(MainNewActivity.PREFS_NAME, MODE_PRIVATE).edit();
				geopositionInfo.putString("DeviceRegistrationTS", new Timestamp(System.currentTimeMillis()).toString());
				geopositionInfo.putString("RegisterStatus", "Registered");
				geopositionInfo.commit();
			}
			return l_strReply;
		}

		@Override
		protected void onPostExecute(String l_strReply) {
			String message;
			// Any other reply, including the empty one, gets the connection error message.
			if (l_strReply.equals("Registered")) {
				message = "Successfully Registered";
			} else if (l_strReply.equals("Unregister")) {
				message = "Server unable to register device, Please contact admin";
			} else if (l_strReply.equals("UpdateApp")) {
				message = "Please Update Application.";
			} else {
				message = "Error Connecting Server, Check internet connection";
			}
			Toast.makeText(RegisterUserActivity.this, message, Toast.LENGTH_LONG).show();
			if (l_strReply.equals("Registered")) {
				finish();
			}
		}
	}
}
