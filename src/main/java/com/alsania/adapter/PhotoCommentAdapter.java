/*
 * Fills a list of FriendApply comments on a photo, one row each with the author's avatar and
 * nickname, a "to (target) say" prefix followed by the emoji-parsed note, and a formatted time.
 * The signed-in user id is read once in the constructor. For each row it decides which bottom
 * dialog a tap on the note opens, and whether a tap on the row container opens the reply page.
 * Dialog buttons either hand a ServiceTask with code 10065, carrying type and the comment's
 * message id, to the host activity's addTask, or start AddPhotoCommentActivity with the photo id,
 * fromUid and the comment's author as the replied-to user. Tapping an avatar opens CardActivity
 * for that comment's author.
 */
package com.alsania.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsania.image.ImageLoader;
import com.alsania.domain.FriendApply;
import com.alsania.service.ServiceTask;
import com.alsania.show.emoji.ConstellationHelper;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.CardActivity;
import com.alsania.ui.photo2.AddPhotoCommentActivity;
import com.alsania.ui.photo2.PhotoCommentsActivity;
import com.alsania.utils.PrefsHelper;
import com.alsania.utils.Utils;
import com.bradavio.ui.R;

import java.util.HashMap;
import java.util.List;

public class PhotoCommentAdapter extends BaseAdapter {

	private List<FriendApply> comments;
	private BaseActivity activity;
	ImageLoader imageLoader;
	LayoutInflater inflater;

	/**
	 * Set once by the constructor and copied into every reply intent and every 10065 task, so all
	 * rows of one adapter act on the same photo and type.
	 */
	private int fromUid,photoId,type;
	/**
	 * Compared with each comment's applicant and target uid to pick the dialog mode. A later
	 * change to the stored user id is not seen here, unlike ReplyClickListener, which reads the id
	 * again on each tap.
	 */
	private int userId;
	/**
	 * Only the latest dialog is kept, and every button listener cancels through this field.
	 */
	private Dialog dialog;

	/**
	 * Argument order matters: pid becomes photoId and uid becomes fromUid, the reverse of the
	 * order in the field declaration.
	 */
	public PhotoCommentAdapter(BaseActivity activity,
			List<FriendApply> comments, int pid,int uid,int type) {
		this.activity = activity;
		this.comments = comments;
		this.fromUid = uid;
		this.photoId = pid;
		this.type = type;
		imageLoader = ImageLoader.getInstance(activity);
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		userId = PrefsHelper.getInstance(activity).getUserId();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows.
		return comments != null ? comments.size() : 0;
	}

