/*
 * Parses a rate id and a rate from a JSON string whose two values are read as strings and
 * converted to ints.
 */
package com.alsania.domain;

import org.json.JSONException;
import org.json.JSONObject;

public class ExchangeRate {
	private int rateId;
	private int rate;
	
	public static ExchangeRate fromJson(String jsonString){
		ExchangeRate er = null;
		JSONObject jsonObj;
		
		// Null input returns null; any other input returns an object, with both fields left at 0
		// when the string is not valid JSON or a key is missing, because getString then throws the
		// JSONException caught below.
		if (jsonString != null) {
			er = new ExchangeRate();
			try {
				jsonObj = new JSONObject(jsonString);
				er.setRateId(Integer.parseInt(jsonObj.getString("rateid")));
				er.setRate(Integer.parseInt(jsonObj.getString("rate")));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return er;
	}

	public void setRateId(int rateId) {
		this.rateId = rateId;
	}

	public void setRate(int rate) {
		this.rate = rate;
	}
}
