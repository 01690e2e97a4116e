/*
 * Opens the app's screens by building explicit Intents, filling them with extras and starting
 * them. Live-room screens are not started here directly: their Intents go to RoomEnterHelper along
 * with the room id. Most other screens come as a pair, a plain method that forwards the sentinel
 * request code to a ForResult method. The ForResult method calls startActivity for the sentinel,
 * and otherwise casts the Context to Activity and calls startActivityForResult. Recharge first
 * asks DialogManager whether a blocking dialog was shown, and the mall chooses between a web page
 * and a native fragment. Every method is static and no state is kept between calls.
 */
package com.alsania.image;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alsania.army.StoreFragment;
import com.alsania.domain.UserPageInfo;
import com.alsania.domain.db.MessageUserInfo;
import com.alsania.show.bean.MedalListBean;
import com.alsania.show.bean.PropShallBean;
import com.alsania.ui.AffinityActivity;
import com.alsania.ui.AnchorCoverActivity;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.BindPhoneActivity;
import com.alsania.ui.CardActivity;
import com.alsania.ui.FragmentContainerActivity;
import com.alsania.ui.HtmlDisplayActivity;
import com.alsania.ui.JoinTeamGroupActivity;
import com.alsania.ui.LuckNumMoreActivity;
import com.alsania.ui.ManageMoreActivity;
import com.alsania.ui.MotoringMoreActivity;
import com.alsania.ui.MyGoodsBoxActivity;
import com.alsania.ui.PlateMoreActivity;
import com.alsania.ui.ProfileActivity;
import com.alsania.ui.StoreActivity;
import com.alsania.ui.TeamPersonActivity;
import com.alsania.ui.VipMoreActivity;
import com.alsania.ui.WardMoreActivity;
import com.alsania.ui.activity.card.AlbumActivity;
import com.alsania.ui.activity.card.CardMedalMoreActivity;
import com.alsania.ui.show.PullStreamActivity;
import com.alsania.ui.show.PushStreamActivity;
import com.alsania.ui.takepicture.PictrueUploadActivity;
import com.alsania.ui.takepicture.PictureAcitivityPreview;
import com.alsania.utils.RoomEnterHelper;
import com.alsania.utils.pay.RechargeLauncher;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang.StringUtils;

/**
 * A request code of -101020608 means the activity is started without waiting for a result.
 */
public class ActivityLauncher {
    /**
     * The push-stream screen gets the room id as "roomid" and media_url under "pAvatar". enterType
     * is not put in the Intent; it is handed to RoomEnterHelper with the room id.
     */
    public static void openPushStream(BaseActivity activity, int roomId, String media_url, final int enterType) {
        Intent intent = new Intent(activity, PushStreamActivity.class);
        intent.putExtra("roomid", roomId);
        intent.putExtra("pAvatar", media_url);
        RoomEnterHelper.enterRoomFromActivity(activity, intent, roomId, enterType);
    }

    /**
     * Builds the same Intent as openPushStream plus a "showType" extra holding type, so the two
     * differ only in that extra.
     */
    public static void openLiveByType(BaseActivity activity, int roomId, String media_url, int type, int enterType) {
        Intent intent = new Intent(activity, PushStreamActivity.class);
        intent.putExtra("roomid", roomId);
        intent.putExtra("pAvatar", media_url);
        intent.putExtra("showType", type);
        RoomEnterHelper.enterRoomFromActivity(activity, intent, roomId, enterType);
    }

    /**
     * The caller's Intent is passed on unchanged, so its target class, flags and extras all go
     * through as given. Only the room id is read back, and a missing "roomid" extra gives 0.
     */
    public static void openPullStreamFromIntent(Context context, Intent intent) {
        int roomId = intent.getIntExtra("roomid", 0);
        RoomEnterHelper.enterRoom(context, intent, roomId);
    }

    /**
     * Delegates with pushorpull false; see openPullStreamWithUrl.
     */
    public static void openPullStream(Context context, int roomId, String media_url) {
        openPullStreamWithUrl(context, roomId, media_url, false);
    }

