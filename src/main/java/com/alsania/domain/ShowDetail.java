/*
 * Builds a ShowDetail from a JSON string by copying scalar fields, turning a timestamp in seconds
 * into a Date, and parsing four arrays into lists of FeedItem, Post, FriendApply and Partner. The
 * static fromJson does all the parsing and fills the object through its setters and public fields.
 */
package com.alsania.domain;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowDetail {

	private int aid;
	private int status;
	private String title;
	private String avatar;
	private String nickname;
	private int gender;
	private Date birthday;
	private String intro;
	private int rank;//名次
	private String voteNumDesc;//票数描述
	private int totalVoteNum;//总票
	private int commentNum;
	private int voteUserNum;//投票用户数
	private int voteId;
	private ArrayList<Partner> voters;
	private List<FeedItem> media;
	private List<Post> album;
	private List<FriendApply> comments;

	/**
	 * These public fields are read straight from has_video, max_video_num and similar keys, and
	 * each is 0 when its key is absent, because optInt defaults to 0.
	 */
	public int hasVideo;
	public int maxVideoNum;
	public int maxVideoDuration;
	public int hasPhoto;
	public int maxPhotoNum;
	public int minPhotoNum;
	public int minVideoNum;

	/**
	 * Returns null only for null input. If the string is not valid JSON, the JSONObject
	 * constructor throws, the exception is printed, and a ShowDetail with every field still at its
	 * default is returned. A caller therefore cannot use a null check to tell a parse failure from
	 * an empty object.
	 */
	public static ShowDetail fromJson(String json) {
		ShowDetail detail = null;
		if (json != null) {
			detail = new ShowDetail();
			try {
				JSONObject object = new JSONObject(json);
				detail.setAid(object.optInt("aid"));
				detail.setStatus(object.optInt("status"));
				detail.setTitle(object.optString("title"));
				detail.setAvatar(object.optString("avatar"));
				detail.setNickname(object.optString("nickname"));
				detail.setGender(object.optInt("gender"));
				detail.hasPhoto = object.optInt("has_photo");
                detail.hasVideo = object.optInt("has_video");
                detail.maxPhotoNum = object.optInt("max_photo_num");
                detail.maxVideoDuration = object.optInt("max_video_duration");
                detail.maxVideoNum = object.optInt("max_video_num");
                detail.minVideoNum = object.optInt("min_video_num");
                detail.minPhotoNum = object.optInt("min_photo_num");

				// birthday is in seconds and Date takes milliseconds, so it is multiplied by 1000:
				// 1500 becomes 1,500,000 ms. A missing key gives 0, which is the epoch and not a
				// null Date.
				long birthday = object.optLong("birthday");
				detail.setBirthday(new Date(birthday * 1000));
				detail.setIntro(object.optString("intro"));
				detail.setRank(object.optInt("rank"));
				detail.setTotalVoteNum(object.optInt("totalvotenum"));
				detail.setVoteNumDesc(object.optString("votenumdesc"));
				// 媒体
				ArrayList<FeedItem> medias = new ArrayList<FeedItem>();
				JSONArray mediaArray = object.optJSONArray("media");
				// An absent or empty "media" leaves an empty list, so media is non-null once
				// parsing gets this far. Items for which FeedItem.fromJson returns null are
				// skipped.
				if (mediaArray != null && mediaArray.length() > 0) {
					int size = mediaArray.length();
					for (int i = 0; i < size; i++) {
						FeedItem item = FeedItem.fromJson(mediaArray.optJSONObject(i).toString());
						if (item != null) {
							medias.add(item);
						}
					}
				}
				detail.setMedia(medias);
				
				List<Post> album = new ArrayList<Post>();
				JSONArray albumArray = object.optJSONArray("album");
				// This checks only for null, not emptiness as media does. An empty array skips the
				// loop and gives the same empty list.
				if(albumArray != null) {
					int size = albumArray.length();
					for (int i = 0; i < size; i++) {
						Post item = Post.parse(albumArray.optJSONObject(i).toString());
						if(item != null) {
							album.add(item);
						}
					}
				}
				detail.setAlbum(album);
				
				// commentnum is read separately from the comment array, so it is stored as sent
				// and is not derived from the number of parsed comments.
				detail.setCommentNum(object.optInt("commentnum"));
				// 评论
				List<FriendApply> comments = new ArrayList<FriendApply>();
				JSONArray commentArray = object.optJSONArray("comment");
				if(commentArray != null) {
					int size = commentArray.length();
					for(int i = 0; i < size; i++) {
						FriendApply item = FriendApply.parse(commentArray.optJSONObject(i).toString());
						if(item != null) {
							comments.add(item);
						}
					}
				}
				detail.setComments(comments);
				// 投票用户
				detail.setVoteUserNum(object.optInt("voteusernum"));
				// voteusernum is likewise kept apart from the voters list built here. Voters that
				// Partner.parse returns as null are left out, so the list may be shorter than the
				// array.
				ArrayList<Partner> partners = new ArrayList<Partner>();
				JSONArray vs = object.optJSONArray("voters");
				if (vs != null) {
					int size = vs.length();
					for (int i = 0; i < size; i++) {
						Partner partner = Partner.parse(vs.optJSONObject(i).toString());
						if (partner != null) {
							partners.add(partner);
						}
					}
				}
				detail.setVoters(partners);
				// voteid is read last, but because it uses optInt it is still 0 when the key is
				// absent.
				detail.setVoteId(object.optInt("voteid"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return detail;
	}

	public void setAid(int aid) {
		this.aid = aid;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public void setBirthday(Date birthday) {
		this.birthday = birthday;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public void setVoteNumDesc(String voteNumDesc) {
		this.voteNumDesc = voteNumDesc;
	}

	public void setTotalVoteNum(int totalVoteNum) {
		this.totalVoteNum = totalVoteNum;
	}

	public void setVoters(ArrayList<Partner> voters) {
		this.voters = voters;
	}

	public void setMedia(List<FeedItem> media) {
		this.media = media;
	}

	public void setAlbum(List<Post> album) {
		this.album = album;
	}

	public void setComments(List<FriendApply> comments) {
		this.comments = comments;
	}

	public void setCommentNum(int commentNum) {
		this.commentNum = commentNum;
	}

	public void setVoteUserNum(int voteUserNum) {
		this.voteUserNum = voteUserNum;
	}

	public void setVoteId(int voteId) {
		this.voteId = voteId;
	}

}
