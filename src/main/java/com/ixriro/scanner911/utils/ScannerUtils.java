/*
 * Maps two-letter postal codes to full names, building the table on first lookup and keeping it in
 * a static field. The table holds the 50 states plus DC and PR. Unknown codes are echoed back
 * unchanged.
 */
package com.ixriro.scanner911.utils;

import java.util.HashMap;
import java.util.Map;

public class ScannerUtils {

	/**
	 * Null means the table has not been built yet. Because the field is public, assigning it from
	 * outside replaces the table that stateForCode reads.
	 */
	public static Map<String,String> statesToCodes = null;

	public static String stateForCode(String code) {
		// The table is built on the first call rather than at class load.
		if (statesToCodes == null) {
			statesToCodes = initStatesToCodes();
		}
		// Upper-casing makes lookups case-insensitive, so "tx" and "Tx" both give Texas. A null
		// code throws NullPointerException here.
		String stateName = statesToCodes.get(code.toUpperCase());
		// A miss returns the original input without upper-casing, so "zz" returns "zz".
		return stateName != null ? stateName : code;
	}

	/**
	 * Every key is upper-case because stateForCode upper-cases the code before the lookup.
	 */
	private static Map<String,String> initStatesToCodes() {
		Map<String,String> codesMap = new HashMap<String, String>();
		codesMap.put("AK", "Alaska");
		codesMap.put("AL", "Alabama");
		codesMap.put("AR", "Arkansas");
		codesMap.put("AZ", "Arizona");
		codesMap.put("CA", "California");
		codesMap.put("CO", "Colorado");
		codesMap.put("CT", "Connecticut");
		codesMap.put("DE", "Delaware");
		codesMap.put("DC", "District of Columbia");
		codesMap.put("FL", "Florida");
		codesMap.put("GA", "Georgia");
		codesMap.put("HI", "Hawaii");
		codesMap.put("IA", "Iowa");
		codesMap.put("ID", "Idaho");
		codesMap.put("IL", "Illinois");
		codesMap.put("IN", "Indiana");
		codesMap.put("KS", "Kansas");
		codesMap.put("KY", "Kentucky");
		codesMap.put("LA", "Louisiana");
		codesMap.put("MA", "Massachusetts");
		codesMap.put("MD", "Maryland");
		codesMap.put("ME", "Maine");
		codesMap.put("MI", "Michigan");
		codesMap.put("MN", "Minnesota");
		codesMap.put("MO", "Missouri");
		codesMap.put("MS", "Mississippi");
		codesMap.put("MT", "Montana");
		codesMap.put("NC", "North Carolina");
		codesMap.put("NE", "Nebraska");
		codesMap.put("NH", "New Hampshire");
		codesMap.put("NJ", "New Jersey");
		codesMap.put("NV", "Nevada");
		codesMap.put("NM", "New Mexico");
		codesMap.put("NY", "New York");
		codesMap.put("ND", "North Dakota");
		codesMap.put("OH", "Ohio");
		codesMap.put("OK", "Oklahoma");
		codesMap.put("OR", "Oregon");
		codesMap.put("PA", "Pennsylvania");
		codesMap.put("RI", "Rhode Island");
		codesMap.put("SC", "South Carolina");
		codesMap.put("SD", "South Dakota");
		codesMap.put("TN", "Tennessee");
		codesMap.put("TX", "Texas");
		codesMap.put("UT", "Utah");
		codesMap.put("VA", "Virginia");
		codesMap.put("VT", "Vermont");
		codesMap.put("WA", "Washington");
		codesMap.put("WI", "Wisconsin");
		codesMap.put("WV", "West Virginia");
		codesMap.put("WY", "Wyoming");
		codesMap.put("PR", "Puerto Rico");
		return codesMap;
	}

}
