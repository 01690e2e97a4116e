/*
 * Builds the supervision dialogs from one shared layout and decides when they appear. The close
 * dialog and the time-limit dialog share the static dialog field. Each of their show calls first
 * dismisses any dialog that is already showing, and dismissDialog tears the dialog down and clears
 * the field. The entry dialog uses its own local helper and is gated by JuvenileConfig thresholds,
 * the user's auth state and credit, and a once-per-day record kept in JuvenileTimeStore. All three
 * show methods turn off cancel and touch-outside cancel before showing. isInRestrictedHours
 * compares the current hour with the configured window.
 */
package com.alsania.ui.juvenile.guard;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsania.domain.UserInfo;
import com.alsania.image.ResourceConstants;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.HtmlDisplayActivity;
import com.alsania.ui.R;
import com.alsania.ui.ShowSelfApp;
import com.alsania.ui.juvenile.activity.JuvenileChangePasswordActivity;
import com.alsania.ui.juvenile.activity.JuvenileStateActivity;
import com.alsania.utils.PrefsHelper;
import com.alsania.utils.Utils;
import com.alsania.view.DialogHelper;

import java.util.Date;

public class JuvenileDialogHelper {

    /**
     * Holds the close or time-limit dialog that is currently tracked, so that a later show call or
     * dismissDialog can reach it. It is null when no dialog is tracked.
     */
    private static DialogHelper dialog;

    /**
     * Does nothing when no dialog is tracked. Otherwise the field is cleared even if the dialog
     * was already hidden, so the next show starts fresh.
     */
    public static void dismissDialog(){
        if(null != dialog){
            if(dialog.isShowing()){
                dialog.dismissIfAttached();
            }
            dialog = null;
        }
    }

