/*
 * Serializable holder for one appearance of a box part: icon, path, text and state.
 */
package com.alsania.show.bean.room.box;

import java.io.Serializable;

public class BoxBean implements Serializable{
    private static final long serialVersionUID = 4L;

    public String icon;

    public String iconPath;

    /**
     * 文字
     */
    public String text;

    /**
     * 部件状态
     */
    public int state;
}
