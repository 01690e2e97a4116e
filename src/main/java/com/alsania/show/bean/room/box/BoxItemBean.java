/*
 * Serializable description of a box part, with its request data, ordering, custom appearances and
 * a client-side download state and progress.
 */
package com.alsania.show.bean.room.box;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

public class BoxItemBean implements Serializable {
    private static final long serialVersionUID = 4L;

    public String type;

    /**
     * 请求的url
     */
    public String url;

    /**
     * 操作类型
     */
    public int category;

    public int id;

    /**
     * 排序编号
     */
    public int seq;

    public boolean enabled;

    public int gameCode;

    public int displayState;

    public int codeKey;

    /**
     * 部件自定义外观
     */
    public ArrayList<BoxBean> appearances;


    /**
     * 当前部件下载状态
     */
    @State
    public int downloadState = com.alsania.show.bean.room.box.BoxItemBean.State.DEFAULT;

    //0-default;1-downloading;2-downloaded

    public int progress = 0; //进度


    /**
     * 状态接口
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface State {
        int DEFAULT = 0;
        int DOWNLOADING = 1;
        int DOWNLOADED = 2;
    }
}
