/*
 * Sets the status bar colour or a darkened colour, makes the bar transparent or translucent black
 * with the layout drawn beneath it, sizes placeholder and title views to the bar height, and
 * switches the icon colour. All of this works through window flags and the decor view's system UI
 * visibility bits. Each step reads and rewrites those bits, so later calls keep the bits set
 * earlier. Most public methods are aliases of a few core methods.
 */
package com.alsania.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏: colour, translucency and icon colour of the status bar.
 *
 * The forms taking (Activity, boolean) ask for dark status bar icons; a true flag also lets the
 * content draw under a transparent status bar. They return whether the platform can show dark
 * icons (API 23 and up), so callers pick a dark bar colour otherwise.
 *
 * The forms taking (Activity, View, int, boolean) draw the content under a transparent status bar
 * and give the view (a placeholder at the top of the layout) the status bar height and the colour
 * resource; the flag asks for dark icons unless the name says Light (dark icons) or Dark (light
 * icons).
 */
public class StatusBarUtils {

    public static int getStatusBarHeight() {
        Resources resources = Resources.getSystem();
        // The height is looked up by name in the framework resources; when it is not found the
        // result is 0, and views sized from it collapse.
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    public static boolean isSupported() {
        // API 23 (M) is the first level with a light status bar, which means dark icons.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    // ---------------------------------------------------------------- 状态栏颜色

    /**
     * @param alpha 0 to 255, how far the colour is darkened towards black
     */
    public static void setStatusBarColor(Activity activity, int color, int alpha) {
        Window window = activity.getWindow();
        // setStatusBarColor takes effect only with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and the
        // translucent flag cleared.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Layout flags are left as they are, so content that was set earlier to draw under the bar
        // still does.
        window.setStatusBarColor(darken(color, alpha));
    }

    public static void setStatusBarColor(Activity activity, int color) {
        setStatusBarColor(activity, color, 0);
    }

    public static void setColor(Activity activity, int color) {
        setStatusBarColor(activity, color, 0);
    }

    private static int darken(int color, int alpha) {
        if (alpha == 0) {
            return color;
        }
        // Each channel is scaled towards black and alpha is kept: RGB 200, 100, 50 with alpha 51
        // gives a factor of 0.8 and RGB 160, 80, 40, while alpha 255 gives black.
        float a = 1 - alpha / 255f;
        int red = (int) (Color.red(color) * a + 0.5);
        int green = (int) (Color.green(color) * a + 0.5);
        int blue = (int) (Color.blue(color) * a + 0.5);
        return Color.argb(Color.alpha(color), red, green, blue);
    }

    // ---------------------------------------------------------------- 透明状态栏

    /**
     * The content draws under a status bar of black at the given alpha; offsetView, when given, is
     * moved down by the status bar height.
     */
    public static void setTranslucentForImageView(Activity activity, int alpha, View offsetView) {
        setImmersiveLayout(activity, true);
        // This is set after setImmersiveLayout has made the bar transparent; alpha 0 keeps it
        // transparent and 255 makes it solid black.
        activity.getWindow().setStatusBarColor(Color.argb(alpha, 0, 0, 0));
        if (offsetView != null) {
            ViewGroup.LayoutParams params = offsetView.getLayoutParams();
            // Only margin-based layout params move the view, and each call adds the height again,
            // so calling twice doubles the offset.
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) params).topMargin += getStatusBarHeight();
                offsetView.setLayoutParams(params);
            }
        }
    }

    public static void setTranslucent(Activity activity, int alpha, View offsetView) {
        setTranslucentForImageView(activity, alpha, offsetView);
    }

    public static void setTranslucentStatusBar(Activity activity, int alpha, View offsetView) {
        setTranslucentForImageView(activity, alpha, offsetView);
    }

    /**
     * Despite its name, this form takes an alpha, not a colour, and makes the bar translucent
     * black.
     */
    public static void setStatusBarColor(Activity activity, int alpha, View offsetView) {
        setTranslucentForImageView(activity, alpha, offsetView);
    }

    /**
     * Takes an alpha, like the View form of setStatusBarColor above.
     */
    public static void setColor(Activity activity, int alpha, View offsetView) {
        setTranslucentForImageView(activity, alpha, offsetView);
    }

    public static void setStatusBarTranslucent(Activity activity) {
        setTranslucentForImageView(activity, 0, null);
    }

    /**
     * The content draws under a transparent status bar; statusBarView, when given, takes the
     * status bar height.
     */
    public static void initStatusBar(Activity activity, View statusBarView) {
        // Alpha 0 gives a fully transparent bar with the layout drawn beneath it.
        setTranslucentForImageView(activity, 0, null);
        if (statusBarView != null) {
            setHeight(statusBarView);
        }
    }

    public static void initStatusBar(Activity activity) {
        initStatusBar(activity, null);
    }

    public static void setStatusBar(Activity activity, View statusBarView) {
        initStatusBar(activity, statusBarView);
    }

    public static void applyStatusBarStyle(Activity activity, View statusBarView) {
        initStatusBar(activity, statusBarView);
    }

    public static void setupStatusBar(Activity activity, View statusBarView) {
        initStatusBar(activity, statusBarView);
    }

    /**
     * Pads the title bar by the status bar height, for layouts drawn under the status bar.
     */
    public static void adjustTitleBar(Activity activity, View titleBar) {
        // The padding grows by the bar height on each call, so calling twice pads twice.
        titleBar.setPadding(titleBar.getPaddingLeft(), titleBar.getPaddingTop() + getStatusBarHeight(),
                titleBar.getPaddingRight(), titleBar.getPaddingBottom());
        ViewGroup.LayoutParams params = titleBar.getLayoutParams();
        // Only a fixed height grows; match_parent and wrap_content are negative values and keep
        // their meaning.
        if (params != null && params.height > 0) {
            params.height += getStatusBarHeight();
            titleBar.setLayoutParams(params);
        }
    }

    private static void setHeight(View statusBarView) {
        ViewGroup.LayoutParams params = statusBarView.getLayoutParams();
        // Without layout params, for example before the view is attached, the height is left as it
        // is.
        if (params != null) {
            params.height = getStatusBarHeight();
            statusBarView.setLayoutParams(params);
        }
    }

    private static void setImmersiveLayout(Activity activity, boolean immersive) {
        Window window = activity.getWindow();
        // Uses the same flag pair as setStatusBarColor, so a colour can be set afterwards.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        View decor = window.getDecorView();
        // Starts from the current bits, so the icon colour and other flags survive.
        int flags = decor.getSystemUiVisibility();
        if (immersive) {
            // LAYOUT_FULLSCREEN puts content under the bar; LAYOUT_STABLE keeps the insets fixed
            // when the bars show or hide.
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            // The non-immersive path keeps whatever bar colour is already set.
            flags &= ~(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        decor.setSystemUiVisibility(flags);
    }

    private static boolean setDarkIcons(Activity activity, boolean dark) {
        if (!isSupported()) {
            return false;
        }
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        // LIGHT_STATUS_BAR marks a light bar, so setting it gives dark icons and clearing it gives
        // light icons.
        flags = dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decor.setSystemUiVisibility(flags);
        return true;
    }

    // ---------------------------------------------------------------- 状态栏文字颜色

    public static boolean setLightStatusBar(Activity activity, boolean immersive) {
        // Layout comes first and icons second; each rewrites the same visibility bits from their
        // current value, so neither undoes the other.
        setImmersiveLayout(activity, immersive);
        return setDarkIcons(activity, true);
    }

    /**
     * This method and every other boolean form below ask for dark icons, whatever their names say.
     */
    public static boolean setStatusBarLightMode(Activity activity, boolean immersive) {
        return setLightStatusBar(activity, immersive);
    }

    public static boolean setStatusBarMode(Activity activity, boolean immersive) {
        return setLightStatusBar(activity, immersive);
    }

    public static boolean setStatusBarDarkText(Activity activity, boolean immersive) {
        return setLightStatusBar(activity, immersive);
    }

    public static boolean setDarkMode(Activity activity, boolean immersive) {
        return setLightStatusBar(activity, immersive);
    }

    public static boolean setLightMode(Activity activity, boolean immersive) {
        return setLightStatusBar(activity, immersive);
    }

    public static boolean setImmersive(Activity activity, boolean immersive) {
        return setLightStatusBar(activity, immersive);
    }

    public static boolean setupStatusBar(Activity activity, boolean immersive) {
        return setLightStatusBar(activity, immersive);
    }

    // ---------------------------------------------------------------- 占位状态栏

    public static void setStatusBarColor(Activity activity, View statusBarView, int colorRes, boolean darkIcons) {
        // A null activity does nothing; a null view still gets the layout and icon changes.
        if (activity == null) {
            return;
        }
        // The placeholder view shows the colour, while the window's own bar stays transparent.
        setImmersiveLayout(activity, true);
        if (statusBarView != null) {
            setHeight(statusBarView);
            statusBarView.setBackgroundResource(colorRes);
        }
        setDarkIcons(activity, darkIcons);
    }

    public static void setStatusBarBackground(Activity activity, View statusBarView, int colorRes, boolean darkIcons) {
        setStatusBarColor(activity, statusBarView, colorRes, darkIcons);
    }

    public static void setStatusBarBackgroundWithIcons(Activity activity, View statusBarView, int colorRes, boolean darkIcons) {
        setStatusBarColor(activity, statusBarView, colorRes, darkIcons);
    }

    public static void setStatusBarOverlay(Activity activity, View statusBarView, int colorRes, boolean darkIcons) {
        setStatusBarColor(activity, statusBarView, colorRes, darkIcons);
    }

    public static void setStatusBarSolid(Activity activity, View statusBarView, int colorRes, boolean darkIcons) {
        setStatusBarColor(activity, statusBarView, colorRes, darkIcons);
    }

    public static void setStatusBarLight(Activity activity, View statusBarView, int colorRes, boolean immersive) {
        // The last boolean is not read; the icons are always dark.
        setStatusBarColor(activity, statusBarView, colorRes, true);
    }

    public static void applyLightStatusBar(Activity activity, View statusBarView, int colorRes, boolean immersive) {
        setStatusBarColor(activity, statusBarView, colorRes, true);
    }

    public static void setStatusBarDark(Activity activity, View statusBarView, int colorRes, boolean immersive) {
        // The last boolean is not read; the icons are always light.
        setStatusBarColor(activity, statusBarView, colorRes, false);
    }

    public static void applyDarkStatusBar(Activity activity, View statusBarView, int colorRes, boolean immersive) {
        setStatusBarColor(activity, statusBarView, colorRes, false);
    }
}
