/*
 * Parses a vehicle prop list into PropShallBean objects stored under "tag", attaching plate
 * details from a second array to each vehicle that points at a plate. The map first gets "connect"
 * (1 only when the reply is exactly "fail", else 0), then the status code and message, and the
 * props are read only when the status is 0.
 */
package com.alsania.domain;

import com.alsania.http.ResponseParser;
import com.alsania.net.ApiPaths;
import com.alsania.show.bean.PropShallBean;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 座驾道具
 *
 */
public class VehiclePropsParser extends ResponseParser {

	
	@Override
	protected HashMap<Object, Object> parseResponseToHashMap() {
		if(mResponse!=null){
			return parseVehicleProps(mResponse);
		}
		return null;
	}
	
	public VehiclePropsParser(){
		super(2);
	}
	
	/**
	 * 解析乘坐座驾
	 * @param result
	 * @return
	 */
	public static HashMap<Object, Object> parseVehicleProps(String result){
		HashMap<Object, Object> hashMap = new HashMap<Object, Object>();
		JSONObject jsonObject_data = null;
		if (result.equals("fail")) {
			hashMap.put("connect", 1);
		} else {
			try {
				hashMap.put("connect", 0);
				JSONObject jsonObject = new JSONObject(result);
				JSONObject jsonObject_status = jsonObject
						.getJSONObject(STATUS_KEY);
				if (jsonObject_status == null)
					return null;
				int statuscode = Integer.parseInt(jsonObject_status
						.getString("statuscode"));
				String message = jsonObject_status.getString("message");
				hashMap.put(ApiPaths.statusCodeKey, statuscode);
				hashMap.put(ApiPaths.messageKey, message);
				if (statuscode == 0) {
					jsonObject_data = jsonObject.getJSONObject(DATA_KEY);
					// vehicle_props is required, and getJSONArray throws when it is absent.
					// plate_props is optional and is used only for linking plates to vehicles.
					JSONArray jsonArray_Vehicle = jsonObject_data.getJSONArray("vehicle_props");
					JSONArray jsonArray_plate = jsonObject_data.optJSONArray("plate_props");
					ArrayList<PropShallBean> shall_lists = new ArrayList<>();
					if (jsonArray_Vehicle != null && jsonArray_Vehicle.length() > 0) {
					 for (int i = 0; i < jsonArray_Vehicle.length(); i++) {
						 // A non-object vehicle element throws, and because "tag" is stored after
						 // the loop, no beans reach the map.
						 JSONObject jsonObject_store = jsonArray_Vehicle.getJSONObject(i);
						 PropShallBean propShallBean = new PropShallBean();
						 propShallBean.setAdmin_pid(jsonObject_store.optInt("admin_pid"));
						 propShallBean.setRenew_pid(jsonObject_store.optInt("renew_pid"));
						 propShallBean.setDesc(jsonObject_store.optString("descr"));
						 propShallBean.setDuration(jsonObject_store.optString("duration"));
						 propShallBean.setPic_url(jsonObject_store.optString("pic_url"));
						 propShallBean.setName(jsonObject_store.optString("name"));
						 propShallBean.setPrice(jsonObject_store.optInt("price"));
						 propShallBean.setRenew_price(jsonObject_store.optInt("renew_price"));
						 propShallBean.setRemain(jsonObject_store.optInt("remain"));
						 propShallBean.setSmall_url(jsonObject_store.optString("small_url"));
						 propShallBean.setStatus(jsonObject_store.optInt("status"));
						 // A related_pid of 0 or less, or a missing one, means there is no linked
						 // plate, so the plate fields stay unset.
						 if (jsonObject_store.optInt("related_pid") > 0) {
							 if (jsonArray_plate != null&&jsonArray_plate.length()>0) {
								 for (int j = 0; j < jsonArray_plate.length();j++) {
									JSONObject obj = jsonArray_plate.optJSONObject(j);
									 // Every plate is scanned without stopping, so when several
									 // share the admin_pid the last one wins. With related_pid 12
									 // and plates whose admin_pid values are 7 and 12, only the
									 // second plate supplies num_color, name and small_url.
									 if (jsonObject_store.optInt("related_pid") == obj.optInt("admin_pid")) {
										 propShallBean.setNumColor(obj.optString("num_color"));
										 propShallBean.setPlateNum(obj.optString("name"));
										 propShallBean.setPlateBg(obj.optString("small_url"));
									 }
								}
							}
						 }
						 shall_lists.add(propShallBean);
					}
					 // "tag" is stored only when the vehicle array has at least one element.
					 hashMap.put("tag", shall_lists);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return hashMap;
	}

}
