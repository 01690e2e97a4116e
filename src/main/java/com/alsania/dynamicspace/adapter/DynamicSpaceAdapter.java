/*
 * Binds a list of DynamicPost entries to feed rows for a ListView, reusing row views through a
 * DynamicItemHolder kept as the view tag. Each getView call resets visibility, margins, text and
 * listeners, because a recycled view still carries the previous post's state. Mode 3 switches to a
 * date-card layout with a delete button on the viewer's own posts, while other modes show the
 * author header. Actions go to the DynamicSpacePresenter, and taps that need the post read it from
 * the R.id.relationIv tag and are routed by view id in one shared listener.
 */
package com.alsania.dynamicspace.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alsania.image.ImageLoader;
import com.alsania.domain.DynamicComment;
import com.alsania.domain.DynamicPost;
import com.alsania.domain.PraiseEntry;
import com.alsania.domain.UserInfo;
import com.alsania.domain.db.MessageUserInfo;
import com.alsania.dynamicspace.adapter2.DynamicItemHolder;
import com.alsania.dynamicspace.model.CommentTarget;
import com.alsania.dynamicspace.model.CommentTarget.CommentType;
import com.alsania.dynamicspace.mvp.presenter.DynamicSpacePresenter;
import com.alsania.dynamicspace.util.TextFormatter;
import com.alsania.dynamicspace.widgets.CommentListView;
import com.alsania.dynamicspace.widgets.ImageDragActivity;
import com.alsania.dynamicspace.widgets.PraiseListView;
import com.alsania.image.ActivityLauncher;
import com.alsania.ui.CardActivity;
import com.alsania.ui.notificationbox.ChatActivity;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.PrefsHelper;
import com.alsania.utils.ScaledImageListener;
import com.bradavio.ui.R;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DynamicSpaceAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Backing list; getCount and getView read it directly, without the null guard in getItems, so
	 * it must be non-null whenever the list is shown.
	 */
	protected List<DynamicPost> items = new ArrayList<DynamicPost>();

	/**
	 * Receives delete, praise, reply and comment actions; every use checks for null, so without a
	 * presenter those taps do nothing.
	 */
	private DynamicSpacePresenter feedCallback;
	/**
	 * Loaded once at construction and dereferenced in getView without a check, so a stored
	 * logged-in user is required, and a later login change is not seen here.
	 */
	private UserInfo currentUser;
	/**
	 * Overwritten by every getView call, so it reflects only the last row bound; the click handler
	 * recomputes it for the tapped post.
	 */
	private boolean shareMode;
	private View.OnClickListener shareClickListener;
	/**
	 * Value 3 selects the date-card layout, per-post delete and share on every post; any other
	 * value uses the author-header layout.
	 */
	private int mode;
	/**
	 * Scratch state for the large-image tap, rebuilt on each tap from the rid URLs of all posts.
	 */
	private ArrayList<String> photoUrls;
	private String tempUrl;
	private DynamicPost tempItem;
	/**
	 * Replaced by a new dialog on every share tap.
	 */
	private Dialog shareDialog;

	public DynamicSpaceAdapter(Context context, DynamicSpacePresenter feedCallback, int mode) {
		this.context = context;
		this.feedCallback = feedCallback;
		currentUser = PrefsHelper.loadLoginUser(context);
		this.mode = mode;
	}

	/**
	 * Each of the five share icons is tagged with the post under R.id.relationIv so the single
	 * shareClickListener can tell which post to share; set it through setShareClickListener before
	 * any share tap, or the icons get a null listener. The dialog spans the full width, sits at
	 * the bottom and closes on an outside touch.
	 */
	private void showShareDialog(DynamicPost item) {
		shareDialog = new Dialog(context, R.style.dialog);
		View view = LayoutInflater.from(context).inflate(R.layout.share_dialog, null);
		ImageView share_wx_space = (ImageView) view.findViewById(R.id.iv_share_wx_space);
		ImageView share_wx_friend = (ImageView) view.findViewById(R.id.iv_share_wx_friend);
		ImageView share_QZone = (ImageView) view.findViewById(R.id.iv_share_qzone);
		ImageView share_QQ = (ImageView) view.findViewById(R.id.iv_share_qq);
		ImageView share_sina = (ImageView) view.findViewById(R.id.iv_share_sina);
		LinearLayout sina_layout = (LinearLayout) view.findViewById(R.id.ll_share_sina);

		share_wx_space.setTag(R.id.relationIv, item);
		share_wx_space.setOnClickListener(shareClickListener);
		share_wx_friend.setTag(R.id.relationIv, item);
		share_wx_friend.setOnClickListener(shareClickListener);
		share_QZone.setTag(R.id.relationIv, item);
		share_QZone.setOnClickListener(shareClickListener);
		share_QQ.setTag(R.id.relationIv, item);
		share_QQ.setOnClickListener(shareClickListener);
		share_sina.setTag(R.id.relationIv, item);
		share_sina.setOnClickListener(shareClickListener);
		shareDialog.setContentView(view);
		shareDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		shareDialog.getWindow().setGravity(Gravity.BOTTOM);
		shareDialog.getWindow().setWindowAnimations(R.style.animationStyle);
		shareDialog.setCanceledOnTouchOutside(true);
		shareDialog.show();
	}

	/**
	 * Creates an empty list when none is set; the returned list is the one the adapter renders.
	 */
	public List<DynamicPost> getItems() {
		if (items == null) {
			items = new ArrayList<DynamicPost>();
		}
		return items;
	}

	public void setShareClickListener(View.OnClickListener shareClickListener) {
		this.shareClickListener = shareClickListener;
	}

	/**
	 * Stores the caller's list itself without notifying the view; call notifyDataSetChanged
	 * afterwards.
	 */
	public void setItems(List<DynamicPost> items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	/**
	 * The position doubles as the id, so ids shift when posts are inserted or removed.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

    @Override
    public int getViewTypeCount() {
	    //设置两种静图动图两种布局
       return 2;
    }

    /**
     * A thumb URL containing ".gif" anywhere, such as "a.gif?w=1", gives type 0, any other gives
     * 1, and a null URL throws. getView inflates the same layout for both, so the type only keeps
     * recycled views of the two kinds apart.
     */
    @Override
    public int getItemViewType(int position) {
	    String  gif = items.get(position).getThumbUrl();
	    if(gif.contains(".gif")){
	        return 0;
        }
        return 1;
    }

    @Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = null;
		DynamicItemHolder holder;
		// New rows get a holder cached in the view tag; recycled rows reuse it.
		if (convertView == null) {
			view = LayoutInflater.from(context).inflate(R.layout.dynamic_space_item, null);
			holder = new DynamicItemHolder(view);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (DynamicItemHolder) view.getTag();
		}
		DynamicPost item = items.get(position);

		final int itemRid = item.getRid();
		String nickname = item.getNickname();
		String imageUrl = item.getThumbUrl();
		int imgWidth = item.getWidth();
		int imgHeight = item.getHeight();
		String headimgUrl = item.getAvatar();
		// A null note throws here; the trimmed text decides below whether the content line shows.
		String contentStr = item.getNote().trim();
		String gradeImage = item.getGradeImage();
		int showId = item.getRoomId();
        String locationCN = item.getLocationCN();

		String dateline = null;
		String day = "";
		String month = "";
		String praiseNum = item.getPraiseNum() + "";
		String commentNum = item.getCommentNum() + "";
		final List<PraiseEntry> praiseList = item.getPraiseList();
		final List<DynamicComment> commentList = item.getCommentList();
		// A non-empty praise list marks the post pinned and a non-empty comment list marks it
		// locked; the flags are written back to the post and never cleared here, so they stay set
		// on later binds.
		if (praiseList != null && praiseList.size() > 0) {
			item.setPinned(true);
		}
		if (commentList != null && commentList.size() > 0) {
			item.setLocked(true);
		}
		final boolean isLocked = item.isLocked();
		final boolean isPinned = item.isPinned();
		// The dateline is in seconds and multiplying by 1000L in long avoids int overflow. For
		// March 7 the string is "03月07日", so substring(3,5) gives day "07" and substring(0,2)
		// gives "03", trimmed to "3" so the label reads "3月"; the day keeps its leading zero.
		if (mode == 3) {
			SimpleDateFormat dateFormat = new SimpleDateFormat("MM月dd日");
			dateline = dateFormat.format(new Date(item.getDateline() * 1000L));
			day = dateline.substring(3, 5);
			month = dateline.substring(0, 2);
			if (month.startsWith("0")) {
				month = month.substring(1, 2);
			}
		} else {
			dateline = item.getDatelineStr();
		}

		// The top divider shows only above the first row.
		if (position == 0) {
			holder.divideView.setVisibility(View.VISIBLE);
		}else {
			holder.divideView.setVisibility(View.GONE);
		}
		// This show and the hide in the final else of the praise and comment block are both needed
		// so a recycled row matches its post.
		if(isPinned||isLocked){
            holder.triangleIcon.setVisibility(View.VISIBLE);
            holder.digCommentBody.setVisibility(View.VISIBLE);
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.dividerLine.getLayoutParams();
		// A post with no praises or comments gets a visible divider with a 10dp top margin;
		// otherwise the divider is gone and its margin zeroed.
		if (!isLocked && !isPinned) {
			holder.dividerLine.setVisibility(View.VISIBLE);
			params.setMargins(0, DensityUtils.dp2px(context, 10), 0, 0);
		} else {
			holder.dividerLine.setVisibility(View.GONE);
            params.setMargins(0, 0, 0, 0);
		}
        holder.dividerLine.setLayoutParams(params);
		// Card layout hides the author header, avatar and relative time and shows the day and
		// month labels; the title line is hidden on the first row only.
		if (mode == 3) {
			holder.nickNameLayout.setVisibility(View.GONE);
			holder.liveStatusIcon.setVisibility(View.GONE);
			holder.relationText.setVisibility(View.GONE);

			holder.cardSpace.setVisibility(View.VISIBLE);
            holder.triangleLine.setVisibility(View.VISIBLE);
			holder.dayText.setText(day);
			holder.monthText.setText(month + "月");
			holder.headImage.setVisibility(View.GONE);
			holder.headBackground.setVisibility(View.GONE);
			if(position==0){
				holder.titleLineText.setVisibility(View.GONE);
			}else{
			    holder.titleLineText.setVisibility(View.VISIBLE);
				}
			holder.timeText.setVisibility(View.GONE);
		} else {
		    LinearLayout.LayoutParams lp;
			// A post with uid 1000050 loses its status area, live and follow controls and grade
			// image, its avatar and name taps are cleared and the name margin is zeroed; every
			// other post gets those views back with a 4dp name margin.
			if (item.getUid() == 1000050) {
				holder.dynamicStatusLayout.setVisibility(View.GONE);
				holder.liveStatusIcon.setVisibility(View.GONE);
				holder.relationText.setVisibility(View.GONE);
				holder.headImage.setOnClickListener(null);
				holder.nickNameLayout.setOnClickListener(null);
				holder.gradeImage.setVisibility(View.GONE);
				lp = (LinearLayout.LayoutParams) holder.nameText.getLayoutParams();
				lp.setMargins(0,0,0,0);
			} else {
				holder.dynamicStatusLayout.setVisibility(View.VISIBLE);
				holder.liveStatusIcon.setVisibility(View.VISIBLE);
				holder.relationText.setVisibility(View.VISIBLE);
				holder.headImage.setTag(R.id.relationIv, item);
				holder.headImage.setOnClickListener(itemClickListener);
				holder.nickNameLayout.setTag(R.id.relationIv, item);
				holder.nickNameLayout.setOnClickListener(itemClickListener);
				holder.gradeImage.setVisibility(View.VISIBLE);
				lp = (LinearLayout.LayoutParams) holder.nameText.getLayoutParams();
				lp.setMargins(DensityUtils.dp2px(context,4),0,0,0);
			}
            holder.nameText.setLayoutParams(lp);
			holder.cardSpace.setVisibility(View.GONE);
			holder.nickNameLayout.setVisibility(View.VISIBLE);
			holder.triangleLine.setVisibility(View.GONE);
			holder.headImage.setVisibility(View.VISIBLE);
			holder.headBackground.setVisibility(View.VISIBLE);
			holder.timeText.setVisibility(View.VISIBLE);
            holder.timeText.setText(dateline);
		}
		//设置&显示地理位置
        RelativeLayout.LayoutParams lp;
        // When a location is shown the time text is pushed 10dp to its right; otherwise its margin
        // is zeroed.
        if (!TextUtils.isEmpty(locationCN)) {
            holder.locationText.setVisibility(View.VISIBLE);
            holder.locationIcon.setVisibility(View.VISIBLE);
            holder.locationText.setText(locationCN);
            lp = (RelativeLayout.LayoutParams) holder.timeText.getLayoutParams();
            lp.setMargins(DensityUtils.dp2px(context,10),0,0,0);
        } else {
            holder.locationIcon.setVisibility(View.GONE);
            holder.locationText.setVisibility(View.GONE);
            lp = (RelativeLayout.LayoutParams) holder.timeText.getLayoutParams();
            lp.setMargins(0, 0, 0, 0);
        }
        holder.timeText.setLayoutParams(lp);
		holder.praiseNumText.setText(praiseNum);
		holder.commentNumText.setText(commentNum);
		holder.nameText.setText(nickname);
		// A room id of 0 hides the room label; otherwise it reads, for example, "(123)".
		if (showId != 0) {
			holder.roomIdText.setVisibility(View.VISIBLE);
			holder.roomIdText.setText("(" + showId + ")");
		} else {
			holder.roomIdText.setVisibility(View.GONE);
		}
		if (TextUtils.isEmpty(contentStr)) {
		    holder.contentText.setVisibility(View.GONE);
        }else   {
		    holder.contentText.setVisibility(View.VISIBLE);
            holder.contentText.setText(TextFormatter.format(contentStr));
        }
		// The live icon is the default, so statuses other than 0, 1 and 3 still show it; status 0
		// hides it, and no branch here shows it again, so its visibility otherwise comes from the
		// layout branch above.
		holder.liveStatusIcon.setBackgroundResource(R.drawable.icon_team_protect_live);
		if (item.getLiveStatus() == 1) {
			holder.liveStatusIcon.setBackgroundResource(R.drawable.icon_team_protect_live);

		} else if (item.getLiveStatus() == 3) {
			holder.liveStatusIcon.setBackgroundResource(R.drawable.icon_team_protect_rest);
		} else if (item.getLiveStatus() == 0) {
			holder.liveStatusIcon.setVisibility(View.GONE);
		}
		holder.liveStatusIcon.setTag(R.id.relationIv, item);
		holder.liveStatusIcon.setOnClickListener(itemClickListener);
		// relationStatus 1：已关注；0：未关注；10：不显示
		if (item.getRelationStatus() == 0) {
			holder.relationText.setBackgroundResource(R.drawable.dynamic_focus_on);
			holder.relationText.setText("关注");
			holder.relationText.setTextColor(context.getResources().getColor(R.color.dynamic_focus));
		} else if (item.getRelationStatus() == 1) {
			holder.relationText.setBackgroundResource(R.drawable.dynamic_no_focus);
			holder.relationText.setText("已关注");
			holder.relationText.setTextColor(context.getResources().getColor(R.color.dynamic_no_focus));
		} else if (item.getRelationStatus() == 10) {
			holder.relationText.setVisibility(View.GONE);
		}
		// The relation label forwards the row position to the presenter's openReply.
		holder.relationText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (feedCallback != null) {
					feedCallback.openReply(position);
				}
			}
		});

		// The post's width and height are taken as dp and converted to pixels before sizing the
		// image view; the image loads only for a non-empty URL.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.avatarView.getLayoutParams();
		layoutParams.height = DensityUtils.dp2px(context, imgHeight);
		layoutParams.width = DensityUtils.dp2px(context, imgWidth);
		holder.avatarView.setLayoutParams(layoutParams);
		if (!TextUtils.isEmpty(imageUrl)) {
			ImageLoader.getInstance(context).displayImage(imageUrl, holder.avatarView);
		}
		holder.avatarView.setTag(R.id.relationIv, item);

        holder.avatarView.setOnClickListener(itemClickListener);

		// Clears the background before loading the avatar through a ScaledImageListener.
		holder.headImage.setBackgroundDrawable(null);
		if (!TextUtils.isEmpty(headimgUrl)) {
			ImageLoader.getInstance(context).displayImage(headimgUrl, holder.headImage, new ScaledImageListener(holder.headImage));
		}
		if (!TextUtils.isEmpty(gradeImage)) {
			ImageLoader.getInstance(context).displayImage(gradeImage, holder.gradeImage);
		}
		// The delete button appears only in mode 3 on the viewer's own posts, with a 10dp left
		// margin when a location is shown and none otherwise.
		if (mode == 3 && currentUser.getUserId() == item.getUid()) {
			holder.deleteButton.setVisibility(View.VISIBLE);
            if(!TextUtils.isEmpty(locationCN)){
                RelativeLayout.LayoutParams lc2 = (RelativeLayout.LayoutParams) holder.deleteButton.getLayoutParams();
                lc2.setMargins(DensityUtils.dp2px(context,10), 0, 0, 0);
                holder.deleteButton.setLayoutParams(lc2);
            }else{
                RelativeLayout.LayoutParams lc1 = (RelativeLayout.LayoutParams) holder.deleteButton.getLayoutParams();
                lc1.setMargins(0, 0, 0, 0);
                holder.deleteButton.setLayoutParams(lc1);
            }
		} else {
			holder.deleteButton.setVisibility(View.GONE);
		}
		// Other users' posts outside mode 3 get a private-message action; own posts and every post
		// in mode 3 get share.
		if (currentUser.getUserId() != item.getUid() && mode != 3) {
			shareMode = false;
			holder.sendMessageIcon.setBackgroundResource(R.drawable.icon_space_send_message);
			holder.sendMessageText.setText("私信");
		} else {
			shareMode = true;
			holder.sendMessageIcon.setBackgroundResource(R.drawable.icon_space_share);
			holder.sendMessageText.setText("分享");
		}
		holder.sendMessageLayout.setTag(R.id.relationIv, item);
		holder.sendMessageLayout.setOnClickListener(itemClickListener);

		holder.deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (feedCallback != null) {
					feedCallback.deleteDynamic(itemRid);
				}
			}
		});

		// Praised values -1 and 0 both show the empty praise icon and 1 the filled one; the bitmap
		// is cleared so only the background drawable shows.
		if(item.getPraised()==-1||item.getPraised()==0){
			holder.praiseIcon.setImageBitmap(null);
			holder.praiseIcon.setBackgroundResource(R.drawable.icon_space_no_praise);
		}else if(item.getPraised()==1){
			holder.praiseIcon.setImageBitmap(null);
			holder.praiseIcon.setBackgroundResource(R.drawable.icon_space_praise);
		}
		// Sends the post rid and the row position so the presenter can update the right row.
		holder.praiseLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (feedCallback != null) {
				    feedCallback.praiseDynamic(itemRid,position);

				}
			}
		});

		// Starts a top-level comment: public type with replyId 0 and no comment position.
		holder.commentLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (feedCallback != null) {
					CommentTarget target = new CommentTarget();
					target.circlePosition = position;
					target.commentType = CommentType.PUBLIC;
					target.replyId = 0;
					feedCallback.sendComment(target);
				}
			}
		});

		if (isPinned || isLocked) {
			if (isPinned) {
				// Tapping a praiser opens their room stream when they have a room id, otherwise
				// their card page with the uid under "id".
				holder.praiseListView.setOnItemClickListener(new PraiseListView.OnItemClickListener() {
					@Override
					public void itemClick(View itemView, int itemPosition) {
						PraiseEntry entry = praiseList.get(itemPosition);
						if (entry.getRoomId() != 0) {
							ActivityLauncher.openRoomStream(context, entry.getRoomId());
						} else {
							Intent intent = new Intent();
							intent.setClass(context, CardActivity.class);
							intent.putExtra("id", entry.getUid());
							context.startActivity(intent);
						}
					}
				});
				holder.praiseContainer.setVisibility(View.VISIBLE);
				holder.praiseListView.setData(praiseList);
			} else {
				holder.praiseContainer.setVisibility(View.GONE);
			}
			if (isLocked) {
				// Tapping a comment starts a reply to it, carrying the row and comment positions,
				// the comment id and its author.
				holder.commentList.setOnItemClickListener(new CommentListView.OnItemClickListener() {
					@Override
					public void itemClick(int itemPosition) {
						DynamicComment entry = commentList.get(itemPosition);
						if (feedCallback != null) {
							CommentTarget target = new CommentTarget();
							target.circlePosition = position;
							target.commentPosition = itemPosition;
							target.commentType = CommentType.REPLY;
							target.replyId = entry.getCommentId();
							target.replyUser = entry.getCommenter();
							feedCallback.sendComment(target);
						}
					}
				});
				// Expand state lives on the post, so a recycled row restores whether all comments
				// were shown.
				holder.commentList.setExpand(item.isVisible());
				holder.commentList.setExpandStatusListener(new CommentListView.ExpandStatusListener() {

					@Override
					public void onExpandStatus(boolean isExpand) {
						item.setVisible(isExpand);// 展开’全部‘评论后，item的强行展示
					}
				});
				holder.commentList.setData(commentList);
				holder.commentContainer.setVisibility(View.VISIBLE);
			} else {
				holder.commentContainer.setVisibility(View.GONE);
			}
		} else {
			holder.triangleIcon.setVisibility(View.GONE);
            holder.digCommentBody.setVisibility(View.GONE);
		}
		// The dig area shows only when a post has both praises and comments; INVISIBLE keeps its
		// space otherwise.
		holder.digLayout.setVisibility((isPinned && isLocked) ? View.VISIBLE : View.INVISIBLE);
		return view;
	}

	/**
	 * Shared by every row: it reads the post from the R.id.relationIv tag, ignores views without
	 * one, and does nothing for ids not listed.
	 */
	private View.OnClickListener itemClickListener = new View.OnClickListener() {
	    @Override
		public void onClick(View view) {
			DynamicPost item = (DynamicPost) view.getTag(R.id.relationIv);
			if (item == null)
				return;
			Intent intent = null;

			switch (view.getId()) {
                // Opens the image viewer with the full post list, which must be Serializable, and
                // the index of the tapped post's rid URL; indexOf returns the first match, so with
                // URLs [a, b, a] tapping the third post opens at 0.
                case R.id.iv_anchor_big_avatar:
                    String curremtImage = item.getRidUrl();
                    intent = new Intent();
                    intent.setClass(context, ImageDragActivity.class);
                    intent.putExtra("photoinfos", (Serializable) items);
                    photoUrls = new ArrayList<String>();
                    for (int i = 0; i<items.size();i++){
                        tempItem = new DynamicPost();
                        tempItem = items.get(i);
                        tempUrl = tempItem.getRidUrl();
                        photoUrls.add(i,tempUrl);
                    }
                    intent.putExtra("index", photoUrls.indexOf(curremtImage));
                    context.startActivity(intent);
                    break;

                case R.id.headIv:
				case R.id.NickNameLl:
					// A post with a room id opens the room stream, otherwise the author's card
					// page.
					if (item.getRoomId() != 0) {
						ActivityLauncher.openRoomStream(context, item.getRoomId());
					} else {
						intent = new Intent(context, CardActivity.class);
						intent.putExtra("id", item.getUid());
						context.startActivity(intent);
					}
					break;
				// The live icon opens the room only when there is one; with room id 0 the tap does
				// nothing.
				case R.id.iv_live_status:
					if (item.getRoomId() != 0) {
						ActivityLauncher.openRoomStream(context, item.getRoomId());
					}
					break;
				case R.id.sendMessageLl:
					// decide per clicked item, the same way the row label was chosen
					shareMode = currentUser.getUserId() == item.getUid() || mode == 3;
					// When not sharing, opens ChatActivity with a MessageUserInfo built from the
					// post under "userInfo"; when sharing, opens the share dialog for this post.
					if (shareMode == false) {
						intent = new Intent(context, ChatActivity.class);
						MessageUserInfo user = new MessageUserInfo();
						user.setScore(item.getUid());
						user.setSignature(item.getAvatar());
						user.setAvatar(item.getNickname());
						user.setFanCount(0);
						intent.putExtra("userInfo", user);
						context.startActivity(intent);
					} else {
						showShareDialog(item);
					}
					break;
			}
		}
	};

}
