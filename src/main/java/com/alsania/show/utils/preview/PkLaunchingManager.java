/*
 * Runs a bottom dialog for starting PK matches from an AudioShowActivity room. The random tab
 * sends or cancels a random match and shows a grade, score and win count. The specified tab takes
 * up to three room ids and a normal/super choice, above a pull-to-refresh list of invite records
 * that can be accepted or removed. The dialog and every view are built on the first show(), so
 * view fields are null until then, and the public update methods check dialog first. Signed
 * HttpRequest calls return to callbacks that swap the "start", "matching" and "playing" views and
 * reload the invite list, while PkEvent posts from EventBus update the shared match flags, applied
 * at once or on the next show().
 */
package com.alsania.show.utils.preview;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.alsania.domain.AnchorGradeResponse;
import com.alsania.domain.AnchorPkParser;
import com.alsania.domain.GroupInfo;
import com.alsania.domain.IntTriple;
import com.alsania.domain.MathPkInfoParser;
import com.alsania.domain.ShowRecord;
import com.alsania.http.HttpRequest;
import com.alsania.http.OnRequestFinishListener;
import com.alsania.http.RequestParams;
import com.alsania.http.ResponseParser;
import com.alsania.image.ResourceConstants;
import com.alsania.net.ApiPaths;
import com.alsania.show.adapter.InviteRecordAdapter;
import com.alsania.show.event.ActionEvent;
import com.alsania.show.event.PkEvent;
import com.alsania.show.utils.ClickGuard;
import com.alsania.show.utils.PressAlphaTouchListener;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.DebugLog;
import com.alsania.utils.KeyboardUtils;
import com.alsania.utils.Utils;
import com.alsania.view.PullToRefreshView;
import com.bradavio.ui.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Acts as the click listener for the two tab labels and the refresh icon; other clickable views
 * get method references instead.
 */
public class PkLaunchingManager implements View.OnClickListener {
    final private AudioShowActivity activity;
    private int tabMode = 0;//0:随机匹配，1：指定匹配
    private TextView specifiedTypeTab;
    private View tabIndicator;
    private LinearLayout randomPkLayout;
    private LinearLayout randomStartLayout;
    private TextView randomMatchText;//开始匹配
    private LinearLayout randomMatchingLayout;//匹配中
    private ImageView levelIcon;
    private TextView scoreText;
    private TextView levelText;
    private TextView winCountText;
    private TextView randomPlayingText;
    private TextView randomTypeTab;
    private Dialog dialog;
    /**
     * grade, score and winCount cache the last values passed to updateGradeInfo, so
     * initRandomViews can show them once the views exist.
     */
    private int grade;
    private int score;
    private int winCount;
    private PullToRefreshView refreshView;
    private TextView normalGoldCount;
    private TextView superGoldCount;
    private CheckBox normalCheckbox;
    private CheckBox superCheckbox;
    private EditText firstIdInput;
    private EditText secondIdInput;
    private EditText thirdIdInput;
    private TextView startMatchText;//开始匹配
    private LinearLayout matchingLayout;//匹配中
    private TextView playingText;
    private ListView listView;
    private LoadingFooter footer;
    private InviteRecordAdapter adapter;
    /**
     * Fallback pk id for cancelPk when mathPkInfo has no detail id. It is set from the first
     * invite record in updateInvitees and from the detail in onStartMatchResult.
     */
    private int lastPkId;
    /**
     * Set true by a PK_STATUS_MATCHING event and false by other events or by successful cancels.
     * While true, show() puts the matching layout on screen through showMatchingState.
     */
    private boolean pkMatching = false;
    /**
     * Match type from the latest PkEvent, read by showMatchingState and updateState. Those methods
     * take 0 as the specified tab; the random tab is 1 in updateState's matching branch and any
     * non-zero value elsewhere.
     */
    private int pkStatusType;
    /**
     * Set when a PK_SHOW_MATCH_TAB event arrives while the dialog is hidden or not yet built, so
     * the next show() switches to the specified tab and then clears the flag.
     */
    private boolean showMatchTabPending = false;
    /**
     * Result of the last successful start request. It is cleared by a successful cancel, so the
     * next cancel falls back to lastPkId.
     */
    private GroupInfo mathPkInfo;
    private ImageView refreshButton;
    private View contentView;
    private LinearLayout startMathLayout;
    /**
     * Room ids from the latest invite list, excluding this room, rebuilt on each refresh while a
     * match is pending or running.
     */
    private List<Integer> invitees = new ArrayList<>();
    /**
     * Last "is matching" value from an UPDATE_PK_STATUS event. It is passed to updateState when
     * the views are built, and it lets updateInvitees fill the inputs.
     */
    private boolean matchingFlag = false;
    /**
     * Tab and indicator geometry, measured once in updateTabIndicatorPosition and reused for every
     * indicator animation; randomTabWidth == 0 marks it as not yet measured.
     */
    private int randomTabWidth;
    private int specifiedTabWidth;
    private int indicatorWidth;
    private int randomTabLeft;
    private int specifiedTabLeft;

    /**
     * Registering here lets onPKLaunchingEvent receive PkEvent posts on the main thread before the
     * dialog has ever been shown, so state from those events is ready for the first show().
     */
    public PkLaunchingManager(AudioShowActivity activity) {
        this.activity = activity;
        EventBus.getDefault().register(this);
    }

