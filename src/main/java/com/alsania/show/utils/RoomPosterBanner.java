/*
 * Drives the room's web banner, a CircleWebView, together with a paging strip of poster images,
 * keeping both tied to one ordered list of ActivityInfo. attach must run first: it inflates the
 * layout into the given ConstraintLayout and binds both views. setPosters then rebuilds the pages
 * and loads the first entry's appUrl into the web view. Each page change loads the selected
 * entry's page and either shows the web banner or gives it a short bounce. updatePosters edits the
 * same list in place from a JSON diff and calls setPosters again, while BannerWebViewClient routes
 * the web view's links using the posterId and posterLink of the entry last selected.
 */
package com.alsania.show.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.alsania.image.ImageLoader;
import com.alsania.analytics.EventBuilder;
import com.alsania.analytics.EventType;
import com.alsania.analytics.Tracker;
import com.alsania.domain.ActivityInfo;
import com.alsania.show.adapter.PosterPagerAdapter;
import com.alsania.show.view.ShowPosterScrollableViewPager;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.SchemeIntentFactory;
import com.alsania.utils.Utils;
import com.alsania.view.CircleWebView;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.bradavio.ui.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RoomPosterBanner implements GlobalMsgObserver {

    private AudioShowActivity activity;
    private Context appContext;
    private ConstraintLayout container;
    private CircleWebView webBanner;
    private ShowPosterScrollableViewPager viewPager;
    /**
     * True while the web banner counts as shown; it becomes true at the start of showBanner but
     * becomes false only after the exit animation ends.
     */
    private boolean posterShown;
    /**
     * Holds a reference to the list passed to setPosters; updatePosters and clear change that same
     * list.
     */
    private List<ActivityInfo> posters;
    private List<View> posterViews;
    public PosterPagerAdapter adapter;
    /**
     * posterId and posterLink belong to the entry whose page was last selected; the web client
     * uses them for tracking and for clickPoster links.
     */
    private int posterId;
    private String posterLink;
    /**
     * The turn time from the last setPosters call, kept so updatePosters can rebuild with the same
     * value.
     */
    private int turnTime;
    /**
     * The appUrl as given, before the activity and roomid parameters are appended; refreshPoster
     * compares against it.
     */
    private String currentUrl;
    private Animation showAnimation;
    private Animation hideAnimation;
    /**
     * enterReady and exitReady are false while the first or second half of the bounce runs, so a
     * new bounce does not start over one in progress.
     */
    private boolean enterReady = true;
    private boolean exitReady = true;
    /**
     * When true, page changes hide the web banner instead of showing it.
     */
    private boolean hidden;

    public RoomPosterBanner(AudioShowActivity activity) {
        this.activity = activity;
        appContext = this.activity.getApplicationContext();
        register();
    }

    /**
     * Creates the bounce pair on first use. showAnimation moves the web banner 40dp down over 100
     * ms and, when it ends, starts hideAnimation, which moves it from 40dp back to 0. Together
     * they form one short downward nudge; enterReady is restored after the first half and
     * exitReady after the second.
     */
    private void initAnimations() {
        if (showAnimation == null) {
            showAnimation = new TranslateAnimation(0, 0,
                    0, DensityUtils.dip2px(appContext, 40));
            showAnimation.setDuration(100);
            showAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    enterReady = true;
                    webBanner.startAnimation(hideAnimation);
                    exitReady = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }

        if (hideAnimation == null) {
            hideAnimation = new TranslateAnimation(0, 0,
                    DensityUtils.dip2px(appContext, 40), 0);
            hideAnimation.setDuration(100);
            hideAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    exitReady = true;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    private void bindViews(View view) {
        // The container passed to attach is itself set to GONE here and stays hidden until
        // setVisible(true).
        container.setVisibility(View.GONE);
        webBanner = view.findViewById(R.id.wv_show_banner);
        viewPager = view.findViewById(R.id.vp_show_banner);
    }

    /**
     * Appends one FIT_XY image page for the entry to posterViews, so posterViews must already be a
     * fresh list. Tapping the image logs postType 2 and toggles the web banner instead of opening
     * a link.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void addPosterView(ActivityInfo info) {
        ImageView imageView = new ImageView(activity);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        ImageLoader.getInstance(activity).displayImage(info.getImage(), imageView);
        imageView.setTag(info);
        imageView.setBackgroundResource(TextUtils.isEmpty(info.getImage()) ? 0 : R.color.room_banner_poster_placeholder);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityInfo posterInfo = (ActivityInfo) v.getTag();
                Tracker.getInstance().track(EventBuilder.create()
                        .withCategory("Banner").withPage("RoomHome").withAction("Poster").withType(EventType.Click)
                        .withParam("posterId", posterInfo.getId()).withParam("postType", 2).build());
                if (posterShown) {
                    hideBanner();
                } else {
                    showBanner();
                }
            }
        });
        posterViews.add(imageView);
    }

    /**
     * 垂直轮播海报请求
     */
    private void loadWebPoster(WebView webView, String url) {
        // currentUrl keeps the bare URL so refreshPoster can match it against refresh requests.
        currentUrl = url;
        String actParam = "";
        String roomParam = "&roomid=" + activity.getRoomId();
        // The separator depends on whether the URL already has a query: a bare path gets
        // ?activity=…&roomid=…, and a path ending in ?a=1 gets &activity=…&roomid=….
        if (url.contains("?")) {
            actParam = "&activity=";
        } else {
            actParam = "?activity=";
        }
        url = url + actParam + Utils.getActivityParam(activity) + roomParam;

        // Background colour 0 is fully transparent, so the layout behind the web view shows
        // through.
        webView.getView().setBackgroundColor(0);
        webView.loadUrl(url);
        // The settings and listeners are applied after loadUrl, and again on every call, to the
        // same web view.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.getSettings().setTextZoom(100);
        // Downloads are not handled inside the banner; the URL is passed to an ACTION_VIEW intent
        // instead.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String disposition, String mimetype, long length) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                activity.startActivity(intent);
            }
        });
        webView.setWebViewClient(new BannerWebViewClient());
    }

    // 先移除同ID海报，再按排序值插入
    private void insertPoster(ActivityInfo info) {
        // An empty list takes the entry directly, since the id and order scans below need existing
        // items.
        if (posters.size() == 0) {
            posters.add(info);
            return;
        }
        for (int i = 0; i < posters.size(); i++) {
            if (posters.get(i).getId() == info.getId()) {
                posters.remove(i);
                break;
            }
        }

        int i;
        // Scans from the end for the last entry whose displayOrder is at least the new one's and
        // inserts right after it. This keeps a list that is already in descending order sorted,
        // with the new entry placed after any equal ones. Example: orders [9,5,2] with a new 5
        // stop at index 1, giving [9,5,5,2].
        for (i = posters.size() - 1; i >= 0; i--) {
            if (info.getDisplayOrder() <= posters.get(i).getDisplayOrder()) {
                posters.add(i + 1, info);
                break;
            }
        }

        // i reaches -1 only when every remaining entry has a lower order, so the new entry goes to
        // the front; a new 10 into [9,5,2] gives [10,9,5,2].
        if (i == -1) {
            posters.add(0, info);
        }
    }

    private void showBanner() {
        // Does nothing when there are no posters or while posterShown is still true, which
        // includes the time an exit animation is running.
        if (posters == null || posters.size() == 0 || posterShown) {
            return;
        }

        // Reloads the current page each time the banner is shown again.
        webBanner.reload();
        webBanner.setVisibility(View.VISIBLE);
        posterShown = true;

        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.bottom_enter);
        webBanner.startAnimation(animation);
    }

    private void hideBanner() {
        // posterShown is cleared only in onAnimationEnd, so the banner counts as shown until the
        // exit animation finishes.
        if (!posterShown) {
            return;
        }

        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.bottom_exit);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                webBanner.setVisibility(View.INVISIBLE);
                posterShown = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        webBanner.startAnimation(animation);
    }

    public void attach(ConstraintLayout constraintLayout) {
        this.container = constraintLayout;
        View view = LayoutInflater.from(activity)
                .inflate(R.layout.room_poster_banner_layout, constraintLayout, true);
        bindViews(view);
    }

    /**
     * 刷新服务器海报
     */
    public void refreshPoster(String url, String param) {
        // Runs only when poster pages exist, the container is on screen and the URL matches the
        // loaded poster's bare appUrl; setPosters must already have set posterViews and
        // currentUrl. param is inserted as it is, so param 1 runs javascript:refresh(1).
        if (posterViews.size() > 0 && container.isShown() && currentUrl.equals(url)) {
            if (TextUtils.isEmpty(param)) {
                webBanner.loadUrl("javascript:refresh()");
            } else {
                webBanner.loadUrl("javascript:refresh(" + param + ")");
            }
        }
    }

    /**
     * 设置默认海报
     */
    public void setPosters(List<ActivityInfo> posters, int takeTurnTime) {
        // The list must be non-null: it is stored by reference, and size() is read before any null
        // check.
        this.posters = posters;
        this.turnTime = takeTurnTime;
        this.viewPager.setTime(takeTurnTime * 1000);

        // Visibility is set here directly, with no animation: the banner is shown when there is
        // any poster and hidden is false.
        if (this.posters.size() != 0 && !hidden) {
            webBanner.setVisibility(View.VISIBLE);
            posterShown = true;
        } else {
            webBanner.setVisibility(View.INVISIBLE);
            posterShown = false;
        }

        // 顶部海报为webview，执行webview初始化
        if (this.posters != null && this.posters.size() > 0) {
            // The web banner starts on the first entry; page selection replaces it later.
            loadWebPoster(webBanner, this.posters.get(0).getAppUrl());
            posterLink = this.posters.get(0).getRefBannerHtml();
            posterId = this.posters.get(0).getId();
        }


        // 底部轮播海报为常用ViewPager
        posterViews = new ArrayList<>();
        // The previous adapter and pages are dropped before rebuilding, so each call yields
        // exactly one or two copies of the list.
        viewPager.setAdapter(null);
        viewPager.removeAllViews();
        if (this.posters != null && this.posters.size() > 0) {
            int size = this.posters.size();
            for (int i = 0; i < size; i++) {
                addPosterView(this.posters.get(i));
            }

            // Two or more posters are added a second time, doubling the pages; one poster stays a
            // single page.
            if (posterViews.size() > 1) {
                //创建第二屏海报View
                for (int i = 0; i < size; i++) {
                    addPosterView(this.posters.get(i));
                }
            }
        }
        adapter = new PosterPagerAdapter(posterViews);
        viewPager.setAdapter(adapter);
        // Starts at 500 times the page count, an exact multiple of it; with 6 pages that is 3000,
        // which onPageSelected maps back to entry 0.
        viewPager.setCurrentPage(posterViews.size() * 500, 1);
        viewPager.startAutoScroll();
        viewPager.setOnPageChangeListener(new ShowPosterScrollableViewPager.OnPageChangeListener() {

            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @Override
            public void onPageSelected(int pos) {
                // Maps a page index to a list entry: the index is taken modulo the page count,
                // then the second copy is folded onto the first. With 3 posters and 6 pages, page
                // 3004 gives 4, then 4 - 3 = 1, the second entry. With one page both steps yield
                // 0.
                int length = posterViews.size();
                pos = pos % length;
                int half = posterViews.size() / 2;
                if (pos >= half) {
                    pos -= half;
                }

                // The bounds check keeps the folded index inside the current list before it is
                // read.
                if (pos < posters.size()) {
                    // 滑动时海报为webview，执行webview更新数据
                    loadWebPoster(webBanner, posters.get(pos).getAppUrl());
                    posterLink = posters.get(pos).getRefBannerHtml();
                    posterId = posters.get(pos).getId();
                }

                if (!hidden) {
                    // If the banner is not shown, any bounce in progress is cancelled and both
                    // flags are reset before showBanner runs its enter animation.
                    if (!posterShown) {
                        if (!enterReady || !exitReady) {
                            webBanner.clearAnimation();
                            exitReady = true;
                            enterReady = true;
                        }
                        showBanner();
                    } else {
                        // If the banner is shown, the bounce plays only when neither half is
                        // running, and enterReady stays false until the first half ends.
                        initAnimations();
                        if (enterReady && exitReady) {
                            webBanner.startAnimation(showAnimation);
                            enterReady = false;
                        }
                    }
                } else {
                    // While hidden is set, each page change applies the hide again.
                    setHidden(true);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Applies the hidden state again after the rebuild.
        if (hidden) {
            setHidden(true);
        }
    }

    /**
     * 更新海报
     */
    public void updatePosters(JSONObject postersObj) {
        if (postersObj == null) {
            return;
        }

        // Creates a list if setPosters never ran, so the additions below have somewhere to go.
        if (posters == null) {
            posters = new ArrayList<>();
        }
        // Auto-scroll stops during the edit; the setPosters call at the end starts it again.
        viewPager.stopAutoScroll();

        JSONArray subPosters = postersObj.optJSONArray("subPosters");
        List<Integer> subs = new ArrayList<>();
        for (int i = 0; subPosters != null && i < subPosters.length(); i++) {
            subs.add(subPosters.optInt(i));
        }

        // Every entry whose id appears in subPosters is removed, including repeated ids. The
        // removal goes through the iterator, so the list does not change under a running index.
        for (int i = 0; i < subs.size(); i++) {
            int id = subs.get(i);
            Iterator iterator = posters.iterator();
            while (iterator.hasNext()) {
                ActivityInfo info = (ActivityInfo) iterator.next();
                if (info.getId() == id) {
                    iterator.remove();
                }
            }
        }

        JSONArray addPosters = postersObj.optJSONArray("addPosters");
        List<ActivityInfo> adds = new ArrayList<>();
        for (int i = 0; addPosters != null && i < addPosters.length(); i++) {
            JSONObject posterObj = addPosters.optJSONObject(i);
            adds.add(ActivityInfo.fromJson(posterObj));
        }

        for (int i = 0; i < adds.size(); i++) {
            ActivityInfo info = adds.get(i);
            ArrayList<Integer> includedRooms = info.getIncludedRooms();
            // Room filter: a non-empty includedRooms keeps the entry only when it lists this room.
            // Otherwise a non-empty excludedRooms drops the entry when it lists this room, and
            // with both lists empty the entry is kept. Example for room 7: included [3,7] keeps
            // it, while included [] with excluded [7] skips it.
            if (includedRooms.size() > 0) {
                boolean contains = false;
                for (int j = 0; j < includedRooms.size(); j++) {
                    if (includedRooms.get(j).intValue() == activity.getRoomId()) {
                        contains = true;
                        break;
                    }
                }

                if (!contains) {
                    continue;
                }
            } else {
                ArrayList<Integer> excludeRooms = info.getExcludedRooms();
                if (excludeRooms.size() > 0) {
                    boolean contains = false;
                    for (int j = 0; j < excludeRooms.size(); j++) {
                        if (excludeRooms.get(j) == activity.getRoomId()) {
                            contains = true;
                            break;
                        }
                    }
                    if (contains) {
                        continue;
                    }
                }
            }

            // insertPoster replaces any entry with the same id, so an added poster that already
            // exists moves to its new order position.
            insertPoster(info);
        }

        // Rebuilds the web banner and the pages from the edited list with the stored turn time.
        setPosters(posters, this.turnTime);
    }

    public void setVisible(boolean visible) {
        container.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setHidden(boolean hidden) {
        // The flag is stored before the animation starts, so page changes during the animation
        // already see the new state.
        this.hidden = hidden;
        if (hidden) {
            hideBanner();
        } else {
            showBanner();
        }
    }

    @Override
    public void clear() {
        // Empties the list in place, so the list the caller passed in is emptied too; the pager
        // pages stay as they are.
        if (posters != null) {
            posters.clear();
        }
        if (webBanner != null) {
            webBanner.setVisibility(View.INVISIBLE);
        }
        posterShown = false;
        hidden = false;
    }

    @Override
    public void release() {
        if (viewPager != null) {
            viewPager.destroy();
        }
    }

    /**
     * Routes every navigation inside the web banner. shouldOverrideUrlLoading always returns true,
     * so the web view never loads a URL on its own, and ordinary URLs are loaded explicitly.
     */
    public class BannerWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
            super.onPageStarted(webView, url, bitmap);
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
        }

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
            // Any SSL error cancels that load.
            sslErrorHandler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every intercepted URL is logged with the selected posterId before routing.
            Tracker.getInstance().track(EventBuilder.create()
                    .withCategory("Banner").withPage("RoomHome").withAction("ExPoster").withType(EventType.Click)
                    .withParam("url", url).withParam("postId", posterId).withParam("postType", 2).build());
            if (!TextUtils.isEmpty(url) && url.equals("showself://clickPoster")) {
                // clickPoster opens posterLink through playUrl, with the common params and the
                // room id appended; an empty posterLink does nothing.
                if (!TextUtils.isEmpty(posterLink)) {
                    String s = Utils.appendCommonParams(appContext, posterLink);
                    String roomParam = "&roomid=" + activity.getRoomId();
                    String playUrl = s + roomParam;
                    activity.playUrl(playUrl);
                }
            } else if (!TextUtils.isEmpty(url) && url.equals("showself://clickShopPoster")) {
                if (!TextUtils.isEmpty(posterLink)) {
                    // clickShopPoster passes posterLink to showLogger instead.
                    activity.showLogger(posterLink);
                }
            } else if (!TextUtils.isEmpty(url) && url.contains("showself://startGame")) {
                String[] split = url.substring(11).split("/");
                if (split.length > 1) {
                    int gameCode = 0;
                    try {
                        gameCode = Integer.parseInt(split[1]);
                        activity.openBoxByGameCode(gameCode);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (url.startsWith("showself")) {
                Intent intent = null;
                try {
                    // Other showself URLs are turned into an intent by SchemeIntentFactory; if
                    // building it throws, launchFromIntent is still called with the null intent.
                    intent = SchemeIntentFactory.buildIntent(url, activity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                SchemeIntentFactory.launchFromIntent(activity, intent);
                return true;
            } else {
                // Ordinary URLs load in the same web view.
                view.loadUrl(url);
            }
            return true;
        }
    }

}
