/*
 * Turns one JSON object string into an ActivityBanner by reading each key with optInt or optString
 * and passing it to the matching setter. The class only stores values, and it declares no getters.
 * The ref_html value is cut at its first '#' before it is kept.
 */
package com.alsania.domain;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityBanner implements Serializable {
  private int actId;
  private int status;
  private int posterId;
  private int uid;
  private String image;
  private String refTitle;
  private String refHtml;
  private int type;
  private String avatar;

  /**
   * Returns null only for null input. A missing key gives 0 or an empty string. Text that is not a
   * JSON object makes the JSONObject constructor throw; the exception is printed and the banner
   * comes back with default fields.
   */
  public static ActivityBanner parse(String json) {
    ActivityBanner banner = null;
    if (json != null) {
      banner = new ActivityBanner();
      try {
        JSONObject json1;
        json1 = new JSONObject(json);
        banner.setActId(json1.optInt("act_id"));
        banner.setStatus(json1.optInt("status"));
        banner.setPosterId(json1.optInt("poster_id"));
        banner.setUid(json1.optInt("uid"));
        banner.setImage(json1.optString("image"));
        banner.setRefTitle(json1.optString("ref_title"));
        // split("#")[0] keeps the part before the first '#', so "page.html#intro" becomes
        // "page.html". A value with no '#' is kept whole.
        banner.setRefHtml(json1.optString("ref_html").split("#")[0]);
        banner.setType(json1.optInt("type"));
        banner.setAvatar(json1.optString("avatar"));
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    return banner;
  }

  public void setActId(int actId) {
    this.actId = actId;
  }

  public void setPosterId(int posterId) {
    this.posterId = posterId;
  }

  public void setImage(String image) {
    this.image = image;
  }

  public void setUid(int uid) {
    this.uid = uid;
  }

  public void setRefTitle(String refTitle) {
    this.refTitle = refTitle;
  }

  public void setType(int type) {
    this.type = type;
  }

  public void setRefHtml(String refHtml) {
    this.refHtml = refHtml;
  }

  public void setStatus(int status) {
    this.status = status;
  }

  public void setAvatar(String avatar) {
    this.avatar = avatar;
  }
}