    /**
     * Same as openPullStreamWithUrl with one more extra, contextMap, stored as a Serializable
     * HashMap.
     */
    public static void openPullStreamWithParams(Context context, int roomId, String media_url, boolean pushorpull, HashMap<String, String> contextMap) {
        Intent intent = new Intent(context, PullStreamActivity.class);
        intent.putExtra("roomid", roomId);
        // A null or empty media_url adds no "media_url" extra at all, so the receiver sees the key
        // as absent rather than empty.
        if (!StringUtils.isEmpty(media_url))
            intent.putExtra("media_url", media_url);
        intent.putExtra("pushorpull", pushorpull);
        intent.putExtra("contextMap", contextMap);
        RoomEnterHelper.enterRoom(context, intent, roomId);
    }

    /**
     * No media_url or pushorpull extras are set here, and enterType goes into the Intent itself,
     * unlike openPushStream.
     */
    public static void openPullStreamWithFlags(Context context, int roomId, int flags, int enterType) {
        Intent intent = new Intent(context, PullStreamActivity.class);
        intent.putExtra("roomid", roomId);
        intent.putExtra("enterType", enterType);
        // setFlags replaces any flags on the Intent with exactly the given value.
        intent.setFlags(flags);
        RoomEnterHelper.enterRoom(context, intent, roomId);
    }

    /**
     * openPullStream and openRoomStream both end here.
     */
    public static void openPullStreamWithUrl(Context context, int roomId, String media_url, boolean pushorpull) {
        Intent intent = new Intent(context, PullStreamActivity.class);
        intent.putExtra("roomid", roomId);
        if (!StringUtils.isEmpty(media_url))
            intent.putExtra("media_url", media_url);
        intent.putExtra("pushorpull", pushorpull);
        RoomEnterHelper.enterRoom(context, intent, roomId);
    }

    /**
     * Passes a null media_url, so the Intent carries only "roomid" and pushorpull false.
     */
    public static void openRoomStream(Context context, int roomId) {
        openPullStream(context, roomId, null);
    }

    public static void openProfile(Context context, int uid, int vip_status, String v_url, UserPageInfo userPageInfo) {
        // Forwards the sentinel, so this always ends in context.startActivity.
        openProfileForResult(context, uid, vip_status, v_url, userPageInfo, -101020608);
    }

