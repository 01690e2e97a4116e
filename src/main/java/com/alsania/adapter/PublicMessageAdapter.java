/*
 * Holds a capped in-memory list of styled chat messages for a RecyclerView and binds each one to a
 * text view with tappable spans. Unless backgrounds are turned off, a message's text names its
 * background: the last segment of the URL, cut at its first dot, is looked up as a drawable in the
 * app package.
 */
package com.alsania.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.alsania.domain.StyledTextItem;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.Utils;
import com.alsania.utils.span.TextViewUtils;
import com.alsania.view.room.TalkTextView;
import com.bradavio.ui.R;

import java.util.ArrayList;

public class PublicMessageAdapter extends androidx.recyclerview.widget.RecyclerView.Adapter<RecyclerView.ViewHolder>
{

	private ArrayList<StyledTextItem> messages;

	private boolean noBackground;

	private Context context;

	public PublicMessageAdapter(Context context)
	{
		messages = new ArrayList<StyledTextItem>();
		this.context = context;
	}

	private int getDrawableId(String name)
	{
		// Resources.getIdentifier returns 0 when no drawable has that name.
		return context.getResources().getIdentifier(name, "drawable", Utils.getAppPackageName());
	}

	private String getFileName(String url)
	{
		if (url == null)
		{
			return null;
		}
		String name = null;

		String[] str = url.split("/");
		// The text after the last slash is used; an empty string yields null below.
		name = str[str.length - 1];

		if (!TextUtils.isEmpty(name))
		{
			int dot = name.indexOf(".");
			// Example: "a/b/bubble_gold.9.png" gives "bubble_gold", since the cut is at the first
			// dot.
			return dot < 0 ? name : name.substring(0, dot);
		}
		return null;
	}

	public PublicMessageHolder createMessageHolder(ViewGroup parent, int viewType)
	{
		View mItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.normal_message_item, null);
		return new PublicMessageHolder(mItemView);
	}

	public void clearMessages()
	{
		messages.clear();
		notifyDataSetChanged();
	}

	public void bindMessage(PublicMessageHolder holder, int position)
	{
		// A position past the end of the list leaves the holder unchanged.
		if (messages.size() <= position)
		{
			return;
		}
		StyledTextItem item = messages.get(position);
		TextViewUtils.setText(holder.contentView, item.getSpannedText());

		if (!noBackground)
		{
			if (!TextUtils.isEmpty(item.getText()))
			{
				// When no drawable matches, the id is 0, and setBackgroundResource(0) removes the
				// background.
				holder.bgLayout.setBackgroundResource(getDrawableId(getFileName(item.getText())));
			}
			else
			{
				// Messages without text get 8 dp of vertical padding and the default background.
				holder.contentView.setPadding(0, DensityUtils.dp2px(8.0F), 0, DensityUtils.dp2px(8.0F));
				holder.bgLayout.setBackgroundResource(R.drawable.publicmsg_normal_diban);
			}
		}
	}

	public void addMessage(StyledTextItem item)
	{
		messages.add(item);
		// Once more than 200 messages are held, the oldest 100 are dropped. Example: the 201st add
		// leaves 101 messages.
		if (messages.size() > 200)
		{
			messages.subList(0, 100).clear();
		}
		notifyDataSetChanged();

	}

	public void setNoBackground(boolean flag)
	{
		noBackground = flag;
	}

	@Override
	public int getItemCount()
	{
		return messages == null ? 0 : messages.size();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		bindMessage((PublicMessageHolder) holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		return createMessageHolder(parent, viewType);
	}

	public class PublicMessageHolder extends RecyclerView.ViewHolder
	{
		TalkTextView contentView;

		RelativeLayout bgLayout;

		public PublicMessageHolder(View itemView)
		{
			super(itemView);
			contentView = itemView.findViewById(R.id.tv_text);
			// A transparent highlight and LinkMovementMethod let spans in the text be tapped
			// without a coloured flash.
			contentView.setHighlightColor(Color.TRANSPARENT);
			contentView.setMovementMethod(LinkMovementMethod.getInstance());
			bgLayout = itemView.findViewById(R.id.rlv_public_msg_bg);
		}
	}
}
