package com.alsania.ui.photo;

/**
 * Plain holder for one media item's display fields.
 */
public class MediaItemInfo {

	/**
	 * The meaning of status values is set by callers, not here.
	 */
	private int status;
	private String title;
	private String subtitle;
	private String imageUrl;
	private long duration;
	private String content;

	public String getTitle() {
		return title;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getImageUrl() {
		return imageUrl;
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
