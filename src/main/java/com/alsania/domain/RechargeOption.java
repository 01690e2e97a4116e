/*
 * Parses one recharge choice from a JSON object string. It reads the price, the money, a picture
 * URL, a custom flag and the list of payment channels; each channel holds a product id and a
 * payment type.
 */
package com.alsania.domain;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值选项
 */
public class RechargeOption {
  /**
   * 价格
   */
  public int price;
  /**
   * 金额
   */
  public int money;
  /**
   * 是否自定义
   */
  public boolean custom;
  public String picUrl;
  /**
   * 支持的充值渠道
   */
  public ArrayList<Channel> channels;

  /**
   * 解析json数据
   */
  public static RechargeOption parse(String json) {
    RechargeOption rechargeOption = null;
    if (json != null) {
      rechargeOption = new RechargeOption();
      try {
        JSONObject jsonObject;
        jsonObject = new JSONObject(json);
        rechargeOption.price = jsonObject.optInt("price");
        rechargeOption.money = jsonObject.optInt("money");
        // The picture URL is read from the key spelled "monyPic".
        rechargeOption.picUrl = jsonObject.optString("monyPic");
        rechargeOption.custom = jsonObject.optBoolean("custom");
        // After a successful parse, channels is an empty list rather than null when the array is
        // missing or empty. It stays null only when the outer text is not a JSON object, since
        // that throws before this line.
        JSONArray jsonArray = jsonObject.optJSONArray("channels");
        ArrayList<Channel> channels = new ArrayList<Channel>();
        if (jsonArray != null && jsonArray.length() > 0) {
          int length = jsonArray.length();
          for (int i = 0; i < length; i++) {
            // optJSONObject returns null for an entry that is not an object, so such entries are
            // skipped instead of failing the whole parse.
            JSONObject json1 = jsonArray.optJSONObject(i);
            if (json1 != null && !TextUtils.isEmpty(json1.toString())) {
              Channel channel = new Channel();
              // json2 is parsed again from json1's text, so reading from it gives the same
              // productId and type as json1 would. An absent key gives 0.
              JSONObject json2 = new JSONObject(json1.toString());
              channel.productId = json2.optInt("productId");
              channel.type = json2.optInt("type");
              channels.add(channel);
            }
          }
        }
        rechargeOption.channels = channels;
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    return rechargeOption;
  }

  public static class Channel {
    /**
     * 商品标识
     */
    public int productId;
    /**
     * 支付类型
     */
    public int type;

  }
}
