/*
 * Shows a bottom-anchored action menu for one room user, from which the viewer can report the user
 * or send role, host, mute and kick requests. `show` stores the user and closes any open menu. In
 * audio rooms it first asks the server through `loadManagerState` whether the user is a host, then
 * calls `showPopup`; in other rooms it shows the menu at once. `showPopup` inflates a fresh view
 * each time, and `bindViews` picks the visible buttons from `activity.isLoading`, the user's role,
 * the cached host flag and the room type. `ClickListener` closes the menu and turns each choice
 * into an EventBus `ActionEvent` or an activity launch.
 */
package com.alsania.show.utils;

import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsania.analytics.EventBuilder;
import com.alsania.analytics.EventType;
import com.alsania.analytics.Tracker;
import com.alsania.http.HttpRequest;
import com.alsania.http.RequestParams;
import com.alsania.http.ResponseParser;
import com.alsania.image.ResourceConstants;
import com.alsania.net.ServerApi;
import com.alsania.show.bean.UserBean;
import com.alsania.show.event.ActionEvent;
import com.alsania.ui.HtmlDisplayActivity;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.Utils;
import com.alsania.view.DialogHelper;
import com.bradavio.ui.R;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class ManagerMenuPopup {
    private AudioShowActivity activity;
    private DialogHelper popup;
    private RelativeLayout rootLayout;
    private TextView audioRoomManagerButton;
    private TextView managerButton;
    private TextView audienceButton;
    private TextView muteButton;
    private TextView kickOutButton;
    private TextView reportButton;
    private TextView cancelButton;
    private View audioRoomManagerLine;
    private View managerLine;
    private View audienceLine;
    private View muteLine;
    private View kickOutLine;
    /**
     * The user the menu acts on. `show` sets it before any view is built; `bindViews` and every
     * click branch read it.
     */
    private UserBean user;
    private ClickListener clickListener;
    /**
     * Result of the last manager-state lookup; it falls back to false when a lookup fails or
     * returns no data.
     */
    private boolean isAudioRoomManager;

    /**
     * A single listener instance serves every button of every popup this object builds.
     */
    public ManagerMenuPopup(AudioShowActivity activity) {
        this.activity = activity;
        clickListener = new ClickListener();
    }

    /**
     * Needs `user` to be set, since the role and uid are read with no null check; `show` is the
     * only path here and it sets `user` first.
     */
    private void bindViews(View root) {
        rootLayout = root.findViewById(R.id.rl_root);
        audioRoomManagerButton = root.findViewById(R.id.tv_user_profile_to_audio_room_manager);
        audioRoomManagerLine = root.findViewById(R.id.v_user_profile_to_audio_room_manager_line);
        managerButton = (TextView) root.findViewById(R.id.tv_user_profile_to_manager);
        managerLine = root.findViewById(R.id.v_user_profile_to_manager_line);
        audienceButton = (TextView) root.findViewById(R.id.tv_user_profile_to_audience);
        audienceLine = root.findViewById(R.id.v_user_profile_to_audience_line);
        muteButton = (TextView) root.findViewById(R.id.tv_user_profile_mute);
        muteLine = root.findViewById(R.id.v_user_profile_mute_line);
        kickOutButton = (TextView) root.findViewById(R.id.tv_user_profile_kick_out);
        kickOutLine = root.findViewById(R.id.v_user_profile_kick_out_line);
        reportButton = (TextView) root.findViewById(R.id.tv_user_profile_report);
        cancelButton = (TextView) root.findViewById(R.id.tv_user_profile_cancel);
        // When `activity.isLoading` is true, the role buttons stay. A role of 1 hides the manager
        // button and keeps the audience button, and any other role does the reverse. The host
        // button's text and color follow `isAudioRoomManager`: `#ff3b30` when set, `#007aff`
        // otherwise.
        if (activity.isLoading) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rootLayout.getLayoutParams();

            if (user.getRole() == 1) {
                managerButton.setVisibility(View.GONE);
                managerLine.setVisibility(View.GONE);
            } else {
                audienceButton.setVisibility(View.GONE);
                audienceLine.setVisibility(View.GONE);
            }
            if (isAudioRoomManager) {
                audioRoomManagerButton.setText("\u53d6\u6d88\u4e3b\u6301\u4eba");
                audioRoomManagerButton.setTextColor(Color.parseColor("#ff3b30"));
            } else {
                audioRoomManagerButton.setText("\u8bbe\u4e3a\u4e3b\u6301\u4eba");
                audioRoomManagerButton.setTextColor(Color.parseColor("#007aff"));
            }
        } else {
            // In this branch the three role buttons are hidden. When the target uid equals the
            // anchor's uid, mute and kick are hidden as well, leaving only report and cancel.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rootLayout.getLayoutParams();
            managerButton.setVisibility(View.GONE);
            managerLine.setVisibility(View.GONE);
            audioRoomManagerButton.setVisibility(View.GONE);
            audioRoomManagerLine.setVisibility(View.GONE);
            audienceButton.setVisibility(View.GONE);
            audienceLine.setVisibility(View.GONE);

            if (user.getUid() == activity.anchor.getAnchor_uid()) {
                muteButton.setVisibility(View.GONE);
                muteLine.setVisibility(View.GONE);
                kickOutButton.setVisibility(View.GONE);
                kickOutLine.setVisibility(View.GONE);
            }
        }
        // This runs after both branches, so outside audio rooms the host button is hidden even
        // when the `isLoading` branch set up its text.
        if (!activity.roomInfo.isAudioRoom()) {
            audioRoomManagerButton.setVisibility(View.GONE);
            audioRoomManagerLine.setVisibility(View.GONE);
        }
        // Every button shares `clickListener`, which dispatches on the view id.
        managerButton.setOnClickListener(clickListener);
        audioRoomManagerButton.setOnClickListener(clickListener);
        audienceButton.setOnClickListener(clickListener);
        muteButton.setOnClickListener(clickListener);
        kickOutButton.setOnClickListener(clickListener);
        reportButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
    }

    /**
     * The `DialogHelper` is reused across shows, but its content is rebuilt on each call, so the
     * visibility set up for an earlier user does not carry over.
     */
    private void showPopup() {
        if (popup == null) {
            popup = new DialogHelper();
        }
        View content = createPopupView();
        // Shown at the bottom with full width and wrap-content height.
        popup.showDialogNoDimWithKeyListener(
                activity,
                content,
                1.0F,
                Gravity.BOTTOM,
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                0,
                null);
    }

    /**
     * Every handled branch dismisses the popup first, then acts only when `user` is set.
     */
    public class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // A second tap that comes too soon after the last one is dropped.
            if (Utils.isFastDoubleClick()) {
                return;
            }
            int i = v.getId();
            if (i == R.id.tv_user_profile_report) {
                if (popup != null) {
                    popup.dismissIfAttached();
                }
                if (user != null) {
                    // Report, mute and kick are tracked with `trackAction`; the role and host
                    // changes are not.
                    trackAction("Report");
                    Intent intent = new Intent(activity, HtmlDisplayActivity.class);
                    // The report page URL is built from the target uid and the current room id,
                    // and the page is opened with its title hidden.
                    intent.putExtra("url", ResourceConstants.buildReportH5Url(user.getUid(), activity.getRoomId()));
                    intent.putExtra("displayTitle", false);
                    activity.startActivity(intent);
                }
            } else if (i == R.id.tv_user_profile_mute) {
                if (popup != null) {
                    popup.dismissIfAttached();
                }
                if (user != null) {
                    trackAction("Block");
                    // Mute sends `SEND_PRIVILEGE_REQUEST` with code 6 and the target uid. Kick
                    // uses 5, the manager button 7 and the audience button 8. A subscriber
                    // elsewhere does the actual request.
                    EventBus.getDefault().post(
                            new ActionEvent(
                                    ActionEvent.ActionType.SEND_PRIVILEGE_REQUEST,
                                    new ActionEvent.ActionParams(6, user.getUid()))
                    );
                }
            } else if (i == R.id.tv_user_profile_kick_out) {
                if (popup != null) {
                    popup.dismissIfAttached();
                }
                if (user != null) {
                    trackAction("Kick");
                    EventBus.getDefault().post(
                            new ActionEvent(
                                    ActionEvent.ActionType.SEND_PRIVILEGE_REQUEST,
                                    new ActionEvent.ActionParams(5, user.getUid()))
                    );
                }
            } else if (i != R.id.tv_user_profile_to_audio_room_manager) {
                // Every id except the host button reaches this branch; the host button is handled
                // by the final else. Ids that match none of these tests do nothing.
                if (i == R.id.tv_user_profile_to_manager) {
                    if (popup != null) {
                        popup.dismissIfAttached();
                    }
                    if (user != null) {
                        EventBus.getDefault().post(
                                new ActionEvent(ActionEvent.ActionType.SEND_PRIVILEGE_REQUEST,
                                        new ActionEvent.ActionParams(7, user.getUid()))
                        );
                    }
                } else if (i == R.id.tv_user_profile_to_audience) {
                    if (popup != null) {
                        popup.dismissIfAttached();
                    }
                    if (user != null) {
                        EventBus.getDefault().post(
                                new ActionEvent(ActionEvent.ActionType.SEND_PRIVILEGE_REQUEST,
                                        new ActionEvent.ActionParams(8, user.getUid()))
                        );
                    }
                } else if (i == R.id.tv_user_profile_cancel) {
                    if (popup != null) {
                        popup.dismissIfAttached();
                    }
                }
            } else {
                if (popup != null) {
                    popup.dismissIfAttached();
                }
                if (user != null) {
                    // Sends 1 when the loaded state says the user is a host and 0 otherwise, so
                    // the value carries the current state, not the target state.
                    EventBus.getDefault().post(new ActionEvent(ActionEvent.ActionType.CHANGE_USER_IDENTITY, new ActionEvent.ActionParams(isAudioRoomManager ? 1 : 0, user.getUid())));
                }
            }
        }
    }

    private View createPopupView() {
        // Inflated with no parent, so the layout takes its size from the arguments given to the
        // dialog in `showPopup`.
        View view = View.inflate(activity, R.layout.room_user_profile_sub_layout, null);
        bindViews(view);
        return view;
    }

    /**
     * A null user is ignored and leaves any open menu as it is.
     */
    public void show(UserBean user) {
        if (user == null) {
            return;
        }
        this.user = user;
        // Closes the previous user's menu before building the new one.
        if (popup != null && popup.isShowing()) {
            popup.dismissIfAttached();
        }
        // Audio rooms wait for the host lookup so that the host button's label is right. If that
        // lookup does not return a JSON object, no menu appears.
        if (activity.roomInfo.isAudioRoom()) {
            loadManagerState(user.getUid());
        } else {
            showPopup();
        }
    }

    /**
     * Reads `user` with no null check; each caller checks `user` first.
     */
    public void trackAction(String actionType) {
        Tracker.getInstance().track(
                EventBuilder.
                        create()
                        .withCategory("Room")
                        .withPage("ActionToUserPage")
                        .withAction(actionType)
                        .withType(EventType.Click)
                        .withParam("uid", Integer.valueOf(user.getUid()))
                        .withParam("roomId", Integer.valueOf(activity.getRoomId()))
                        .build()
        );
    }

    /**
     * Builds a GET for the host state of `uid` in the current room. For example, room 42 and uid 7
     * give the path `v2/yrooms/audio/42/manager` with uid 7 added as a query parameter by
     * `buildUrlWithParams`.
     */
    private void loadManagerState(int uid) {
        RequestParams rp = new RequestParams();
        ResponseParser parser = new ResponseParser(1);
        HashMap<Object, Object> params = new HashMap<>();
        params.put("uid", uid);

        String url = ServerApi.getInstance().buildUrlWithParams(String.format("v2/yrooms/audio/%d/manager", Integer.valueOf(activity.getRoomId())), params);
        new HttpRequest(url, rp, parser, activity)
                .get((request, result) -> {
                    // Any result that is not a JSON object, such as a failed request, returns
                    // without showing the menu.
                    if (!(result instanceof JSONObject)) {
                        return;
                    }
                    // The response may arrive after the activity has begun finishing; showing a
                    // dialog then is skipped.
                    if (activity == null || activity.isFinishing()) {
                        return;
                    }
                    JSONObject resultObj = (JSONObject) result;
                    // Reset before parsing, so a true value left from an earlier user cannot carry
                    // over.
                    isAudioRoomManager = false;
                    if (0 == resultObj.optInt("statuscode")) {
                        JSONObject data = resultObj.optJSONObject("data");
                        if (data != null) {
                            // Only `data.success` is read; when the field is missing, the flag
                            // stays false.
                            isAudioRoomManager = data.optBoolean("success");
                        }
                    }
                    // Reached on a nonzero status code too, and the button then treats the user as
                    // not a host.
                    showPopup();
                });
    }
}
