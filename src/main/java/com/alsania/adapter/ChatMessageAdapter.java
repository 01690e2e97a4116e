/*
 * Adapter that feeds a chat conversation into a ListView, with an optional anchor card row at
 * position 0 followed by one row per MessageInfo. getView picks the row type, then splits message
 * rows into incoming (left) and own (right) layouts and hands them to the bind helpers for avatar,
 * badges, text, image or video content. HTML message text is parsed on a lazily started worker
 * thread and posted back to a main-thread handler, which drops results whose row has since been
 * rebound; release() stops that thread. Clicks and long clicks on rows and on the long-press
 * action menu all route through two shared listeners that read the MessageInfo stored as a view
 * tag keyed by the view's own id.
 */
package com.alsania.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;

import com.alsania.image.ImageLoader;
import com.huantansheng.easyphotos.ui.VideoPlayActivity;
import com.alsania.domain.UserInfo;
import com.alsania.domain.db.MessageAnchorInfo;
import com.alsania.domain.db.MessageInfo;
import com.alsania.image.ActivityLauncher;
import com.alsania.image.ImageLoader2;
import com.alsania.provider.ImageUrlProvider;
import com.alsania.show.emoji.SimpleEmojiSpanner;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.CardActivity;
import com.alsania.ui.binding.ChatMessageBaseBinding;
import com.alsania.ui.binding.IncludeLottieBinding;
import com.alsania.ui.fragment.BigPhotoDialog;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.AppConfig2;
import com.alsania.utils.CenteredImageSpan;
import com.alsania.utils.DefaultHeightImageListener;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.FixedWidthImageListener;
import com.alsania.utils.PrefsHelper;
import com.alsania.utils.RoomEnterHelper;
import com.alsania.utils.ScaledImageListener;
import com.alsania.utils.SettingsManager;
import com.alsania.utils.Utils;
import com.alsania.utils.drawable.PaintDrawableHelper;
import com.alsania.utils.span.ClickableUrlSpan;
import com.alsania.utils.span.TextViewUtils;
import com.alsania.view.ClickableLinkMovement;
import com.alsania.view.DialogHelper;
import com.bradavio.ui.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ChatMessageAdapter extends BaseAdapter {

    private BaseActivity activity;
    private LayoutInflater inflater;
    private ImageUrlProvider dataProvider;
    /**
     * Compared with each message's chat id in getView: a different id puts the message on the left
     * as incoming, an equal id puts it on the right as the user's own.
     */
    private int myUserId;
    private String myAvatarUrl;
    /**
     * Adapter-owned list; constructor and setData copy the caller's elements into it, so later
     * changes to the caller's list are not seen until setData is called again.
     */
    private List<MessageInfo> messages = new ArrayList<>();
    /**
     * Feeds getArmyBackgroundKey and the army badge bitmap; setLevel does not refresh rows, so a
     * new value shows only when rows are next bound.
     */
    private int level;
    private ImageLoader imageLoader;
    private SimpleEmojiSpanner emojiParser;
    private SettingsManager userManager;
    private DialogHelper actionPopup;
    private HandlerThread workerThread;
    private Handler workerHandler;
    private Handler uiHandler;
    /**
     * Created lazily by imageGetter on the worker thread the first time an HTML image is loaded.
     */
    private File imageCacheDir;
    private String chatKey;
    private MessageAnchorInfo anchorInfo;
    /**
     * Starts true, so no anchor row appears until setData is called with false and anchorInfo is
     * non-null.
     */
    private boolean anchorHidden = true;
    private MessageActionListener actionListener;
    /**
     * Single instances shared by every row and menu view; each handler finds its message through
     * v.getTag(v.getId()), so every view wired to them must be tagged under its own id.
     */
    private MessageClickListener clickListener;
    private MessageLongClickListener longClickListener;
    private UserInfo currentUser;

    /**
     * Callbacks fired from the long-press action menu; the adapter passes the message through and
     * leaves copy, delete and resend handling to the owner.
     */
    public interface MessageActionListener {
        void onCopy(MessageInfo msgInfo);

        void onDelete(MessageInfo msgInfo);

        void onResend(MessageInfo msgInfo);
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * Triggers a refresh because both the row count and the incoming-row binding depend on
     * anchorInfo.
     */
    public void setAnchorInfo(MessageAnchorInfo anchorInfo) {
        this.anchorInfo = anchorInfo;
        notifyDataSetChanged();
    }

    public void setChatKey(String chatKey) {
        this.chatKey = chatKey;
    }

    /**
     * Passing null clears the list; the anchor flag is updated in the same call so getCount and
     * getItem agree before the single refresh.
     */
    public void setData(List<MessageInfo> messages, boolean anchorHidden) {
        this.messages.clear();
        if (messages != null) {
            this.messages.addAll(messages);
        }
        this.anchorHidden = anchorHidden;
        notifyDataSetChanged();
    }

    /**
     * Carries one finished HTML parse from the worker thread to uiHandler, keeping the source text
     * so the handler can tell whether the TextView still shows the same message.
     */
    private class SpannedUpdate {
        public TextView target;
        public String sourceText;
        public Spanned spanned;
    }

    private class MessageClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Null when the view was never tagged, in which case the click is ignored.
            MessageInfo info = (MessageInfo) v.getTag(v.getId());
            if (info == null) {
                return;
            }
            switch (v.getId()) {
                case R.id.iv_chat_me_bitmap:
                case R.id.iv_chat_you_bitmap:
                    // Media and avatar clicks return directly, leaving any open menu untouched.
                    openMediaMessage(info);
                    return;
                case R.id.iv_chat_me_avatar:
                    openSenderProfile(info, true);
                    return;
                case R.id.iv_chat_you_avatar:
                    openSenderProfile(info, false);
                    return;
                case R.id.tv_copy:
                    if (actionListener != null) {
                        actionListener.onCopy(info);
                    }
                    break;
                case R.id.tv_delete:
                    if (actionListener != null) {
                        actionListener.onDelete(info);
                    }
                    break;
                case R.id.tv_resend:
                    if (actionListener != null) {
                        actionListener.onResend(info);
                    }
                    break;
                default:
                    return;
            }
            // Reached only after a copy, delete or resend click; those views exist only in the
            // menu built by showMessageMenu, which assigns actionPopup before showing it, so the
            // menu closes after its action runs.
            actionPopup.dismissIfAttached();
        }
    }

    private class MessageLongClickListener implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View v) {
            // May be null for an untagged view; it is passed on unchecked.
            MessageInfo msg = (MessageInfo) v.getTag(v.getId());
            switch (v.getId()) {
                case R.id.tv_chat_me_content:
                case R.id.iv_chat_me_bitmap:
                    showMessageMenu(msg, true);
                    // Returning true consumes the long press for message content and media views;
                    // other views return false so normal handling continues.
                    return true;
                case R.id.tv_chat_you_content:
                case R.id.iv_chat_you_bitmap:
                    showMessageMenu(msg, false);
                    return true;
            }
            return false;
        }
    }

    /**
     * The anchor row counts only when anchor data exists and the last setData call did not hide
     * it.
     */
    private boolean isAnchorShown() {
        return anchorInfo != null && !anchorHidden;
    }

    public ChatMessageAdapter(BaseActivity activity, List<MessageInfo> messages, MessageActionListener actionListener) {
        // The logged-in user is read once here; myUserId and myAvatarUrl stay fixed for the
        // adapter's lifetime.
        currentUser = PrefsHelper.loadLoginUser(activity);
        myUserId = currentUser.getUserId();
        myAvatarUrl = currentUser.getAvatarUrl();
        this.activity = activity;
        if (messages != null) {
            this.messages.addAll(messages);
        }
        emojiParser = new SimpleEmojiSpanner(activity);
        imageLoader = ImageLoader.getInstance(activity);
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dataProvider = ImageUrlProvider.getInstance();
        userManager = SettingsManager.getInstance();
        clickListener = new MessageClickListener();
        longClickListener = new MessageLongClickListener();
        this.actionListener = actionListener;
    }

    private void ensureHandlers() {
        // Lazily starts the worker thread once; after release() nulls workerHandler, the next call
        // starts a fresh thread.
        if (workerHandler == null) {
            workerThread = new HandlerThread("ChatMsgThread");
            workerThread.start();
            workerHandler = new Handler(workerThread.getLooper());
            // The no-argument Handler binds to the calling thread's looper; it is created from
            // setHtmlText, which runs inside getView on the main thread, so setText in
            // handleMessage runs on the UI thread.
            uiHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 111) {
                        SpannedUpdate update = (SpannedUpdate) msg.obj;
                        // The row may have been recycled for another message while parsing ran, so
                        // the currently tagged message is re-read instead of trusting the one
                        // captured at post time.
                        MessageInfo targetMsg = (MessageInfo) update.target.getTag(update.target.getId());
                        String sourceText = targetMsg == null ? null : targetMsg.getContent();
                        // Applies the result only when the tagged message's content still equals
                        // the parsed text, e.g. a row reused for a plain message keeps its own
                        // text and the stale spans are dropped.
                        if (!TextUtils.isEmpty(update.sourceText)
                                && update.sourceText.equals(sourceText)) {
                            update.target.setText(update.spanned);
                        }
                    }
                }
            };
        }
    }

    public void release(){
        if(workerHandler != null){
            // Pending parse tasks are removed before quitting the thread so they do not run after
            // release.
            workerHandler.removeCallbacksAndMessages(null);
            workerHandler = null;
            workerThread.quit();
            workerThread = null;
            // Nulling uiHandler also makes any task still running on the worker skip its final
            // send.
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler = null;
        }
    }

    private void setHtmlText(final String content, final TextView target) {
        ensureHandlers();
        // Blanks the row immediately so recycled text from an earlier message is not shown while
        // the HTML is parsed.
        target.setText(" ");
        target.setMovementMethod(ClickableLinkMovement.getInstance());
        // Parsing, and the image loads done through imageGetter, happen off the main thread; the
        // caller tags the TextView after this returns, and the result is only handled later on the
        // main thread, so the tag check in uiHandler sees the new tag.
        workerHandler.post(() -> {
                // Newlines become <br/> because HTML parsing would otherwise collapse them into
                // spaces.
                Spanned spanned = Html.fromHtml(content.replace("\n", "<br/>"), imageGetter, null);
                if (spanned instanceof SpannableStringBuilder) {
                    int end = spanned.length();
                    ImageSpan[] imageSpans = spanned.getSpans(0, end, ImageSpan.class);//考虑到部分情况聊天内容含有HTML标签
                    // Each ImageSpan is swapped for a CenteredImageSpan over the same character
                    // range and the original span is removed, so images drawn inline use that
                    // class's vertical placement.
                    for (ImageSpan imageSpan : imageSpans) {
                        final int start = spanned.getSpanStart(imageSpan);
                        final int endPosition = spanned.getSpanEnd(imageSpan);
                        final Drawable drawable = imageSpan.getDrawable();
                        CenteredImageSpan centeredImageSpan = new CenteredImageSpan(drawable);
                        final SpannableStringBuilder sb = (SpannableStringBuilder) spanned;
                        sb.setSpan(centeredImageSpan, start, endPosition, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                        sb.removeSpan(imageSpan);
                    }
                    URLSpan[] spans = spanned.getSpans(0, spanned.length(), URLSpan.class);
                    // URLSpans are replaced the same way with ClickableUrlSpan bound to the
                    // activity; together with ClickableLinkMovement set earlier, tapping a link
                    // goes through that span.
                    for (URLSpan urlSpan : spans) {
                        int start = spanned.getSpanStart(urlSpan);
                        int endPosition = spanned.getSpanEnd(urlSpan);
                        ClickableUrlSpan clickableSpan = new ClickableUrlSpan(activity, urlSpan.getURL());
                        SpannableStringBuilder sb = (SpannableStringBuilder) spanned;
                        sb.setSpan(clickableSpan, start, endPosition, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                        sb.removeSpan(urlSpan);
                    }
                }
                final Message msg = Message.obtain();
                msg.what = 111;
                SpannedUpdate up = new SpannedUpdate();
                up.target = target;
                up.sourceText = content;
                up.spanned = spanned;
                msg.obj = up;
                // After release() the handler is null and the parsed text is discarded.
                if (uiHandler != null) uiHandler.sendMessage(msg);

        });
    }

    /**
     * HTML表情显示逻辑
     */
    Html.ImageGetter imageGetter = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String source) {
            // Runs on the worker thread because Html.fromHtml is called there; any failure,
            // including an unusable loaded bitmap, is caught and null is returned for that image.
            Drawable drawable = null;
            try {
                if (imageCacheDir == null) {
                    imageCacheDir = new File(activity.getApplicationContext().getCacheDir(), "chatMsgPic");
                    if (!imageCacheDir.exists()) imageCacheDir.mkdir();
                }
                Bitmap bitmap = Utils.loadBitmap(imageCacheDir, source);
                // The bitmap is marked xhigh density and its intrinsic size is then passed through
                // DensityUtils.dp to set the drawn bounds.
                bitmap.setDensity(DisplayMetrics.DENSITY_XHIGH);
                drawable = new BitmapDrawable(bitmap);
                drawable.setBounds(0, 0, DensityUtils.dp(drawable.getIntrinsicWidth()), DensityUtils.dp(drawable.getIntrinsicHeight()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return drawable;
        }
    };


    /**
     * 根据发送状态显示对应的状态标识
     */
    private void setVisibilityByType(int type, View sendingBar, View leftBar) {
        // Both indicators are hidden first so a recycled row does not keep the previous message's
        // state; status 2 shows the sending bar, status 4 the other bar, any other status shows
        // neither.
        sendingBar.setVisibility(View.GONE);
        leftBar.setVisibility(View.GONE);
        switch (type) {
            case 2://发送中
                sendingBar.setVisibility(View.VISIBLE);
                break;
            case 4:
                leftBar.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public int getCount() {
        // Example: 3 messages with the anchor shown gives 4 rows, the anchor at position 0 and
        // messages at 1 to 3.
        return (messages == null ? 0 : messages.size()) + (isAnchorShown() ? 1 : 0);
    }

    @Override
    public Object getItem(int position) {
        if (position == 0 && isAnchorShown()) {
            return anchorInfo;
        }
        // Shifts by one when the anchor occupies position 0, e.g. position 2 maps to
        // messages.get(1).
        return messages.get(isAnchorShown() ? position - 1 : position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two types let ListView hand back only a convertView of the same layout, so binding a
        // recycled view to its matching binding class is valid.
        return 2;
    }

    /**
     * Type 1 is the anchor card, type 0 every chat message row.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0 && isAnchorShown()) {
            return 1;
        }
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        MessageInfo currentMsg;
        int viewType = getItemViewType(position);
        if (viewType == 1) {
            IncludeLottieBinding anchorBinding;
            if (convertView == null) {
                // Backgrounds are set only on first inflation; recycled views keep them.
                anchorBinding = DataBindingUtil.inflate(inflater, R.layout.chat_anchor_info_layout, null, false);
                anchorBinding.coverView.setBackground(PaintDrawableHelper.createPaintDrawable("#ffffff", 10));
                anchorBinding.iconImage.setBackground(PaintDrawableHelper.createPaintDrawable("#eeeeee", 8));
                view = anchorBinding.getRoot();
            } else {
                view = convertView;
                anchorBinding = DataBindingUtil.bind(convertView);
            }
            // Only status 1 loops the online animation, with -1 meaning endless repeat; otherwise
            // the animation is stopped so a recycled row does not keep playing.
            if(anchorInfo.getStatus() == 1) {
                anchorBinding.lottieView.setAnimation("lottie/chat/chat_anchor_online_animation.json");
                anchorBinding.lottieView.setRepeatCount(-1);
                anchorBinding.lottieView.playAnimation();
            } else {
                anchorBinding.lottieView.cancelAnimation();
            }
            // Avatar is scaled against the view's layout height with an 8dp corner value.
            imageLoader.displayImage(anchorInfo.getBigAvatar(), anchorBinding.iconImage, new ScaledImageListener(anchorBinding.iconImage, anchorBinding.iconImage.getLayoutParams().height, DensityUtils.dp(8), true));// 头像
            anchorBinding.nameText.setText(anchorInfo.getNickname());
            String desc = anchorInfo.getIntro();
            if(TextUtils.isEmpty(desc)){
                desc = "相隔万里，不过是字与字之间的距离！";
            }
            anchorBinding.timeText.setText(desc);
            imageLoader.displayImage(anchorInfo.getLevelUrl(), anchorBinding.closeImage,new DefaultHeightImageListener(anchorBinding.closeImage, DensityUtils.dp(13)));
            // Avatar and title both enter the anchor's room through onAnchorClick.
            View.OnClickListener listener = clickedView -> onAnchorClick(clickedView);
            anchorBinding.iconImage.setOnClickListener(listener);
            anchorBinding.titleText.setOnClickListener(listener);
            // The album strip is shown only for a non-empty recommend album, otherwise hidden.
            if(anchorInfo.getRecommendAlbum() != null && anchorInfo.getRecommendAlbum().size() > 0){
                anchorBinding.rootLayout.setVisibility(View.VISIBLE);
                bindAnchorImages(anchorBinding, anchorInfo.getRecommendAlbum());
            }else{
                anchorBinding.rootLayout.setVisibility(View.GONE);
            }
        } else {
            ChatMessageBaseBinding messageBinding;
            if (convertView == null) {
                messageBinding = DataBindingUtil.inflate(inflater, R.layout.chat_list_item, null, false);
                view = messageBinding.getRoot();
                messageBinding.rightAvatar.setBackground(PaintDrawableHelper.createPaintDrawable("#eeeeee", 8));
                messageBinding.leftAvatar.setBackground(PaintDrawableHelper.createPaintDrawable("#eeeeee", 8));
            } else {
                view = convertView;
                messageBinding = DataBindingUtil.bind(convertView);
            }
            // Safe to cast here because position 0 with the anchor shown is handled by the type-1
            // branch.
            currentMsg = (MessageInfo) getItem(position);
            if (currentMsg != null) {
                boolean isShowTime = false;
                if (position == 0) {
                    isShowTime = true;
                } else {
                    // 与上一条消息相隔超过300时显示时间
                    Object previous = getItem(position - 1);
                    // The time header appears for the first row, after the anchor row, or when the
                    // gap to the previous message exceeds 300, e.g. timestamps 1000 then 1301
                    // differ by 301 and show the header, 1000 then 1300 do not.
                    if (!(previous instanceof MessageInfo)
                            || (currentMsg.getTimestamp() - ((MessageInfo) previous).getTimestamp()) > 300) {
                        isShowTime = true;
                    }
                }
                messageBinding.timeText.setVisibility(isShowTime ? View.VISIBLE : View.GONE);
                messageBinding.timeText.setText(isShowTime ? Utils.formatChatTime(currentMsg.getTimestamp()) : "");
                if (myUserId != currentMsg.getChatId()) {
                    messageBinding.leftContainer.setVisibility(View.VISIBLE);
                    messageBinding.rightContainer.setVisibility(View.GONE);
                    // Incoming messages that are not deleted and not type 5 are rewritten in place
                    // while an anchor exists: height 1, width set to the anchor's room id and the
                    // sender avatar replaced by the anchor's; since the objects live in the shared
                    // list, bindAvatar and openSenderProfile then treat them as room-linked.
                    if(anchorInfo != null && !currentMsg.isDeleted() && currentMsg.getMsgType() != 5){
                        currentMsg.setHeight(1);
                        currentMsg.setWidth(anchorInfo.getRoomId());
                        currentMsg.setSenderAvatar(anchorInfo.getBigAvatar());
                    }
                    loadImage(currentMsg, null, messageBinding.leftAvatar);
                    messageBinding.remarkText.setText(currentMsg.getRemark());
                    bindAvatar(currentMsg, messageBinding.avatarFrame, messageBinding.badge);
                    bindArmyBadge(currentMsg, messageBinding);
                    // bindVipPrompt returns false for a status-6 message, which then shows only
                    // the VIP prompt and skips normal text and image binding.
                    if (bindVipPrompt(currentMsg, messageBinding)) {
                        bindTextContent(currentMsg, true, messageBinding.leftText, messageBinding.leftStatus, messageBinding.leftExtra);
                        bindImageContent(currentMsg, messageBinding.leftText, messageBinding.leftStatus, messageBinding.leftExtra);
                    }
                } else {
                    messageBinding.leftContainer.setVisibility(View.GONE);
                    messageBinding.rightContainer.setVisibility(View.VISIBLE);
                    setVisibilityByType(currentMsg.getSendStatus(), messageBinding.rightTypeView, messageBinding.rightTypeBadge);
                    // With both views null every branch of bindAvatar returns before touching a
                    // view.
                    bindAvatar(currentMsg, null, null);
                    loadImage(currentMsg, myAvatarUrl, messageBinding.rightAvatar);
                    bindTextContent(currentMsg, false, messageBinding.rightText, messageBinding.rightStatus, messageBinding.rightExtra);
                    bindImageContent(currentMsg, messageBinding.rightText, messageBinding.rightStatus, messageBinding.rightExtra);
                }
            }
            // Only the last row shows its footer.
            messageBinding.footer.setVisibility(position == getCount() - 1 ? View.VISIBLE : View.GONE);
        }
        return view;
    }

    private void bindAnchorImages(IncludeLottieBinding binding, ArrayList<String> urls) {
        // Up to three album images are shown in these views in order; slots beyond the list size
        // are hidden, e.g. two URLs show the first two and hide the third.
        ImageView[] images = {binding.arrowImage, binding.avatarImage, binding.badgeImage};
        for (int i = 0; i < images.length; i++) {
            if (i < urls.size()) {
                images[i].setVisibility(View.VISIBLE);
                imageLoader.displayImage(urls.get(i), images[i], new ScaledImageListener(images[i], images[i].getLayoutParams().width, DensityUtils.dp(6), true));
            } else {
                images[i].setVisibility(View.GONE);
            }
        }
    }

    private void onAnchorClick(View view) {
        if(anchorInfo != null){
            // Entering the room the user is already in only shows a toast.
            if(activity instanceof AudioShowActivity && ((AudioShowActivity) activity).getRoomId() == anchorInfo.getRoomId()){
                Utils.showToast("您已在此房间");
                return;
            }
            // Room entry is delegated to RoomEnterHelper with the anchor's room id and the fixed
            // argument 1.
            RoomEnterHelper.enterRoom(activity, anchorInfo.getRoomId(), 1);
        }
    }

    private void bindAvatar(MessageInfo currentMsg, ImageView avatarView, ImageView badgeView){
        if (avatarView != null) {
            // Hidden at the start of every call so a recycled row does not keep the previous
            // message's state.
            avatarView.setVisibility(View.GONE);
        }
        // 文件已经删除
        if (currentMsg.isDeleted() && currentMsg.getMsgType() != 5) {
            if(avatarView != null){
                avatarView.setBackgroundDrawable(null);
            }
            if(badgeView == null){
                return;
            }
        }else if (currentMsg.getWidth() != 0) {//带房间号，那么是守护
            if (avatarView != null) {
                imageLoader.displayImage(Utils.buildMediaUrl(currentMsg.getDuration()), avatarView, new DefaultHeightImageListener(avatarView, DensityUtils.dp(11)));// 头像
            }
            if(badgeView == null){
                return;
            }
            // The badge icon is chosen only without an anchor: height 1 picks the live icon,
            // anything else the rest icon; with an anchor set the badge is hidden below.
            if(anchorInfo == null){
                badgeView.setVisibility(View.VISIBLE);
                badgeView.setBackgroundResource(currentMsg.getHeight() == 1 ? R.drawable.icon_team_protect_live : R.drawable.icon_team_protect_rest);
                return;
            }
        }else{
            // Plain senders get an image built from the message's size value through
            // Utils.buildThumbUrl.
            if (avatarView != null) {
                imageLoader.displayImage(Utils.buildThumbUrl(currentMsg.getSize()), avatarView, new DefaultHeightImageListener(avatarView, DensityUtils.dp(11)));// 头像
            }
            if(badgeView == null){
                return;
            }
        }
        badgeView.setVisibility(View.GONE);
    }

    private void loadImage(final MessageInfo currentMsg, String url, ImageView imageView) {
        // A null url means the sender avatar stored on the message is used; the right side passes
        // the user's own avatar URL.
        imageLoader.displayImage(url == null ? currentMsg.getSenderAvatar() : url, imageView, new ScaledImageListener(imageView, imageView.getLayoutParams().height, DensityUtils.dp(8), true));// 头像
        imageView.setOnClickListener(clickListener);
        // The tag lets the shared click listener open the sender's profile for this message.
        imageView.setTag(imageView.getId(), currentMsg);
    }

    private String armyResource(MessageInfo info) {
        String res;
        // Counts 6, 7 and 8 pick their own resource names; any other count falls back to the
        // default name.
        switch (info.getCount()) {
            case 6:
                res = "armyjin";
                break;
            case 7:
                res = "armyyin";
                break;
            case 8:
                res = "armytong";
                break;
            default:
                res = "armyshen";
                break;
        }
        return res;
    }

    private void bindArmyBadge(final MessageInfo msgInfo, ChatMessageBaseBinding binding) {
        if (msgInfo.getMsgType() == 5) {
            binding.armyBadgeImage.setVisibility(View.VISIBLE);
            binding.armyBadgeText.setVisibility(View.VISIBLE);
            // The badge bitmap combines the chat key, the level-based background key, the
            // count-based resource and the level, with 15 as the last argument.
            Bitmap bitmap = Utils.loadArmyBadge(activity, chatKey, getArmyBackgroundKey(), armyResource(msgInfo), level, 15);
            binding.armyBadgeImage.setImageBitmap(bitmap);
            binding.armyBadgeText.setText(String.valueOf(msgInfo.getRank()));
        } else {
            binding.armyBadgeImage.setVisibility(View.GONE);
            binding.armyBadgeText.setVisibility(View.GONE);
        }
    }

    private String getArmyBackgroundKey() {
        String key;
        // Integer division maps level ranges to keys, e.g. level 45 gives index 2 and the 40_59
        // key; an index of 0 or outside 1 to 4 takes the 0_19 key.
        int index = level / 20;
        switch (index) {
            case 1:
                key = "armybackground20_39";
                break;
            case 2:
                key = "armybackground40_59";
                break;
            case 3:
                key = "armybackground60_79";
                break;
            case 4:
                key = "armybackground80_99";
                break;
            default:
                key = "armybackground0_19";
                break;
        }
        return key;
    }

    private void bindTextContent(MessageInfo msgInfo, boolean isLeft, TextView text, ImageView image, View placeholder) {
        // Only types 1 and 5 carry text; other types leave the text view to bindImageContent.
        if (msgInfo.getMsgType() != 1 && msgInfo.getMsgType() != 5) {
            return;
        }
        placeholder.setVisibility(View.GONE);
        text.setVisibility(View.VISIBLE);
        image.setVisibility(View.GONE);
        CharSequence contentTxt = msgInfo.getContent();
        // Escaped emoji codes are restored and turned into spans before display.
        if (!TextUtils.isEmpty(contentTxt) && emojiParser.containsEmoji(contentTxt)) {
            //如果包含emojiCode
            CharSequence decodedTxt = emojiParser.restoreEscapes(contentTxt.toString());
            CharSequence finalTxt = emojiParser.buildSpannable(decodedTxt.toString());
            TextViewUtils.setText(text, finalTxt);
        } else if (isLeft && msgInfo.isDeleted() && !TextUtils.isEmpty(contentTxt)) {
            setHtmlText(msgInfo.getContent(), text);
        } else {
            text.setText(contentTxt);
        }
        text.setOnLongClickListener(longClickListener);
        // Tagging after setHtmlText is required so the async result's tag check finds this
        // message.
        text.setTag(text.getId(), msgInfo);
    }

    private void bindImageContent(MessageInfo msgInfo, TextView text, ImageView image, View placeholder) {
        // Types 2 (image) and 8 (video) replace the text with the image view and wire it for open
        // and long-press menu.
        if (msgInfo.getMsgType() == 2 || msgInfo.getMsgType() == 8) {
            text.setVisibility(View.GONE);
            image.setVisibility(View.VISIBLE);
            image.setTag(image.getId(), msgInfo);
            image.setOnClickListener(clickListener);
            image.setOnLongClickListener(longClickListener);
        }
        if (msgInfo.getMsgType() == 2) {//图像类型
            placeholder.setVisibility(View.GONE);
            // Image messages load the URL held in the gift-name field into an 80dp fixed-width
            // view.
            imageLoader.displayImage(msgInfo.getGiftName(), image, R.drawable.icon_chat_image_placeholder, new FixedWidthImageListener(image, DensityUtils.dp(80)));
        } else if (msgInfo.getMsgType() == 8) {//视频类型
            placeholder.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams layoutParams = image.getLayoutParams();
            // Video thumbnails are forced to an 80dp square and loaded from the sender-name field,
            // with the extra view made visible over them.
            layoutParams.height = layoutParams.width = DensityUtils.dp(80);
            ImageLoader2.loadImageSized(activity, msgInfo.getSenderName(), R.drawable.icon_chat_image_placeholder, R.drawable.icon_chat_image_placeholder, image);
        }
    }

    private void openMediaMessage(MessageInfo msgInfo) {
        if (msgInfo.getMsgType() == 8) {//视频类型
            // A video without a path is not playable yet: status 2 shows a sending toast, status 4
            // an error toast, any other status returns silently.
            if (TextUtils.isEmpty(msgInfo.getSenderName())) {
                if (msgInfo.getSendStatus() == 2) {
                    Utils.showToast(R.string.video_sending);
                    return;
                } else if (msgInfo.getSendStatus() != 4) {
                    return;
                } else Utils.showToast(R.string.error_video_path);
                return;
            }
            VideoPlayActivity.start(activity, msgInfo.getSenderName());
        } else {//图像类型
            // Non-video media opens a full-size photo dialog built from the sender-name and
            // gift-name fields.
            BigPhotoDialog dialog = BigPhotoDialog.newInstance(msgInfo.getSenderName(), msgInfo.getGiftName());
            dialog.show(activity.getSupportFragmentManager(), "dialog");
        }
    }

    private void openSenderProfile(MessageInfo msgInfo, boolean isSelf) {
        // Tapping one's own avatar does nothing.
        if (isSelf) {
            return;
        }
        // 文件已经删除
        if (msgInfo.isDeleted() && msgInfo.getMsgType() != 5) {
            return;
        } else if (msgInfo.getWidth() <= 0) {//无房间代表是普通用户 有代表是守护
            activity.startActivity(new Intent(activity, CardActivity.class).putExtra("id", msgInfo.getMsgType() == 5 ? msgInfo.getUnreadCount() : msgInfo.getChatId()));
        } else {
            if (activity instanceof AudioShowActivity && ((AudioShowActivity) activity).getRoomId() == msgInfo.getWidth()) {
                Utils.showToast("您已在此房间");
                return;
            }
            ActivityLauncher.openRoomStream(activity, msgInfo.getWidth());
        }
    }

    private void showMessageMenu(MessageInfo msgInfo, boolean isSelf) {
        //长按动作栏
        View menuView = LayoutInflater.from(activity).inflate(R.layout.dialog_chat_message_action, null);
        TextView tvCopy = menuView.findViewById(R.id.tv_copy);
        View vCopyLine = menuView.findViewById(R.id.v_copy_line);
        TextView tvDelete = menuView.findViewById(R.id.tv_delete);
        View vDeleteLine = menuView.findViewById(R.id.v_delete_line);
        TextView tvResend = menuView.findViewById(R.id.tv_resend);
        tvCopy.setOnClickListener(clickListener);
        tvCopy.setTag(tvCopy.getId(), msgInfo);
        tvDelete.setOnClickListener(clickListener);
        tvDelete.setTag(tvDelete.getId(), msgInfo);
        tvResend.setOnClickListener(clickListener);
        tvResend.setTag(tvResend.getId(), msgInfo);
        // For other people's messages delete stays but resend is hidden.
        if (!isSelf) {//自己才有的功能
            vDeleteLine.setVisibility(View.GONE);
            tvResend.setVisibility(View.GONE);
        }
        // Media messages cannot be copied, and resend is hidden for them too, so resend remains
        // only on the user's own text messages while delete appears in every case.
        if (msgInfo.getMsgType() == 2 || msgInfo.getMsgType() == 8) {//如果是视频或图像类型
            tvCopy.setVisibility(View.GONE);
            vCopyLine.setVisibility(View.GONE);
            if (isSelf) {
                vDeleteLine.setVisibility(View.GONE);
                tvResend.setVisibility(View.GONE);
            }
        }
        // A new helper is stored each time so the click listener dismisses the menu currently on
        // screen.
        actionPopup = new DialogHelper();
        actionPopup.showDialog(activity, menuView, 1f, Gravity.BOTTOM, -1, -2, 0, R.style.dialog);
    }

    private boolean bindVipPrompt(final MessageInfo msgInfo, ChatMessageBaseBinding binding) {
        // Status 6 replaces the incoming message with a grey prompt whose long press is removed.
        if (msgInfo.getSendStatus() == 6) {
            binding.leftStatus.setVisibility(View.GONE);
            binding.leftExtra.setVisibility(View.GONE);
            String tips = activity.getString(R.string.chat_get_vip);
            binding.leftText.setText(tips);
            binding.leftText.setTextColor(Color.parseColor("#919191"));
            binding.leftText.setOnLongClickListener(null);
            binding.leftText.setTag(binding.leftText.getId(), msgInfo);
            binding.leftText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //自己类型没权限
                    if (!dataProvider.checkAccess("5", myUserId, msgInfo.getDirection())) {
                        String msg = dataProvider.buildUrl(117, msgInfo.getLevel(), currentUser.getNickname(), "" + userManager.getDateline());
                        Utils.showPurchaseDialog(activity, msg, AppConfig2.vipMessageType, activity.getString(R.string.negative));
                    }
                }
            });
            return false;
        }
        return true;
    }
}
