/*
 * Overlay that pops up a small list, either of gift quantity templates or of recipient users,
 * above an anchor view and reports the choice through GiftCountListener. setData stores the lists
 * and the all-in flag. show then sizes the list, binds the matching adapter and places it by
 * margins centred above the anchor before making the overlay visible. Picking a template with
 * count 0 opens a bottom dialog for a typed quantity; any pick, or a tap outside the list, calls
 * hide, which tells the listener which list was open. setListener and setData need to come before
 * show, since item clicks and the dialog call the listener and read the lists directly.
 */
package com.alsania.view;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;

import com.alsania.image.ResourceConstants;
import com.alsania.show.adapter.GiftTplAdapter;
import com.alsania.show.adapter.UserAdapter;
import com.alsania.show.bean.GiftTpls;
import com.alsania.show.bean.UserBean;
import com.alsania.show.event.ActionEvent;
import com.alsania.ui.ShowSelfApp;
import com.alsania.ui.binding.ListViewBaseBinding;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.drawable.PaintDrawableHelper;
import com.alsania.utils.Utils;
import com.bradavio.ui.R;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

public class GiftCountAndUserView extends ConstraintLayout {

    /**
     * Computed once at class load from the application context; it is the height of one list row
     * and is used to size the popup.
     */
    public static final int itemHeight = (int) ShowSelfApp.getAppContext().getResources().getDimension(R.dimen.room_gift_popup_item_height);
    //任送礼物名称
    public static final String selectAllName = ResourceConstants.getConstantByKeyAlt("room.send.gift.num.select.allin.name");

    private ArrayList<GiftTpls> giftList;
    private ArrayList<UserBean> userList;
    private boolean allInHidden;
    /**
     * Extra template for giving all; its count of -1 is not 0, so choosing it sends
     * selectGiftCount with -1 instead of opening the custom dialog.
     */
    private GiftTpls allInGift = new GiftTpls();
    private boolean allInEnabled;
    private boolean showBelow;
    private GiftCountListener listener;
    private AudioShowActivity activity;
    private ListViewBaseBinding binding;

    public interface GiftCountListener {
        void selectGiftCount(int gifttpl_id, int giftCount);

        void setPanelVisibility(int visibility);

        void setDefaultCount(int count);

        void selectUser(int uid, String nickname);

        void onVisibilityChanged(boolean isUser);
    }

