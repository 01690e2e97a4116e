/*
 * Tracks the TreasureChest list for the current audio room and moves a chest between positions
 * through the server. sendSeatRequest posts the position change and, when the server reports
 * success, chains into refreshSeats. refreshSeats reloads the whole list, picks the current chest
 * and calls ShowListener.onReady. A single loading flag covers both requests, so while one is in
 * flight any call to either method is ignored. Each reply is checked against the field that stored
 * its callback and against the activity still being alive.
 */
package com.alsania.show.listener;

import android.content.Context;

import com.alsania.domain.EntityListParser;
import com.alsania.domain.TreasureChest;
import com.alsania.http.HttpRequest;
import com.alsania.http.OnRequestFinishListener;
import com.alsania.http.RequestParams;
import com.alsania.http.ResponseParser;
import com.alsania.net.ApiPaths;
import com.alsania.show.utils.GlobalMsgObserver;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.PrefsHelper;
import com.alsania.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class SeatManager implements GlobalMsgObserver {

    private AudioShowActivity activity;
    private ShowListener listener;

    private ArrayList<TreasureChest> seats;
    private TreasureChest currentSeat;
    /**
     * Read once from the logged-in user when the manager is built and used in both request paths.
     */
    private int userId = PrefsHelper.getLoginUser().getUserId();
    /**
     * True from the start of a request until its reply is handled; clear and release also reset
     * it.
     */
    private boolean loading;
    private OnRequestFinishListener pendingRequest;
    private OnRequestFinishListener seatRequest;

    public SeatManager(Context context, ShowListener listener) {
        register();
        activity = (AudioShowActivity) context;
        this.listener = listener;
    }

    public ArrayList<TreasureChest> getSeats() {
        return seats;
    }

    public void sendSeatRequest(final int newPosition, final int chestId, final int oldPosition) {
        if (!loading) {
            loading = true;
            RequestParams requestParams = new RequestParams();
            // The path template is filled with user ID, chest ID, old position and new position in
            // that order, then signed.
            String url = HttpRequest.sign(String.format(ApiPaths.updateChestStatusPath, userId, chestId, oldPosition, newPosition), 1);
            ResponseParser parser = new ResponseParser(1);
            HttpRequest request = new HttpRequest(url, requestParams, parser, activity);
            request.sendAsync(pendingRequest = new OnRequestFinishListener() {
                @Override
                public void onRequestFinish(HttpRequest request, Object response) {
                    if (pendingRequest != this) return;

                    if (!Utils.isActivityAlive(activity)) return;

                    // Reset before refreshing so the chained refreshSeats call below is not
                    // blocked by the flag.
                    loading = false;

                    JSONObject data = (JSONObject) response;
                    if (data.optInt("statuscode") == 0) {
                        data = data.optJSONObject("data");
                        if (data != null && data.optBoolean("success")) {
                            // Passing oldPosition == 2 marks the moved chest available in the
                            // refreshed list; for any other old position no chest is changed.
                            refreshSeats(oldPosition == 2, chestId);
                        }
                    }
                }
            });
        }
    }

    public void refreshSeats(final boolean available, final int treasureChestId) {
        if (!loading) {
            loading = true;
            RequestParams requestParams = new RequestParams();
            String url = HttpRequest.sign(String.format(ApiPaths.chestListPath, userId), 1);
            EntityListParser entityListParser = new EntityListParser();
            HttpRequest request = new HttpRequest(url, requestParams, entityListParser, activity);
            request.get(seatRequest = new OnRequestFinishListener() {
                @Override
                public void onRequestFinish(HttpRequest request, Object response) {
                    if (seatRequest != this) return;

                    if (!Utils.isActivityAlive(activity)) return;

                    loading = false;

                    HashMap<String, Object> hashMap = (HashMap<String, Object>) response;
                    // Only a status equal to ApiPaths.lastStatus is treated as success; otherwise
                    // the seat list and current chest stay as they were.
                    int responseCode = ((Integer) hashMap.get(ApiPaths.statusCodeKey)).intValue();
                    if (responseCode == ApiPaths.lastStatus) {
                        currentSeat = null;
                        ArrayList<TreasureChest> entityList = (ArrayList<TreasureChest>) hashMap.get("entities");
                        if (entityList != null) {
                            for (int i = 0; i < entityList.size(); i++) {
                                TreasureChest treasureChest = entityList.get(i);
                                // The available flag from sendSeatRequest is applied only to the
                                // chest whose ID matches.
                                if (available && treasureChestId == treasureChest.getChestId()) {
                                    treasureChest.setAvailable(true);
                                }
                                // The current chest is the first one with status 0 or 1, and a
                                // status 0 chest also gets the activity's room ID. For example,
                                // statuses 2, 1, 0 pick the second chest and leave its room ID
                                // unchanged.
                                if (currentSeat == null && (treasureChest.getChestStatus() == 0 || treasureChest.getChestStatus() == 1)) {
                                    currentSeat = treasureChest;
                                    if (currentSeat.getChestStatus() == 0) {
                                        currentSeat.setRoomId(activity.getRoomId());
                                    }
                                }
                            }
                            // Seats are replaced and onReady fires only when entities is present;
                            // without it, currentSeat stays null and the old list remains.
                            seats = entityList;
                            if (listener != null) {
                                listener.onReady();
                            }
                        }
                    }
                }
            });
        }
    }

    public TreasureChest getCurrentSeat() {
        return currentSeat;
    }

    @Override
    public void clear() {
        // Nulling seatRequest makes any pending refresh reply be ignored. pendingRequest is left
        // set, so a pending seat update is still handled when it returns.
        seatRequest = null;
        loading = false;
        currentSeat = null;
    }

    @Override
    public void release() {
        // Same reset as clear; the seats list itself is kept.
        seatRequest = null;
        loading = false;
        currentSeat = null;
    }
}
