/*
 * Downloads a selected and a normal icon for each of five buttons, and once every icon is decoded
 * it builds one state drawable per button plus a text color list and passes them all to a single
 * listener. loadAllImages starts ten downloads, each keyed by its URL; every completion stores its
 * bitmap in the field whose URL matches and then checks whether all ten are present. Only the
 * completion that finds the last missing bitmap produces the drawables and the callback, so the
 * listener must be set before that moment.
 */
package com.alsania.message;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import com.alsania.image.ResourceConstants;
import com.alsania.utils.FileDownloader2;

import org.apache.commons.lang.StringUtils;

public class ButtonStateLoader {

    /**
     * Decoded icons, filled one at a time by download completions; a field stays null if its
     * download never completes or BitmapFactory cannot decode the file.
     */
    private Bitmap firstSelectedBitmap;
    private Bitmap firstNormalBitmap;
    private Drawable firstStateDrawable;
    private Bitmap secondSelectedBitmap;
    private Bitmap secondNormalBitmap;
    private Drawable secondStateDrawable;
    private Bitmap thirdSelectedBitmap;
    private Bitmap thirdNormalBitmap;
    private Drawable thirdStateDrawable;
    private Bitmap fourthSelectedBitmap;
    private Bitmap fourthNormalBitmap;
    private Drawable fourthStateDrawable;
    private Bitmap fifthSelectedBitmap;
    private Bitmap fifthNormalBitmap;
    private Drawable fifthStateDrawable;

    /**
     * URLs read once when the instance is created; each doubles as the key that routes a finished
     * download to its bitmap field.
     */
    private String firstKeySelected = ResourceConstants.getHomepageIconUrl(true);
    private String firstKeyNormal = ResourceConstants.getHomepageIconUrl(false);
    private String secondKeySelected = ResourceConstants.getRankIconUrl(true);
    private String secondKeyNormal = ResourceConstants.getRankIconUrl(false);
    private String thirdKeySelected = ResourceConstants.getArmyIconUrl(true);
    private String thirdKeyNormal = ResourceConstants.getArmyIconUrl(false);
    private String fourthKeySelected = ResourceConstants.getDiscoveryIconUrl(true);
    private String fourthKeyNormal = ResourceConstants.getDiscoveryIconUrl(false);
    private String fifthKeySelected = ResourceConstants.getMineIconUrl(true);
    private String fifthKeyNormal = ResourceConstants.getMineIconUrl(false);

    /**
     * Read at construction and passed through unchanged to the listener.
     */
    private boolean enabled = ResourceConstants.isDefaultMainIcon();
    private StatesCallback listener;

    /**
     * Delivers the text colors and the five drawables, in the same first-to-fifth order as the
     * fields.
     */
    public interface StatesCallback {
        void onStatesReady(boolean enabled, ColorStateList colorStateList, 
                          Drawable firstState, Drawable secondState, Drawable thirdState, 
                          Drawable fourthState, Drawable fifthState);
    }

