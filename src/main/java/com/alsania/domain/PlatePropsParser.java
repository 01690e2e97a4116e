/*
 * Parses plate props into PropShallBean objects stored under "pate_list". It fills the same fields
 * as the plate list parser, plus the number colour and the plate text and background. The map
 * first gets "connect" (1 only for the literal reply "fail", else 0), then the status code and
 * message, and the list is read only when the status is 0.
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
 * 获取车牌道具解析
 *
 */
public class PlatePropsParser extends ResponseParser {

	
	@Override
	protected HashMap<Object, Object> parseResponseToHashMap() {
		if(mResponse!=null){
			return parsePlateProps(mResponse);
		}
		return null;
	}
	
	public PlatePropsParser(){
		super(2);
	}
	
	
	/**
	 * 解析获取车牌道具解析
	 * @param result
	 * @return
	 */
	public static HashMap<Object, Object> parsePlateProps(String result){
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
					// Here plate_props is required: getJSONArray throws when it is missing or not
					// an array, and the map keeps only connect and status. An empty array, by
					// contrast, just leaves "pate_list" out.
					JSONArray jsonArray_plate = jsonObject_data.getJSONArray("plate_props");
					ArrayList<PropShallBean> shall_lists = new ArrayList<>();
					if (jsonArray_plate != null&&jsonArray_plate.length()>0) {
						for (int j = 0; j < jsonArray_plate.length();j++) {
							// A non-object element also throws, and because the list is stored
							// after the loop, none of the beans reach the map.
							JSONObject obj = jsonArray_plate.getJSONObject(j);
							PropShallBean propShallBean = new PropShallBean();
							propShallBean.setAdmin_pid(obj.optInt("admin_pid"));
							propShallBean.setRenew_pid(obj.optInt("renew_pid"));
							propShallBean.setDesc(obj.optString("descr"));
							propShallBean.setDuration(obj.optString("duration"));
							propShallBean.setPic_url(obj.optString("pic_url"));
							propShallBean.setName(obj.optString("name"));
							propShallBean.setPrice(obj.optInt("price"));
							propShallBean.setRenew_price(obj.optInt("renew_price"));
							propShallBean.setRemain(obj.optInt("remain"));
							propShallBean.setSmall_url(obj.optString("small_url"));
							propShallBean.setStatus(obj.optInt("status"));
							propShallBean.setNumColor(obj.optString("num_color"));
							// The plate number and background reuse the name and small_url values.
							// For {"name":"A1","small_url":"u"}, both name and plateNum are "A1",
							// and both small_url and plateBg are "u".
							propShallBean.setPlateNum(obj.optString("name"));
							propShallBean.setPlateBg(obj.optString("small_url"));
							shall_lists.add(propShallBean);
						}
						hashMap.put("pate_list", shall_lists);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return hashMap;
	}

}
