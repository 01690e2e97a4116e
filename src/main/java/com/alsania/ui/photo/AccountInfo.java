/*
 * Carries share values in private fields behind getters and setters that do no validation. The
 * labels getter hands back the stored list reference itself, so changes made by a caller show up
 * in this object.
 */
package com.alsania.ui.photo;

import java.util.ArrayList;

/**
 * Plain holder for the share data that ShareUtils hands to a platform; every field starts as null
 * or 0 until set.
 */
public class AccountInfo {

	private String title;
	private String summary;
	private String imageUrl;
	private String imagePath;
	private String targetUrl;
	private String bio;
	private ArrayList<String> labels;
	private String miniProgramPath;
	private String miniProgramId;

	/**
	 * shareType is a plain int code. Nothing here limits its range, and its meaning is left to
	 * whatever reads this object.
	 */
	private int shareType;

	public String getTitle() {
		return title;
	}
	
	public void setShareType(int shareType) {
		this.shareType = shareType;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getTargetUrl() {
		return this.targetUrl;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getBio() {
		return this.bio;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public ArrayList<String> getLabels() {
		return this.labels;
	}

	public void setMiniProgramId(String miniProgramId) {
		this.miniProgramId = miniProgramId;
	}

	public String getImagePath() {
		return this.imagePath;
	}

	public void setMiniProgramPath(String miniProgramPath) {
		this.miniProgramPath = miniProgramPath;
	}

	public String getMiniProgramId() {
		return this.miniProgramId;
	}

	public String getMiniProgramPath() {
		return this.miniProgramPath;
	}

	public int getShareType() {
		return this.shareType;
	}
}