    /**
     * StateListDrawable uses the first entry whose states match, so a selected view always gets
     * the selected bitmap. Any other view that is not pressed gets the normal one, and a view that
     * is pressed but not selected matches neither entry.
     */
    private StateListDrawable createStateDrawable(Bitmap normal, Bitmap selected) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        BitmapDrawable normalDrawable = new BitmapDrawable(normal);
        BitmapDrawable selectedDrawable = new BitmapDrawable(selected);
        stateListDrawable.addState(new int[]{android.R.attr.state_selected}, selectedDrawable);
        stateListDrawable.addState(new int[]{-android.R.attr.state_pressed}, normalDrawable);
        return stateListDrawable;
    }

    private void loadImage(final String url) {
        // An empty URL starts no download, so its bitmap stays null and the readiness check below
        // can never pass.
        if (StringUtils.isEmpty(url)) {
            return;
        }
        FileDownloader2 downloader = new FileDownloader2(url, ".png", new FileDownloader2.DownloadCallback() {
            @Override
            public void onProgress(int current, int total) {
            }

            @Override
            public void onComplete(String filePath) {
                try {
                    // The first key equal to the URL wins, so when two keys hold the same URL only
                    // the earlier field in this chain is filled.
                    if (firstKeySelected.equals(url)) {
                        firstSelectedBitmap = BitmapFactory.decodeFile(filePath);
                    } else if (firstKeyNormal.equals(url)) {
                        firstNormalBitmap = BitmapFactory.decodeFile(filePath);
                    } else if (secondKeySelected.equals(url)) {
                        secondSelectedBitmap = BitmapFactory.decodeFile(filePath);
                    } else if (secondKeyNormal.equals(url)) {
                        secondNormalBitmap = BitmapFactory.decodeFile(filePath);
                    } else if (thirdKeySelected.equals(url)) {
                        thirdSelectedBitmap = BitmapFactory.decodeFile(filePath);
                    } else if (thirdKeyNormal.equals(url)) {
                        thirdNormalBitmap = BitmapFactory.decodeFile(filePath);
                    } else if (fourthKeySelected.equals(url)) {
                        fourthSelectedBitmap = BitmapFactory.decodeFile(filePath);
                    } else if (fourthKeyNormal.equals(url)) {
                        fourthNormalBitmap = BitmapFactory.decodeFile(filePath);
                    } else if (fifthKeySelected.equals(url)) {
                        fifthSelectedBitmap = BitmapFactory.decodeFile(filePath);
                    } else if (fifthKeyNormal.equals(url)) {
                        fifthNormalBitmap = BitmapFactory.decodeFile(filePath);
                    }

                    // Runs after every completion; it passes only once all ten bitmaps are
                    // non-null, whatever order the downloads finished in.
                    if (firstSelectedBitmap != null && firstNormalBitmap != null &&
                        secondSelectedBitmap != null && secondNormalBitmap != null &&
                        thirdSelectedBitmap != null && thirdNormalBitmap != null &&
                        fourthSelectedBitmap != null && fourthNormalBitmap != null &&
                        fifthSelectedBitmap != null && fifthNormalBitmap != null) {
                        
                        // Arguments go in as (normal, selected), matching createStateDrawable.
                        firstStateDrawable = createStateDrawable(firstNormalBitmap, firstSelectedBitmap);
                        secondStateDrawable = createStateDrawable(secondNormalBitmap, secondSelectedBitmap);
                        thirdStateDrawable = createStateDrawable(thirdNormalBitmap, thirdSelectedBitmap);
                        fourthStateDrawable = createStateDrawable(fourthNormalBitmap, fourthSelectedBitmap);
                        fifthStateDrawable = createStateDrawable(fifthNormalBitmap, fifthSelectedBitmap);
                        
                        if (firstStateDrawable != null && secondStateDrawable != null && 
                            thirdStateDrawable != null && fourthStateDrawable != null && fifthStateDrawable != null) {
                            if (listener != null) {
                                listener.onStatesReady(enabled, createTextColorList(), 
                                                     firstStateDrawable, secondStateDrawable, thirdStateDrawable,
                                                     fourthStateDrawable, fifthStateDrawable);
                            }
                        }
                    }
                } catch (Exception e) {
                    // A decode or callback exception is only printed, and no listener call follows
                    // from this completion.
                    e.printStackTrace();
                }
            }
        });
        downloader.startDownload();
    }

    /**
     * The two arrays are parallel and matched in order: selected views get colorSelected, while
     * other views that are not pressed get colorNormal.
     */
    private ColorStateList createTextColorList() {
        int colorSelected = ResourceConstants.getFontColor(true);
        int colorNormal = ResourceConstants.getFontColor(false);
        int[] colors = new int[]{colorSelected, colorNormal};
        int[][] states = new int[][]{{android.R.attr.state_selected}, {-android.R.attr.state_pressed}};
        return new ColorStateList(states, colors);
    }

    /**
     * Each call starts a download through loadImage; the listener hears nothing until all ten have
     * completed.
     */
    public void loadAllImages() {
        loadImage(firstKeySelected);
        loadImage(firstKeyNormal);
        loadImage(secondKeySelected);
        loadImage(secondKeyNormal);
        loadImage(thirdKeySelected);
        loadImage(thirdKeyNormal);
        loadImage(fourthKeySelected);
        loadImage(fourthKeyNormal);
        loadImage(fifthKeySelected);
        loadImage(fifthKeyNormal);
    }

    public void setListener(StatesCallback callback) {
        this.listener = callback;
    }
}
