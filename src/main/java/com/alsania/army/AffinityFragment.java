/*
 * Shows a central avatar surrounded by up to seven related users in one of two layouts, chosen by
 * the "type" argument: 0 uses the closeToMe reply list and 1 uses closeTo. newInstance stores
 * type, uid and picUrl as arguments, and createView reads them back and inflates the matching
 * layout. initViews then gathers the slot views into index-ordered lists, shows the central
 * picture and calls requestData. The reply goes through the Handler to onTaskResult, which fills
 * slots in order and tags each one with a user id. The click listener opens that id in
 * CardActivity. onResume asks again, with repeat calls dropped while one is pending.
 */
package com.alsania.army;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsania.image.ImageLoader;
import com.alsania.net.ApiPaths;
import com.alsania.service.RequestCenter;
import com.alsania.service.ServiceTask;
import com.alsania.show.bean.AffinityAnnBean;
import com.alsania.ui.AffinityActivity;
import com.alsania.ui.CardActivity;
import com.alsania.utils.Utils;
import com.bradavio.ui.R;

import java.util.ArrayList;
import java.util.HashMap;

public class AffinityFragment extends BaseFragment {

	/**
	 * Forwards what, obj and arg1 as os[0], os[1] and os[2].
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			onTaskResult(msg.what, msg.obj, msg.arg1);
		};
	};
	private AffinityActivity activity;
	private Context context;
	private boolean loading = false;
	private ImageLoader imageLoader;
	private AvatarClickListener clickListener;
	private int type;
	private int uid;
	private String picUrl;
	/**
	 * Hold the most recent successful reply list for each mode; only the list matching type is
	 * ever set.
	 */
	private ArrayList<AffinityAnnBean> closeToList = null;
	private ArrayList<AffinityAnnBean> closeToMeList = null;

	/**
	 * The "zero" views are the central avatar; the other seven are the slots filled from the
	 * reply.
	 */
	private ImageView iv_fans_zero, iv_fans_first, iv_fans_second,
			iv_fans_third, iv_fans_fourth, iv_fans_fifth, iv_fans_sixth,
			iv_fans_seventh;
	private ImageView iv_anchor_zero, iv_anchor_first, iv_anchor_second,
			iv_anchor_third, iv_anchor_fourth, iv_anchor_fifth,
			iv_anchor_sixth, iv_anchor_seventh;
	/**
	 * Position i in these lists is the slot for entry i of the reply; seven matches the count
	 * requested.
	 */
	private ArrayList<ImageView> fansAvatars = new ArrayList<ImageView>(7);
	private ArrayList<ImageView> anchorAvatars = new ArrayList<ImageView>(7);
	private ArrayList<TextView> fansLoveLabels = new ArrayList<TextView>(7);
	private ArrayList<TextView> anchorLoveLabels = new ArrayList<TextView>(7);

	/**
	 * Arguments survive fragment recreation, which is why type, uid and picUrl travel in a Bundle
	 * rather than fields.
	 */
	public static AffinityFragment newInstance(int type, int uid, String picUrl) {
		AffinityFragment instance = new AffinityFragment();
		Bundle args = new Bundle();
		args.putInt("type", type);
		args.putInt("uid", uid);
		args.putString("picUrl", picUrl);
		instance.setArguments(args);
		return instance;
	}

