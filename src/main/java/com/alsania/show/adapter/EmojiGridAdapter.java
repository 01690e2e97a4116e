/*
 * Shows one page of emojis in a GridView, loading each icon as a drawable from an app asset path.
 * The emoji tag's isCommonEmoji picks between two item layouts. Each tap posts an event on the
 * default EventBus, and the EmojiScene given at construction picks which event class is sent.
 * EmojiPagerAdapter creates one of these for each page.
 */
package com.alsania.show.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alsania.show.bean.EmojiBean;
import com.alsania.show.bean.EmojiTagBean;
import com.alsania.show.event.AppendEmojiEvent;
import com.alsania.show.event.ChatEvent;
import com.alsania.show.event.EmojiEvent;
import com.alsania.show.event.EmojiSpecialEvent;
import com.bradavio.ui.R;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class EmojiGridAdapter extends BaseAdapter {

    /**
     * May be null, in which case getCount reports an empty grid.
     */
    private List<EmojiBean> emojis;
    private Context context;
    private LayoutInflater inflater;
    private EmojiTagBean emojiTag;
    /**
     * Set from the constructor's callback argument; it decides only which event a tap posts.
     */
    private EmojiScene sceneType;

    public EmojiGridAdapter(List<EmojiBean> emojis, EmojiTagBean emojiTag, Context context, EmojiScene callback) {
        this.sceneType = callback;
        this.emojis = emojis;
        this.context = context;
        this.emojiTag = emojiTag;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return emojis == null ? 0 : emojis.size();
    }

    @Override
    public Object getItem(int position) {
        return emojis.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids do not stay with an emoji if the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflation happens only for new views. Because emojiTag never changes for this adapter,
        // every recycled view already has the matching layout.
        if (convertView == null) {
            convertView = emojiTag.isCommonEmoji() ? inflater.inflate(R.layout.show_common_emoji_item, null) :
                    inflater.inflate(R.layout.show_special_emoji_item, null);
            EmojiViewHolder viewHolder = new EmojiViewHolder();
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.iv_gift_item);
            viewHolder.container = (RelativeLayout) convertView.findViewById(R.id.rl_show_emoji);
            convertView.setTag(viewHolder);
        }
        // Fresh and recycled views both get their holder back from the view tag.
        EmojiViewHolder viewHolder = (EmojiViewHolder) convertView.getTag();
        EmojiBean bean = emojis.get(position);
        InputStream input = null;
        try {
            // A null or empty url skips loading, so the icon keeps whatever drawable the view
            // already had.
            if (!TextUtils.isEmpty(bean.getUrl())) {
                // The url is a path inside the APK assets, not a network address.
                input = context.getResources().getAssets().open(bean.getUrl());
                Drawable drawable = Drawable.createFromStream(input, null);
                viewHolder.icon.setImageDrawable(drawable);
            }
        } catch (IOException e) {
            // A failed open is only logged; the item still gets its click listener below.
            e.printStackTrace();
        } finally {
            // The stream is closed whether or not decoding succeeded.
            try {
                if (input != null) {
                    input.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // A new listener is attached on every bind so a recycled view sends the emoji at its
        // current position.
        viewHolder.container.setOnClickListener(new EmojiClickListener(bean));
        return convertView;
    }

    class EmojiClickListener implements View.OnClickListener {

        private EmojiBean bean;

        public EmojiClickListener(EmojiBean bean) {
            this.bean = bean;
        }

        @Override
        public void onClick(View v) {
            // A null scene throws NullPointerException on tap. The three send scenes each post
            // SEND_SPECIAL_EMOJI carrying the bean and tag, and ServiceCenterChat instead posts an
            // append request.
            switch (sceneType) {
                case RoomInput:
                    EventBus.getDefault().post(new ChatEvent(ChatEvent.ChatEventType.SEND_SPECIAL_EMOJI,
                            new ChatEvent.ChatParams(bean, emojiTag)));
                    break;
                case RoomChat:
                    EventBus.getDefault().post(new EmojiSpecialEvent(EmojiSpecialEvent.EmojiSpecialType.SEND_SPECIAL_EMOJI,
                            new EmojiSpecialEvent.EmojiSpecialParams(bean, emojiTag)));
                    break;
                case CardChat:
                    EventBus.getDefault().post(new EmojiEvent(EmojiEvent.EmojiType.SEND_SPECIAL_EMOJI,
                            new EmojiEvent.EmojiParams(bean, emojiTag)));
                    break;
                case ServiceCenterChat:
                    EventBus.getDefault().post(new AppendEmojiEvent(AppendEmojiEvent.AppendEmojiType.APPEND_EMOJI, bean, emojiTag));
                    break;
                default:
                    break;
            }
        }
    }

    // 缓存重用
    private class EmojiViewHolder {
        RelativeLayout container;
        ImageView icon;
    }

    /**
     * Where the emoji panel is used; each constant maps to exactly one event class in
     * EmojiClickListener.
     */
    public enum EmojiScene {
        RoomInput,
        RoomChat,
        CardChat,
        ServiceCenterChat
    }
}
