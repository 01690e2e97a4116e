/*
 * Keeps the client's endpoint paths, response key names and a few status codes as public static
 * fields, and works out the channel string for the app. The paths come in two shapes: bare script
 * names such as serv_login.php, and v2/ paths. Several carry %d or %s placeholders that a caller
 * must fill, in order, with String.format before use. getChannel builds a default from the app's
 * version name and may replace it with a Base64 value decoded from Utils.getChannelConfig. It
 * caches the winner in the static channel field, so later calls return it without recomputing.
 */
package com.alsania.net;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.alsania.domain.DeviceInfo;
import com.alsania.utils.DebugLog;
import com.alsania.utils.Utils;

/**
 * Every field is public, static and non-final, so any code can reassign a path or code at run
 * time, and readers see whatever value was written last.
 */
public class ApiPaths {

    public static String getCodePath = "serv_getcode.php";
    public static String getNotifPath = "serv_getnotif.php";
    public static String rankInfoPath = "v2/homepage/ranks/rankInfo";
    public static String getInteractUsersPath = "serv_getinteractusers.php";
    public static String getRankDetailPath = "serv_getrankdetail.php";
    public static String verifyAccountPath = "serv_verifyaccount.php";
    public static String checkCodePath = "serv_check_code.php";
    public static String loginWeiboPath = "serv_loginweibo.php";
    public static String loginQqPath = "serv_loginqq.php";
    public static String loginWeixinPath = "serv_loginweixin.php";
    public static String loginRenrenPath = "serv_loginrenren.php";
    public static String getActUserInfoPath = "serv_getactuserinfo.php";
    public static String getActCommentPath = "serv_getactcomment.php";
    public static String commentActPath = "serv_commentact.php";
    /**
     * The %d fills the roomid query parameter, so the query string is part of the path itself:
     * formatting with 42 gives v2/yrooms/posters?roomid=42.
     */
    public static String roomPostersPath = "v2/yrooms/posters?roomid=%d";
    public static String getActivitiesPath = "serv_getactivities.php";
    public static String topicDiscoversPath = "v2/homepage/topicDiscovers";
    public static String getActDetailPath = "serv_getactdetail.php";
    public static String applyActPath = "serv_applyact.php";
    public static String getActVotersPath = "serv_getactvoters.php";
    public static String updateActIntroPath = "serv_updateactintro.php";
    public static String sysSetupPath = "serv_syssetup.php";
    public static String versionInfoPath = "v2/homepage/versionInfo";
    public static String activatePath = "serv_activate.php";
    public static String getAlbumCommentPath = "serv_getalbumcomment.php";
    /**
     * The %d is a user id placed mid-path: String.format(achievementPath, 7) gives
     * v2/users/7/achievement.
     */
    public static String achievementPath = "v2/users/%d/achievement";
    public static String weixinAppChannelPath = "v2/pay/weixin/app/channel";
    public static String roomWhisperPath = "v2/yrooms/%d/whisper";
    public static String getPropsPath = "serv_getprops.php";
    public static String applyPropPath = "serv_applyprop.php";
    public static String buyPropPath = "serv_buyprop.php";
    public static String getPropDetailPath = "serv_getprop_detail.php";
    public static String getHotPath = "serv_gethot.php";
    public static String reportUploadMediaStatusPath="serv_report_uploadmedia_status.php";
    public static String completeTaskPath = "serv_completetask.php";
    public static String shareResultPath = "v2/share/shareResult";
    public static String getLetterUsersPath = "serv_getletterusers.php";
    public static String uploadMediaPath = "serv_uploadmedia.php";
    public static String upload4ChatPath = "serv_upload4chat.php";
    public static String updateRelationPath="serv_dp_update_relation.php";
    /**
     * Holds the same script name as interactPath further down; both name serv_interact.php.
     */
    public static String interactLegacyPath="serv_interact.php";
    public static String recommendGamePath = "serv_recommend_game.php";
    public static String getHallTaskExtPath = "serv_gethalltaskext.php";
    public static String getTaskAwardListPath = "serv_gettaskaward_list.php";
    public static String getFansContributionPath = "serv_getfans_contribution.php";
    public static String statusCodeKey="statuscode";
    /**
     * The value message is the same key that SessionExpiredReceiver looks up in its broadcast
     * extras.
     */
    public static String messageKey="message";
    /**
     * Starts at 0 and can be written by anyone; nothing in this class reads or updates it.
     */
    public static int lastStatus=0;
    /**
     * Three distinct negative values, -100, -10001 and -1122, kept as plain ints so they compare
     * with ==.
     */
    public static int sessionInvalidCode=-100;
    public static int sessionErrorCode=-10001;
    public static int codeNeg1122=-1122;
    public static String destinyPath="v2/closenessservices/destiny";
    public static String loginCmpPath = "serv_logincmp.php";
    public static String loginDypnsPath = "serv_logindypns.php";
    public static String commentAlbumPath = "serv_commentalbum.php";
    public static String commentHallPath = "serv_commenthall.php";
    public static String hallActCommentPath = "serv_gethallactcomment.php";
    public static String manageBlacklistPath = "serv_manageblacklist.php";
    public static String getBlacklistPath = "serv_getblacklist.php";
    public static String userAttentionPath = "serv_user_attention.php";
    public static String deleteUserCommentPath = "serv_delete_usercomment.php";
    public static String ppCallPath = "serv_ppcall.php";
    public static String checkPpCallPath = "serv_check_ppcall.php";
    public static String ppCallUserDetailPath = "serv_ppcall_userdetail.php";
    public static String ppCallUserSetupPath = "serv_ppcall_usersetup.php";
    public static String ppCallUserListPath = "serv_ppcall_userlist.php";
    public static String dealSysMessagePath = "serv_deal_sysmessage.php";
    public static String getGiftPackagesPath = "serv_get_giftpackages.php";
    public static String getAndroidRechargeListPath = "serv_getandroid_rechargelist.php";
    public static String smsPayRequestPath = "serv_smspay_request.php";
    public static String smsPayProductsPath = "serv_smspay_products.php";
    public static String updateWardSwitchPath = "serv_update_wardswitch.php";
    public static String androidRechargePath = "serv_android_recharge.php";
    public static String getAndroidRechargeResultPath = "serv_get_androidrecharge_result.php";
    public static String getVipDetailPath = "serv_getvipdetail.php";
    public static String vipExchangeGoldPath = "serv_vip_exchange_gold.php";
    public static String buyVipPath = "serv_buy_vip.php";
    public static String getAchievementProfilePath = "serv_get_achievement_profile.php";
    public static String moneyPath = "v2/users/money";
    public static String flyScreenPath = "v2/yrooms/%d/flyscreen";
    public static String alipayAppChannelPath = "v2/pay/alipay/app/channel";
    public static String deleteSmsVerifySendPath = "v2/users/delete/smsVerify/send";
    /**
     * Uses %s rather than %d, so the segment takes a string: formatting with "abc" gives
     * v2/users/delete/abc/userWealth; deleteUserPath below follows the same pattern.
     */
    public static String deleteUserWealthPath = "v2/users/delete/%s/userWealth";
    public static String deleteUserPath = "v2/users/delete/%s/delete";
    public static String currentClothesPath = "v2/users/clothes/current?uid=%d";
    public static String orderPath = "v2/pay/order";
    public static String crystalSalesBuyPath = "v2/crystal/sales/buy";
    public static String rechargeInfoPath = "v2/users/rechargeInfo/%d";
    public static String productNewAppPath = "v2/pay/product/newApp";
    public static String uploadMsgPicPath = "v2/image/uploadMsgPic/%d";
    public static String uploadMsgVideoPath = "v2/image/uploadMsgVideo";
    public static String saveUserInfoPath = "v2/users/extendibleFunction/SAVE_USER_INFO";
    public static String chargedPath = "v2/pay/charged";
    public static String chestListPath = "v2/crystal/chest/getChestList/%d";
    /**
     * Takes four %d arguments in the order uid, chestId, status, roomId:
     * String.format(updateChestStatusPath, 1, 2, 3, 4) gives
     * ...?uid=1&chestId=2&status=3&roomId=4. Passing fewer than four throws
     * MissingFormatArgumentException.
     */
    public static String updateChestStatusPath = "v2/crystal/chest/updateChestStatus?uid=%d&chestId=%d&status=%d&roomId=%d";
    public static String popupStatusPath = "v2/yrooms/popup/%d/status";
    public static String showStatusPath = "v2/users/show/status";
    public static String privateMsgDetailPath = "v2/users/%d/private/msg/detail";
    public static String pksInfoPath = "v2/yrooms/pks/info";
    public static String pkCreatePath = "v2/ygames/pkgame/pk/create";
    public static String pkQuitPath = "v2/ygames/pkgame/pk/quit";
    public static String pksPath = "v2/ygames/pkgame/pks?roomid=%d";
    public static String pkAcceptPath = "v2/ygames/pkgame/pk/accept";
    public static String pkCancelPath = "v2/ygames/pkgame/pk/cancel";
    /**
     * Same string as pkQuitPath, so both constants name the pk/quit endpoint.
     */
    public static String pkGameQuitPath = "v2/ygames/pkgame/pk/quit";


