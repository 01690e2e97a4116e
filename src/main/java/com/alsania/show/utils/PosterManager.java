/*
 * Fetches the room's poster list from the server and splits it between two banners: a
 * NormalPosterBanner whose view is handed out by getView, and a RoomPosterBanner that inflates
 * itself into a ConstraintLayout through attach. requestPosters signs the room's poster path, runs
 * an asynchronous GET and passes the result map to dispatchPosters, which sorts the entries by
 * their hasBanner flag. Server pushes go through updatePosters, which either refetches everything
 * or applies an incremental change to the room banner alone. getView and attach must both run
 * before any posters arrive, because both banners write to views created there.
 */
package com.alsania.show.utils;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.alsania.domain.ActivityInfo;
import com.alsania.domain.HotActRecommendResponse;
import com.alsania.http.HttpRequest;
import com.alsania.http.OnRequestFinishListener;
import com.alsania.http.RequestParams;
import com.alsania.net.ApiPaths;
import com.alsania.ui.show.AudioShowActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class PosterManager {

    private AudioShowActivity activity;
    private RoomPosterBanner roomBanner; // 垂直轮播海报
    private NormalPosterBanner normalBanner; // 底部轮播海报

    public PosterManager(AudioShowActivity activity) {
        this.activity = activity;
        roomBanner = new RoomPosterBanner(activity);
        normalBanner = new NormalPosterBanner(activity);
    }

    private void dispatchPosters(HashMap<Object, Object> map) {
        // A null map or a non-zero status code leaves both banners unchanged.
        if (map == null || (int) map.get(ApiPaths.statusCodeKey) != 0) {
            return;
        }

        ArrayList<ActivityInfo> posters = (ArrayList<ActivityInfo>) map.get("posters");
        int time = (int) map.get("take_turn_time");
        // A turn time of 0 falls back to 90; each banner multiplies it by 1000.
        if (time == 0) {
            time = 90;
        }

        if (posters == null) {
            return;
        }

        List<ActivityInfo> banners = new ArrayList<>();
        List<ActivityInfo> normals = new ArrayList<>();
        for (int i = 0; i < posters.size(); i++) {
            // Entries with hasBanner equal to 1 go to the room banner (normals); all others go to
            // the normal banner (banners).
            if (posters.get(i).getHasBanner() == 1) {
                normals.add(posters.get(i));
            } else {
                banners.add(posters.get(i));
            }
        }

        int count = 0;
        if (banners.size() > 0) {
            count++;
        }

        // count is 1 exactly when banners is non-empty, so the normal banner is rebuilt only when
        // it has at least one poster. The room banner is always reset, even with an empty list,
        // which hides its web banner. Example: two entries, both with hasBanner 1, leave the
        // normal banner as it was.
        if ((1 & count) != 0) {
            normalBanner.setPosters(banners, time);
        }
        roomBanner.setPosters(normals, time);
    }

    public View getView() {
        // Each call inflates a new pager in the normal banner, replacing the one it held before.
        return normalBanner.createView();
    }

    public void attach(ConstraintLayout constraintLayout) {
        roomBanner.attach(constraintLayout);
    }

    public void refreshPoster(String url, String param) {
        roomBanner.refreshPoster(url, param);
    }

    public void updatePosters(JSONObject obj) {
        // With hasGamePoster set, the whole list is fetched again; otherwise the posters object is
        // applied to the room banner as a diff of removed ids and added entries.
        boolean hasGamePoster = obj.optBoolean("hasGamePoster");
        if (hasGamePoster) {
            requestPosters();
        } else {
            JSONObject posters = obj.optJSONObject("posters");
            roomBanner.updatePosters(posters);
        }
    }

    public void setVisible(boolean visible) {
        normalBanner.setVisible(visible);
        roomBanner.setVisible(visible);
    }

    public void requestPosters() {
        RequestParams params = new RequestParams();
        String postersUrl = HttpRequest.sign(String.format(ApiPaths.roomPostersPath, activity.getRoomId()), 1);

        HotActRecommendResponse response = new HotActRecommendResponse();
        HttpRequest mLoader = new HttpRequest(postersUrl, params, response, activity);
        // The callback casts the result to a HashMap, the shape dispatchPosters reads.
        mLoader.get(new OnRequestFinishListener() {
            @Override
            public void onRequestFinish(HttpRequest request, Object result) {
                HashMap<Object, Object> map = (HashMap<Object, Object>) result;
                dispatchPosters(map);
            }
        });
    }

    public void setHidden(boolean hidden) {
        roomBanner.setHidden(hidden);
    }
}
