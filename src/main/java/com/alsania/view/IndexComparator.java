/*
 * Orders StatInfo items by subtitle: '@' sorts before everything, '#' after everything, and other
 * subtitles compare as strings. Equal subtitles give 0; for example, '@' against 'A' gives -1 and
 * '#' against 'A' gives 1.
 */
package com.alsania.view;

import com.alsania.domain.StatInfo;

import java.util.Comparator;

public class IndexComparator implements Comparator {

    @Override
    public int compare(Object p1, Object p2) {
        return compareItems((StatInfo) p1, (StatInfo) p2);
    }

    //根据自定义规则比较用户的index
    public int compareItems(StatInfo p1, StatInfo p2) {
        int i = 0;
        if (p1.getSubtitle().equals(p2.getSubtitle())) {
            i = 0;
        } else if (p1.getSubtitle().equals("@") || p2.getSubtitle().equals("#")) {
            //索引为 @ 的排最前面
            i = -1;
        } else if (p1.getSubtitle().equals("#") || p2.getSubtitle().equals("@")) {
            //索引为 # 的排最后面
            i = 1;
        } else {
            i = (p1.getSubtitle().compareTo(p2.getSubtitle()));
        }
        return i;
    }

}
