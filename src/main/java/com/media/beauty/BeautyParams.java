/*
 * Keeps a static copy of every face and filter setting, loaded from BeautyEngine the first time
 * the class is used. BeautyPanel writes a field and the matching BeautyEngine setter together so
 * both hold the same value. resetDefaults restores the face defaults in both places and then posts
 * BEAUTY_RESET on the default EventBus.
 */
package com.media.beauty;

import com.entity.LayoutEvent;
import com.util.BeautyEngine;

import org.greenrobot.eventbus.EventBus;

public class BeautyParams {

    /**
     * One value per face adjustment, written by the panel as bar progress divided by 100.
     */
    public static double smooth, whiten, eyeDeform, overallDeform, faceDeform, cutFaceDeform, chinDeform, foreheadDeform, noseDeform, moveNoseDeform,
            mouthZoom, smileFolds, removePouch, sharp, jawboneZoom, cheekboneZoom, rotateEye,
            eyeSpacing, eyeMove, brightenEye, whitenTeeth, moveMouth, mouthCorner;

    /**
     * Name of the active filter, set when a filter is picked in the panel.
     */
    public static String filterName;

    /**
     * Strength of the active filter as a fraction.
     */
    public static double filterValue;
    /**
     * Per-position filter strengths; the panel writes levels 1 to 7.
     */
    public static double filterLevel1;
    public static double filterLevel2;
    public static double filterLevel3;
    public static double filterLevel4;
    public static double filterLevel5;
    public static double filterLevel6;
    public static double filterLevel7;

    /**
     * Loaded from the engine at class load; no code here changes them afterwards.
     */
    public static double filterLevel8;
    public static double filterLevel9;
    public static double filterLevel10;

    static {
        // Runs once on first use of the class, so the fields start from the engine's stored
        // values; later engine changes not made through these fields are not picked up.
        smooth = BeautyEngine.getSmooth();
        whiten = BeautyEngine.getWhiten();

        eyeDeform = BeautyEngine.getEyeDeform();
        overallDeform = BeautyEngine.getOverallDeform();

        faceDeform = BeautyEngine.getFaceDeform();
        cutFaceDeform = BeautyEngine.getCutFaceDeform();

        chinDeform = BeautyEngine.getChinDeform();
        foreheadDeform = BeautyEngine.getForeheadDeform();

        noseDeform = BeautyEngine.getNoseDeform();
        moveNoseDeform = BeautyEngine.getMoveNoseDeform();

        mouthZoom = BeautyEngine.getMouthZoom();
        smileFolds = BeautyEngine.getSmileFolds();
        removePouch = BeautyEngine.getRemovePouch();

        sharp = BeautyEngine.getSharp();

        jawboneZoom = BeautyEngine.getJawboneZoom();
        cheekboneZoom = BeautyEngine.getCheekboneZoom();

        rotateEye = BeautyEngine.getRotateEye();
        eyeSpacing = BeautyEngine.getEyeSpacing();
        eyeMove = BeautyEngine.getEyeMove();
        brightenEye = BeautyEngine.getBrightenEye();

        whitenTeeth = BeautyEngine.getWhitenTeeth();
        moveMouth = BeautyEngine.getMoveMouth();
        mouthCorner = BeautyEngine.getMouthCorner();

        filterName = BeautyEngine.getFilterName();
        filterValue = BeautyEngine.getFilterValue();

        filterLevel2 = BeautyEngine.getFilterLevel2();
        filterLevel5 = BeautyEngine.getFilterLevel5();
        filterLevel1 = BeautyEngine.getFilterLevel1();

        filterLevel8 = BeautyEngine.getFilterLevel8();
        filterLevel3 = BeautyEngine.getFilterLevel3();

        filterLevel9 = BeautyEngine.getFilterLevel9();
        filterLevel4 = BeautyEngine.getFilterLevel4();

        filterLevel10 = BeautyEngine.getFilterLevel10();
        filterLevel6 = BeautyEngine.getFilterLevel6();
        filterLevel7 = BeautyEngine.getFilterLevel7();
    }

    /**
     * Restores face settings only; filter name, value and levels are left as they are. Each field
     * is set first and then passed to its engine setter so the mirror and the engine agree.
     */
    public static void resetDefaults() {
        // Float literals widened to double are not exact decimals: 0.6f becomes about 0.60000002.
        smooth = 0.6f;
        BeautyEngine.setSmooth(smooth);
        whiten = 0.1f;
        BeautyEngine.setWhiten(whiten);

        overallDeform = 0.3f;
        BeautyEngine.setOverallDeform(overallDeform);
        eyeDeform = 0.3f;
        BeautyEngine.setEyeDeform(eyeDeform);

        rotateEye = 0f;
        BeautyEngine.setRotateEye(rotateEye);
        eyeSpacing = 0f;
        BeautyEngine.setEyeSpacing(eyeSpacing);
        eyeMove = 0f;
        BeautyEngine.setEyeMove(eyeMove);
        brightenEye = 0f;
        BeautyEngine.setBrightenEye(brightenEye);

        whitenTeeth = 0f;
        BeautyEngine.setWhitenTeeth(whitenTeeth);
        moveMouth = 0f;
        BeautyEngine.setMoveMouth(moveMouth);
        mouthCorner = 0f;
        BeautyEngine.setMouthCorner(mouthCorner);

        faceDeform = 0f;
        BeautyEngine.setFaceDeform(faceDeform);
        cutFaceDeform = 0f;
        BeautyEngine.setCutFaceDeform(cutFaceDeform);
        cheekboneZoom = 0f;
        BeautyEngine.setCheekboneZoom(cheekboneZoom);
        jawboneZoom = 0f;
        BeautyEngine.setJawboneZoom(jawboneZoom);

        noseDeform = 0f;
        BeautyEngine.setNoseDeform(noseDeform);
        moveNoseDeform = 0f;
        BeautyEngine.setMoveNoseDeform(moveNoseDeform);
        mouthZoom = 0f;
        BeautyEngine.setMouthZoom(mouthZoom);
        chinDeform = 0f;
        BeautyEngine.setChinDeform(chinDeform);
        foreheadDeform = 0f;
        BeautyEngine.setForeheadDeform(foreheadDeform);

        removePouch = 0f;
        BeautyEngine.setRemovePouch(removePouch);
        smileFolds = 0f;
        BeautyEngine.setSmileFolds(smileFolds);

        sharp = 0.2f;
        BeautyEngine.setSharp(sharp);

        // Posted after every value is written, so listeners read the restored values.
        EventBus.getDefault().post(new LayoutEvent(LayoutEvent.LayoutType.BEAUTY_RESET));
    }
}