    /**
     * Cache for getChannel and the only field here without an initializer: it stays null until the
     * first call, then holds whatever that call chose.
     */
    public static String channel;
    public static String fansRankPath = "v2/yrooms/%d/fansrank";
    public static String loginPath = "serv_login.php";
    public static String rapidLoginPath = "serv_rapidlogin.php";
    public static String editPasswordPath = "serv_edit_password.php";
    public static String regVisitorPath = "serv_reg_visitor.php";
    public static String regPath = "serv_reg.php";
    public static String logoutPath = "serv_logout.php";
    public static String updateProfilePath = "serv_updateprofile.php";
    public static String uploadAvatarPath = "v2/image/uploadAvatar/%d";
    public static String uploadPhotoPath = "v2/image/uploadPhoto/%d";
    public static String uploadCoverPath = "v2/image/uploadCover/%d";
    public static String getProfilePath = "serv_getprofile.php";
    public static String getAlbumPath = "serv_getalbum.php";
    public static String getFriendsPath = "serv_getfriends.php";
    public static String interactPath = "serv_interact.php";
    public static String updateFriendshipPath = "serv_updatefriendship.php";
    public static String getSysProductsPath = "serv_getsysproducts.php";
    public static String legacyOrderPath = "serv_order.php";
    public static String getBoardPath = "serv_getboard.php";
    public static String rankDefPath = "v2/homepage/ranks/rankDef";
    public static String getNearbyPath = "serv_getnearby.php";
    public static String searchUserPath = "serv_searchuser.php";
    public static String bindMobilePath = "serv_bindmobile.php";
    public static String checkPinPath = "serv_checkpin.php";
    public static String propSortPath = "serv_getpropsort.php";

