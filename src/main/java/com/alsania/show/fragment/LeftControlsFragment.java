/*
 * Shows the room's left-side controls (a full-screen toggle, a 3D toggle and a close button) and
 * keeps them in step with the rest of the room screen through EventBus. The fragment registers in
 * onCreate and unregisters in onDestroy. Button clicks post ActionEvents for other code to handle,
 * and incoming ViewCommands switch the buttons' visibility and icons on the main thread. The host
 * must be an AudioShowActivity, since onCreate casts it, and the close button asks a
 * PullStreamActivity host to show its switch guidance before it leaves the room.
 */
package com.alsania.show.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alsania.army.BaseFragment;
import com.alsania.show.event.ActionEvent;
import com.alsania.show.event.ViewCommand;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.ui.show.PullStreamActivity;
import com.alsania.utils.PrefsHelper;
import com.alsania.utils.Utils;
import com.bradavio.ui.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LeftControlsFragment extends BaseFragment {

    private Context context;
    private RelativeLayout leftLayout;
    private AudioShowActivity activity;
    private ImageView fullScreenButton, threeDButton;
    private ClickListener clickListener;

    @Override
    protected View createView() {
        return View.inflate(context, R.layout.room_left_fragment_layout, null);
    }

    @Override
    protected void initViews() {
        clickListener = new ClickListener();
        leftLayout = (RelativeLayout) findView(R.id.rl_3D_and_orientation);
        if(Utils.shouldHideRoomControls()){
            leftLayout.setVisibility(View.GONE);
        } else {
            leftLayout.setVisibility(View.VISIBLE);
        }
        // 全屏
        fullScreenButton = (ImageView) findView(R.id.iv_full_screen);
        // Both toggle buttons start hidden and become visible only when a ViewCommand with the
        // matching SET_VISIBILITY action arrives.
        fullScreenButton.setVisibility(View.GONE);
        fullScreenButton.setOnClickListener(clickListener);
        // 3D
        threeDButton = (ImageView) findView(R.id.iv_three_dimension);
        threeDButton.setVisibility(View.GONE);
        threeDButton.setOnClickListener(clickListener);
        // 关闭
        findView(R.id.btn_stop_close).setOnClickListener(clickListener);
    }

    @Override
    public void loadData() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // createView inflates with this context, so the view can only be built after onCreate has
        // run.
        context = getTaskHost().getApplicationContext();
        activity = (AudioShowActivity) getTaskHost();
        // Registration happens before the views exist, which is why every branch of
        // onRoomUILeftEvent null-checks its view first.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    private class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_full_screen:
                    EventBus.getDefault().post(new ActionEvent(ActionEvent.ActionType.CHANGE_PLAYER_ORIENTATION));
                    break;
                case R.id.iv_three_dimension:
                    EventBus.getDefault().post(new ActionEvent(ActionEvent.ActionType.CHANGE_PLAYER_3D));
                    break;
                case R.id.btn_stop_close:
                    // With a PullStreamActivity host, the first press may only show the switch
                    // guidance; the break skips exitRoom, so another press is needed to leave.
                    if (activity instanceof PullStreamActivity) {
                        if (((PullStreamActivity) activity).shouldShowSwitchGuidance()) {
                            ((PullStreamActivity) activity).showSwitchGuidance();
                            break;
                        }
                    }
                    activity.exitRoom();
                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRoomUILeftEvent(ViewCommand event) {
        switch (event.getAction()) {
            case ORIENTATION_SET_VISIBILITY:
                // The view is null while an event arrives between registration in onCreate and
                // initViews.
                if (fullScreenButton == null)
                    return;
                if (event.getState().isEnabled())
                    fullScreenButton.setVisibility(View.VISIBLE);
                else
                    fullScreenButton.setVisibility(View.GONE);
                // Changing visibility also resets the icon to full_screen, dropping any
                // show_to_portrait state set by ORIENTATION_CHANGE_IMG.
                fullScreenButton.setImageResource(R.drawable.full_screen);
                break;
            case ORIENTATION_CHANGE_IMG:
                if (fullScreenButton == null)
                    return;
                if (event.getState().isEnabled()) {
                    fullScreenButton.setImageResource(R.drawable.show_to_portrait);
                } else {
                    fullScreenButton.setImageResource(R.drawable.full_screen);
                }
                break;
            case THREE_DIMENSION_SET_VISIBILITY:
                if (threeDButton == null)
                    return;
                // Both branches reset the icon to three_dimensional_open, so a visibility change
                // clears the three_dimensional_off state.
                if (event.getState().isEnabled()) {
                    threeDButton.setVisibility(View.VISIBLE);
                    threeDButton.setImageResource(R.drawable.three_dimensional_open);
                } else {
                    threeDButton.setVisibility(View.GONE);
                    threeDButton.setImageResource(R.drawable.three_dimensional_open);
                }
                break;
            case THREE_DIMENSION_CHANGE_IMG:
                if (threeDButton == null)
                    return;
                if (event.getState().isEnabled()) {
                    threeDButton.setImageResource(R.drawable.three_dimensional_off);
                } else {
                    threeDButton.setImageResource(R.drawable.three_dimensional_open);
                }
                break;
            case PK_STATE:
                if (leftLayout == null)
                    return;
                // An enabled PK state shows the layout only outside juvenile mode or when the
                // stored juvenile state is 0, and this can override the hiding done in initViews.
                if (event.getState().isEnabled()) {
                    if (!Utils.isJuvenileMode() || PrefsHelper.getInstance(activity).getJuvenileState() == 0) {
                        leftLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    leftLayout.setVisibility(View.GONE);
                }
        }
    }
}
