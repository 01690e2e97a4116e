/*
 * Carries one int status, one long duration and four strings through plain getters and setters
 * that do no checks. Each getter returns exactly the value last set.
 */
package com.alsania.ui.photo;

/**
 * Plain holder for one sign-in result, handed to LoginCallback.onSuccess.
 */
public class MediaItemInfo {

	private int status;
	private String openId;
	private String subtitle;
	private String accessToken;
	private long duration;
	private String content;

	public String getOpenId() {
		return openId;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getDuration() {
		return duration;
	}

	public String getContent() {
		return this.content;
	}

	public int getStatus() {
		return status;
	}
}
