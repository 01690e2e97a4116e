/*
 * Shows a bottom sheet listing mic applicants, backed by one list that the adapter reads directly.
 * show builds a new view, adapter and dialog on each call. It starts a load only for room type 1;
 * other room types get a closed message instead. Each load replaces the list contents with the
 * server reply and toggles the empty text. onInviteCancelled and onApplyHandled act only while the
 * dialog is showing.
 */
package com.alsania.audio.control;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alsania.adapter2.VoiceLinkedAdapter;
import com.alsania.audioroom.AudioRoomController;
import com.alsania.model.VoiceLinkedUser;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.DensityUtils;
import com.alsania.view.DialogHelper;
import com.alsania.viewlistener.ViewActionListener;
import com.bradavio.ui.R;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * 连麦列表弹窗 (v2/yrooms/audio/%d/apply/list)。type 0 为主播看到的申请列表，每行带同意/拒绝；
 * 其它 type 为观众看到的排队列表，底部可取消自己的申请。点击交给 listener (AudioAnchorPanel)。
 */
public class MicroListDialog {
    private AudioShowActivity activity;
    private AudioRoomController roomController;
    private DialogHelper dialog;
    private ListView listView;
    private TextView emptyText;
    /**
     * The list is cleared and refilled in place rather than replaced, so the adapter keeps seeing
     * the same object.
     */
    private final List<VoiceLinkedUser> users = new ArrayList<>();

    public MicroListDialog(AudioShowActivity activity) {
        this.activity = activity;
        roomController = new AudioRoomController(activity);
    }

    /**
     * roomType 为房间的连麦类型，只有 1 (连麦房) 有排队列表
     */
    public void show(AudioShowActivity activity, int type, int roomType, final ViewActionListener listener) {
        // This replaces the activity passed to the constructor, but roomController was built from
        // that first activity and is kept.
        this.activity = activity;
        View view = LayoutInflater.from(activity).inflate(R.layout.layout_micro_list_dialog, null);
        listView = (ListView) view.findViewById(R.id.lv_micro_list);
        emptyText = (TextView) view.findViewById(R.id.tv_micro_list_empty);
        TextView cancelInvite = (TextView) view.findViewById(R.id.btn_cancel_invite);
        // Cleared before the new adapter is attached, so a reopened dialog does not show the
        // previous rows while the load is pending.
        users.clear();
        listView.setAdapter(new VoiceLinkedAdapter(activity, users, type, listener));
        // type 0 is the owner's view, which has no cancel button.
        cancelInvite.setVisibility(type == 0 ? View.GONE : View.VISIBLE);
        cancelInvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener receives the button view with null data and must tell this click
                // apart by the view.
                listener.onAction(v, null);
            }
        });
        dialog = new DialogHelper();
        dialog.setTouchOutsideCancelable(true);
        dialog.showDialog(activity, view, 1.0F, Gravity.BOTTOM, activity.getResources().getDisplayMetrics().widthPixels,
                DensityUtils.dp2px(360.0F), 0, R.style.dialog_transparent);
        // The dialog is already showing at this point, so for other room types the sheet stays
        // open with the closed message and an empty list.
        if (roomType != 1) {
            emptyText.setText(R.string.tex_chat_close);
            emptyText.setVisibility(View.VISIBLE);
            return;
        }
        loadList();
    }

    private void loadList() {
        roomController.requestApplyList(new AudioRoomController.ResultCallback() {
            @Override
            public void result(Object object) {
                users.clear();
                users.addAll(VoiceLinkedUser.parseList((JSONArray) object));
                // The empty text is set to the list-empty message on every load, because show can
                // set a different message.
                emptyText.setText(R.string.tex_micro_list_empty);
                emptyText.setVisibility(users.isEmpty() ? View.VISIBLE : View.GONE);
                ((VoiceLinkedAdapter) listView.getAdapter()).notifyDataSetChanged();
            }
        });
    }

    public boolean isShowing() {
        // False before the first show.
        return dialog != null && dialog.isShowing();
    }

    /**
     * 自己的申请已取消：关掉列表
     */
    public void onInviteCancelled() {
        if (isShowing()) {
            dialog.dismissIfAttached();
        }
    }

    /**
     * 主播处理了一条申请：重新取列表
     */
    public void onApplyHandled() {
        if (isShowing()) {
            // The reload reuses the open dialog's list view and adapter.
            loadList();
        }
    }
}
