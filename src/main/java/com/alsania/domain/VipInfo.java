/*
 * Reads a VIP tier from JSON: its level, name and image, plus an array of permission entries and
 * an array of purchasable products. fromJson builds ProductFeature and ProductPrice objects from
 * the two arrays and stores the lists through the setters. The getters return those stored lists.
 */
package com.alsania.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VipInfo implements Serializable {

	private int vip;
	private String name;
	private String vImage;
	private List<ProductFeature> perms;
	private List<ProductPrice> products;

	public static VipInfo fromJson(String content) {

		VipInfo vipInfo = null;

		if (content != null) {
			vipInfo = new VipInfo();
			JSONObject json = null;
			try {
				json = new JSONObject(content);

				vipInfo.setVip(json.optInt("vip"));
				vipInfo.setName(json.optString("name"));
				vipInfo.setVImage(json.optString("vimage"));
				// getJSONArray throws when perms is missing or not an array. That jumps to the
				// catch and also skips products. An empty array leaves perms null rather than an
				// empty list.
				JSONArray array = json.getJSONArray("perms");
				if (array != null && array.length() > 0) {
					int length = array.length();
					List<ProductFeature> features = new ArrayList<ProductFeature>();
					JSONObject object;
					for (int i = 0; i < length; i++) {
						object = array.getJSONObject(i);
						ProductFeature feature = new ProductFeature(object.optString("p_image"),
								object.optString("p_des"), object.optString("p_name"));
						features.add(feature);
					}
					vipInfo.setPerms(features);
				}
				
				// Read after perms, so products is filled only when perms parsed without error. A
				// missing products key leaves products null while perms stays set.
				JSONArray prices = json.getJSONArray("products");
				if (prices != null && prices.length() > 0) {
					int size = prices.length();
					List<ProductPrice> productPrices = new ArrayList<ProductPrice>();
					JSONObject obj;
					for (int i = 0; i < size; i++) {
						obj = prices.getJSONObject(i);
						// Missing numeric keys inside an entry become 0 and missing string keys
						// become empty strings, so each entry is still added.
						ProductPrice price = new ProductPrice(obj.optInt("productid"), obj.optString("name"),
								obj.optInt("spend"), obj.optInt("renew_price"),
								obj.optString("iap_product_id"), obj.optInt("duration"));
						productPrices.add(price);
					}
					vipInfo.setProducts(productPrices);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return vipInfo;
	}

	public int getVip() {
		return vip;
	}

	public void setVip(int vip) {
		this.vip = vip;
	}

	public void setPerms(List<ProductFeature> perms) {
		this.perms = perms;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setProducts(List<ProductPrice> products) {
		this.products = products;
	}

	public String getVImage() {
		return vImage;
	}

	public void setVImage(String vImage) {
		this.vImage = vImage;
	}

	public List<ProductFeature> getPerms() {
		return perms;
	}
	
	public List<ProductPrice> getProducts() {
		return this.products;
	}
}
