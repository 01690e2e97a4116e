/*
 * Bundles the per-key replacements for one animation: hidden flags, images, texts with their
 * paints and prebuilt layouts, drawing callbacks, click areas and click listeners. SVGADrawable
 * hands its instance to its SVGACanvasDrawer, so entries put in these maps are what that drawer
 * has available while drawing. The text-dirty flag is independent of the maps: changing
 * dynamicText does not set it.
 */
package com.opensource.svgaplayer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.BoringLayout;
import android.text.StaticLayout;
import android.text.TextPaint;

import java.util.HashMap;

/**
 * Holds String-keyed maps, all empty at construction, and a flag isTextDirty that starts false. Each
 * getter returns the live map rather than a copy, so callers fill or clear these directly and
 * every holder of this instance sees the change.
 */
public final class SVGADynamicEntity {
    private HashMap<String, Boolean> dynamicHidden;
    private HashMap<String, Bitmap> dynamicImage;
    private HashMap<String, String> dynamicText;
    private HashMap<String, TextPaint> dynamicTextPaint;
    private HashMap<String, StaticLayout> dynamicStaticLayoutText;
    private HashMap<String, BoringLayout> dynamicBoringLayoutText;
    /**
     * Callbacks taking a Canvas and an Integer and returning Boolean; this class only stores them
     * and never invokes them.
     */
    private HashMap<String, kotlin.jvm.functions.Function2<Canvas, Integer, Boolean>> dynamicDrawer;
    /**
     * Int arrays per key; neither their length nor their contents are checked here.
     */
    private HashMap<String, int[]> mClickMap;
    private HashMap<String, IClickAreaListener> dynamicIClickArea;
    /**
     * Same shape as dynamicDrawer, but with three Integer arguments instead of one.
     */
    private HashMap<String, kotlin.jvm.functions.Function4<Canvas, Integer, Integer, Integer, Boolean>> dynamicDrawerSized;
    private boolean isTextDirty;

    /**
     * Each map is created here and the class has no setters for them, so every getter returns a
     * non-null map that callers can put into without a check.
     */
    public SVGADynamicEntity() {
        super();
        this.dynamicHidden = new HashMap<>();
        this.dynamicImage = new HashMap<>();
        this.dynamicText = new HashMap<>();
        this.dynamicTextPaint = new HashMap<>();
        this.dynamicStaticLayoutText = new HashMap<>();
        this.dynamicBoringLayoutText = new HashMap<>();
        this.dynamicDrawer = new HashMap<>();
        this.mClickMap = new HashMap<>();
        this.dynamicIClickArea = new HashMap<>();
        this.dynamicDrawerSized = new HashMap<>();
    }

    public final HashMap<String, Boolean> getDynamicHidden() {
        return this.dynamicHidden;
    }

    /**
     * Only this setter changes the flag; editing text entries leaves it as it was.
     */
    public final void setTextDirty(boolean isTextDirty) {
        this.isTextDirty = isTextDirty;
    }

    public final HashMap<String, Bitmap> getDynamicImage() {
        return this.dynamicImage;
    }

    public final HashMap<String, String> getDynamicText() {
        return this.dynamicText;
    }

    public final HashMap<String, TextPaint> getDynamicTextPaint() {
        return this.dynamicTextPaint;
    }

    public final HashMap<String, StaticLayout> getDynamicStaticLayoutText() {
        return this.dynamicStaticLayoutText;
    }

    public final HashMap<String, BoringLayout> getDynamicBoringLayoutText() {
        return this.dynamicBoringLayoutText;
    }

    public final HashMap<String, kotlin.jvm.functions.Function2<Canvas, Integer, Boolean>> getDynamicDrawer() {
        return this.dynamicDrawer;
    }

    public final HashMap<String, int[]> getMClickMap() {
        return this.mClickMap;
    }

    public final HashMap<String, IClickAreaListener> getDynamicIClickArea() {
        return this.dynamicIClickArea;
    }

    public final HashMap<String, kotlin.jvm.functions.Function4<Canvas, Integer, Integer, Integer, Boolean>> getDynamicDrawerSized() {
        return this.dynamicDrawerSized;
    }

    public final boolean isTextDirty() {
        return this.isTextDirty;
    }
}
