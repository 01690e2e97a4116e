/*
 * Opens the recharge screen that fits the current settings. Only an Activity context is accepted,
 * and a pending login check ends the flow first. The user.recharge.use.h5 constant selects either
 * the H5 product page or the native ProductsActivity. Inside AudioShowActivity the H5 page is
 * played in place with the half-screen URL. A positive requestCode starts the chosen activity for
 * a result.
 */
package com.alsania.utils.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alsania.image.ResourceConstants;
import com.alsania.ui.HtmlProductsActivity;
import com.alsania.ui.ProductsActivity;
import com.alsania.ui.login.LoginListDialogActivity;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.Utils;
import com.bradavio.ui.R;

public class RechargeLauncher {
    /**
     * Both URLs are built once at class initialisation from the same constant and differ only in
     * the half query value.
     */
    public static String productUrl = ResourceConstants.getConstantByKeyAlt("user.app.pay.h5") + "?half=0";
    public static String halfScreenUrl = ResourceConstants.getConstantByKeyAlt("user.app.pay.h5") + "?half=1";

    /**
     * Passing 0 means the screen is started normally rather than for a result.
     */
    public static void openRecharge(Context context) {
        openRechargeForResult(context, 0);
    }

    public static void openRechargeForResult(Context context, int requestCode) {
        if (!(context instanceof Activity)) {
            return;
        }

        // A true return stops the flow here.
        if (LoginListDialogActivity.showLoginIfNeeded((Activity) context)) {
            return;
        }

        if (isH5Enabled()) {
            if (context instanceof AudioShowActivity) {
                AudioShowActivity audioShowActivity = (AudioShowActivity) context;
                audioShowActivity.playUrl(halfScreenUrl);
            } else {
                Intent intent = new Intent(context, HtmlProductsActivity.class);
                intent.putExtra("title", Utils.getResString(R.string.get_money_free));
                intent.putExtra("url", productUrl);
                intent.putExtra("product_page", true);

                // Only a positive code uses startActivityForResult, so 0 or a negative code starts
                // the activity plainly.
                if (requestCode > 0) {
                    ((Activity) context).startActivityForResult(intent, requestCode);
                } else {
                    context.startActivity(intent);
                }
            }
        } else {
            if (requestCode > 0) {
                ((Activity) context).startActivityForResult(new Intent(context, ProductsActivity.class), requestCode);
            } else {
                context.startActivity(new Intent(context, ProductsActivity.class));
            }
        }
    }

    public static boolean isH5Enabled() {
        // Only the exact string "1" enables the H5 page. Any other value, including a missing one,
        // selects ProductsActivity.
        return "1".equals(ResourceConstants.getConstantByKeyAlt("user.recharge.use.h5"));
    }
}
