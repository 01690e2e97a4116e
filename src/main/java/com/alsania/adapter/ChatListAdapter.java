/*
 * Feeds a ListView of conversation rows built from a list of MessageUserInfo, caching each row's
 * widgets in a holder stored in the row's tag. getView decides each row's avatar URL, title,
 * preview text, time and badge by branching on fixed codes from the record's getters. It also tags
 * the avatar with the record, so one shared click listener can use the same codes to open a team
 * page, a room stream or a card screen, or do nothing. getItemViewType splits rows into two types
 * so that ListView recycles rows with the online animation only among themselves. setMessages
 * swaps the list and triggers a redraw.
 */
package com.alsania.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.alsania.image.ImageLoader;
import com.alsania.domain.db.MessageUserInfo;
import com.alsania.image.ActivityLauncher;
import com.alsania.show.emoji.SimpleEmojiSpanner;
import com.alsania.ui.CardActivity;
import com.alsania.ui.TeamPersonActivity;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.DefaultHeightImageListener;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.ScaledImageListener;
import com.alsania.utils.Utils;
import com.alsania.utils.drawable.PaintDrawableHelper;
import com.alsania.utils.span.TextViewUtils;
import com.bradavio.ui.R;

import java.util.List;

public class ChatListAdapter extends BaseAdapter {
    private List<MessageUserInfo> messages;
    private ImageLoader imageLoader;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Used only in the plain-text preview branch of getView, to detect emoji and build a spannable
     * from the text.
     */
    private SimpleEmojiSpanner faceHelper;

