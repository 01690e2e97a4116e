/*
 * Builds a ranking result from a JSON object: the object's own keys become myRank, and each
 * element of subRankDataList becomes an entry in subRanks. The constructor starts both fields as
 * an empty user and an empty list.
 */
package com.alsania.domain;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RankData {
	private RankUserInfo myRank;
	private ArrayList<RankUserInfo> subRanks;

	public RankData() {
		myRank = new RankUserInfo();
		subRanks = new ArrayList<RankUserInfo>();
	}

	public static RankData fromJson(JSONObject input) {

		if (input != null) {
			try {
				RankData rd = new RankData();
				RankUserInfo ri;
				// The whole input is serialised and parsed again, so top-level keys such as uid
				// and nickname describe myRank.
				ri = RankUserInfo.fromJson(input.toString());
				if (ri != null) {
					rd.setMyRank(ri);
				}

				// When the list is missing, the empty list from the constructor stays in place.
				JSONArray subRankData = input.optJSONArray("subRankDataList");
				if (subRankData != null) {
					ArrayList<RankUserInfo> subRankDataList = new ArrayList<RankUserInfo>();
					for (int k = 0; k < subRankData.length(); k++) {
						JSONObject rankData = subRankData.optJSONObject(k);
						RankUserInfo rp = RankUserInfo.fromJson(rankData.toString());
						if (rp != null) {
							subRankDataList.add(rp);
						}
					}
					rd.setSubRanks(subRankDataList);
				}

				return rd;

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	public RankUserInfo getMyRank() {
		return myRank;
	}

	public void setMyRank(RankUserInfo myRank) {
		this.myRank = myRank;
	}

	public void setSubRanks(ArrayList<RankUserInfo> subRanks) {
		this.subRanks = subRanks;
	}

	public ArrayList<RankUserInfo> getSubRanks() {
		return subRanks;
	}

}
