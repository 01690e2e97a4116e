/*
 * Models a gift for display and builds lists of gifts from three input shapes. The first
 * jsonToBean keeps raw gift records that match the category, have status 1 and are not flagged as
 * tests. It appends them to a caller-supplied list, sorts that list and returns the newest shelf
 * time. The second reads a gifts array and fills view, animation and banner data from
 * ResourceConstants by gift id. The third merges a gifts array with the gifts of every group whose
 * tag equals the category.
 */
package com.alsania.show.bean;

import com.galvavik.core.util.JsonUtil;
import com.alsania.image.ResourceConstants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftBean implements Serializable {
	private static final long serialVersionUID = 4L;
	private String name;
	private String price;
	private String note;
	private String id;
	private String pic_url;
	private String viewUrl;
	private String originalUrl;//动画数据
	private int state = 0;
	private int giftNum;
	private int type;
	private int bannerTemplateId;
	private String picName;
	private int displayOrder;
	/**
	 * 动画类型
	 */
	private String animType;
	/**
	 * Matches are appended to giftlist without clearing it. The return value is the largest
	 * shelfDateline among the matches, or 0 if none matched; for example, datelines 100 and 250
	 * return 250.
	 */
	public static long jsonToBean(int category, List<Map<String, Object>> list, ArrayList<GiftBean> giftlist) {
		
		// The list of maps is converted to JSON text with JsonUtil and read back, so each item can
		// be read with org.json opt calls.
		String gsonString = JsonUtil.toJson(list);
		GiftBean gift;
		long maxDateline = 0;
		try {
			JSONArray giftsArray = new JSONArray(gsonString);
			for ( int i = 0; i < giftsArray.length(); ++i ) {
				JSONObject item = giftsArray.optJSONObject(i);
				int giftCategory = item.optInt("category");
				int status = item.optInt("status");
				int isTest = item.optInt("isTest");
				if ( category == giftCategory && status == 1 && isTest !=1 ) {
					gift = new GiftBean();
					gift.setNote(item.optString("note"));
					gift.setViewUrl(item.optString("viewUrl"));
					gift.setOriginalUrl(item.optString("originalUrl"));
					gift.setId(item.optString("giftid"));
					gift.setPrice(item.optString("price"));
					gift.setName(item.optString("name"));
					gift.setType(item.optInt("subcategory"));
					gift.setDisplayOrder(item.optInt("displayOrder"));
					long dateline = item.optLong("shelfDateline");
					if(dateline > maxDateline){
						maxDateline = dateline;
					}
					gift.setBannerTemplateId(item.optInt("bannerTemplateId"));
					giftlist.add(gift);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Sorting covers the whole giftlist, including entries that were there before this call.
		// Price and id are parsed with Integer.parseInt, so they must be numeric strings. For
		// example, equal displayOrder with prices "10" and "5" gives 10 - 5 = 5, which places the
		// price-5 gift first.
		if(giftlist.size() > 0){
			// order by displayOrder, then price, then id
			Collections.sort(giftlist, new Comparator<GiftBean>(){
				@Override
				public int compare(GiftBean arg0, GiftBean arg1) {
					Integer arg0Integer = arg0.getDisplayOrder();
					Integer arg1Integer = arg1.getDisplayOrder();
					if(arg0Integer.equals(arg1Integer)){
						arg0Integer = Integer.parseInt(arg0.getPrice());
						arg1Integer = Integer.parseInt(arg1.getPrice());
						
						if(arg0Integer.equals(arg1Integer)){
							arg0Integer = Integer.parseInt(arg0.getId());
							arg1Integer = Integer.parseInt(arg1.getId());
						}
					}
					
					return arg0Integer - arg1Integer;
				}});
		}
		return maxDateline;
	}

	/**
	 * Builds one bean per element of the gifts array; an absent or empty array yields an empty
	 * list. The category only decides whether the note is taken from the item, and that note is
	 * then overwritten by the ResourceConstants lookup.
	 */
	public static ArrayList<GiftBean> jsonToBean(String category, JSONObject jsonObj) {
		ArrayList<GiftBean> list = new ArrayList<GiftBean>();
		GiftBean dayBean;
		JSONArray giftArray = jsonObj.optJSONArray("gifts");
		if (giftArray != null && giftArray.length() > 0) {
			final int size = giftArray.length();
			for (int j = 0; j < size; j++) {
				dayBean = new GiftBean();
				JSONObject object = giftArray.optJSONObject(j);
				dayBean.setNote(category.equals("幸运") ? object
						.optString("note") : "");
				dayBean.setId(object.optString("giftid"));
				dayBean.setPrice(object.optString("price"));
				dayBean.setName(object.optString("name"));
				dayBean.setPic_url(object.optString("pic_url"));
				dayBean.setGiftNum(object.optInt("gift_num"));
				dayBean.setType(object.optInt("subcategory"));
				// These four values come from ResourceConstants, keyed by this gift's id, not from
				// the item JSON.
				dayBean.setNote(ResourceConstants.getStringValue("gifts", "giftid", dayBean.getId(), "note"));
				dayBean.setViewUrl(ResourceConstants.getStringValue("gifts", "giftid", dayBean.getId(), "viewUrl"));
				dayBean.setOriginalUrl(ResourceConstants.getStringValue("gifts", "giftid", dayBean.getId(), "originalUrl"));
				dayBean.setBannerTemplateId(ResourceConstants.getIntValue("gifts", "giftid", dayBean.getId(), "bannerTemplateId"));
				list.add(dayBean);
			}
		}
		return list;
	}
	

	/**
	 * Reads the top-level gifts array first, then appends the gifts of each group whose tag equals
	 * category. The output is therefore the top-level items followed by the matching groups, in
	 * array order. Unlike the two-argument overload, this one fills in no ResourceConstants
	 * values.
	 */
	public static ArrayList<GiftBean> jsonToBean(String category,
			JSONObject jsonObj, JSONArray giftGroups) {
		ArrayList<GiftBean> list = new ArrayList<GiftBean>();
		GiftBean dayBean;
		JSONArray giftArray = jsonObj.optJSONArray("gifts");
		if (giftArray != null && giftArray.length() > 0) {
			final int size = giftArray.length();
			for (int j = 0; j < size; j++) {
				dayBean = new GiftBean();
				JSONObject object = giftArray.optJSONObject(j);
				// Only the category 幸运 keeps the item's note; any other category stores the empty
				// string.
				dayBean.setNote(category.equals("幸运") ? object
						.optString("note") : "");
				dayBean.setId(object.optString("giftid"));
				dayBean.setPrice(object.optString("price"));
				dayBean.setName(object.optString("name"));
				dayBean.setPic_url(object.optString("pic_url"));
				dayBean.setGiftNum(object.optInt("gift_num"));
				dayBean.setType(object.optInt("subcategory"));
				list.add(dayBean);
			}
		}
		if (giftGroups != null && giftGroups.length() > 0) {
			final int size = giftGroups.length();
			for (int i = 0; i < size; i++) {
				JSONObject jsonObject = giftGroups.optJSONObject(i);
				// Groups with another tag are skipped, as are groups with a missing tag, which
				// reads as the empty string.
				if (category.equals(jsonObject.optString("tag"))) {
					giftArray = jsonObject.optJSONArray("gifts");
					if (giftArray != null && giftArray.length() > 0) {
						final int size2 = giftArray.length();
						for (int j = 0; j < size2; j++) {
							dayBean = new GiftBean();
							JSONObject object = giftArray
									.optJSONObject(j);
							dayBean.setNote(category.equals("幸运") ? object
									.optString("note") : "");
							dayBean.setId(object.optString("giftid"));
							dayBean.setPrice(object.optString("price"));
							dayBean.setName(object.optString("name"));
							dayBean.setPic_url(object.optString("pic_url"));
							dayBean.setGiftNum(object.optInt("gift_num"));
							dayBean.setType(object.optInt("subcategory"));
							list.add(dayBean);
						}
					}
				}
			}
		}
		return list;
	}
	
	public String getAnimType() {
		return animType;
	}
	public int getBannerTemplateId() {
		return bannerTemplateId;
	}
	public int getDisplayOrder() {
		return displayOrder;
	}
	public int getGiftNum() {
		return giftNum;
	}
	public String getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public String getNote() {
		return note;
	}
	public String getOriginalUrl() {
		return originalUrl;
	}
	public String getPicName() {
		return picName;
	}
	public String getPic_url() {
		return pic_url;
	}
	public String getPrice() {
		return price;
	}
	public int getState() {
		return state;
	}
	public int getType() {
		return type;
	}
	public String getViewUrl() {
		return viewUrl;
	}
	public void setAnimType(String animType) {
		this.animType = animType;
	}
	public void setBannerTemplateId(int bannerTemplateId) {
		this.bannerTemplateId = bannerTemplateId;
	}
	public void setDisplayOrder(int displayOrder) {
		this.displayOrder = displayOrder;
	}
	public void setGiftNum(int giftNum) {
		this.giftNum = giftNum;
	}
	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public void setOriginalUrl(String originalUrl) {
		this.originalUrl = originalUrl;
	}

	public void setPicName(String picName) {
		this.picName = picName;
	}

	public void setPic_url(String pic_url) {
		this.pic_url = pic_url;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setState(int state) {
		this.state = state;
	}

	/**
	 * Private, so type is only set by the parsers in this class, from the subcategory key.
	 */
	private void setType(int type) {
		this.type = type;
	}

	public void setViewUrl(String viewUrl) {
		this.viewUrl = viewUrl;
	}


}
