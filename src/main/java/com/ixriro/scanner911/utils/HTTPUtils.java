/*
 * Appends URL-encoded query parameters to a base address and parses the result into a URI.
 */
package com.ixriro.scanner911.utils;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class HTTPUtils {

	public static URI createUrl(String theUrl, Map<String, String> params) throws URISyntaxException {
		URI url = null;
		// Null or empty params return the address unchanged, with no trailing question mark.
		if (params == null || params.size() == 0) {
			url = new URI(theUrl);
		} else {
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			for (String key : params.keySet()) {
				nvps.add(new BasicNameValuePair(key, params.get(key)));
			}
			// Pairs are joined as key=value with ampersands in the map's iteration order, and
			// spaces become plus signs, so {q: "a b"} gives q=a+b.
			String query = URLEncodedUtils.format(nvps, "UTF-8");
			url = new URI(theUrl + "?" + query);
		}
		return url;
	}

}