    /**
     * Switches a tab to its "matching" look only while pkMatching is true; otherwise nothing
     * changes. Type 0 locks the specified tab's inputs and checkboxes and reloads the invite list,
     * while any other type only touches the random tab.
     */
    private void showMatchingState(int type) {
        DebugLog.logError("PkLaunching---getMatch", pkMatching + "");
        if (pkMatching) {
            if (type == 0) {
                startMatchText.setVisibility(View.GONE);
                matchingLayout.setVisibility(View.VISIBLE);
                playingText.setVisibility(View.GONE);
                // The start layout stays enabled while matching because onStartMatchClicked uses
                // the same layout to cancel.
                startMathLayout.setEnabled(true);
                firstIdInput.setEnabled(false);
                secondIdInput.setEnabled(false);
                thirdIdInput.setEnabled(false);
                normalCheckbox.setEnabled(false);
                superCheckbox.setEnabled(false);
                loadInviteList();
            } else {
                randomMatchText.setVisibility(View.GONE);
                randomMatchingLayout.setVisibility(View.VISIBLE);
                randomPlayingText.setVisibility(View.GONE);
                randomStartLayout.setEnabled(true);
            }
        }
    }

    /**
     * Moves the indicator from the start margin to the end margin over 200 ms, with
     * applyIndicatorMargin writing each animated value into the layout params.
     */
    private void animateIndicator(int start, int end) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(start, end);
        //添加动画状态改变监听
        valueAnimator.addUpdateListener(this::applyIndicatorMargin);
        //设置动画时长
        valueAnimator.setDuration(200);
        //开始动画
        valueAnimator.start();
    }

    /**
     * Sends the create request for a specified match. roomIds is the comma list from buildPkIds,
     * for example "123,456", and type is 1 when the super box is checked and 0 otherwise. The
     * MathPkInfoParser result arrives in onStartMatchResult.
     */
    private void requestStartPk(int type, String roomIds) {
        final int roomId = activity.getRoomId();
        RequestParams requestParams = new RequestParams();
        int pkTimeOption = ResourceConstants.getPkTimeOption();
        requestParams.put("pkTime", pkTimeOption);
        requestParams.put("roomId", roomId);
        requestParams.put("roomIds", roomIds);
        requestParams.put("pkType", type);
        String url = HttpRequest.sign(ApiPaths.pkCreatePath, 1);
        MathPkInfoParser mathPkInfoParser = new MathPkInfoParser();
        HttpRequest httpRequest = new HttpRequest(url, requestParams, mathPkInfoParser, activity);
        httpRequest.sendAsync(this::onStartMatchResult);
    }

    /**
     * Writing the margin alone would not reposition the view; setLayoutParams is what makes the
     * new left margin take effect on each animation frame.
     */
    private void applyIndicatorMargin(ValueAnimator animator) {
        int marginStart = (int) animator.getAnimatedValue();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tabIndicator.getLayoutParams();
        layoutParams.leftMargin = marginStart;
        tabIndicator.setLayoutParams(layoutParams);
    }

    /**
     * Starts with normal checked and super unchecked. The two click handlers then force exactly
     * one box on, so the checkboxes act like a two-way radio choice. The gold labels show each
     * type's base coin amount from ResourceConstants.
     */
    private void initCheckboxes(View headView) {
        normalCheckbox = (CheckBox) headView.findViewById(R.id.normalCheckbox);
        superCheckbox = (CheckBox) headView.findViewById(R.id.superCheckbox);
        normalCheckbox.setChecked(true);
        superCheckbox.setChecked(false);
        normalCheckbox.setOnClickListener(this::onNormalCheckSelected);
        superCheckbox.setOnClickListener(this::onSuperCheckSelected);
        normalGoldCount = (TextView) headView.findViewById(R.id.normalGoldCount);
        superGoldCount = (TextView) headView.findViewById(R.id.superGoldCount);
        normalGoldCount.setText(ResourceConstants.getPkType0BaseCoinAmount() + "秀币起");
        superGoldCount.setText(ResourceConstants.getPkType1BaseCoinAmount() + "秀币起");
    }

    /**
     * Success for the random cancel is a status of 0, not ApiPaths.lastStatus as in the other
     * callbacks. On success the random tab returns to its "start match" view; any non-JSONObject
     * result is ignored.
     */
    private void onCancelRandomResult(HttpRequest httpRequest, Object obj) {
        if (obj instanceof JSONObject) {
            JSONObject result = (JSONObject) obj;
            String message = result.optString(ApiPaths.messageKey);
            int status = result.optInt(ApiPaths.statusCodeKey);
            if (status == 0) {
                pkMatching = false;
                randomMatchText.setVisibility(View.VISIBLE);
                randomMatchingLayout.setVisibility(View.GONE);
                randomPlayingText.setVisibility(View.GONE);
            } else {
                Utils.showToast(message);
            }
        }
    }

    /**
     * Pull-to-refresh on the specified list simply reloads it. onInviteListResult stops the header
     * animation when the response comes back.
     */
    private void onRefreshRequested(PullToRefreshView view) {
        loadInviteList();
    }

    /**
     * Only the first record's pk id, and the first record's pk type for the normal/super choice, are
     * read. Records whose room id equals this room's id are left out. The inputs are filled only
     * while a match is pending or running, and only up to three invitees are written back to the
     * three inputs.
     */
    private void updateInvitees(ArrayList<ShowRecord> mathpkList) {
        // Nothing happens for a null or empty list, or when neither pkMatching nor matchingFlag is
        // set, so the inputs keep whatever the user typed.
        if (mathpkList != null && mathpkList.size() > 0) {
            if (pkMatching || matchingFlag) {
                invitees.clear();
                lastPkId = mathpkList.get(0).getPkId();
                for (ShowRecord record : mathpkList) {
                    // Example: records with room ids 100 (this room), 200 and 300 give invitees
                    // [200, 300], so the first two inputs get 200 and 300 and the third stays
                    // empty.
                    if (record.getRoomId() != activity.getRoomId()) {
                        invitees.add(record.getRoomId());
                    }
                }
                // All three inputs are cleared first, so stale ids from an earlier list never
                // remain. With four or more invitees none of the size checks below match, and all
                // three stay empty.
                firstIdInput.setText("");
                secondIdInput.setText("");
                thirdIdInput.setText("");
                if (invitees.size() == 1) {
                    firstIdInput.setText(invitees.get(0) + "");
                }
                if (invitees.size() == 2) {
                    firstIdInput.setText(invitees.get(0) + "");
                    secondIdInput.setText(invitees.get(1) + "");
                }
                if (invitees.size() == 3) {
                    firstIdInput.setText(invitees.get(0) + "");
                    secondIdInput.setText(invitees.get(1) + "");
                    thirdIdInput.setText(invitees.get(2) + "");
                }
                // A pkType of 0 selects the normal box and any other value selects super,
                // mirroring the pkType sent in requestStartPk.
                if (mathpkList.get(0).getPkType() == 0) {
                    normalCheckbox.setChecked(true);
                    superCheckbox.setChecked(false);
                } else {
                    normalCheckbox.setChecked(false);
                    superCheckbox.setChecked(true);
                }
            }
        }
    }

    /**
     * Cancels the specified match with the given pk id for this room. The JSON reply is handled in
     * onMatchCancelledResult.
     */
    private void cancelPk(int pkId) {
        final int roomId = activity.getRoomId();
        RequestParams requestParams = new RequestParams();
        requestParams.put("pkId", pkId);
        requestParams.put("roomId", roomId);
        requestParams.put("showCancel", 0);
        String url = HttpRequest.sign(ApiPaths.pkCancelPath, 1);
        ResponseParser responseParser = new ResponseParser(1);
        HttpRequest request = new HttpRequest(url, requestParams, responseParser, this.activity);
        request.sendAsync(this::onMatchCancelledResult);
    }

    /**
     * The inputs start enabled; the start, matching and playing states later enable or disable
     * them together with the checkboxes.
     */
    private void initSpecifiedInputs(View headView) {
        firstIdInput = (EditText) headView.findViewById(R.id.et_pk_first_id);
        secondIdInput = (EditText) headView.findViewById(R.id.et_pk_second_id);
        thirdIdInput = (EditText) headView.findViewById(R.id.et_pk_third_id);
        firstIdInput.setEnabled(true);
        secondIdInput.setEnabled(true);
        thirdIdInput.setEnabled(true);
    }

    /**
     * Shared pattern for the list actions: a JSONObject status of 0 reloads the invite list, any
     * other status shows the server message, and a non-JSON result is ignored.
     */
    private void onRemoveInviteeResult(HttpRequest httpRequest, Object obj) {
        if (obj instanceof JSONObject) {
            JSONObject result = (JSONObject) obj;
            String message = result.optString(ApiPaths.messageKey);
            int status = result.optInt(ApiPaths.statusCodeKey);
            if (status == 0) {
                loadInviteList();
            } else {
                Utils.showToast(message);
            }
        }
    }

    /**
     * The first call creates the dialog, assigns it before initViews, and then builds the views.
     * Because dialog is already non-null at that point, updateGradeInfo inside initRandomViews
     * fills the views instead of only caching.
     */
    public void show() {
        if (dialog == null) {
            dialog = new Dialog(activity, R.style.dialog_transparent);
            dialog.setCanceledOnTouchOutside(false);
            initViews();
            dialog.setContentView(contentView);
            Window window = dialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
        // Each show starts on the random tab. On the first show tabMode is already 0, so the click
        // changes nothing; on later shows it moves back from the specified tab if that was left
        // open.
        dialog.show();
        randomTypeTab.performClick();
        EventBus.getDefault().post(new ActionEvent(ActionEvent.ActionType.UPDATE_PK_MESSAGE_DOT_STATUS, false));
        // Applies a PK_STATUS_MATCHING event that arrived while the dialog was closed.
        this.showMatchingState(pkStatusType);
        // Consumes a PK_SHOW_MATCH_TAB event that arrived while the dialog was hidden; this runs
        // after the random-tab click, so it ends on the specified tab.
        if (showMatchTabPending) {
            if (tabMode != 1) {
                tabMode = 1;
                specifiedTypeTab.setTextColor(Color.parseColor("#333333"));
                randomTypeTab.setTextColor(Color.parseColor("#999999"));

                int marginStart = ((RelativeLayout.LayoutParams) tabIndicator.getLayoutParams()).leftMargin;
                int end = specifiedTabLeft + (specifiedTabWidth - indicatorWidth) / 2;

                animateIndicator(marginStart, end);
                randomPkLayout.setVisibility(View.GONE);
                refreshView.setVisibility(View.VISIBLE);
                refreshView.startHeaderRefresh();
            }
            showMatchTabPending = false;
        }
    }

    /**
     * Order matters. initRandomTab inflates contentView, which the next two methods search.
     * updateState needs both tabs' views. loadInviteList needs refreshView, adapter and footer,
     * because its callback uses them.
     */
    private void initViews() {
        initRandomTab();
        initRandomViews();
        initSpecifiedView();
        updateState(matchingFlag, pkStatusType);
        loadInviteList();
    }

    /**
     * Accepts an invite from the list for this room; the reply is handled by onAcceptPkResult.
     */
    private void acceptPk(int pkId) {
        final int roomId = activity.getRoomId();
        RequestParams requestParams = new RequestParams();
        requestParams.put("roomId", roomId);
        requestParams.put("pkId", pkId);
        String url = HttpRequest.sign(ApiPaths.pkAcceptPath, 1);
        ResponseParser responseParser = new ResponseParser(1);
        HttpRequest request = new HttpRequest(url, requestParams, responseParser, this.activity);
        request.sendAsync(this::onAcceptPkResult);
    }

    private void onSuperCheckSelected(View view) {
        normalCheckbox.setChecked(false);
        superCheckbox.setChecked(true);
    }

    private void onAcceptPkResult(HttpRequest httpRequest, Object obj) {
        if (obj instanceof JSONObject) {
            JSONObject result = (JSONObject) obj;
            String message = result.optString(ApiPaths.messageKey);
            int status = result.optInt(ApiPaths.statusCodeKey);
            if (status == 0) {
                loadInviteList();
            } else {
                Utils.showToast(message);
            }
        }
    }

    /**
     * Tapping the empty area outside the panel goes through dismissDialog, so the first tap with
     * the keyboard open only hides the keyboard.
     */
    private void initRandomTab() {
        contentView = View.inflate(activity, R.layout.room_pk_launching_layout_new, null);
        View emptyView = contentView.findViewById(R.id.view_empty);
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });
        randomTypeTab = (TextView) contentView.findViewById(R.id.tv_pk_type_random);
        specifiedTypeTab = (TextView) contentView.findViewById(R.id.tv_pk_type_specified);
        randomTypeTab.setOnClickListener(this);
        specifiedTypeTab.setOnClickListener(this);

        refreshButton = (ImageView) contentView.findViewById(R.id.ivRefresh);
        refreshButton.setOnClickListener(this);

        tabIndicator = contentView.findViewById(R.id.view_pk_type_indicator);
        // Must run after both tabs and the indicator are looked up, since it measures the tabs and
        // sets the indicator's first margin.
        updateTabIndicatorPosition();
    }

    /**
     * Quits the invite with the given pk id; "remove" is always sent as 0. The reply is handled by
     * onRemoveInviteeResult.
     */
    private void removeInvitee(int pkId) {
        final int roomId = activity.getRoomId();
        RequestParams requestParams = new RequestParams();
        requestParams.put("roomId", roomId);
        requestParams.put("pkId", pkId);
        requestParams.put("remove", 0);
        String url = HttpRequest.sign(ApiPaths.pkGameQuitPath, 1);
        ResponseParser responseParser = new ResponseParser(1);
        HttpRequest request = new HttpRequest(url, requestParams, responseParser, this.activity);
        request.sendAsync(this::onRemoveInviteeResult);
    }

    private void onNormalCheckSelected(View view) {
        normalCheckbox.setChecked(true);
        superCheckbox.setChecked(false);
    }

    /**
     * Always stops the pull-to-refresh header first, even when the result is null or the status is
     * an error, so the spinner never stays running. On success the adapter gets the new records,
     * and updateInvitees may refill the inputs.
     */
    private void onInviteListResult(HttpRequest httpRequest, Object obj) {
        refreshView.stopHeaderRefresh();
        HashMap<String, Object> result = (HashMap<String, Object>) obj;
        if (result != null) {
            int status = (Integer) result.get(ApiPaths.statusCodeKey);
            String message = (String) result.get(ApiPaths.messageKey);
            if (status == ApiPaths.lastStatus) {
                DebugLog.logError("PkLaunchingManager", "getTimerInviteList");
                ArrayList<ShowRecord> mathpkList = (ArrayList<ShowRecord>) result.get("anchorList");
                adapter.setRecords(mathpkList);
                adapter.notifyDataSetChanged();
                footer.setState(2);
                updateInvitees(mathpkList);
            } else {
                Utils.showToast(message);
            }
        }
    }

    private void dismissDialog() {
        // hide the soft keyboard first if it is showing, otherwise close the dialog
        if (KeyboardUtils.isKeyboardShown(activity)) {
            if (dialog != null) {
                KeyboardUtils.hideKeyboard(dialog.getWindow());
            }
        } else {
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }

    /**
     * The list adapter stores each record's pk id as the view tag; the cast assumes an Integer
     * tag.
     */
    private void onRemoveInviteClicked(View view) {
        int pkId = (int) view.getTag();
        removeInvitee(pkId);
    }

    /**
     * On a successful cancel the specified tab goes back to its editable "start match" state.
     * mathPkInfo is cleared so a later cancel uses lastPkId, and the list is reloaded.
     */
    private void onMatchCancelledResult(HttpRequest httpRequest, Object obj) {
        if (obj instanceof JSONObject) {
            JSONObject result = (JSONObject) obj;
            int status = result.optInt(ApiPaths.statusCodeKey);
            if (status == ApiPaths.lastStatus) {
                pkMatching = false;
                mathPkInfo = null;
                startMatchText.setVisibility(View.VISIBLE);
                matchingLayout.setVisibility(View.GONE);
                playingText.setVisibility(View.GONE);
                firstIdInput.setEnabled(true);
                secondIdInput.setEnabled(true);
                thirdIdInput.setEnabled(true);
                normalCheckbox.setEnabled(true);
                superCheckbox.setEnabled(true);
                loadInviteList();
            } else {
                Utils.showToast(result.optString(ApiPaths.messageKey));
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initRandomViews() {
        randomPkLayout = (LinearLayout) contentView.findViewById(R.id.rl_pk_layout_random);
        scoreText = (TextView) contentView.findViewById(R.id.tv_pk_score);
        levelIcon = (ImageView) contentView.findViewById(R.id.iv_pk_level);
        levelText = (TextView) contentView.findViewById(R.id.tv_pk_level);
        winCountText = (TextView) contentView.findViewById(R.id.tv_pk_win_count);
        randomStartLayout = (LinearLayout) contentView.findViewById(R.id.random_pk_start_layout);
        randomStartLayout.setOnTouchListener(new PressAlphaTouchListener());
        randomStartLayout.setOnClickListener(this::onRandomStartClicked);
        randomMatchText = (TextView) contentView.findViewById(R.id.tv_pk_random_match);
        randomMatchingLayout = (LinearLayout) contentView.findViewById(R.id.tv_pk_random_matching_layout);
        randomPlayingText = (TextView) contentView.findViewById(R.id.tv_pk_random_playing);
        // Replays the cached grade, score and win count into the freshly found views.
        updateGradeInfo(grade, score, winCount);
    }

    /**
     * The tag set by the adapter is the pk id to accept.
     */
    private void onInviteActionClicked(View view) {
        int pkId = (int) view.getTag();
        acceptPk(pkId);
    }

    /**
     * On success, mathPkInfo and lastPkId are updated only when the response carries group info.
     * The specified tab is locked into its "matching" look either way, and the list reloads. On
     * failure the server message is shown and nothing changes.
     */
    private void onStartMatchResult(HttpRequest httpRequest, Object obj) {
        HashMap<String, Object> result = (HashMap<String, Object>) obj;
        if (result != null) {
            int status = (Integer) result.get(ApiPaths.statusCodeKey);
            if (status == ApiPaths.lastStatus) {
                GroupInfo groupInfo = (GroupInfo) result.get("mathPkInfo");
                if (groupInfo != null) {
                    mathPkInfo = groupInfo;
                    lastPkId = mathPkInfo.getDetail().getId();
                }
                startMatchText.setVisibility(View.GONE);
                matchingLayout.setVisibility(View.VISIBLE);
                playingText.setVisibility(View.GONE);
                firstIdInput.setEnabled(false);
                secondIdInput.setEnabled(false);
                thirdIdInput.setEnabled(false);
                normalCheckbox.setEnabled(false);
                superCheckbox.setEnabled(false);
                loadInviteList();
            } else {
                String message = (String) result.get(ApiPaths.messageKey);
                Utils.showToast(message);
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initSpecifiedView() {
        // The checkboxes, inputs and start button live in a header view added to the list, so they
        // scroll with the invite records. refreshView and listView come from contentView, which
        // must already be inflated.
        View headView = View.inflate(activity, R.layout.room_pk_launching_specified_header, null);
        initCheckboxes(headView);
        initSpecifiedInputs(headView);
        startMathLayout = (LinearLayout) headView.findViewById(R.id.startMathLayout);
        startMatchText = (TextView) headView.findViewById(R.id.start_random_match);
        matchingLayout = (LinearLayout) headView.findViewById(R.id.start_random_matching_layout);
        playingText = (TextView) headView.findViewById(R.id.start_random_playing);
        startMathLayout.setOnTouchListener(new PressAlphaTouchListener());
        startMathLayout.setOnClickListener(this::onStartMatchClicked);
        refreshView = (PullToRefreshView) contentView.findViewById(R.id.refresh_view_specified);
        listView = (ListView) contentView.findViewById(R.id.lv_pk_layout_random);
        listView.addHeaderView(headView);
        footer = new LoadingFooter(activity);
        listView.addFooterView(footer.createView());
        // The adapter gets this room's id and the accept/remove handlers, which read pk ids from
        // the clicked view's tag.
        adapter = new InviteRecordAdapter(activity, activity.getRoomId(), this::onInviteActionClicked, this::onRemoveInviteClicked);
        listView.setAdapter(adapter);
        refreshView.setOnHeaderRefreshListener(this::onRefreshRequested);
    }

    private void onStartMatchClicked(View view) {
        // When tryAcquire returns true, only the "too frequent" toast is shown and the click is
        // dropped.
        if (ClickGuard.getInstance(startMathLayout).tryAcquire()) {
            Utils.showToast("点击太过频繁");
            return;
        }
        // The visible view picks the action: the "start match" text sends a create request, and
        // the "matching" layout cancels. Visibility changes only in the async callbacks, so the
        // check reflects the last completed response.
        if (startMatchText.getVisibility() == View.VISIBLE) {
            DebugLog.logError("PkLaunchingManager", "startMatch");
            String roomIds = buildPkIds();
            // buildPkIds returns "" after showing its own toast when all three inputs are empty,
            // so no request is sent then.
            if (!TextUtils.isEmpty(roomIds)) {
                normalCheckbox.isChecked();
                requestStartPk(superCheckbox.isChecked() ? 1 : 0, roomIds);
            }
        }
        if (matchingLayout.getVisibility() == View.VISIBLE) {
            DebugLog.logError("PkLaunchingManager", "cancelPkMatch");
            int detailId = 0;
            if (mathPkInfo != null) {
                GroupInfo.GroupDetail detail = mathPkInfo.getDetail();
                if (detail != null) {
                    detailId = detail.getId();
                }
            }
            // Prefers the detail id from the last start response. Example: mathPkInfo is null and
            // lastPkId is 57, so detailId stays 0 and pk 57 is cancelled.
            int pkId = detailId == 0 ? lastPkId : detailId;
            cancelPk(pkId);
        }
    }

    /**
     * Joins the trimmed, non-empty inputs with commas in first-second-third order. Example: "", "
     * 123 " and "456" become "123,456"; a comma is added only when something precedes it. The ids
     * are not checked for being numeric.
     */
    private String buildPkIds() {
        String firstRoomId = firstIdInput.getText().toString().trim();
        String secondRoomId = secondIdInput.getText().toString().trim();
        String thirdRoomId = thirdIdInput.getText().toString().trim();
        if (TextUtils.isEmpty(firstRoomId) && TextUtils.isEmpty(secondRoomId) && TextUtils.isEmpty(thirdRoomId)) {
            Utils.showToast("请至少输入1个房间号");
            return "";
        }
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(firstRoomId)) {
            builder.append(firstRoomId);
        }
        if (!TextUtils.isEmpty(secondRoomId)) {
            if (!TextUtils.isEmpty(builder.toString())) {
                builder.append(",");
            }
            builder.append(secondRoomId);
        }
        if (!TextUtils.isEmpty(thirdRoomId)) {
            if (!TextUtils.isEmpty(builder.toString())) {
                builder.append(",");
            }
            builder.append(thirdRoomId);
        }
        return builder.toString();
    }

    /**
     * Uses the same click guard as the specified tab. The cancel check comes before the start
     * check, and each sends an async request whose callback swaps the random tab's views.
     */
    private void onRandomStartClicked(View view) {
        if (ClickGuard.getInstance(randomStartLayout).tryAcquire()) {
            Utils.showToast("点击太过频繁");
            return;
        }
        if (randomMatchingLayout.getVisibility() == View.VISIBLE) {
            cancelRandomMatch();
        }
        if (randomMatchText.getVisibility() == View.VISIBLE) {
            sendRandomMatch();
        }
    }

    /**
     * Runs once, while randomTabWidth is 0. Example: tab left 20, random width 100 and indicator
     * width 30 put the indicator at 20 + (100 - 30) / 2 = 55. With a specified-tab left margin of
     * 40, specifiedTabLeft is 20 + 100 + 40 = 160.
     */
    private void updateTabIndicatorPosition() {
        if (randomTabWidth == 0) {
            // Measuring with UNSPECIFIED gives the tabs' natural widths before layout, since the
            // view is not yet attached when this runs.
            randomTypeTab.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            randomTabWidth = randomTypeTab.getMeasuredWidth();

            specifiedTypeTab.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            specifiedTabWidth = specifiedTypeTab.getMeasuredWidth();

            indicatorWidth = (int) activity.getResources().getDimension(R.dimen.room_pk_launching_tab_indicator_width);

            randomTabLeft = ((RelativeLayout.LayoutParams) randomTypeTab.getLayoutParams()).leftMargin;
            specifiedTabLeft = randomTabLeft + randomTabWidth + ((RelativeLayout.LayoutParams) specifiedTypeTab.getLayoutParams()).leftMargin;

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tabIndicator.getLayoutParams();
            layoutParams.leftMargin = randomTabLeft + (randomTabWidth - indicatorWidth) / 2;
        }
    }

    /**
     * Fetches the grade data when the refresh icon is tapped on the random tab. On success, the
     * score, grade name and win count come from the triple's second, first and third values; the
     * cached fields are not changed.
     */
    private void loadAnchorGrade() {
        RequestParams requestParams = new RequestParams();
        String url = HttpRequest.sign(ApiPaths.pksInfoPath, 1);
        AnchorGradeResponse responseParser = new AnchorGradeResponse();
        HttpRequest request = new HttpRequest(url, requestParams, responseParser, activity);
        request.get(new OnRequestFinishListener() {
            @Override
            public void onRequestFinish(HttpRequest httpRequest, Object o) {
                @SuppressWarnings("unchecked")
                HashMap<String, Object> result = (HashMap<String, Object>) o;
                if (result != null) {
                    int status = (Integer) result.get(ApiPaths.statusCodeKey);
                    String msg = (String) result.get(ApiPaths.messageKey);
                    if (status == ApiPaths.lastStatus) {
                        IntTriple anchorGradeInfo = (IntTriple) result.get("anchorGradeInfo");
                        if (anchorGradeInfo != null) {
                            String url = ResourceConstants.getPkGradeIconB(grade);
                            Glide.with(activity)
                                    .load(url)
                                    .optionalCenterInside()
                                    .into(levelIcon);
                            scoreText.setText(String.valueOf(anchorGradeInfo.getSecond()));
                            String levelStr = ResourceConstants.getPkGradeName(anchorGradeInfo.getFirst());
                            levelText.setText(levelStr);
                            winCountText.setText(String.valueOf(anchorGradeInfo.getThird()));
                        }
                    } else {
                        Utils.showToast(msg);
                    }
                }
            }
        });
    }

    /**
     * Starts a random match with matchType 2. On a lastStatus reply the random tab shows its
     * "matching" layout; otherwise the server message is shown.
     */
    private void sendRandomMatch() {
        RequestParams requestParams = new RequestParams();
        int matchType = 2;
        requestParams.put("matchType", matchType);
        String url = HttpRequest.sign("v2/yrooms/pks/send", 1);
        ResponseParser responseParser = new ResponseParser(1);
        HttpRequest request = new HttpRequest(url, requestParams, responseParser, this.activity);
        request.sendAsync(new OnRequestFinishListener() {
            @Override
            public void onRequestFinish(HttpRequest httpRequest, Object obj) {
                if (obj instanceof JSONObject) {
                    JSONObject result = (JSONObject) obj;
                    int status = result.optInt(ApiPaths.statusCodeKey);
                    String message = result.optString(ApiPaths.messageKey);
                    if (status == ApiPaths.lastStatus) {
                        randomMatchText.setVisibility(View.GONE);
                        randomMatchingLayout.setVisibility(View.VISIBLE);
                        randomPlayingText.setVisibility(View.GONE);
                    } else {
                        Utils.showToast(message);
                    }
                }
            }
        });
    }

    /**
     * The room id is formatted into ApiPaths.pksPath before signing; every action in this class
     * that changes the list ends by calling this again.
     */
    private void loadInviteList() {
        RequestParams requestParams = new RequestParams();
        String url = HttpRequest.sign(String.format(ApiPaths.pksPath, activity.getRoomId()), 1);
        AnchorPkParser responseParser = new AnchorPkParser();
        HttpRequest request = new HttpRequest(url, requestParams, responseParser, activity);
        request.get(this::onInviteListResult);
    }

    /**
     * Cancels a random match with the same matchType 2 as sendRandomMatch; the reply goes to
     * onCancelRandomResult.
     */
    private void cancelRandomMatch() {
        RequestParams requestParams = new RequestParams();
        int matchType = 2;
        requestParams.put("matchType", matchType);
        String url = HttpRequest.sign("v2/yrooms/pks/cancel", 1);
        ResponseParser responseParser = new ResponseParser(1);
        HttpRequest request = new HttpRequest(url, requestParams, responseParser, this.activity);
        request.sendAsync(this::onCancelRandomResult);

    }

    /**
     * Views are updated only once the dialog exists, but the values are always cached, so a call
     * before the first show() still appears when the views are built.
     */
    public void updateGradeInfo(int grade, int score, int perfect) {
        if (dialog != null) {
            String url = ResourceConstants.getPkGradeIconB(grade);
            Glide.with(activity)
                    .load(url)
                    .optionalCenterInside()
                    .into(levelIcon);
            scoreText.setText(String.valueOf(score));
            String levelStr = ResourceConstants.getPkGradeName(grade);
            levelText.setText(levelStr);
            winCountText.setText(String.valueOf(perfect));
        }
        this.grade = grade;
        this.score = score;
        this.winCount = perfect;
    }

    /**
     * For isMatching true, type 1 shows "playing" on the random tab, type 0 shows it on the
     * specified tab and locks its inputs, and the dialog is then dismissed if visible. For false,
     * type 0 resets the specified tab and reloads the list, and any other type resets the random
     * tab.
     */
    public void updateState(boolean isMatching, int type) {
        if (isMatching) {
            if (type == 1) {
                randomMatchText.setVisibility(View.GONE);
                randomMatchingLayout.setVisibility(View.GONE);
                randomPlayingText.setVisibility(View.VISIBLE);
                randomStartLayout.setEnabled(false);
            } else if (type == 0) {
                startMatchText.setVisibility(View.GONE);
                matchingLayout.setVisibility(View.GONE);
                playingText.setVisibility(View.VISIBLE);
                startMathLayout.setEnabled(false);
                firstIdInput.setEnabled(false);
                secondIdInput.setEnabled(false);
                thirdIdInput.setEnabled(false);
                normalCheckbox.setEnabled(false);
                superCheckbox.setEnabled(false);
            }
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } else {
            if (type == 0) {
                startMatchText.setVisibility(View.VISIBLE);
                matchingLayout.setVisibility(View.GONE);
                playingText.setVisibility(View.GONE);
                startMathLayout.setEnabled(true);
                firstIdInput.setEnabled(true);
                secondIdInput.setEnabled(true);
                thirdIdInput.setEnabled(true);
                normalCheckbox.setEnabled(true);
                superCheckbox.setEnabled(true);
                loadInviteList();
            } else {
                randomMatchText.setVisibility(View.VISIBLE);
                randomMatchingLayout.setVisibility(View.GONE);
                randomPlayingText.setVisibility(View.GONE);
                randomStartLayout.setEnabled(true);
            }
        }
    }

    /**
     * False before the first show() as well as after a dismiss.
     */
    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        int vId = view.getId();
        switch (vId) {
            case R.id.tv_pk_type_random:
                if (tabMode != 0) {
                    tabMode = 0;
                    randomTypeTab.setTextColor(Color.parseColor("#333333"));
                    specifiedTypeTab.setTextColor(Color.parseColor("#999999"));

                    // The animation starts from the indicator's current margin, so a switch made
                    // mid-animation continues from where the indicator is instead of jumping.
                    int marginStart = ((RelativeLayout.LayoutParams) tabIndicator.getLayoutParams()).leftMargin;
                    int end = randomTabLeft + (randomTabWidth - indicatorWidth) / 2;

                    animateIndicator(marginStart, end);
                    randomPkLayout.setVisibility(View.VISIBLE);
                    refreshView.setVisibility(View.GONE);
                }
                break;
            case R.id.tv_pk_type_specified:
                if (tabMode != 1) {
                    tabMode = 1;
                    specifiedTypeTab.setTextColor(Color.parseColor("#333333"));
                    randomTypeTab.setTextColor(Color.parseColor("#999999"));

                    int marginStart = ((RelativeLayout.LayoutParams) tabIndicator.getLayoutParams()).leftMargin;
                    int end = specifiedTabLeft + (specifiedTabWidth - indicatorWidth) / 2;

                    animateIndicator(marginStart, end);
                    randomPkLayout.setVisibility(View.GONE);
                    refreshView.setVisibility(View.VISIBLE);
                    // Entering the specified tab starts a header refresh, which reaches
                    // onRefreshRequested and reloads the invite list.
                    refreshView.startHeaderRefresh();
                }
                break;
            case R.id.ivRefresh:
                // The refresh icon reloads whichever tab is active: grade data for 0, the invite
                // list for 1.
                switch (tabMode) {
                    case 0:
                        loadAnchorGrade();
                        break;
                    case 1:
                        loadInviteList();
                        break;
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPKLaunchingEvent(PkEvent pkEvent) {
        switch (pkEvent.getType()) {
            case PK_STATUS_MATCHING:
                DebugLog.logError("PkLaunching", pkMatching + "");
                pkMatching = true;
                // Only the flags are stored here; the matching look is applied by
                // showMatchingState on the next show().
                pkStatusType = (Integer) (pkEvent.getArgs()[0]);
                break;
            case UPDATE_PK_STATUS:
                // args[0] is the matching flag and args[1] the type; both are kept so initViews
                // can apply them if the dialog has not been built yet.
                matchingFlag = (Boolean) (pkEvent.getArgs()[0]);
                pkStatusType = (Integer) (pkEvent.getArgs()[1]);
                pkMatching = false;
                if (dialog != null) {
                    updateState(matchingFlag, pkStatusType);
                }
                break;
            case PK_SHOW_MATCH_TAB:
                // When the dialog is closed, the switch is deferred through showMatchTabPending
                // and done in show().
                if (dialog == null || !dialog.isShowing()) {
                    showMatchTabPending = true;
                    break;
                }
                if (tabMode != 1) {
                    tabMode = 1;
                    specifiedTypeTab.setTextColor(Color.parseColor("#333333"));
                    randomTypeTab.setTextColor(Color.parseColor("#999999"));

                    int marginStart = ((RelativeLayout.LayoutParams) tabIndicator.getLayoutParams()).leftMargin;
                    int end = specifiedTabLeft + (specifiedTabWidth - indicatorWidth) / 2;

                    animateIndicator(marginStart, end);
                    randomPkLayout.setVisibility(View.GONE);
                    refreshView.setVisibility(View.VISIBLE);
                    refreshView.startHeaderRefresh();
                }
                break;
            case PK_MATCH_CANCEL:
                // Only the flag and a toast change here; the tab views are left as they are.
                pkMatching = false;
                Utils.showToast("发起方取消对抗赛");
                break;
            case PK_MATCH_FAILED:
                pkMatching = false;
                // Returns the specified tab to its editable "start match" state when its views
                // exist; the failure toast is shown either way.
                if (dialog != null) {
                    startMatchText.setVisibility(View.VISIBLE);
                    matchingLayout.setVisibility(View.GONE);
                    playingText.setVisibility(View.GONE);
                    startMathLayout.setEnabled(true);
                    firstIdInput.setEnabled(true);
                    secondIdInput.setEnabled(true);
                    thirdIdInput.setEnabled(true);
                    normalCheckbox.setEnabled(true);
                    superCheckbox.setEnabled(true);
                }
                Utils.showToast("对抗赛发起失败");
                break;
            case UPDATE_INVITE_RECORD:
                // Reloads only while the specified tab is visible, since the list is shown nowhere
                // else.
                if (dialog != null && dialog.isShowing() && tabMode == 1) {
                    loadInviteList();
                }
                break;
        }
    }
}
