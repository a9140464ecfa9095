package com.welmeto.unopointcustsupport;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Switches mobile data on or off where the app is allowed to.
 */
public class SettingsHelper {

	// Only apps holding MODIFY_PHONE_STATE may switch mobile data; a refusal leaves it as it was.
	public void setMobileDataEnabled(Context context, boolean enabled) {
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			telephonyManager.setDataEnabled(enabled);
		} catch (SecurityException e) {
			// The exception is only logged. Callers get no sign of whether the data state changed.
			e.printStackTrace();
		}
	}
}
