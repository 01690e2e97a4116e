/*
 * Loads the PK contribution list in pages of 20 and keeps the results in one growing list. refresh
 * resets the offset to 0, and loadMore continues from loadedCount. Both go through
 * requestContributes, where the loading flag allows one request at a time. The response handler
 * clears the list on a first page, appends the items, sets hasMore from the page size and reports
 * through LoadCallback.
 */
package com.alsania.show.utils.pk.model;

import com.alsania.domain.ContributeInfoParser;
import com.alsania.domain.PkRegalInfo;
import com.alsania.http.HttpRequest;
import com.alsania.http.OnRequestFinishListener;
import com.alsania.http.RequestParams;
import com.alsania.net.ApiPaths;
import com.alsania.ui.BaseActivity;
import com.alsania.utils.DebugLog;
import com.alsania.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PkRegalsModel {

    private BaseActivity activity;
    private LoadCallback callback;

    private int pkId;
    private int roomId;

    private boolean hasMore = true;
    private boolean loading;

    /**
     * Counts the entries appended so far. It is the startIndex of the next request, and 0 marks
     * the next response as a first page.
     */
    private int loadedCount;

    private ArrayList<PkRegalInfo> regals = new ArrayList<>();

    public PkRegalsModel(BaseActivity activity, LoadCallback callback, int pkId, int roomId) {
        this.activity = activity;
        this.callback = callback;
        this.pkId = pkId;
        this.roomId = roomId;
    }

    /**
     * PK贡献榜请求的响应
     */
    private void onContributeResponse(HashMap<Object, Object> result) {
        // loading is cleared before the finishing check so that a later refresh is not blocked.
        loading = false;
        if (activity.isFinishing() || activity.isDestroyed()) {// 界面已经销毁,不再执行任何工作
            return;
        }
        if (callback != null) {
            // onLoadFinished runs even when the result is null or the status is an error.
            callback.onLoadFinished();
        }
        if (result == null) {
            return;
        }
        int statusCode = (Integer) result.get(ApiPaths.statusCodeKey);
        String message = (String) result.get(ApiPaths.messageKey);
        if (statusCode == 0) {
            DebugLog.logError("PkRegalsModel", result.toString());
            List<PkRegalInfo> items = (List<PkRegalInfo>) result.get("contributeInfos");
            if (loadedCount == 0) {//第一次加载,清除旧数据
                regals.clear();
            }
            if (items != null && !items.isEmpty()) {
                regals.addAll(items);
                loadedCount += items.size();
            }
            // A full page of 20 means more may follow. For example, a page of 20 and then a page
            // of 7 leaves loadedCount at 27 and hasMore false, which is reported as state 2.
            hasMore = items != null && items.size() >= 20;
            if (callback != null) {
                // State 0 means more pages remain, and state 2 means the last page has arrived.
                callback.onLoadStateChanged(hasMore?0:2);
            }
            if (callback != null) {
                callback.onLoadStarted();
            }
        } else {
            // On error the list, loadedCount and hasMore stay as they were, so loadMore asks for
            // the same offset again.
            Utils.showMessage(message);
        }
    }

    /**
     * 请求PK榜
     */
    private void requestContributes() {
        if (loading) {// 别重复请求
            return;
        }
        loading = true;
        if (callback != null) {
            // State 0 marks a first-page load and state 1 marks loading more.
            callback.onLoadStateChanged(loadedCount == 0 ? 0 : 1);
        }
        RequestParams params = new RequestParams();
        // startIndex is loadedCount, so each page follows the entries already held.
        String path = String.format("v2/ygames/pkgame/%d/%d/contribute?startIndex=%d&count=20", pkId, roomId, loadedCount);
        String url = HttpRequest.sign(path, 1);
        DebugLog.logError("PkRegalsModel", url + "");
        ContributeInfoParser parser = new ContributeInfoParser();
        HttpRequest request = new HttpRequest(url, params, parser, activity);
        request.get(new OnRequestFinishListener() {
            @Override
            public void onRequestFinish(HttpRequest request, Object result) {
                PkRegalsModel.this.onContributeResponse((HashMap<Object, Object>) result);
            }
        });
    }

    /**
     * 获取打赏信息
     */
    public ArrayList<PkRegalInfo> getRegals() {
        // Returns the live list, which later responses clear and extend.
        return regals;
    }

    /**
     * 刷新所有PK榜记录
     */
    public void refresh() {
        if (!loading) {// 正在查询时不再执行
            // Resetting the offset makes the next response clear the old entries before adding new
            // ones.
            loadedCount = 0;
            requestContributes();
        }
    }

    /**
     * 加载更多记录
     */
    public void loadMore() {
        if (!hasMore || loading) {// 没有更多,或者正在查询时不再执行
            return;
        }
        requestContributes();
    }

}
