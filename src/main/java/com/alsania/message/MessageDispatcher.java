/*
 * Turns incoming message JSON into resolved fragment lists and routes each one by its region:
 * animations go to the activity, chat to the public or private talk managers, flying messages to
 * the two fly-screen managers, and flip-in items to the event bus as insert-message events.
 * Resolution uses the shared resource provider, and the whiteMode flag set by setWhiteMode picks
 * the theme and decides whether a time fragment goes first. Two refresh methods compare the remote
 * resource version with the stored one and fetch data when they differ. A single worker thread
 * runs submitted tasks until release shuts it down.
 */
package com.alsania.message;

import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.galvavik.core.util.JsonUtil;
import com.galvavik.themeservice.api.resolver.FragmentType;
import com.galvavik.themeservice.api.resolver.MessageResolver;
import com.galvavik.themeservice.api.resolver.ResolvedMessage;
import com.alsania.domain.ItemInfo2;
import com.alsania.domain.resource.PreDefinedMessage;
import com.alsania.image.ResourceConstants;
import com.alsania.show.event.InsertMsgEvent;
import com.alsania.show.event.UserEvent;
import com.alsania.show.fragment.TalkManager;
import com.alsania.show.rsparser.DefaultResourceProvider;
import com.alsania.show.utils.flyscreen.FlyQueueManager;
import com.alsania.show.utils.flyscreen.FlyScreenManager;
import com.alsania.ui.ShowSelfApp;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.PrefsHelper;
import com.alsania.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Dispatches raw messages into resolved templates, fragments, and
 * side-effect actions.
 */
public class MessageDispatcher {

    /** Consumer for resolved fragment batches. */
    public interface FragmentCallback {
        /** Accept the fragments produced for one resolved message. */
        void accept(List<ResolvedMessage.Fragment> fragments);
    }

    /**
     * Plays animations for Animation regions, and its shouldHandleTouch flag decides whether
     * flying messages are shown.
     */
    private AudioShowActivity activity;
    /**
     * Receives PublicMessage fragments; dispatchMessage skips public posting when this is null.
     */
    private TalkManager publicTalkManager;
    private TalkManager privateTalkManager;
    private FlyScreenManager flyingManager;
    private FlyQueueManager flyingSuperManager;
    /**
     * A pool with one thread, so tasks given to runOnWorker run one at a time in submission order.
     */
    private ExecutorService executor;
    /**
     * Read once in the constructor; when false, every FlipIn region is skipped.
     */
    private boolean flipInEnabled;
    /**
     * Picks the theme passed to the resolvers and whether time fragments are put first; false
     * until setWhiteMode is called.
     */
    private boolean whiteMode;
    /**
     * Taken once from the stored login user and passed to Utils.getAnimationId when choosing the
     * animation orientation.
     */
    private int sizeMode;

    public MessageDispatcher(AudioShowActivity activity,
                             TalkManager publicTalkManager,
                             TalkManager privateTalkManager,
                             FlyScreenManager flyingManager,
                             FlyQueueManager flyingSuperManager) {
        this.activity = activity;
        this.publicTalkManager = publicTalkManager;
        this.privateTalkManager = privateTalkManager;
        this.flyingManager = flyingManager;
        this.flyingSuperManager = flyingSuperManager;
        this.executor = Executors.newFixedThreadPool(1);
        // Only the exact string "1" turns flip-in messages on; a missing or different value leaves
        // them off.
        flipInEnabled = "1".equals(ResourceConstants.getConstantByKeyAlt("flip.in.message.enabled"));
        sizeMode = PrefsHelper.loadLoginUser(ShowSelfApp.getInstance()).getPropUrl();
    }

    /** Pick the first non-empty value between two JSON fields. */
    private String pickString(JSONObject json, String primaryKey, String fallbackKey) {
        // optString gives an empty string for a missing key, so a missing or empty primary falls
        // through to the fallback; e.g. avatar "" and from_avatar "a.png" give "a.png".
        String primary = json.optString(primaryKey);
        return TextUtils.isEmpty(primary) ? json.optString(fallbackKey) : primary;
    }

