package com.welmeto.unopointcustsupport;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Helpers shared by the activities' server requests.
 */
public class CommonUtils {

	/**
	 * Joins entries as key=value pairs separated by "&", URL-encoding both sides in UTF-8. HashMap
	 * gives no fixed order, so action, imei and ver may come out in any sequence, for example
	 * "ver=1.0&action=Checkimei&imei=abc". Throws UnsupportedEncodingException only if UTF-8 is
	 * unavailable.
	 */
	public String getPostDataString(HashMap<String, String> params)
			throws UnsupportedEncodingException {
		// An empty map gives "". The flag puts "&" only between pairs and never before the first
		// one.
		StringBuilder result = new StringBuilder();
		boolean first = true;
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (first)
				first = false;
			else
				result.append("&");

			result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
			result.append("=");
			// Encoding keeps "&" and "=" inside a value from splitting the pair. For example
			// "a&b=c" is sent as "a%26b%3Dc", and a space becomes "+".
			result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
		}

		return result.toString();
	}

	/**
	 * Returns the request's "criteria" value itself, not a copy, so that callers may compare it
	 * with a literal by reference; "" when the request names none.
	 */
	public String getTableName(HashMap<String, String> params) {
		String criteria = params.get("criteria");
		return criteria == null ? "" : criteria;
	}
}
