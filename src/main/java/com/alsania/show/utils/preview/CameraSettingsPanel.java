/*
 * Builds and drives the live-camera settings popup and the dialogs it opens: microphone, flash,
 * mirror, camera switch, beauty, face props and volume. Taps on the popup rows flip local flags,
 * update the row's icon and text, and post StreamEvent or ActionEvent objects on the default
 * EventBus for other components to act on. The props dialog makes one tab per entry of
 * magicPropGroups and shows each group's items eight per page in a ViewPager, with radio-button
 * dots below it. The tab container, pager, dot group and pageCount are shared fields that both the
 * tab listener and the page listener reuse. PK state arrives as IndexedLabel events and decides
 * whether the volume row can be tapped.
 */
package com.alsania.show.utils.preview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.media.beauty.BeautyItem;
import com.media.beauty.magic.MagicPropPagerAdapter;
import com.media.live.IndexedLabel;
import com.alsania.image.ResourceConstants;
import com.alsania.show.event.ActionEvent;
import com.alsania.show.event.StreamEvent;
import com.alsania.show.utils.GlobalMsgObserver;
import com.alsania.ui.ShowSelfApp;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.PrefsHelper;
import com.alsania.utils.Utils;
import com.alsania.view.DialogHelper;
import com.bradavio.ui.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CameraSettingsPanel implements GlobalMsgObserver {
    private DialogHelper magicDialog;
    /**
     * Maps a group title to its prop list. The insertion order becomes the tab order, and the
     * first key is the tab selected when the dialog opens.
     */
    public LinkedHashMap<String, ArrayList<BeautyItem>> magicPropGroups;
    /**
     * True while the front camera is in use. Flash only toggles when this is false, and mirror
     * only toggles when it is true.
     */
    private boolean cameraFront;
    private boolean flashOn;//闪光灯
    /**
     * Starts true. The mirror event always posts the negation of this flag.
     */
    private boolean mirrorOn;//镜像
    /**
     * Its value after each toggle is what gets posted as the SET_MUTE_AUDIO parameter.
     */
    public boolean micMuted;//麦克风
    /**
     * Time in milliseconds of the last accepted camera switch, used to drop switch taps that come
     * within one second of it.
     */
    private long lastSwitchTime;
    private PopupWindow cameraMenu;
    private ImageView cameraIcon;
    private ImageView flashIcon;
    private ImageView micIcon;
    private TextView cameraText;
    private TextView flashText;
    private TextView mirrorText;
    private TextView micText;
    private CameraMenuClickListener menuClickListener;
    private Activity activity;
    private LinearLayout micLayout;
    private LinearLayout beautyLayout;
    private LinearLayout flashLayout;
    private LinearLayout turnLayout;
    private LinearLayout mirrorLayout;
    private LinearLayout magicLayout;
    private LinearLayout voiceLayout;
    private boolean isPking;
    private LinearLayout magicTabContainer;
    private ViewPager magicViewPager;
    private RadioGroup dotGroup;
    private ArrayList<BeautyItem> magicProps;
    /**
     * Built once on first use and shared by every dot, so all dots are 6 dp square with a 10 dp
     * left margin.
     */
    private RadioGroup.LayoutParams parms;
    /**
     * Range of the volume SeekBar. Progress 0..100 maps to a volume of 20..100.
     */
    private final int maxNoDesc = 100;
    /**
     * Number of pages in the group shown, at eight props per page. The page listener uses it to
     * pick the dot to check.
     */
    private int pageCount = 0;

    /**
     * Starts with the front camera, flash off, mirror on and an empty group map. It registers on
     * the default EventBus so getPkMessage receives PK labels, and release() is the matching
     * unregister.
     */
    public CameraSettingsPanel(Activity activity) {
        this.cameraFront = true;
        this.activity = activity;
        this.lastSwitchTime = 0;
        this.flashOn = false;
        this.mirrorOn = true;
        this.magicPropGroups = new LinkedHashMap<>();
        EventBus.getDefault().register(this);
        register();
    }

    /**
     * The listener is set before setProgress. A starting value other than 0 therefore fires
     * onProgressChanged once, which re-posts and saves the same volume.
     */
    private void showVoiceDialog(int progress) {
        View view = LayoutInflater.from(ShowSelfApp.getAppContext()).inflate(R.layout.camera_setting_voice_layout, null);
        new DialogHelper().showDialog(activity, view, 1f, Gravity.CENTER, DensityUtils.dp2px(ShowSelfApp.getAppContext(), 250), DensityUtils.dp2px(ShowSelfApp.getAppContext(), 116), 0, R.style.dialog_transparent);
        SeekBar voiceSeekBar = (SeekBar) view.findViewById(R.id.voice_setting_seekbar);
        voiceSeekBar.setMax(maxNoDesc);
        voiceSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Linear map from 0..100 onto 20..100: a progress of 50 gives 50 * 80 / 100 + 20 =
                // 60.
                IndexedLabel.DEFAULT_VOLUME = (int) (progress * 80.00f / maxNoDesc + 20);
                EventBus.getDefault().post(new com.media.live.IndexedLabel(IndexedLabel.DEFAULT_VOLUME, "IS_VOLUNE_TYPE"));
                // Stores the raw slider position, not the mapped volume.
                PrefsHelper.saveVoiceProgress(progress);
            }
        });
        voiceSeekBar.setProgress(progress);
    }

    /**
     * Adds count dots to dotGroup and checks the first one. Nothing is added for zero or one page.
     */
    private void addPageDots(Activity activity, int count) {
        if (count <= 1)
            return;
        for (int i = 0; i < count; i++) {
            RadioButton radioButton = new RadioButton(activity);
            radioButton.setBackgroundResource(R.drawable.show_gift_radio);
            if (null == parms) {
                parms = new RadioGroup.LayoutParams(DensityUtils.dp2px(6), DensityUtils.dp2px(6));
                parms.leftMargin = DensityUtils.dp2px(activity, 10);
            }
            radioButton.setLayoutParams(parms);
            dotGroup.addView(radioButton);
        }
        // The first dot starts checked to match page 0 of the pager.
        RadioButton tempButton = (RadioButton) dotGroup.getChildAt(0);
        tempButton.setChecked(true);
    }

    /**
     * 根据PK状态刷新音量入口
     */
    private void refreshVoiceIcon() {
        // The popup and its rows exist only after showCameraMenu has run once. Until then a PK
        // event only stores isPking, and the row is updated the next time the menu opens.
        if (cameraMenu == null || voiceLayout == null) {
            return;
        }
        ImageView ivVoice = voiceLayout.findViewById(R.id.iv_camera_setting);
        // During PK the row shows the enabled icon and accepts taps. Otherwise it shows the closed
        // icon and is not clickable, so taps on it are ignored.
        if (isPking) {
            ivVoice.setImageResource(R.drawable.icon_camera_setting_voice);
            voiceLayout.setClickable(true);

        } else {
            ivVoice.setImageResource(R.drawable.icon_camera_setting_voice_closed);
            voiceLayout.setClickable(false);
        }
    }

    /**
     * Builds a fresh dialog on every call. It adds one text button per group, tagged with that
     * group's map entry, then selects the first tab and fills the pager with a copy of that
     * group's items.
     */
    private void showMagicDialog() {
        magicDialog = new DialogHelper();
        View view = View.inflate(activity, R.layout.show_magic_prop_dialog, null);
        magicTabContainer = view.findViewById(R.id.ll_show_addtab);
        magicViewPager = view.findViewById(R.id.vp_show_magic_prop_scroll);
        dotGroup = view.findViewById(R.id.radioGroup);
        // Clears any dots before the first group's dots are added.
        dotGroup.removeAllViews();
        TabClickListener listener = new TabClickListener(activity);
        if (magicPropGroups != null) {
            Iterator<Map.Entry<String, ArrayList<BeautyItem>>> iterator = magicPropGroups.entrySet().iterator();
            while (iterator.hasNext()) {
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(DensityUtils.dp2px(50), DensityUtils.dp2px(24));
                param.gravity = Gravity.CENTER_VERTICAL;
                param.leftMargin = DensityUtils.dp2px(7);
                param.rightMargin = DensityUtils.dp2px(7);
                Map.Entry<String, ArrayList<BeautyItem>> next = iterator.next();
                String key = next.getKey();
                Button button = new Button(activity);
                button.setBackgroundColor(activity.getResources().getColor(R.color.transparent));
                button.setText(key);
                button.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.dp2px(12));
                button.setTextColor(Color.parseColor("#d4d4d4"));
                button.setSingleLine();
                // The tag carries the whole entry, so TabClickListener can read both the title and
                // the list from the tapped view.
                button.setTag(next);
                button.setPadding(0, 0, 0, 0);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Removes the button's default state-driven animation on API 21 and later.
                    button.setStateListAnimator(null);
                }
                button.setOnClickListener(listener);
                magicTabContainer.addView(button, param);
            }
            // Both callers open the dialog only when the map is non-empty, so child 0 exists here.
            Button selectButton = (Button) magicTabContainer.getChildAt(0);
            selectButton.setBackgroundResource(R.drawable.show_magic_prop_tab_select);
            selectButton.setTextColor(Color.WHITE);
            String category = selectButton.getText().toString();
            magicProps = new ArrayList<>();
            magicProps.addAll(magicPropGroups.get(category));
            // Ceiling of size / 8: 17 items give 17 / 8 + 1 = 3 pages, while 16 items give exactly
            // 2.
            pageCount = magicProps.size() % 8 == 0 ? magicProps.size() / 8 : magicProps.size() / 8 + 1;
            addPageDots(activity, pageCount);
            magicViewPager.setOnPageChangeListener(new PageChangeListener());
            magicViewPager.setAdapter(new MagicPropPagerAdapter(activity, magicProps, category));
            // Keeps every page of the group alive, so swiping does not rebuild pages.
            magicViewPager.setOffscreenPageLimit(pageCount);
        }
        magicDialog.showDialog(activity, view, 1f, Gravity.BOTTOM, -1, -2, 0, R.style.dialog_transparent);
    }

    /**
     * Reads the prop list from a configuration string and adds it as one group, then opens the
     * dialog if any group exists. Entries are separated by ';' and each holds ','-separated
     * fields. Entries with fewer than two fields are skipped.
     */
    public void loadMagicProps() {

        try {
            String files_v2 = ResourceConstants.getStringValue("constants", "key", "dy.room.lianmeng.files", "value");
            String[] faces_v2 = null;
            if (!TextUtils.isEmpty(files_v2)) {
                faces_v2 = files_v2.split(";");
            }
            if (faces_v2 != null && faces_v2.length > 0) {
                ArrayList<BeautyItem> t = new ArrayList<>();
                String path_root = ResourceConstants.getStringValue("constants", "key", "dy.room.lianmeng.root.path", "value");
                for (int i = 0; i < faces_v2.length; i++) {
                    if (!TextUtils.isEmpty(faces_v2[i])) {
                        String[] temp = faces_v2[i].split(",");
                        if (temp != null && temp.length > 1) {
                            BeautyItem face = new BeautyItem();
                            // For an entry "a,b" and root path R, label becomes R + "a" and key
                            // becomes R + "b".
                            face.label = path_root + temp[0];
                            face.key = path_root + temp[1];
                            face.kind = 2;
                            t.add(face);
                        }
                    }
                }
                if (t.size() > 0) {
                    // A blank item of the same kind is put at index 0, ahead of the parsed items.
                    // It is added only when at least one entry parsed.
                    BeautyItem reset = new BeautyItem();
                    reset.kind = 2;
                    t.add(0, reset);
                    // Putting the same key again replaces the earlier list, so repeated loads do
                    // not add extra tabs.
                    magicPropGroups.put("脸萌", t);
                }
            }
        } catch (Exception ignore) {
            // Any lookup or parse failure is printed and swallowed. Groups already in the map
            // still open the dialog below.
            ignore.printStackTrace();
        }

        if (magicPropGroups != null && magicPropGroups.size() > 0) {
            showMagicDialog();
        }
    }

    /**
     * Creates the popup and looks up its rows on the first call only. Every call then repositions
     * the popup and shows it centred above parent.
     */
    public void showCameraMenu(View parent) {
        if (cameraMenu == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.camera_setting_layout, null);
            cameraMenu = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            micLayout = (LinearLayout) layout.findViewById(R.id.lv_camera_mico);
            mirrorLayout = (LinearLayout) layout.findViewById(R.id.lv_camera_mirror);
            beautyLayout = (LinearLayout) layout.findViewById(R.id.lv_camera_beauty);
            turnLayout = (LinearLayout) layout.findViewById(R.id.lv_camera_turn);
            flashLayout = (LinearLayout) layout.findViewById(R.id.lv_camera_flash);

            micIcon = (ImageView) layout.findViewById(R.id.iv_mico);
            flashIcon = (ImageView) layout.findViewById(R.id.iv_flash);
            cameraIcon = (ImageView) layout.findViewById(R.id.iv_camera);

            cameraText = (TextView) layout.findViewById(R.id.tv_camera);
            flashText = (TextView) layout.findViewById(R.id.tv_flash);
            mirrorText = (TextView) layout.findViewById(R.id.tv_Mirror);
            micText = (TextView) layout.findViewById(R.id.tv_mico);
            magicLayout = layout.findViewById(R.id.lv_camera_magic);
            voiceLayout = layout.findViewById(R.id.lv_camera_voice);
            TextView tv = voiceLayout.findViewById(R.id.tv_camera_setting);

            tv.setText(R.string.camera_setting_voice_tex);

            menuClickListener = new CameraMenuClickListener();
            voiceLayout.setOnClickListener(menuClickListener);
            magicLayout.setOnClickListener(menuClickListener);
            flashLayout.setOnClickListener(menuClickListener);
            mirrorLayout.setOnClickListener(menuClickListener);
            turnLayout.setOnClickListener(menuClickListener);
            beautyLayout.setOnClickListener(menuClickListener);
            micLayout.setOnClickListener(menuClickListener);
        }
        // Runs after the listeners are set, because setOnClickListener makes the voice row
        // clickable. This call restores the clickable state that matches PK.
        refreshVoiceIcon();
        //弹出菜单
        cameraMenu.setFocusable(true);
        // Together with focusable and a background drawable, this lets a touch outside the popup
        // dismiss it.
        cameraMenu.setOutsideTouchable(true);
        cameraMenu.setBackgroundDrawable(new BitmapDrawable());
        int[] location = new int[2];
        parent.getLocationInWindow(location);

        View contentView = cameraMenu.getContentView();
        // measure(0, 0) passes UNSPECIFIED for both axes, which gives the popup's natural size
        // before it is shown.
        contentView.measure(0, 0);
        // Centres the popup horizontally on parent. With parent at x 100, width 60 and a popup 200
        // wide, x is 100 + 30 - 100 = 30.
        int x = location[0] + parent.getWidth() / 2 - contentView.getMeasuredWidth() / 2;
        // Puts the popup's bottom edge at parent's top, lowered by two fifths of the
        // camera_setting_triangle_length_of_side dimension.
        int y = (int) (location[1] - contentView.getMeasuredHeight() + activity.getResources().getDimension(R.dimen.camera_setting_triangle_length_of_side) * 2 / 5);
        cameraMenu.showAtLocation(parent, Gravity.LEFT | Gravity.TOP, x, y);
    }

    /**
     * Delivered on the main thread, so the row is updated on the UI thread. Labels other than the
     * two PK labels are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getPkMessage(IndexedLabel indexedLabel) {
        switch (indexedLabel.label) {
            case "ISPKING":
                isPking = true;
                refreshVoiceIcon();
                break;
            case "NOPKING":
                isPking = false;
                refreshVoiceIcon();
                break;
        }
    }

    @Override
    public void clear() {

    }

    @Override
    public void release() {
        // Undoes the constructor's EventBus registration. Views and dialogs are left untouched.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Keeps the checked dot in step with the current pager page.
     */
    class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int arg0) {
            ((RadioButton) dotGroup.getChildAt(arg0 % pageCount)).setChecked(true);
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    }

    /**
     * Handles every popup row. Utils.isFastDoubleClick gates all of them before the switch on the
     * view id.
     */
    class CameraMenuClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (Utils.isFastDoubleClick()) {
                return;
            }
            switch (view.getId()) {
                case R.id.lv_camera_mico:
                    // The row text always offers the opposite of the current state: once muted, it
                    // offers to turn the mic back on.
                    if (micMuted) {
                        micMuted = false;
                        micIcon.setBackgroundResource(R.drawable.mico_on_icon);
                        micText.setText("关麦");
                    } else {
                        micMuted = true;
                        micIcon.setBackgroundResource(R.drawable.mico_off_icon);
                        micText.setText("开麦");
                    }
                    EventBus.getDefault().post(new StreamEvent(StreamEvent.StreamEventType.SET_MUTE_AUDIO, new StreamEvent.StreamParams(micMuted)));
                    break;
                case R.id.lv_camera_beauty:
                    if (null != cameraMenu) {
                        cameraMenu.dismiss();
                    }
                    EventBus.getDefault().post(new ActionEvent(ActionEvent.ActionType.SHOW_BEAUTY_SETTING));
                    break;
                case R.id.lv_camera_flash:
                    // On the front camera this tap does nothing.
                    if (!cameraFront) {
                        if (flashOn) {
                            flashOn = false;
                            flashIcon.setBackgroundResource(R.drawable.flash_off_icon);
                            flashText.setText(activity.getResources().getString(R.string.flash_open));
                        } else {
                            flashOn = true;
                            flashIcon.setBackgroundResource(R.drawable.flash_on_icon);
                            flashText.setText(activity.getResources().getString(R.string.flash_close));
                        }
                        EventBus.getDefault().post(new StreamEvent(StreamEvent.StreamEventType.TOGGLE_TORCH, new StreamEvent.StreamParams(flashOn)));
                    }
                    break;
                case R.id.lv_camera_mirror:
                    // Acts only on the front camera. With the initial mirrorOn of true, the first
                    // tap sets it false and posts true as the mirror value, then closes the popup.
                    if (cameraFront) {
                        String msg;
                        if (mirrorOn) {
                            mirrorOn = false;
                            mirrorText.setText("关闭镜像");
                            msg = "镜像已开启,现在观众与您看到的视频是一致的！";
                        } else {
                            mirrorOn = true;
                            mirrorText.setText("开启镜像");
                            msg = "镜像已关闭，现在观众与您看到的视频是相反的！";
                        }
                        Utils.showToast(msg);
                        EventBus.getDefault().post(new StreamEvent(StreamEvent.StreamEventType.SET_CAMERA_MIRROR, new StreamEvent.StreamParams(!mirrorOn)));
                        if (null != cameraMenu) {
                            cameraMenu.dismiss();
                        }
                    }
                    break;
                case R.id.lv_camera_turn:
                    long now = System.currentTimeMillis();
                    // Within one second of the last switch, the tap is ignored, so the icon and
                    // flag stay in step with the actual camera.
                    if (now - lastSwitchTime < 1000)
                        return;
                    // Only the local flag and icon change in this branch. The switch itself is
                    // requested by the SWITCH_CAMERA event posted below.
                    if (cameraFront) {
                        cameraFront = false;
                        cameraIcon.setBackgroundResource(R.drawable.camera_off);
                    } else {
                        cameraFront = true;
                        cameraIcon.setBackgroundResource(R.drawable.camera_on);
                        //关闭闪光灯
                        if (flashOn) {
                            flashOn = false;
                            flashIcon.setBackgroundResource(R.drawable.flash_off_icon);
                            flashText.setText(activity.getResources().getString(R.string.flash_open));
                            // Flash can only be toggled on the rear camera, so moving to the front
                            // turns it off. The torch-off event is posted before SWITCH_CAMERA.
                            EventBus.getDefault().post(new StreamEvent(StreamEvent.StreamEventType.TOGGLE_TORCH, new StreamEvent.StreamParams(flashOn)));
                        }
                    }
                    // Recorded only for accepted switches, so ignored taps do not extend the
                    // one-second window.
                    lastSwitchTime = now;
                    EventBus.getDefault().post(new StreamEvent(StreamEvent.StreamEventType.SWITCH_CAMERA));
                    break;
                case R.id.lv_camera_magic:
                    if (null != cameraMenu) {
                        cameraMenu.dismiss();
                    }
                    // An empty map means the props have not been loaded yet. loadMagicProps fills
                    // the map and opens the dialog itself.
                    if (magicPropGroups == null || magicPropGroups.size() <= 0) {
                        loadMagicProps();
                    } else {
                        showMagicDialog();
                    }
                    break;
                case R.id.lv_camera_voice:
                    if (null != cameraMenu) {
                        cameraMenu.dismiss();
                    }
                    // Inverse of the slider mapping, rounded up: a volume of 60 gives ceil(40 *
                    // 100 / 80) = 50.
                    showVoiceDialog((int) Math.ceil((IndexedLabel.DEFAULT_VOLUME - 20) * maxNoDesc / 80.00f));
                    break;
            }
        }
    }

    /**
     * Switches the pager to the tapped group. It reuses the container, dot group, pager and
     * pageCount that showMagicDialog set up for the same dialog.
     */
    class TabClickListener implements View.OnClickListener {
        private Activity activity;

        public TabClickListener(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            if (Utils.isFastDoubleClick())
                return;
            // Resets every tab to the unselected look before the tapped one is highlighted.
            for (int i = 0; i < magicTabContainer.getChildCount(); i++) {
                magicTabContainer.getChildAt(i).setBackgroundDrawable(null);
                ((Button) (magicTabContainer.getChildAt(i))).setTextColor(Color.parseColor("#d4d4d4"));
            }
            String category = (String) ((Map.Entry) v.getTag()).getKey();
            // Removes the old dots before addPageDots adds the dots for the new group.
            dotGroup.removeAllViews();
            v.setBackgroundResource(R.drawable.show_magic_prop_tab_select);
            ((Button) v).setTextColor(Color.WHITE);
            // Here the map's list is handed to the adapter directly, whereas showMagicDialog
            // passes a copy.
            ArrayList<BeautyItem> temp = (ArrayList<BeautyItem>) ((Map.Entry) v.getTag()).getValue();
            // Uses the same eight-per-page ceiling as showMagicDialog: 9 items give 2 pages.
            pageCount = temp.size() % 8 == 0 ? temp.size() / 8 : temp.size() / 8 + 1;
            addPageDots(activity, pageCount);
            magicViewPager.setAdapter(new MagicPropPagerAdapter(activity, temp, category));
            magicViewPager.setOffscreenPageLimit(pageCount);
        }
    }
}