    /**
     * The user id goes under "id" and the page info as a Serializable under "pageInfo", all packed
     * in one Bundle.
     */
    public static void openProfileForResult(Context context, int uid, int vip_status, String v_url, UserPageInfo userPageInfo, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(context, ProfileActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("id", uid);
        bundle.putInt("vip_status", vip_status);
        bundle.putString("v_url", v_url);
        bundle.putSerializable("pageInfo", userPageInfo);
        intent.putExtras(bundle);
        // Any request code other than the sentinel needs context to be an Activity, because the
        // cast below throws ClassCastException for a plain Context such as the application
        // context.
        if (requestCode == -101020608) {
            context.startActivity(intent);
        } else {
            ((Activity) context).startActivityForResult(intent, requestCode);
        }
    }

    /**
     * The user id goes under "id", the same key the profile and album screens receive.
     */
    public static void openUserCard(Context context, int uid) {
        Intent intent = new Intent(context, CardActivity.class);
        intent.putExtra("id", uid);
        context.startActivity(intent);
    }

    /**
     * enter_vip is the only extra StoreActivity gets from here.
     */
    public static void openStore(Context context, boolean enter_vip) {
        Intent intent = new Intent(context, StoreActivity.class);
        intent.putExtra("enter_vip", enter_vip);
        context.startActivity(intent);
    }

    /**
     * A single "picPath" extra, put through a Bundle.
     */
    public static void openPicturePreview(Context context, String picPath) {
        Intent intent = new Intent(context, PictureAcitivityPreview.class);
        Bundle bundle = new Bundle();
        bundle.putString("picPath", picPath);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * feedType travels under the key "shareType".
     */
    public static void openPictureUpload(Context context, String picPath, int feedType) {

        Intent intent = new Intent(context, PictrueUploadActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("picPath", picPath);
        bundle.putInt("shareType", feedType);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * rid goes under "id" next to the relation, dynamic count, own-card flag and page info, all in
     * one Bundle.
     */
    public static void openAlbum(Context context, int rid, int relation, int dynamicNum, boolean isOwnCard, UserPageInfo userPageInfo) {
        Intent intent = new Intent();
        intent.setClass(context, AlbumActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("id", rid);
        bundle.putInt("relation", relation);
        bundle.putInt("dynamicNum", dynamicNum);
        bundle.putBoolean("isOwnCard", isOwnCard);
        bundle.putSerializable("pageInfo", userPageInfo);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static void openHtmlDisplay(Context context, String title, String url, int width, boolean displayTitle) {
        openHtmlDisplayForResult(context, title, url, width, displayTitle, -101020608);
    }

    /**
     * Sends the title, url and displayTitle flag, and starts the page either directly or for a
     * result.
     */
    public static void openHtmlDisplayForResult(Context context, String title, String url, int width, boolean displayTitle, int requestCode) {
        Intent intent = new Intent(context, HtmlDisplayActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        // The width argument is stored under the key "type", not "width".
        intent.putExtra("type", width);
        intent.putExtra("displayTitle", displayTitle);
        if (requestCode == -101020608) {
            context.startActivity(intent);
        } else {
            ((Activity) context).startActivityForResult(intent, requestCode);
        }
    }

    /**
     * The whole MessageUserInfo goes as one extra, "userInfo"; ChatActivity is named with its full
     * package because it is not imported.
     */
    public static void openChat(Context context, MessageUserInfo userInfo) {
        Intent intent = new Intent();
        intent.setClass(context, com.alsania.ui.notificationbox.ChatActivity.class);
        intent.putExtra("userInfo", userInfo);
        context.startActivity(intent);
    }

    /**
     * There is no plain variant, so a caller wanting no result passes -101020608 itself. armyId
     * goes as "jid".
     */
    public static void openArmyDetail(Context context, int armyId, int requestCode) {
        Intent intent = new Intent(context, TeamPersonActivity.class);
        intent.putExtra("jid", armyId);
        if (requestCode == -101020608) {
            context.startActivity(intent);
        } else {
            ((Activity) context).startActivityForResult(intent, requestCode);
        }
    }

    /**
     * The join screen receives no extras, only the request code choice.
     */
    public static void openArmyEntry(Context context, int requestCode) {
        Intent intent = new Intent(context, JoinTeamGroupActivity.class);
        if (requestCode == -101020608) {
            context.startActivity(intent);
        } else {
            ((Activity) context).startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Plain start with no extras and no result.
     */
    public static void openAnchorCover(Context context) {
        Intent intent = new Intent(context, AnchorCoverActivity.class);
        context.startActivity(intent);
    }

    /**
     * Forwards the sentinel, so the goods box opens without a result.
     */
    public static void openMyThings(Context context) {
        openMyGoodsBoxForResult(context, -101020608);
    }

    public static void openMyGoodsBoxForResult(Context context, int requestCode) {
        Intent intent = new Intent(context, MyGoodsBoxActivity.class);
        if (requestCode == -101020608) {
            context.startActivity(intent);
        } else {
            ((Activity) context).startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Forwards every argument unchanged plus the sentinel.
     */
    public static void openCardMedalMore(Context context, ArrayList<MedalListBean> user_list, ArrayList<MedalListBean> anchor_list, int user_medal_totalstatus, int rid, boolean isAnchor, int mtype, String user_medal_getstatusstr, String anchor_medal_getstatusstr, int anchor_medal_ishavestatus, int user_medal_ishavestatus) {
        openCardMedalMoreForResult(context, user_list, anchor_list, user_medal_totalstatus, rid, isAnchor, mtype, user_medal_getstatusstr, anchor_medal_getstatusstr, anchor_medal_ishavestatus, user_medal_ishavestatus, -101020608);
    }

    public static void openCardMedalMoreForResult(Context context, ArrayList<MedalListBean> user_list, ArrayList<MedalListBean> anchor_list, int user_medal_totalstatus, int rid, boolean isAnchor, int mtype, String user_medal_getstatusstr, String anchor_medal_getstatusstr, int anchor_medal_ishavestatus, int user_medal_ishavestatus, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(context, CardMedalMoreActivity.class);
        Bundle bundle = new Bundle();
        // Both medal lists go as Serializable ArrayLists, and the two status strings travel under
        // "user_level_url" and "anchor_level_url".
        bundle.putSerializable("user_list", user_list);
        bundle.putSerializable("anchor_list", anchor_list);
        bundle.putInt("usermedal_totalstatus", user_medal_totalstatus);
        bundle.putInt("id", rid);
        bundle.putBoolean("isAnchor", isAnchor);
        bundle.putInt("mType", mtype);
        bundle.putString("user_level_url", user_medal_getstatusstr);
        bundle.putInt("user_medal_num", anchor_medal_ishavestatus);
        bundle.putString("anchor_level_url", anchor_medal_getstatusstr);
        bundle.putInt("anchor_medal_num", user_medal_ishavestatus);
        intent.putExtras(bundle);
        if (requestCode == -101020608) {
            context.startActivity(intent);
        } else {
            ((Activity) context).startActivityForResult(intent, requestCode);
        }
    }

    /**
     * rid goes as "uid" and relation as "flag", with the same request-code dispatch as the
     * ForResult methods.
     */
    public static void openIntimacyList(Context context, int rid, int relation, String picUrl, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(context, AffinityActivity.class);
        intent.putExtra("uid", rid);
        intent.putExtra("flag", relation);
        intent.putExtra("picUrl", picUrl);
        if (requestCode == -101020608) {
            context.startActivity(intent);
        } else {
            ((Activity) context).startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Forwards the sentinel to openMotoringMoreForResult.
     */
    public static void openMotoringMore(Context context, int rid, ArrayList<PropShallBean> giftList) {
        openMotoringMoreForResult(context, rid, giftList, -101020608);
    }

    /**
     * The motoring, manager, VIP, luck-number, plate and guard launchers build the same Bundle,
     * "list" plus "id", and differ only in the target Activity.
     */
    public static void openMotoringMoreForResult(Context context, int rid, ArrayList<PropShallBean> giftList, int requestCode) {
        Intent intent = new Intent(context, MotoringMoreActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("list", giftList);
        bundle.putInt("id", rid);
        intent.putExtras(bundle);
        if (requestCode == -101020608) {
            context.startActivity(intent);
        } else {
            ((Activity) context).startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Forwards the sentinel to openManagerListForResult.
     */
    public static void openManagerList(Context context, int rid, ArrayList<PropShallBean> giftList) {
        openManagerListForResult(context, rid, giftList, -101020608);
    }

    /**
     * Same Bundle as the motoring list, opening ManageMoreActivity.
     */
    public static void openManagerListForResult(Context context, int rid, ArrayList<PropShallBean> giftList, int requestCode) {
        Intent intent = new Intent(context, ManageMoreActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("list", giftList);
        bundle.putInt("id", rid);
        intent.putExtras(bundle);
        if (requestCode == -101020608) {
            context.startActivity(intent);
        } else {
            ((Activity) context).startActivityForResult(intent, requestCode);
        }
    }

    public static void openVipMore(Context context, int rid, ArrayList<PropShallBean> giftList) {
        // Opens the plate list screen, not the VIP list screen.
        openPlateMore(context, rid, giftList, -101020608);
    }

    /**
     * The only launcher of VipMoreActivity here; it has no plain variant, so a caller wanting no
     * result passes the sentinel.
     */
    public static void openVipListForResult(Context context, int rid, ArrayList<PropShallBean> giftList, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(context, VipMoreActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("list", giftList);
        bundle.putInt("id", rid);
        intent.putExtras(bundle);
        if (requestCode == -101020608) {
            context.startActivity(intent);
        } else {
            ((Activity) context).startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Forwards the sentinel to openLuckNumberListForResult.
     */
    public static void openLuckNumberList(Context context, int rid, ArrayList<PropShallBean> giftList) {
        openLuckNumberListForResult(context, rid, giftList, -101020608);
    }

    /**
     * Same Bundle as the other list launchers, opening LuckNumMoreActivity.
     */
    public static void openLuckNumberListForResult(Context context, int rid, ArrayList<PropShallBean> giftList, int requestCode) {
        Intent intent = new Intent(context, LuckNumMoreActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("list", giftList);
        bundle.putInt("id", rid);
        intent.putExtras(bundle);
        if (requestCode == -101020608) {
            context.startActivity(intent);
        } else {
            ((Activity) context).startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Takes the request code directly and so serves both as the plain and result variant; its
     * plain path comes from openVipMore.
     */
    public static void openPlateMore(Context context, int rid, ArrayList<PropShallBean> giftList, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(context, PlateMoreActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("list", giftList);
        bundle.putInt("id", rid);
        intent.putExtras(bundle);
        if (requestCode == -101020608) {
            context.startActivity(intent);
        } else {
            ((Activity) context).startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Forwards the sentinel to openGuardListForResult.
     */
    public static void openGuardList(Context context, int rid, ArrayList<PropShallBean> giftList) {
        openGuardListForResult(context, rid, giftList, -101020608);
    }

    /**
     * Same Bundle as the other list launchers, opening WardMoreActivity.
     */
    public static void openGuardListForResult(Context context, int rid, ArrayList<PropShallBean> giftList, int requestCode) {
        Intent intent = new Intent(context, WardMoreActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("list", giftList);
        bundle.putInt("id", rid);
        intent.putExtras(bundle);
        if (requestCode == -101020608) {
            context.startActivity(intent);
        } else {
            ((Activity) context).startActivityForResult(intent, requestCode);
        }
    }

    /**
     * The only check made before launching is the DialogManager call; there is no login test here.
     */
    public static void openRechargeIfLoggedIn(Context context) {
        // When the patriarchal-mode dialog is shown, the recharge flow is skipped without
        // any feedback to the caller.
        if (DialogManager.tryShowPatriarchalDialog(context)) {
            return;
        }
        // Type 0 is passed on to RechargeLauncher unchanged.
        RechargeLauncher.openRechargeForResult(context, 0);
    }

    /**
     * Same gate as openRechargeIfLoggedIn, but the caller picks the type handed to
     * RechargeLauncher.
     */
    public static void openRechargeForResult(Context context, int type) {
        if (DialogManager.tryShowPatriarchalDialog(context)) {
            return;
        }
        RechargeLauncher.openRechargeForResult(context, type);
    }

    /**
     * bindPhoneStatus is fixed at 0 and isFromRoom at true, with rid as "roomid", so every call is
     * the binding path started from a room.
     */
    public static void openBindPhone(Context context, int rid) {
        Intent intent = new Intent(context, BindPhoneActivity.class);
        intent.putExtra("bindPhoneStatus", 0);
        intent.putExtra("isFromRoom", true);
        intent.putExtra("roomid", rid);
        context.startActivity(intent);
    }

    /**
     * Takes an Activity, so startActivity here needs no new-task flag.
     */
    public static void openMallPage(Activity context) {
        // When the web mall is available it opens in HtmlDisplayActivity with a fixed title and
        // the mall URL; otherwise the native store fragment is shown.
        if (ResourceConstants.isH5MallAvailable()) {
            Intent intent = new Intent(context, HtmlDisplayActivity.class);
            intent.putExtra("title", "示例商城");
            intent.putExtra("url", ResourceConstants.getH5MallUrl());
            // No "type" extra is set, unlike openHtmlDisplayForResult.
            intent.putExtra("displayTitle", false);
            context.startActivity(intent);
        } else {
            // FragmentContainerActivity receives the fragment to host as its class name under
            // "className".
            Intent intent = new Intent();
            intent.setClass(context, FragmentContainerActivity.class);
            intent.putExtra("className", StoreFragment.class.getName());
            context.startActivity(intent);
        }
    }
}