    /** Post an insert-message event to the global event bus. */
    private void postInsertMessage(ItemInfo2 item) {
        EventBus.getDefault().post(new InsertMsgEvent(InsertMsgEvent.InsertMsgType.INSERT_MSG, item));
    }

    /** Post the event that initializes gift data. */
    private void postInitGiftData() {
        EventBus.getDefault().post(new UserEvent(UserEvent.UserEventType.INIT_GIFT_DATA, null));
    }

    /** Pass the fragments of the RoomInit predefined messages to the callback. */
    public List<ResolvedMessage.Fragment> fillRoomInitFragments(FragmentCallback callback) {
        List<PreDefinedMessage> predefinedList = ResourceConstants.getResourceList(PreDefinedMessage.class, "predefinedMessages");
        if (predefinedList.size() > 0) {
            // Sorting by ascending seq makes the RoomInit bodies reach the callback in seq order.
            Collections.sort(predefinedList, new PredefinedComparator());
        }
        List<ResolvedMessage.Fragment> fragments = new ArrayList<ResolvedMessage.Fragment>();
        for (PreDefinedMessage predefined : predefinedList) {
            // Entries with no category, or with any category other than RoomInit, are skipped.
            if (StringUtils.isEmpty(predefined.getCategory())) continue;
            if (!"RoomInit".equals(predefined.getCategory())) continue;
            // One body can resolve to several messages; each non-null one hands its own fragment
            // list to the callback.
            List<ResolvedMessage> resolved = ResourceConstants.resolveMessages(predefined.getBody(), whiteMode ? "white" : "black");
            for (int i = 0; i < resolved.size(); i++) {
                ResolvedMessage message = resolved.get(i);
                if (message != null) {
                    List<ResolvedMessage.Fragment> fragmentList = message.getFragments();
                    if (whiteMode) {
                        ResolvedMessage.Fragment timeFragment = ResourceConstants.createTimeStyleFragment("systeminfo_flag", "white");
                        if (timeFragment != null) {
                            // The time fragment is inserted into the resolver's own list, so the
                            // callback sees it at index 0.
                            fragmentList.add(0, timeFragment);
                        }
                    }
                    callback.accept(fragmentList);
                }
            }
        }
        return fragments;
    }

    /** Reload resource data when the remote version differs, then post the gift-data init event. */
    public void refreshGiftResources() {
        final DefaultResourceProvider resourceProvider = ResourceConstants.getResourceProvider();

        // When no data lists are loaded yet, refreshAndgetVersion runs first, before the current
        // version is read.
        if (resourceProvider.getResourceMap().getDataLists() == null) {
            resourceProvider.refreshAndgetVersion();
        }
        // Captured before the asynchronous request, so the callback compares the remote version
        // with the version held when the request was made.
        final long oldVersion = resourceProvider.getResourceMap().getVersion();

        ResourceConstants.getResourceProvider().getRsVersion(new DefaultResourceProvider.GetVersionCallBack() {
            @Override
            public void callBackVersion(int version) {
                // A version of -1 still posts the gift-data event, so the callback ends by posting
                // it on this path, on the equal-version path and after data arrives.
                if (version == -1) {
                    postInitGiftData();
                    return;
                }
                long newVersion = version;
                if (newVersion != oldVersion) {
                    long baseVersion = oldVersion;
                    // A stored version above the remote one makes the base passed to getRsData 0;
                    // e.g. stored 12 with remote 10 gives base 0, while stored 8 with remote 10
                    // gives base 8.
                    if (baseVersion > version) {
                        baseVersion = 0;
                    }
                    ResourceConstants.getResourceProvider().getRsData(version, (int) baseVersion, new DefaultResourceProvider.GetDataCallBack() {
                        @Override
                        public void callBackData() {
                            postInitGiftData();
                        }
                    });
                } else {
                    postInitGiftData();
                }
            }
        });
    }

