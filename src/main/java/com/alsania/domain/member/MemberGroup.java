/*
 * Holds names, ids and MemberAvatar lists that start empty and are filled through the live lists
 * the getters return; only members can be replaced, via setMembers.
 */
package com.alsania.domain.member;

import java.util.ArrayList;
import java.util.List;

public class MemberGroup {

	private List<String> names = new ArrayList<String>();
	private List<MemberAvatar> members = new ArrayList<MemberAvatar>();
	private List<String> ids = new ArrayList<String>();

	public List<String> getNames() {
		return names;
	}

	public void setMembers(List<MemberAvatar> members) {
		this.members = members;
	}

	public List<String> getIds() {
		return ids;
	}

	public List<MemberAvatar> getMembers() {
		return members;
	}

}
