/*
 * Draws six VIP seat avatars and a top-three gift ranking from broadcast JSON, and turns taps on
 * them into events that open a user dialog. `attachTo` must be called first: it inflates the
 * layout into the given container, and `initViews` binds every view that the other methods read.
 * `updateFromJson` parses the `users` and `giftRank` arrays into `UserBean` and `ItemKey` lists,
 * redraws the seats and ranks, and posts a `TextEvent` when either list differs from the last
 * stored copy. Each filled slot carries its bean as the view tag; the update methods use the tag
 * to mark slots as filled, and `VipClickListener` reads the uid from it. Rank backgrounds come
 * from theme config through `PictureLoader` and Glide, with drawable defaults.
 */
package com.alsania.show.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.alsania.image.ImageLoader;
import com.bumptech.glide.Glide;
import com.alsania.analytics.EventBuilder;
import com.alsania.analytics.EventType;
import com.alsania.analytics.Tracker;
import com.alsania.domain.ItemKey;
import com.alsania.image.ResourceConstants;
import com.alsania.show.bean.UserBean;
import com.alsania.show.event.ShowDialogEvent;
import com.alsania.show.event.TextEvent;
import com.alsania.ui.ShowSelfApp;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.ScaledImageListener;
import com.alsania.utils.Utils;
import com.bradavio.ui.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class VipSeatsPanel implements GlobalMsgObserver {
    /**
     * Provides `roomInfo`-free access to the room id for tracking and the inflation context for
     * the layout.
     */
    private AudioShowActivity activity;

    /**
     * The application context, used for image loading, drawable lookup and animation loading.
     */
    private Context context;
    private ConstraintLayout container;
    private View rootView;
    private RelativeLayout championLayout;
    private RelativeLayout secondPlaceLayout;
    private RelativeLayout thirdPlaceLayout;

    private ImageView championAvatar;
    private ImageView secondPlaceAvatar;
    private ImageView thirdPlaceAvatar;
    private TextView championGiftNum;
    private TextView secondPlaceGiftNum;
    private TextView thirdPlaceGiftNum;

    private TextView championGiftName;
    private TextView secondPlaceGiftName;
    private TextView thirdPlaceGiftName;

    /**
     * Ids of the six seat avatars, indexed in step with `vipForegroundIds`.
     */
    private int[] vipAvatarIds;
    private int[] vipForegroundIds;
    /**
     * Seat avatars and their foreground overlays. They are index-aligned and filled by
     * `initViews`, so `vipForegrounds.get(i)` belongs to `vipAvatars.get(i)`.
     */
    private ArrayList<ImageView> vipAvatars = new ArrayList<>();
    private ArrayList<ImageView> vipForegrounds = new ArrayList<>();

    private VipClickListener clickListener;

    /**
     * The last user and rank lists stored by `updateFromJson`. Each new broadcast is compared
     * against them to decide whether to post the show event.
     */
    private List<UserBean> vipUsers = new ArrayList<>();
    private List<ItemKey> giftRankList = new ArrayList<>();

    public VipSeatsPanel(AudioShowActivity activity) {
        this.activity = activity;
        context = activity.getApplicationContext();
        clickListener = new VipClickListener();
        // inherited from GlobalMsgObserver
        register();
    }

    private View findView(int id) {
        return rootView.findViewById(id);
    }

    /**
     * Loads `url` with Glide and, once the drawable is ready, sets it as the view's background. If
     * the ready resource is null, the default drawable is used instead.
     */
    private void applyBackground(String url, View view, int defBgId, String url1) {
        Glide.with(ShowSelfApp.getAppContext()).load(url).into(new com.bumptech.glide.request.target.SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable res, com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                if (res != null) {
                    view.setBackgroundDrawable(res);
                } else {
                    view.setBackgroundResource(defBgId);
                }
            }
        });
    }

    /**
     * Works in three passes. First it clears every seat's tag and foreground. Then it gives the
     * first users their avatars and tags, by index. Last, every seat still untagged gets the
     * placeholder seat drawable, while tagged seats show their foreground. For example, two users
     * fill seats 0 and 1, and seats 2 to 5 show `salute_list_seat`.
     */
    private void updateVipSeats(List<UserBean> vipList) {
        for (int i = 0; i < vipAvatars.size(); i++) {
            vipAvatars.get(i).setTag(null);
            vipForegrounds.get(i).setVisibility(View.GONE);
        }
        if (vipList != null) {
            for (int i = 0; i < vipList.size(); i++) {
                // Users beyond the six seats are ignored.
                if (i >= vipAvatars.size()) {
                    break;
                }
                ImageLoader.getInstance(context).displayImage(vipList.get(i).getAvatar(), vipAvatars.get(i), new ScaledImageListener(vipAvatars.get(i)));

                vipAvatars.get(i).setTag(vipList.get(i));
            }
        }
        for (int i = 0; i < vipAvatars.size(); i++) {
            if (vipAvatars.get(i).getTag() == null) {
                // Clears the loader's image and the bitmap so that no earlier user's avatar stays
                // in an empty seat.
                ImageLoader.getInstance(context).displayImage(null, vipAvatars.get(i));

                vipAvatars.get(i).setImageBitmap(null);
                vipAvatars.get(i).setTag(null);
                vipAvatars.get(i).setBackgroundResource(R.drawable.salute_list_seat);
                vipForegrounds.get(i).setVisibility(View.GONE);
            } else {
                vipForegrounds.get(i).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * An empty new list counts as unchanged, so no event is posted. Otherwise the lists must be
     * equal in size, the old list must not be empty, and each position must match by `equals`, in
     * order. For example, old [A,B] against new [B,A] returns false, and old [] against new [A]
     * returns false.
     */
    private boolean isSameUsers(List<UserBean> oldUsers, List<UserBean> newUsers) {
        if (newUsers.size() == 0) {
            return true;
        }
        if (oldUsers.size() == 0 || oldUsers.size() != newUsers.size()) {
            return false;
        }
        for (int i = 0; i < oldUsers.size(); i++) {
            if (!oldUsers.get(i).equals(newUsers.get(i))) {
                return false;
            }
        }
        return true;
    }

    @SuppressLint("NewApi")
    private void updateGiftRank(List<ItemKey> giftRankBeans) {
        championLayout.setTag(null);
        secondPlaceLayout.setTag(null);
        thirdPlaceLayout.setTag(null);
        if (giftRankBeans != null) {
            int len = giftRankBeans.size();
            for (int i = 0; i < len; i++) {
                switch (i) {
                    case 0:
                        ImageLoader.getInstance(context).displayImage(giftRankBeans.get(i).getGiftUrl(), championAvatar);

                        championLayout.setTag(giftRankBeans.get(i));
                        championGiftName.setText(giftRankBeans.get(i).getNickname());

                        championGiftNum.setVisibility(View.VISIBLE);
                        // The gift count is shown as its decimal string.
                        championGiftNum.setText(giftRankBeans.get(i).getCount() + "");
                        break;
                    case 1:
                        ImageLoader.getInstance(context).displayImage(giftRankBeans.get(i).getGiftUrl(), secondPlaceAvatar);

                        secondPlaceLayout.setTag(giftRankBeans.get(i));
                        secondPlaceGiftName.setText(giftRankBeans.get(i).getNickname());

                        secondPlaceGiftNum.setVisibility(View.VISIBLE);
                        secondPlaceGiftNum.setText(giftRankBeans.get(i).getCount() + "");
                        break;
                    case 2:
                        ImageLoader.getInstance(context).displayImage(giftRankBeans.get(i).getGiftUrl(), thirdPlaceAvatar);

                        thirdPlaceLayout.setTag(giftRankBeans.get(i));
                        thirdPlaceGiftName.setText(giftRankBeans.get(i).getNickname());

                        thirdPlaceGiftNum.setVisibility(View.VISIBLE);
                        thirdPlaceGiftNum.setText(giftRankBeans.get(i).getCount() + "");
                        break;
                    // Entries from index 3 onward are ignored.
                    default:
                        break;
                }
            }
        }

        if (championLayout.getTag() == null) {
            ImageLoader.getInstance(context).displayImage(null, championAvatar);
            championAvatar.setImageBitmap(null);
            championLayout.setTag(null);
            championGiftNum.setText("");
            championGiftNum.setVisibility(View.GONE);
            championGiftName.setText(R.string.big_gift_rank);
        }
        if (secondPlaceLayout.getTag() == null) {
            ImageLoader.getInstance(context).displayImage(null, secondPlaceAvatar);
            secondPlaceAvatar.setImageBitmap(null);
            secondPlaceLayout.setTag(null);
            secondPlaceGiftNum.setText("");
            secondPlaceGiftNum.setVisibility(View.GONE);
            secondPlaceGiftName.setText(R.string.big_gift_rank);
        }
        if (thirdPlaceLayout.getTag() == null) {
            ImageLoader.getInstance(context).displayImage(null, thirdPlaceAvatar);
            thirdPlaceAvatar.setImageBitmap(null);
            thirdPlaceLayout.setTag(null);
            thirdPlaceGiftNum.setText("");
            thirdPlaceGiftNum.setVisibility(View.GONE);
            thirdPlaceGiftName.setText(R.string.big_gift_rank);
        }
    }

    /**
     * An empty old list always counts as changed, so the first non-empty ranking always triggers
     * the show event. Otherwise the sizes must match and each position must match by
     * `ItemKey.isSameAs`, in order.
     */
    private boolean isSameGiftRanks(List<ItemKey> oldRanks, List<ItemKey> newRanks) {
        if (oldRanks.size() == 0) {
            return false;
        }
        if (oldRanks.size() != newRanks.size()) {
            return false;
        }
        for (int i = 0; i < oldRanks.size(); i++) {
            if (!oldRanks.get(i).isSameAs(newRanks.get(i))) {
                return false;
            }
        }
        return true;
    }

    private void initViews() {
        // The inflated root is itself the `ConstraintLayout` container. It starts hidden until
        // `setVipListVisible(true)`.
        container = (ConstraintLayout) rootView;
        container.setVisibility(View.GONE);

        championLayout = (RelativeLayout) findView(R.id.rl_champion);
        secondPlaceLayout = (RelativeLayout) findView(R.id.rl_secondplace);
        thirdPlaceLayout = (RelativeLayout) findView(R.id.rl_thirdplace);

        championLayout.setOnClickListener(clickListener);
        secondPlaceLayout.setOnClickListener(clickListener);
        thirdPlaceLayout.setOnClickListener(clickListener);

        championAvatar = (ImageView) findView(R.id.iv_loaderchampion);
        secondPlaceAvatar = (ImageView) findView(R.id.iv_loadersecondplace);
        thirdPlaceAvatar = (ImageView) findView(R.id.iv_loaderthirdplace);

        championGiftNum = (TextView) findView(R.id.tv_champion_giftnum);
        secondPlaceGiftNum = (TextView) findView(R.id.tv_secondplace_giftnum);
        thirdPlaceGiftNum = (TextView) findView(R.id.tv_thirdplace_giftnum);

        championGiftName = (TextView) findView(R.id.tv_champion_giftname);
        secondPlaceGiftName = (TextView) findView(R.id.tv_secondplace_giftname);
        thirdPlaceGiftName = (TextView) findView(R.id.tv_thirdplace_giftname);

        vipAvatarIds = new int[]{R.id.iv_vip1, R.id.iv_vip2, R.id.iv_vip3, R.id.iv_vip4, R.id.iv_vip5, R.id.iv_vip6};
        vipForegroundIds = new int[]{R.id.iv_vip_foreground_1, R.id.iv_vip_foreground_2, R.id.iv_vip_foreground_3,
                R.id.iv_vip_foreground_4, R.id.iv_vip_foreground_5, R.id.iv_vip_foreground_6};
        // Walks both id arrays with the same index, so they must stay the same length. The lists
        // are appended to, not replaced.
        for (int i = 0; i < vipAvatarIds.length; i++) {
            vipAvatars.add((ImageView) findView(vipAvatarIds[i]));
            vipAvatars.get(i).setOnClickListener(clickListener);

            vipForegrounds.add((ImageView) findView(vipForegroundIds[i]));
            vipForegrounds.get(i).setVisibility(View.GONE);
        }
    }

    /**
     * Restores the three default rank drawables, dropping any theme backgrounds.
     */
    public void resetBackgrounds() {
        championLayout.setBackgroundResource(R.drawable.salute_list_1);
        secondPlaceLayout.setBackgroundResource(R.drawable.salute_list_2);
        thirdPlaceLayout.setBackgroundResource(R.drawable.salute_list_3);
    }

    /**
     * Removes every child of `layout` first, so this panel's view is the only content. `initViews`
     * must follow the `addView` call, because `findView` reads from `rootView`.
     */
    public void attachTo(ConstraintLayout layout) {
        layout.removeAllViews();
        rootView = View.inflate(activity, R.layout.room_vip_seats_layout, null);
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.addView(rootView, params);
        initViews();
    }

    /**
     * The three theme background URLs from the config map in order to the champion, second and
     * third slots.
     */
    public void setRankBackgrounds(String configJson) {
        String pic2 = ResourceConstants.getRoomThemeNoble1Bg(configJson);
        String pic3 = ResourceConstants.getRoomThemeNoble2Bg(configJson);
        String pic4 = ResourceConstants.getRoomThemeNoble3Bg(configJson);
        setBackground(pic2, championLayout, R.drawable.salute_list_1);
        setBackground(pic3, secondPlaceLayout, R.drawable.salute_list_2);
        setBackground(pic4, thirdPlaceLayout, R.drawable.salute_list_3);
    }

    /**
     * A null or empty URL sets the default drawable at once. Otherwise, once `PictureLoader` calls
     * back, `applyBackground` loads `url` through Glide, and until then the view keeps its current
     * background.
     */
    public void setBackground(String url, View view, int defBgId) {
        if (TextUtils.isEmpty(url)) {
            view.setBackgroundResource(defBgId);
            return;
        }
        new PictureLoader(url, addr -> {
            applyBackground(url, view, defBgId, addr);
        }).load();
    }

    /**
     * The seats are redrawn only when `users` is present and non-empty. The rank redraw, the
     * change check and the storing of both lists happen only when `giftRank` is non-empty. So a
     * broadcast with users but no ranking redraws the seats without updating `vipUsers` or posting
     * an event.
     */
    public void updateFromJson(JSONObject broadcastJson) {
        try {
            JSONArray vipArrays = broadcastJson.optJSONArray("users");
            List<UserBean> newVipList = new ArrayList<>();
            if (vipArrays != null && vipArrays.length() > 0) {
                int len = vipArrays.length();
                for (int i = 0; i < len; i++) {
                    UserBean vipBean = new UserBean();
                    JSONObject tmp = vipArrays.getJSONObject(i);
                    vipBean.setAvatar(tmp.optString("avatar"));
                    // Missing fields fall back to the JSON defaults, so a user with no uid gets
                    // uid 0, and a tap on that seat is later ignored.
                    vipBean.setUid(tmp.optInt("uid"));
                    vipBean.setNickname(tmp.optString("nickname"));
                    vipBean.setRole(tmp.optInt("role"));
                    try {
                        newVipList.add(vipBean);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                updateVipSeats(newVipList);
            }
            JSONArray rankArray = broadcastJson.optJSONArray("giftRank");
            List<ItemKey> newGiftRankList = new ArrayList<ItemKey>();
            if (rankArray != null && rankArray.length() > 0) {
                int rankLen = rankArray.length();
                for (int i = 0; i < rankLen; i++) {
                    ItemKey gift = new ItemKey();
                    try {
                        JSONObject rankGift = rankArray.getJSONObject(i);
                        gift.setGiftUrl(rankGift.optString("giftUrl"));
                        // The click handler opens the dialog of the user with this uid.
                        gift.setUid(rankGift.optInt("uid"));
                        gift.setNickname(rankGift.optString("nickname"));
                        gift.setCount(rankGift.optInt("giftNum"));
                        newGiftRankList.add(gift);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                updateGiftRank(newGiftRankList);
                // Posts the show event when either list changed. On the first broadcast
                // `giftRankList` is empty, so `isSameGiftRanks` returns false and the event is
                // always posted.
                if (!isSameUsers(vipUsers, newVipList) || !isSameGiftRanks(giftRankList, newGiftRankList)) {
                    EventBus.getDefault().post(new TextEvent("ROOM_UI_PUSH_PULL_EVENT_SHOW_VIP_SEATS"));
                }
                // The lists are stored only after the comparison, so the comparison sees the
                // previous broadcast.
                vipUsers = newVipList;
                giftRankList = newGiftRankList;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setDarkTheme(boolean isDarkTheme) {
        // True selects `salute_list_bg_white`; false selects `salute_list_bg`.
        if (isDarkTheme) {
            container.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.salute_list_bg_white));
        } else {
            container.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.salute_list_bg));
        }
    }

    public void setVipListVisible(boolean visible) {
        // A view event is tracked on every call with true, even when the panel is already visible.
        if (visible) {
            Tracker.getInstance().track(
                    EventBuilder.create()
                            .withCategory("Room")
                            .withPage("RoomHome")
                            .withAction("VIPList")
                            .withType(EventType.View)
                            .withParam("roomId", Integer.valueOf(activity.getRoomId()))
                            .build()
            );

            // The enter animation plays only on a hidden-to-shown change. `isShown` is also false
            // while an ancestor is hidden, so in that case the animation plays as well.
            if (!container.isShown()) {
                container.setVisibility(View.VISIBLE);
                Animation enterAnimation = AnimationUtils.loadAnimation(context, R.anim.bottom_enter);
                container.startAnimation(enterAnimation);
            } else {
                container.setVisibility(View.VISIBLE);
            }
        } else {
            // The exit animation runs only when the panel is on screen; otherwise the panel is
            // hidden at once.
            if (container.isShown()) {
                Animation exitAnimation = AnimationUtils.loadAnimation(context, R.anim.bottom_exit);
                exitAnimation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation arg0) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation arg0) {
                    }

                    @Override
                    public void onAnimationEnd(Animation arg0) {
                        // The panel is hidden only when the animation ends, so the exit animation
                        // stays visible while it plays.
                        container.setVisibility(View.GONE);
                    }
                });
                container.startAnimation(exitAnimation);

            } else {
                container.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void clear() {
        updateVipSeats(new ArrayList<>());
        updateGiftRank(new ArrayList<>());
    }

    @Override
    public void release() {
    }

    /**
     * A rank slot reads an `ItemKey` from its tag and a seat reads a `UserBean`. Both need a uid
     * above 0, so taps on empty slots (null tag) or on uid 0 are ignored.
     */
    class VipClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (Utils.isFastDoubleClick()) {
                return;
            }

            int i = v.getId();
            // Ids that are neither rank slots nor the six seats fall through with no action.
            if (i != R.id.rl_champion && i != R.id.rl_secondplace && i != R.id.rl_thirdplace) {
                if (i == R.id.iv_vip1
                        || i == R.id.iv_vip2
                        || i == R.id.iv_vip3
                        || i == R.id.iv_vip4
                        || i == R.id.iv_vip5
                        || i == R.id.iv_vip6) {
                    UserBean bean = (UserBean) v.getTag();
                    if (bean != null && bean.getUid() > 0) {
                        EventBus.getDefault().post(new ShowDialogEvent(
                                ShowDialogEvent.ShowDialogType.SHOW_DIALOG,
                                new ShowDialogEvent.ShowDialogParams(bean.getUid())));
                    }
                }
            } else {
                ItemKey gift = (ItemKey) v.getTag();
                if (gift != null && gift.getUid() > 0) {
                    EventBus.getDefault().post(new ShowDialogEvent(
                            ShowDialogEvent.ShowDialogType.SHOW_DIALOG,
                            new ShowDialogEvent.ShowDialogParams(gift.getUid())));
                }
            }
        }
    }
}
