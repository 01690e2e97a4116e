/*
 * Checks the logged-in user's army group status through a service task and then, depending on the
 * mode passed in, either opens a group screen or offers a dialog for sending a mass call to a
 * room. requestJoinStatus posts the task, and its reply comes back on the handler, which feeds
 * handleJoinStatus. In mode 2 that may open the dialog, whose send button calls sendMass, which
 * posts an HTTP request answered by handleAssembleResult. sendMass sends the armyGroupId stored
 * from the status reply, so a status request must succeed before a mass can be sent.
 */
package com.alsania.show.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.alsania.domain.StatusRequest;
import com.alsania.domain.UserInfo;
import com.alsania.http.HttpRequest;
import com.alsania.http.OnRequestFinishListener;
import com.alsania.http.RequestParams;
import com.alsania.net.ApiPaths;
import com.alsania.service.RequestCenter;
import com.alsania.service.ServiceTask;
import com.alsania.ui.JoinTeamGroupActivity;
import com.alsania.ui.TeamPersonActivity;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.PrefsHelper;
import com.alsania.utils.Utils;
import com.alsania.view.DialogHelper;
import com.bradavio.ui.R;

import java.util.HashMap;

public class ArmyMassSender {

    private UserInfo user;

    private AudioShowActivity activity;

    /**
     * Set while a status request is in flight so that repeated requestJoinStatus calls are
     * ignored; cleared when a reply with what 200029 arrives.
     */
    private boolean requesting;

    private int isJoin;

    /**
     * Group id from the last successful status reply; sent by sendMass and passed as the jid extra
     * in mode 1.
     */
    private int armyGroupId;

    /**
     * Role from the status reply: 1 or 2 lets mode 2 open the send dialog, 0 shows a no-permission
     * toast, and any other value does nothing.
     */
    private int role;

    private DialogHelper dialog;

    private EditText roomInput;

    /**
     * Mode fixed at construction: 1 navigates to a group screen and 2 opens the send dialog; with
     * any other value a successful status reply only stores the fields.
     */
    private int type;

