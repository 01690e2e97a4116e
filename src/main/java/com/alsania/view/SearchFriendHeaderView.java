/*
 * Builds a header of tappable banner images from a map of banner groups, plus an optional extra
 * banner. setData turns each group into one row: a one-banner group becomes a full-width image,
 * and any other group becomes a pair of half-width images, each tagged with its link string. Taps
 * go to the shared ItemClickHandler, which turns the tag into an Intent through
 * SchemeIntentFactory, reports a tracking event through reportClick, and launches it; the store
 * page is rerouted to an HTML page when one is configured. show58Banner fills a second container,
 * and updateDynamicImage hides or shows the image whose link contains "dynamic" from a stored
 * preference.
 */
package com.alsania.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alsania.image.ImageLoader;
import com.alsania.analytics.EventBuilder;
import com.alsania.analytics.EventType;
import com.alsania.analytics.Tracker;
import com.alsania.army.StoreFragment;
import com.alsania.domain.Banner;
import com.alsania.domain.DeviceInfo;
import com.alsania.show.event.ClickEvent;
import com.alsania.ui.FragmentContainerActivity;
import com.alsania.ui.HtmlDisplayActivity;
import com.alsania.ui.ProductsActivity;
import com.alsania.ui.SearchUserActivity;
import com.alsania.ui.ServiceCenterActivity;
import com.alsania.image.ResourceConstants;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.PrefsHelper;
import com.alsania.utils.SchemeIntentFactory;
import com.alsania.utils.Utils;
import com.bradavio.ui.R;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchFriendHeaderView extends RelativeLayout {
    /**
     * Set from getContext() in initViews, and used to build child views and start activities.
     */
    private Context context;
    /**
     * The image whose link contains "dynamic", kept so updateDynamicImage can show or hide it
     * later; it stays null until setData meets such a banner.
     */
    private ImageView dynamicImage;
    /**
     * One handler is shared by every banner image; the link it follows comes from the tapped
     * view's tag, not from the handler.
     */
    private ItemClickHandler itemClickListener;
    /**
     * Groups last applied by setData, compared with the next map so an identical update does not
     * rebuild the rows. It holds the caller's map itself, so editing that map in place and passing
     * it again compares equal and skips the rebuild.
     */
    private HashMap<Integer, ArrayList<Banner>> dataMap = new HashMap<>();
    private LinearLayout containerLayout;
    private LinearLayout container58Layout;
    private ImageLoader imageLoader;
    /**
     * Link and event tag of the extra banner, stored by show58Banner and read when it is tapped.
     */
    private String clickUrl;
    private String eventTag;

    public SearchFriendHeaderView(Context context) {
        this(context, null);
    }

    public SearchFriendHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    /**
     * The shorter constructors delegate here; the layout must be inflated before initViews, or the
     * container lookups there find nothing.
     */
    public SearchFriendHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout();
        initViews();
    }

    class ItemClickHandler implements OnClickListener{

        @Override
        public void onClick(View v) {
            try {
                // setData put the banner's link string in the tag; a tag that is not a String
                // throws here, and the catch below swallows it.
                Intent intent = SchemeIntentFactory.buildIntent((String) v.getTag(), context);
                if (intent == null) return;
                // Reported against the intent SchemeIntentFactory built, before any rerouting
                // below.
                reportClick(intent);
                // The store page is recognised by a className extra naming StoreFragment rather
                // than by the intent's component.
                if(StoreFragment.class.getName().equals(intent.getStringExtra("className"))){
                    // When an HTML store is configured, the built intent is dropped and
                    // HtmlDisplayActivity opens the store URL with its title hidden; otherwise the
                    // built intent starts as is.
                    if(ResourceConstants.isH5MallAvailable()){
                        intent = new Intent(context, HtmlDisplayActivity.class);
                        intent.putExtra("title", "悦享商城");
                        intent.putExtra("url", ResourceConstants.getH5MallUrl());
                        intent.putExtra("displayTitle", false);
                        context.startActivity(intent);
                    } else {
                        context.startActivity(intent);
                    }
                }else {
                    // All other links go through SchemeIntentFactory's own launch path.
                    SchemeIntentFactory.launchFromIntent(context, intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Maps the target activity to a tracking category and action; the page is always
     * DiscoveryHome. For example, an intent for SearchUserActivity sends category Search with
     * action SearchUser. An intent with no component, or one for any other activity, sends
     * nothing.
     */
    private void reportClick(Intent intent) {
        if(intent.getComponent() == null) return;
        String category = "", page = "";
        if(FragmentContainerActivity.class.getName().equals(intent.getComponent().getClassName())){
            category = "Mall";
            page = "Mall";
        } else if (ServiceCenterActivity.class.getName().equals(intent.getComponent().getClassName())) {
            category = "CustomerService";
            page = "CustomerService";
        } else if (SearchUserActivity.class.getName().equals(intent.getComponent().getClassName())) {
            category = "Search";
            page = "SearchUser";
        } else if (ProductsActivity.class.getName().equals(intent.getComponent().getClassName())) {
            category = "Bank";
            page = "Charge";
        }
        // An empty category means none of the known activities matched.
        if(TextUtils.isEmpty(category)) return;
        Tracker.getInstance().track(
                EventBuilder.create()
                        .withCategory(category)
                        .withPage("DiscoveryHome")
                        .withAction(page)
                        .withType(EventType.Click)
                        .build());
    }

    /**
     * True only when both maps are non-null, have the same number of keys, and every old key maps
     * to a new list of the same length whose banners are equal position by position. Equal size
     * with every old key present means the key sets match. A null on either side counts as
     * different; two empty maps count as the same.
     */
    private boolean isSameData(HashMap<Integer, ArrayList<Banner>> oldData, HashMap<Integer, ArrayList<Banner>> newData) {
        if (oldData != null && newData != null){
            if (oldData.size() == newData.size()){
                for (Integer key : oldData.keySet()) {
                    ArrayList<Banner> list = oldData.get(key);
                    ArrayList<Banner> newList = newData.get(key);
                    // 分组缺失或条数变化时视为不同
                    if (newList == null || newList.size() != list.size()) {
                        return false;
                    }
                    for (int i = 0; i < list.size(); i++) {
                        if(!list.get(i).equals(newList.get(i))){
                            return false;
                        }
                    }
                }
                return true;
            }
        }
        return false;
    }

    private void inflateLayout(){
        // Attaches the layout's children directly under this view, where initViews then looks them
        // up.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_search_friend_header,this);
    }

    private void initViews(){
        context = getContext();
        imageLoader = ImageLoader.getInstance(context.getApplicationContext());
        itemClickListener = new ItemClickHandler();
        containerLayout = (LinearLayout) findViewById(R.id.ll_container);
        container58Layout = (LinearLayout) findViewById(R.id.ll_58_container);
    }

    /**
     * A stored switch value of 0 hides the dynamic image, and any other value shows it; nothing
     * happens before setData has found such an image.
     */
    public void updateDynamicImage(){
        if (dynamicImage != null){
            dynamicImage.setVisibility(PrefsHelper.getDynamicSwitch(context) == 0 ? GONE : VISIBLE);
        }
    }

    /**
     * The extra banner appears only when DeviceInfo reports debugging enabled; otherwise the
     * container is hidden and the arguments are ignored. Each call replaces the previous banner.
     */
    public void show58Banner(String img, String url, String eventTag){
        if(container58Layout == null) return;
        if(!DeviceInfo.getInstance().isDebugEnabled()){
            container58Layout.setVisibility(GONE);
            return;
        }
        // Kept in fields so the click listener reads the latest values at tap time.
        this.clickUrl = url;
        this.eventTag = eventTag;
        container58Layout.setVisibility(VISIBLE);
        container58Layout.removeAllViews();
        ImageView ivBanner = new ImageView(context);
        int padding = DensityUtils.dp2px(4.0F);
        int width = Utils.getScreenWidth() - padding * 2;
        // Full width less 4dp on each side, at a 73:18 aspect ratio. With a 1080px screen and 12px
        // padding, width is 1080 - 24 = 1056 and height is 1056 * 18 / 73 = 260 after integer
        // division.
        int height = width * 18 / 73;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
        layoutParams.rightMargin = padding;
        layoutParams.topMargin = padding;
        layoutParams.leftMargin = padding;
        ivBanner.setLayoutParams(layoutParams);
        ivBanner.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is announced on the EventBus with the event tag before the link opens
                // through a plain VIEW intent.
                EventBus.getDefault().post(new ClickEvent(ClickEvent.ClickEventType.CLICK_58, new ClickEvent.ClickParams(SearchFriendHeaderView.this.eventTag)));
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                intent.setData(Uri.parse(clickUrl));
                context.startActivity(intent);
            }
        });
        imageLoader.displayImage(img, ivBanner);
        container58Layout.addView(ivBanner);
    }

    /**
     * Returns without change when the container is missing, the map is null, or the map matches
     * the last one applied. Otherwise it clears every row and builds one row per key, in the
     * HashMap's iteration order, which is not tied to key order.
     */
    public void setData(HashMap<Integer, ArrayList<Banner>> map){
        if(containerLayout == null || map == null) return;
        if(isSameData(dataMap, map)) return;
        dataMap = map;
        containerLayout.removeAllViews();
        for (Integer key : map.keySet()) {
            ArrayList<Banner> list = map.get(key);
            View child = null;
            if (list.size() == 1) {
                // A single banner with id 8 gets no row at all.
                if(list.get(0).getId() == 8) continue;
                ImageView imageView = new ImageView(context);
                child = imageView;
                int padding = DensityUtils.dp2px(4.0F);
                int width = Utils.getScreenWidth() - padding * 2;
                int height = width * 18 / 73;
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
                layoutParams.rightMargin = padding;
                layoutParams.topMargin = padding;
                layoutParams.leftMargin = padding;
                imageView.setLayoutParams(layoutParams);
                imageView.setTag(list.get(0).getUrl());
                imageView.setOnClickListener(itemClickListener);
                imageLoader.displayImage(list.get(0).getImageUrl(), imageView);
                // A link containing "dynamic" marks the image whose visibility follows the stored
                // switch; the switch is applied at once and again on each updateDynamicImage call.
                if(list.get(0).getUrl().contains("dynamic")){
                    dynamicImage = imageView;
                    updateDynamicImage();
                }
            } else {
                // Any group not of size one becomes a horizontal row of two images built from
                // entries 0 and 1; further entries are not shown.
                LinearLayout layout = new LinearLayout(context);
                child = layout;
                ImageView imageView = new ImageView(context);
                int padding = DensityUtils.dp2px(4.0F);
                int width = Utils.getScreenWidth() - padding * 3;
                width /= 2;
                // Two images share the width minus three 4dp gaps, at a 36:17 ratio. With 1080px
                // and 12px padding, each is (1080 - 36) / 2 = 522 wide and 522 * 17 / 36 = 246
                // high.
                int height = width * 17 / 36;
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
                layoutParams.topMargin = padding;
                layoutParams.leftMargin = padding;
                imageView.setLayoutParams(layoutParams);
                imageView.setTag(list.get(0).getUrl());
                imageView.setOnClickListener(itemClickListener);
                imageLoader.displayImage(list.get(0).getImageUrl(), imageView);
                layout.addView(imageView);
                ImageView rightImageView = new ImageView(context);
                LinearLayout.LayoutParams rightLayoutParams = new LinearLayout.LayoutParams(width, height);
                // Only the right image gets a right margin, so the left, middle and right gaps are
                // each one padding wide, which matches the three paddings taken from the width.
                rightLayoutParams.rightMargin = padding;
                rightLayoutParams.topMargin = padding;
                rightLayoutParams.leftMargin = padding;
                rightImageView.setLayoutParams(rightLayoutParams);
                rightImageView.setTag(list.get(1).getUrl());
                rightImageView.setOnClickListener(itemClickListener);
                imageLoader.displayImage(list.get(1).getImageUrl(), rightImageView);
                layout.addView(rightImageView);
            }
            containerLayout.addView(child);
        }
    }
}
