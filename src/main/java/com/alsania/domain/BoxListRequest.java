/*
 * Parses a box list reply. Each entity becomes a BoxItemBean with a list of BoxBean appearances,
 * and an icon download starts for each appearance. The items are sorted by seq and stored under
 * "box_list", and the raw entities text is stored under "box_data", along with the connect flag,
 * status code and message. parseBoxList is an instance method because it calls loadIcon.
 */
package com.alsania.domain;

import com.alsania.http.ResponseParser;
import com.alsania.net.ApiPaths;
import com.alsania.show.bean.room.box.BoxBean;
import com.alsania.show.bean.room.box.BoxItemBean;
import com.alsania.utils.FileDownloader2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @des 宝箱
 */
public class BoxListRequest extends ResponseParser {

    public BoxListRequest() {
        super(2);
    }

    @Override
    protected HashMap<Object, Object> parseResponseToHashMap() {
        if (mResponse != null) {
            return parseBoxList(mResponse);
        }
        return null;
    }

    /**
     * Starts a download of url with a ".png" extension. boxBean.iconPath is set only from
     * onComplete, and progress reports are ignored.
     */
    private void loadIcon(final BoxBean boxBean, String url){
        FileDownloader2 fileDownloader = new FileDownloader2(url, ".png", new FileDownloader2.DownloadCallback() {
            @Override
            public void onProgress(int progress, int totalSize) {

            }

            @Override
            public void onComplete(String result) {
                boxBean.iconPath = result;
            }
        });
        fileDownloader.startDownload();
    }

    public HashMap<Object, Object> parseBoxList(String str) {

        HashMap<Object, Object> result = new HashMap<Object, Object>();
        if (str.equals("fail")) {
            result.put("connect", 1);// 未联网
            return result;
        } else {
            result.put("connect", 0);
        }

        try {

            JSONObject jsonObject = new JSONObject(str);
            JSONObject status = jsonObject.getJSONObject(STATUS_KEY);

            if (status == null) {
                return null;
            }

            int code = Integer.parseInt(status.getString("statuscode"));
            String message = status.getString("message");
            result.put(ApiPaths.statusCodeKey, code);
            result.put(ApiPaths.messageKey, message);

            if (code == 0) {
                // Reads the literal key "data" with getJSONObject, so a success reply without it
                // throws and the map keeps only the status.
                JSONObject jsonData = jsonObject.getJSONObject("data");
                JSONArray jsonArray = jsonData.optJSONArray("entities");

                if (jsonArray != null && jsonArray.length() > 0) {
                    List<BoxItemBean> list = new ArrayList<BoxItemBean>();

                    // Iterates a copy of the array made by reparsing its text, so the original
                    // array is left as it was.
                    JSONArray boxarray = new JSONArray(jsonArray.toString());
                    if (boxarray != null && boxarray.length() > 0) {
                        for (int i = 0; i < boxarray.length(); i++) {
                            BoxItemBean bean = new BoxItemBean();

                            JSONObject object = boxarray.optJSONObject(i);
                            bean.type = object.optString("type");
                            bean.codeKey = object.optInt("codeKey");
                            bean.category = object.optInt("category");
                            bean.gameCode = object.optInt("gameCode");
                            bean.seq = object.optInt("seq");
                            bean.enabled = object.optBoolean("enabled");
                            bean.url = object.optString("url");

                            JSONArray appearances = object.optJSONArray("appearances");
                            ArrayList<BoxBean> boxlist = new ArrayList<BoxBean>();
                            if (appearances != null && appearances.length() > 0) {
                                for (int k = 0; k < appearances.length(); k++) {
                                    JSONObject appObject = appearances.optJSONObject(k);
                                    BoxBean box = new BoxBean();
                                    // 加载小图标
                                    loadIcon(box, appObject.optString("icon"));

                                    box.icon = appObject.optString("icon");
                                    box.text = appObject.optString("text");
                                    box.state = appObject.optInt("state");

                                    boxlist.add(box);
                                }
                            }
                            bean.appearances = boxlist;

                            list.add(bean);
                        }
                    }


                    if (list.size()>0){
                        // Sorts ascending by seq: the compare returns 1 when lhs.seq is greater
                        // and -1 otherwise. For example, items with seq 3 and 1 end up ordered 1,
                        // 3.
                        Collections.sort(list,new Comparator(){
                            @Override
                            public int compare(Object lhs, Object rhs) {
                                return compareItems((BoxItemBean) lhs,(BoxItemBean) rhs);
                            }

                            public int compareItems(BoxItemBean lhs,BoxItemBean rhs) {
                                if(lhs.seq>rhs.seq){
                                    return 1;
                                }
                                return -1;
                            }
                        });
                    }

                    result.put("box_list", list);
                    // box_data is the unsorted original array text, so its order can differ from
                    // box_list.
                    result.put("box_data", jsonArray.toString());
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

}
