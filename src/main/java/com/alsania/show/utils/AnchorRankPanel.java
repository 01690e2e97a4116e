/*
 * Shows an anchor's progress toward the next grade as a bar plus a label with the amount still
 * needed. The constructor loads the grade table from a JSON resource and sorts it by starting
 * score. createView inflates the layout and binds both text views, so it must run before setScore
 * or addScore; each of those looks up the grade that holds the running score and redraws the bar
 * from it.
 */
package com.alsania.show.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alsania.image.ResourceConstants;
import com.alsania.show.bean.AnchorGradeBean;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.DensityUtils;
import com.bradavio.ui.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 主播等级面板
 */
public class AnchorRankPanel {

    /**
     * Grade table in ascending score order; each entry is matched against the range from score up
     * to, but excluding, scoreUp.
     */
    private final List<AnchorGradeBean> grades = new ArrayList<>();
    private View rootView;

    private TextView brickText;
    private TextView numberText;

    private int minBarWidth;
    private int barWidth;

    private long currentScore;

    private AudioShowActivity activity;


    public AnchorRankPanel(AudioShowActivity activity) {
        this.activity = activity;
        initDimens();
        List<AnchorGradeBean> beans = ResourceConstants.getJsonResourceList(AnchorGradeBean.class, "shallUserGrades");
        if (beans != null) {
            grades.addAll(beans);
            if (grades.size() > 0) {
                // Sorting ascending lets updateForScore scan from the lowest grade upward.
                Collections.sort(grades, new Comparator<AnchorGradeBean>() {
                    @Override
                    public int compare(AnchorGradeBean leftGrade,
                                       AnchorGradeBean rightGrade) {
                        if ((leftGrade.score) > (rightGrade.score)) {
                            return 1;
                        } else {
                            return -1;
                        }
                    }
                });
            }
        }
    }

    private View findRowView(int id) {
        return rootView.findViewById(id);
    }

    private void bindViews() {
        brickText = (TextView) findRowView(R.id.tv_show_anchor_present_brick);
        numberText = (TextView) findRowView(R.id.tv_show_anchor_number);
    }

    /**
     * current is the score gained inside the grade and total is the grade's span; the label shows
     * total minus current. With a 270 px bar, 30 of 100 gives 81 px; any width below the 18 dp
     * minimum is raised to it, and a gain of zero hides the bar instead.
     */
    private void updateProgress(long current, long total) {
        numberText.setText("需" + (total - current) + "秀钻");
        if (current == 0) {
            brickText.setVisibility(View.GONE);
        } else {
            brickText.setVisibility(View.VISIBLE);
            int barWidthForScore = (int) ((double) (current * 1f / total) * barWidth);
            if (barWidthForScore < minBarWidth) {
                barWidthForScore = minBarWidth;
            }
            brickText.setWidth(barWidthForScore);
        }
    }

    /**
     * Takes the first grade whose range holds currentScore and passes the offset and span to
     * updateProgress. If no grade matches, the views keep their previous text and width.
     */
    private void updateForScore() {
        for (int i = 0; i < grades.size(); i++) {
            AnchorGradeBean grade = grades.get(i);
            long score = grade.score;
            long scoreUp = grade.scoreUp;
            if (currentScore >= score && currentScore < scoreUp) {
                updateProgress(currentScore - score, scoreUp - score);
                break;
            }
        }
    }

    private void initDimens() {
        minBarWidth = DensityUtils.dp2px(activity, 18);
        barWidth = DensityUtils.dp2px(activity, 90);
    }

    /**
     * With a non-null container the layout is attached to it and the container itself is returned,
     * so view lookups search the whole container.
     */
    public View createView(ViewGroup container) {
        rootView = View.inflate(activity,
                R.layout.room_anchor_rank_layout, container);
        bindViews();
        return rootView;
    }

    public void setScore(long score) {
        currentScore = score;
        updateForScore();
    }

    public void addScore(long gain) {
        currentScore += gain;
        updateForScore();
    }
}
