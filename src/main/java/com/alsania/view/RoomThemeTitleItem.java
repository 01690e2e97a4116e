/*
 * Shows the title bar above one room theme section, or hides it when no theme is given. A theme
 * marked as recommended anchors collapses the bar to a thin 5 dp strip with no title, icon or
 * arrow. Any other theme gets a 37 dp bar with its title and a "more" arrow that logs a click and
 * opens the full room list for that theme. The child views are looked up once in the constructor
 * and reused by setInfoValue.
 */
package com.alsania.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsania.analytics.EventBuilder;
import com.alsania.analytics.EventType;
import com.alsania.analytics.Tracker;
import com.alsania.show.bean.ShowRoomThemeInfo;
import com.alsania.ui.RoomListActivity;
import com.alsania.utils.DensityUtils;
import com.bradavio.ui.R;

public class RoomThemeTitleItem extends RelativeLayout {

    private Context context;
    private View container;
    private RelativeLayout titleLayout;
    private TextView titleView;
    private ImageView titleIcon;
    private View rightArrow;
    private View arrowBlank;

    public RoomThemeTitleItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoomThemeTitleItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        // With attachToRoot true, inflate returns the root, so container is this view itself, and
        // hiding it hides the whole item.
        container = LayoutInflater.from(context).inflate(R.layout.room_list_chassify_title, this, true);
        titleLayout = (RelativeLayout) findViewById(R.id.rl_room_title);
        titleView = (TextView) findViewById(R.id.tv_room_list_title);
        titleIcon = (ImageView) findViewById(R.id.iv_room_list_title);
        rightArrow = findViewById(R.id.v_right_arrow);
        arrowBlank = findViewById(R.id.v_arrow_blank);
    }

    /**
     * Every call resets visibility, text and height, so a reused item never keeps the state of a
     * previous theme.
     */
    public void setInfoValue(ShowRoomThemeInfo info) {
        if (info != null){
            LayoutParams lp = (LayoutParams) titleLayout.getLayoutParams();
            container.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.VISIBLE);
            // A value of 1 selects the compact strip; any other value shows the full title bar.
            if (info.isRecommendAnchor == 1) {
                titleIcon.setVisibility(View.GONE);
                rightArrow.setVisibility(View.GONE);
                arrowBlank.setVisibility(View.GONE);
                titleView.setText("");
                lp.height = DensityUtils.dip2px(5);
            } else {
                titleIcon.setVisibility(View.VISIBLE);
                rightArrow.setVisibility(View.VISIBLE);
                arrowBlank.setVisibility(View.VISIBLE);
                titleView.setText(info.theme_title);
                lp.height = DensityUtils.dip2px(37);
            }
            // The height change takes effect only once the layout params are set back on the view.
            titleLayout.setLayoutParams(lp);
        }else {
            container.setVisibility(View.GONE);
        }
        // Both the arrow and the blank area next to it get a fresh listener holding the info from
        // this call, so either one opens the same theme.
        rightArrow.setOnClickListener(new MoreClickListener(info));
        arrowBlank.setOnClickListener(new MoreClickListener(info));
    }

    private class MoreClickListener implements OnClickListener {
        private ShowRoomThemeInfo info;

        public MoreClickListener(ShowRoomThemeInfo info) {
            this.info = info;
        }

        @Override
        public void onClick(View v) {
            // The click is tracked with the theme id as category before the room list screen
            // starts.
            Tracker.getInstance().track(EventBuilder.create()
                    .withCategory("Navigation")
                    .withPage("Home")
                    .withAction("More")
                    .withType(EventType.Click)
                    .withParam("category", info.theme_id)
                    .build());

            // The room list screen receives the theme id and title from the info captured at bind
            // time.
            Intent intent = RoomListActivity.createIntent(context, info.theme_id, info.theme_title);
            context.startActivity(intent);
        }
    }
}
