/*
 * Binds room audience entries to a horizontal RecyclerView, showing each member's avatar and
 * credit-level badge. Tapping an entry whose uid is positive records a click analytics event and
 * posts a dialog request on the default EventBus. setAudiences replaces the backing list and
 * refreshes everything. The AudioShowActivity passed in supplies the room id for the event.
 */
package com.alsania.show.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.alsania.image.ImageLoader;
import com.alsania.analytics.EventBuilder;
import com.alsania.analytics.EventType;
import com.alsania.analytics.Tracker;
import com.alsania.show.bean.RoomAudienceBean;
import com.alsania.show.event.ShowDialogEvent;
import com.alsania.ui.ShowSelfApp;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.ScaledImageListener;
import com.alsania.utils.Utils;
import com.bradavio.ui.R;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

public class AudienceAdapter extends RecyclerView.Adapter<AudienceAdapter.AudienceViewHolder> {

    /**
     * The adapter owns this list. setAudiences copies entries into it, so later changes to the
     * caller's own list are not seen here.
     */
    private ArrayList<RoomAudienceBean> audiences = new ArrayList<>();
    private AudioShowActivity activity;

    public AudienceAdapter(AudioShowActivity activity) {
        this.activity = activity;
    }

    public AudienceViewHolder createHolder(ViewGroup parent, int viewType) {
        // Inflating with a null root means the item root's layout_ attributes are not resolved
        // against the parent, so RecyclerView gives the item its default layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.room_audience_horizontal_item_layout, null);
        return new AudienceViewHolder(view);
    }

    public void bindHolder(AudienceViewHolder holder, int position) {
        // The bean is captured per bind, so a recycled holder's click always refers to the entry
        // it currently shows.
        final RoomAudienceBean bean = audiences.get(position);
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Entries with a uid of zero or below are inert: no analytics event and no profile
                // dialog.
                if (bean.getUid() > 0) {
                    Tracker.getInstance().track(EventBuilder.create()
                            .withCategory("TopRoomMember")
                            .withPage("RoomHome")
                            .withAction("UserProfile")
                            .withType(EventType.Click)
                            .withParam("roomId", activity.getRoomId())
                            .withParam("userId", bean.getUid())
                            .build());
                    // The dialog is requested through EventBus, so whichever subscriber is
                    // registered for ShowDialogEvent opens it.
                    EventBus.getDefault().post(new ShowDialogEvent(ShowDialogEvent.ShowDialogType.SHOW_DIALOG,
                            new ShowDialogEvent.ShowDialogParams(bean.getUid())));
                }
            }
        });
        ImageLoader.getInstance(ShowSelfApp.getInstance()).displayImage(
                bean.getAvatar(), holder.avatarView, new ScaledImageListener(holder.avatarView, 5));
        // The badge URL is derived from the member's credit level.
        ImageLoader.getInstance(ShowSelfApp.getInstance()).displayImage(Utils.getCreditLevelUrl(bean.getCreditLevel()), holder.levelView);
    }

    public void setAudiences(ArrayList<RoomAudienceBean> audiences) {
        // A null argument throws at addAll after the list has already been cleared, leaving the
        // adapter empty.
        this.audiences.clear();
        this.audiences.addAll(audiences);
        // This is a full refresh, so no per-item change animations run.
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return audiences == null ? 0 : audiences.size();
    }

    /**
     * Looks up the three child views once, when the holder is created, so each bind can reuse
     * them.
     */
    public class AudienceViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout itemLayout;
        ImageView avatarView;
        ImageView levelView;

        public AudienceViewHolder(View itemView) {
            super(itemView);
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.rl_audience_item);
            avatarView = (ImageView) itemView.findViewById(R.id.iv_audience_item_avatar);
            levelView = (ImageView) itemView.findViewById(R.id.iv_audience_item_level);
        }
    }

    @Override
    public void onBindViewHolder(AudienceViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public AudienceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }
}
