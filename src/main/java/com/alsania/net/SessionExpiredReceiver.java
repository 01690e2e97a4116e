/*
 * Handles the session-expired broadcast by logging the user out locally and moving them to a login
 * or loading screen. On the matching action it clears the current user and shows any message extra
 * as a toast. It then hides the floating fox, wipes stored login and network-type preferences,
 * updates the session-valid flag, resets unread counts and removes all WebView cookies. A dialogs
 * flag in ShowSelfApp is set afterwards, and while it is set later broadcasts return at once.
 * Last, it starts the next screen when the network is up, and stops two services.
 */
package com.alsania.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.alsania.domain.UnreadBadge;
import com.alsania.show.utils.download.service.PreloadService;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.LoadingActivity;
import com.alsania.ui.ShowSelfApp;
import com.alsania.ui.ShowselfService;
import com.alsania.ui.login.LoginListActivity;
import com.alsania.ui.show.PullStreamActivity;
import com.alsania.utils.PrefsHelper;
import com.alsania.utils.SettingsManager;
import com.alsania.utils.Utils;
import com.alsania.view.FoxFloatManager;

public class SessionExpiredReceiver extends BroadcastReceiver {
    public SessionExpiredReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The action name is matched without regard to case.
        if ("SHOWSELF_SESSION_EXPIRED_ACTION".equalsIgnoreCase(intent.getAction())){
            if (ShowSelfApp.isEnableDialogs())
                return;

            Bundle bundle = intent.getExtras();

            try{
                ServerApi.getInstance().currentUser = null;

                if (bundle != null && bundle.containsKey("message")){
                    if (!ShowSelfApp.isEnableDialogs()){
                        Utils.showToast(context, bundle.getString("message"));
                    }
                }
                FoxFloatManager foxFloatManager = FoxFloatManager.getInstance();
                if (foxFloatManager != null){
                    foxFloatManager.hideFox();
                }
                PrefsHelper.clearLoginInfo(context);
                PrefsHelper.clearNetType(context);
                // The session-valid flag changes only when rapid_sign is absent: error_session
                // present sets it to false, otherwise it is set to true. With rapid_sign present
                // the flag keeps its old value.
                if (bundle.containsKey("rapid_sign") == false) {
                    if (bundle.containsKey("error_session"))
                        SettingsManager.getInstance().setSessionValid(false);
                    else {
                        SettingsManager.getInstance().setSessionValid(true);
                    }
                }
                UnreadBadge.getInstance().resetCounts();
                CookieSyncManager.createInstance(context);
                CookieManager.getInstance().removeAllCookie();
            }
            catch (Exception e) {
                // A failure part way through skips the rest of the cleanup, but setting the flag,
                // the redirect and the service stops still run.
                e.printStackTrace();
            }

            ShowSelfApp.setEnableDialogs(true);

            try {
                if (Utils.isNetworkAvailable(context)){
                    Intent intent_ = new Intent();
                    intent_.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The room id comes from the roomid extra, 0 if absent. When it is 0 and the
                    // current activity is a PullStreamActivity, that room's id is used instead, so
                    // a user logged out while watching room 12 carries roomid 12 to the next
                    // screen.
                    int roomId = bundle.getInt("roomid", 0);

                    if (roomId == 0 && ShowSelfApp.getInstance().getCurrentActivity() instanceof PullStreamActivity){
                        roomId = ((PullStreamActivity)ShowSelfApp.getInstance().getCurrentActivity()).getRoomId();
                    }

                    intent_.putExtra("roomid", roomId);

                    if (bundle.containsKey("skip_to_page")){
                        // skip_to_page 2 opens LoadingActivity and 1 opens LoginListActivity;
                        // without the extra, the login list is the target.
                        switch (bundle.getInt("skip_to_page")){
                            case 2:
                                intent_.setClass(context, LoadingActivity.class);
                                break;
                            case 1:
                                intent_.setClass(context, LoginListActivity.class);
                                break;
                        }
                    }
                    else{
                        intent_.setClass(context, LoginListActivity.class);
                    }
                    Intent killIntent = new Intent();
                    killIntent.setAction("com.alsania.push_down_the_line");
                    context.sendBroadcast(killIntent);
                    context.startActivity(intent_);
                }

                ((BaseActivity)ShowSelfApp.getInstance().getCurrentActivity()).stopRoomVoice();
            }
            catch (Exception e){
                e.printStackTrace();
            }

            // Both services are stopped regardless of the network state or any earlier failure.
            context.stopService(new Intent(context, ShowselfService.class));
            context.stopService(new Intent(context, PreloadService.class));
        }
    }
}
