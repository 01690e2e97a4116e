/*
 * Shows a full-screen-width list of country or area entries, lets the user jump through it with a
 * letter side bar, and reports the tapped entry to a listener. While the views are built,
 * loadAndSortAreas gives each entry a letter index from the pinyin of its title and sorts the
 * list, and the ContactAdapter is then built over that list. Both the item click and the side bar
 * go through the same adapter: a tap passes the entry's count as the area code and its title as
 * the name, then closes the dialog.
 */
package com.alsania.ui.login;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alsania.adapter.ContactAdapter;
import com.alsania.domain.StatInfo;
import com.alsania.ui.R;
import com.alsania.utils.Utils;
import com.alsania.view.IndexComparator;
import com.alsania.view.PinyinConverter;
import com.alsania.view.SideBar;

import java.util.Collections;
import java.util.List;

public class AreaCodeDialog extends Dialog {
    private Button closeButton;
    private TextView titleView;
    private ListView areaListView;

    private List<StatInfo> areaList;
    private ContactAdapter adapter;

    /**
     * May be null; onAreaItemClick checks it and still dismisses the dialog.
     */
    private OnAreaCodeChosenListener listener;

    /**
     * The listener is stored before initViews runs, so it is already set by the time any list item
     * can be tapped.
     */
    public AreaCodeDialog(Context context, OnAreaCodeChosenListener listener){
        super(context, R.style.armydialog);
        this.listener = listener;
        initViews();
    }

    private void initViews(){
        setCanceledOnTouchOutside(true);
        // The layout must be set before the findViewById calls below, which would otherwise find
        // no views.
        setContentView(R.layout.dialog_country_area);

        closeButton = (Button) findViewById(R.id.btn_nav_left);
        titleView = (TextView) findViewById(R.id.tv_nav_title);
        titleView.setText("选择分区号");

        closeButton.setOnClickListener(this::onCloseClicked);

        setupList();
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        // Sets the width on the window's attribute object to Utils.getScreenWidth(), so the dialog
        // spans the screen instead of the style's default width.
        layoutParams.width = Utils.getScreenWidth();
    }

    private void onCloseClicked(View v){
        this.dismiss();
    }

    /**
     * Reads the entry from the adapter at the clicked position, so the position matches the sorted
     * list that the adapter displays.
     */
    private void onAreaItemClick(AdapterView<?> parent, View view, int position, long id){
        StatInfo areaItem = (StatInfo) adapter.getItem(position);
        if(listener != null){
            listener.onAreaCodeChosen(areaItem.getCount(), areaItem.getTitle());
        }
        this.dismiss();
    }

    /**
     * Only the first character of the touched section is used. The adapter returns -1 when no
     * entry has that letter, and in that case the list keeps its current scroll position.
     */
    private void scrollToSection(String section){
        int position = adapter.getPositionForSection(section.charAt(0));
        if (position != -1) {
            areaListView.setSelection(position);
        }
    }

    /**
     * loadAndSortAreas must run first because the adapter takes areaList as it stands, so the list
     * has to be indexed and sorted before the adapter is built.
     */
    private void setupList(){
        loadAndSortAreas();
        areaListView = (ListView) findViewById(R.id.lv_country_content);
        adapter = new ContactAdapter(this.getContext(), areaList);
        areaListView.setAdapter(adapter);
        areaListView.setOnItemClickListener(this::onAreaItemClick);

        SideBar sideBar = (SideBar) findViewById(R.id.fast_scroller);
        sideBar.setOnTouchingLetterChangedListener(this::scrollToSection);
    }

    /**
     * Sets each entry's subtitle to the upper-case first letter of its title's pinyin, or to "#"
     * when that letter is not A to Z. For example, pinyin starting with "b" gives "B", and pinyin
     * starting with a digit gives "#".
     */
    private void loadAndSortAreas(){
        areaList = Utils.getCountryList();
        PinyinConverter pinyinUtil = PinyinConverter.getInstance();
        for (int i = 0; i < areaList.size(); i++) {
            String pinyin = pinyinUtil.toPinyin(areaList.get(i).getTitle());
            String index = pinyin.substring(0, 1).toUpperCase();
            // 正则表达式，判断首字母是否是英文字母
            if (index.matches("[A-Z]")) {
                areaList.get(i).setSubtitle(index.toUpperCase());
            } else {
                areaList.get(i).setSubtitle("#");
            }
        }
        // Sorting runs only after every subtitle has been set.
        Collections.sort(areaList, new IndexComparator());
    }

    /**
     * Receives the chosen entry's count value as areaCode and its title as areaName.
     */
    public static interface OnAreaCodeChosenListener{
        void onAreaCodeChosen(int areaCode, String areaName);
    }
}
