/*
 * Plain holder for one player's entry: avatar, nickname, credit level, contribution, an MVP flag,
 * winMax and money. Nothing here parses JSON; values arrive through the setters.
 */
package com.alsania.domain;

public class PkRegalInfo {
  private String avatar;
  private String nickname;
  private int creditLevel;
  private int contribute;
  private boolean winnerMvp; //true 表示是 mvp
  private int uid;
  private int winMax;
  private int money;
  private int dateline;
  private int id;

  public int getWinMax() {
    return winMax;
  }

  public void setWinMax(int winMax) {
    this.winMax = winMax;
  }

  public void setAvatar(String avatar) {
    this.avatar = avatar;
  }

  public void setWinnerMvp(boolean winnerMvp) {
    this.winnerMvp = winnerMvp;
  }

  public int getMoney() {
    return money;
  }

  public void setMoney(int money) {
    this.money = money;
  }

  public void setNickname(String nickname) {
    this.nickname = nickname;
  }

  public String getAvatar() {
    return avatar;
  }

  public void setCreditLevel(int creditLevel) {
    this.creditLevel = creditLevel;
  }

  public String getNickname() {
    return nickname;
  }

  public void setContribute(int contribute) {
    this.contribute = contribute;
  }

  public int getCreditLevel() {
    return creditLevel;
  }

  /**
   * Prints every field in declaration order for logging. The text starts with "PkRegalDialogBean"
   * and labels winnerMvp as "isWinnerMvp", so log searches must use those words rather than the
   * class or field names.
   */
  @Override
  public String toString() {
    return "PkRegalDialogBean{" +
        "avatar='" + avatar + '\'' +
        ", nickname='" + nickname + '\'' +
        ", creditLevel=" + creditLevel +
        ", contribute=" + contribute +
        ", isWinnerMvp=" + winnerMvp +
        ", uid=" + uid +
        ", winMax=" + winMax +
        ", money=" + money +
        ", dateline=" + dateline +
        ", id=" + id +
        '}';
  }
}
