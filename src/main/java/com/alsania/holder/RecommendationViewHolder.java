/*
 * Binds a row that holds two room recommendation views side by side, and both views share one
 * click listener. A click logs an analytics event and then opens that room's stream. The flag
 * passed to the latest bind decides which event category is logged.
 */
package com.alsania.holder;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.alsania.analytics.EventBuilder;
import com.alsania.analytics.EventType;
import com.alsania.analytics.Tracker;
import com.alsania.image.ActivityLauncher;
import com.alsania.show.bean.ShowRoomInfo;
import com.alsania.ui.binding.SearchRecommendationBaseBinding;

public class RecommendationViewHolder extends RecyclerView.ViewHolder {

    private Activity activity;
    private SearchRecommendationBaseBinding binding;
    /**
     * The listener reads this at click time, so a click reports the value from the most recent
     * bind, not the value when the listener was attached.
     */
    private boolean assume;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The clicked view's tag must hold a ShowRoomInfo or the cast throws. A null tag fails
            // later, when roomid is read.
            ShowRoomInfo roomInfo = (ShowRoomInfo) v.getTag();
            EventBuilder eventBuilder;
            if (assume) {
                eventBuilder = EventBuilder.create()
                        .withCategory("AssumeRoom")
                        .withPage("Search")
                        .withAction("Room")
                        .withType(EventType.Click);
            } else {
                eventBuilder = EventBuilder.create()
                        .withCategory("RoomSearch")
                        .withPage("Search")
                        .withAction("Room")
                        .withType(EventType.Click)
                        .withParam("type", "Default");
            }
            // The roomId parameter is added after either branch, so both events carry it, and
            // tracking finishes before the room is opened.
            Tracker.getInstance().track(eventBuilder.withParam("roomId", roomInfo.roomid).build());
            ActivityLauncher.openRoomStream(activity, roomInfo.roomid);
        }
    };

    public RecommendationViewHolder(Activity activity, SearchRecommendationBaseBinding binding) {
        super(binding.getRoot());
        // Replaces the root's layout params so the row spans the list's full width and wraps its
        // content height.
        binding.getRoot().setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        this.activity = activity;
        this.binding = binding;
    }

    public void bind(ShowRoomInfo first, ShowRoomInfo second, boolean assume) {
        this.assume = assume;
        binding.firstRecommendationView.bind(first, clickListener);
        binding.secondRecommendationView.bind(second, clickListener);
    }

}
