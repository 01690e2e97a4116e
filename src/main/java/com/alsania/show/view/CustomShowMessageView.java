/*
 * Shows incoming gift and notice banners in two bottom-aligned rows that stack, merge repeated
 * combos and hide themselves after a delay. Items arrive as InsertMsgEvent on the main thread, are
 * handed to a background HandlerThread, and are posted back to MessageHandler, so showOrQueue, the
 * hide timers and all row state run on the thread that built the view. showOrQueue first tries to
 * add the item's count to a visible banner with the same level and typeCode. Otherwise it fills a
 * free row, or it queues the item while the rows are busy or an entry animation runs. Each shown
 * banner gets a 3-second hide message, and that hide, like the end of an entry animation, pulls
 * the next queued item back through the same relay. release unregisters from the bus and stops the
 * background thread.
 */
package com.alsania.show.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsania.image.ImageLoader;
import com.alsania.domain.ItemInfo2;
import com.alsania.show.event.InsertMsgEvent;
import com.alsania.show.utils.GlobalMsgObserver;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.ScaledImageListener;
import com.bradavio.ui.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CustomShowMessageView extends RelativeLayout implements GlobalMsgObserver {
    private Context context;
    private ImageLoader imageLoader;
    private RelativeLayout secondMessageView;
    private RelativeLayout firstMessageView;
    private MessageHandler messageHandler;
    /**
     * Vertical distance of one row step, 40dp in pixels; moveItem multiplies it by a row's
     * slotIndex.
     */
    private int offsetPx;
    /**
     * Number of banners counted as on screen; showOrQueue compares it with messageHolders.size()
     * to decide between showing and queueing.
     */
    private int activeCount = 0;
    /**
     * True from the start of a banner's row animation until its content animation ends; while it
     * is set, showOrQueue queues new items.
     */
    private boolean animating = false;
    private HandlerThread animationThread;
    /**
     * Rows ordered by position; displayNewMessage always binds index 0, the bottom row, after
     * moving a free row there.
     */
    private ArrayList<MessageHolder> messageHolders;
    /**
     * Runs on animationThread and only relays insert requests back to messageHandler.
     */
    private Handler animationHandler;
    /**
     * FIFO of items waiting for a free row; showNextPending takes from the front and showOrQueue
     * appends at the back.
     */
    private  ArrayList<ItemInfo2> pendingMessages;
    /**
     * Scale keyframes shared by every bounce animator: half size, overshoot to 2.5x, back to half,
     * then settle at normal size.
     */
    private PropertyValuesHolder scaleXHolder;
    private PropertyValuesHolder scaleYHolder;
    public CustomShowMessageView(Context context) {
        this(context, null);
    }

    public CustomShowMessageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomShowMessageView(Context context, AttributeSet attrs,
                                 int defStyleAttr) {
        // initViews runs before both registrations so the handlers, rows and lists that onEvent,
        // clear and release use already exist.
        super(context, attrs, defStyleAttr);
        initViews(context);
        EventBus.getDefault().register(this);
        register();
    }

    private void initScaleAnimators() {
        scaleXHolder = PropertyValuesHolder.ofFloat(View.SCALE_X, 0.5f, 2.5f, 0.5f,1.0f);
        scaleYHolder = PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.5f,2.5f, 0.5f,1f);
    }

    /**
     * Each call builds a new 200 ms animator on the given view from the shared scale holders, so
     * the number pops again on every combo increment.
     */
    private Animator createBounceAnimator(View V) {
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(V, scaleXHolder, scaleYHolder);
        animator.setDuration(200);
        return animator;
    }

    /**
     * 消息隐藏与插入处理
     */
    static class MessageHandler extends Handler {
        /**
         * Weak so that queued or delayed messages do not by themselves keep the view reachable.
         */
        WeakReference<CustomShowMessageView> viewRef;

        MessageHandler(CustomShowMessageView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            CustomShowMessageView view = viewRef.get();
            switch (msg.what) {
                // Hide timer for one row; msg.obj is the holder that setHideDelay scheduled, and
                // all timers share this path.
                case R.id.msg_what_message_holder1:
                case R.id.msg_what_message_holder2:
                case R.id.msg_what_message_holder3:
                case R.id.msg_what_message_holder4:
                case R.id.msg_what_message_holder5:
                    MessageHolder holder = (MessageHolder) msg.obj;
                    // Clearing the animation also drops the fill-after translation, so a row that
                    // was slid up returns to its base position when it is reused.
                    holder.itemView.clearAnimation();
                    holder.itemView.setVisibility(View.GONE);
                    // 清除动画
                    holder.contentView.clearAnimation();
                    holder.contentView.setVisibility(GONE);
                    holder.luckContentView.clearAnimation();
                    holder.luckContentView.setVisibility(GONE);
                    // Back to the bottom slot; displayNewMessage now finds this hidden row free.
                    holder.slotIndex = 0;
                    // Freeing a row may let a queued item show, so one item is taken from the
                    // queue.
                    view.activeCount--;
                    view.showNextPending();
                    break;
                // Relayed insert from postInsertMessage; handling it here keeps every row change
                // on this handler's thread.
                case R.id.show_show_insert_message:
                    view.showOrQueue((ItemInfo2) msg.obj);
                    break;
            }
        }
    }

    private void initViews(Context context) {
        // 获取图片加载实例
        this.context = context;
        imageLoader = ImageLoader.getInstance(context);
        messageHandler = new MessageHandler(this);
        // 动画起始位置偏移量
        offsetPx = DensityUtils.dp2px(this.context, 40.0F);
        // Both rows inflate the same layout and share one bottom-aligned params object, so they
        // overlap; only the translate animations from moveItem separate them vertically.
        firstMessageView = (RelativeLayout) View.inflate(this.context, R.layout.message_item_layout, null);
        secondMessageView = (RelativeLayout) View.inflate(this.context, R.layout.message_item_layout, null);
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
        RelativeLayout.LayoutParams params = new LayoutParams(-1, -2);
        //底部定位
        params.addRule(ALIGN_PARENT_BOTTOM);

        addView(firstMessageView, params);
        addView(secondMessageView, params);

        //设置两条消息为隐藏属性
        firstMessageView.setVisibility(GONE);
        secondMessageView.setVisibility(GONE);
        setupLists();
        // Background looper used only as a hop by postInsertMessage; release stops it.
        animationThread = new HandlerThread("MessageAnimation");
        animationThread.start();
        animationHandler = new Handler(animationThread.getLooper());
        initScaleAnimators();
    }

    //开始动画
    private void startMessageAnimation(final MessageHolder holder) {
        // Set before the row animation and cleared only when showItem's content animation ends,
        // which stops showOrQueue from starting a second banner mid-entry.
        animating = true;
        Animation anim = AnimationUtils.loadAnimation(this.context, R.anim.left_in);
        holder.itemView.startAnimation(anim);
        //doing animation
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Two-stage entry: the row slides in first, then whichever content image
                // bindMessage made visible plays the same animation.
                if (holder.luckContentView.getVisibility() == VISIBLE)
                    showItem(holder.luckContentView);
                else
                    showItem(holder.contentView);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        holder.itemView.setVisibility(VISIBLE);
    }

    private void moveItem(View view, int newIdx) {
        // Slides from the row's current offset to one row higher; for slotIndex 0 that is 0 to
        // -offsetPx, up by 40dp, and fillAfter keeps it there.
        Animation transUp = createSlideAnimation(offsetPx * newIdx, (newIdx - 1) * offsetPx);
        view.startAnimation(transUp);
    }

    private void showItem(View view) {
        Animation rotateIn = AnimationUtils.loadAnimation(context, R.anim.left_in);
        view.startAnimation(rotateIn);
        rotateIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // End of the entry sequence, so new banners are unblocked and the next queued item
                // is tried.
                animating = false;
                showNextPending();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.setVisibility(VISIBLE);
    }

    private Animation createSlideAnimation(float fromY, float toY) {
        TranslateAnimation transUp = new TranslateAnimation(0, 0, fromY, toY);
        transUp.setDuration(500);
        // Keeps the moved row at its new offset after the 500 ms slide instead of letting it snap
        // back.
        transUp.setFillAfter(true);
        return transUp;
    }

    private void bindMessage(final MessageHolder holder, final ItemInfo2 info) {
        imageLoader.displayImage(info.icon, holder.avatarView, new ScaledImageListener(holder.avatarView));
        holder.avatarView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        holder.nameView.setText(info.url);

        //礼物连击显示数量X
        if (info.state == 1 && info.sortOrder > 0) {
            holder.numView.setText(String.format("%d", info.sortOrder));
            holder.numTagView.setText("X");
            String color = info.sortOrder <= 20 ? "#36e8c9" : info.sortOrder <= 50 ? "#23aaff" : info.sortOrder <= 100 ? "#ffb33a" : info.sortOrder <= 500 ? "#ff6d3a" : info.sortOrder <= 800 ? "#eb10ff" : "#ff103d";
            holder.numView.setTextColor(Color.parseColor(color));
            holder.numTagView.setTextColor(Color.parseColor(color));
            holder.numView.setVisibility(View.VISIBLE);
            holder.numTagView.setVisibility(View.VISIBLE);
            holder.numDecorView.setVisibility(View.VISIBLE);
        } else {
            holder.numTagView.setVisibility(View.GONE);
            holder.numView.setVisibility(View.GONE);
            holder.numDecorView.setVisibility(View.GONE);
        }

        //类型13显示幸运内容图片
        if (info.state == 13) {
            imageLoader.displayImage(info.name, holder.luckContentView);
            holder.luckContentView.setVisibility(VISIBLE);
            holder.contentView.setVisibility(GONE);
            holder.numView.setVisibility(GONE);
            holder.numTagView.setVisibility(GONE);
        } else {
            imageLoader.displayImage(info.name, holder.contentView);
            holder.luckContentView.setVisibility(GONE);
            holder.contentView.setVisibility(VISIBLE);
        }

        //根据不同的状态设置背景
        switch (info.state) {
            case 1:
                holder.giftLayout.setBackgroundResource(R.drawable.message_bg_send_gift);
                break;
            case 2:
            case 4:
            case 8:
                holder.giftLayout.setBackgroundResource(R.drawable.message_bg_send_come_in);
                break;
            case 3:
                holder.giftLayout.setBackgroundResource(R.drawable.message_bg_send_update);
                break;
            case 9:
                holder.giftLayout.setBackgroundResource(R.drawable.message_bg_send_guard);
                break;
            case 10:
                holder.giftLayout.setBackgroundResource(R.drawable.message_bg_send_hongbao);
                break;
            case 12:
            case 13:
                holder.giftLayout.setBackgroundResource(R.drawable.message_bg_send_caishen);
                break;
            default:
                holder.giftLayout.setBackgroundResource(R.drawable.message_bg_send_game);
                break;
        }

        holder.tagView.setText(info.desc);
        // These fields are the merge key and running total that tryMergeIntoVisible compares and
        // adds to.
        holder.userId = info.typeCode;
        holder.giftKey = info.level;
        //连击数量
        holder.amount = info.sortOrder;
    }

    //展示一个布局或者等待
    private void showOrQueue(final ItemInfo2 info) {
        // A merged item never takes a row or enters the queue; a row is used only when fewer
        // banners are active than rows and no entry animation is running.
        if(!tryMergeIntoVisible(info)) {
            if (activeCount < messageHolders.size() && !animating) {
                displayNewMessage(info);
            }
            else
            {
                //否则加入队列等待动画结束显示
                pendingMessages.add(info);
            }
        }
    }


    private void setupLists() {
        pendingMessages = new ArrayList<>();
        messageHolders = new ArrayList<>();
        messageHolders.add(createHolder(firstMessageView, 0, R.id.msg_what_message_holder1));
        // The second row starts at slotIndex -1, one step above the bottom; displayNewMessage sets
        // it to 0 when it first moves the row down.
        messageHolders.add(createHolder(secondMessageView, -1, R.id.msg_what_message_holder2));
    }

    private MessageHolder createHolder(RelativeLayout itemView, int slotIndex, int messageWhat) {
        MessageHolder holder = new MessageHolder();
        holder.contentView = (ImageView) itemView.findViewById(R.id.iv_message_content);
        holder.luckContentView = (ImageView) itemView.findViewById(R.id.iv_luck_message_content);
        holder.giftLayout = (LinearLayout) itemView.findViewById(R.id.lv_send_gift_news);
        holder.avatarView = (ImageView) itemView.findViewById(R.id.iv_message_head);
        holder.nameView = (TextView) itemView.findViewById(R.id.tv_message_name);
        holder.tagView = (TextView) itemView.findViewById(R.id.tv_message_tag);
        holder.numView = (TextView) itemView.findViewById(R.id.tv_message_content_num);
        holder.numTagView = (TextView) itemView.findViewById(R.id.tv_message_content_num_tag);
        holder.numDecorView = (ImageView) itemView.findViewById(R.id.iv_message_content_num_decor);
        holder.itemView = itemView;
        holder.slotIndex = slotIndex;
        holder.messageWhat = messageWhat;
        return holder;
    }

    /**
     * 栈形式显示当前布局
     */
    private void displayNewMessage(ItemInfo2 info) {
        // If no row is hidden, destIndex stays 0 and the bottom banner is rebound in place without
        // shifting.
        int destIndex = 0;

        // find empty row
        for (int i = 0; i < messageHolders.size(); i++) {
            MessageHolder holder = messageHolders.get(i);
            if (!holder.itemView.isShown()) {
                destIndex = i;
                break;
            }
        }

        // shift rows down
        for (int i = destIndex; i > 0; i--) {
            MessageHolder replaceTemp = messageHolders.get(i);
            messageHolders.set(i, messageHolders.get(i - 1));
            messageHolders.set(i - 1, replaceTemp);
            moveItem(messageHolders.get(i).itemView,
                    messageHolders.get(i).slotIndex);
            messageHolders.get(i).slotIndex--;
            messageHolders.get(i - 1).slotIndex++;
        }
        messageHolders.get(0).slotIndex = 0;

        bindMessage(messageHolders.get(0), info);

        // show animation
        startMessageAnimation(messageHolders.get(0));

        // A hide timer still queued for this row belongs to the banner it replaces, so count
        // that banner as gone before the timer is restarted.
        if (messageHandler.hasMessages(messageHolders.get(0).messageWhat)) {
            activeCount--;
        }

        // hide after 3 secs
        setHideDelay(messageHolders.get(0));

        activeCount++;
    }

    private void setHideDelay(MessageHolder itemHolder) {
        // Removing first keeps at most one hide timer per row, so a merge or rebind pushes the
        // hide 3 seconds past the latest update instead of adding a second timer.
        messageHandler.removeMessages(itemHolder.messageWhat);
        Message msg = new Message();
        msg.what = itemHolder.messageWhat;
        msg.obj = itemHolder;
        //动画持续时间为3S
        messageHandler.sendMessageDelayed(msg, 3000);
    }

    /**
     * 显示下一条
     */
    private void showNextPending() {
        // The oldest waiting item goes through postInsertMessage again, so it is merged or checked
        // for a row like a fresh event; if it is still blocked, it is appended to the back.
        if (pendingMessages.size() > 0) {
            ItemInfo2 next = pendingMessages.remove(0);
            postInsertMessage(next);
        }
    }

    //合并
    @SuppressLint("NewApi")
    private boolean tryMergeIntoVisible(ItemInfo2 info) {
        // Only items with count 1 can merge; any other count gets its own banner or waits.
        if (info.count != 1) {
            return false;
        }
        boolean merged = false;
        int i = 0;
        // try to merge
        while (i < messageHolders.size()) {
            // Every visible row with the same level and typeCode is updated, not just the first,
            // and the result is true if any row matched. Example: a shown amount of 18 plus
            // sortOrder 5 gives 23, which moves the number into the second color tier.
            if (messageHolders.get(i).itemView.isShown()
                    && info.level == messageHolders.get(i).giftKey
                    && info.typeCode == messageHolders.get(i).userId) {
                messageHolders.get(i).amount += info.sortOrder;
                messageHolders.get(i).numTagView.setText("X");
                messageHolders.get(i).numView.setText(String.format("%s", messageHolders.get(i).amount));
                int amount = messageHolders.get(i).amount;
                TextView numTextView = messageHolders.get(i).numView;
                TextView numTagView = messageHolders.get(i).numTagView;
                //连击的动画
                String color = amount <= 20 ? "#36e8c9" : amount <= 50 ? "#23aaff" : amount <= 100 ? "#ffb33a" : amount <= 500 ? "#ff6d3a" : amount <= 800 ? "#eb10ff" : "#ff103d";
                numTextView.setTextColor(Color.parseColor(color));
                numTagView.setTextColor(Color.parseColor(color));
                Animator animator = createBounceAnimator(messageHolders.get(i).numView);
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.setTarget(messageHolders.get(i).numView);
                animatorSet.playSequentially(animator);
                animatorSet.start();
                // Restarting the timer keeps a growing combo on screen for 3 seconds after its
                // last increment.
                setHideDelay(messageHolders.get(i));
                merged = true;
            }
            i++;
        }
        return merged;
    }

    /**
     * Delivered on the main thread; only INSERT_MSG is handled, and args[0] must be an ItemInfo2.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(InsertMsgEvent event) {
        switch (event.type) {
            case INSERT_MSG:
                postInsertMessage((ItemInfo2) event.args[0]);
                break;
            default:
                break;
        }
    }

    private void postInsertMessage(final ItemInfo2 item) {
        // The handler receives an ItemInfo2 constructed here from the item, not the item itself.
        final ItemInfo2 copy = new ItemInfo2(item);
        // The background thread only sends the message, so the item reaches showOrQueue on
        // messageHandler's thread after one hop; after release quits that looper, posts here no
        // longer run.
        animationHandler.post(new Runnable() {
            @Override
            public void run() {
                Message msg = Message.obtain();
                msg.what = R.id.show_show_insert_message;
                msg.obj = copy;
                messageHandler.sendMessage(msg);
            }
        });
    }

    /**
     * 隐藏布局
     */
    @Override
    public void clear() {
        // Drops queued items and relayed inserts and hides both rows; hide timers already
        // scheduled still fire and run their row's reset.
        if (pendingMessages != null) {
            pendingMessages.clear();
        }
        if (firstMessageView != null)
            firstMessageView.setVisibility(GONE);
        if (secondMessageView != null)
            secondMessageView.setVisibility(GONE);
        if (messageHandler != null)
            messageHandler.removeMessages(R.id.show_show_insert_message);
    }

    /**
     * 释放布局
     */
    @Override
    public void release() {
        // Unregisters first so no new event posts to the looper being stopped; quitSafely still
        // runs messages that are already due.
        EventBus.getDefault().unregister(this);
        clear();
        animationThread.quitSafely();
    }

    /**
     * Per-row view references, plus the merge key, combo total, hide-timer what code and vertical
     * slot of the banner the row currently shows.
     */
    public class MessageHolder {
        public ImageView contentView;
        public ImageView luckContentView;
        public LinearLayout giftLayout;
        public ImageView avatarView;
        public TextView nameView;
        public TextView tagView;
        public TextView numView;
        public TextView numTagView;
        public ImageView numDecorView;
        public RelativeLayout itemView;
        public int messageWhat;
        public int userId;
        public int giftKey;
        public int amount;
        public int slotIndex;
    }
}
