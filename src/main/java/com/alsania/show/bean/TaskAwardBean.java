/*
 * Turns one named task array from JSON into a flat list in which a heading entry may precede the
 * task entries. json2Bean is the only builder; every other member is a plain accessor. Heading
 * entries carry only a title, and task entries carry everything except the title.
 */
package com.alsania.show.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TaskAwardBean {
    private int requirdId;
    private String rewardDesc;
    private String taskDesc;
    /**
     * Set only on heading beans; task beans leave it null.
     */
    private String taskaward_tile;
    private String appJumpUrl;
    private int rewardStatus;
    private int sn;
    private int taskStatus;
    private int userTaskId;

    /**
     * For permanentTask or dailyTask, a non-empty array yields a heading bean with a fixed title
     * followed by one bean per element, so three daily tasks give four items. Any other list name
     * gives only the element beans. A missing or empty array gives an empty list with no heading.
     * Both jsonObject and rewardListName are dereferenced and must not be null.
     */
    public static ArrayList<TaskAwardBean> json2Bean(JSONObject jsonObject, String rewardListName){
        ArrayList<TaskAwardBean> rewardList = new ArrayList<>();
        JSONArray rewardJsonArray = jsonObject.optJSONArray(rewardListName);
        if (null != rewardJsonArray && rewardJsonArray.length() > 0){
            TaskAwardBean rewardBean = new TaskAwardBean();
            if (rewardListName.equals("permanentTask")) {
                rewardBean.setTaskaward_tile("高级任务");
                rewardList.add(rewardBean);
            } else if (rewardListName.equals("dailyTask")) {
                rewardBean.setTaskaward_tile("每日任务");
                rewardList.add(rewardBean);
            }

            if (null != rewardJsonArray && rewardJsonArray.length() > 0) {
                for (int index = 0; index < rewardJsonArray.length(); index++) {
                    rewardBean = new TaskAwardBean();
                    JSONObject infoJson = rewardJsonArray.optJSONObject(index);
                    // The JSON key is requireId; its value is stored in requirdId.
                    rewardBean.setRequirdId(infoJson.optInt("requireId"));
                    rewardBean.setRewardDesc(infoJson.optString("rewardDesc"));
                    rewardBean.setRewardStatus(infoJson.optInt("rewardStatus"));
                    rewardBean.setSn(infoJson.optInt("sn"));
                    rewardBean.setTaskDesc(infoJson.optString("taskDesc"));
                    rewardBean.setAppJumpUrl(infoJson.optString("appJumpUrl"));
                    rewardBean.setTaskStatus(infoJson.optInt("taskStatus"));
                    rewardBean.setUserTaskId(infoJson.optInt("userTaskId"));

                    rewardList.add(rewardBean);
                }
            }
        }
        return rewardList;
    }

    public String getAppJumpUrl() {
        return appJumpUrl;
    }

    public int getRequirdId() {
        return requirdId;
    }

    public String getRewardDesc() {
        return rewardDesc;
    }

    public int getRewardStatus() {
        return rewardStatus;
    }

    public int getSn() {
        return sn;
    }

    public String getTaskDesc() {
        return taskDesc;
    }

    public int getTaskStatus() {
        return taskStatus;
    }

    public String getTaskaward_tile() {
        return taskaward_tile;
    }

    public int getUserTaskId() {
        return userTaskId;
    }

    public void setAppJumpUrl(String appJumpUrl) {
        this.appJumpUrl = appJumpUrl;
    }

    public void setRequirdId(int requirdId) {
        this.requirdId = requirdId;
    }

    public void setRewardDesc(String rewardDesc) {
        this.rewardDesc = rewardDesc;
    }

    public void setRewardStatus(int rewardStatus) {
        this.rewardStatus = rewardStatus;
    }

    public void setSn(int sn) {
        this.sn = sn;
    }

    public void setTaskDesc(String taskDesc) {
        this.taskDesc = taskDesc;
    }

    public void setTaskStatus(int taskStatus) {
        this.taskStatus = taskStatus;
    }

    public void setTaskaward_tile(String taskaward_tile) {
        this.taskaward_tile = taskaward_tile;
    }

    public void setUserTaskId(int userTaskId) {
        this.userTaskId = userTaskId;
    }
}