	@Override
	public Object getItem(int arg0) {
		// Returns the position itself, not the FriendApply; code that needs the comment must read
		// the list directly.
		return arg0;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View row, ViewGroup parent) {
		CommentHolder holder = null;
		if (row == null) {
			row = inflater.inflate(R.layout.photo_comment_cell, null);
			holder = new CommentHolder();
			holder.avatar = (ImageView) row
					.findViewById(R.id.iv_photo_comment_cell_avatar);
			holder.name = (TextView) row.findViewById(R.id.tv_photo_comment_name);
			holder.note = (TextView) row.findViewById(R.id.tv_photo_comment_note);
			holder.dateline = (TextView) row
					.findViewById(R.id.tv_photo_comment_dateline);
			holder.container = (LinearLayout)row.findViewById(R.id.ll_photo_comment);
			row.setTag(holder);
		} else {
			holder = (CommentHolder) row.getTag();
		}
		// Positions outside the list return the row without binding any text or listeners.
		if (comments == null || comments.size() <= 0
				|| position >= comments.size())
			return row;

		final FriendApply comment = comments.get(position);

		imageLoader.displayImage(comment.getApplicantAvatar(), holder.avatar);
		holder.name.setText(comment.getApplicantNickname());

		// Clears text left over from a recycled row; the note is built with append calls, which
		// would otherwise add to the previous comment's text.
		holder.note.setText("");
		// Built as the discuss_to string, the target nickname in parentheses, then the say string,
		// e.g. discuss_to(nickname)say, with the note appended after it.
		holder.note.append(activity.getString(R.string.discuss_to)+"("+comment.getTargetNickname()+")"+ activity.getString(R.string.say));

		holder.note.append(ConstellationHelper
				.getInstance().parseEmoji(comment.getNote()));

		holder.dateline.setText(Utils.formatTime(comment.getDate()));

		// dialog mode: 1 = own comment, 3 = comment addressed to the user, 2 = any other comment
		if (comment.getApplicantUid() == userId) {
			holder.note.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					showCommentDialog(comment, 1);
				}

			});
			// For the user's own comment only the note opens a dialog; the container gets no reply
			// action.
			holder.container.setOnClickListener(null);
		} else if (comment.getTargetUid() == userId) {
			holder.note.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					showCommentDialog(comment, 3);
				}

			});
			// Own comments clear the container listener above, so a recycled row does not keep the
			// reply listener from its earlier comment.
			holder.container.setFocusable(true);
			holder.container.requestFocus();
			// A tap on the container skips the dialog and goes straight to the reply page; the
			// listener itself ignores comments written by the current user.
			holder.container.setOnClickListener(new ReplyClickListener(comment));
		}else {
			holder.note.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					showCommentDialog(comment, 2);
				}

			});
			holder.container.setFocusable(true);
			holder.container.requestFocus();
			holder.container.setOnClickListener(new ReplyClickListener(comment));
		}

		// Bound for every comment, the user's own included, and always opens the card of the
		// author, not of the target.
		holder.avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, CardActivity.class);
				intent.putExtra("id", comment.getApplicantUid());
				activity.startActivity(intent);
			}
		});
		return row;
	}

	/**
	 * Opens the reply page for a comment written by another user.
	 */
	private class ReplyClickListener implements View.OnClickListener {

		/**
		 * Captured at bind time, so each container listener replies to the comment the row showed
		 * when it was bound.
		 */
		private FriendApply comment;

		public ReplyClickListener(FriendApply comment) {
			this.comment = comment;
		}

		@Override
		public void onClick(View v) {
			// Reads the user id afresh at tap time instead of using the adapter's userId field.
			if (comment.getApplicantUid() != PrefsHelper.getInstance(activity).getUserId()) {
				// When the host is not a PhotoCommentsActivity, a container tap does nothing.
				if(activity instanceof PhotoCommentsActivity){
				Intent intent = new Intent(activity,
						AddPhotoCommentActivity.class);
				intent.putExtra("pid", photoId);
				intent.putExtra("fuid", fromUid);
				intent.putExtra("buid", comment.getApplicantUid());
				intent.putExtra("bnickname", comment.getApplicantNickname());
				activity.startActivity(intent);
			}
			}
		}
	}

	/**
	 * Views of one comment row.
	 */
	private class CommentHolder {
		private ImageView avatar;
		private TextView name, note;
		private TextView dateline;
		private LinearLayout container;
	}
	
    /**
     * Builds a fresh Dialog from the discuss_dialog layout on each call. dialogType 1, 2 or 3
     * decides which of btnOne and btnTwo are shown and wired, and Cancel is wired in every case.
     */
    private void showCommentDialog(final FriendApply comment,int dialogType) {
        dialog = new Dialog(activity, R.style.dialog);
        View view = LayoutInflater.from(activity).inflate(R.layout.discuss_dialog, null);
        Button btnOne = (Button) view.findViewById(R.id.btn_one);
        Button btnTwo = (Button) view.findViewById(R.id.btn_two);
        Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
        
        switch(dialogType){
        // Mode 1 shows only btnTwo, which sends the 10065 task for this comment.
        case 1:
        	btnTwo.setVisibility(View.VISIBLE);
        	btnOne.setVisibility(View.GONE);
        	btnTwo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each action cancels the dialog first, so the sheet closes before the task or
                    // activity start runs.
                    dialog.cancel();
                	// The map carries the adapter's type and this comment's message id; the
                	// request itself is run by the activity's addTask.
                	HashMap<Object, Object> map = new HashMap<Object, Object>();
                    map.put("type", type);
                	map.put("comment_id", comment.getMessageId());
                	ServiceTask task = new ServiceTask(10065, map);
                	activity.addTask(task, activity);
                }
            });
        	break;
        // Mode 2 shows only btnOne, the reply action.
        case 2:
        	btnTwo.setVisibility(View.GONE);
        	btnOne.setVisibility(View.VISIBLE);
        	btnOne.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                    Intent intent = new Intent(activity, AddPhotoCommentActivity.class);
                    intent.putExtra("pid", photoId);
                    intent.putExtra("fuid", fromUid);
                    // buid and bnickname name the comment's author as the one being replied to.
                    intent.putExtra("buid", comment.getApplicantUid());
    				intent.putExtra("bnickname", comment.getApplicantNickname());
                    activity.startActivity(intent);
                }
            });
        	break;
        // Mode 3 wires both buttons but leaves their visibility as the layout defines it.
        case 3:
        	btnOne.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                    Intent intent = new Intent(activity, AddPhotoCommentActivity.class);
                    // Only this reply path adds type to the intent; mode 2 and ReplyClickListener
                    // leave it out.
                    intent.putExtra("type", type);
                    intent.putExtra("pid", photoId);
                    intent.putExtra("fuid", fromUid);
                    intent.putExtra("buid", comment.getApplicantUid());
    				intent.putExtra("bnickname", comment.getApplicantNickname());
                    activity.startActivity(intent);
                }
            });
            btnTwo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                	HashMap<Object, Object> map = new HashMap<Object, Object>();
                    map.put("type", type);
                	map.put("comment_id", comment.getMessageId());
                	ServiceTask task = new ServiceTask(10065, map);
                	activity.addTask(task, activity);
                }
            });
        	break;
        // Any other dialogType leaves just Cancel wired.
        default:
        	break;
        }
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.setContentView(view);
        // Full width, content height, pinned to the bottom with the animation style, so the dialog
        // appears as a bottom sheet.
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setWindowAnimations(R.style.animationStyle);
        // A tap outside the dialog also cancels it.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
}
