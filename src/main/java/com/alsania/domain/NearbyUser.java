/*
 * Parses a nearby-user JSON object into a NearbyUser that reuses the id, price, image URL and name
 * slots inherited from GoodsItem. These slots hold uid, gender, avatar and username, and the class
 * adds coordinates, a location string and an optional distance. getUserId, getGender and getAvatar
 * read the reused slots back, so callers can use those names instead of the GoodsItem ones.
 */
package com.alsania.domain;

import org.json.JSONException;
import org.json.JSONObject;

public class NearbyUser extends GoodsItem {
  private double longitude;
  private double latitude;
  private String location;
  private String distance;

  /**
   * Uses getString, so a missing required key throws JSONException. The exception is printed and
   * the user is returned with only the fields set before that key. A non-numeric uid, gender,
   * longitude or latitude throws NumberFormatException, which this catch does not cover.
   */
  public static NearbyUser parse(String json) {
    NearbyUser user = null;
    if (json != null) {
      user = new NearbyUser();
      try {
        JSONObject json1 = new JSONObject(json);
        user.setId(Integer.parseInt(json1.getString("uid")));
        user.setPrice(Integer.parseInt(json1.getString("gender")));  // gender is stored in the price slot
        user.setImageUrl(json1.getString("avatar")); // avatar is stored in the image url slot
        user.setName(json1.getString("username"));

        user.setLongitude(Double.parseDouble(json1.getString("longitude")));
        user.setLatitude(Double.parseDouble(json1.getString("latitude")));
        user.setLocation(json1.getString("location"));

        // isNull is true both for an absent key and for a JSON null, so in either case distance
        // stays null.
        if (!json1.isNull("distance")) {
          user.setDistance(json1.getString("distance"));
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    return user;
  }

  public void setLongitude(double longitude) {
    this.longitude = longitude;
  }

  public void setLatitude(double latitude) {
    this.latitude = latitude;
  }

  public void setLocation(String location) {
    this.location = location;
  }

  public void setDistance(String distance) {
    this.distance = distance;
  }

  public String getDistance() {
    return distance;
  }

  /**
   * Returns the id slot, which parse fills from "uid".
   */
  public int getUserId() {
    return getId();
  }

  public int getGender() {
    return getPrice();
  }

  public String getAvatar() {
    return getImageUrl();
  }
}
