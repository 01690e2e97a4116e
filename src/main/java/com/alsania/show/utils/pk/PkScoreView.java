/*
 * Controls a PK score badge inflated from pk_score_layout: a rank image, a numeric score and a
 * winning-streak image, with both images loaded by URL through ImageLoader. createView must run
 * before any other method, because it inflates the layout and binds the views that all the others
 * use. The streakVisible flag records whether the streak image is meant to be showing, and
 * animateStreak and updateStreak use it to choose their animation.
 */
package com.alsania.show.utils.pk;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsania.image.ImageLoader;
import com.alsania.utils.Utils;
import com.bradavio.ui.R;

public class PkScoreView {

    /**
     * Starts true, so the first hide request plays the exit animation. showStreakImage sets it,
     * and it is cleared only once the image has actually been hidden.
     */
    private boolean streakVisible = true;

    private View rootView;

    private ImageView rankImage;
    private TextView scoreText;
    private ImageView streakImage;


    private Activity activity;

    public PkScoreView(Activity activity) {
        this.activity = activity;
    }

    private void bindViews() {
        rankImage = (ImageView) findView(R.id.iv_pk_score_rank);
        scoreText = (TextView) findView(R.id.tv_pk_score);
        streakImage = (ImageView) findView(R.id.iv_winning_streak);
    }

    private View findView(int id) {
        return rootView.findViewById(id);
    }

    /**
     * With a non-null parent, View.inflate attaches the layout to it and returns the parent
     * itself; the views are then looked up inside it.
     */
    public View createView(ViewGroup parent) {
        rootView = View.inflate(activity, R.layout.pk_score_layout, parent);
        bindViews();
        return rootView;
    }

    /**
     * Counts of zero or below change nothing here, so hiding the streak has to go through
     * animateStreak or updateStreak.
     */
    public void showStreakImage(int streakCount) {
        if (streakCount > 0) {

            String url = Utils.getWinningStreakUrl(streakCount);
            ImageLoader.getInstance(activity).displayImage(url, streakImage);
            streakImage.setVisibility(View.VISIBLE);
            streakVisible = true;
        }
    }

    public void setScore(int rank, int score) {
        String url = Utils.getPkRankUrl(rank);
        ImageLoader.getInstance(activity).displayImage(url, rankImage);
        if (scoreText.getVisibility() != View.VISIBLE) {
            scoreText.setVisibility(View.VISIBLE);
        }
        scoreText.setText("" + score);
    }

    public void setVisible(boolean visible) {
        rootView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Four paths. Hiding while visible plays center_exit and hides the image at its end. Hiding
     * while already hidden returns. Showing while visible plays pk_shrink, then reloads and
     * expands the image for a positive count. Showing while hidden expands at once for a positive
     * count and otherwise returns.
     */
    public void animateStreak(boolean streakShow, final int streakCount) {
        Animation pkScoreAnim;
        if (!streakShow) {
            if (streakVisible) {
                pkScoreAnim = AnimationUtils.loadAnimation(activity, R.anim.center_exit);
                pkScoreAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The visibility and the flag change only after the exit animation ends,
                        // so streakVisible stays true while it plays.
                        streakImage.setVisibility(View.GONE);
                        streakVisible = false;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            } else {
                return;
            }
        } else {
            if (streakVisible) {
                pkScoreAnim = AnimationUtils.loadAnimation(activity, R.anim.pk_shrink);
                pkScoreAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // A count of zero or below gets no expand after the shrink.
                        if (streakCount > 0) {
                            showStreakImage(streakCount);
                            Animation expandAnimation = AnimationUtils.loadAnimation(activity, R.anim.pk_expand);
                            streakImage.startAnimation(expandAnimation);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            } else if (streakCount > 0) {
                showStreakImage(streakCount);
                pkScoreAnim = AnimationUtils.loadAnimation(activity, R.anim.pk_expand);
            } else {
                return;
            }
        }
        streakImage.startAnimation(pkScoreAnim);
    }

    /**
     * The same choice made without an exit or shrink step. A positive count reloads the image and
     * expands it; otherwise any running animation is cleared and the image is hidden.
     */
    public void updateStreak(int streakCount) {
        if (streakCount > 0) {
            showStreakImage(streakCount);
            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.pk_expand);
            streakImage.startAnimation(animation);
        } else {
            streakImage.clearAnimation();
            streakImage.setVisibility(View.GONE);
            streakVisible = false;
        }
    }

}
