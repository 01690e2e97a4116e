/*
 * Lists VIP packages, each row showing level artwork, a grid of privilege icons, an expandable
 * list of privilege descriptions and two buy buttons. Rows are built once and kept in cachedViews
 * rather than recycled. Tapping a row header expands its privilege list and collapses the one
 * opened before, tracked through lastExpanded and lastArrow. A buy tap passes the product id to
 * buyProduct, which queues a service task on the activity, routed to the handler when one was
 * given, and shows a progress dialog.
 */
package com.alsania.adapter;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.alsania.image.ImageLoader;
import com.alsania.domain.ProductFeature;
import com.alsania.domain.VipInfo;
import com.alsania.provider.ImageUrlProvider;
import com.alsania.service.ServiceTask;
import com.alsania.ui.BaseActivity;
import com.alsania.utils.Utils;
import com.bradavio.ui.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 购买VIP
 *
 */
public class VipBoardAdapter extends BaseAdapter {

	private BaseActivity activity;
	private List<VipInfo> products;
	ImageLoader imageLoader;
	private ImageUrlProvider vipProvider;
	/**
	 * The privilege panel of the last tapped row; it is shared across all rows so that opening one
	 * panel can close the one opened before.
	 */
	private View lastExpanded;
	/**
	 * The arrow that belongs to lastExpanded, reset together with it when another row is opened.
	 */
	private ImageView lastArrow;
	/**
	 * Holds the built rows in the order getView creates them. getView returns an entry from here
	 * instead of inflating again, so a row's expanded state survives scrolling.
	 */
	public List<View> cachedViews = new ArrayList<View>();
	private Handler handler;

	public VipBoardAdapter(BaseActivity activity, List<VipInfo> products, Handler handler) {
		this.activity = activity;
		this.products = products;
		imageLoader = ImageLoader.getInstance(activity);
		vipProvider = ImageUrlProvider.getInstance();
		this.handler = handler;
	}
	
	/**
	 * Drops the data and the cached rows; after this getCount returns 0.
	 */
	public void clear(){
		products = null;
		if(cachedViews != null){
			cachedViews.clear();
			cachedViews = null;
		}
	}

	/**
	 * Sends service code 10080 with the product id. When a handler was given the task is routed to
	 * it, otherwise it goes only to the activity; the progress dialog is shown in both cases.
	 */
	public void buyProduct(int id, String itemname) {
		HashMap<Object, Object> data = new HashMap<Object, Object>();
		data.put("product_id", id);
		if (handler != null)
			activity.addTask(new ServiceTask(10080, data), activity, handler);
		else
			activity.addTask(new ServiceTask(10080, data), activity);
		Utils.showProgressDialog(activity);
	}

