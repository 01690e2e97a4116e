/*
 * Holds the MD5 check settings, with public defaults: check on, no prompt, no redirect URL.
 * fromJson returns a filled instance only when parsing succeeds and "md5check" is present and
 * non-null. It returns null for null input, a missing or null "md5check" key, or malformed JSON.
 */
package com.alsania.domain;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Md5CheckInfo implements Serializable {
	public boolean md5Check = true;//是否开启MD5检测模块
	public String md5CheckPrompt = null;//检测失败提示
	public String md5RedirectUrl = null;//跳转链接
	
	public static Md5CheckInfo fromJson(String jsonData) {
		Md5CheckInfo md5CheckInfo = null;
		
		if (jsonData != null) {
			// only handed out once parsing has completed without error
			Md5CheckInfo parsed = new Md5CheckInfo();
			try {
				JSONObject jsonObject = new JSONObject(jsonData);
				// An absent switch gives null instead of an instance with the default of true, so
				// callers must handle null.
				if (jsonObject.isNull("md5check")) {
					return null;
				}
				// optBoolean is true only for boolean true or the text "true"; any other value
				// turns the check off.
				parsed.setMd5Check(jsonObject.optBoolean("md5check"));
				// The key is spelled "md5_check_promt". When it or the redirect key is absent,
				// that field keeps its null default.
				if (!jsonObject.isNull("md5_check_promt")) {
					parsed.setMd5CheckPrompt(jsonObject.optString("md5_check_promt"));
				}
				if (!jsonObject.isNull("md5_redirect_url")) {
					parsed.setMd5RedirectUrl(jsonObject.optString("md5_redirect_url"));
				}
				md5CheckInfo = parsed;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return md5CheckInfo;
	}
	
	public void setMd5Check(boolean md5Check) {
		this.md5Check = md5Check;
	}
	
	public boolean getMd5Check() {
		return md5Check;
	}
	
	public String getMd5CheckPrompt() {
		return md5CheckPrompt;
	}

	public void setMd5CheckPrompt(String md5CheckPrompt) {
		this.md5CheckPrompt = md5CheckPrompt;
	}

	public String getMd5RedirectUrl() {
		return md5RedirectUrl;
	}

	public void setMd5RedirectUrl(String md5RedirectUrl) {
		this.md5RedirectUrl = md5RedirectUrl;
	}
}
