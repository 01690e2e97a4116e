/*
 * Groups a theme's id, title, ranking, colour and list layout values with its rooms; roominfolist
 * stays null until assigned and isBanner starts false.
 */
package com.alsania.show.bean;

import java.util.ArrayList;

public class ShowRoomThemeInfo {

    public int theme_id;
    public String theme_title;
    public int theme_ranking;
    public String title_color;
    public int listViewItemCount;
    public int minListViewPosition;
    public int isRecommendAnchor;
    public boolean isBanner = false;
    public ArrayList<ShowRoomInfo> roominfolist;

    public ShowRoomThemeInfo()
    {

    }
}
