/*
 * Shows one army's page and the actions open to the viewer. init finds the views and calls
 * bindTeam while team is still null, which hides both action buttons until data arrives. onResume
 * then calls loadTeam each time the screen comes back, and onTeamLoaded stores the army record and
 * mass list and rebinds. bindTeam chooses between the join and manage buttons from the viewer's
 * userStatus and isApply. Joining posts an application and reloads the page, while the manage
 * dialog closes this page when it reports success.
 */
package com.alsania.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alsania.adapter.TeamMassAdapter;
import com.alsania.domain.StatusRequest;
import com.alsania.domain.TeamInfoRequest;
import com.alsania.domain.UserInfo;
import com.alsania.http.HttpRequest;
import com.alsania.http.OnRequestFinishListener;
import com.alsania.http.RequestParams;
import com.alsania.image.ImageLoader;
import com.alsania.net.ApiPaths;
import com.alsania.show.bean.TeamMassListBean;
import com.alsania.show.bean.TeamPersonBean;
import com.alsania.utils.PrefsHelper;
import com.alsania.utils.Utils;
import com.alsania.view.ArmyManageDialog;
import com.alsania.view.DialogHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 军团主页: one army's page (extra "jid" the army id, "name" its name while loading). Shows the
 * army's card and its latest masses; a visitor can apply to join, a member opens the manage menu
 * (members, contribution, rename, quit or dismiss), a manager can edit the announcement.
 */