    public ChatListAdapter(Context context, List<MessageUserInfo> list) {
        this.context = context;
        this.messages = list;
        this.faceHelper = new SimpleEmojiSpanner(context);
        this.imageLoader = ImageLoader.getInstance(context);
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    /**
     * Loops the online animation from its asset when isOnline is true and hides it otherwise;
     * getView calls this only when a row is first inflated, so the choice follows the view type of
     * the position it was inflated for.
     */
    private void setOnlineAnimation(LottieAnimationView onlineAnimation, boolean isOnline) {
        if (isOnline){
            onlineAnimation.setVisibility(View.VISIBLE);
            onlineAnimation.setAnimation("lottie/chat/chat_anchor_online_animation.json");
            // repeat forever
            onlineAnimation.setRepeatCount(-1);
            onlineAnimation.playAnimation();
        }else {
            onlineAnimation.setVisibility(View.GONE);
        }
    }

    /**
     * Plain List.get with no bounds check, so an out-of-range position throws.
     */
    public MessageUserInfo getMessage(int position) {
        return messages.get(position);
    }

    /**
     * The new list may be null, which getCount treats as empty.
     */
    public void setMessages(List<MessageUserInfo> list) {
        this.messages = list;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return messages == null ? 0 : messages.size();
    }

    @Override
    public Object getItem(int position) {
        return getMessage(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so it does not follow a record across setMessages.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the values getItemViewType can return, which are 0 and 1.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        MessageUserInfo userInfo = messages.get(position);
        // Type 1 only when getWealth() is not 5, isVip() is false and isOnline() is true; an
        // online non-VIP row with getWealth() 2 is type 1, while the same row with isVip() true is
        // type 0.
        if (userInfo.getWealth() != 5 && !userInfo.isVip() && userInfo.isOnline()){
            return 1;
        }
        return 0;
    }

    /**
     * Shared by every row's avatar; it reads the record that getView stored in the avatar's tag,
     * and does nothing when that tag is null.
     */
    private View.OnClickListener onItemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            MessageUserInfo info = (MessageUserInfo) v.getTag();
            Intent intent = null;
            if (info != null) {
                // Checks run in order: getWealth() 5 opens the team page with getGrade() as "jid",
                // then VIP rows return without navigating, then a positive getPriority() opens a
                // room, and only the remaining rows reach the card screen.
                if (info.getWealth() == 5) {
                    // 直接点开护卫队
                    intent = new Intent(context, TeamPersonActivity.class);
                    intent.putExtra("jid", info.getGrade());
                } else {
                    if (info.isVip()){
                        return;
                    }
                    if (info.getPriority() > 0) {
                        // If the current context is already the AudioShowActivity whose room id
                        // equals getPriority(), a toast replaces reopening the same room; both
                        // branches return before startActivity.
                        if (context instanceof AudioShowActivity && ((AudioShowActivity) context).getRoomId() == info.getPriority()){
                            Utils.showToast("您已在此房间");
                        }else {
                            ActivityLauncher.openRoomStream(context, info.getPriority());
                        }
                        return;
                    }
                    // Fallback for non-VIP rows with no positive getPriority(); getScore() goes in
                    // as "id".
                    intent = new Intent(context, CardActivity.class);
                    intent.putExtra("id", info.getScore());
                }
                // Every branch that gets here has assigned intent, so it is not null at this
                // point.
                context.startActivity(intent);
            }
        }
    };

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View myView;
        ChatItemHolder holder;
        // Widgets are looked up once per inflated row; a recycled row takes its holder back from
        // the tag.
        if (convertView == null) {
            myView = inflater.inflate(R.layout.chatmain_lv_item, null);
            holder = new ChatItemHolder();
            holder.notificationNumText = myView.findViewById(R.id.tv_chat_notification_num);
            holder.avatarView = myView.findViewById(R.id.iv_chatmain_avatar);
            holder.onlineAnimation = myView.findViewById(R.id.lottie_view);
            holder.nameText = myView.findViewById(R.id.tv_chatmain_name);
            holder.levelView = myView.findViewById(R.id.iv_anchor_level);
            holder.messageText = myView.findViewById(R.id.tv_chatmain_message);
            holder.timeText = myView.findViewById(R.id.tv_chatmain_time);
            holder.chatStartText = myView.findViewById(R.id.chat_start);
            holder.attestationView = myView.findViewById(R.id.iv_public_attestation);
            // The avatar background is set once at inflation, not on every bind.
            holder.avatarView.setBackground(PaintDrawableHelper.createPaintDrawable("#eeeeee", 8));
            myView.setTag(holder);
            setOnlineAnimation(holder.onlineAnimation, getItemViewType(position) == 1);
        } else {
            myView = convertView;
            holder = (ChatItemHolder) myView.getTag();
        }
        MessageUserInfo message = messages.get(position);
        if (message != null) {
            String url, text;
            // Rows with getWealth() 5 take the URL from getBadge() and the title from getFrame()
            // plus a fixed suffix; other rows use getNickname() as the URL when getPriority() is
            // positive and the nickname is non-empty, else getSignature(), with getAvatar() as the
            // title.
            if (message.getWealth() == 5) {
                url = message.getBadge();
                text = message.getFrame() + "护卫队";
            } else {
                if (message.getPriority() > 0 && !TextUtils.isEmpty(message.getNickname())) {
                    url = message.getNickname();
                } else {
                    url = message.getSignature();
                }
                text = message.getAvatar();
            }
            holder.nameText.setText(text);
            // The listener receives the avatar view's layout height and 8 dp converted to pixels.
            imageLoader.displayImage(url, holder.avatarView,
                    new ScaledImageListener(
                            holder.avatarView,
                            holder.avatarView.getLayoutParams().height,
                            DensityUtils.dipToPx(8), true));
            // Read back by onItemClickListener to decide where a tap leads.
            holder.avatarView.setTag(messages.get(position));
            holder.avatarView.setOnClickListener(onItemClickListener);
            // The badge count comes from getGender(): 7 shows "7", 150 shows "99+", and zero or
            // negative hides the badge.
            if (message.getGender() > 0) {
                holder.notificationNumText.setVisibility(View.VISIBLE);
                int num = message.getGender();
                holder.notificationNumText.setText(num > 99 ? "99+" : "" + num);
            } else {
                holder.notificationNumText.setVisibility(View.GONE);
            }
            // Preview precedence: getLevel() 6 first, then getWealth() 2, 3 and 8 map to fixed
            // string resources, and anything else shows getLocation().
            if (message.getLevel() == 6) {
                // VIP消息推荐
                holder.messageText.setText(context.getString(R.string.chat_get_vip));
            } else if (message.getWealth() == 2) {
                holder.messageText.setText(R.string.chat_image);

            } else if (message.getWealth() == 3) {
                holder.messageText.setText(R.string.chat_audio);

            } else if (message.getWealth() == 8) {
                holder.messageText.setText(R.string.chat_video);

            } else {
                CharSequence location = message.getLocation();
                // Only text containing emoji goes through restoreEscapes and buildSpannable; empty
                // or plain text is set unchanged.
                if (!TextUtils.isEmpty(location) && faceHelper.containsEmoji(location.toString())) {
                    SpannableStringBuilder s = faceHelper.buildSpannable(faceHelper
                            .restoreEscapes(location.toString()));
                    TextViewUtils.setText(holder.messageText, s);
                } else {
                    holder.messageText.setText(location);
                }
            }
            // getBirthday() is taken as seconds and multiplied by a long 1000, so 86400 becomes
            // 86,400,000 ms without int overflow.
            holder.timeText.setText(Utils.formatTime(message.getBirthday() * 1000L));
            // With getTotalRank() 5 the time becomes INVISIBLE, keeping its space, and the
            // chat-start label shows; otherwise that label is GONE.
            if (message.getTotalRank() == 5) {
                holder.timeText.setVisibility(View.INVISIBLE);
                holder.chatStartText.setVisibility(View.VISIBLE);
            } else {
                holder.timeText.setVisibility(View.VISIBLE);
                holder.chatStartText.setVisibility(View.GONE);
            }
            // getRank() is stored on the row view under a resource-id key, beside the 1/0
            // attestation flag set below.
            myView.setTag(R.id.chat_start,message.getRank());
            // Rows with getWealth() 5 or isVip() get the attestation icon and flag 1; all others
            // get flag 0 and load a level image, the anchor level URL from getExtra() when
            // getPriority() is positive, else the user level URL from getFlags().
            if (message.getWealth() == 5 || message.isVip()){
                holder.attestationView.setVisibility(View.VISIBLE);
                myView.setTag(R.id.iv_public_attestation,1);
                holder.levelView.setVisibility(View.GONE);
            }else {
                holder.attestationView.setVisibility(View.GONE);
                myView.setTag(R.id.iv_public_attestation,0);
                holder.levelView.setVisibility(View.GONE);
                if (message.getPriority() > 0) {
                    imageLoader.displayImage(Utils.getAnchorLevelUrl(message.getExtra()), holder.levelView, new DefaultHeightImageListener(holder.levelView));
                } else {
                    imageLoader.displayImage(Utils.getUserLevelUrl(message.getFlags()), holder.levelView, new DefaultHeightImageListener(holder.levelView));
                }
            }
        }
        return myView;
    }

    /**
     * Per-row widget cache kept in the row view's tag so recycled rows skip findViewById.
     */
    private class ChatItemHolder {
        TextView notificationNumText;
        ImageView avatarView;
        LottieAnimationView onlineAnimation;
        TextView nameText;
        ImageView levelView;
        TextView messageText;
        TextView timeText;
        TextView chatStartText;
        ImageView attestationView;

    }
}