    /**
     * Created without a looper argument, so it runs on the thread that built this object; the
     * message's what, obj and arg1 become the varargs of handleJoinStatus.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            ArmyMassSender.this.handleJoinStatus(msg.what, msg.obj, msg.arg1);
        }
    };

    private ClickHandler clickListener;

    public ArmyMassSender(AudioShowActivity activity, int type) {
        this.activity = activity;
        // The user is read once here, and its uid is sent by both requests.
        user = PrefsHelper.loadLoginUser(activity);
        clickListener = new ClickHandler();
        this.type = type;
    }

    /**
     * Runs when the send request's listener fires; a null map only dismisses the progress dialog,
     * status 0 toasts success and closes the send dialog, and any other status toasts the server's
     * message.
     */
    private void handleAssembleResult(HashMap<Object, Object> map) {
        Utils.dismissProgressDialog(activity);
        if (map != null) {
            int statusCode = (int) map.get(ApiPaths.statusCodeKey);
            String msg = (String) map.get(ApiPaths.messageKey);
            if (statusCode == 0) {
                Utils.showToast(activity , activity.getResources().getString(R.string.army_start_assemble));
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismissIfAttached();
                }
            } else {
                Utils.showToast(activity, msg);
            }
        }
    }

    /**
     * The varargs are what, obj and arg1 from the handler: obj[0] is the event id and obj[1] the
     * reply map, which may be null.
     */
    private void handleJoinStatus(Object... obj) {
        Utils.dismissProgressDialog(activity);
        // The activity is unregistered on every reply, whatever event it carries.
        RequestCenter.unregisterUi(activity);
        int event = (int) obj[0];
        HashMap<Object, Object> map = (HashMap<Object, Object>) obj[1];
        if (event == 200029) {
            requesting = false;
        }
        if (map != null) {

            int statusCode = (int) map.get(ApiPaths.statusCodeKey);
            String msg = (String) map.get(ApiPaths.messageKey);

            if (event == 200029) {
                // Cleared for every 200029 response, including one with a null map.
                requesting = false;
                if (statusCode == 0) {
                    // These keys are cast straight to int, so a successful reply is expected to
                    // carry all three.
                    isJoin = (int) map.get("isJoin");
                    armyGroupId = (int) map.get("armyGroupId");
                    role = (int) map.get("role");
                    if (type == 1) {

                        // Only isJoin values 0 and 1 lead anywhere; any other value starts no
                        // screen.
                        if (isJoin == 0) {
                            Intent intent = new Intent(activity, JoinTeamGroupActivity.class);
                            activity.startActivity(intent);
                        } else if (isJoin == 1) {
                            Intent intent = new Intent(activity, TeamPersonActivity.class);
                            intent.putExtra("jid", armyGroupId);
                            activity.startActivity(intent);
                        }
                    }else if(type == 2){
                        if(role == 2 || role == 1){
                            showSendDialog();
                        }else if(role == 0){
                            Utils.showToast(activity,activity.getString(R.string.no_jurisdiction));
                        }
                    }

                } else {
                    Utils.showToast(activity , msg);
                }
            }
        }
    }

    /**
     * One listener is shared by the dialog's send button and its close icon, and it dispatches on
     * the view id.
     */
    class ClickHandler implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_send_mass:
                    sendMass();
                    break;

                case R.id.iv_mass_close:
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismissIfAttached();
                    }
                    break;

            }
        }
    }

    /**
     * Any dialog still showing is closed first so that only one is open; the room field is
     * prefilled with the activity's current room id, so room 1234 shows "1234".
     */
    private void showSendDialog(){
        if (dialog != null && dialog.isShowing()) {
            dialog.dismissIfAttached();
        }
        dialog = new DialogHelper();
        View dialogView = View.inflate(activity, R.layout.army_send_mass_dialog, null);
        roomInput = (EditText) dialogView.findViewById(R.id.et_mass_room);
        Button ok = (Button) dialogView.findViewById(R.id.btn_send_mass);
        ImageView close = (ImageView) dialogView.findViewById(R.id.iv_mass_close);
        roomInput.setText(activity.getRoomId() + "");

        ok.setOnClickListener(clickListener);
        close.setOnClickListener(clickListener);
        dialog.showDialog(activity, dialogView, 1f, Gravity.CENTER, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0);

    }

    /**
     * Public entry point; a call made while a request is still pending returns without posting
     * another.
     */
    public void requestJoinStatus() {
        if (requesting) {
            return;
        }
        requesting = true;
        HashMap<Object, Object> map = new HashMap<>();
        map.put("uid", user.getUid());
        // 200029 is the event id that handleJoinStatus matches when the reply arrives.
        ServiceTask task = new ServiceTask(200029, map);
        activity.addTask(task, activity, handler);
    }

    /**
     * Reads the room field created by showSendDialog, so it can only work after that dialog has
     * been built; a blank or whitespace-only room gets a toast and sends nothing.
     */
    protected void sendMass() {
        String room = roomInput.getText().toString().trim();
        if(TextUtils.isEmpty(room)){
            Utils.showToast((Context) activity , R.string.mass_input_room_num);
            return;
        }
        Utils.showProgressDialog(activity);

        RequestParams params = new RequestParams();
        params.put("uid" , user.getUid());
        // armyGroupId is whatever the latest successful status reply stored.
        params.put("armyGroupId" , armyGroupId);
        params.put("roomId" , room);
        String url = HttpRequest.sign("armyservice/custarmygroupsendmass/sendmass.do", 1);
        StatusRequest request = new StatusRequest();
        HttpRequest httpRequest = new HttpRequest(url, params, request, activity);
        httpRequest.sendAsync(new OnRequestFinishListener() {
            @Override
            public void onRequestFinish(HttpRequest r, Object o) {
                HashMap<Object, Object> map = (HashMap<Object, Object>) o;
                handleAssembleResult(map);
            }
        });
    }


}