	@SuppressWarnings("unchecked")
	private void onTaskResult(Object... os) {
		RequestCenter.unregisterUi(activity);
		loading = false;
		int serviceCode = (Integer) os[0];
		HashMap<String, Object> result = (HashMap<String, Object>) os[1];
		if (result != null) {
			int statusCode = (Integer) result.get(ApiPaths.statusCodeKey);
			String message = "";
			message = (String) result.get(ApiPaths.messageKey);
			switch (serviceCode) {
			// Matches the request code used in requestData.
			case 20028:
				if (statusCode == ApiPaths.lastStatus) {
					if (type == 0) {
						closeToMeList = (ArrayList<AffinityAnnBean>) result
								.get("closeToMe");
						// Entry i fills slot i, so a reply of 3 fills the first three slots and
						// leaves the remaining four as the layout defines them.
						if (closeToMeList != null && closeToMeList.size() > 0) {
							for (int i = 0; i < closeToMeList.size(); i++) {
								ImageView avatar = fansAvatars.get(i);
								AffinityAnnBean bean = closeToMeList.get(i);
								avatar.setOnClickListener(clickListener);
								// The tag must be an Integer because AvatarClickListener casts it
								// back. Mode 0 stores the bean's uid, while mode 1 below stores
								// its target uid.
								avatar.setTag(bean.getUid());
								imageLoader.displayImage(bean.getAvatar(),
										avatar);
								// The label beside a slot is made visible only when that slot
								// received a user.
								fansLoveLabels.get(i).setVisibility(
										View.VISIBLE);
							}
						}
					} else if (type == 1) {
						closeToList = (ArrayList<AffinityAnnBean>) result
								.get("closeTo");
						if (closeToList != null && closeToList.size() > 0) {
							for (int i = 0; i < closeToList.size(); i++) {
								ImageView avatar = anchorAvatars.get(i);
								AffinityAnnBean bean = closeToList.get(i);
								avatar.setOnClickListener(clickListener);
								avatar.setTag(bean.getTargetUid());
								imageLoader.displayImage(bean.getAvatar(),
										avatar);
								anchorLoveLabels.get(i).setVisibility(
										View.VISIBLE);
							}
						}
					}

				} else {
					// A non-success status shows the server message and leaves every slot
					// unchanged.
					Utils.showToast(activity, message);
				}
				break;
			}
		}
	}

	private void requestData() {
		// Keeps onResume from sending a second request while the one from initViews is still
		// pending.
		if (loading) {
			return;
		}
		loading = true;
		HashMap<Object, Object> map = new HashMap<Object, Object>();
		map.put("uid", uid);
		// Always asks for the first seven entries, one per slot; there is no paging.
		map.put("start", 0);
		map.put("count", 7);
		map.put("forHomepage", 0);
		// 0=谁关心我，1=我关心谁
		if (type == 0) {
			map.put("type", "CloseToMe");
		} else if (type == 1) {
			map.put("type", "CloseTo");
		}

		// Code 20028 is matched in onTaskResult's switch.
		ServiceTask task = new ServiceTask(20028, map);
		activity.addTask(task, context, handler);
	}

	@SuppressLint("NewApi")
	@Override
	protected View createView() {
		Bundle bundle = getArguments();
		// type must be read here, before initViews, which branches on it. A type other than 0 or 1
		// leaves the view null.
		type = bundle.getInt("type");
		uid = bundle.getInt("uid");
		picUrl = bundle.getString("picUrl","");
		View view = null;
		if (type == 0) {
			view = View.inflate(getActivity(), R.layout.fans_to_me_layout, null);
		} else if (type == 1) {
			view = View.inflate(getActivity(), R.layout.i_to_anchor_layout,
					null);
		}
		return view;

	}

