/*
 * Parses a list of plate props into PropShallBean objects stored under "plateBeans", after
 * recording "connect", the status code and the message. "connect" is 1 only when the reply is
 * exactly "fail"; otherwise it is 0 and the JSON is read.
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
 * 车牌道具列表解析
 *
 */
public class PlateBeansParser extends ResponseParser {

	
	@Override
	protected HashMap<Object, Object> parseResponseToHashMap() {
		if(mResponse!=null){
			return parsePlateBeans(mResponse);
		}
		return null;
	}
	
	public PlateBeansParser(){
		super(2);
	}
	
	
	/**
	 * 解析车牌道具列表
	 * @param result
	 * @return
	 */
	public static HashMap<Object, Object> parsePlateBeans(String result){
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
					// data must exist: getJSONObject throws when it is absent, which leaves the
					// map with only the connect and status keys.
					jsonObject_data = jsonObject.getJSONObject(DATA_KEY);
					// plate_props is optional. When it is missing or empty no "plateBeans" key is
					// added, so callers see the key only when there is at least one bean.
					JSONArray jsonArray_plate = jsonObject_data.optJSONArray("plate_props");
					ArrayList<PropShallBean> shall_lists = new ArrayList<>();
					if (jsonArray_plate != null&&jsonArray_plate.length()>0) {
						for (int j = 0; j < jsonArray_plate.length();j++) {
							// getJSONObject throws on a non-object element, which loses the whole
							// list because "plateBeans" is stored only after the loop.
							JSONObject obj = jsonArray_plate.getJSONObject(j);
							PropShallBean propShallBean = new PropShallBean();
							propShallBean.setAdmin_pid(obj.optInt("admin_pid"));
							propShallBean.setRenew_pid(obj.optInt("renew_pid"));
							// The server key is "descr", and it feeds the bean's desc field.
							// Missing numeric fields become 0 and missing strings become empty
							// strings.
							propShallBean.setDesc(obj.optString("descr"));
							propShallBean.setDuration(obj.optString("duration"));
							propShallBean.setPic_url(obj.optString("pic_url"));
							propShallBean.setName(obj.optString("name"));
							propShallBean.setPrice(obj.optInt("price"));
							propShallBean.setRenew_price(obj.optInt("renew_price"));
							propShallBean.setRemain(obj.optInt("remain"));
							propShallBean.setSmall_url(obj.optString("small_url"));
							propShallBean.setStatus(obj.optInt("status"));
							shall_lists.add(propShallBean);
						}
						hashMap.put("plateBeans", shall_lists);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return hashMap;
	}

}
