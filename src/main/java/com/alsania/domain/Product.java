/*
 * Maps a product JSON object onto a Product in two ways. parse reads the full set of lowercase
 * keys, such as productid, descr, usednum and vote_num. parseBrief reads only productId, spelled
 * in camel case, and type, and leaves every other field at its default.
 */
package com.alsania.domain;

import org.json.JSONException;
import org.json.JSONObject;

public class Product {
  /**
   * label and selected are not read from JSON by either parser; callers set them directly.
   */
  public String label;
  public boolean selected;
  private int productId;
  private String name;
  private String image;
  private String description;
  private String iapProductId;
  /**
   * spend and money are declared together and filled from the keys of the same names.
   */
  private int spend, money;
  private int voteNum;
  private int usedNum;
  private int type;
  private String button; //按钮文字

  /**
   * Returns null only for null input. A missing key gives 0 or an empty string. Text that is not a
   * JSON object is caught and printed, leaving a Product with default fields.
   */
  public static Product parse(String json) {
    Product product = null;
    if (json != null) {
      product = new Product();
      try {
        JSONObject json1;
        json1 = new JSONObject(json);
        product.setProductId(json1.optInt("productid"));
        product.setName(json1.optString("name"));
        product.setImage(json1.optString("image"));
        // The description comes from the short key "descr".
        product.setDescription(json1.optString("descr"));
        product.setUsedNum(json1.optInt("usednum"));
        product.setIapProductId(json1.optString("iap_product_id"));
        product.setButton(json1.optString("button"));
        product.setSpend(json1.optInt("spend"));
        product.setType(json1.optInt("type"));
        product.setMoney(json1.optInt("money"));
        product.setVoteNum(json1.optInt("vote_num"));
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    return product;
  }

  /**
   * Returns null only for null input. The key here is "productId", so a full product object that
   * uses "productid" yields productId 0 through this method, while parse would read the value.
   */
  public static Product parseBrief(String json) {
    Product product = null;
    if (json != null) {
      product = new Product();
      try {
        JSONObject json1;
        json1 = new JSONObject(json);
        product.setProductId(json1.optInt("productId"));
        product.setType(json1.optInt("type"));
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    return product;
  }

  public String getButton() {
    return button;
  }

  public void setVoteNum(int voteNum) {
    this.voteNum = voteNum;
  }

  public int getVoteNum() {
    return voteNum;
  }

  public void setProductId(int productId) {
    this.productId = productId;
  }

  public int getProductId() {
    return productId;
  }

  public void setButton(String button) {
    this.button = button;
  }

  public void setUsedNum(int usedNum) {
    this.usedNum = usedNum;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setSpend(int spend) {
    this.spend = spend;
  }

  public String getImage() {
    return image;
  }

  public void setImage(String image) {
    this.image = image;
  }

  public void setMoney(int money) {
    this.money = money;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public void setType(int type) {
    this.type = type;
  }

  public int getMoney() {
    return money;
  }

  public void setIapProductId(String iapProductId) {
    this.iapProductId = iapProductId;
  }

  public int getType() {
    return type;
  }
}