	@Override
	protected void initViews() {
		// The host must be an AffinityActivity, or this cast fails.
		activity = (AffinityActivity) getActivity();
		context = activity.getApplicationContext();
		imageLoader = ImageLoader.getInstance(activity);
		clickListener = new AvatarClickListener();
		if (type == 0) {
			iv_fans_zero = (ImageView) this.findView(R.id.iv_fans_zero);
			iv_fans_first = (ImageView) this.findView(R.id.iv_fans_first);
			iv_fans_second = (ImageView) this.findView(R.id.iv_fans_second);
			iv_fans_third = (ImageView) this.findView(R.id.iv_fans_third);
			iv_fans_fourth = (ImageView) this.findView(R.id.iv_fans_fourth);
			iv_fans_fifth = (ImageView) this.findView(R.id.iv_fans_fifth);
			iv_fans_sixth = (ImageView) this.findView(R.id.iv_fans_sixth);
			iv_fans_seventh = (ImageView) this.findView(R.id.iv_fans_seventh);

			TextView tv_fans_first = (TextView) this
					.findView(R.id.iv_fans_first_love);
			TextView tv_fans_seond = (TextView) this
					.findView(R.id.iv_fans_seond_love);
			TextView tv_fans_third = (TextView) this
					.findView(R.id.iv_fans_third_love);
			TextView tv_fans_fourth = (TextView) this
					.findView(R.id.iv_fans_fourth_love);
			TextView tv_fans_fifth = (TextView) this
					.findView(R.id.iv_fans_fifth_love);
			TextView tv_fans_sixth = (TextView) this
					.findView(R.id.iv_fans_sixth_love);
			TextView tv_fans_seventh = (TextView) this
					.findView(R.id.iv_fans_seventh_love);

			// Slot 0 of the list is the "first" view; the central zero view is kept out of the
			// list.
			fansAvatars.add(0, iv_fans_first);
			fansAvatars.add(1, iv_fans_second);
			fansAvatars.add(2, iv_fans_third);
			fansAvatars.add(3, iv_fans_fourth);
			fansAvatars.add(4, iv_fans_fifth);
			fansAvatars.add(5, iv_fans_sixth);
			fansAvatars.add(6, iv_fans_seventh);

			fansLoveLabels.add(0, tv_fans_first);
			fansLoveLabels.add(1, tv_fans_seond);
			fansLoveLabels.add(2, tv_fans_third);
			fansLoveLabels.add(3, tv_fans_fourth);
			fansLoveLabels.add(4, tv_fans_fifth);
			fansLoveLabels.add(5, tv_fans_sixth);
			fansLoveLabels.add(6, tv_fans_seventh);

			imageLoader.displayImage(picUrl, iv_fans_zero);
			// Tagging the central avatar with uid lets a tap on it open the displayed user's own
			// card.
			iv_fans_zero.setTag(uid);
			iv_fans_zero.setOnClickListener(clickListener);

		} else if (type == 1) {
			iv_anchor_zero = (ImageView) this.findView(R.id.iv_anchor_zero);
			iv_anchor_first = (ImageView) this.findView(R.id.iv_anchor_first);
			iv_anchor_second = (ImageView) this.findView(R.id.iv_anchor_second);
			iv_anchor_third = (ImageView) this.findView(R.id.iv_anchor_third);
			iv_anchor_fourth = (ImageView) this.findView(R.id.iv_anchor_fourth);
			iv_anchor_fifth = (ImageView) this.findView(R.id.iv_anchor_fifth);
			iv_anchor_sixth = (ImageView) this.findView(R.id.iv_anchor_sixth);
			iv_anchor_seventh = (ImageView) this
					.findView(R.id.iv_anchor_seventh);

			TextView tv_anchor_first = (TextView) this
					.findView(R.id.iv_anchor_first_love);
			TextView tv_anchor_seond = (TextView) this
					.findView(R.id.iv_anchor_seond_love);
			TextView tv_anchor_third = (TextView) this
					.findView(R.id.iv_anchor_third_love);
			TextView tv_anchor_fourth = (TextView) this
					.findView(R.id.iv_anchor_fourth_love);
			TextView tv_anchor_fifth = (TextView) this
					.findView(R.id.iv_anchor_fifth_love);
			TextView tv_anchor_sixth = (TextView) this
					.findView(R.id.iv_anchor_sixth_love);
			TextView tv_anchor_seventh = (TextView) this
					.findView(R.id.iv_anchor_seventh_love);

			anchorAvatars.add(0, iv_anchor_first);
			anchorAvatars.add(1, iv_anchor_second);
			anchorAvatars.add(2, iv_anchor_third);
			anchorAvatars.add(3, iv_anchor_fourth);
			anchorAvatars.add(4, iv_anchor_fifth);
			anchorAvatars.add(5, iv_anchor_sixth);
			anchorAvatars.add(6, iv_anchor_seventh);

			anchorLoveLabels.add(0, tv_anchor_first);
			anchorLoveLabels.add(1, tv_anchor_seond);
			anchorLoveLabels.add(2, tv_anchor_third);
			anchorLoveLabels.add(3, tv_anchor_fourth);
			anchorLoveLabels.add(4, tv_anchor_fifth);
			anchorLoveLabels.add(5, tv_anchor_sixth);
			anchorLoveLabels.add(6, tv_anchor_seventh);

			imageLoader.displayImage(picUrl, iv_anchor_zero);
			iv_anchor_zero.setTag(uid);
			iv_anchor_zero.setOnClickListener(clickListener);
		}
		// Requested only after the slot lists are filled, since onTaskResult indexes into them.
		requestData();
	}

	/**
	 * @category 点击事件类
	 */
	class AvatarClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Rapid repeat taps are ignored so that one tap does not open several cards.
			if (Utils.isFastClick()) {
				return;
			}
			int userId = (Integer) v.getTag();
			Intent intent = new Intent(activity, CardActivity.class);
			intent.putExtra("id", userId);
			activity.startActivity(intent);
		}
	}

	@Override
	public void loadData() {
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshes the slots on each resume; the loading guard drops this call if the request
		// from initViews has not returned.
		requestData();
	}

}
