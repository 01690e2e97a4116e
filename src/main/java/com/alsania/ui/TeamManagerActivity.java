/*
 * Lists one army's members and sends role changes or removals for them. onCreate reads the army id
 * and the logged-in user, builds the list, and then loadMembers asks the server for the members.
 * onMembersLoaded stores them in members and hands them, with the army record, to the adapter. The
 * adapter calls back into onClick: a row header toggles that row's action panel, and each action
 * button acts on the TeamManagerBean held in its tag. changeMember sends a role change or a
 * removal, keeps only one request in flight through requesting, and reloads the list after success
 * so roles come from the server.
 */
package com.alsania.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alsania.adapter.TeamManagerAdapter;
import com.alsania.domain.StatusRequest;
import com.alsania.domain.TeamDetailResponse;
import com.alsania.domain.UserInfo;
import com.alsania.domain.db.MessageUserInfo;
import com.alsania.http.HttpRequest;
import com.alsania.http.OnRequestFinishListener;
import com.alsania.http.RequestParams;
import com.alsania.image.ActivityLauncher;
import com.alsania.net.ApiPaths;
import com.alsania.show.bean.TeamManagerBean;
import com.alsania.show.bean.TeamPersonBean;
import com.alsania.utils.PrefsHelper;
import com.alsania.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 军团成员管理: the army's managers, then its members (extra "jid" the army id, "name" its name).
 * Tapping a row opens its actions: the captain can make a member a manager or take that back, the
 * captain and managers can remove a member, and anyone can open a member's card or chat.
 */
public class TeamManagerActivity extends BaseActivity implements View.OnClickListener {
	private int armyGroupId;
	private UserInfo user;
	private TeamManagerAdapter adapter;
	/**
	 * Starts empty, so a header tap before the first load finds no rows to toggle. It is replaced
	 * on each successful load.
	 */
	private ArrayList<TeamManagerBean> members = new ArrayList<TeamManagerBean>();
	private TeamPersonBean team;
	/**
	 * True while a changeMember request is out; action taps are dropped until its answer arrives.
	 */
	private boolean requesting;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.army_team_manager);
		armyGroupId = getIntent().getIntExtra("jid", 0);
		user = PrefsHelper.loadLoginUser(this);
		init();
		loadMembers();
	}

	@Override
	public void init() {
		String name = getIntent().getStringExtra("name");
		((TextView) findViewById(R.id.tv_nav_title)).setText(name != null ? name : getString(R.string.army_guard_member));
		findViewById(R.id.btn_nav_left).setOnClickListener(this);
		adapter = new TeamManagerAdapter(this, this);
		((ListView) findViewById(R.id.lv_team_manager)).setAdapter(adapter);
	}

	private void loadMembers() {
		RequestParams params = new RequestParams();
		params.put("uid", user.getUid());
		params.put("armyGroupId", armyGroupId);
		String url = HttpRequest.sign("armyservice/armygroupmemberinfo/getarmygroupmemberlist.do", 1);
		new HttpRequest(url, params, new TeamDetailResponse(), this).sendAsync(new OnRequestFinishListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onRequestFinish(HttpRequest request, Object data) {
				onMembersLoaded((HashMap<Object, Object>) data);
			}
		});
	}

	@SuppressWarnings("unchecked")
	private void onMembersLoaded(HashMap<Object, Object> map) {
		// An answer arriving after the screen has started closing is dropped instead of touching
		// its views.
		if (map == null || map.get(ApiPaths.statusCodeKey) == null || isFinishing()) {
			return;
		}
		if ((Integer) map.get(ApiPaths.statusCodeKey) == ApiPaths.lastStatus) {
			ArrayList<TeamManagerBean> list = (ArrayList<TeamManagerBean>) map.get("memberList");
			// A missing memberList becomes an empty list, so later loops over members never meet
			// null.
			members = list != null ? list : new ArrayList<TeamManagerBean>();
			team = (TeamPersonBean) map.get("teamperson");
			adapter.setManagers(members, team);
		} else {
			Utils.showToast(this, (String) map.get(ApiPaths.messageKey));
		}
	}

	/**
	 * Sends one change about a member and reloads the list when the server took it.
	 */
	private void changeMember(String path, TeamManagerBean member, int armyRole) {
		if (requesting) {
			return;
		}
		requesting = true;
		RequestParams params = new RequestParams();
		params.put("uid", user.getUid());
		params.put("armyGroupId", armyGroupId);
		params.put("memberUid", member.getUid());
		// A negative armyRole means the request carries no role. Removal passes -1, and role
		// changes pass 0 or 1.
		if (armyRole >= 0) {
			params.put("armyRole", armyRole);
		}
		new HttpRequest(HttpRequest.sign(path, 1), params, new StatusRequest(), this).sendAsync(new OnRequestFinishListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onRequestFinish(HttpRequest request, Object data) {
				// Cleared first, so a null or malformed answer still frees the screen for the next
				// action.
				requesting = false;
				HashMap<Object, Object> map = (HashMap<Object, Object>) data;
				if (map == null || map.get(ApiPaths.statusCodeKey) == null) {
					return;
				}
				Utils.showToast((String) map.get(ApiPaths.messageKey));
				// Only status 0 reloads. On any other code, just the server's message is shown and
				// the list keeps its old state.
				if ((Integer) map.get(ApiPaths.statusCodeKey) == 0) {
					loadMembers();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_nav_left) {
			finish();
			return;
		}
		if (id == R.id.rl_team_manager_id) {
			// The row's header opens its action panel and closes the one open before.
			int position = (Integer) v.getTag();
			for (int i = 0; i < members.size(); i++) {
				members.get(i).setShowPower(i == position && !members.get(i).isShowPower());
			}
			adapter.notifyDataSetChanged();
			return;
		}
		TeamManagerBean member = (TeamManagerBean) v.getTag();
		if (id == R.id.team_undo_btn1) {
			// A member with role 0 is sent role 1, and anyone else is sent 0, so the same button
			// both grants and withdraws the manager role.
			changeMember("armyservice/armygroupmemberinfo/updatearmygroupmemberrole.do", member,
					member.getArmyRole() == 0 ? 1 : 0);
		} else if (id == R.id.team_kicked_btn1 || id == R.id.team_kicked_btn2) {
			changeMember("armyservice/armygroupmemberinfo/kickarmygroupmember.do", member, -1);
		} else if (id == R.id.team_home_btn1 || id == R.id.team_home_btn2 || id == R.id.team_home_btn3) {
			ActivityLauncher.openUserCard(this, member.getUid());
		} else if (id == R.id.team_message_btn1 || id == R.id.team_message_btn2 || id == R.id.team_message_btn3) {
			MessageUserInfo chatUser = new MessageUserInfo();
			chatUser.setUid(member.getUid());
			chatUser.setNickname(member.getNickName());
			chatUser.setAvatar(member.getAvatar());
			ActivityLauncher.openChat(this, chatUser);
		} else if (id == R.id.team_sendgift_btn1 || id == R.id.team_sendgift_btn4) {
			// The send-gift buttons open the member's card, the same screen the home buttons open.
			ActivityLauncher.openUserCard(this, member.getUid());
		}
	}

	/**
	 * Left empty because this screen's requests report through their own listeners; none of them
	 * are queued with addTask.
	 */
	@Override
	public void refresh(Object... params) {
	}
}