    /**
     * Resolve one incoming message and dispatch it to the proper UI target.
     */
    public void dispatchMessage(int baseMsgType,
                                JSONObject message,
                                String json,
                                int roomId,
                                int uid,
                                FrameLayout frPublic,
                                FrameLayout frPrivate,
                                View ivTipPublic,
                                View ivTipPrivate) {
        // Any exception while parsing or dispatching is caught and printed, so a bad message ends
        // only this dispatch call.
        try {
            DefaultResourceProvider resourceProvider = ResourceConstants.getResourceProvider();
            MessageResolver resolver = new MessageResolver();
            resolver.setResourceProvider(resourceProvider);
            // The raw json string, not the JSONObject, is what gets resolved; a parsed map without
            // a templates key produces nothing.
            Map result = JsonUtil.fromJson(json, Map.class);
            if (!result.containsKey("templates")) {
                return;
            }

            // Resolved messages are handled in list order, and the index i also selects the
            // matching templates entry for private messages.
            List<ResolvedMessage> resolvedMessageList = resolver.resolve(result, whiteMode ? "white" : "default");
            List templates = null;
            for (int i = 0; i < resolvedMessageList.size(); i++) {
                ResolvedMessage resolvedMessage = resolvedMessageList.get(i);
                String regionName = resolvedMessage.getRegion().name();
                List<ResolvedMessage.Fragment> fragments = resolvedMessage.getFragments();
                if (fragments == null || fragments.size() == 0) continue;

                // A return inside a case stops every remaining resolved message, while a break
                // moves on to the next one.
                switch (regionName) {
                    case "Animation":
                        // Params merge from the Animation fragment itself and from the JSON maps
                        // in Param fragments; a later fragment overwrites keys set by an earlier
                        // one.
                        HashMap<String, Object> animationParams = new HashMap<>();
                        String animationName = "";
                        int faceDetection = 0;
                        for (ResolvedMessage.Fragment fragment : fragments) {
                            HashMap<String, Object> fragmentParams;
                            String type = fragment.getType().name();
                            if ("Animation".equals(type)) {
                                animationName = fragment.getValue();
                                if (fragment.containsKey("faceDetection")) {
                                    // A non-zero faceDetection value stops the playback below.
                                    faceDetection = (int) fragment.get("faceDetection");
                                }
                                fragmentParams = fragment;
                            } else if ("Param".equals(type)) {
                                String mapString = fragment.getValue();
                                if (TextUtils.isEmpty(mapString)) {
                                    continue;
                                }
                                // Param values are parsed as JSON objects; empty values are
                                // skipped.
                                fragmentParams = JsonUtil.fromJson(mapString, HashMap.class);
                            } else {
                                continue;
                            }
                            animationParams.putAll(fragmentParams);
                        }
                        int animationTimes = message.optInt("animationTimes");
                        // A missing, zero or negative animationTimes plays the animation once.
                        animationTimes = animationTimes < 1 ? 1 : animationTimes;
                        String playTemplate = (String) animationParams.get("playTemplate");
                        // Playback needs a non-empty animation name from an Animation fragment and
                        // no face-detection flag.
                        if (!TextUtils.isEmpty(animationName) && faceDetection == 0) {
                            int animationOrientation = Utils.getAnimationId(message, sizeMode);
                            activity.playAnimation(baseMsgType, animationOrientation, "gift", animationName, animationTimes, animationParams, playTemplate);
                        }
                        break;

                    case "PublicMessage":
                        if (whiteMode) {
                            // The time fragment is built from the message's timestamp field and
                            // put ahead of the content.
                            ResolvedMessage.Fragment timeFragment = ResourceConstants.getValueFragment(message.optString("timestamp"));
                            if (timeFragment != null) {
                                fragments.add(0, timeFragment);
                            }
                        }
                        // Public chat is shown only when roomId equals baseMsgType; otherwise the
                        // whole dispatch stops here.
                        if (roomId != baseMsgType) {
                            return;
                        }
                        if (publicTalkManager != null) {
                            String usertag = message.optString("bg");
                            publicTalkManager.postMessages(fragments, usertag, message);
                            // The sender id falls back to uid when from_uid is absent or 0.
                            int from_id = message.optInt("from_uid");
                            if (from_id == 0) {
                                from_id = message.optInt("uid");
                            }
                            // The unread tip appears only while the public panel is hidden and the
                            // sender is someone other than the current user.
                            if (frPublic.getVisibility() != View.VISIBLE && from_id != uid) {
                                ivTipPublic.setVisibility(View.VISIBLE);
                            }
                        }
                        break;

                    case "FlyingMessage":
                        // When the activity's shouldHandleTouch flag is off, the flying message
                        // and all later resolved messages are dropped.
                        if (!activity.shouldHandleTouch) {
                            return;
                        }
                        flyingManager.addFlyScreen(fragments, message);
                        break;

                    case "FlyingSuperMessage":
                        String animationType = message.optString("flyStyle");
                        String fx = message.optString("avatar");
                        // The whole templates value from the parsed map is handed to the super
                        // flying manager as timesObj.
                        Object timesObj = result.get("templates");
                        String fly_refer = message.optString("refer");
                        flyingSuperManager.prepareAndPost(fragments, animationType, fly_refer, fx, timesObj, message);
                        break;

                    case "PrivateMessage":
                        if (roomId != baseMsgType) {
                            return;
                        }
                        // The templates list is read once from the parsed map and reused for later
                        // private messages in the same call.
                        if (templates == null) {
                            templates = (List) result.get("templates");
                        }

                        if (whiteMode) {
                            ResolvedMessage.Fragment timeFragment = ResourceConstants.getValueFragment(message.optString("timestamp"));
                            if (timeFragment != null) {
                                fragments.add(0, timeFragment);
                            }
                        }

                        // The template at this message's index decides the audience: a name ending
                        // in ToUid is shown only when to_uid is the current user, one ending in
                        // FromUid only when from_uid is, and any other name is always shown.
                        String templateName = (String) templates.get(i);
                        int from_uid = message.optInt("from_uid");
                        int to_uid = message.optInt("to_uid");
                        boolean shouldShowTip = false;
                        if (!TextUtils.isEmpty(templateName) && templateName.endsWith("ToUid")) {
                            if (to_uid == uid) {
                                privateTalkManager.postMessages(fragments, message.optString("bg"), message);
                                if (frPrivate.getVisibility() != View.VISIBLE && from_uid != uid) {
                                    shouldShowTip = true;
                                }
                            }
                        } else if (!TextUtils.isEmpty(templateName) && templateName.endsWith("FromUid")) {
                            if (from_uid == uid) {
                                privateTalkManager.postMessages(fragments, message.optString("bg"), message);
                                if (frPrivate.getVisibility() != View.VISIBLE && from_uid != uid) {
                                    shouldShowTip = true;
                                }
                            }
                        } else {
                            privateTalkManager.postMessages(fragments, message.optString("bg"), message);
                            if (frPrivate.getVisibility() != View.VISIBLE && from_uid != uid) {
                                shouldShowTip = true;
                            }
                        }
                        // The private tip appears only after a post while the private panel is
                        // hidden and the sender is not the current user.
                        if (shouldShowTip) {
                            ivTipPrivate.setVisibility(View.VISIBLE);
                        }
                        break;

                    case "FlipIn":
                        // break rather than return, so a disabled flip-in still lets later
                        // resolved messages dispatch.
                        if (!flipInEnabled) {
                            break;
                        }
                        String iconUrl = null;
                        String template = null;
                        // When several fragments share a type, the last Text fragment becomes the
                        // template and the last Image fragment the icon URL.
                        for (ResolvedMessage.Fragment fragment : fragments) {
                            String type = fragment.getType().name();
                            if (FragmentType.Text.name().equals(type)) {
                                template = fragment.getValue();
                            } else if (FragmentType.Image.name().equals(type)) {
                                iconUrl = fragment.getValue();
                            }
                        }
                        // ItemInfo2 carries flip-in data under its own field names: name holds the
                        // icon URL, desc the text template, icon the avatar and url the nickname.
                        ItemInfo2 itemInfo = new ItemInfo2();
                        itemInfo.name = iconUrl;
                        itemInfo.desc = template;
                        itemInfo.count = message.optInt("subcategory");
                        itemInfo.label = message.optString("toNickname");
                        itemInfo.level = message.optInt("uid");
                        itemInfo.typeCode = message.optInt("giftId");
                        // The larger of num and realnum wins; e.g. num 5 and realnum 8 give 8.
                        itemInfo.sortOrder = Math.max(message.optInt("num"), message.optInt("realnum"));
                        itemInfo.icon = pickString(message, "avatar", "from_avatar");
                        itemInfo.url = pickString(message, "nickname", "from_nickname");
                        itemInfo.state = message.optInt("flipInType");
                        JSONArray rewardNums = message.optJSONArray("reward_nums");
                        JSONArray rewardTimes = message.optJSONArray("reward_times");
                        // With both reward arrays and an icon URL, one event is posted per reward
                        // unit instead of a single event.
                        if (rewardNums != null && rewardTimes != null && !TextUtils.isEmpty(iconUrl)) {
                            // Only indexes present in both arrays are used; e.g. nums [2,1] with
                            // times [10,20,30] use two pairs and post 2 + 1 = 3 events.
                            int size = Math.min(rewardNums.length(), rewardTimes.length());
                            for (int j = 0; j < size; j++) {
                                for (int k = 0; k < rewardNums.getInt(j); k++) {
                                    // iconUrl serves as a format pattern with the reward time as
                                    // its argument, and the same ItemInfo2 object is reassigned
                                    // before each post.
                                    itemInfo.name = String.format(iconUrl, String.valueOf(rewardTimes.optInt(j)));
                                    postInsertMessage(itemInfo);
                                }
                            }

                        } else {
                            // Without reward data one event goes out carrying the unformatted icon
                            // URL.
                            postInsertMessage(itemInfo);
                        }
                        break;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /** Submit work to the dispatcher worker thread. */
    public void runOnWorker(Runnable runnable){
        // Tasks queue behind each other on the single thread; after release the pool rejects new
        // ones.
        executor.execute(runnable);
    }

    /**
     * Only resolutions started after this call use the new theme.
     */
    public void setWhiteMode(boolean whiteMode) {
        this.whiteMode = whiteMode;
    }

    /**
     * Orders predefined messages by ascending seq for fillRoomInitFragments.
     */
    public class PredefinedComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            return compareBySeq((PreDefinedMessage) o1, (PreDefinedMessage) o2);
        }

        public int compareBySeq(PreDefinedMessage emp1, PreDefinedMessage emp2) {
            // Returns 1 only when the first seq is larger and -1 otherwise, equal seqs included.
            if (emp1.getSeq() > emp2.getSeq())
                return 1;
            else
                return -1;
        }
    }

    /** Refresh PC resources and reload them when the version changed. */
    public void refreshPcResources() {
        DefaultResourceProvider resourceProvider = ResourceConstants.getResourceProvider();

        if (resourceProvider.getPcresourceMap().getDataLists() == null) {
            // With no PC data loaded, the version returned by refreshAndgetPCVersion is stored in
            // the PC map before being read back.
            resourceProvider.getPcresourceMap().setVersion(Long.valueOf("" + resourceProvider.refreshAndgetPCVersion()));
        }
        final long oldVersion = resourceProvider.getPcresourceMap().getVersion();

        ResourceConstants.getResourceProvider().getPCRsVersion(new DefaultResourceProvider.GetVersionCallBack() {
            @Override
            public void callBackVersion(int version) {
                // Unlike the gift refresh, a version of -1 ends here without posting any event.
                if (version == -1) {
                    return;
                }
                long newVersion = version;
                if (newVersion != oldVersion) {
                    long baseVersion = oldVersion;
                    // Same base reset as the gift refresh: a stored version above the remote one
                    // sends 0 as the base.
                    if (baseVersion > version) {
                        baseVersion = 0;
                    }
                    // Nothing runs when the PC data arrives.
                    ResourceConstants.getResourceProvider().getPCRsData(version, (int) baseVersion, new DefaultResourceProvider.GetDataCallBack() {
                        @Override
                        public void callBackData() {
                        }
                    });
                }
            }
        });
    }
    
    /** Shutdown the dispatcher worker thread. */
    public void release() {
        // shutdownNow drops queued tasks and interrupts the running one; the executor cannot be
        // restarted afterwards.
        executor.shutdownNow();
    }

    /** Clear pending dispatch tasks from the worker queue. */
    public void clearPendingTasks() {
        // Only queued tasks are dropped; a task already running keeps going.
        if (executor instanceof ThreadPoolExecutor) {
            ((ThreadPoolExecutor) executor).getQueue().clear();
        }
    }
}
