/*
 * Builds the panel of up to four recommended rooms and lets the user leave the current room,
 * refresh the list, or jump to one of the rooms. createView inflates the layout, and bindViews
 * wires the four anchor slots and two buttons, then sends the first request. handleResponse fills
 * the anchors array, and refreshAnchors renders it and reports an exposure event. The anchors
 * array is shared by rendering and the click handler, which finds a slot through the index stored
 * in each anchor view's tag. The requesting flag stops a second request from being sent while one
 * is pending.
 */
package com.alsania.show.view;

import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsania.image.ImageLoader;
import com.alsania.analytics.EventBuilder;
import com.alsania.analytics.EventType;
import com.alsania.analytics.Tracker;
import com.alsania.http.HttpRequest;
import com.alsania.http.OnRequestFinishListener;
import com.alsania.http.RequestParams;
import com.alsania.http.ResponseParser;
import com.alsania.image.ActivityLauncher;
import com.alsania.net.ServerApi;
import com.alsania.ui.ShowSelfApp;
import com.alsania.ui.show.PullStreamActivity;
import com.alsania.utils.ScaledImageListener;
import com.alsania.utils.Utils;
import com.alsania.view.DialogHelper;
import com.bradavio.ui.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class OfflineRecommendation {
    /**
     * Pixel sizes read once, when the class loads, from the application context; they are used to
     * scale and round each avatar.
     */
    private static final int anchorWidth = (int) ShowSelfApp.getAppContext()
            .getResources().getDimension(R.dimen.room_offline_recommendation_anchor_width);
    private static final int anchorRadius = (int) ShowSelfApp.getAppContext()
            .getResources().getDimension(R.dimen.room_offline_recommendation_anchor_radius);

    private PullStreamActivity activity;
    private View rootView;

    private DialogHelper roomListener;

    /**
     * Four slot ids. Every parallel array below is sized from this array, so each id here is one
     * slot.
     */
    private int[] anchorIds = new int[]{R.id.rl_anchor1, R.id.rl_anchor2, R.id.rl_anchor3, R.id.rl_anchor4};
    private View[] anchorViews = new View[anchorIds.length];
    private ImageView[] avatarViews = new ImageView[anchorIds.length];
    private View[] statusViews = new View[anchorIds.length];
    private TextView[] nicknameViews = new TextView[anchorIds.length];

    private ImageLoader imageLoader;
    private View backBtn;
    private View refreshBtn;

    private AnchorInfo[] anchors = new AnchorInfo[anchorIds.length];
    /**
     * True from the moment a request is sent until handleResponse runs; refresh taps made in
     * between send nothing.
     */
    private boolean requesting;


    public OfflineRecommendation(PullStreamActivity activity, DialogHelper listener) {
        this.activity = activity;
        this.roomListener = listener;
        imageLoader = ImageLoader.getInstance(this.activity);
    }

    private View findAnchorView(int id) {
        return rootView.findViewById(id);
    }

    private void handleResponse(Object response) {
        // Cleared first so a later refresh can run whatever the response turns out to be.
        requesting = false;
        if (response instanceof JSONObject) {
            JSONObject result = (JSONObject) response;
            if (result != null) {
                // optString returns an empty string when statuscode is missing, and parseInt then
                // throws. Only statuscode 0 with a data.entities array updates the slots; any
                // other code shows the server message as a toast.
                int statusCode = Integer.parseInt(result.optString("statuscode"));
                String message = result.optString("message");
                if (statusCode == 0) {
                    JSONObject data = result.optJSONObject("data");
                    if (data != null) {
                        JSONArray entities = data.optJSONArray("entities");
                        if (entities != null) {
                            // Slot i takes entity i, and slots past the end of the array become
                            // null. For example, two entities leave slots 2 and 3 null, and
                            // refreshAnchors hides those slots. Entities beyond the fourth are
                            // ignored.
                            for (int i = 0; i < anchors.length; i++) {
                                if (i < entities.length())
                                    anchors[i] = AnchorInfo.fromJson(entities.optJSONObject(i));
                                else anchors[i] = null;
                            }
                            refreshAnchors();
                        }
                    }
                } else {
                    Utils.showToast(message);
                }
            }
        }
    }

    /**
     * Sends one view event carrying the current room id and a JSON array of the non-null slots'
     * room ids, such as "[101,205]" when two slots are filled.
     */
    private void reportExposure(AnchorInfo[] anchors) {
        if (anchors == null || anchors.length <= 0)
            return;

        JSONArray roomIds = new JSONArray();
        if (anchors != null && anchors.length > 0) {
            for (int i = 0; i < anchors.length; i++) {
                if (anchors[i] != null) roomIds.put(anchors[i].roomId);
            }
        }

        Tracker.getInstance().track(EventBuilder.create()
                .withCategory("Room")
                .withPage("Restrain")
                .withAction("ExitRoomList")
                .withType(EventType.View)
                .withParam("roomId", Integer.valueOf(activity.getRoomId()))
                .withParam("rooms", roomIds.toString())
                .build());
    }

    /**
     * Needs rootView, so it must run after inflation; createView calls it in that order.
     */
    private void bindViews() {
        for (int i = 0; i < anchorIds.length; i++) {
            anchorViews[i] = findAnchorView(anchorIds[i]);
            // The slot index stored here is read back by the click handler's default branch to
            // find the anchor.
            anchorViews[i].setTag(i);
            anchorViews[i].setOnClickListener(clickListener);

            avatarViews[i] = (ImageView) anchorViews[i].findViewById(R.id.anchor_avatar);
            statusViews[i] = anchorViews[i].findViewById(R.id.anchor_status);
            nicknameViews[i] = (TextView) anchorViews[i].findViewById(R.id.anchor_nickname);

            // Each slot gets its own three-frame online animation at 300 ms per frame.
            // refreshAnchors casts this background back to AnimationDrawable, so the background
            // must stay an AnimationDrawable.
            AnimationDrawable drawable = new AnimationDrawable();
            drawable.addFrame(activity.getResources().getDrawable(R.drawable.anchor_online_01), 300);
            drawable.addFrame(activity.getResources().getDrawable(R.drawable.anchor_online_02), 300);
            drawable.addFrame(activity.getResources().getDrawable(R.drawable.anchor_online_03), 300);
            statusViews[i].setBackgroundDrawable(drawable);
        }

        backBtn = findAnchorView(R.id.back_btn);
        refreshBtn = findAnchorView(R.id.refresh_btn);
        backBtn.setOnClickListener(clickListener);
        refreshBtn.setOnClickListener(clickListener);
        requestRecommendations();
    }

    private void refreshAnchors() {
        // Runs on every successful response, including refreshes, before any view is updated.
        reportExposure(anchors);

        for (int i = 0; i < anchors.length; i++) {
            AnchorInfo anchor = anchors[i];
            if (anchor != null) {
                anchorViews[i].setVisibility(View.VISIBLE);
                nicknameViews[i].setText(anchor.nickname);

                imageLoader.displayImage(anchor.avatarUrl,
                        avatarViews[i],
                        new ScaledImageListener(avatarViews[i],
                                anchorWidth, anchorRadius));

                // liveStatus 1 starts the online animation and any other value stops it. An empty
                // slot has its animation stopped and is hidden with GONE.
                if (anchor.liveStatus == 1) {
                    ((AnimationDrawable) statusViews[i].getBackground()).start();
                } else {
                    ((AnimationDrawable) statusViews[i].getBackground()).stop();
                }
            } else {
                ((AnimationDrawable) statusViews[i].getBackground()).stop();
                anchorViews[i].setVisibility(View.GONE);
            }
        }
    }

    private void requestRecommendations() {
        // Sends the GET only when no request is pending. The callback passes the parsed result to
        // handleResponse.
        if (!requesting) {
            requesting = true;

            RequestParams mParams = new RequestParams();
            final String url = ServerApi.getInstance().buildUrl(String.format("v2/homepage/offlineShowRecommend", Utils.getPackageInfo(activity).versionName));
            ResponseParser parser = new ResponseParser(1);
            HttpRequest request = new HttpRequest(url, mParams, parser, activity);
            request.get(new OnRequestFinishListener() {
                @Override
                public void onRequestFinish(HttpRequest mrequest, Object response) {
                    handleResponse(response);
                }
            });
        }
    }


    /**
     * One listener serves the back button, the refresh button and all four anchor views. The
     * anchor views reach the default branch because their ids match neither button.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.back_btn:
                    // 退出直播间
                    Tracker.getInstance().track(EventBuilder.create()
                            .withCategory("Room")
                            .withPage("Restrain")
                            .withAction("ExitRoom")
                            .withType(EventType.Click)
                            .withParam("roomId", Integer.valueOf(activity.getRoomId()))
                            .build());
                    // Dismisses the hosting dialog before leaving the room.
                    roomListener.dismissIfAttached();
                    activity.exitRoom(true);
                    break;
                case R.id.refresh_btn:
                    requestRecommendations();
                    break;
                default:
                    // The tag set in bindViews gives the slot index, and the room id of that
                    // slot's anchor is both tracked and opened.
                    int position = (Integer) view.getTag();
                    AnchorInfo anchor = anchors[position];
                    int roomId = anchor.roomId;
                    Tracker.getInstance().track(EventBuilder.create()
                            .withCategory("Room")
                            .withPage("Restrain")
                            .withAction("Room")
                            .withType(EventType.Click)
                            .withParam("roomId", Integer.valueOf(activity.getRoomId()))
                            .withParam("toRoomId", Integer.valueOf(roomId))
                            .build());
                    roomListener.dismissIfAttached();
                    ActivityLauncher.openRoomStream(activity, roomId);
                    break;
            }
        }
    };

    /**
     * Each call inflates a new root, binds it, and asks for recommendations when no request is
     * pending.
     */
    public View createView() {
        rootView = LayoutInflater.from(activity).inflate(R.layout.layout_offline_recommendation, null);
        bindViews();
        return rootView;
    }

    /**
     * Holds one recommended room. The opt getters fill missing fields with an empty string or 0.
     */
    private static class AnchorInfo {
        public String nickname;
        public String avatarUrl;
        public int roomId;
        public int liveStatus;

        public static AnchorInfo fromJson(JSONObject json) {
            // A null entry, which entities.optJSONObject returns for a non-object item, yields a
            // null anchor, so its slot is hidden.
            if (json == null)
                return null;

            AnchorInfo anchor = new AnchorInfo();
            anchor.avatarUrl = json.optString("avatar");
            anchor.roomId = json.optInt("roomid");
            anchor.liveStatus = json.optInt("liveStatus");
            anchor.nickname = json.optString("nickname");
            return anchor;
        }
    }
}
