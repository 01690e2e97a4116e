/*
 * Keeps the unread counters in one shared UnreadBadge that getInstance creates lazily. Setters
 * store each count. getBadgeText sums the badge counters, including the nested Counts total, into
 * a capped label, and resetCounts zeroes the ten basic counters. getTotalCount is a separate sum
 * over the member and mass message counts only.
 */
package com.alsania.domain;

import java.util.Date;

public class UnreadBadge {
  /**
   * Created on the first getInstance call and reused after that.
   */
  private static UnreadBadge instance;
  private int praiseCount = 0, visitCount = 0, fansCount = 0, giftCount = 0, chatUnreadCount = 0,
      supportCount = 0, showoffCount = 0, sysCount = 0, gloryCount = 0, commentCount = 0;
  private int activityCount, otherCount;

  private int memberMessageCount;
  private int massMessageCount;
  private String cacheNum;
  private String displayNum;
  private Date date;
  private GroupInfo2 owner;
  private int dynamicSpaceCount;

  /**
   * Built in the constructor, so getCounts returns a non-null object from the start.
   */
  private Counts counts;

  private UnreadBadge() {
    counts = new Counts();
  }

  /**
   * Every call after the first returns the same object, so a count set by one caller is seen by
   * all others.
   */
  public static UnreadBadge getInstance() {
    if (instance == null) {
      instance = new UnreadBadge();
    }
    return instance;
  }

  public void setDynamicSpaceCount(int dynamicSpaceCount) {
    this.dynamicSpaceCount = dynamicSpaceCount;
  }

  public void setOwner(GroupInfo2 owner) {
    this.owner = owner;
  }

  public void setDisplayNum(String displayNum) {
    this.displayNum = displayNum;
  }

  public void setDate(Date date) {
    this.date = date;
  }

  public int getDynamicSpaceCount() {
    return dynamicSpaceCount;
  }

  public void setCacheNum(String cacheNum) {
    this.cacheNum = cacheNum;
  }

  public void setPraiseCount(int praiseCount) {
    this.praiseCount = praiseCount;
  }

  public String getCacheNum() {
    return cacheNum;
  }

  public void setVisitCount(int visitCount) {
    this.visitCount = visitCount;
  }

  public int getChatUnreadCount() {
    return chatUnreadCount;
  }

  public void setFansCount(int fansCount) {
    this.fansCount = fansCount;
  }

  public Counts getCounts() {
    return counts;
  }

  public void setGiftCount(int giftCount) {
    this.giftCount = giftCount;
  }

  /**
   * Uses only memberMessageCount and massMessageCount, which are separate from the counters
   * behind getBadgeText.
   */
  public int getTotalCount() {
    return memberMessageCount + massMessageCount;
  }

  public void setChatUnreadCount(int chatUnreadCount) {
    this.chatUnreadCount = chatUnreadCount;
  }

  /**
   * Adds the ten basic counters, counts.getTotal(), activityCount and otherCount;
   * dynamicSpaceCount, memberMessageCount and massMessageCount are left out. Example: praise 3,
   * chat 5 and a Counts total of 2 give "10", and a sum of 120 gives "99+".
   */
  public String getBadgeText() {
    int t = praiseCount + visitCount + fansCount + giftCount + chatUnreadCount + showoffCount +
        supportCount + sysCount + gloryCount + commentCount + counts.getTotal() + activityCount +
        otherCount;
    // A sum below 1, whether zero or negative, yields null, so no badge text is produced.
    if (t < 1) {
      return null;
    } else {
      if (t > 99) {
        return "99+";
      }
      return t + "";
    }
  }

  public void setSupportCount(int supportCount) {
    this.supportCount = supportCount;
  }

  /**
   * Clears only the ten basic counters. activityCount, otherCount, the nested Counts,
   * memberMessageCount and massMessageCount keep their values, so getBadgeText can still be
   * non-null after a reset.
   */
  public void resetCounts() {
    setPraiseCount(0);
    setVisitCount(0);
    setFansCount(0);
    setGiftCount(0);
    setChatUnreadCount(0);
    setShowoffCount(0);
    setSupportCount(0);
    setSysCount(0);
    setGloryCount(0);
    setCommentCount(0);
  }

  public void setShowoffCount(int showoffCount) {
    this.showoffCount = showoffCount;
  }

  public void setSysCount(int sysCount) {
    this.sysCount = sysCount;
  }

  public void setGloryCount(int gloryCount) {
    this.gloryCount = gloryCount;
  }

  public void setCommentCount(int commentCount) {
    this.commentCount = commentCount;
  }

  public void setActivityCount(int activityCount) {
    this.activityCount = activityCount;
  }

  public void setOtherCount(int otherCount) {
    this.otherCount = otherCount;
  }

  public void setMemberMessageCount(int memberMessageCount) {
    this.memberMessageCount = memberMessageCount;
  }

  public void setMassMessageCount(int massMessageCount) {
    this.massMessageCount = massMessageCount;
  }

  /**
   * An inner class tied to its UnreadBadge. Only likeCount, replyCount, shareCount and giftCount
   * feed getTotal, so the following, upload and glory counts are stored but do not raise the
   * badge.
   */
  public class Counts {
    private int likeCount = 0;
    private int replyCount = 0;
    private int shareCount = 0;
    /**
     * Separate from the outer giftCount. Both reach getBadgeText: the outer one directly and this
     * one through getTotal.
     */
    private int giftCount = 0;
    private int followingCount = 0;
    private int uploadCount = 0;
    private int gloryCount = 0;

    private int total = 0;

    public int getTotal() {
      // Recomputed on each call and stored in total, so the field holds whatever the last call
      // produced.
      total = likeCount + shareCount + giftCount + replyCount;
      return total;
    }

    public void setLikeCount(int likeCount) {
      this.likeCount = likeCount;
    }

    public void setReplyCount(int replyCount) {
      this.replyCount = replyCount;
    }

    public void setShareCount(int shareCount) {
      this.shareCount = shareCount;
    }

    public void setGiftCount(int giftCount) {
      this.giftCount = giftCount;
    }

    public void setFollowingCount(int followingCount) {
      this.followingCount = followingCount;
    }

    public void setUploadCount(int uploadCount) {
      this.uploadCount = uploadCount;
    }

    public void setGloryCount(int gloryCount) {
      this.gloryCount = gloryCount;
    }
  }
}
