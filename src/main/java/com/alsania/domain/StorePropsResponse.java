/*
 * Parses a store data object into a map with string keys. It holds money and current_pid as ints,
 * then lists of GoodsInfo, VipInfo and StorePropBean, plus two StoreVehicleBean lists for vehicles
 * and plates. readData is both handed to the DataMapResponse constructor and used by the static
 * parseResult, so both paths fill the same keys.
 */
package com.alsania.domain;

import com.alsania.show.bean.StorePropBean;
import com.alsania.show.bean.StoreVehicleBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StorePropsResponse extends DataMapResponse {

	protected StorePropsResponse() {
		super(0, StorePropsResponse::readData);
	}

	/**
	 * Parses a raw result string with the same readData callback, so a caller gets the map without
	 * creating a StorePropsResponse.
	 */
	public static HashMap<Object, Object> parseResult(String result) {
		return parseResult(result, StorePropsResponse::readData);
	}

	private static void readData(JSONObject dataObject, HashMap<Object, Object> hashMap) throws JSONException {
		int money = dataObject.optInt("money");
		hashMap.put("money", money);
		int current_pid = dataObject.optInt("current_pid");
		hashMap.put("current_pid", current_pid);
		// props and vips use getJSONArray, which throws JSONException when the key is absent or is
		// not an array. A missing "props" therefore stops parsing before vips, wards, vehicles and
		// plates, leaving only money and current_pid in the map.
		JSONArray arrayProps = dataObject.getJSONArray("props");
		if (arrayProps != null && arrayProps.length() > 0) {
			List<GoodsInfo> props = new ArrayList<GoodsInfo>();
			int length = arrayProps.length();
			for (int i = 0; i < length; i++) {
				GoodsInfo propInfo = GoodsInfo.fromJson(arrayProps.get(i).toString());
				if(propInfo != null){
					props.add(propInfo);
				}
			}
			hashMap.put("props", props);
		}
		JSONArray vipArray = dataObject.getJSONArray("vips");
		if (vipArray != null && vipArray.length() > 0) {
			List<VipInfo> vips = new ArrayList<VipInfo>();
			int length = vipArray.length();
			for (int i = 0; i < length; i++) {
				// getJSONObject throws if an element is not a JSON object, and that aborts the
				// rest of readData.
				VipInfo vipInfo = VipInfo.fromJson(vipArray.getJSONObject(i).toString());
				if(vipInfo != null) {
					vips.add(vipInfo);
				}
			}
			hashMap.put("vips", vips);
		}
		
		// wards, vehicles and plate_props use optJSONArray, so a missing key just leaves its map
		// entry out instead of throwing.
		JSONArray wardArray = dataObject.optJSONArray("wards");
		if (wardArray != null && wardArray.length() > 0) {
			ArrayList<StorePropBean> StorePropBeans = new ArrayList<StorePropBean>();
			for (int i = 0; i < wardArray.length(); i++) {
				JSONObject wardObject = wardArray.optJSONObject(i);
				StorePropBean storePropBean = new StorePropBean();
				storePropBean.setAdmin_pid(wardObject.optInt("admin_pid"));
				storePropBean.setPrice(wardObject.optInt("price"));
				storePropBean.setName(wardObject.optString("name"));
				storePropBean.setPic_url(wardObject.optString("pic_url"));
				storePropBean.setDuration(wardObject.optString("duration"));
				// The description is read from the key "descr".
				storePropBean.setDesc(wardObject.optString("descr"));
				storePropBean.setRemain(wardObject.optInt("remain"));
				storePropBean.setRenew_pid(wardObject.optInt("renew_pid"));
				storePropBean.setRenew_price(wardObject.optInt("renew_price"));
				storePropBean.setSmall_url(wardObject.optString("small_url"));
				storePropBean.setUnit(wardObject.optString("unit"));
				StorePropBeans.add(storePropBean);
			}
			hashMap.put("wardPropsBean", StorePropBeans);
		}
		JSONArray carArray = dataObject.optJSONArray("vehicles");
		if (carArray != null && carArray.length() > 0) {
			ArrayList<StoreVehicleBean> carBeans = new ArrayList<StoreVehicleBean>();
			int length = carArray.length();
			for (int i = 0; i < length; i++) {
				StoreVehicleBean carBean = StoreVehicleBean.jsonToBean(carArray.getJSONObject(i).toString());
				if(carBean != null) {
					carBeans.add(carBean);
				}
			}
			hashMap.put("vehiclePropsBean", carBeans);
		}
		//车牌属性数据
		JSONArray plateArray = dataObject.optJSONArray("plate_props");
		if (plateArray != null && plateArray.length() > 0) {
			ArrayList<StoreVehicleBean> plateBeans = new ArrayList<StoreVehicleBean>();
			int length = plateArray.length();
			for (int i = 0; i < length; i++) {
				// Plates use the same StoreVehicleBean.jsonToBean as vehicles but are stored under
				// their own key, platesBean, apart from vehiclePropsBean.
				StoreVehicleBean plateBean = StoreVehicleBean.jsonToBean(plateArray.getJSONObject(i).toString());
				if(plateBean != null) {
					plateBeans.add(plateBean);
				}
			}
			hashMap.put("platesBean", plateBeans);
		}
	}

}