    /**
     * 显示敏感关闭的提示框
     */
    public static void showCloseDialog(final int type){
        // The dialog attaches to whatever activity the app reports as current, not to one passed
        // in by the caller.
        final Activity activity = ShowSelfApp.getInstance().getCurrentActivity();
        if(null != dialog && dialog.isShowing()){
            dialog.dismissIfAttached();
        }
        dialog = new DialogHelper();
        dialog.setCancelable(false);
        dialog.setTouchOutsideCancelable(false);
        View contentView = View.inflate(activity, R.layout.juvenile_dialog_layout, null);
        // Hiding the dismiss button and its divider leaves the action button as the only control.
        contentView.findViewById(R.id.view_divider_line).setVisibility(View.GONE);
        contentView.findViewById(R.id.tv_dismiss).setVisibility(View.GONE);
        TextView textPrompt = (TextView)contentView.findViewById(R.id.tv_prompt);
        // The prompt is filled with the last hour first and the first hour second. For example,
        // lastHour 22 and firstHour 6 fill its two placeholders as 22, then 6.
        textPrompt.setText(
                String.format(
                        activity.getString(R.string.juvenile_close_prompt),
                        JuvenileConfig.getLastHour(), JuvenileConfig.getFirstHour()
                )
        );
        TextView textAction = (TextView)contentView.findViewById(R.id.tv_action);
        textAction.setText(type == 2? R.string.juvenile_relieve_juvenile1 : R.string.juvenile_close_juvenile);
        contentView.findViewById(R.id.tv_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // Type 2 opens the web page for releasing the mode, using the id-card unbind URL.
                // Any other type opens JuvenileStateActivity. This listener does not dismiss the
                // dialog, so it stays up.
                if(type == 2) {
                    intent = new Intent(activity, HtmlDisplayActivity.class);
                    intent.putExtra("title",activity.getString(R.string.juvenile_relieve_juvenile));
                    intent.putExtra("url", ResourceConstants.getIdcardUnbindValidUrl());
                    intent.putExtra("type", 0);
                    intent.putExtra("bindState",2);
                } else {
                    intent = new Intent(activity, JuvenileStateActivity.class);
                }
                activity.startActivity(intent);
            }
        });
        dialog.showDialog(activity, contentView, 1.0f,
                Gravity.CENTER, LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                R.style.anim_sclae_inout_style, R.style.dialog);
    }

    /**
     * 显示进入敏感模式的提示框
     */
    public static void showEnterDialog(final BaseActivity activity){
        if(Utils.isJuvenileMode()){
            return;
        }
        UserInfo userInfo = PrefsHelper.loadLoginUser(activity);
        // Users with auth state 1 or 2 are skipped, and so are users whose credit reaches the
        // configured minimum. When the minimum is unset (0), any credit of 0 or more skips the
        // dialog.
        if(!JuvenileConfig.isSupervisionEnabled() || userInfo.getAuthState() == 1 || userInfo.getAuthState() == 2 || userInfo.getCredit() >= JuvenileConfig.getMinCredit()){
            return;
        }
        // This check must come last. It records today's date as a side effect, so the date is
        // saved only when the dialog is really about to show.
        if(JuvenileTimeStore.checkEnterDialogShownToday(userInfo.getUid())){
            return;
        }
        // This is a local helper, not the shared field, so dismissDialog and the other show
        // methods leave this dialog alone. Both of its buttons dismiss it.
        final DialogHelper helper = new DialogHelper();
        helper.setCancelable(false);
        helper.setTouchOutsideCancelable(false);
        View contentView = View.inflate(activity, R.layout.juvenile_dialog_layout, null);

        contentView.findViewById(R.id.tv_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, JuvenileStateActivity.class);
                activity.startActivity(intent);
                helper.dismissIfAttached();
            }
        });
        contentView.findViewById(R.id.tv_dismiss).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helper.dismissIfAttached();
            }
        });
        helper.showDialog(activity, contentView, 1.0f,
                Gravity.CENTER, LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                R.style.anim_sclae_inout_style, R.style.dialog);
    }

    /**
     * 显示时间限制的提示框
     */
    public static void showTimeLimitDialog(final int type){
        final Activity activity = ShowSelfApp.getInstance().getCurrentActivity();
        if(null != dialog && dialog.isShowing()){
            dialog.dismissIfAttached();
        }
        dialog = new DialogHelper();
        dialog.setCancelable(false);
        dialog.setTouchOutsideCancelable(false);
        View contentView = View.inflate(activity, R.layout.juvenile_dialog_layout, null);
        contentView.findViewById(R.id.view_divider_line).setVisibility(View.GONE);
        contentView.findViewById(R.id.tv_dismiss).setVisibility(View.GONE);
        TextView textPrompt = (TextView)contentView.findViewById(R.id.tv_prompt);
        textPrompt.setText(
                String.format(
                        activity.getString(type == 2 ? R.string.juvenile_time_limit_prompt1 : R.string.juvenile_time_limit_prompt),
                        JuvenileConfig.getMaxMins()
                )
        );
        TextView textAction = (TextView)contentView.findViewById(R.id.tv_action);
        textAction.setText(type == 2? R.string.juvenile_relieve_juvenile : R.string.input_password);
        contentView.findViewById(R.id.tv_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                if(type == 2 ){
                    intent = new Intent(activity, HtmlDisplayActivity.class);
                    intent.putExtra("title",activity.getString(R.string.juvenile_relieve_juvenile));
                    intent.putExtra("url", ResourceConstants.getIdcardUnbindValidUrl());
                    intent.putExtra("type", 0);
                    intent.putExtra("bindState",2);
                }else{
                    // For any other type, the user goes to the password screen with clearTimeLimit
                    // set. Either branch then dismisses and clears the tracked dialog.
                    intent = new Intent(activity, JuvenileChangePasswordActivity.class);
                    intent.putExtra("clearTimeLimit", true);
                }
                activity.startActivity(intent);
                dialog.dismissIfAttached();
                dialog = null;
            }
        });
        dialog.showDialog(activity, contentView, 1.0f,
                Gravity.CENTER, LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                R.style.anim_sclae_inout_style, R.style.dialog);
    }

    public static boolean isInRestrictedHours(){
        Date date = new Date();
        // Both hours being 0 means no window is configured, so no hour is restricted. Otherwise
        // the allowed span runs from firstHour inclusive to lastHour exclusive. With 6 and 22,
        // hours 0 to 5 and 22 to 23 are restricted, and hours 6 to 21 are not.
        if(JuvenileConfig.getFirstHour() == 0 && JuvenileConfig.getLastHour() == 0){
            return false;
        }
        return date.getHours() < JuvenileConfig.getFirstHour() || date.getHours() >= JuvenileConfig.getLastHour();
    }
}
