/*
 * Parses a recharge product from a JSON string, with a product id, money, gold and an operator id,
 * keeping every value as an int.
 */
package com.alsania.domain;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargeProduct {
	private int productId;
	private int money;// 人民币
	private int gold;
	private int oprId;// 运营商

	public static RechargeProduct fromJson(String jsonString){
		RechargeProduct rp = null;
		JSONObject jsonObj;
		if (jsonString != null) {
			rp = new RechargeProduct();
			try {
				jsonObj = new JSONObject(jsonString);
				// productid, money and gold must be present: a missing key throws a JSONException,
				// caught below, while non-numeric text throws a NumberFormatException out of the
				// method.
				rp.setProductId(Integer.parseInt(jsonObj.getString("productid")));
				// money is parsed as a double and truncated toward zero by setMoney, so "6.9" is
				// stored as 6 and "-1.5" as -1.
				rp.setMoney(Double.parseDouble(jsonObj.getString("money")));
				rp.setGold(Integer.parseInt(jsonObj.getString("gold")));
				rp.setOprId(jsonObj.optInt("opr_id"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return rp;
	}
	public int getProductId() {
		return productId;
	}
	public void setMoney(double money) {
		this.money = (int)money;
	}

	public void setOprId(int oprId) {
		this.oprId = oprId;
	}

	public int getMoney() {
		return money;
	}
	public void setProductId(int productId) {
		this.productId = productId;
	}


	public int getGold() {
		return gold;
	}

	public void setGold(int gold) {
		this.gold = gold;
	}
	
}
