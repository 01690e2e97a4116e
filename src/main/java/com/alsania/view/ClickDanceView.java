/*
 * Only passes fixed settings to SongRequestDialog, which does all the work: 30007 and 30009 as its
 * codes and true as its last flag.
 */
package com.alsania.view;

import com.alsania.domain.UserInfo;
import com.alsania.ui.show.AudioShowActivity;

/**
 * 点舞弹窗：列出主播的舞单（任务 30007），点“点舞”发起点舞（任务 30009）
 */
public class ClickDanceView extends SongRequestDialog {

    public ClickDanceView(AudioShowActivity activity, DialogHelper dialogHelper, UserInfo userInfo) {
        super(activity, dialogHelper, userInfo, 30007, 30009, true);
    }
}
