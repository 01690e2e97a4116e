/*
 * Builds and shows a modal rules dialog whose text has two tappable, coloured ranges, each
 * covering one 《…》 title in the login_rule_content string. Tapping a range opens
 * HtmlDisplayNativeActivity at a page address through openAgreementPage. The exit button only
 * closes the dialog. The agree button closes it and marks the view passed into showLoginRuleDialog
 * as selected, so the caller can read the agreement from that view's selected state. Touching
 * outside the dialog does not close it.
 */
package com.alsania.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alsania.ui.HtmlDisplayNativeActivity;
import com.alsania.ui.R;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.Utils;
import com.alsania.view.DialogHelper;

public class LoginRuleDialog {
    /**
     * v is the caller's view; only the agree button changes it, by setting it to selected.
     */
    public static void showLoginRuleDialog(Activity activity, final View v){
        DialogHelper dialogHelper = new DialogHelper();
        View ruleView = LayoutInflater.from(activity).inflate(R.layout.dialog_login_show_rule, null);
        TextView tvContent = ruleView.findViewById(R.id.tv_rule_content);
        View TvExit = ruleView.findViewById(R.id.tv_rule_exit);
        View TvAgree = ruleView.findViewById(R.id.tv_rule_agree);

        String content = Utils.getResString(R.string.login_rule_content);
        SpannableStringBuilder sp = new SpannableStringBuilder();
        sp.append(content);
        // Each span turns off the underline in updateDrawState, so the link text shows only the
        // colour set by the ForegroundColorSpan.
        ClickableSpan clickableSpan_1 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                String urlUserAgreement = "https://pics.app.example/mobile/legal/userAgreement.html";
                openAgreementPage(activity, urlUserAgreement);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };
        // The first range runs from the first 《 up to and including the first 》. For example, in
        // "x《ab》y《c》" this gives start 1 and end 5, which covers 《ab》.
        int startIndex_1 = content.indexOf("《");
        int endIndex_1 = content.indexOf("》") + 1;
        sp.setSpan(clickableSpan_1, startIndex_1, endIndex_1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvContent.setText(sp);
        sp.setSpan(new ForegroundColorSpan(Color.parseColor("#e75567")), startIndex_1, endIndex_1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ClickableSpan clickableSpan_2 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                String urlPrivacyPolicy = "https://pics.app.example/mobile/legal/privacyPolicy.html";
                openAgreementPage(activity, urlPrivacyPolicy);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };
        // The second range is found by searching past the first range. In "x《ab》y《c》" the search
        // for 《 starts at 6 and finds it at 6, and the closing 》 is at 8, so the end is 9.
        int startIndex_2 = content.indexOf("《", endIndex_1+1);
        int endIndex_2 = content.indexOf("》", endIndex_1)+1;
        sp.setSpan(clickableSpan_2, startIndex_2, endIndex_2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.setSpan(new ForegroundColorSpan(Color.parseColor("#e75567")), startIndex_2, endIndex_2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is what passes taps on the text to the ClickableSpans; without it the
        // two ranges would not respond.
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        tvContent.setText(sp);
        // A highlight colour of 0 is fully transparent, so a tapped range does not flash a
        // background.
        tvContent.setHighlightColor(0);

        TvExit.setOnClickListener(view -> closeRuleDialog(dialogHelper, view));
        TvAgree.setOnClickListener(view -> agreeAndCloseRuleDialog(dialogHelper, v, view));

        // Turning off touch-outside cancel forces the user to choose exit or agree.
        dialogHelper.setTouchOutsideCancelable(false);
        // Shows the view centred, sized from 275 dp and 152 dp converted to pixels by
        // DensityUtils.
        dialogHelper.showDialog(activity, ruleView, 1f , Gravity.CENTER,
                DensityUtils.dp2px(275f), DensityUtils.dp2px(152f), 0, R.style.dialog);
    }

    /**
     * Used for both pages: the parameter holds whichever address the tapped span passes in. The
     * page opens with the title extra, currentType 2 and that address.
     */
    public static void openAgreementPage(Activity activity, String urlUserAgreement){
        Intent intent = new Intent(activity, HtmlDisplayNativeActivity.class);
        intent.putExtra("title", "条款");
        intent.putExtra("currentType", 2);
        intent.putExtra("url", urlUserAgreement);
        activity.startActivity(intent);
    }

    private static void closeRuleDialog(DialogHelper dialogHelper, View v){
        dialogHelper.dismissIfAttached();
    }

    /**
     * Dismisses the dialog first, then sets the caller's view to selected; the exit path skips
     * that second step.
     */
    private static void agreeAndCloseRuleDialog(DialogHelper dialogHelper, View v, View view){
        dialogHelper.dismissIfAttached();
        v.setSelected(true);
    }
}