    public GiftCountAndUserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        allInGift.note = selectAllName;
        allInGift.count = -1;
        allInGift.gifttpl_id = 1029;
        // The all-in row is offered only when this constant equals 1, and bindList also requires
        // allInHidden false and filterAllin true.
        allInEnabled = ResourceConstants.getConstantInt("room.send.gift.num.select.allin.enable") == 1;
        activity = (AudioShowActivity) context;
        binding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.layout_gift_popup_window, this, true);
        binding.listView.setBackground(PaintDrawableHelper.createPaintDrawable("#f2403b56", 5.0F));
        // The divider gets a no-op click handler so taps on it are consumed there instead of
        // reaching the root handler that hides the overlay.
        binding.dividerView.setOnClickListener(GiftCountAndUserView::ignoreClick);
        setOnClickListener(this::onRootClick);
        setVisibility(GONE);
    }

    /**
     * 弹窗填写礼物数量
     * @param giftid
     */
    private void showCustomCountDialog(final int giftid, final int defalutCount) {
        //击发送按钮后，不让再有点击效果
        listener.setPanelVisibility(View.GONE);
        View inflate = LayoutInflater.from(activity).inflate(R.layout.show_defined_giftnum_layout, null);
        final DialogHelper dialogHelper = new DialogHelper();
        dialogHelper.showDialog(activity, inflate, 1f, Gravity.BOTTOM, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, R.style.dialog_transparent);
        // HIDE_BOTTOM is posted when the dialog opens and SHOW_BOTTOM when it is dismissed,
        // together with hiding and restoring the gift panel, so the two stay paired for every
        // dialog.
        EventBus.getDefault().post(new ActionEvent(ActionEvent.ActionType.HIDE_BOTTOM));
        final EditText giftNumInput = (EditText) inflate.findViewById(R.id.et_defined_giftnum);
        dialogHelper.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                EventBus.getDefault().post(new ActionEvent(ActionEvent.ActionType.SHOW_BOTTOM));
                listener.setPanelVisibility(View.VISIBLE);
                String text = giftNumInput.getText().toString();
                // An empty field at dismissal resets the default count to 1; a non-empty field
                // sends nothing from here, because only the confirm button reports a count.
                if (TextUtils.isEmpty(text)) {
                    listener.setDefaultCount(1);
                    return;
                }
            }
        });

        giftNumInput.setFocusable(true);
        giftNumInput.setFocusableInTouchMode(true);
        giftNumInput.requestFocus();

        // Prefills the last count with the cursor at its end, e.g. 25 shows as 25; zero or a
        // negative value leaves the field empty.
        if (defalutCount > 0) {
            giftNumInput.setText("" + defalutCount);
            giftNumInput.setSelection(giftNumInput.getText().length());
        }

        final InputMethodManager imm = (InputMethodManager) giftNumInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard request is delayed 100 ms so it runs after the dialog is shown and the
        // field has taken focus.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                imm.showSoftInput(giftNumInput, 0);
            }
        }, 100);
        TextView sure = (TextView) inflate.findViewById(R.id.tv_defined_sure);
        sure.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = giftNumInput.getText().toString();
                if (!TextUtils.isEmpty(text)) {
                    // On confirm, a value above 9999 shows a toast and keeps the dialog open, and
                    // 0 becomes 1, e.g. 0 sends 1 and 500 sends 500; an empty field sends nothing
                    // but still closes the dialog.
                    int integer = ResourceConstants.toInteger((Object) text);
                    if (integer > 9999) {
                        Utils.showToast("礼物数量至多9999");
                        return;
                    }
                    if (integer == 0) {
                        integer = 1;
                    }
                    listener.selectGiftCount(giftid, integer);
                }
                dialogHelper.dismissIfAttached();
            }
        });
        giftNumInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s == null) {
                    return;
                }
                String inputNewText = s.toString();
                if (!TextUtils.isEmpty(inputNewText)) {
                    int integer = ResourceConstants.toInteger((Object) inputNewText);
                    // Clamps while the user types, e.g. entering 12345 replaces the text with 9999
                    // and moves the cursor to its end; the resulting change re-enters this
                    // callback, but 9999 does not trigger the clamp again.
                    if (integer > 9999) {
                        giftNumInput.setText("9999");
                        giftNumInput.setSelection("9999".length());
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void onGiftItemClick(int defaultCount, AdapterView parent, View view, int position, long id) {
        // The template is read from the row's tag. Count 0 marks the custom-quantity row, which
        // opens the dialog with the current default; any other count is sent directly, and the
        // overlay is hidden in both cases.
        GiftTpls giftTpls = (GiftTpls) view.getTag();
        final int giftid = giftTpls.gifttpl_id;
        int count = giftTpls.count;
        if (count == 0) {
            showCustomCountDialog(giftid, defaultCount);
        } else {
            listener.selectGiftCount(giftid, count);
        }
        hide();
    }

    private void onRootClick(View view) {
        hide();
    }

    private void onUserItemClick(AdapterView parent, View view, int position, long id) {
        // Fast repeated taps are ignored, and the user is read from userList by position, the same
        // list given to UserAdapter.
        if (Utils.isFastClick()) {
            return;
        }
        UserBean user = userList.get(position);
        listener.selectUser(user.getUid(), user.getNickname());
        hide();
    }

    private void bindList(ListView listView, boolean showUser, boolean filterAllin, int defaultCount) {
        AdapterView.OnItemClickListener listener;
        if (!showUser) {
            ArrayList<GiftTpls> showList = giftList;
            if (!this.allInHidden && filterAllin && this.allInEnabled) {
                // The all-in row goes into a copy, so the caller's giftList is untouched; index 1
                // puts it second, which needs giftList to hold at least one entry.
                showList = new ArrayList<GiftTpls>(giftList);
                showList.add(1, allInGift);
            }
            listView.setAdapter(new GiftTplAdapter(activity, R.layout.show_gift_popup_item, showList));
            listener = (parent, view, position, id) -> onGiftItemClick(defaultCount, parent, view, position, id);
        } else {
            listView.setAdapter(new UserAdapter(activity, R.layout.show_gift_popup_item, userList));
            listener = (parent, view, position, id) -> onUserItemClick(parent, view, position, id);
        }
        listView.setOnItemClickListener(listener);
    }

    private int[] resizeList(View listView, boolean showUser) {
        int width;
        int height;
        if (showUser) {
            width = DensityUtils.dpToPx(110.0F);
            // The user list shows at most five rows, e.g. 3 users give 3 * itemHeight and 8 users
            // give 5 * itemHeight; the gift list is always five rows tall.
            if (userList.size() < 5) {
                height = userList.size() * itemHeight;
            } else {
                height = 5 * itemHeight;
            }
        } else {
            width = DensityUtils.dpToPx(71.0F);
            height = 5 * itemHeight;
        }
        ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        // Returns the width and height it set, so show can centre and place the list without
        // waiting for layout.
        return new int[]{width, height};
    }

    private static void ignoreClick(View v) {

    }

    public void hide() {
        // Only a visible overlay is hidden and reported; showBelow tells the listener whether the
        // user list or the gift list was open.
        if (isShown()) {
            setVisibility(GONE);
            if (listener != null) {
                listener.onVisibilityChanged(showBelow);
            }
        }
    }

    public void setData(ArrayList<GiftTpls> giftList, ArrayList<UserBean> userList, boolean allInHidden) {
        this.giftList = giftList;
        this.userList = userList;
        this.allInHidden = allInHidden;
    }

    public void show(boolean showUser, View relatedView, boolean filterAllin, int defaultCount) {
        // Showing the same list again while it is visible is ignored; switching between the gift
        // list and the user list rebinds it.
        if (showBelow == showUser && binding.listView.isShown()) {
            return;
        }
        showBelow = showUser;
        int[] size = resizeList(binding.listView, showUser);
        bindList(binding.listView, showUser, filterAllin, defaultCount);

        int[] relatedLocation = new int[2];
        relatedView.getLocationInWindow(relatedLocation);

        // Centres the list over the anchor and puts its bottom 10 dp above the anchor, e.g. an
        // anchor at x 200 with width 100 and a list 142 px wide give a left margin of 179.
        int viewLeft = relatedLocation[0] + relatedView.getWidth() / 2 - size[0] / 2;
        int viewTop = relatedLocation[1] - size[1] - DensityUtils.dpToPx(10.0F);

        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) binding.listView.getLayoutParams();
        layoutParams.leftMargin = viewLeft;
        layoutParams.topMargin = viewTop;

        setVisibility(View.VISIBLE);
    }

    public void setListener(GiftCountListener listener) {
        this.listener = listener;
    }

}
