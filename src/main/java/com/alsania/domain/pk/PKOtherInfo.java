/*
 * Turns a PKInfo into the viewer's side-versus-opponent view of a PK match. This covers money,
 * streaks, grades, scores, the opponent's nickname and room, who won, and which special moment is
 * active. fromPkInfo does all the work; the other methods are plain accessors.
 */
package com.alsania.domain.pk;

import java.util.ArrayList;

/**
 * PK信桨兑象
 *
 */
public class PKOtherInfo {
	private int fromStreak;         // 自己方连胜
	private int toStreak;           // 对方发连胜
	private int selfGrade;          // 自己方评级
	private int selfScore;          // 自己方积分
	private int toGrade;            // 对方评级
	private int toScore;            // 对方积分
	private int selfMoney;         // 自己已得积分
	private int toMoney;           // 对方已得积分
	private String nickname;
	/**
	 * The opponent anchor's room id; it stays 0 when fewer than two anchors were available.
	 */
	private int roomIdOther;
	private boolean selfWin;        // 自己已获胜
	private boolean toWin;          // 自己已失败
	private boolean showMoment;    // 最萌宝贝时刻
	private boolean fatalMoment;   // 致命一击时刻
	private boolean flashMoment;   // 逆转一击时刻

	/**
	 * A null info returns an object with every field at its default. The anchor fields are filled
	 * only when the list has at least two entries; otherwise only the win and moment flags are
	 * set.
	 */
	public static PKOtherInfo fromPkInfo(PKInfo info,int roomId) {
		PKOtherInfo otherInfo = new PKOtherInfo();
		if(info!=null){
			ArrayList<PKAnchorInfo> arrayList = info.getPkAnchorInfoList();
			if(arrayList!=null && arrayList.size()>1){
				// Only index 0 is checked. If it is not the local room, index 1 is taken as the
				// local side whatever its room id, and entries past index 1 are ignored.
				if(arrayList.get(0).getRoomId()==roomId){
					// For example, anchors room 100 with money 30 and room 200 with money 50, with
					// roomId 100, give selfMoney 30, toMoney 50 and roomIdOther 200.
					otherInfo.setSelfMoney(arrayList.get(0).getMoney());
					otherInfo.setToMoney(arrayList.get(1).getMoney());
					otherInfo.setNickname(arrayList.get(1).getNickname());
					otherInfo.setRoomIdOther(arrayList.get(1).getRoomId());
					otherInfo.setFromStreak(arrayList.get(0).getWinTimes());
					otherInfo.setToStreak(arrayList.get(1).getWinTimes());
					otherInfo.setSelfGrade(arrayList.get(0).getPkGrade());
					otherInfo.setSelfScore(arrayList.get(0).getPkPower());
					otherInfo.setToGrade(arrayList.get(1).getPkGrade());
					otherInfo.setToScore(arrayList.get(1).getPkPower());

				}else{
					// Mirror of the branch above, with index 1 as the local side and index 0 as
					// the opponent.
					otherInfo.setSelfMoney(arrayList.get(1).getMoney());
					otherInfo.setToMoney(arrayList.get(0).getMoney());
					otherInfo.setNickname(arrayList.get(0).getNickname());
					otherInfo.setRoomIdOther(arrayList.get(0).getRoomId());
					otherInfo.setFromStreak(arrayList.get(1).getWinTimes());
					otherInfo.setToStreak(arrayList.get(0).getWinTimes());
					otherInfo.setSelfGrade(arrayList.get(1).getPkGrade());
					otherInfo.setSelfScore(arrayList.get(1).getPkPower());
					otherInfo.setToGrade(arrayList.get(0).getPkGrade());
					otherInfo.setToScore(arrayList.get(0).getPkPower());
				}
			}
			// An affectedRoomId of 0 leaves both flags false. With roomId 100, an affectedRoomId
			// of 200 sets toWin and an affectedRoomId of 100 sets selfWin.
			if(info.getAffectedRoomId()==0){
				otherInfo.setSelfWin(false);
				otherInfo.setToWin(false);
			}else if(info.getAffectedRoomId()!=roomId){
				otherInfo.setSelfWin(false);
				otherInfo.setToWin(true);
			}else{
				otherInfo.setSelfWin(true);
				otherInfo.setToWin(false);
			}
			// At most one moment flag is set per call, matching currentStatus codes 4, 5 and 6;
			// any other code leaves all three false.
			switch (info.getCurrentStatus()) {
				case 4:
					otherInfo.setFatalMoment(true);
					break;
				case 5:
					otherInfo.setFlashMoment(true);
					break;
				case 6:
					otherInfo.setShowMoment(true);
					break;
				default:
					break;
			}
		}
		return otherInfo;
	}

	public int getFromStreak() {
		return fromStreak;
	}

	public void setFromStreak(int fromStreak) {
		this.fromStreak = fromStreak;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setSelfWin(boolean selfWin) {
		this.selfWin = selfWin;
	}

	public int getToStreak() {
		return toStreak;
	}

	public void setToWin(boolean toWin) {
		this.toWin = toWin;
	}

	public void setToStreak(int toStreak) {
		this.toStreak = toStreak;
	}

	public int getSelfGrade() {
		return selfGrade;
	}

	public void setShowMoment(boolean showMoment) {
		this.showMoment = showMoment;
	}

	public void setSelfGrade(int selfGrade) {
		this.selfGrade = selfGrade;
	}

	public int getSelfScore() {
		return selfScore;
	}

	public void setFatalMoment(boolean fatalMoment) {
		this.fatalMoment = fatalMoment;
	}

	public void setSelfScore(int selfScore) {
		this.selfScore = selfScore;
	}

	public int getToGrade() {
		return toGrade;
	}

	public void setFlashMoment(boolean flashMoment) {
		this.flashMoment = flashMoment;
	}

	public void setToGrade(int toGrade) {
		this.toGrade = toGrade;
	}

	public int getToScore() {
		return toScore;
	}

	public void setToScore(int toScore) {
		this.toScore = toScore;
	}

	public int getSelfMoney() {
		return selfMoney;
	}

	public void setSelfMoney(int selfMoney) {
		this.selfMoney = selfMoney;
	}

	public int getToMoney() {
		return toMoney;
	}

	public void setToMoney(int toMoney) {
		this.toMoney = toMoney;
	}

	public String getNickname() {
		return nickname;
	}

	public void setRoomIdOther(int roomIdOther) {
		this.roomIdOther = roomIdOther;
	}

	public int getRoomIdOther() {
		return roomIdOther;
	}

	public boolean isSelfWin() {
		return selfWin;
	}

	public boolean isToWin() {
		return toWin;
	}

	public boolean isShowMoment() {
		return showMoment;
	}

	public boolean isFatalMoment() {
		return fatalMoment;
	}

	public boolean isFlashMoment() {
		return flashMoment;
	}

	@Override
	public String toString() {
		return "PKOtherInfo{" +
				"fromStreak=" + fromStreak +
				", toStreak=" + toStreak +
				", selfGrade=" + selfGrade +
				", selfScore=" + selfScore +
				", toGrade=" + toGrade +
				", toScore=" + toScore +
				", selfMoney=" + selfMoney +
				", toMoney=" + toMoney +
				", nickname='" + nickname + '\'' +
				", roomid_other=" + roomIdOther +
				", selfWin=" + selfWin +
				", toWin=" + toWin +
				", isShowMoment=" + showMoment +
				", isFatalMoment=" + fatalMoment +
				", isFlashMoment=" + flashMoment +
				'}';
	}
}