    public static String getChannel(Context context) {
        // The default is "s10202", then the version name with every dot removed, then "999900"; a
        // version name of 3.4.1 gives s10202341999900. It is rebuilt on every call, even when the
        // cache is already filled.
        String channel = "s" + "10202" + DeviceInfo.getInstance().getVersionName().replaceAll("[.]", "") + "999900";
        // Only a null or empty cache triggers the lookup; once a non-empty value is stored, later
        // calls go straight to the log and return.
        if (TextUtils.isEmpty(ApiPaths.channel)) {
            String channelB64 = Utils.getChannelConfig(context);
            String tmpChannel = null;
            if (!TextUtils.isEmpty(channelB64)) {// 如果get到值，就替换默认的
                // new String(byte[]) turns the decoded bytes into text with the platform default
                // charset.
                tmpChannel = new String(Base64.decode(channelB64, Base64.DEFAULT));
                // This store is provisional: the check below always overwrites the field with
                // either the decoded value or the default.
                ApiPaths.channel = tmpChannel;
                DebugLog.logDebug("channel", channelB64);
                DebugLog.logDebug("channel", tmpChannel);
            }
            // Keeps the decoded value only when both strings exceed six characters and agree on
            // everything but their last six. With the default s10202341999900 the shared prefix is
            // s10202341, so s10202341123456 is kept. s10202340123456, a value of six characters or
            // fewer, or no config at all falls back to the default.
            if (!TextUtils.isEmpty(tmpChannel)
                    && !TextUtils.isEmpty(channel)
                    && tmpChannel.length() > 6
                    && channel.length() > 6
                    && tmpChannel
                    .subSequence(0, tmpChannel.length() - 6).toString()
                    .equals(channel.subSequence(0, channel.length() - 6)
                            .toString())) {
                ApiPaths.channel = tmpChannel;
            } else {
                ApiPaths.channel = channel;
            }
        }
        // Logs the chosen channel on every call, whether it was cached or not.
        DebugLog.logDebug("channel", ApiPaths.channel);
        return ApiPaths.channel;
    }
}