	public int getCount() {
		return products == null ? 0 : products.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int i, View convertView, ViewGroup parent) {
		// Once the cache holds more than i views, the stored view is returned as is and
		// convertView is ignored.
		if (cachedViews.size() > i) {
			return cachedViews.get(i);
		}
		convertView = View.inflate(activity, R.layout.vip_board_item, null);
		
		RelativeLayout layout = (RelativeLayout) convertView.findViewById(R.id.rl_vip);
		
		TextView contentDescHead = (TextView) convertView.findViewById(R.id.tv_vip_content_desc);
		TextView contentDesc = (TextView) convertView.findViewById(R.id.tv_vip_content_desc1);
		
		ImageView vipTitle = (ImageView) convertView.findViewById(R.id.iv_vip_title_bg);
		final ImageView vipIconBg = (ImageView) convertView.findViewById(R.id.iv_vip_content_btn_bg);
		ImageView vipIcon = (ImageView) convertView.findViewById(R.id.iv_vip_content_vip1_icon);
		final GridView gridView = (GridView) convertView.findViewById(R.id.gv_vip_content_vip);

		final ImageView vipImageLeft = (ImageView) convertView.findViewById(R.id.iv_vip_btn_left);
		final TextView  vipButtonLeft = (TextView) convertView.findViewById(R.id.tv_vip_btn_left);
		final ImageView vipImageRight = (ImageView) convertView.findViewById(R.id.iv_vip_btn_right);
		final TextView vipButtonRight = (TextView) convertView.findViewById(R.id.tv_vip_btn_right);
		final LinearLayout layoutPrivilege = (LinearLayout) convertView.findViewById(R.id.ll_vip_privilege);
		
		
		final VipInfo vip = products.get(i);
		//图标
		int vipId = vip.getVip();
		// The second argument of getUrl selects which resource to fetch for this VIP level; 0, 2
		// and 3 are loaded as images, while 1 and 4 are set as text.
		imageLoader.displayImage(vipProvider.getUrl(vipId, 0), vipIcon);
		//背景
		imageLoader.displayImage(vipProvider.getUrl(vipId, 2), vipTitle);
		//描述1
		contentDescHead.setText(vipProvider.getUrl(vipId, 4));
		//描述2
		contentDesc.setText(vipProvider.getUrl(vipId, 1));
		//gridView显示的功能图标
		gridView.setVisibility(View.VISIBLE);
		gridView.setAdapter(new PrivilegeIconAdapter(products.get(i)));
		
		//取图标大小，以设置gridView的高度
		final FrameLayout iconFrame = (FrameLayout) View.inflate(activity, R.layout.vip_privilege_icon, null);
		final ImageView privilegeIcon1 = (ImageView)iconFrame.findViewById(R.id.iv_vip_privilege_icon1);
		// Both callbacks size the grid from an offscreen icon cell measured with unspecified
		// specs. The grid gets one cell height for up to 7 perms and two for more, so 9 perms give
		// twice the height. Sizing in onErrorResponse as well means the grid gets a height even
		// when the icon fails to load.
		ImageLoader.ImageListener listener = new ImageLoader.ImageListener() {
			
			@Override
			public void onErrorResponse(VolleyError arg0) {
				//此处是为了设置高度
				iconFrame.measure(0, 0);
				int iconFrameHeight = iconFrame.getMeasuredHeight();
				ViewGroup.LayoutParams lparams = gridView.getLayoutParams();
				lparams.height = vip.getPerms().size() > 7 ? iconFrameHeight * 2 : iconFrameHeight;
				gridView.setLayoutParams(lparams);
			}
			
			@Override
			public void onResponse(ImageLoader.ImageContainer container, boolean arg1) {
				privilegeIcon1.setImageBitmap(container.getBitmap());
				//设置gridView高度
				iconFrame.measure(0,0);
				int iconFrameHeight = iconFrame.getMeasuredHeight();
				ViewGroup.LayoutParams lparams = gridView.getLayoutParams();
				lparams.height = vip.getPerms().size() > 7 ? iconFrameHeight * 2 : iconFrameHeight;
				gridView.setLayoutParams(lparams);
			} 
		};
		// This reads perms.get(0), so each VipInfo needs at least one perm; the icon is loaded
		// only to drive the sizing listener.
		imageLoader.displayImage(vip.getPerms().get(0).getIcon(), privilegeIcon1, listener);
		int childCount = vip.getPerms().size();
		// One description row is inflated per perm and appended to the collapsible privilege
		// panel; this happens only once per row because built rows are cached.
		for (int childIndex = 0; childIndex < childCount; childIndex++){
			View view = View.inflate(activity, R.layout.vip_privilege_item, null);
			
			ImageView privilegeIcon = (ImageView)view.findViewById(R.id.iv_vip_privilege_icon);
			TextView privilegeDesc = (TextView)view.findViewById(R.id.tv_vip_privilege_desc);
			imageLoader.displayImage(vip.getPerms().get(childIndex).getIcon(), privilegeIcon);
			privilegeDesc.setText(vip.getPerms().get(childIndex).getDesc());
			layoutPrivilege.addView(view);
		}
		
		imageLoader.displayImage(vipProvider.getUrl(vip.getVip(),3), vipImageLeft);
		// Products 0 and 1 feed the left and right buy buttons, so each VipInfo needs at least two
		// products. Both buttons share the level-3 image.
		vipButtonLeft.setText(vip.getProducts().get(0).getName());

		imageLoader.displayImage(vipProvider.getUrl(vip.getVip(),3), vipImageRight);
		vipButtonRight.setText(vip.getProducts().get(1).getName());

		vipButtonLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				buyProduct(vip.getProducts().get(0).getId(),	vip.getProducts().get(0).getName());
			}
		});

		vipButtonRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				buyProduct(vip.getProducts().get(1).getId(),	vip.getProducts().get(1).getName());
			}
		});

		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Collapses the previously opened panel only when it belongs to another row.
				// Tapping the same row falls through to the toggle below, so the row closes
				// itself.
				if (lastExpanded != null && lastArrow != null && !lastExpanded.equals(layoutPrivilege)) {
					lastExpanded.setVisibility(View.GONE);
					lastArrow.setImageResource(R.drawable.menublackarrow);
				}
				lastExpanded = layoutPrivilege;
				lastArrow = vipIconBg;
				// isShown also checks ancestors, so a panel inside a hidden parent counts as
				// closed and is opened.
				if (layoutPrivilege.isShown()) {
					layoutPrivilege.setVisibility(View.GONE);
					vipIconBg.setImageResource(R.drawable.menublackarrow);
				} else {
					layoutPrivilege.setVisibility(View.VISIBLE);
					vipIconBg.setImageResource(R.drawable.menublackarrowtobottom);
				}
			}
		});

		// Appended only on first build; later calls for this index are served from the cache
		// above.
		cachedViews.add(convertView);
		return convertView;
	}

	/**
	 * Feeds the privilege icon grid one cell per perm of a single VipInfo, and counts zero cells
	 * when the perm list is null.
	 */
	private class PrivilegeIconAdapter extends BaseAdapter
	{
		List<ProductFeature> privileges;

		public PrivilegeIconAdapter(VipInfo vip){
			this.privileges = vip.getPerms();
		}
		@Override
		public int getCount() {
			return privileges == null?0:privileges.size();
		}

		@Override
		public Object getItem(int i) {
			return i;
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View convertView, ViewGroup viewGroup) {
			// A new cell gets its holder here; recycled cells reuse the tagged holder, and only
			// the icon is rebound.
			if(convertView == null){
				convertView = View.inflate(activity,R.layout.vip_privilege_icon, null);
				IconViewHolder holder = new IconViewHolder();
				holder.icon = (ImageView)convertView.findViewById(R.id.iv_vip_privilege_icon1);
				convertView.setTag(holder);
			}
			IconViewHolder holder = (IconViewHolder)convertView.getTag();
			imageLoader.displayImage(privileges.get(i).getIcon(), holder.icon);

			return convertView;
		}

		public class IconViewHolder
		{
			ImageView icon;
		}
	}

}
