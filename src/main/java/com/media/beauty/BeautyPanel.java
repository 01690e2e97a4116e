/*
 * Shows a bottom dialog with a face tab and a filter tab, each a horizontal list sharing one seek
 * bar. Tapping an item loads its stored value into the bar; a user drag then writes the new value
 * to BeautyParams and BeautyEngine, saves it on the item and posts a LayoutEvent on the default
 * EventBus. seekBarMode, set by switchTab, picks which list a drag edits, and the cached faceValue
 * and filterValue let a tab switch restore the bar. The constructor registers on EventBus, and
 * show must run before any other method here touches the views.
 */
package com.media.beauty;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.AppHolder;
import com.alsania.view.DialogHelper;
import com.garreza.BeautyConfig;
import com.model.BeautyItem;
import com.entity.LayoutEvent;
import com.adapter.FaceAdapter;
import com.adapter.FilterAdapter;
import com.util.AecHelper;
import com.util.BeautyEngine;
import com.media.effect.sdk.model.BeautyParam;
import com.media.beauty.bean.FilterItem;
import com.sjmedia.R;
import com.view.BeautySeekBarLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BeautyPanel {

    private Context context;
    /**
     * Supplies the face and filter item lists and the parameter set posted when the dialog closes;
     * created once per panel.
     */
    private BeautyConfig model;

    /**
     * Recreated by every show call; a click on the top strip dismisses it.
     */
    private DialogHelper beautyDialog;

    /**
     * One bar shared by both tabs; seekBarMode tells its listener which list a drag edits.
     */
    private BeautySeekBarLayout seekBar;

    private RecyclerView faceList;
    private FaceAdapter faceAdapter;
    private LinearLayout resetLayout;

    private RecyclerView filterList;
    private FilterAdapter filterAdapter;

    private TextView faceTab;
    private TextView filterTab;

    private View faceLine;
    private View filterLine;

    /**
     * 0 sends seek-bar drags to the face branch of SeekBarListener and 1 to the filter branch;
     * only switchTab changes it.
     */
    private int seekBarMode = 0;

    /**
     * 0 for face, 1 for filter; kept across show calls so a reopened panel returns to the last
     * tab, starting at the face tab.
     */
    private int selectedTab;

    /**
     * Whether faceValue holds a real item value; while false, the face tab hides the seek bar.
     */
    private boolean faceValueSet = false;
    private int faceValue = 0;

    /**
     * Cleared when the filter at position 0 is chosen, so the filter tab then hides the seek bar.
     */
    private boolean filterValueSet = false;
    private int filterValue = 0;

    public BeautyPanel(Context context) {
        this.context = context;
        this.model = new BeautyConfig();

        // Registered at construction so onMediaEvent can receive RESET_BEAUTY even before show has
        // run.
        EventBus.getDefault().register(this);
    }

    private void onDialogDismiss(DialogInterface dialog) {
        // Sends the model's current parameter set with the dismiss event so listeners can pick up
        // the final values.
        EventBus.getDefault().post(new LayoutEvent(LayoutEvent.LayoutType.BEAUTY_DIALOG_DISMISS, model.getBeautyParams()));
    }

    private void postResetDialog() {
        // Only asks for a confirmation dialog; the reset itself runs in onMediaEvent when a
        // RESET_BEAUTY event arrives.
        EventBus.getDefault().post(new LayoutEvent(LayoutEvent.LayoutType.SHOW_RESET_DIALOG));
    }

    private void selectFaceItem(int position) {
        // Loads the item's stored progress into the cache and the bar; the programmatic
        // setProgress reaches onProgressChanged with fromUser false, so no effect is changed.
        // Expects show to have created faceAdapter and seekBar.
        faceValueSet = true;
        seekBar.setVisibility(View.VISIBLE);
        faceValue = faceAdapter.getItems().get(position).getProgress();
        seekBar.setProgress(faceAdapter.getItems().get(position).getProgress());
    }

    private void resetTabColors() {
        // Paints both tabs unselected; switchTab then repaints the active one, so these two steps
        // must stay in that order.
        faceTab.setTextColor(AppHolder.getInstance().getContext().getResources().getColor(R.color.beauty_type_text_unselected));
        filterTab.setTextColor(AppHolder.getInstance().getContext().getResources().getColor(R.color.beauty_type_text_unselected));
    }

    public void show() {
        // Each call inflates a fresh view and rebinds every view field; the view has no parent
        // because it is handed to the dialog helper below, hence the suppressed lint warning.
        @SuppressLint("InflateParams") final View panelView = View.inflate(context, R.layout.show_beauty_setting, null);

        seekBar = panelView.findViewById(R.id.beayty_seek_bar);
        seekBar.setOnSeekBarChangeListener(new SeekBarListener());

        faceList = panelView.findViewById(R.id.rv_beauty_face);
        resetLayout = panelView.findViewById(R.id.rl_reset_beauty_face);

        filterList = panelView.findViewById(R.id.rv_beauty_filter);

        faceTab = panelView.findViewById(R.id.tv_beauty_face);
        faceLine = panelView.findViewById(R.id.tv_beauty_face_line);

        filterTab = panelView.findViewById(R.id.tv_beauty_filter);
        filterLine = panelView.findViewById(R.id.tv_beauty_filter_line);

        faceTab.setOnClickListener(new TabClickListener());
        filterTab.setOnClickListener(new TabClickListener());

        // The strip above the panel shares the tab listener, which treats its id as a request to
        // close the dialog.
        panelView.findViewById(R.id.v_top).setOnClickListener(new TabClickListener());

        LinearLayoutManager faceLayoutManager = new LinearLayoutManager(context);
        faceLayoutManager.setOrientation(RecyclerView.HORIZONTAL);

        // Created only on the first show; setData below still refreshes it with the model's
        // current list on every show.
        if (null == faceAdapter) {
            faceAdapter = new FaceAdapter(context, model.getFaceBeautyList());
        }
        faceAdapter.setData(model.getFaceBeautyList());
        faceList.setAdapter(faceAdapter);
        faceList.setLayoutManager(faceLayoutManager);

        // Set again on each show; the callback passes the adapter position straight to
        // selectFaceItem.
        faceAdapter.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                selectFaceItem(position);
            }
        });

        resetLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postResetDialog();
            }
        });

        // True only on the call that creates the filter adapter, so the default filter is selected
        // once per panel.
        boolean shouldSelectItem = false;
        LinearLayoutManager filterLayoutManager = new LinearLayoutManager(context);
        filterLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        if (null == filterAdapter) {
            filterAdapter = new FilterAdapter(context, model.getFilterList());
            shouldSelectItem = true;
        }
        filterAdapter.setData(model.getFilterList());
        filterList.setAdapter(filterAdapter);
        filterList.setLayoutManager(filterLayoutManager);
        filterAdapter.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                // Position 0 gets no adjustable strength here: the bar is hidden and no filter
                // value is cached.
                if (position == 0) {
                    filterValueSet = false;
                    seekBar.setVisibility(View.GONE);
                } else {
                    filterValueSet = true;
                    seekBar.setVisibility(View.VISIBLE);
                    // Intensity is a fraction scaled to bar progress, e.g. 0.7f * 100 rounds to
                    // 70.
                    filterValue = Math.round(filterAdapter.getItems().get(position).getIntensity() * 100);
                }
                // Runs for position 0 too, so the hidden bar still holds that item's intensity.
                seekBar.setProgress(Math.round(filterAdapter.getItems().get(position).getIntensity() * 100));

                // Name and intensity come from getSelectedFilter, so this relies on the adapter
                // having already marked the item at position as selected when it calls back; the
                // static mirror and the engine are written together to keep them in step.
                BeautyParams.filterName = filterAdapter.getSelectedFilter().getName();
                BeautyParams.filterValue = filterAdapter.getSelectedFilter().getIntensity();

                BeautyEngine.setFilterName(filterAdapter.getSelectedFilter().getName());
                BeautyEngine.setFilterValue(filterAdapter.getSelectedFilter().getIntensity());

                // Listeners receive the filter name together with its intensity boxed as a Float.
                EventBus.getDefault().post(
                        new LayoutEvent(LayoutEvent.LayoutType.BEAUTY_FILTER_NAME,
                                filterAdapter.getSelectedFilter().getName(),
                                Float.valueOf(filterAdapter.getSelectedFilter().getIntensity()))
                );
            }
        });

        // Runs after the listener above is attached, and only on the first show.
        if (shouldSelectItem) {
            filterAdapter.selectDefault();
        }

        // Refreshes the cached value of the open tab from the adapter's current selection; -1
        // means nothing is selected and the cache keeps its old value.
        if (selectedTab == 1) {
            faceLine.setVisibility(View.GONE);
            filterLine.setVisibility(View.VISIBLE);

            int currentFilterItem = filterAdapter.getSelectedPosition();
            if (currentFilterItem != -1) {
                filterValue = Math.round(filterAdapter.getItems().get(currentFilterItem).getIntensity() * 100);
            }
        } else {
            filterLine.setVisibility(View.GONE);
            faceLine.setVisibility(View.VISIBLE);

            int currentFaceItem = faceAdapter.getSelectedPosition();
            if (currentFaceItem != -1) {
                faceValue = faceAdapter.getItems().get(currentFaceItem).getProgress();
            }
        }

        // On the face tab with no value yet, the first face item is loaded so the bar has a value
        // on first open.
        if (selectedTab == 0 && !faceValueSet) {
            selectFaceItem(0);
        }

        // Applies list visibility, bar progress and tab colours for the remembered tab before the
        // dialog appears.
        switchTab(selectedTab);

        beautyDialog = new DialogHelper();
        // Full width, wrapped height, pinned to the bottom of the screen.
        beautyDialog.showDialog(context, panelView, 1f, Gravity.BOTTOM,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,0, R.style.beauty_dialog_transparent);
        // Attached after showDialog returns; closing the dialog then posts BEAUTY_DIALOG_DISMISS
        // through onDialogDismiss.
        beautyDialog.setOnDismissListener((dialog -> onDialogDismiss(dialog)));
    }

    /**
     * Shows one list and hides the other, restores the bar from the cached value or hides it, sets
     * seekBarMode and recolours the tabs; any index other than 0 or 1 changes nothing. Needs the
     * views bound by show.
     */
    public void switchTab(int tabIndex) {
        switch (tabIndex) {
            case 0: {
                seekBarMode = 0;
                faceList.setVisibility(View.VISIBLE);
                resetLayout.setVisibility(View.VISIBLE);
                filterList.setVisibility(View.GONE);
                if (faceValueSet) {
                    seekBar.setVisibility(View.VISIBLE);
                    // Programmatic setProgress, so SeekBarListener ignores it and no effect is
                    // re-applied.
                    seekBar.setProgress(faceValue);
                } else {
                    seekBar.setVisibility(View.GONE);
                }
                resetTabColors();
                faceTab.setTextColor(AppHolder.getInstance().getContext().getResources().getColor(R.color.beauty_type_text_selected));
            }
            break;
            case 1: {
                faceList.setVisibility(View.GONE);
                // The reset control belongs to the face tab only.
                resetLayout.setVisibility(View.GONE);
                filterList.setVisibility(View.VISIBLE);
                if (filterValueSet) {
                    seekBar.setVisibility(View.VISIBLE);
                    seekBar.setProgress(filterValue);
                } else {
                    seekBar.setVisibility(View.GONE);
                }

                seekBarMode = 1;
                resetTabColors();
                filterTab.setTextColor(AppHolder.getInstance().getContext().getResources().getColor(R.color.beauty_type_text_selected));
            }
            break;
        }
    }

    /**
     * MAIN thread mode delivers the event on the UI thread, which the adapter and seek-bar calls
     * below need.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMediaEvent(LayoutEvent event) {
        switch (event.getType()) {
            case RESET_BEAUTY: {
                // resetDefaults posts BEAUTY_RESET, a different type that falls to the default
                // branch here, so no loop arises.
                BeautyParams.resetDefaults();

                // After defaults are written, the face list is reloaded from the model and the
                // selected item loaded again so the bar shows its current progress.
                faceAdapter.updateData(model.getFaceBeautyList());
                int selectedFacePosition = faceAdapter.getSelectedPosition();
                if (selectedFacePosition != -1) {
                    selectFaceItem(selectedFacePosition);
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * Shared by both tab labels and the top strip; isFastClick drops rapid repeated taps.
     */
    class TabClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (AecHelper.isFastClick()) {
                return;
            }

            int id = v.getId();
            // The top strip closes the dialog and leaves the tab unchanged.
            if (id == R.id.v_top) {
                if (null != beautyDialog) {
                    beautyDialog.dismissIfAttached();
                }
                return;
            } else if (id == R.id.tv_beauty_face) {
                filterLine.setVisibility(View.GONE);
                faceLine.setVisibility(View.VISIBLE);
                faceAdapter.getSelectedPosition();

                // Stored in the field so the next show reopens on this tab.
                selectedTab = 0;
            } else if (id == R.id.tv_beauty_filter) {
                faceLine.setVisibility(View.GONE);
                filterLine.setVisibility(View.VISIBLE);

                selectedTab = 1;
            }
            // Reached only for the two tab labels; their underline indicators are already set
            // above.
            switchTab(selectedTab);
        }
    }

    /**
     * 拖动更新滤镜效果
     */
    private class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags apply; selectFaceItem, switchTab and the filter callback also move
            // the bar programmatically, and those moves must not re-apply values or post events.
            if (!fromUser) {
                return;
            }
            switch (seekBarMode) {
                case 0: {
                    // Cached before the selection check, so the value is kept even when no face
                    // item is selected.
                    faceValue = progress;
                    if (faceAdapter.getSelectedPosition() == -1) {
                        return;
                    }
                    String nodePath = "";
                    String nodeKey = "";
                    // Progress becomes a fraction through float division, e.g. 37 / 100f = 0.37,
                    // then widens to double.
                    double intensity = progress / 100f;
                    // Case numbers are positions in the list from model.getFaceBeautyList(), so
                    // reordering that list means renumbering these cases. Each case writes one
                    // BeautyParams field and the matching BeautyEngine setter, and picks the node
                    // path and key sent with BEAUTY_CHANGE.
                    switch (faceAdapter.getSelectedPosition()) {
                        case 0: {
                            BeautyParams.smooth = intensity;
                            BeautyEngine.setSmooth(intensity);

                            nodePath = "beauty_Android_live";
                            nodeKey = "smooth";
                        }
                        break;
                        case 1: {
                            BeautyParams.whiten = intensity;
                            BeautyEngine.setWhiten(intensity);

                            nodePath = "beauty_Android_live";
                            nodeKey = "whiten";
                        }
                        break;
                        case 2: {
                            BeautyParams.overallDeform = intensity;
                            BeautyEngine.setOverallDeform(intensity);

                            nodePath = "reshape_live";
                            nodeKey = "Internal_Deform_Overall";
                        }
                        break;
                        case 3: {
                            BeautyParams.eyeDeform = intensity;
                            BeautyEngine.setEyeDeform(intensity);

                            nodePath = "reshape_live";
                            nodeKey = "Internal_Deform_Eye";
                        }
                        break;

                        case 4: {
                            BeautyParams.sharp = intensity;
                            BeautyEngine.setSharp(intensity);

                            nodePath = "beauty_Android_live";
                            nodeKey = "sharp";
                        }
                        break;
                        case 5: {
                            BeautyParams.faceDeform = intensity;
                            BeautyEngine.setFaceDeform(intensity);

                            nodePath = "reshape_live";
                            nodeKey = "Internal_Deform_Face";
                        }
                        break;
                        case 6: {
                            BeautyParams.cutFaceDeform = intensity;
                            BeautyEngine.setCutFaceDeform(intensity);

                            nodePath = "reshape_live";
                            nodeKey = "Internal_Deform_CutFace";
                        }
                        break;
                        case 7: {
                            BeautyParams.cheekboneZoom = intensity;
                            BeautyEngine.setCheekboneZoom(intensity);

                            nodePath = "reshape_live";
                            nodeKey = "Internal_Deform_Zoom_Cheekbone";
                        }
                        break;
                        case 8: {
                            BeautyParams.jawboneZoom = intensity;
                            BeautyEngine.setJawboneZoom(intensity);

                            nodePath = "reshape_live";
                            nodeKey = "Internal_Deform_Zoom_Jawbone";
                        }
                        break;
                        case 9: {
                            BeautyParams.noseDeform = intensity;
                            BeautyEngine.setNoseDeform(intensity);

                            nodePath = "reshape_live";
                            nodeKey = "Internal_Deform_Nose";
                        }
                        break;

                        case 10: {
                            BeautyParams.moveNoseDeform = intensity;
                            BeautyEngine.setMoveNoseDeform(intensity);

                            nodePath = "reshape_live";
                            nodeKey = "Internal_Deform_MovNose";
                        }
                        break;
                        case 11: {
                            BeautyParams.mouthZoom = intensity;
                            BeautyEngine.setMouthZoom(intensity);

                            nodePath = "reshape_live";
                            nodeKey = "Internal_Deform_ZoomMouth";
                        }
                        break;
                        case 12: {
                            BeautyParams.chinDeform = intensity;
                            BeautyEngine.setChinDeform(intensity);

                            nodePath = "reshape_live";
                            nodeKey = "Internal_Deform_Chin";
                        }
                        break;
                        case 13: {
                            BeautyParams.foreheadDeform = intensity;
                            BeautyEngine.setForeheadDeform(intensity);

                            nodePath = "reshape_live";
                            nodeKey = "Internal_Deform_Forehead";
                        }
                        break;
                        case 14: {
                            BeautyParams.removePouch = intensity;
                            BeautyEngine.setRemovePouch(intensity);

                            nodePath = "beauty_4Items";
                            nodeKey = "BEF_BEAUTY_REMOVE_POUCH";
                        }
                        break;
                        case 15: {
                            BeautyParams.smileFolds = intensity;
                            BeautyEngine.setSmileFolds(intensity);

                            nodePath = "beauty_4Items";
                            nodeKey = "BEF_BEAUTY_SMILES_FOLDS";
                        }
                        break;
                        case 16: {
                            BeautyParams.rotateEye = intensity;
                            BeautyEngine.setRotateEye(intensity);

                            nodePath = "reshape_live";
                            nodeKey = "Internal_Deform_RotateEye";
                        }
                        break;
                        case 17: {
                            BeautyParams.eyeSpacing = intensity;
                            BeautyEngine.setEyeSpacing(intensity);

                            nodePath = "reshape_live";
                            nodeKey = "Internal_Eye_Spacing";
                        }
                        break;

                        case 18: {
                            BeautyParams.eyeMove = intensity;
                            BeautyEngine.setEyeMove(intensity);

                            nodePath = "reshape_live";
                            nodeKey = "Internal_Deform_Eye_Move";
                        }
                        break;
                        case 19: {
                            BeautyParams.brightenEye = intensity;
                            BeautyEngine.setBrightenEye(intensity);

                            nodePath = "beauty_4Items";
                            nodeKey = "BEF_BEAUTY_BRIGHTEN_EYE";
                        }
                        break;
                        case 20: {
                            BeautyParams.whitenTeeth = intensity;
                            BeautyEngine.setWhitenTeeth(intensity);

                            nodePath = "beauty_4Items";
                            nodeKey = "BEF_BEAUTY_WHITEN_TEETH";
                        }
                        break;
                        case 21: {
                            BeautyParams.moveMouth = intensity;
                            BeautyEngine.setMoveMouth(intensity);

                            nodePath = "reshape_live";
                            nodeKey = "Internal_Deform_MovMouth";
                        }
                        break;

                        case 22: {
                            BeautyParams.mouthCorner = intensity;
                            BeautyEngine.setMouthCorner(intensity);

                            nodePath = "reshape_live";
                            nodeKey = "Internal_Deform_MouthCorner";
                        }
                        break;
                    }

                    BeautyParam params = new BeautyParam(nodePath, nodeKey, intensity);

                    // Listeners get the path, key and intensity together as one BeautyParam.
                    EventBus.getDefault().post(new LayoutEvent(LayoutEvent.LayoutType.BEAUTY_CHANGE, params));

                    // Stores the raw progress on the item so selecting it again through
                    // selectFaceItem restores the bar.
                    faceAdapter.getItems().get(faceAdapter.getSelectedPosition()).setProgress(progress);
                }
                break;
                case 1: {
                    // Unlike the face branch, the cache is updated only once a selection exists.
                    if (filterAdapter.getSelectedPosition() == -1) {
                        return;
                    }
                    filterValue = progress;
                    double filterLevel = progress / 100f;
                    // Positions 1 to 7 each keep their own level; position 0 has no case, and the
                    // filter callback hides the bar for it.
                    switch (filterAdapter.getSelectedPosition()) {
                        case 1: {
                            BeautyParams.filterLevel1 = filterLevel;
                            BeautyEngine.setFilterLevel1(filterLevel);
                        }
                        break;
                        case 2: {
                            BeautyParams.filterLevel2 = filterLevel;
                            BeautyEngine.setFilterLevel2(filterLevel);
                        }
                        break;
                        case 3: {
                            BeautyParams.filterLevel3 = filterLevel;
                            BeautyEngine.setFilterLevel3(filterLevel);
                        }
                        break;
                        case 4: {
                            BeautyParams.filterLevel4 = filterLevel;
                            BeautyEngine.setFilterLevel4(filterLevel);
                        }
                        break;
                        case 5: {
                            BeautyParams.filterLevel5 = filterLevel;
                            BeautyEngine.setFilterLevel5(filterLevel);
                        }
                        break;
                        case 6: {
                            BeautyParams.filterLevel6 = filterLevel;
                            BeautyEngine.setFilterLevel6(filterLevel);
                        }
                        break;
                        case 7: {
                            BeautyParams.filterLevel7 = filterLevel;
                            BeautyEngine.setFilterLevel7(filterLevel);
                        }
                        break;
                    }
                    // Stored as a fraction, the reverse of the *100 scaling used when the bar is
                    // loaded; e.g. progress 45 stores 0.45 and later reloads as 45.
                    filterAdapter.getSelectedFilter().setIntensity((float) filterLevel);

                    // filterValue follows the strength of whichever filter is active, alongside
                    // its per-position level.
                    BeautyParams.filterValue = filterLevel;
                    BeautyEngine.setFilterValue(filterLevel);

                    EventBus.getDefault().post(new LayoutEvent(LayoutEvent.LayoutType.BEAUTY_FILTER_VALUE, Float.valueOf(filterAdapter.getSelectedFilter().getIntensity())));
                }
                break;
            }
        }

        /**
         * Only progress changes matter; touch start and stop need no handling.
         */
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    }

    /**
     * Callback both adapters use to report a tap by adapter position.
     */
    public interface OnItemSelectedListener {
        void onItemSelected(int position);
    }
}
