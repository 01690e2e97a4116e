/*
 * Builds one TextView row per DynamicComment, rebuilding every row on each setData call. The
 * expand flag decides whether all comments or only the first COLLAPSED_COUNT are shown. When some
 * are hidden, a trailing "show all" line sets the flag, tells the ExpandStatusListener and
 * rebuilds from the same list. Tapping a row reports its index in that list.
 */
package com.alsania.dynamicspace.widgets;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsania.domain.DynamicComment;
import com.alsania.dynamicspace.text.ClickableTouchMovementMethod;
import com.alsania.dynamicspace.model.ReplyUser;
import com.bradavio.ui.R;

import java.util.List;

/**
 * 动态下的评论列表：每条一行"评论人: 内容"或"评论人 回复 被评论人: 内容"；超过 5 条时先收起，
 * 点"查看全部"展开。点一条评论回调其位置（用来回复）。
 */
public class CommentListView extends LinearLayout {
    /**
     * Rows shown while collapsed: with 8 comments, rows 0 to 4 appear, followed by the show-all
     * line.
     */
    private static final int COLLAPSED_COUNT = 5;

    public interface OnItemClickListener {
        void itemClick(int itemPosition);
    }

    public interface ExpandStatusListener {
        void onExpandStatus(boolean isExpand);
    }

    private OnItemClickListener onItemClickListener;
    private ExpandStatusListener expandStatusListener;
    /**
     * Read only by setData, so setExpand takes effect on the next setData call, and the flag stays
     * set until setExpand(false).
     */
    private boolean expand;

    public CommentListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setExpandStatusListener(ExpandStatusListener expandStatusListener) {
        this.expandStatusListener = expandStatusListener;
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
    }

    public void setData(final List<DynamicComment> comments) {
        // Old rows and any show-all line go first, so a null list leaves the view empty.
        removeAllViews();
        if (comments == null) {
            return;
        }
        int shown = expand ? comments.size() : Math.min(comments.size(), COLLAPSED_COUNT);
        for (int i = 0; i < shown; i++) {
            addView(createItem(comments.get(i), i));
        }
        // True only when collapsed with more than COLLAPSED_COUNT comments.
        if (shown < comments.size()) {
            TextView more = new TextView(getContext());
            more.setText(R.string.dynamic_comment_show_all);
            more.setTextColor(getResources().getColor(R.color.praise_item_default));
            more.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    expand = true;
                    if (expandStatusListener != null) {
                        expandStatusListener.onExpandStatus(true);
                    }
                    // Rebuilds from the list captured by the earlier setData call, now showing
                    // every comment.
                    setData(comments);
                }
            });
            addView(more);
        }
    }

    private View createItem(DynamicComment comment, final int position) {
        TextView item = new TextView(getContext());
        SpannableStringBuilder text = new SpannableStringBuilder();
        text.append(nameOf(comment.getCommenter()));
        // The reply part appears only for a reply target with a non-zero id; a zero id reads as a
        // plain comment.
        if (comment.getReplyTo() != null && comment.getReplyTo().getId() != 0) {
            text.append(getContext().getString(R.string.dynamic_comment_reply)).append(nameOf(comment.getReplyTo()));
        }
        text.append(": ").append(comment.getText() == null ? "" : comment.getText());
        item.setText(text);
        item.setTextColor(0xff333333);
        item.setMovementMethod(new ClickableTouchMovementMethod());
        // position is the index in the list given to setData, matching the order of the rows.
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.itemClick(position);
                }
            }
        });
        return item;
    }

    /**
     * A missing user or name gives an empty name, so the row still reads ": text".
     */
    private static String nameOf(ReplyUser user) {
        return user == null || user.getName() == null ? "" : user.getName();
    }
}