public class TeamPersonActivity extends BaseActivity implements View.OnClickListener {
	private int armyGroupId;
	private UserInfo user;
	/**
	 * Null until the first successful load. onClick checks it before the manage and announcement
	 * actions, because both read its role.
	 */
	private TeamPersonBean team;
	private TextView titleText;
	private ImageView iconView;
	private TextView nameText;
	private TextView idText;
	private TextView captainText;
	private TextView memberText;
	private TextView announcementText;
	private Button joinButton;
	private Button manageButton;
	private TeamMassAdapter massAdapter;
	private DialogHelper dialogHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.army_team_person);
		armyGroupId = getIntent().getIntExtra("jid", 0);
		user = PrefsHelper.loadLoginUser(this);
		init();
	}

	@Override
	public void init() {
		titleText = (TextView) findViewById(R.id.tv_nav_title);
		String name = getIntent().getStringExtra("name");
		// The name passed in fills the title only until bindTeam replaces it with the loaded army
		// name.
		titleText.setText(name != null ? name : "");
		findViewById(R.id.btn_nav_left).setOnClickListener(this);
		manageButton = (Button) findViewById(R.id.btn_nav_right);
		manageButton.setText(R.string.army_manage);
		manageButton.setOnClickListener(this);
		iconView = (ImageView) findViewById(R.id.iv_team_icon);
		nameText = (TextView) findViewById(R.id.tv_team_name);
		idText = (TextView) findViewById(R.id.tv_team_id);
		captainText = (TextView) findViewById(R.id.tv_team_captain);
		memberText = (TextView) findViewById(R.id.tv_team_member_num);
		announcementText = (TextView) findViewById(R.id.tv_team_announcement);
		announcementText.setOnClickListener(this);
		joinButton = (Button) findViewById(R.id.btn_team_join);
		joinButton.setOnClickListener(this);
		massAdapter = new TeamMassAdapter(this, new ArrayList<TeamMassListBean>());
		((ListView) findViewById(R.id.lv_team_mass)).setAdapter(massAdapter);
		// team is still null at this point, so this call only hides the join and manage buttons.
		bindTeam();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loading here rather than in onCreate refetches whenever the user returns, for instance
		// from the announcement editor opened below.
		loadTeam();
	}

	private void loadTeam() {
		RequestParams params = new RequestParams();
		params.put("uid", user.getUid());
		params.put("armyGroupId", armyGroupId);
		String url = HttpRequest.sign("armyservice/armygroupinfo/getarmygroupinfo.do", 1);
		new HttpRequest(url, params, new TeamInfoRequest(), this).sendAsync(new OnRequestFinishListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onRequestFinish(HttpRequest request, Object data) {
				onTeamLoaded((HashMap<Object, Object>) data);
			}
		});
	}

	@SuppressWarnings("unchecked")
	private void onTeamLoaded(HashMap<Object, Object> map) {
		// An answer arriving after finish() is dropped, so the views of a closing screen are not
		// touched.
		if (map == null || isFinishing()) {
			return;
		}
		Integer status = (Integer) map.get(ApiPaths.statusCodeKey);
		if (status == null) {
			return;
		}
		if (status == ApiPaths.lastStatus) {
			team = (TeamPersonBean) map.get("teamperson");
			ArrayList<TeamMassListBean> masses = (ArrayList<TeamMassListBean>) map.get("masslist");
			// A missing mass list clears the list rather than leaving the previous entries on
			// screen.
			massAdapter.setMassList(masses != null ? masses : new ArrayList<TeamMassListBean>());
			bindTeam();
		} else {
			Utils.showToast(this, (String) map.get(ApiPaths.messageKey));
		}
	}

	/**
	 * A visitor (userStatus 0) sees the join button, unless an application is waiting (isApply 1);
	 * a member sees the manage button.
	 */
	private void bindTeam() {
		if (team == null) {
			joinButton.setVisibility(View.GONE);
			manageButton.setVisibility(View.GONE);
			return;
		}
		titleText.setText(team.getArmyName());
		nameText.setText(team.getArmyName() + getString(R.string.army_guard));
		idText.setText("ID:" + team.getShowArmyGroupId());
		captainText.setText(getString(R.string.army_team_commander) + team.getCreateArmyUserName());
		// Current members over capacity; for example, 12 members out of 50 reads "12/50".
		memberText.setText(team.getTotalPerson() + "/" + team.getContainPerson());
		announcementText.setText(team.getAnnouncement());
		ImageLoader.getInstance(this).displayImage(team.getArmyIcon(), iconView);
		if (team.getUserStatus() == 0) {
			manageButton.setVisibility(View.GONE);
			joinButton.setVisibility(View.VISIBLE);
			// Example: a visitor with isApply 0 gets an enabled Join button. With isApply 1 the
			// button stays visible but disabled and reads as applied, so a second application
			// cannot be sent from this page.
			joinButton.setEnabled(team.getIsApply() == 0);
			if (team.getIsApply() == 0) {
				joinButton.setText(R.string.join);
			} else {
				joinButton.setText(R.string.army_team_applied);
			}
		} else {
			joinButton.setVisibility(View.GONE);
			manageButton.setVisibility(View.VISIBLE);
		}
	}

	private void applyToGroup() {
		RequestParams params = new RequestParams();
		params.put("uid", user.getUid());
		params.put("armyGroupId", armyGroupId);
		String url = HttpRequest.sign("armyservice/custarmygroupmemberapply/savearmygroupmemberapply.do", 1);
		new HttpRequest(url, params, new StatusRequest(), this).sendAsync(new OnRequestFinishListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onRequestFinish(HttpRequest request, Object data) {
				HashMap<Object, Object> map = (HashMap<Object, Object>) data;
				if (map == null || map.get(ApiPaths.statusCodeKey) == null) {
					return;
				}
				if ((Integer) map.get(ApiPaths.statusCodeKey) == 0) {
					Utils.showToast(getString(R.string.army_team_apply_success_tip));
					// Reloading refetches the record, so bindTeam can show the applied state from
					// the server's isApply.
					loadTeam();
				} else {
					Utils.showToast((String) map.get(ApiPaths.messageKey));
				}
			}
		});
	}

	private void showManageDialog() {
		// A single DialogHelper is created on first use and reused each time the menu opens again.
		if (dialogHelper == null) {
			dialogHelper = new DialogHelper();
		}
		// The dialog gets the viewer's armyRole, uid, the army id and name. Its success callback
		// closes this page rather than reloading it.
		ArmyManageDialog manageDialog = new ArmyManageDialog(this, dialogHelper, team.getArmyRole(),
				user.getUid(), armyGroupId, team.getArmyName(), new ArmyManageDialog.OnActionListener() {
					@Override
					public void onSuccess() {
						finish();
					}
				});
		// The menu is anchored to the bottom of the screen.
		dialogHelper.showDialog(this, manageDialog.createView(), 1.0f, Gravity.BOTTOM);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_nav_left:
				finish();
				break;
			case R.id.btn_nav_right:
				// The manage button only becomes visible after a load, but this check also keeps
				// showManageDialog from reading a null team.
				if (team != null) {
					showManageDialog();
				}
				break;
			case R.id.btn_team_join:
				applyToGroup();
				break;
			case R.id.tv_team_announcement:
				// Captain (2) and managers (1) may edit the announcement.
				if (team != null && team.getUserStatus() != 0 && team.getArmyRole() > 0) {
					Intent intent = new Intent(this, ArmyAnnouncementActivity.class);
					intent.putExtra("armyGroupId", armyGroupId);
					startActivity(intent);
				}
				break;
		}
	}

	/**
	 * Left empty because every request on this page reports through its own listener.
	 */
	@Override
	public void refresh(Object... params) {
	}
}
